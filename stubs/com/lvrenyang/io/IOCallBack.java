// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): connection callbacks.
package com.lvrenyang.io;

public interface IOCallBack {
	void OnOpen();

	void OnOpenFailed();

	void OnClose();
}
