/*
 * Screen that runs a traceroute to the typed address and shows the output. Each
 * traceroutePageChange call appends a line to the shared buffer and posts its message id to the
 * handler. The handler redraws the view for any id. The buffer is never cleared, so a second run
 * adds its lines below the first.
 */
package com.lorsalio.netTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almera.pandian.R;
import com.lorsalio.netTools.business.ToolSrv;
import com.lorsalio.netTools.business.ToolSrvImpl;

public class TracerouteActivity extends Activity {
	private EditText editText;

	private TextView resultView;

	private ProgressDialog progressDialog;

	private Button btn;

	private ToolSrv srv = new ToolSrvImpl();

	private StringBuffer result = new StringBuffer();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The whole buffer is redrawn on every message. Only id 0 closes the dialog, so other
			// ids update the text while it stays open.
			resultView.setText(result.toString());
			switch (msg.what) {
			case 0:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private Observer observer = new Observer() {
		@Override
		public void traceroutePageChange(String ips, int handlerMsgId) {
			result.append(ips).append("\r\n");
			handler.sendEmptyMessage(handlerMsgId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_tool_traceroute);

		srv.addObserver(observer);

		resultView = (TextView) findViewById(R.id.traceroute_result);
		editText = (EditText) findViewById(R.id.traceroute_ip);

		btn = (Button) findViewById(R.id.traceroute_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is assigned before the traceroute starts because the handler reads
				// progressDialog when it gets message 0.
				progressDialog = ProgressDialog.show(TracerouteActivity.this,
						"", "加载中，请稍后……");
				srv.traceroute(editText.getText().toString());
			}
		});
	}

}
