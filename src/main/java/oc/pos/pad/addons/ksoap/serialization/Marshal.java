/*
 * A contract for a custom type handler: readInstance builds an object from XML read by the parser,
 * writeInstance writes an object out, and register attaches the handler to a
 * SoapSerializationEnvelope.
 */
package oc.pos.pad.addons.ksoap.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal
{
    Object readInstance(XmlPullParser parser, String namespace,
                        String name, PropertyInfo expected) throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object obj) throws IOException;

    void register(SoapSerializationEnvelope cm);
}
