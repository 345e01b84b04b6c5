// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): the link to a printer.
package com.lvrenyang.io;

public class IO {
	protected boolean opened = false;
	protected IOCallBack callBack;

	public void SetCallBack(IOCallBack callBack) {
		this.callBack = callBack;
	}

	public boolean IsOpened() {
		return opened;
	}

	public void Close() {
		opened = false;
		if (callBack != null) {
			callBack.OnClose();
		}
	}
}
