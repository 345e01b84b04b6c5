/*
 * Lists member rows from a JSONArray supplied by the caller and reports the tapped row to a
 * listener. show() builds the adapter and stores it, along with the context and listener, in
 * static fields, then starts this activity. onCreate binds that static adapter, and a tap reports
 * the row and closes the list.
 */
package com.almera.pandian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.util.AutoResizeText;

import org.json.JSONArray;

public class SelectVipActivity extends Activity {
	ListView listView;
	static SelectVipAdapter selectVipAdapter;
	static Context mContext;
	static CaptureListener mCaptureListener;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long poistion) {
			// poistion is the adapter's getItemId, which is the row index, so the listener gets
			// the index as text: "2" for the third row, not the vipid.
			mCaptureListener.onScanFinish("" + poistion);
			finish();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_vip);

		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(selectVipAdapter);

	}

	public static void show(Context context, CaptureListener captureListener,
			JSONArray jsonArray) {
		selectVipAdapter = new SelectVipAdapter(context, jsonArray);
		mContext = context;
		mCaptureListener = captureListener;
		// The context must be an Activity for the cast below.
		Intent intent = new Intent(mContext, SelectVipActivity.class);
		((Activity) mContext).startActivity(intent);
	}

}
