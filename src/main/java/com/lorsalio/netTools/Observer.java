package com.lorsalio.netTools;

/**
 * Base for tool callbacks. Every method is an empty default, so a subclass overrides only the page
 * changes it handles and the rest are ignored.
 */
public abstract class Observer {
	/**
	 * 每ping一条IP所要做的操作
	 * 
	 * @param ips
	 * @param handlerMsgId
	 *            处理ui-handler的消息id
	 */
	public void pingPageChange(String ips, int handlerMsgId) {
	}

	public void cleanScreen() {
	}

	/**
	 * 处理打开url
	 * 
	 * @param handlerMsgId
	 */
	public void urlPageChange(int handlerMsgId) {

	}

	/**
	 * 处理trace route
	 * 
	 * @param ips
	 * @param handlerMsgId
	 *            处理ui-handler的消息id
	 */
	public void traceroutePageChange(String ips, int handlerMsgId) {
	}
}
