/*
 * Looks up books for a purchase entry and hands the chosen book id back to a caller's
 * CaptureListener. The static show and showSelectBook methods store the caller's context,
 * listener, company, provider and search text in static fields, then post message 1002. The
 * handler then runs queryBook, which fills a SQL template and runs it asynchronously. The query
 * result becomes a new static adapter, and message 1001 runs checkIsNeedSelect. One match is
 * returned at once, none reports an empty id, and several open this activity, where tapping a row
 * returns its id and closes the screen.
 */
package com.almera.pandian.caigou;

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
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.LyxPublicFunction;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.R;
import com.braverix.uart.SystemUtil;

import org.json.JSONArray;

public class SelectProviderBookActivity extends Activity {

	private int screenWidth;
	private int screenHeight;
	private float scaleX;
	private float scaleY;
	
	private LyxPublicFunction lyxPublicFunction;
	
	ListView listView;
	static SelectProviderBookAdapter selectBookAdapter;
	    
    static Context mContext;
    static CaptureListener mCaptureListener;
    static String mCompanyId;
    static String mProviderName;
    static boolean mIsInputIsbn;//是否为手工录入isbn号
    static boolean mIsOnlyZaiXiao;
    
    static String isbn;
    static String mBookId = "";
    
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that initialises
     * the class. Message 1002 starts a query and 1001 decides what to do with its result.
     */
    private static Handler mHandler = new Handler()
    {
		public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1001:  
            	checkIsNeedSelect();
                break;  
            case 1002:  
            	Log.d("lyx", "1002");
            	queryBook();
                break;
            }  
		}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_book);
		
		lyxPublicFunction = new LyxPublicFunction(this);
		
		screenWidth = lyxPublicFunction.getScreenWidth();
		screenHeight = lyxPublicFunction.getScreenHeight();
		scaleX = lyxPublicFunction.getScaleX();
		scaleY = lyxPublicFunction.getScaleY();
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * scaleY);
		tv_title.getPaint().setFakeBoldText(true);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		// The adapter is the static one built by the last finished query, so this screen only
		// shows meaningful rows when opened from checkIsNeedSelect.
		listView.setAdapter(selectBookAdapter);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long poistion) {

			// arg2 is the tapped position, used to pick the row; the caller gets that row's book
			// id before the screen closes.
			mBookId = selectBookAdapter.getBookId(arg2);
			mCaptureListener.onScanFinish(mBookId);
			finish();
		}
	};
	
	/**
	 * Resets the previous selection and stores every argument in the shared static fields that
	 * queryBook and checkIsNeedSelect read later. isInputIsbn must be non-null because it is
	 * unboxed into mIsInputIsbn.
	 */
	public static void show(Context context,
			CaptureListener captureListener,
			Boolean isInputIsbn,
			String companyId,
			String providerName,
			boolean isOnlyZaiXiao) {
		
		mBookId = "";
		
		mContext = context;
		mCaptureListener = captureListener;
		mCompanyId = companyId;
		mProviderName = providerName;
		mIsInputIsbn = isInputIsbn;
		mIsOnlyZaiXiao = isOnlyZaiXiao;
		
		if(isInputIsbn)
		{
			 // Typed text may be a pinyin code or a book number; mIsInputIsbn stays true, so the
			 // input templates are used.
			 MyDialog.show(context, "请输入拼音码或书号", new InputDlgListener() {

			    	@Override
			    	public void onInputFinish(String text) {
			    		
			    		isbn = text;
			    		mHandler.sendEmptyMessage(1002);
			    	}
			    	
			 },InputType.TYPE_CLASS_TEXT);
		}
		else
		{
			Log.d("lyx", SystemUtil.getSystemModel().toUpperCase());
			// The camera path returns the scanned text, which goes through the same 1002 message
			// as typed input.
			CaptureActivity.scan(context,new CaptureListener() {
				@Override
				public void onScanFinish(String result) {
					isbn = result;
					
					mHandler.sendEmptyMessage(1002);
				}
			});
		}
	}
	
	/**
	 * Skips any dialog or scan and queries the given text directly, always with the scan templates
	 * because mIsInputIsbn is forced false.
	 */
	public static void showSelectBook(Context context,
			CaptureListener captureListener,
			String inIsbn,
			String companyId,
			String providerName,
			boolean isOnlyZaiXiao) {
		
		mBookId = "";
		
		mContext = context;
		mCaptureListener = captureListener;
		mCompanyId = companyId;
		mProviderName = providerName;
		mIsInputIsbn = false;
		mIsOnlyZaiXiao = isOnlyZaiXiao;
		isbn = inIsbn;
		
		mHandler.sendEmptyMessage(1002);
	}
	
	private static void queryBook() {
		
		// With empty input no query runs and the caller's listener is never called.
		if(isbn == null || isbn.equals("")) return;
		
		// 转义单引号，防止输入内容破坏SQL语句
		String safeIsbn = isbn.replace("'", "''");
		// For example, a search text of O'Neil becomes O''Neil. mCompanyId and mProviderName must
		// be non-null here.
		String companyIdValue = mCompanyId.replace("'", "''");
		String providerNameValue = mProviderName.replace("'", "''");
		String sql;
		// Input mode and the zaixiao flag pick one of four templates, e.g. typed input with
		// mIsOnlyZaiXiao false uses caigou_selectbookforinputsql_haveall.
		if(mIsInputIsbn)
		{
			if(mIsOnlyZaiXiao)
				sql = MainUi.caigou_selectbookforinputsql.
						replace("__mCompanyId__", companyIdValue).
						replace("__isbn__", safeIsbn).
						replace("__providername__", providerNameValue);
			else
				sql = MainUi.caigou_selectbookforinputsql_haveall.
						replace("__mCompanyId__", companyIdValue).
						replace("__isbn__", safeIsbn).
						replace("__providername__", providerNameValue);
		}
		else
		{
			if(mIsOnlyZaiXiao)
				sql = MainUi.caigou_selectbooksql.
						replace("__mCompanyId__", companyIdValue).
						replace("__isbn__", safeIsbn).
						replace("__providername__", providerNameValue);
			else
				sql = MainUi.caigou_selectbooksql_haveall.
						replace("__mCompanyId__", companyIdValue).
						replace("__isbn__", safeIsbn).
						replace("__providername__", providerNameValue);
		}
		Log.d("lyx", sql);
		DbConnection.doSqlQuery(mContext, sql, new OnSqlExcuteListener() {
			
			// A failed query does nothing, so no dialog appears and mCaptureListener is not
			// called.
			@Override
			public void onSqlExecuteError(String errMsg) {
			
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				
				Log.d("lyx", "QueryFinish");
				Log.d("lyx", result.toString());
				// The adapter is replaced before 1001 is sent, so checkIsNeedSelect and a later
				// onCreate both see this result.
				selectBookAdapter = new SelectProviderBookAdapter(mContext, result);
				Message msg = new Message();
				msg.obj = result;  
				msg.what = 1001;  
				mHandler.sendMessage(msg); 
			}
		});
	}
	
	private static void checkIsNeedSelect()
	{
		// A single match is chosen without showing the list.
		if(selectBookAdapter.getCount() == 1)
		{
			mBookId = selectBookAdapter.getBookId(0);
			mCaptureListener.onScanFinish(mBookId);
		}
		else if(selectBookAdapter.getCount() == 0)
		{
			mBookId = "";
			// This runs inside mHandler's handleMessage, so the new Handler posts to the same
			// looper and the dialog appears after this method returns.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					
					new AlertDialog.Builder(mContext)
						.setTitle("")
						.setMessage("没找到这本书!")
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
							}
						}).show();
				}
			});
			// The empty id reaches the caller right away, before the posted "not found" dialog is
			// shown.
			mCaptureListener.onScanFinish(mBookId);
		}
		else
		{
			// mContext must be an Activity for this cast to succeed.
			Intent intent = new Intent(mContext, SelectProviderBookActivity.class);
			((Activity) mContext).startActivity(intent);
		}
	}
	
}
