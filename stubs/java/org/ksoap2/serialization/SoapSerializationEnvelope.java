/*
 * A small stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization), written for this
 * app's calls in WebHelper: writes one SoapObject as the body and reads back the operation's result.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When set, the properties are qualified by the request's namespace, as .NET services expect. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private String response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The text of the reply's result element: the first child of the Body's first element. */
    public Object getResponse() {
        return response;
    }

    @Override
    protected void writeBody(XmlSerializer xml) throws IOException {
        // dotNet: the request's namespace becomes the default one, so the properties are in it;
        // otherwise the request element gets a prefix and its properties no namespace.
        xml.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
        xml.startTag(bodyOut.namespace, bodyOut.name);
        String propertyNamespace = dotNet ? bodyOut.namespace : "";
        for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
            Object value = bodyOut.propertyValues.get(i);
            xml.startTag(propertyNamespace, bodyOut.propertyNames.get(i));
            if (value != null)
                xml.text(value.toString());
            xml.endTag(propertyNamespace, bodyOut.propertyNames.get(i));
        }
        xml.endTag(bodyOut.namespace, bodyOut.name);
    }

    @Override
    protected void parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
        response = null;
        if (xml.nextTag() == XmlPullParser.START_TAG)
            response = readText(xml);
    }
}
