/*
 * Lets a caller pick one book category and receive its name through a CaptureListener. show stores
 * the context and listener in static fields and starts the query. The result reaches
 * checkIsNeedSelect through the static handler, which either answers at once or starts this
 * activity. The activity instance then attaches the same static adapter, so it works only after
 * show has run and the adapter has been built.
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

public class SelectCategoryActivity extends Activity  {
	 /**
	  * These statics carry state from the static show path into the activity instance, whose
	  * intent carries no extras.
	  */
	 static CaptureListener mCaptureListener;
	 static Context mContext;
	 static String mCategory;
	 static String pingyingCode;
	 ListView listView;
	 static SelectCategoryAdapter selectCategoryAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        ViewGroup viewRoot = (ViewGroup)this.findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        listView=(ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(selectCategoryAdapter);
    }
    
    public static void show(final Context context,final CaptureListener captureListener,String companyId){
    	mCategory="";
    	mContext=context;
    	mCaptureListener=captureListener;
    	queryCategory();
    }
    
    private static void queryCategory(){
    	// The query takes no input and returns every category sorted by name, with the column
    	// aliased as "category".
    	String sql="select 类别名称 as category from 书籍类别 order by 类别名称";
    	DbConnection.doSqlQuery(mContext,sql,new OnSqlExcuteListener(){

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// The result is handed to mHandler rather than used here, so building the adapter,
				// showing dialogs and starting the activity all happen on the handler's thread.
				Message msg = new Message();
    			msg.obj =result;
    			msg.what = 1001;
    			mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// DbConnection has shown the error; the listener gets an empty category, as when none exists.
				mHandler.post(new Runnable() {
					public void run() {
						mCaptureListener.onScanFinish("");
					}
				});
			}});	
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
    private static void checkIsNeedSelect(JSONArray rs){
    	// The adapter is rebuilt from each result and kept in a static field so that onCreate can
    	// attach it.
    	selectCategoryAdapter=new SelectCategoryAdapter(mContext,rs);
    	if(selectCategoryAdapter.getCount()==1){//如果只有1条记录，就无需进入选择窗体，直接返回选择的类别了
    		mCategory=selectCategoryAdapter.getCategory(0);
    		mCaptureListener.onScanFinish(mCategory);
    		
    	}else if(selectCategoryAdapter.getCount()==0){
    		mCategory="";
    		 // The dialog is posted to run after the current message, so the listener receives the
    		 // empty category before the dialog appears.
    		 Handler handler = new Handler();
    	     handler.post(new Runnable() {
    		     public void run() {
    		    	 
    		    	 new AlertDialog.Builder(mContext) 
    				 .setTitle("") 
    				 .setMessage("没有类别资料!") 
    				 .setPositiveButton("ok",  
    				     new DialogInterface.OnClickListener() { 
    					 public void onClick(DialogInterface dialoginterface, int i) { 
    					 } 
    				     } 
    				 ) 
    			 	.show(); 
    	    	  
    		     }
    	     });
    		mCaptureListener.onScanFinish(mCategory);
    	}else{
    		// With two or more rows the choice is left to the user; the cast requires the context
    		// passed to show to be an Activity.
    		Intent intent = new Intent(mContext,SelectCategoryActivity.class);
    		((Activity)mContext).startActivity(intent);
    	}	
    }
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
    	
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,final long poistion){
    		// arg2 is the clicked position and indexes the static adapter; the listener is told
    		// before finish closes the screen.
    		mCategory=selectCategoryAdapter.getCategory(arg2);
    		mCaptureListener.onScanFinish(mCategory);
    		finish();
    	}
    	
    };
}
