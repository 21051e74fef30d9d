/*
 * Sends one SOAP exchange per call. The envelope is written to a string, sent as a UTF-8 POST with
 * a fixed length, and the whole reply is buffered in memory. That buffer is handed to
 * envelope.parse, which stores the result or fault for getResponse. The connection is disconnected
 * whether the exchange succeeds or throws.
 */
package oc.pos.pad.addons.ksoap.transport;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oc.pos.pad.addons.ksoap.serialization.SoapSerializationEnvelope;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a SOAP 1.1 envelope over HTTP or HTTPS and reads the reply envelope into it.
 */
public class HttpTransportSE
{
    private final String url;
    /** When true, the request and reply are written to the log. */
    public boolean debug;

    public HttpTransportSE(String url)
    {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException
    {
        StringWriter request = new StringWriter();
        envelope.write(request);
        // The body is encoded once, so the fixed length set below counts the bytes actually sent,
        // not characters.
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        if (debug)
            Log.d("HttpTransportSE", "request: " + request);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            // After 20 seconds without a connection or data, the call fails with
            // SocketTimeoutException, an IOException.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the action URI inside double quotes.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // SOAP 1.1 sends a fault with status 500; any other status but 200 carries no envelope.
            int status = connection.getResponseCode();
            if (status != 200 && status != 500)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            // For status 500, getInputStream would throw, so the fault envelope is read from the
            // error stream.
            InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + status + " without a body");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    reply.write(buffer, 0, n);
            }
            finally
            {
                in.close();
            }
            if (debug)
                Log.d("HttpTransportSE", "reply: " + reply.toString("UTF-8"));
            // Because the reply is buffered, the debug log and the parser can both read it.
            envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
        }
        finally
        {
            connection.disconnect();
        }
    }
}
