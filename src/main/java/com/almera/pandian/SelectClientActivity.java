/*
 * Lets a caller find a client by pinyin code and get back its id through a CaptureListener. show
 * asks for the code in an input dialog, and the reply is routed through the static handler (1002)
 * to queryClient. Its result builds the static adapter and sends 1001 to checkIsNeedSelect. That
 * step returns the single match, reports none, or opens this activity, whose onCreate attaches the
 * same static adapter, so the activity depends on show having run first.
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
import android.util.Log;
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

public class SelectClientActivity extends Activity  {
	 static CaptureListener mCaptureListener;
	 static Context mContext;
	 static String mClientId="";
	 static String pingyingCode;
	 ListView listView;
	 static SelectClientAdapter selectClientAdapter;
	 static String mCompanyId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_client);
        
        ViewGroup viewRoot = (ViewGroup)this.findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        listView=(ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(selectClientAdapter);
        
        
    }
    
    public static void show(final Context context,final CaptureListener captureListener,String companyId){
    	mClientId="";
    	mContext=context;
    	mCaptureListener=captureListener;
    	mCompanyId=companyId;
    	
    	MyDialog.show(context, "请输入拼音码", new InputDlgListener(){

			@Override
			public void onInputFinish(String text) {
				pingyingCode=text;
				// Sending 1002 instead of querying here moves the query start onto the handler's
				// thread.
				mHandler.sendEmptyMessage(1002);
			}
    		
    	},InputType.TYPE_CLASS_TEXT);
    }
    private static Handler mHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		// Each call to show passes through both cases in order: 1002 starts the query after
    		// input, and 1001 evaluates the adapter after the query.
    		switch (msg.what){
    			case 1001: 
            	checkIsNeedSelect();
            	break;
    			case 1002:
    				queryClient();
    				break;
    		}
    	}
    };
    private static void queryClient(){
    	// single quotes are doubled so the input cannot break out of the literal
    	String safeCode=String.valueOf(pingyingCode).replace("'","''");
    	// The code is matched anywhere in the pinyin column, so "zs" finds every code containing
    	// zs. An empty entry matches every row with a non-null code. A null pingyingCode becomes
    	// the text "null" through String.valueOf and is searched for literally.
    	String sql="select 编号,单位名称 from 购货单位 where 拼音码 like '%"+safeCode+"%'";
    	DbConnection.doSqlQuery(mContext,sql,new OnSqlExcuteListener(){

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Here the adapter is built in the query callback and the message carries no data;
				// checkIsNeedSelect reads the static field instead.
				selectClientAdapter=new SelectClientAdapter(mContext,result);
				Message msg = new Message();
    			
    			msg.what = 1001;
    			mHandler.sendMessage(msg);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
				// DbConnection has shown the error; the listener gets an empty id, as when none is found.
				Log.d("lyx","queryClient_"+errMsg);
				mHandler.post(new Runnable() {
					public void run() {
						mCaptureListener.onScanFinish("");
					}
				});
			}
    		 
    	 });
    }
    private static void checkIsNeedSelect(){
    	if(selectClientAdapter.getCount()==1){//如果只有1条记录，就无需进入选择窗体，直接返回选择的客户编号了
    		mClientId=selectClientAdapter.getClientId(0);
    		mCaptureListener.onScanFinish(mClientId);
    		
    	}else if(selectClientAdapter.getCount()==0){
    		mClientId="";
    		 // The dialog is posted to run after the current message, so the listener receives the
    		 // empty id before the dialog is shown.
    		 Handler handler = new Handler();
    	     handler.post(new Runnable() {
    		     public void run() {
    		    	 
    		    	 new AlertDialog.Builder(mContext) 
    				 .setTitle("") 
    				 .setMessage("没找到这个客户!") 
    				 .setPositiveButton("ok",  
    				     new DialogInterface.OnClickListener() { 
    					 public void onClick(DialogInterface dialoginterface, int i) { 
    					 } 
    				     } 
    				 ) 
    			 	.show(); 
    	    	  
    		     }
    	     });
    		
    		
    		
    		mCaptureListener.onScanFinish(mClientId);
    	}else{
    		// Two or more matches open the list for the user; the cast requires the context given
    		// to show to be an Activity.
    		Intent intent = new Intent(mContext,SelectClientActivity.class);
    		((Activity)mContext).startActivity(intent);
    	}	
    }
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
    	
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,final long poistion){
    		// getClientId returns the clientid value for this position.
    		mClientId=selectClientAdapter.getClientId(arg2);
    		// The listener gets the id before finish closes this screen.
    		mCaptureListener.onScanFinish(mClientId);
    		finish();
    	}
    	
    };

    
    
}
