package oc.pos.pad.connecters.soap;

import java.util.Hashtable;
import java.util.Vector;

import oc.pos.pad.addons.ksoap.serialization.KvmSerializable;
import oc.pos.pad.addons.ksoap.serialization.PropertyInfo;

/**
 * Carries the Amount of a ksoap2 request as string properties, one per added value, each named
 * Purchase as the request's Amount element names it.
 */
public class SoapAmount extends Vector<String> implements KvmSerializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo arg2) {
		// Every entry gets the name Purchase and the string type, whatever its index.
		arg2.name = "Purchase";
		arg2.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		set(index, value.toString());
	}

}
