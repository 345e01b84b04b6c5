package com.lorsalio.netTools.business;

import com.lorsalio.netTools.Observer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the system ping and traceroute commands on a worker thread and passes their output to the
 * observer line by line; the last line goes with id 0.
 */
public class ToolSrvImpl implements ToolSrv {
	private Observer observer;

	@Override
	public void addObserver(Observer observer) {
		this.observer = observer;
	}

	@Override
	public void ping(final String IpAddress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				observer.cleanScreen();
				exec(new String[] { "ping", "-c", "4", IpAddress }, true);
			}
		}).start();
	}

	@Override
	public void traceroute(final String IpAddress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				exec(new String[] { "traceroute", IpAddress }, false);
			}
		}).start();
	}

	@Override
	public void callUrl() {
		// The page itself is loaded by the activity's WebView.
		observer.urlPageChange(0);
	}

	private void exec(String[] cmd, boolean isPing) {
		String last = null;
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (last != null) {
					report(last, 1, isPing);
				}
				last = line;
			}
			if (process.waitFor() != 0) {
				if (last != null) {
					report(last, 1, isPing);
				}
				last = cmd[0] + " 失败";
			}
		} catch (Exception e) {
			if (last != null) {
				report(last, 1, isPing);
			}
			last = e.toString();
		}
		report(last == null ? "" : last, 0, isPing);
	}

	private void report(String line, int msgId, boolean isPing) {
		if (isPing) {
			observer.pingPageChange(line, msgId);
		} else {
			observer.traceroutePageChange(line, msgId);
		}
	}
}
