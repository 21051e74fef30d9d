/*
 * Reads the device manufacturer and model once, at construction, from Build's public static fields
 * through reflection, and exposes them through getters. If a lookup throws, the exception is
 * printed and the value stays null.
 */
package IDTech.MSR.uniMag;

import android.os.Build;

import java.lang.reflect.Field;

public final class MPDeviceMag {
	private String manufacturer = null;
	private String model = null;
	public MPDeviceMag(){
		this._intialize();
	}
	
	public String getManufacture(){
		return this.manufacturer;
	}
	
	public String getModel(){
		return this.model;
	}
	
	private void _intialize(){
		try {
			Class <Build> build_class = Build.class;
			Field manu_field = build_class.getField("MANUFACTURER");
			// For a static field the instance passed to get is ignored, so the new Build object is
			// never read.
			this.manufacturer = (String) manu_field.get(new Build());
			Field f1 = build_class.getField("MODEL");
			this.model = (String) f1.get(new Build());
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
