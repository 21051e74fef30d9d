package oc.pos.pad.addons.ksoap.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a SOAP body: its namespace and name, its attributes and its child properties, in
 * the order they were added.
 */
public class SoapObject
{
    final String namespace;
    final String name;
    final List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addAttribute(String name, Object value)
    {
        AttributeInfo attribute = new AttributeInfo();
        attribute.setName(name);
        attribute.setValue(value);
        attributes.add(attribute);
        return this;
    }

    public SoapObject addProperty(String name, Object value)
    {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        // A null value is typed as String, so it still gets xsi:type; write emits it as an empty
        // element.
        property.setType(value == null ? PropertyInfo.STRING_CLASS : value.getClass());
        properties.add(property);
        return this;
    }
}
