/*
 * An object whose toString returns null instead of text.
 */
package oc.pos.pad.addons.ksoap.serialization;

public class NullSoapObject
{
    @Override
    public String toString()
    {
        return null;
    }
}
