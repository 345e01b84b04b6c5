/*
 * Lets the user pick a supplier by typing a pinyin code. show() stores the caller's context and
 * listener in static fields and opens an input dialog. The entered text is handed to the handler
 * as message 1002, which runs queryClient. The query result comes back as message 1001, and
 * checkIsNeedSelect counts the matching rows: one row is reported to the listener at once, none
 * shows an alert and reports an empty id, and several open this activity to list the static
 * adapter's rows. Because every step reads the static fields, show() must run before anything
 * else.
 */
package com.almera.pandian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.util.AutoResizeText;

import org.json.JSONArray;

public class SelectProviderActivity extends Activity{

	ListView listView;
	static String pingyingCode;
	static SelectProviderAdapter selectProviderAdapter;
	static String mClientId="";
	static Context mContext;
	static CaptureListener mCaptureListener;
	static String mCompanyId;
	// 1001: query result arrived, 1002: pinyin code entered
	private static Handler mHandler =new Handler()
	{
		// Both steps go through this handler, so the query and the handling of its result run on
		// the handler's thread and not inside the dialog or database callbacks.
		public void handleMessage(android.os.Message msg)	
		{
			switch(msg.what)
			{
				case 1001:
				{
					// msg.obj is the JSONArray sent by onSqlExcuteFinish.
					checkIsNeedSelect((JSONArray) msg.obj);
					break;
				}
				case 1002:
				{
					queryClient();
					break;
				}
			}
		};
	};
	 AdapterView.OnItemClickListener  onItemClickListener=new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long poistion) {
			// arg2 is the row position; the adapter turns it into that row's 编号, which goes to the
			// listener.
			mClientId=selectProviderAdapter.getClientId(arg2);
			mCaptureListener.onScanFinish(mClientId);
			finish();
		}
	    	
    };
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);
        

        ViewGroup viewRoot=(ViewGroup)findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        listView=(ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        // The adapter is the static one built by checkIsNeedSelect before this activity was
        // started; the activity has no other source of rows.
        listView.setAdapter(selectProviderAdapter);
        
       }
	public static void show(Context context,CaptureListener captureListener,String companyId)
	{
		
		// Reset so that a result from an earlier call does not remain.
		mClientId="";
        mContext=context;
        mCaptureListener=captureListener;
        mCompanyId=companyId;
		
		MyDialog.show(context, "请输入拼音码", new InputDlgListener(){
			
			@Override
			public void onInputFinish(String text) {
				// Kept in a static field because queryClient reads it later, when message 1002 is
				// handled.
				pingyingCode=text;
				mHandler.sendEmptyMessage(1002);
			}
		},InputType.TYPE_CLASS_TEXT);
	}
    private static void queryClient() {
		// escape single quotes so the input stays inside the string literal
		String sql="select 编号,单位名称 from 供货商资料 where 拼音码 like '%"+String.valueOf(pingyingCode).replace("'", "''")+"%'";
		DbConnection.doSqlQuery(mContext,sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				// DbConnection has shown the error; the listener gets an empty id, as when none is found.
				mHandler.post(new Runnable() {
					public void run() {
						mCaptureListener.onScanFinish("");
					}
				});
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg=new Message();
				msg.obj=result;
				msg.what=1001;
				// Sent as message 1001 so that checkIsNeedSelect runs on the handler's thread.
				mHandler.sendMessage(msg);
				
			}
		});
	}
	private static void checkIsNeedSelect(JSONArray rs) {
		// Replacing the static adapter also changes what a newly opened list shows.
		selectProviderAdapter=new SelectProviderAdapter(mContext,rs);
		
		if(selectProviderAdapter.getCount()==1)
		{
			mClientId=selectProviderAdapter.getClientId(0);
			mCaptureListener.onScanFinish(mClientId);
		}
		else
		if(selectProviderAdapter.getCount()==0)
		{
			mClientId="";
			// The alert is posted, so the listener call below runs before the dialog appears.
			new Handler().post(new Runnable(){

				@Override
				public void run() {
					new AlertDialog.Builder(mContext).setTitle("")  
					.setMessage("没找到这个客户!")  
					.setPositiveButton("ok", new DialogInterface.OnClickListener(){  
					     
					    @Override  
					    public void onClick(DialogInterface dialoginterface, int i){  
					         
					    
					    }  
					}).show();  
				}});
			mCaptureListener.onScanFinish(mClientId);
		}
		else
    	{
    		// Two or more rows. mContext must be an Activity for this cast to succeed.
    		Intent intent=new Intent(mContext,SelectProviderActivity.class);
    		((Activity)mContext).startActivity(intent);
    	}
		
	}
    
}
