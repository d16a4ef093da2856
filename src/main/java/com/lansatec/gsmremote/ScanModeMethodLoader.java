/*
 * Looks up BluetoothAdapter.setScanMode(int) by reflection; any failure prints the stack trace and
 * returns null, so callers must check for null.
 */
package com.lansatec.gsmremote;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Method;

public class ScanModeMethodLoader {
	public static final Method getSetScanModeMethod(){

		Method setScanModeMethod = null;
		try {
			setScanModeMethod = BluetoothAdapter.class.getMethod("setScanMode",new Class[] { Integer.TYPE});


		} catch (Throwable e) {
			e.printStackTrace();
		}

		return setScanModeMethod;

	}

}
