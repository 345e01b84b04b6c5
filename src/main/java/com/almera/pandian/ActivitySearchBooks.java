/*
 * Looks up a book by a scanned, typed or serial-port code and shows its stock, purchase and retail
 * prices for the current branch. Each entry point clears the fields first. The scan and input
 * buttons hand this activity to the selection or scanner screens as listener, and a chosen code
 * comes back through onScanFinish, which stores it in bookId and runs queryBook. Each query's
 * listener posts its JSONArray to mHandler. The SHOWBOOKINFO case then chains getPrice, whose
 * SHOWPRICE case relies on the bookPrice set just before. The serial-port callback is registered
 * only between onResume and onPause.
 */
package com.almera.pandian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchBooks extends ActivityBase implements CaptureListener,
UartComInputCallBack {

	TextView tv_fendian,tv_bookid,tv_isbn,tv_name,tv_author,tv_publisher,tv_price,tv_sellprice,tv_discount,tv_isspecialprice,tv_provider,tv_totalnumber,tv_thisnumber;
	TextView tv_cgdiscount,tv_cgprice;
	Button buttonScan,buttonInput;
	WebView webView;
	String bookId="";
	Context context;
	/**
	 * List price of the book shown last. The SHOWBOOKINFO case sets it, and SHOWPRICE reads it to
	 * work out a retail price when none is stored.
	 */
	float bookPrice;
	/**
	 * Message codes for mHandler: the book row is ready, the price row is ready, or rerun
	 * queryBook with the current bookId.
	 */
	static final int SHOWBOOKINFO=1001;
	static final int SHOWPRICE = 1002;
	static final int QUERYBOOK = 1003;
	/**
	 * Query listeners post here, so the views are updated on the thread that created the activity.
	 * Each case reads only the first row, and any exception is printed and swallowed, which can
	 * leave the fields partly filled.
	 */
	private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case SHOWBOOKINFO:
	            JSONArray result=(JSONArray) msg.obj;
	        	try{
	            	int length=result.length();
	            	// An empty result leaves the fields blank, because every entry point calls
	            	// clearInfo before querying.
	            	if(length>0){
	            		JSONObject oj=result.getJSONObject(0);
	            	    tv_isbn.setText(oj.getString("isbn"));
	            	    
	            	    tv_name.setText(oj.getString("name"));
	            	    tv_publisher.setText(""+oj.getString("publisher"));
	            	    tv_thisnumber.setText(""+oj.getInt("kc"));
	            	    tv_totalnumber.setText(""+oj.getInt("totalkc"));
	            	    // Set before getPrice is called, so the SHOWPRICE message that follows can
	            	    // use it.
	            	    bookPrice=(float)oj.getDouble("price");
	            	    Log.d("lyx", "供应商："+oj.getString("provider"));
	            	    tv_provider.setText(oj.getString("provider"));
	            	    tv_price.setText(""+bookPrice);
	            	    if(oj.getString("author")!=null){
	            	    	tv_author.setText(""+oj.getString("author"));
	            	    }
	            	    tv_cgdiscount.setText(""+(float)oj.getDouble("cgdiscount"));
	            	    // A stored purchase price of zero means no value is set, and it is shown
	            	    // as blank.
	            	    if((float)oj.getDouble("cgprice")==0){//未设置值
	            	    	tv_cgprice.setText("");
	            	    }else{
	            	    	tv_cgprice.setText(""+(float)oj.getDouble("cgprice"));
	            	    }
	            	    //更新价格
	            	    getPrice(oj.getString("bookid"));
	            	    
	            	}
				}catch(Exception exp){
					exp.printStackTrace();
				}
	        	break;
			case SHOWPRICE:
				result=(JSONArray) msg.obj;
	            try{
	            	int length=result.length();
	            	if(length>0){
	            		JSONObject oj=result.getJSONObject(0);
	            	
	            	    float discount = (float)oj.getDouble("零售折扣");
	            	    tv_discount.setText(""+discount);
	            	    float price = (float)oj.getDouble("零售价");
	            	    // A zero retail price falls back to list price times discount, with the
	            	    // discount used as a multiplier. For example, 40.0 with a discount of 0.8
	            	    // gives 32.0.
	            	    if(price == 0){
	            	    	price = bookPrice * discount;
	            	    	tv_sellprice.setText(""+price);
	            	    }else{
	            	    	tv_sellprice.setText(""+price);
	            	    }
	            	    
	            	    
	            	    tv_isspecialprice.setText(""+oj.getString("是否特价"));
	            	    
	            	   
	            	}
	            }catch(Exception exp){
	            	exp.printStackTrace();
	            }
				break;
				case QUERYBOOK:
					queryBook();
				break;
			default:
				break;
			}
        }
	}; 
	private int screenWidth,screenHeight;
	private float scaleX,scaleY;
	private LyxPublicFunction lyxPublicFunction;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕始终亮着
	setContentView(R.layout.activity_search_books);
	   this.context=this;
	   ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
	   AutoResizeText.resizeText(viewRoot);
     lyxPublicFunction = new LyxPublicFunction(this);
     screenWidth = lyxPublicFunction.getScreenWidth();
     screenHeight = lyxPublicFunction.getScreenHeight();
     scaleX = lyxPublicFunction.getScaleX();
     scaleY = lyxPublicFunction.getScaleY();
	TextView tv_title=(TextView)findViewById(R.id.tv_title);
	// Title size is 40 pixels times the vertical scale, e.g. 60 px when scaleY is 1.5.
	tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40*scaleY); 
	TextPaint tp = tv_title.getPaint(); 
    tp.setFakeBoldText(true); //设为加粗.
	
	   tv_fendian=(TextView)findViewById(R.id.tv_fendian);
	   tv_bookid=(TextView)findViewById(R.id.tv_bookid);
	   tv_isbn=(TextView)findViewById(R.id.tv_isbn);
	   tv_name=(TextView)findViewById(R.id.tv_name);
	   tv_author=(TextView)findViewById(R.id.tv_author);
	   tv_publisher=(TextView)findViewById(R.id.tv_publisher);
	   tv_totalnumber=(TextView)findViewById(R.id.tv_totalnumber);
	   tv_thisnumber=(TextView)findViewById(R.id.tv_thisnumber);
	   tv_price=(TextView)findViewById(R.id.tv_price);
	   tv_sellprice=(TextView)findViewById(R.id.tv_sellprice);
	   tv_discount=(TextView)findViewById(R.id.tv_discount);
	   tv_isspecialprice=(TextView)findViewById(R.id.tv_isspecialprice);
	   tv_provider=(TextView)findViewById(R.id.tv_provider);
	   tv_cgdiscount=(TextView)findViewById(R.id.tv_cgdiscount);
	   tv_cgprice=(TextView)findViewById(R.id.tv_cgprice);
	   
	   webView=(WebView)findViewById(R.id.webView);
	   webView.loadUrl("http://www.pandian-vendor.example/caipanapp/caipanappindex.aspx");
	   buttonScan=(Button)findViewById(R.id.buttonScan);
	   buttonScan.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			scanIsbn();
		}
	});
	   buttonInput=(Button)findViewById(R.id.buttonInput);
	   buttonInput.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			inputIsbn();
		}
	});
	
}
private void clearInfo(){
	   tv_bookid.setText("");
	   tv_isbn.setText("");
	   tv_name.setText("");
	   tv_author.setText("");
	   tv_publisher.setText("");
    tv_totalnumber.setText("");
    tv_thisnumber.setText("");
    tv_price.setText("");
    tv_sellprice.setText("");
    tv_discount.setText("");
    tv_isspecialprice.setText("");
    tv_provider.setText("");
    
    tv_cgdiscount.setText("");
	tv_cgprice.setText("");
    
    
}

	/**
	 * Clears the fields and opens the book-selection screen for the current company, passing this
	 * activity as listener for the chosen code.
	 */
	private void inputIsbn() {
		clearInfo();
		SelectBookActivity.show(this, this, true, MainUi.curCompanyId, false);
	}

	private void scanIsbn() {
		clearInfo();
		// Phones use the new camera scanner when a version code is known and otherwise the
		// selection screen with false as its third argument. Other devices start the serial-port
		// reader, whose text arrives in onUartReadFinish.
		if(SystemUtil.isMobile()){//使用手机模式
			if(MainUi.newBarcodeScanDeviceVersionCode != -1){//新条码扫描模块
				MyUtils.beginNewScan(this);
			}else{//旧条码扫描模块
				SelectBookActivity.show(this, this, false, MainUi.curCompanyId, false);
			}
		}else{//使用硬件串口模式
			BraverixBarcode.getInstance().beginUartScan();
		}
	}
	private void getPrice(String id){
		// Fills the placeholders of the shared price SQL template. Single quotes in the id are
		// doubled so it stays inside a quoted SQL literal, e.g. O'Neil becomes O''Neil.
		String sql=MainUi.searchbook_getPricesql.replace("__id__", id.replace("'", "''"));
		sql=sql.replace("__curCompanyId__", MainUi.curCompanyId);
		// On error nothing is posted, so the retail fields keep their cleared values.
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg=new Message();
	            msg.obj=result;
	            msg.what=SHOWPRICE;
	            mHandler.sendMessage(msg);
			}
		});
	}
	@Override
	public void onScanFinish(final String result) {
		GLog.d(result);
		bookId=result;
		tv_bookid.setText(result);
		queryBook();
		
	}
	private void queryBook(){
		// Same placeholder and quote-doubling scheme as getPrice, with bookId as the id.
		String sql=MainUi.searchbook_queryBooksql.replace("__curCompanyId__", MainUi.curCompanyId).replace("__bookId__", bookId.replace("'", "''"));
		GLog.d(sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg=new Message();
	            msg.obj=result;
	            msg.what=SHOWBOOKINFO;
	            mHandler.sendMessage(msg);
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the serial reader and removes this activity as the receiver's callback, so
		// serial text is not routed here while paused.
		BraverixBarcode.getInstance().onPause();
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches both on every return to the foreground and refreshes the branch label from
		// MainUi.curCompanyId.
		BraverixBarcode.getInstance().onResume(this);
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
		tv_fendian.setText(MainUi.curCompanyId);
	}
	
	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx", getLocalClassName()+"串口数据:"+text);
		clearInfo();
		// Raw serial text is passed to the selection screen as a search term rather than straight
		// to queryBook.
		SelectBookActivity.showSelectBook(this, this, text, MainUi.curCompanyId, false);
	}
	
}
