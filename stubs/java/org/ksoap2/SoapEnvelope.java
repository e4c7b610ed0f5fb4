/*
 * A small stand-in for ksoap2's SoapEnvelope (org.ksoap2), written for this app's calls in WebHelper:
 * the SOAP 1.1 envelope around one request, with optional header elements, written and read with kxml2.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** Written as the Body's soap:encodingStyle attribute when set. */
    public String encodingStyle;
    /** Header entries (kxml2 kdom elements), written in the soap:Header when set. */
    public Element[] headerOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes Envelope, Header and Body; the body's content comes from writeBody. */
    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            xml.startTag(ENV, "Header");
            for (Element entry : headerOut)
                entry.write(xml);
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        if (encodingStyle != null)
            xml.attribute(ENV, "encodingStyle", encodingStyle);
        writeBody(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer xml) throws IOException {
    }

    /**
     * Reads a reply envelope up to the first element of its Body. A soap:Fault there is thrown as an
     * IOException whose message is the fault string; any other element goes to parseBody.
     */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            if (!ENV.equals(xml.getNamespace()) || !"Body".equals(xml.getName())) {
                readText(xml);
                continue;
            }
            if (xml.nextTag() != XmlPullParser.START_TAG)
                return;
            if (ENV.equals(xml.getNamespace()) && "Fault".equals(xml.getName())) {
                String faultString = null;
                while (xml.nextTag() == XmlPullParser.START_TAG) {
                    String text = readText(xml);
                    if ("faultstring".equals(xml.getName()))
                        faultString = text;
                }
                throw new IOException(faultString);
            }
            parseBody(xml);
            return;
        }
        throw new XmlPullParserException("no soap:Body in the reply");
    }

    /** Called on the start tag of the Body's first element. */
    protected void parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
    }

    /** The text inside the current element (nested elements' text included), ending on its end tag. */
    protected static String readText(XmlPullParser xml) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = xml.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
            else if (event == XmlPullParser.TEXT)
                text.append(xml.getText());
            else if (event == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("the reply ends inside an element");
        }
        return text.toString();
    }
}
