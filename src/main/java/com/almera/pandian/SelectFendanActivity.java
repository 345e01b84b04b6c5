/*
 * Picks a company other than the caller's own and returns its id through a CaptureListener. show
 * stores the context, listener and company id statically and runs queryClient. The result passes
 * through the static handler to checkIsNeedSelect, which builds the adapter and then returns a
 * single id, reports none, or starts this activity so the user can choose. onCreate attaches that
 * static adapter, so the screen relies on show having run first.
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

public class SelectFendanActivity extends Activity  {
	 static CaptureListener mCaptureListener;
	 static Context mContext;
	 /**
	  * Holds the selected company id; show clears it, and it is set before each listener call made
	  * from checkIsNeedSelect or a click.
	  */
	 static String mClientId="";
	 static String pingyingCode;
	 ListView listView;
	 static SelectFendanAdapter selectFendanAdapter;
	 static String mCompanyId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fendan);
        ViewGroup viewRoot = (ViewGroup)this.findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        listView=(ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(selectFendanAdapter);
    }
    
    public static void show(final Context context,final CaptureListener captureListener,String companyId){
    	mClientId="";
    	mContext=context;
    	mCaptureListener=captureListener;
    	mCompanyId=companyId;
    	queryClient();
    }
    /**
     * Created without a Looper argument, this handler is bound to the looper of the thread that
     * first initializes the class.
     */
    private static Handler mHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what){
    		 case 1001: 
            	
            	checkIsNeedSelect((JSONArray)msg.obj);
            	break;
            	
            	
    		}
    	}
    };
    private static void queryClient(){
    	// single quotes are doubled so the id cannot break out of the literal
    	String safeCompanyId=String.valueOf(mCompanyId).replace("'","''");
    	// Lists every company except the one passed to show: with ids A, B and C and company id B,
    	// the rows are A and C. A null company id becomes the text "null" through String.valueOf.
    	String sql="select companyid,companyname from ydpms_company where companyid<>'"+safeCompanyId+"'";
    	DbConnection.doSqlQuery(mContext,sql,new OnSqlExcuteListener(){

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
    			// The raw result travels in msg.obj, and the adapter is built on the handler's
    			// side in checkIsNeedSelect.
    			msg.obj =result;
    			msg.what = 1001;
    			mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// DbConnection has shown the error; the listener gets an empty id, as when none is found.
				mHandler.post(new Runnable() {
					public void run() {
						mCaptureListener.onScanFinish("");
					}
				});
			}
    		 
    	 });
    }
    private static void checkIsNeedSelect(JSONArray rs){
    	selectFendanAdapter=new SelectFendanAdapter(mContext,rs);
    	if(selectFendanAdapter.getCount()==1){//如果只有1条记录，就无需进入选择窗体，直接返回选择的分店编号了
    		mClientId=selectFendanAdapter.getFendaId(0);
    		mCaptureListener.onScanFinish(mClientId);
    		
    	}else if(selectFendanAdapter.getCount()==0){
    		mClientId="";
    		 // The dialog is posted to run after the current message, so the listener receives the
    		 // empty id before the dialog appears.
    		 Handler handler = new Handler();
    	     handler.post(new Runnable() {
    		     public void run() {
    		    	 
    		    	 new AlertDialog.Builder(mContext) 
    				 .setTitle("") 
    				 .setMessage("没找到分店!") 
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
    		// Two or more companies open the list for the user; the cast requires the context
    		// passed to show to be an Activity.
    		Intent intent = new Intent(mContext,SelectFendanActivity.class);
    		((Activity)mContext).startActivity(intent);
    	}	
    }
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
    	
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,final long poistion){
    		// arg2 is the clicked position and indexes the static adapter; the listener is told
    		// before finish closes the screen.
    		mClientId=selectFendanAdapter.getFendaId(arg2);
    		mCaptureListener.onScanFinish(mClientId);
    		finish();
    	}
    	
    };
}
