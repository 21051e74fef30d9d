/*
 * Holds the encrypted account data of a swiped card as a ksoap KvmSerializable object.
 * getPropertyInfo names indices 0 to 3, and getProperty and setProperty read and write the field
 * at the same index.
 */
package oc.pos.pad.connecters.soap;

import java.util.Hashtable;
import java.util.Vector;

import oc.pos.pad.addons.ksoap.serialization.KvmSerializable;
import oc.pos.pad.addons.ksoap.serialization.PropertyInfo;

public class SoapAccount extends Vector<String> implements KvmSerializable {
	
	private static final long serialVersionUID = -1166006770093411055L;
	/**
	 * Format and source start with preset values, so only block and key come from the constructor.
	 * setProperty can still replace any of the four.
	 */
	private String encrypt_format="MagneSafe";
	private String source="Swiped";
	private String encrypt_block;
	private String encrypt_key;
	
	public SoapAccount(String eb, String ek)
	{
		this.encrypt_block=eb;
		this.encrypt_key=ek;
		
	}

	@Override
	public Object getProperty(int index) {
		
		switch(index)
		{
		case 0:
		{
			return this.encrypt_format;
		}
		case 1:
		{
			return this.source;
		}
		case 2:
		{
			return this.encrypt_block;
		}
		case 3:
		{
			return this.encrypt_key;
		}
		default:
			// Indices outside 0 to 3 yield the string "error" rather than throwing.
			return "error";
		}
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo arg2) {
		switch(index)
		{
		case 0:
		{
			arg2.name = "EncryptedFormat";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case 1:
		{
			arg2.name = "AccountSource";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case 2:
		{
			arg2.name = "EncryptedBlock";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		case 3:
		{
			arg2.name = "EncryptedKey";
			arg2.type = PropertyInfo.STRING_CLASS ;
			break;
		}
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index)
		{
		case 0:
		{
			this.encrypt_format = value.toString();
			break;
		}
		case 1:
		{
			this.source = value.toString();
			break;
		}
		case 2:
		{
			this.encrypt_block = value.toString();
			break;
		}
		case 3:
		{
			this.encrypt_key = value.toString();
			break;
		}
		}
		
	}

}
