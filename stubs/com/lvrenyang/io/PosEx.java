// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): printer commands. Instead of
// a printer, every text byte and a newline per line feed go to one buffer that takePrinted reads.
package com.lvrenyang.io;

import java.io.ByteArrayOutputStream;

public class PosEx extends Pos {
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private IO io;

	public void Set(IO io) {
		this.io = io;
	}

	public IO GetIO() {
		return io;
	}

	public boolean POS_RTQueryStatus(byte[] status, int type, int timeout, int retries) {
		return io.IsOpened();
	}

	public void POS_S_Align(int align) {
	}

	public void POS_FeedLine() {
		printed.write('\n');
	}

	public void POS_Beep(int times, int length) {
	}

	public void POS_S_TextOut(byte[] text, int x, int widthTimes, int heightTimes, int fontType,
			int fontStyle) {
		printed.write(text, 0, text.length);
	}

	/**
	 * Everything printed since the last call, in the printer charset (MainUi.printercode).
	 */
	public static byte[] takePrinted() {
		synchronized (printed) {
			byte[] bytes = printed.toByteArray();
			printed.reset();
			return bytes;
		}
	}
}
