package oc.pos.pad.addons.ksoap;

import java.io.IOException;

/**
 * A SOAP fault read from a reply (or the lack of any reply), thrown by
 * SoapSerializationEnvelope.getResponse.
 */
public class SoapFault extends IOException
{
    public SoapFault(String faultcode, String faultstring)
    {
        // The message reads "faultcode: faultstring"; a missing part prints as null.
        super(faultcode + ": " + faultstring);
    }
}
