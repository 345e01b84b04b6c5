/*
 * Contract for registering an Observer and starting ping, traceroute and URL-call operations.
 */
package com.lorsalio.netTools.business;

import com.lorsalio.netTools.Observer;

public interface ToolSrv {
	void addObserver(Observer observer);

	void ping(String IpAddress);

	void traceroute(String IpAddress);

	void callUrl();
}
