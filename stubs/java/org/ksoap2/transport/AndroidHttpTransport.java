/*
 * A small stand-in for ksoap2's AndroidHttpTransport (org.ksoap2.transport), written for this app's calls
 * in WebHelper: POSTs a SOAP 1.1 envelope over HttpURLConnection and parses the reply into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AndroidHttpTransport {
    private final String url;
    private String xmlVersionTag = "";
    /** When set, the last request and reply are kept in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    /** Written before the envelope, e.g. an XML declaration. */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /**
     * Sends the envelope and reads the reply into it. Throws on a SOAP fault (the fault string as the
     * message) and on an HTTP error status.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(buffer, "UTF-8");
        writer.write(xmlVersionTag);
        XmlSerializer xml = new KXmlSerializer();
        xml.setOutput(writer);
        envelope.write(xml);
        xml.flush();
        byte[] request = buffer.toByteArray();
        if (debug)
            requestDump = new String(request, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            byte[] reply = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (debug)
                responseDump = new String(reply, "UTF-8");
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(reply), null);
            try {
                // A fault (sent with status 500) is thrown from here with its own message.
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (status < 400)
                    throw e;
            }
            if (status >= 400)
                throw new IOException("HTTP status " + status + " from " + url);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null)
            return bytes.toByteArray();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; )
            bytes.write(chunk, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
