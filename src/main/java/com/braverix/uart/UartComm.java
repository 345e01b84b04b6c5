/*
 * Declares native serial-port calls backed by the SerialAPI library, which the static block loads
 * when the class is first used.
 */
package com.braverix.uart;

public class UartComm {
	static {
        System.loadLibrary("SerialAPI");
    }

	public native int uartInit(String device);

	public native int setOpt(int fd, int nSpeed, int nBits, int nEvent, int nStop);

	public native int send(int fd, int[] buf, int datalen);

	public native int recv(int fd, int[] buf, int datalen);

	public native int uartDestroy(int fd);

	public native int setRS485Read(int flag);
	
}
