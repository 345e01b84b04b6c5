package com.braverix.uart;

/**
 * 串口接收回调
 */
public interface UartComInputCallBack {
	/**
	 * 串口读取结束时调用
	 * @param recv_string 接收到的字符串
	 */
	public void onUartReadFinish(String recv_string);
}
