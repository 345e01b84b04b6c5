/*
 * Screen that loads a typed URL in an embedded WebView behind a progress dialog. After each button
 * press, srv.callUrl() runs. The observer's urlPageChange posts the given id to the handler. The
 * dialog is closed only through that callback.
 */
package com.lorsalio.netTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almera.pandian.R;
import com.lorsalio.netTools.business.ToolSrv;
import com.lorsalio.netTools.business.ToolSrvImpl;

public class UrlActivity extends Activity {

	private WebView webView;

	private EditText editText;

	private ProgressDialog progressDialog;

	private ToolSrv srv = new ToolSrvImpl();

	private Button btn;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message id closes the dialog. The field is set in the click handler before
			// callUrl runs.
			progressDialog.dismiss();
		}
	};

	Observer observer = new Observer() {
		@Override
		public void urlPageChange(int handlerMsgId) {
			handler.sendEmptyMessage(handlerMsgId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.net_tool_url);
		srv.addObserver(observer);
		editText = (EditText) findViewById(R.id.url_ip);
		webView = (WebView) findViewById(R.id.url_show);
		btn = (Button) findViewById(R.id.url_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(UrlActivity.this, "",
						"加载中，请稍后……");
				String url = editText.getText().toString();
				if (url.length() == 0 || "".equals(url)) {
					Toast.makeText(UrlActivity.this, "URL不能为空!", Toast.LENGTH_LONG)
							.show();
				} else {
					if (url.startsWith("http://") || url.startsWith("https://")) {
						webView.loadUrl(url);
					}else{
						webView.loadUrl("http://"+url);
					}
				}
				// This runs for empty input too, after the toast, so the dialog opened above still
				// gets closed through the callback.
				srv.callUrl();

			}
		});

	}

}
