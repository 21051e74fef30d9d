package oc.pos.pad.addons.ksoap.serialization;

/**
 * Name, type and value of one property of a SOAP object.
 */
public class PropertyInfo
{
    /**
     * SoapSerializationEnvelope compares type to this by identity (==) to decide on xsi:type.
     */
    public static final Class<String> STRING_CLASS = String.class;

    public String name;
    public Object type;
    public Object value;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public void setType(Object type)
    {
        this.type = type;
    }
}
