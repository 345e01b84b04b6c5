/*
 * Runs a bookshop retail checkout: books found by a scanned, typed or serial-port code become sale
 * rows with list, sell and member prices, and choosing a member reprices every row. Database
 * replies reach the UI thread through mHandler or runOnUiThread. Checkout runs in a fixed order:
 * the pay dialog or card-pay button, then checkKc builds SQL with a placeholder bill number and
 * checks stock, createBillNo substitutes the real number, and saveDataTodb runs the batch.
 * SAVE_FINISHED then closes the bill and may open card payment, whose result saveCarPayBill
 * records. The running totals and editMode are shared by every step.
 */
package com.almera.pandian.lingshow;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnBillnoCreateFinish;
import com.almera.db.utils.OnCheckKcFinish;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.ActivityLogin;
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.pandian.SelectBookActivity;
import com.almera.pandian.SelectVipActivity;
import com.almera.pandian.cardpay.ActivityCardpay;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
import com.almera.pandian.lingshow.buffer.LingshowJsonToObject;
import com.almera.printer.DoPrint;
import com.almera.util.AutoResizeText;
import com.almera.util.EventLogReport;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLingshow extends Activity implements CaptureListener,InputDlgListener,
		PayDlgListener,LingShowRowDataDeleteListener,UartComInputCallBack{
	/**
	 * Thread pool used only by doUpdatePrice, so TaskUpdateAllSellPrice starts its database
	 * request off the UI thread.
	 */
	ExecutorService es = Executors.newScheduledThreadPool(30);
	Context context;
	String bookId ="";
	/**
	 * Message codes handled by mHandler.
	 */
	static final int SHOWBOOKINFO =1001;
	static final int QUERYBOOK = 1003;
	static final int DELETEONEROW = 1007;
	static final int SAVE_FINISHED = 2001;
	
	/**
	 * Values of the book last looked up; SHOWBOOKINFO fills them and onInputFinish turns them into
	 * a new row, so they describe the most recent lookup rather than any row in the list.
	 */
	int currNumber = 0;
	float currSy = 0;
	float currMy = 0;
	float currVipSy = 0;
	float currSellPrice = 0;
	int currKc = 0;
	float vipPrice = 0;
	float bookPrice;
	String currVipNo ="";
	String currVipcarno = "";
	float vipaccountmoney = 0;
	/**
	 * Amount taken from a stored-value member account: the smaller of the account balance and the
	 * member total, or 0 when no member is chosen or the card is not rechargeable.
	 */
	float vipCradPay = 0;
	String vipIsSpecial = "";
	boolean isChongZhiVipCard = false;
	/**
	 * Running totals of all rows. onInputFinish, deleOneRowData and updateOneRowPrice adjust them
	 * by the change, and reCalculateTotals rebuilds them from the adapter.
	 */
	int totalNumber = 0;
	float totalMy = 0;
	float totalSy = 0;
	float totalVipSy = 0;
	
	String cash;
	String payback;
	int payType;
	boolean gotoCardPay;
	/**
	 * SQL pieces built by checkKc with EMPTY_BILLNO where the bill number goes; createBillNo
	 * replaces the placeholder before saveDataTodb joins and runs them.
	 */
	String chirldSql = "";
	String mainSql = "";
	String datacombineSql = "";
	static final int frmid = 14;
	/**
	 * Placeholder written into the insert SQL until the server supplies the real bill number.
	 */
	static final String EMPTY_BILLNO = "__nonebillno__";
	public static final String formName = "LINGSHOW";
	
	/**
	 * A successful save sets this to 1. Scanning or choosing a member while it is 1 clears the
	 * screen and starts a new bill. Save, card pay and row editing require 0, and printing
	 * requires a non-zero value.
	 */
	int editMode = 0; // 0 正在买单 1 结束 
	String savedBillNo = "";
	
	LinearLayout linear_bookdetails; 
	TextView tv_fendian;
	TextView tv_bookid; // 自编号
	TextView tv_isbn;      //isbn
	TextView tv_name;	 // 书名
	TextView tv_author; //作者
	TextView tv_publisher;// 出版社
	TextView tv_totalnumber; //总册数
	TextView tv_thisnumber; //此次册数
	TextView tv_price; //定价
	TextView tv_sellprice; //售价
	TextView tv_discount;  //折扣
	TextView tv_isspecialprice;  //是否特价
	TextView tv_kc;   //库存
	TextView tv_totalsy; // 总实洋
	TextView tv_totalvipsy;//会员总实洋
	TextView tv_totalyh;//优惠
	TextView tv_curroperator; //当前操作员
	
	AdapterLingShow adapter;
	ListView listview;
	
	//会员信息
	TextView tv_vipno; //会员编号
	TextView tv_vipcarno; //会员卡号
	TextView tv_vipname; //会员名称
	TextView tv_vipaccountmoney; //会员账户余额
	
	//buttons
	Button buttonScan;
	Button buttonInput;
	Button buttonCardPay;
	Button buttonPrint;
	Button buttonSave;
	Button buttonVip;
	
	DoPrint doPrint;
    
    /**
     * vipInfoJson keeps the last member row applied; priceInfoMap keeps the last book query row,
     * and onInputFinish reads 会员折扣 from it.
     */
    JSONObject vipInfoJson = null;
    JSONObject priceInfoMap = null;
    
	/**
	 * Binds the views and wires the buttons, then sends the user to login if nobody is signed in
	 * and gets the shared print helper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lingshow);
		context = this;
		
		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		
		tv_fendian = (TextView) findViewById(R.id.tv_fendian);
		tv_fendian.setText(MainUi.curCompanyId);
		
		tv_bookid = (TextView) findViewById(R.id.tv_bookid);
		tv_isbn = (TextView) findViewById(R.id.tv_isbn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_author =  (TextView) findViewById(R.id.tv_author);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);
		tv_totalnumber = (TextView)findViewById(R.id.tv_totalnumber);
		tv_thisnumber = (TextView) findViewById(R.id.tv_thisnumber);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_sellprice = (TextView) findViewById(R.id.tv_sellprice);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_isspecialprice = (TextView) findViewById(R.id.tv_isspecialprice);
		listview= (ListView) findViewById(R.id.listview);
		tv_kc = (TextView) findViewById(R.id.tv_kc);
		tv_totalsy =(TextView) findViewById(R.id.tv_totalsy);
		tv_totalvipsy =(TextView) findViewById(R.id.tv_totalvipsy);
		tv_totalyh =(TextView) findViewById(R.id.tv_totalyh);
		tv_curroperator = (TextView) findViewById(R.id.tv_curroperator);
		linear_bookdetails = (LinearLayout) findViewById(R.id.linear_bookdetails);
		
		buttonScan = (Button) findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				scanIsbn();
			}} );
		buttonInput = (Button) findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				inputIsbn();
			}} );
		buttonCardPay = (Button) findViewById(R.id.buttonCardPay);
		buttonCardPay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// SAVE_FINISHED reads this flag to decide whether to open the card payment screen
				// after saving.
				gotoCardPay = true;
				cardPay();
			}} );
		buttonPrint = (Button) findViewById(R.id.buttonPrint);
		buttonPrint.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				print();
			}} );
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A plain save goes through the pay dialog; clearing the flag keeps SAVE_FINISHED
				// from opening card payment.
				gotoCardPay = false;
				if (editMode == 0){
				   if (adapter.getmData().size() > 0){
					   // Disabled to block a second submit. It is enabled again by onPayCancel, by
					   // the stock-check or bill-number error paths, or when saveDataTodb gets its
					   // reply.
					   buttonSave.setEnabled(false);
					   if ((currVipNo.equals(""))||(!isChongZhiVipCard)){
						   vipCradPay = 0;
					   }else {
						   // Example: a balance of 50 against a member total of 28.8 gives a card
						   // share of 28.8; a balance of 10 gives 10.
						   if (vipaccountmoney > totalVipSy){
							   vipCradPay = Float.parseFloat(MyUtils.decimalFormat.format(totalVipSy));
						   }else {
							   vipCradPay = Float.parseFloat(MyUtils.decimalFormat.format(vipaccountmoney));
						   }
					   }
					   // This activity is passed as the PayDlgListener, so the entered cash
					   // continues through onPayFinish into checkKc.
					   LingShowPayDialog.show(ActivityLingshow.this,"输入实收金额",Float.parseFloat(MyUtils.decimalFormat.format(totalVipSy)),vipCradPay,ActivityLingshow.this,InputType.TYPE_NUMBER_FLAG_DECIMAL);
				   }else {
					   Toast.makeText(ActivityLingshow.this, "没有要买单的书！", Toast.LENGTH_LONG).show();
				   }
			   }else {
				   Toast.makeText(ActivityLingshow.this, "已经买过单了 ！",Toast.LENGTH_LONG).show();
			   }
			}} );
		
		//会员信息
		tv_vipno = (TextView) findViewById(R.id.tv_vipno);
		tv_vipcarno = (TextView) findViewById(R.id.tv_vipcarno);
		tv_vipname = (TextView) findViewById(R.id.tv_vipname);
		tv_vipaccountmoney = (TextView) findViewById(R.id.tv_vipaccountmoney);
		
		buttonVip = (Button) findViewById(R.id.buttonVip);
		buttonVip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				inputVipNo();
			}} );
		
		adapter = new AdapterLingShow(context,this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		// Opens the login screen on top of this one when no user id is set.
		goToLogin();
		doPrint = DoPrint.getInstance(this);
	}
	
	/**
	 * The card-pay path skips the pay dialog: cash is recorded as "0" with pay type 0, and then
	 * the same checkKc save runs. Because gotoCardPay is set, SAVE_FINISHED afterwards opens
	 * ActivityCardpay for the amount still due.
	 */
	private void cardPay(){
		   if (editMode == 0){
			   if (adapter.getmData().size() > 0){
			        buttonSave.setEnabled(false);
			        buttonCardPay.setEnabled(false);
			        cash = "0";
			        payType = 0;
			        if ((currVipNo.equals(""))||(!isChongZhiVipCard)){
			            vipCradPay = 0;
			        }else {
			            // Same rule as the save button, written as a min: min(50, 28.8) gives
			            // 28.8.
			            vipCradPay = Float.parseFloat(MyUtils.decimalFormat.format(Math.min(vipaccountmoney, totalVipSy)));
			        }
				    checkKc();
			   }else {
				   Toast.makeText(ActivityLingshow.this, "没有要买单的书！", Toast.LENGTH_LONG).show();
			   }
		   }else {
			   Toast.makeText(ActivityLingshow.this, "已经买过单了 ！",Toast.LENGTH_LONG).show();
		   }
	   }
	
	/**
	 * Offers to restore a cached unsaved bill for this form. Restoring rebuilds the rows from the
	 * cached JSON, shows the cached member barcode and name, and recomputes totals from the rows.
	 * Clearing deletes both the cached row list and the cached client.
	 */
	private void checkNoSaveBill(){
		final String billList = CacheSharedPreferences.getBillList(context, formName);
		if (! billList.equals("")){
			GLog.d("有保存的单 ");
			GLog.d(billList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setMessage("有未保存的单！")  
			        .setCancelable(false)  
			        .setPositiveButton("调出来", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int id) {  
			            	adapter.setmData(LingshowJsonToObject.jsonToList(billList));
			            	tv_vipcarno.setText(CacheSharedPreferences.getClientId(context, formName));
			            	tv_vipname.setText(CacheSharedPreferences.getClientName(context, formName));
			            	reCalculateTotals();
			            }  
			        })  
			        .setNeutralButton("清除", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int id) {  
			            	CacheSharedPreferences.deleteBillList(context, formName);
			            	CacheSharedPreferences.deleteBillClient(context, formName);
			            }  
			        }) ;  
			AlertDialog alert = builder.create();  
			alert.show();  
		}
	}
	private void print(){
	   	   // Printing needs the bill number from a completed save, so it is allowed only once
	   	   // editMode has left 0.
	   	   if (editMode != 0){
			   doPrint.print(savedBillNo, DoPrint.LINGSHOW);
		   }else {
			   MyUtils.showPrompt(this, "请先买单再打印");
		   }
	}
	private void goToLogin(){
		if (MainUi.curUserId.equals("")){
			Intent intent = new Intent(this,ActivityLogin.class);
			startActivity(intent);
		}
	}
	/**
	 * After the adapter changes the edited row, totals are rebuilt from every row rather than
	 * adjusted by a difference.
	 */
	private void updateNumeric(long id, int newNumeric,float discount,float sellPrice) {
		adapter.updateNumeric(id, newNumeric,discount,sellPrice);
		this.reCalculateTotals();
	}
	
	/**
	 * Example: two rows with sy 32 and 20 give totalSy 52; then the labels are refreshed.
	 */
	private void reCalculateTotals(){
		totalNumber = 0;
		totalMy = 0;
		totalSy = 0;
		totalVipSy = 0;
		for (LingShowRowData dRow : adapter.getmData()) {
			 totalNumber+= dRow.getBuynumber();
			 totalMy += dRow.getMy();
			 totalSy += dRow.getSy();
			 totalVipSy += dRow.getVipsy();
		}
		this.showTotals();
	}
	
	private void clearInfo(){
		tv_bookid.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_thisnumber.setText("");
		tv_price.setText("");
		tv_sellprice.setText("");
		tv_discount.setText("");
		tv_isspecialprice.setText("");
		tv_kc.setText("");
	}
	/**
	 * Manual entry opens SelectBookActivity with this activity as its listener; the chosen code
	 * comes back through onScanFinish.
	 */
	private void inputIsbn(){
		clearInfo();
		SelectBookActivity.show(ActivityLingshow.this, this,true,MainUi.curCompanyId,true);
	}
	/**
	 * Handheld devices use the new scanner when a scanner version code is known, and
	 * SelectBookActivity otherwise. Other devices start a scan on the serial barcode reader.
	 */
	private void scanIsbn(){
		clearInfo();
		if (SystemUtil.isMobile()){ 
			if (MainUi.newBarcodeScanDeviceVersionCode != -1){
				MyUtils.beginNewScan(ActivityLingshow.this);
    		}else{
    			SelectBookActivity.show(ActivityLingshow.this, this,false,MainUi.curCompanyId,true);
    		}
	    }else{
	    	BraverixBarcode.getInstance().beginUartScan();
	    }
	}
	/**
	 * A scan arriving after a finished bill starts a new one, clearing rows, totals and member
	 * first.
	 */
	@Override
	public void onScanFinish(String result) {
		 if (editMode == 1){
			  editMode = 0;
			  clearData();
		 }
		 GLog.d(result);
		 bookId = result;
		 tv_bookid.setText(result);
		 // The reply comes back as a SHOWBOOKINFO message, which adds the book with quantity 1.
		 queryBook();
		 linear_bookdetails.setVisibility(View.VISIBLE);
	}
	
	private void queryBook(){
		// __id__ is quote-escaped with sqlText; __vipno__ is currVipNo, which is empty when no
		// member has been chosen.
		String sql = MainUi.lingshow_queryBookDetails.replace("__curCompanyId__",MainUi.curCompanyId).replace("__id__", sqlText(bookId)).replace("__vipno__", currVipNo);
		DbConnection.doSqlQuery(ActivityLingshow.this, sql, new OnSqlExcuteListener(){
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Routed through mHandler so the detail panel is filled on the main thread.
				Message msg = new Message();
				msg.obj = result;
				msg.what= SHOWBOOKINFO;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}});
		
	}
	
	/**
	 * Requests a new number for a 零售 bill in 零售主. On success the placeholder in all three SQL
	 * strings is replaced and the batch is saved; on failure both pay buttons are enabled again.
	 */
	public void createBillNo(){
		GLog.d("createBillNo 1");
		DbConnection.createBillNo(this, "零售", "零售主", new OnBillnoCreateFinish(){
			@Override
			public void onCreateFinish(String newBiilNo) {
				savedBillNo = newBiilNo;
				chirldSql = chirldSql.replace(EMPTY_BILLNO, newBiilNo);
				mainSql = mainSql.replace(EMPTY_BILLNO, newBiilNo);
				datacombineSql = datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
				GLog.d("createBillNo 2");
				saveDataTodb();
			}
			@Override
			public void onCreateError() {
				buttonSave.setEnabled(true);
				buttonCardPay.setEnabled(true);
			}});
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; for example O'Neil
	 * becomes O''Neil. A null value is returned as null.
	 */
	private static String sqlText(String text){
		return text == null ? null : text.replace("'", "''");
	}
	
	/**
	 * Subtracts a deleted row from the totals instead of re-summing; for example, totalSy 52 minus
	 * a row with sy 20 gives 32.
	 */
	private void  deleOneRowData(LingShowRowData lingShowRowData){
		totalNumber -= lingShowRowData.getBuynumber();
		totalMy -= lingShowRowData.getMy();
		totalSy -= lingShowRowData.getSy();
		totalVipSy -= lingShowRowData.getVipsy();
		this.showTotals();
	}
	
	/**
	 * The saving shown is totalSy minus totalVipSy; for example, 32 - 28.8 = 3.2.
	 */
	private void showTotals(){
		 tv_totalnumber.setText("" + totalNumber);
		 tv_totalsy.setText(""+MyUtils.decimalFormat.format(totalSy));
		 tv_totalvipsy.setText(""+MyUtils.decimalFormat.format(totalVipSy));
		 tv_totalyh.setText(""+MyUtils.decimalFormat.format(totalSy - totalVipSy));
	}
	
	/**
	 * 9000 is the request code SAVE_FINISHED uses to start ActivityCardpay. Only a result whose
	 * "result" extra is "success" is recorded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9000 && data != null && data.getExtras() != null){
			if (("success".equals(data.getExtras().getString("result")))){
				Toast.makeText(context,"pay success", Toast.LENGTH_SHORT).show();
				String payAmount = data.getExtras().getString("payamount");
				String payChannel = data.getExtras().getString("paychannel");
				String authCode = data.getExtras().getString("authcode");
				// The channel codes become the same names getPayTypeName uses for pay types 1 and
				// 2.
				if (payChannel.equals("weixinpay")){
					payChannel="微信";
				}else if (payChannel.equals("alipay")){
					payChannel="支付宝";
				}
				this.saveCarPayBill(payAmount, payChannel,authCode);
			}
		}
	}
	
	/**
	 * Marks the saved bill as paid by card. It sets 应缴现金 to 0 and sets 付款方式 on the 零售主 row for
	 * savedBillNo, and inserts one ydpms_paybill row with the auth code, channel, server time and
	 * amount. datacombineSql is replaced by entries for this SQL alone, and the trailing select
	 * returns one row.
	 */
	private void saveCarPayBill(String payAmount,String payChannel,String authCode){
		String sql = "update 零售主 set 应缴现金=0,付款方式='"+payChannel+"' where 单号='"+savedBillNo+"'";
		sql += "\n"+"insert into ydpms_paybill(billno,billtype,paycode,paychannel,paytime,amount,fendian) values(";
		sql += "'"+savedBillNo+"',";
		sql += "'零售',";
		sql += "'"+authCode+"',";
		sql += "'"+payChannel+"',";
		sql += "getdate(),";  //支付时间
		// payAmount is inserted unquoted, so it must be a numeric string.
		sql += payAmount+","; //实际支付的金额
		sql += "'"+MainUi.curCompanyId+"'";
		sql += ")";
		
		datacombineSql = MyUtils.createDatacombineSql(sql,frmid,MainUi.curCompanyId);
		String tSql = sql + "\n"+ datacombineSql + "\n" +"select 0 as ok";
		GLog.d("saveCardPayBill");
		DbConnection.doSqlQuery(ActivityLingshow.this, tSql, new OnSqlExcuteListener(){
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Toast.makeText(context,"保存帐单成功！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
				Toast.makeText(context,"保存帐单失败！", Toast.LENGTH_SHORT).show();
			}});
	}
	
	/**
	 * Turns the book in the detail panel into a new row; text that is not numeric falls back to
	 * quantity 1. Example: list price 40, sell price 32, quantity 1 and 会员折扣 0.9 give 码洋 40, sy
	 * 32, member sy 28.8 and a sell discount of 32 / 40 = 0.8. Each amount is also added to the
	 * running totals.
	 */
	@Override
	public void onInputFinish(String text) {
		 String tNumber;
		 if (MyUtils.isNumeric(text)){
			 tNumber = text;
			 tv_thisnumber.setText(text);
		 }else {
			 tNumber = "1";
			 tv_thisnumber.setText("1");
		 }
		 
		 currNumber = Integer.parseInt(tNumber);
		 currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice * currNumber));
		 currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber * currSellPrice));
		 // If priceInfoMap has no member discount, or no book has been loaded yet, the factor
		 // stays 1 and the member price equals the sell price.
		 float vipDiscount = 1;
		 try {
			 vipDiscount = (float) priceInfoMap.getDouble("会员折扣");
		 } catch (Exception e2) {
		 }
		 this.vipPrice = currSellPrice*vipDiscount;
		 Log.d("debug", "会员折扣："+vipDiscount);
		 currVipSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currSy * vipDiscount));
		 
		 totalNumber += currNumber;
		 totalMy += currMy;
		 totalSy += currSy;
		 totalVipSy += currVipSy;
		 this.showTotals();
		 tv_curroperator.setText(MainUi.curUserId+"("+MainUi.curUserName+")");
		 
		 LingShowRowData lingShowRowData = new LingShowRowData();
		 lingShowRowData.setBookid(this.bookId);
		 lingShowRowData.setBookname(tv_name.getText().toString());
		 lingShowRowData.setBookprice(bookPrice);
		 lingShowRowData.setBuynumber(currNumber);
		 // tv_discount must hold a float; SHOWBOOKINFO sets it from 零售折扣 before calling this
		 // method.
		 lingShowRowData.setDiscount(Float.parseFloat(tv_discount.getText().toString())); 
		 lingShowRowData.setIsbn(tv_isbn.getText().toString());
		 lingShowRowData.setMy(currMy);
		 lingShowRowData.setSy(currSy);
		 lingShowRowData.setVipdiscount(vipDiscount);
		 lingShowRowData.setVipsy(currVipSy);
		 lingShowRowData.setKc(currKc);
		 if (!tv_price.getText().toString().equals("")){
		    lingShowRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));
		 }
		 lingShowRowData.setPublisher(tv_publisher.getText().toString());
		 lingShowRowData.setSelldiscount(currSellPrice / bookPrice);
		 lingShowRowData.setSellprice(currSellPrice);
		 lingShowRowData.setVipprice(vipPrice);
		 lingShowRowData.setSpecialoffer(tv_isspecialprice.getText().toString());
		 adapter.addNew(lingShowRowData);
		 // Scrolls to the new row and hides the panel until the next lookup fills it again.
		 listview.smoothScrollToPosition(listview.getCount() - 1);
		 linear_bookdetails.setVisibility(View.GONE);
	}
	
	/**
	 * Scrolls `scroll` so the bottom of `inner` is in view. Example: a content height of 1200 in a
	 * view 800 high scrolls to 400; when the content is shorter, the negative offset becomes 0. A
	 * null view is ignored.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {  
	    Handler mHandler = new Handler();  
	    mHandler.post(new Runnable() {  
	        @Override  
	        public void run() {  
	            if (scroll == null || inner == null) {  
	                return;  
	            }  
	            int offset = inner.getMeasuredHeight() - scroll.getHeight();  
	            if (offset < 0) {  
	                offset = 0;  
	            }  
	            scroll.scrollTo(0, offset);  
	        }  
	    });  
	}
	
	@Override
	public void goToQcodePay() {
		
	}

	/**
	 * Non-numeric cash or change is stored as "0", because cash is placed unquoted into the main
	 * insert. The save then continues with checkKc.
	 */
	@Override
	public void onPayFinish(String cash, String payback, int payType) {
		if (MyUtils.isNumeric(cash)){
			this.cash = cash;
		}else {
			this.cash = "0";
		}
		if (MyUtils.isNumeric(payback)){
			this.payback = payback;
		}else {
			this.payback = "0";
		}
		this.payType = payType;
		checkKc();
	}
	
	
   /**
    * Re-enables the save button that was disabled when the pay dialog opened.
    */
   @Override
   public void onPayCancel(){
	   buttonSave.setEnabled(true);
   }
	
	/**
	 * The deletion is posted to mHandler so the totals and labels change on the main thread.
	 */
	@Override
	public void onShowRowDataDeleted(LingShowRowData lingRowData) {
    	Message msg = new Message();
    	msg.what = DELETEONEROW;
    	msg.obj = lingRowData;
    	mHandler.sendMessage(msg);
	}
	
	/**
	 * Sends the main insert, detail inserts and data-combine entries as one request. Both outcomes
	 * post SAVE_FINISHED, with an empty string for success and the error text otherwise, and both
	 * re-enable the pay buttons.
	 */
	private void saveDataTodb(){
		String tSql = mainSql + "\n"+ chirldSql + "\n"+ datacombineSql + "\n" +"select 0 as ok";
		GLog.d("saveDataTodb 1");
		DbConnection.doSqlQuery(ActivityLingshow.this, tSql, new OnSqlExcuteListener(){
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj ="";
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
				buttonCardPay.setEnabled(true);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
				Message msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = errMsg;
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
				buttonCardPay.setEnabled(true);
			}
		});
	}
	
	/**
	 * Rebuilds the three SQL strings from the current rows and asks the server to check stock.
	 * Each row adds one 零售细 insert, one data-combine entry and one condition matching a book whose
	 * 库存量 is below the quantity bought, such as (仓位书目资料.自编号='A1' and 仓位书目资料.库存量<2), joined with
	 * "or". createBillNo runs only when the check succeeds; on error both pay buttons are enabled
	 * again.
	 */
	private void checkKc(){
		// Cleared first so a retry after a failed save does not append to an earlier batch.
		chirldSql = "";
		datacombineSql = "";
		mainSql = "";
		
		String tOneRowSql = "";
		List<LingShowRowData> mData = adapter.getmData();
		String tWhere = "";
		LingShowRowData rowData;
		for (int i = 0; i < mData.size(); i++) {
			    rowData = mData.get(i);
			     tOneRowSql = "insert into 零售细(单号,自编号,定价,折扣,数量,码洋,非会员实洋,会员折扣,实洋,库存量,会员编号,是否特价,标准折扣,标准实洋) values(";
			     tOneRowSql +="'"+ EMPTY_BILLNO +"',";
			     tOneRowSql += "'"+sqlText(rowData.getBookid())+"',";
			     tOneRowSql += rowData.getBookprice()+",";
			     tOneRowSql += rowData.getDiscount()+",";
			     tOneRowSql += rowData.getBuynumber()+",";
			     tOneRowSql += rowData.getMy()+",";
			     tOneRowSql += rowData.getSy()+",";
			     tOneRowSql += rowData.getVipdiscount()+",";
			     tOneRowSql += rowData .getVipsy()+",";
			     tOneRowSql += rowData .getKc()+",";
			     // Every detail row carries the member number shown on screen, which is empty when
			     // no member is chosen.
			     tOneRowSql += "'"+tv_vipno.getText().toString()+"',";
			     tOneRowSql += "'"+rowData .getSpecialoffer()+"',";
			     // The 标准折扣 and 标准实洋 columns repeat the row's discount and sy.
			     tOneRowSql += rowData .getDiscount()+",";//标准折扣
			     tOneRowSql += rowData .getSy()+"";//标准实洋
			     tOneRowSql += ")";
			     Log.d("debug", tOneRowSql);
			     if (chirldSql.equals("")){
				       chirldSql = tOneRowSql;
				       datacombineSql = MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
			      }else {
				       chirldSql += "\n"+ tOneRowSql ;
				       datacombineSql += "\n"+ MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
			      }
			     
			     if (tWhere.equals("")){
				       tWhere = "(仓位书目资料.自编号='"+sqlText(rowData.getBookid())+"' and 仓位书目资料.库存量<"+rowData.getBuynumber()+")";
				  }else {
				       tWhere += "or (仓位书目资料.自编号='"+sqlText(rowData.getBookid())+"' and 仓位书目资料.库存量<"+rowData.getBuynumber()+")";
				  }
		 }
		
		if (!tWhere.equals("")){
		   GLog.d("checkKc 1");
		   DbConnection.checkKc(ActivityLingshow.this, tWhere, new OnCheckKcFinish(){
			@Override
			public void onCheckFinish(JSONArray result) {
				createBillNo();
			}
			@Override
			public void onCheckKcError(String msg) {
				GLog.d("checkKc 2");
				buttonSave.setEnabled(true);
				buttonCardPay.setEnabled(true);
			}});
		
		   // The main insert is built after the stock check is sent. It must be complete before
		   // onCheckFinish calls createBillNo, which fills in its bill number. Cash comes from the
		   // pay dialog, or is "0" on the card-pay path.
		   mainSql += "insert into 零售主(单号,销点编号,销售性质,日期,现金,总数量,总码洋,新增收费,操作员,非会员总实洋,会员条码,总实洋,会员帐户余额,刷卡金额,应收款,实收,会员编号,会员允许特价销费,poweruserid,付款方式) values(";
		   mainSql += "'"+EMPTY_BILLNO+"',";
		   mainSql += "'"+MainUi.curCompanyId+"',";
		   mainSql += "'零售',";
		   mainSql += "'"+MyUtils.getCurrDateTime()+"',";
		   mainSql += ""+cash+",";
		   mainSql += ""+totalNumber+",";
		   mainSql += ""+totalMy+",";
		   mainSql += "0,";
		   mainSql += "'"+MainUi.curUserName+"',"; //操作员名称
		   mainSql += ""+totalSy+",";  //非会员总实洋
		   mainSql += "'"+currVipcarno+"',";
		   mainSql += ""+totalVipSy+",";  //此处时会员的实洋
		   mainSql += ""+vipaccountmoney+",";
		   mainSql += ""+vipCradPay+",";
		   mainSql += ""+totalVipSy+",";
		   mainSql += ""+MyUtils.decimalFormat.format(totalVipSy)+",";  //这里是实收
		   mainSql += "'"+this.currVipNo+"',";
		   mainSql += "'"+vipIsSpecial+"',";
		   mainSql += "'"+MainUi.curUserId+"',";
		   mainSql += "'"+this.getPayTypeName()+"'";
		   mainSql += ")";
		   // The main row's data-combine entry is placed before the detail entries, in the same
		   // order saveDataTodb uses: mainSql, then chirldSql.
		   datacombineSql = MyUtils.createDatacombineSql(mainSql,frmid,MainUi.curCompanyId)+"\n"+ datacombineSql;
		}
   }
	
	/**
	 * Maps payType 0 to 3 to the stored method names; any other value gets the same name as 3.
	 */
	private String getPayTypeName(){
		String retValue;
	    switch (this.payType) {
		case 0:
			 retValue = "现金";
			break;
		case 1:
			 retValue = "微信";
			break;
		case 2:
			 retValue = "支付宝";
			break;
		case 3:
			 retValue = "其他";
			break;
		default:retValue = "其他";
		break;
		}
	    return retValue;
	}
	
	/**
	 * Resets rows, totals and member fields for a new bill; vipIsSpecial goes back to "是" rather
	 * than to empty.
	 */
	private void clearData(){
		adapter.clear();
		totalNumber = 0;
		totalMy = 0;
		totalSy = 0;
		totalVipSy = 0;
		tv_totalnumber.setText("");
		tv_totalsy.setText("");
		tv_totalvipsy.setText("");
		tv_totalyh.setText("");
		
		currVipNo ="";
		currVipcarno = "";
		tv_vipno.setText("");
		tv_vipcarno.setText("");
		tv_vipname.setText("");
		tv_vipaccountmoney.setText("");
		vipIsSpecial ="是";
		vipCradPay =0;
	    vipaccountmoney = 0;
	}
	
	/**
	 * A finished bill is cleared first, so the chosen member applies to a new sale.
	 */
	private void inputVipNo(){
		 if (editMode == 1){
			  editMode = 0;
			  clearData();
		 }
		MyDialog.show(context,"请输入会员条码\n（或拼音码或手机号）",new InputDlgListener(){
			@Override
			public void onInputFinish(String text) {
				 Log.d("debug", text);
				 if (!SystemUtil.isMobile()) {
					 // On devices other than handhelds, the serial barcode reader is resumed again
					 // once the dialog returns its text.
					 BraverixBarcode.getInstance().onResume(ActivityLingshow.this);
				 }
				 if (!text.equals("")){
					 searchVipInfo(text);
				 }
			}}, InputType.TYPE_CLASS_TEXT, true);
	}
	
	/**
	 * Quote-escapes the input into the member search template. A single match is applied at once;
	 * several matches open SelectVipActivity, whose returned index string picks the row; no match
	 * shows a prompt. Once a member is applied, doUpdatePrice reprices every row with the new
	 * currVipNo.
	 */
	private void  searchVipInfo(final String text){
		if (!text.equals("")){
			String sql =  MainUi.lingshow_searchvipsql.replace("__inputvalue__", text.replace("'", "''"));
			DbConnection.doSqlQuery(ActivityLingshow.this, sql, new OnSqlExcuteListener(){
				@Override
				public void onSqlExcuteFinish(final JSONArray result) {
					ActivityLingshow.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try {
								int length = result.length();
								if (length > 0){
									if (length == 1){
										showVipDetails(result.getJSONObject(0));
										doUpdatePrice();
									}else {
										Log.d("debug", "多个会员 "+length);
										SelectVipActivity.show(ActivityLingshow.this, new CaptureListener(){
											@Override
											public void onScanFinish(String index) {
												try {
													showVipDetails(result.getJSONObject(Integer.parseInt(index)));
													doUpdatePrice();
												} catch (Exception e) {
													e.printStackTrace();
												}
												
											}}, result);
									}
								}else {
									MyUtils.showPrompt(ActivityLingshow.this, text+" 会员不存");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					
							}});
					
				}
				@Override
				public void onSqlExecuteError(String errMsg) {
				}});
		}
	}
	
	/**
	 * Stores the member fields that checkout reads later; a recharge value of "是" marks a
	 * stored-value card, which allows a vipCradPay share. money defaults to 0 when absent. The
	 * barcode and name are cached with the bill so a restored bill can show them.
	 */
	private void showVipDetails(JSONObject oj) throws JSONException{
		currVipNo = oj.getString("vipid");
		if (oj.getString("recharge").equals("是")){
			  isChongZhiVipCard = true;
		}else {
			  isChongZhiVipCard = false;
		}
		
		currVipcarno = oj.getString("barcode");
		tv_vipcarno.setText(currVipcarno);
		tv_vipno.setText(currVipNo);
		tv_vipname.setText(oj.getString("name"));
	    vipaccountmoney = (float) oj.optDouble("money", 0);
	    vipIsSpecial =  oj.getString("allowtejia");
		tv_vipaccountmoney.setText(""+vipaccountmoney);
		vipInfoJson = oj;
		
		CacheSharedPreferences.saveBillClient(context, formName, currVipcarno, oj.getString("name"));
	}
	
	
    /**
     * Stops the barcode reader and removes this activity as the serial input callback, so it
     * receives no serial input in the background; onResume registers it again.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	BraverixBarcode.getInstance().onPause();
    	EventLogReport.onEvent(context, "onPause", this.getClass().getName());
    	
    	RSBTBroadcastReceiver.setUartComInputCallBack(null);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		EventLogReport.onEvent(context, "onResume", this.getClass().getName());
		
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
	}
	
	/**
	 * Created with the activity on the main thread, so every message below is handled there.
	 */
	private Handler mHandler = new Handler(){
	    	@Override
			public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case QUERYBOOK:
					queryBook();
					break;
				// Fills the panel from the first returned row and adds the book with quantity 1.
				// An empty result adds nothing, and a missing column stops the filling at that
				// point without adding a row.
				case SHOWBOOKINFO :
					JSONArray  result = (JSONArray) msg.obj;
					try {
						 int length = result.length();
						 if (length> 0){
							 JSONObject oj = result.getJSONObject(0);
							 tv_isbn.setText(oj.getString("isbn"));
							 tv_name.setText(oj.getString("name"));
							 tv_publisher.setText(oj.getString("publisher"));
							 currKc = oj.getInt("kc");
							 tv_kc.setText(""+currKc); //库存
							 bookPrice = (float) oj.getDouble("price");
							 tv_price.setText(""+bookPrice);
							 if (oj.getString("author")!=null){
								 tv_author.setText(oj.getString("author"));
							 }
							 priceInfoMap = oj;
							 float discount = (float) oj.getDouble("零售折扣");
							 tv_discount.setText(""+discount);
							 float price = (float) oj.getDouble("零售价");
							 // When 零售价 is 0 the sell price is derived from the list price; for
							 // example, 40 * 0.8 gives 32.
							 if (price == 0){
								 price = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice * discount));
								 tv_sellprice.setText(""+price); //零售价
							 }else {
								 tv_sellprice.setText(""+price); //零售价
							 }
							 currSellPrice = price;
							 tv_isspecialprice.setText(""+oj.getString("是否特价")); //是否特价
							 Log.d("debug", "是否特价："+tv_isspecialprice.getText().toString());
							 //走这里说明选中了一本书，默认购1本
							 onInputFinish("1");
						   }
					} catch (Exception e) {
						e.printStackTrace();
					}//try
					break;
				case DELETEONEROW:
					LingShowRowData lingShowRowData = (LingShowRowData) msg.obj;
					deleOneRowData(lingShowRowData);
					break;
				case SAVE_FINISHED :
					// An empty string means success, as posted by saveDataTodb.
					String msgstr = (String) msg.obj;
					if (msgstr.equals("")){
						 Toast.makeText(ActivityLingshow.this, "保存数据成功 ！",Toast.LENGTH_LONG).show();
						 // A successful save drops the cached unsaved bill and sets the bill to
						 // finished.
						 CacheSharedPreferences.deleteBillList(context, formName);
						 CacheSharedPreferences.deleteBillClient(context, formName);
						 editMode = 1;
						 if (gotoCardPay){
							   if (currVipNo.equals("")||(!isChongZhiVipCard)){
								   vipCradPay = 0;
								  
							   }else {
								   if (vipaccountmoney > totalVipSy){
									    vipCradPay = Float.parseFloat(MyUtils.decimalFormat.format(totalVipSy));
								    }else {
								    	vipCradPay = Float.parseFloat(MyUtils.decimalFormat.format(vipaccountmoney));
								 }
							  }
							  Intent intent = new Intent(context,ActivityCardpay.class);
							  // The amount still due after the card share; for example, a member
							  // total of 28.8 with a card share of 10 leaves 18.8.
							  intent.putExtra("needPayMoney", MyUtils.decimalFormat.format(totalVipSy - vipCradPay ));
							  intent.putExtra("billNo", savedBillNo);
							  intent.putExtra("billType", "零售");
							  ((Activity)context).startActivityForResult(intent, 9000);
						  }
					}else {
						 MyUtils.showPrompt(ActivityLingshow.this, "保存数据失败 ！\n"+msgstr);
					}
					break;
				default:
					break;
				}
	    	}
	    };
		/**
		 * Opens the discount and quantity dialog only while the bill is open. The row is found by
		 * using the item id as the list index, so ids must equal positions.
		 */
		OnItemClickListener onItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				LingShowRowData trowData =  adapter.getmData().get((int)id);
				 Log.d("debug", "onItemClick:"+id);
				 Log.d("debug", "onItemClick:"+trowData.getBookname());
				 if (editMode == 0){
						DiscountAndNumberDialog.show(context,
								trowData.getDiscount(), trowData.getBookprice(),
								trowData.getSellprice(),
								trowData.getBuynumber(), "售价:",
								new DiscountNmberDlgListener() {
									@Override
									public void discountNumberInputFinish(float discount,
											float sellprice, int num) {
										updateNumeric(id, num, discount, sellprice);
									}
								});
				 }
		  }
		};
	
	/**
	 * Re-queries the prices of every row's book in one query using the current member number. For
	 * each row it applies the first result with the same bookid through updateOneRowPrice; rows
	 * with no match keep their prices. The list and totals are then refreshed on the main thread.
	 */
	public class TaskUpdateAllSellPrice implements Runnable {
		JSONArray jArray;
		@Override
		public void run() {
			 Log.d("debug", "updateAllSellPrice");
			 List<LingShowRowData> mData = adapter.getmData();
			 String bookids = "";
			 for (LingShowRowData rowData : mData) {
				 Log.d("debug", rowData.getBookid());
				 if (bookids.equals("")){
					 bookids = "'"+sqlText(rowData.getBookid())+"'";
				 }else {
					 bookids += ",'"+sqlText(rowData.getBookid())+"'";
				 }
			}
			 if (!bookids.equals("")){
				 // bookids is a comma-separated list of quoted, escaped codes, such as 'A1','B2'.
				 String sql = MainUi.lingshow_queryAllBookDetails.replace("__curCompanyId__",MainUi.curCompanyId).replace("__bookids__", bookids).replace("__vipno__", currVipNo);
				 DbConnection.doSqlQuery(ActivityLingshow.this, sql, new OnSqlExcuteListener(){
					@Override
					public void onSqlExcuteFinish(final JSONArray result) {
						jArray = result;
						final List<LingShowRowData> uData = adapter.getmData();
						int length = result.length();
						if (length > 0){
							 JSONObject oj;
							 try {
								 for (LingShowRowData rowData : uData) {
									 for (int i = 0; i < length; i++) {
										 oj = result.getJSONObject(i);
										 if (oj.getString("bookid").equals(rowData.getBookid())){
											 updateOneRowPrice(rowData, oj);
											 break;
										 }
									 }
								}
							 } catch (Exception e) {
								
							 }
						 }
						 ActivityLingshow.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								showTotals();
							}});
						}
					@Override
					public void onSqlExecuteError(String errMsg) {
					} });
			 }
		}
		
	}
	
	/**
	 * Reprices one row while keeping its quantity and list price, and moves the totals by the
	 * difference. Example: quantity 2, 零售价 0, price 40, 零售折扣 0.75 and 会员折扣 0.9 give a sell price
	 * of 30, sy 60 and member sy 54. If the row had sy 64, totalSy drops by 4. Values whose lookup
	 * throws keep their defaults: factors 1 and sell price 0.
	 */
	private void updateOneRowPrice(LingShowRowData rowData,JSONObject oj){
			Log.d("debug", "updateOneRowPrice");
			Log.d("debug", oj.toString());
			JSONObject tPriceInfoMap = oj;
			float upSellPrice=0;  //更新后的售价
			float upBookPrice = 0; //更新后的书价
			float upSy = 0;
			float upVipPrice = 0;
			float upVipSy = 0;
			float discount,vipDiscount=1;
			discount = vipDiscount = 1;
			try {
				upBookPrice= (float) oj.getDouble("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				discount = (float) tPriceInfoMap.getDouble("零售折扣");
				float price = (float) tPriceInfoMap.getDouble("零售价");
				vipDiscount = (float) tPriceInfoMap.getDouble("会员折扣");
				if (price == 0){
					 price = Float.parseFloat(MyUtils.twodecimalFormat.format(upBookPrice * discount));
					 upSellPrice = price; //售价
				}else {
					 upSellPrice = price; //售价
				}
			} catch (Exception e2) {
			}//获得折扣
			int upNumber = rowData.getBuynumber();
			upSy = Float.parseFloat(MyUtils.twodecimalFormat.format(upNumber * upSellPrice));
			
			upVipPrice = upSellPrice*vipDiscount;
			Log.d("debug", "会员折扣："+vipDiscount);
			upVipSy = Float.parseFloat(MyUtils.twodecimalFormat.format(upSy * vipDiscount));
			
			// Must run before the setters below, which overwrite the old sy values the difference
			// is taken from.
			totalSy += (upSy-rowData.getSy());//删除老的并添加新的
			totalVipSy += (upVipSy-rowData.getVipsy());//删除老的并添加新的
			//更新了折扣和售价
			rowData.setDiscount(discount);
			rowData.setSy(upSy);
			rowData.setVipdiscount(vipDiscount);
			rowData.setVipsy(upVipSy);
			rowData.setSelldiscount(upSellPrice/upBookPrice);
			rowData.setSellprice(upSellPrice);
			rowData.setVipprice( upVipPrice);
	}
	
	//串口数据回调
	@Override
	public void onUartReadFinish(String result) {
		// Serial reader text is passed to SelectBookActivity as a book code, with this activity as
		// listener.
		Log.d("debug", getLocalClassName()+"串口数据:"+result);
		SelectBookActivity.showSelectBook(this, this,result,MainUi.curCompanyId,true);
	}
	
	
	@Override
	protected void onDestroy() {
		// Releases the print helper obtained in onCreate.
		super.onDestroy();
		doPrint.onDestroy();
	}
	
	/**
	 * Submits the repricing task to the pool instead of running it on the UI thread.
	 */
	private void doUpdatePrice() {
		es.submit(new TaskUpdateAllSellPrice());
	}
}
