/*
 * An index-based property contract: callers read the count, then get, set or describe each
 * property by position.
 */
package oc.pos.pad.addons.ksoap.serialization;

import java.util.Hashtable;

public interface KvmSerializable
{
    Object getProperty(int index);

    int getPropertyCount();

    void getPropertyInfo (int index, Hashtable<?, ?> properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
