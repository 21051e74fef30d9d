/*
 * Keeps one CreditService, created in the constructor, which activities reach through the
 * application context to fetch it or connect a Bluetooth reader.
 */
package oc.pos.pad;

import android.app.Application;

import oc.pos.pad.services.CreditService;

public class OrderCounterApplication extends Application {
	
	private CreditService CREDIT_SERVICE;
	
	public OrderCounterApplication() {
		super();
		
		CREDIT_SERVICE = new CreditService();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Receives the Bluetooth device address that OrderCounterActivitys.onActivityResult gets back
	 * from the device picker.
	 */
	public void buildBluetoothCreditService(String ip) {
		CREDIT_SERVICE.BluetoothCreditService(ip);
	}

	/**
	 * @return the creditService
	 */
	public CreditService getCreditService() {
		return CREDIT_SERVICE;
	}

}
