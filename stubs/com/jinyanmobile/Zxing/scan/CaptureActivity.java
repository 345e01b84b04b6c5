// Stand-in for the camera barcode scanner library com.jinyanmobile.Zxing (a device): instead of the
// camera, the code it would read is typed into a field and confirmed with 确定.
package com.jinyanmobile.Zxing.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;

public class CaptureActivity extends Activity {
	private static CaptureListener mCaptureListener;

	public static void scan(Context context, CaptureListener captureListener) {
		mCaptureListener = captureListener;
		context.startActivity(new Intent(context, CaptureActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText etCode = new EditText(this);
		Button btOk = new Button(this);
		btOk.setText("确定");
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCaptureListener.onScanFinish(etCode.getText().toString());
				finish();
			}
		});
		root.addView(etCode);
		root.addView(btOk);
		setContentView(root);
	}
}
