// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): a classic Bluetooth link that
// opens for any well-formed printer address.
package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BTPrinting extends IO {

	public boolean Open(String mac, Context context) {
		opened = mac != null && BluetoothAdapter.checkBluetoothAddress(mac);
		if (callBack != null) {
			if (opened) {
				callBack.OnOpen();
			} else {
				callBack.OnOpenFailed();
			}
		}
		return opened;
	}
}
