/*
 * A PropertyInfo subtype with no added fields or methods.
 */
package oc.pos.pad.addons.ksoap.serialization;

public class AttributeInfo extends PropertyInfo
{
}
