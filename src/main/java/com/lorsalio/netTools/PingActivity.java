/*
 * Screen that pings an address and lists each result line. The observer given to the service in
 * onCreate appends each reported line to a shared buffer and posts message 0. The handler then
 * shows the buffer and closes the progress dialog. cleanScreen posts message 1, which empties the
 * buffer.
 */
package com.lorsalio.netTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.EventLogReport;
import com.lorsalio.netTools.business.ToolSrv;
import com.lorsalio.netTools.business.ToolSrvImpl;

public class PingActivity extends Activity {
	private EditText editText;

	private TextView resultView;

	private ProgressDialog progressDialog;

	private Button btn;

	private final ToolSrv srv = new ToolSrvImpl();
	private final StringBuffer result = new StringBuffer();
	/**
	 * Created with the activity, so its messages run on that thread and can safely change views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				result.delete(0, result.length());
				break;
			case 0:
				resultView.setText(result.toString());
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	private final Observer observer = new Observer() {
		@Override
		public void pingPageChange(String ips, int handlerMsgId) {
			Log.d("lyx","ping result "+ips);
			EventLogReport.onError(PingActivity.this, ips);
			// The handlerMsgId argument is not used. Every line posts message 0, so the dialog
			// closes after the first reported line.
			result.append(ips).append("\r\n");
			handler.sendEmptyMessage(0);
		}

		@Override
		public void cleanScreen() {
			handler.sendEmptyMessage(1);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_tool_ping);
		String ip =  getIntent().getStringExtra("ip");
		srv.addObserver(observer);
		resultView = (TextView) findViewById(R.id.ping_result);
		editText = (EditText) findViewById(R.id.ping_ip);
		editText.setText(ip);
		btn = (Button) findViewById(R.id.ping_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPing();
			}
		});
		// The 50 ms delay starts a first ping automatically once onCreate has returned, using the
		// address prefilled from the "ip" intent extra.
		btn.postDelayed(new Runnable() {			
			@Override
			public void run() {
				mPing();	
			}
		}, 50);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭还在显示的对话框
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Each call creates a new dialog and stores it in progressDialog, so the handler and onDestroy
	 * only close the most recent one.
	 */
	private void mPing() {
		progressDialog = ProgressDialog
				.show(PingActivity.this, "", "加载中，请稍后……");
		EventLogReport.onError(PingActivity.this, "start to ping "+editText.getText().toString());
		srv.ping(editText.getText().toString());
	}

}
