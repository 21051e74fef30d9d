/*
 * Builds and reads SOAP 1.1 messages: write serializes the SoapObject given to setOutputSoapObject
 * into one envelope, and parse reads a reply envelope into bodyIn. bodyIn then holds either the
 * text of the response's first child element (a String) or a SoapFault, which getResponse returns
 * or throws. setOutputSoapObject must run before write, because write casts bodyOut to SoapObject.
 * parse must run before getResponse, which otherwise finds bodyIn null and throws a Client fault.
 */
package oc.pos.pad.addons.ksoap.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import oc.pos.pad.addons.ksoap.SoapFault;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A SOAP 1.1 envelope: writes the request of the body object set with setOutputSoapObject and
 * reads the reply, keeping either the text of the response's result element or the fault.
 */
public class SoapSerializationEnvelope
{
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** When false, each string property carries xsi:type="xsd:string". */
    public boolean implicitTypes;
    /** When true, the envelope declares the xsi and xsd prefixes. */
    private boolean addAdornments = true;
    private Object bodyOut;
    /** The result text or the SoapFault of the last reply read; null before one is read. */
    private Object bodyIn;

    /**
     * Only the value 110 is accepted; the version is checked but not stored, because write always
     * emits the SOAP 1.1 namespace.
     */
    public SoapSerializationEnvelope(int version)
    {
        if (version != 110)
            throw new IllegalArgumentException("only SOAP 1.1 (110) is written: " + version);
    }

    public void setAddAdornments(boolean addAdornments)
    {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /**
     * Returns the text of the reply's result element; a fault reply, or no result read at all,
     * throws SoapFault.
     */
    public Object getResponse() throws SoapFault
    {
        // A fault read by parse is stored rather than thrown, so it surfaces here when the caller
        // asks for the result.
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (bodyIn == null)
            throw new SoapFault("Client", "no SOAP result was read");
        return bodyIn;
    }

    public void write(Writer writer) throws IOException
    {
        SoapObject body = (SoapObject) bodyOut;
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"");
        // The prefixes are declared even with adornments off whenever explicit types are on,
        // because the xsi:type="xsd:string" attributes written below use both prefixes.
        if (addAdornments || !implicitTypes)
            writer.write(" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"" + XSD + "\"");
        // The body element carries no prefix; its namespace is attached as the default xmlns, and
        // child properties inherit it.
        writer.write("><soap:Body><" + body.name);
        if (body.namespace != null && body.namespace.length() > 0)
            writer.write(" xmlns=\"" + escape(body.namespace) + "\"");
        for (AttributeInfo attribute : body.attributes)
            writer.write(" " + attribute.name + "=\"" + escape(String.valueOf(attribute.value)) + "\"");
        writer.write(">");
        for (PropertyInfo property : body.properties)
        {
            writer.write("<" + property.name);
            // Type is compared by identity with STRING_CLASS, which addProperty sets for String
            // values and for null values; e.g. addProperty("Amount", "5") with implicitTypes false
            // writes <Amount xsi:type="xsd:string">5</Amount>.
            if (!implicitTypes && property.type == PropertyInfo.STRING_CLASS)
                writer.write(" xsi:type=\"xsd:string\"");
            // A null value writes an empty element such as <Amount></Amount>.
            writer.write(">" + (property.value == null ? "" : escape(property.value.toString())));
            writer.write("</" + property.name + ">");
        }
        writer.write("</" + body.name + "></soap:Body></soap:Envelope>");
    }

    /** Reads a reply envelope: a Body holding either soap:Fault or the response element. */
    public void parse(InputStream in) throws IOException, XmlPullParserException
    {
        // Cleared first so that a parse that throws leaves no stale result from an earlier reply.
        bodyIn = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        // The Header is optional; when present it is skipped whole, nested elements included.
        if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName()))
        {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        // Any element name passes here, but Body must start with an element rather than end empty.
        parser.require(XmlPullParser.START_TAG, null, null);
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
        {
            String faultcode = null;
            String faultstring = null;
            // Reads the children of Fault until its end tag. faultcode and faultstring are matched
            // by local name in any namespace; a missing one stays null and shows as "null" in the
            // message.
            while (parser.nextTag() == XmlPullParser.START_TAG)
            {
                if ("faultcode".equals(parser.getName()))
                    faultcode = parser.nextText();
                else if ("faultstring".equals(parser.getName()))
                    faultstring = parser.nextText();
                else
                    skip(parser);
            }
            bodyIn = new SoapFault(faultcode, faultstring);
        }
        else if (parser.nextTag() == XmlPullParser.START_TAG)
        {
            bodyIn = parser.nextText();
        }
    }

    /**
     * Must be called while positioned on a start tag; it returns on the matching end tag. For
     * example, <a><b/></a> gives depth 1, 2, 1, 0.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        for (int depth = 1; depth > 0; )
        {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
        }
    }

    private static String escape(String text)
    {
        // The ampersand is replaced first, so the entities added afterwards are not escaped a
        // second time; e.g. a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
