/*
 * Builds a wholesale sales bill on screen and saves it to the database. The user first picks a
 * client, then scans or selects books. Each book is queried, its details are shown, and a quantity
 * dialog adds a row with list-price value (my) and actual value (sy) to the adapter while running
 * totals are kept. Saving runs onPayFinish, createSaveSql (SQL with a placeholder bill number plus
 * a stock check), checkKc, createBillNo and saveDataTodb in that order. Database callbacks post
 * Messages to mHandler, whose SAVE_FINISHED case locks the bill and can open card payment, whose
 * result then updates the saved bill.
 */
package com.almera.pandian.pixiao;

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
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.pandian.SelectBookActivity;
import com.almera.pandian.SelectClientActivity;
import com.almera.pandian.cardpay.ActivityCardpay;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
import com.almera.pandian.pixiao.buffer.PixiaoJsonToObject;
import com.almera.printer.DoPrint;
import com.almera.util.AutoResizeText;
import com.almera.util.EventLogReport;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPixiao extends Activity implements CaptureListener,InputDlgListener,PixiaoRowDataDeleteListener,UartComInputCallBack,PayDlgListener{
	/**
	 * Placeholder put into every generated insert; createBillNo replaces all of its occurrences
	 * with the real number. The row inserts in createSaveSql spell the same text literally, so
	 * both must stay identical.
	 */
	final static String EMPTY_BILLNO = "__nonebillno__";
	Context context;
	ViewGroup viewRoot;
	
	
	
	/**
	 * Key used with CacheSharedPreferences both to restore an unsaved bill in checkNoSaveBill and
	 * to delete it after a successful save.
	 */
	public static final String formName = "PIXIAO";//本地缓存用的单据名
	/**
	 * Passed to MyUtils.createDatacombineSql for every statement that is saved.
	 */
	static final int  frmid = 15;//批发-销售
	
	int billId=0;
	TextView tv_id,tv_isbn,tv_name,tv_clientid,tv_clientname,tv_totalnumber,tv_totalmy,tv_totalsy,tv_fendian,tv_author,tv_publisher,tv_discount,tv_sellprice,tv_price,tv_kc;

	Button buttonScan,buttonInput,bt_showselect,buttonPrint,buttonSave,buttonPay;
	
	TextView tv_title;
	
	String isbn="";
	
	ListView listview;
	
	DoPrint doPrint;
	
	/**
	 * currBookPackage is the package size from the book query; 0 means quantities are not split
	 * into packages and single copies.
	 */
	int currBookPackage,currKc;
	
	String currBookid="";
	String currClientId="";

	LinearLayout linear_bookdetails,linearSumary;
	/**
	 * currDiscount defaults to 1 and currSellPrice to 0; a sell price of 0 means the row is priced
	 * by discount, and clearInfo restores both defaults.
	 */
	float bookPrice,currDiscount=1,currSellPrice=0;
	int currRealBao,currRealCe;
	
	
	/**
	 * Message codes handled by mHandler; database callbacks post these instead of touching views
	 * directly.
	 */
	static final int SHOWBOOKINFO = 1001;//显示书籍信息
	static final int QUERYBOOK = 1003;//查询书籍信息
	static final int QUERYCLIENT = 1004;//查询客户信息
	static final int SHOWCLIENTINFO = 1005;//显示客户信息
	static final int DELETEONEROW = 1007;//删除一行数据
	static final int SAVE_FINISHED = 2001;//保存完成
	
	int currNumber;//输入的数量
	float currMy;//扫一条码产生的码洋
	float currSy;//扫一条码产生的实洋
	
	int totalNumber=0;//扫入数量
	float totalMy=0;//扫入码洋
	float totalSy=0;//扫入实洋
	
	/**
	 * Passed to every SelectBookActivity call; onCreate sets it to false.
	 */
	boolean  isOnlyShowZaiXiao;
	
	/**
	 * Set to 1 after a successful save, which blocks row edits, paying and saving again, and is
	 * required before printing; the next book scanned in onScanFinish resets it to 0 and starts a
	 * new bill.
	 */
	int editMode = 0;//0 可编辑 1 已保存
	
	AdapterPixiao adapter;
	
	/**
	 * Built by createSaveSql, completed by createBillNo and sent by saveDataTodb; saveCarPayBill
	 * also overwrites datacombineSql.
	 */
	String chirldSql = "";
	String mainSql = "";
	String datacombineSql = "";
	/**
	 * Set true only by cardPay; SAVE_FINISHED opens ActivityCardpay only when it is set.
	 */
	boolean gotoCardPay;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWBOOKINFO: 
				
				// Only the first row of the result is used. An empty result changes nothing, so no
				// quantity dialog opens. A missing key throws, is caught, and the dialog is
				// skipped.
				JSONArray result = (JSONArray)msg.obj;
				
				
				   try {
					
					int length =  result.length();
					if(length>0)
					{
						linearSumary.setVisibility(View.GONE);
						linear_bookdetails.setVisibility(View.VISIBLE);
						JSONObject oj = result.getJSONObject(0);
						tv_id.setText(currBookid);				
						tv_isbn.setText(oj.getString("isbn"));
						tv_name.setText(oj.getString("name"));
						
						currKc=oj.getInt("kc");
						tv_kc.setText(""+currKc);
						
						tv_publisher.setText(""+oj.getString("publisher"));
						bookPrice = (float)oj.getDouble("price");
						tv_price.setText(""+bookPrice);
						tv_author.setText(""+oj.getString("author"));
						
						// A sell price of 0 here makes onInputFinish price the row as list value
						// times discount instead of quantity times sell price.
						currDiscount = (float)oj.getDouble("批销折扣");
						currSellPrice = (float)oj.getDouble("批销价");
						
						tv_discount.setText(""+currDiscount);
						tv_sellprice.setText(""+currSellPrice);
							
						currBookPackage = oj.getInt("package");
						
						 // The typed quantity arrives in onInputFinish, which reads the fields and
						 // text views filled above, so they must be set before this dialog opens.
						 MyDialog.show( ActivityPixiao.this, "输入数量",ActivityPixiao.this,InputType.TYPE_CLASS_NUMBER);
					}

					
				} catch (Exception   e) {
					e.printStackTrace();
				}
					
					
				break;
				
			case QUERYBOOK: 
				queryBook();
				break;
				
		
				
			case QUERYCLIENT: 
				queryClientInfo();
				break;
			case SHOWCLIENTINFO: 
				
				JSONArray result3 = (JSONArray)msg.obj;
				
				
				   try {
					
					int length =  result3.length();
					if(length>0)
					{						
						JSONObject oj = result3.getJSONObject(0);
						tv_clientid.setText(oj.getString("clientid"));
						tv_clientname.setText(oj.getString("clientname"));
						// Cached so that a bill restored by checkNoSaveBill gets its client back.
						CacheSharedPreferences.saveBillClient(context, formName, oj.getString("clientid"), oj.getString("clientname"));
					}

					
				} catch (Exception   e) {
					e.printStackTrace();
				}
					
					
				break;
			case DELETEONEROW: 
				deleOneRowData((PixiaoRowData)msg.obj);
				break;
			case SAVE_FINISHED:
				// An empty string means the save succeeded; any other text is the error message
				// from saveDataTodb.
				String msgstr = (String)msg.obj;
				if(msgstr.equals(""))
				{
					Toast.makeText(ActivityPixiao.this,"保存数据成功 ！",Toast.LENGTH_LONG).show();
					// The cached unsaved rows and client are dropped only after success, so a
					// failed save can still be restored later.
					CacheSharedPreferences.deleteBillList(context, formName);
					CacheSharedPreferences.deleteBillClient(context, formName);
					
					editMode = 1;
					if(gotoCardPay)
					{
						// Request code 9000 is the one onActivityResult checks. The amount is
						// totalSy formatted by decimalFormat, and savedBillNo already holds the
						// number from createBillNo.
						Intent intent = new Intent(context,ActivityCardpay.class);
						
						intent.putExtra("needPayMoney",MyUtils.decimalFormat.format(totalSy));
						intent.putExtra("billNo",savedBillNo);
						intent.putExtra("billType","批销");
						((Activity) context).startActivityForResult(intent,9000);
		
					}
				}else{
					
					MyUtils.showPrompt(ActivityPixiao.this, "保存数据失败 ！\n"+msgstr);
				}
				break;

				
			}
		}
		
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, final long id) {
			// The id is used as an index into the adapter list, so item ids must match list
			// positions.
			final  PixiaoRowData trowData = adapter.getmData().get((int)id);
			Log.d("lyx", "onItemClick:"+id);
			Log.d("lyx", "onItemClick:"+trowData.getBookname());
			
			// Rows can be edited only while the bill is unsaved.
			if(editMode == 0)
			{
				DiscountAndNumberDialog.show(context, trowData.getDiscount(),trowData.getBookprice(),trowData.getSellprice(), trowData.getBuynumber(),"售价:", new DiscountNmberDlgListener() {

					@Override
					public void discountNumberInputFinish(float discount,float sellprice,int num) {
						// The dialog's new discount, sell price and quantity replace the row's
						// values, and totals are then rebuilt from all rows.
						updateNumeric(id,num,discount,sellprice);
						
						
					}
				});

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pixiao);
		
		context = this;
		viewRoot = (ViewGroup)this.findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		linear_bookdetails = (LinearLayout)this.findViewById(R.id.linearBookDetails);
		linearSumary = (LinearLayout)this.findViewById(R.id.linearSumary);
		// The summary panel shows first; the book panel appears only when SHOWBOOKINFO receives a
		// result.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);
		
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("批销");	
		isOnlyShowZaiXiao = false;
		
		tv_fendian= (TextView)this.findViewById(R.id.tv_fendian);
		tv_fendian.setText(MainUi.curCompanyId);
		
		
		tv_title.getPaint().setFakeBoldText(true);
		
		tv_id = (TextView)this.findViewById(R.id.tv_id);
		tv_isbn = (TextView)this.findViewById(R.id.tv_isbn);
		tv_name = (TextView)this.findViewById(R.id.tv_name);
		tv_author = (TextView)this.findViewById(R.id.tv_author);
		tv_publisher = (TextView)this.findViewById(R.id.tv_publisher);
		tv_discount = (TextView)this.findViewById(R.id.tv_discount);
		tv_sellprice = (TextView)this.findViewById(R.id.tv_sellprice);
		tv_price = (TextView)this.findViewById(R.id.tv_price);
		tv_kc = (TextView)this.findViewById(R.id.tv_kc);
		tv_totalnumber = (TextView)this.findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView)this.findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView)this.findViewById(R.id.tv_totalsy);
		

		tv_clientid = (TextView)this.findViewById(R.id.tv_fdid);
		tv_clientname = (TextView)this.findViewById(R.id.tv_fdname);
		
		
		buttonScan= (Button)this.findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// An empty ISBN starts a hardware or camera scan instead of looking a book up.
				scanIsbn("");
				
				
			}
		});
		
		
		buttonInput= (Button)this.findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				
				inputIsbn();
				
			}
		});
		
		bt_showselect= (Button)this.findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The chosen client id comes back through this inner listener, not the activity's
				// onScanFinish; it is stored and then QUERYCLIENT loads its name.
				SelectClientActivity.show(context,new CaptureListener() {
					
					@Override
					public void onScanFinish(String result) {
						currClientId = result;
						Message msg=new Message();
						msg.what=QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				},MainUi.curCompanyId);
			}
		});
	
		
		listview = (ListView)this.findViewById(R.id.listview);
		// The adapter receives the activity, which implements the row-delete callback
		// onShowRowDataDeleted.
		adapter = new AdapterPixiao(context,this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		
		
		buttonPrint= (Button)this.findViewById(R.id.buttonPrint);
		buttonPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				print();
			}
		});
		
		
		  
        
		  
		buttonSave= (Button)this.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Plain save reuses the payment path with cash and change "0", so the paid amount
				// written in createSaveSql stays 0.
				gotoCardPay = false;
				if(editMode == 0)
				{
					// Disabled so a second tap cannot start another save; failure paths and
					// saveDataTodb's callbacks enable it again.
					buttonSave.setEnabled(false);
					onPayFinish("0","0",0);
				}else{
					Toast.makeText(ActivityPixiao.this,"已经保存过单了 ！",Toast.LENGTH_LONG).show();
					
				}
			}
		});
		
		


	     
		doPrint = DoPrint.getInstance(this);
		
		buttonPay= (Button)this.findViewById(R.id.buttonPay);
		buttonPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				showPayDlg();
			}
		});
		
		// Run last because restoring a bill calls adapter.setmData, so the adapter must already
		// exist.
		checkNoSaveBill();
		
	}
	/**
	 * Opens the cash dialog with totalSy rounded by decimalFormat and parsed back to a float. The
	 * pay button stays disabled until onPayFinish finishes the save or onPayCancel enables it
	 * again.
	 */
	private void showPayDlg() {
		gotoCardPay = false;
		if(editMode == 0)
		{
			if(adapter.getmData().size()>0)
			{
				buttonPay.setEnabled(false);
				PixiaoPayDialog.show(this,"输入实收金额", Float.parseFloat(MyUtils.decimalFormat.format(totalSy)),this,InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}else{
				Toast.makeText(ActivityPixiao.this,"没有要买单的书！",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(ActivityPixiao.this,"已经买过单了 ！",Toast.LENGTH_LONG).show();
			
		}
	
	}
	/**
	 * Reached from the pay dialog through goToQcodePay. The bill is saved first with zero cash,
	 * and SAVE_FINISHED then opens the card payment screen because gotoCardPay is true.
	 */
	private void cardPay() {
		
		if(editMode == 0)
		{
			gotoCardPay = true;
			if(adapter.getmData().size()>0)
			{
				buttonSave.setEnabled(false);
				onPayFinish("0","0",0);
			}else{
				Toast.makeText(ActivityPixiao.this,"没有要买单的书！",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(ActivityPixiao.this,"已经买过单了 ！",Toast.LENGTH_LONG).show();
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request 9000 that carry extras are handled; a "result" of "success"
		// triggers the bill update.
		if(requestCode == 9000 && data != null && data.getExtras() != null)
		{
			if(data.getExtras().getString("result").equals("success"))
			{
				Toast.makeText(context, "pay success", Toast.LENGTH_SHORT).show();
				String payAmount = data.getExtras().getString("payamount");
				String payChannel = data.getExtras().getString("paychannel");
				String authCode = data.getExtras().getString("authcode");
				// "weixinpay" and "alipay" become the labels stored in the database; any other
				// channel is stored as received.
				if(payChannel.equals("weixinpay"))
				{
					payChannel = "微信";
				}else if(payChannel.equals("alipay"))
				{
					payChannel = "支付宝";
				}
				
				saveCarPayBill(payAmount,payChannel,authCode);
			}
		}
		
	}
	/**
	 * Updates the received amount and payment method on the saved main bill and inserts one
	 * payment record, both keyed by savedBillNo from createBillNo. The outcome is shown only as a
	 * toast, and editMode is left unchanged.
	 */
	private void saveCarPayBill(String payAmount, String payChannel, String authCode) {
		
		String sql = "update 批发销售主 set 实收金额="+payAmount+",付款方式='"+payChannel+"' where 单号='"+savedBillNo+"'";
		sql += "\ninsert into ydpms_paybill(billno,billtype,paycode,paychannel,paytime,amount,fendian) values('"+savedBillNo+"','批销','"+authCode+"','"+payChannel+"',getdate(),"+payAmount+",'"+MainUi.curCompanyId+"')";
		datacombineSql=MyUtils.createDatacombineSql(sql,frmid,MainUi.curCompanyId);
		String tSql = sql+"\n"+datacombineSql+"\nselect 0 as ok";
		
		GLog.d("saveCardPayBill");
		
		
		
		DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Toast.makeText(context, "保存帐单成功！", Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Toast.makeText(context, "保存帐单失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * When a cached row list exists, a non-cancelable dialog asks whether to restore it or clear
	 * the cache. Restoring also loads the cached client, sets currClientId from the trimmed text
	 * view, and rebuilds totals from the restored rows.
	 */
	private void checkNoSaveBill() {
		final String billList = CacheSharedPreferences.getBillList(context, formName);
		if(!billList.equals(""))
		{
			GLog.d("有保存的单 ");
			GLog.d(billList);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setMessage("有未保存的单！") 
	               .setCancelable(false)  
	               .setPositiveButton("调出来", new DialogInterface.OnClickListener() {  
	                   public void onClick(DialogInterface dialog, int id) {  
	                		adapter.setmData(PixiaoJsonToObject.jsonToList(billList));
	                		tv_clientid.setText(CacheSharedPreferences.getClientId(context, formName));
	                		tv_clientname.setText(CacheSharedPreferences.getClientName(context, formName));
	                		currClientId= tv_clientid.getText().toString().trim();
	                		reCalculateTotals();
	                   }  
	               }).setNeutralButton("清除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CacheSharedPreferences.deleteBillList(context, formName);
						CacheSharedPreferences.deleteBillClient(context, formName);
						
						
					}
				});
	        	
	        AlertDialog alert = builder.create();  
	        alert.show(); 
			
		}
		
	}
	/**
	 * Printing needs a saved bill, because it uses savedBillNo.
	 */
	private void print() {
		if(editMode!=0)
		{
	    	doPrint.print(savedBillNo, DoPrint.PIXIAO);
			
		}else{
			
			MyUtils.showPrompt(this, "请先保存再打印");
		}
		
	}
	private void updateNumeric(long id,int newNumeric,float discount,float sellPrice) {
		adapter.updateNumeric(id,newNumeric, discount,  sellPrice);
		
		
		reCalculateTotals();
	}
	/**
	 * Rebuilds all three totals from the rows instead of adjusting them, so rows edited through
	 * the dialog are counted with their new values.
	 */
	private void reCalculateTotals() {
		
		totalNumber = 0;//扫入数量
		totalMy=0;//扫入码洋
		totalSy=0;//扫入实洋
		for(PixiaoRowData dRow: adapter.getmData())
		{
			totalNumber+=dRow.getBuynumber();
			totalMy+=dRow.getMy();
			totalSy+=dRow.getSy();
			
		}
		showTotals();
		
	}
	/**
	 * Resets the current book so the next one does not inherit the previous book's discount or
	 * sell price.
	 */
	private void clearInfo() {
		tv_id.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_kc.setText("");
		tv_price.setText("");
		
		currBookid="";
		currDiscount=1;
		currSellPrice=0;
		isbn = "";
	}
	private void inputIsbn() {
		if(checkCleentIdIsOk())
		{
			clearInfo();
			SelectBookActivity.show(this,this,true,MainUi.curCompanyId,isOnlyShowZaiXiao);
		}

	}
	/**
	 * On a mobile device with a known scanner version, an empty ISBN starts MyUtils.beginNewScan
	 * and a given ISBN opens a lookup. Version -1 opens the book list instead. Other devices start
	 * a UART scan or a lookup the same way. Selections return through onScanFinish, and UART text
	 * comes back here through onUartReadFinish.
	 */
	private void scanIsbn(String inIsbn) {
		if(checkCleentIdIsOk())
		{
			clearInfo();
			if(SystemUtil.isMobile())
			{
				if(MainUi.newBarcodeScanDeviceVersionCode!=-1)
				{
					if(inIsbn.equals(""))
					{
						MyUtils.beginNewScan(this);
					}else{
						SelectBookActivity.showSelectBook(this,this,inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);
					}
					
				}else{
					SelectBookActivity.show(this,this,false,MainUi.curCompanyId,isOnlyShowZaiXiao);		
				}
				
			}else{
				
				if(inIsbn.equals(""))
				{
					BraverixBarcode.getInstance().beginUartScan();
				}else{
					SelectBookActivity.showSelectBook(this,this,inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);	
				}
				
			}
		}
		
		
	
	}
	/**
	 * A client must be chosen before any book can be added, because queryBook substitutes
	 * currClientId into its SQL.
	 */
	private boolean checkCleentIdIsOk() {
		boolean retVal = true;
		if(currClientId.equals(""))
		{
			MsgBoxDlig.show(this, "请先选择客户");
			retVal = false;
		}
		return retVal;
	}
	/**
	 * Choosing a book after a saved bill starts a new bill: the lock is lifted and all rows and
	 * totals are cleared before the query.
	 */
	@Override
	public void onScanFinish(String result) {//选择完成后回调
		
		
		if(editMode == 1)
		{
			editMode = 0;
			clearData();
		}
		currBookid = result;
		tv_id.setText(result);
		
		queryBook();
	}
	private void clearData() {

		 adapter.clear();
		 totalNumber = 0;//扫入数量
		totalMy=0;//扫入码洋
		totalSy=0;//扫入实洋
				
		 tv_totalnumber.setText( "");
		 tv_totalmy.setText( "");
		 tv_totalsy.setText( "");
		
	}
	/**
	 * Fills the placeholders in a SQL template held by MainUi. Errors are handled by an empty
	 * method, so a failed query shows nothing.
	 */
	private void queryBook() {
		String sql = MainUi.pixiaotuihuo_querybookdetailsql.replace("__mCompanyId__", MainUi.curCompanyId)
				.replace("__mBookid__", currBookid)
				.replace("__mClientId__", currClientId);
		
		
		
	      DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				 Message msg=new Message();
				   msg.obj=result;
				   msg.what=SHOWBOOKINFO;
				   mHandler.sendMessage(msg);
				
				
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}

			
		});
	}
	private void queryClientInfo() {
		String sql = MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", currClientId);
		
		
		
	      DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Log.d("lyx", "queryClientInfo_onSqlExcuteFinish");
				 Message msg=new Message();
				   msg.obj=result;
				   msg.what=SHOWCLIENTINFO;
				   mHandler.sendMessage(msg);
				
				
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError "+errMsg);
			}

			
		});
	}
	/**
	 * Text that MyUtils.isNumeric rejects counts as 1. Example: price 30, quantity 5, discount
	 * 0.6, sell price 0 gives my 150.00 and sy 90.00; with a sell price of 25, sy is 125.00.
	 * Totals are added to here rather than rebuilt.
	 */
	@Override
	public void onInputFinish(String text) {
		String tNumber; 
		if(MyUtils.isNumeric(text))
		{
			tNumber = text;
		}else{
			tNumber = "1";
		}
		currNumber = Integer.parseInt(tNumber);
		currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice*currNumber));
		if(currSellPrice!=0)//p1.当销售价有值时，实洋 = 数量x销售价（特批等销售）
		{
			
			currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber*currSellPrice));	
		}else{//p2.当销售价无值时，实洋 = 码洋x折扣（最常规销售）
			currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currMy*currDiscount));
		}
		
		
		
		totalNumber +=currNumber;
		totalMy +=currMy;
		totalSy +=currSy;
		
		// A package size of 0 would divide by zero, so both parts become 0. With package 12 and
		// quantity 30: bao 2, ce 6, baoche "2+6(12)".
		if(currBookPackage!=0)
		{
			currRealBao = currNumber/currBookPackage;
			currRealCe = currNumber%currBookPackage;
		}else{
			currRealBao = 0;
			currRealCe = 0;
		}
		
		
		
		showTotals();
		
		PixiaoRowData showRowData = new PixiaoRowData();
		showRowData.setBookid(currBookid);
		showRowData.setBookname(tv_name.getText().toString());
		showRowData.setBookprice(bookPrice);
		showRowData.setBuynumber(currNumber);
		// The row discount is parsed from the displayed text, while the sell discount takes
		// currDiscount directly.
		showRowData.setDiscount(Float.parseFloat(tv_discount.getText().toString()));
		showRowData.setIsbn(tv_isbn.getText().toString());
		showRowData.setMy(currMy);
		showRowData.setSy(currSy);
		showRowData.setKc(currKc);
		showRowData.setRealbao(currRealBao);
		showRowData.setRealce(currRealCe);
		showRowData.setBookpackage(currBookPackage);
		showRowData.setBaoche(""+currRealBao+"+"+currRealCe+"("+currBookPackage+")");
		// Parsed only when the price text is not empty, since clearInfo empties it.
		if(!tv_price.getText().toString().equals(""))
		{
			showRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));	
		}
		showRowData.setPublisher(tv_publisher.getText().toString());
		showRowData.setSelldiscount(currDiscount);
		showRowData.setSellprice(currSellPrice);
		
		adapter.addNew(showRowData);
		// Scrolls to the row that was just appended.
		listview.smoothScrollToPosition(listview.getCount()-1);
		
		
		

	
	}
	/**
	 * Switches back from book details to the summary and formats the money totals with
	 * decimalFormat.
	 */
	private void showTotals() {
		
		 linearSumary.setVisibility(View.VISIBLE);
		 
		
		 linear_bookdetails.setVisibility(View.GONE);
		 tv_totalnumber.setText( ""+totalNumber);
		 tv_totalmy.setText( ""+MyUtils.decimalFormat.format(totalMy));
		 tv_totalsy.setText( ""+MyUtils.decimalFormat.format(totalSy));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing unregisters the UART callback so serial input no longer reaches this activity;
		// onResume registers it again.
		BraverixBarcode.getInstance().onPause();
		EventLogReport.onEvent(context, "onPause",this.getClass().getName()+tv_title.getText().toString()); 
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		EventLogReport.onEvent(context, "onResume",this.getClass().getName()+tv_title.getText().toString());
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doPrint.onDestroy();
	}

	@Override
	public void onUartReadFinish(String text) {

		Log.d("lyx",  getLocalClassName()+"串口数据:"+text);
		scanIsbn(text);
	}

	/**
	 * Posts the deleted row to mHandler, where deleOneRowData subtracts its quantity, my and sy
	 * from the totals.
	 */
	@Override
	public void onShowRowDataDeleted(PixiaoRowData pixiaoRowData) {
		//要删除此行一些数据，如累用合计数，码洋合计数，实洋合计数，其它的隐藏好了。
		Message msg = new Message();
		msg.what = DELETEONEROW;
		msg.obj = pixiaoRowData;
		mHandler.sendMessage(msg);
		
	}
	private void deleOneRowData(PixiaoRowData showRowData) {
		totalNumber-=showRowData.getBuynumber();//合计:数量
		totalMy -= showRowData.getMy();//合计:码洋
		totalSy -= showRowData.getSy();//合计:实洋

		showTotals();
	}


	
	String cash,payback;
	int payType;
	@Override
	public void onPayFinish(String cash, String payback,int payType) {
		buttonSave.setEnabled(false);
		buttonPay.setEnabled(false);
		
		if(MyUtils.isNumeric(cash))
		{
			this.cash = cash;
		}else{
			this.cash = "0";
		}
		
		if(MyUtils.isNumeric(payback))
		{
			this.payback = payback;
		}else{
			this.payback = "0";
		}
		this.payType = payType;
		
		createSaveSql();// 保存批发销售数据
	
		
	
	}
	@Override
	public void goToQcodePay() {
		cardPay();
	}

	@Override
	public void onPayCancel() {
		buttonSave.setEnabled(true);
		buttonPay.setEnabled(true);
	}
	/**
	 * Builds one detail insert per row, numbered from 1, one data-combine statement per row, and a
	 * stock condition that matches any row whose stock is below its quantity. An empty list leaves
	 * the condition empty, so nothing is saved and both buttons are enabled again.
	 */
	private void createSaveSql() {
		chirldSql = "";
		datacombineSql = "";
		String tWhere ="";
		mainSql = "";
		List<PixiaoRowData>  mData = adapter.getmData();
		for(int i=0;i<mData.size();i++)
		{
			PixiaoRowData rowData = mData.get(i);
			String  tOneRowSql="insert into 批发销售细(单号,序号,自编号,定价,折扣,库存,售价,数量,码洋,实洋,仓位,包册,包,册) values(" +
					"'__nonebillno__',"+
					(i+1)+
					",'"+
					rowData.getBookid()+
					"',"+
					rowData.getBookprice()+
					","+
					rowData.getDiscount()+
					","+
					rowData.getKc()+
					","+
					(rowData.getSellprice()==0?"null":rowData.getSellprice())+
					","+
					rowData.getBuynumber()+
					","+
					rowData.getMy()+
					","+
					rowData.getSy()+
					",'"+
					MainUi.curCompanyId+
					"','"+
					rowData.getBaoche()+
					"',"+
					rowData.getRealbao()+
					","+
					rowData.getRealce()
					+")"
					;
			
			if(chirldSql.equals(""))
			{
				chirldSql = tOneRowSql;
				datacombineSql=MyUtils.createDatacombineSql(tOneRowSql,frmid,MainUi.curCompanyId);
			}else{
				chirldSql+="\n"+tOneRowSql;
				datacombineSql+="\n"+MyUtils.createDatacombineSql(tOneRowSql,frmid,MainUi.curCompanyId);
			}
			if(tWhere.equals(""))
			{
				tWhere = "(仓位书目资料.自编号='"+rowData.getBookid()+"' and 仓位书目资料.库存量<"+rowData.getBuynumber()+")";
			}else
			{
				tWhere += "or (仓位书目资料.自编号='"+rowData.getBookid()+"' and 仓位书目资料.库存量<"+rowData.getBuynumber()+")";
			}
		
		
	
		}
		
		
		if(!tWhere.equals(""))
		{
			// mainSql and the main data-combine line are built after checkKc starts. createBillNo,
			// called from its callback, reads both, so the callback must arrive after this method
			// returns.
			DbConnection.checkKc(this,tWhere, new OnCheckKcFinish() {
				
				@Override
				public void onCheckFinish(JSONArray result) {
					createBillNo();//向服务器请求单号
						
				}

				@Override
				public void onCheckKcError(String msg) {
					
					buttonSave.setEnabled(true);
					buttonPay.setEnabled(true);
				}
			});
			
			// Example: my 150 and sy 90 give 0.6; a zero my total leaves it 0.
			float avgDiscount = 0;
			if(totalMy!=0)
			{
				avgDiscount = totalSy/totalMy;
			}

			
			float pCash = Float.parseFloat(cash);
			float pPayBack = Float.parseFloat(payback);
			
			float pRealPayMoney=0;
			
			// The paid amount is the full totalSy whenever any cash was entered; the save and card
			// paths pass "0", so it stays 0 there.
			if(pCash>0)
			{
				pRealPayMoney = totalSy;
				
			}
	
			// Discount amount is totalMy minus totalSy and average price is totalSy divided by
			// totalNumber; with my 150, sy 90 and 5 copies these are 60 and 18. The tax rate is
			// fixed at 0.13.
			mainSql = "insert into 批发销售主(单号,销点编号,日期,购货单位编号,总码洋,总实洋,操作员,总数量,平均折扣,应收金额" +
					",折扣额,平均单价,会员折扣,类别,单据类别,税率,poweruserid,实收金额,现金,找赎) values(" +
			"'"
									+EMPTY_BILLNO+
									"','"
									+MainUi.curCompanyId+
									"','"
									+MyUtils.getCurrDateTime()+
									"','"
									+currClientId+
									"',"
									+totalMy+
									","
									+totalSy+
									",'"
									+MainUi.curUserName+
									"',"
									+totalNumber+
									","
									+MyUtils.twodecimalFormat.format(avgDiscount)+
									","
									+totalSy+
									","
									+(totalMy-totalSy)+
									","
									+(totalSy/totalNumber)+
									","
									+1+
									",'"
									+"批发销售"+
									"','"
									+"按折扣销售"+
									"',"
									+0.13+
									",'"
									+MainUi.curUserId+
									"',"
									+pRealPayMoney+
									","
									+pCash+
									","
									+pPayBack+
									")" 
									;
			// The main bill's data-combine line goes first, matching saveDataTodb, which sends the
			// main insert before the detail inserts.
			datacombineSql=MyUtils.createDatacombineSql(mainSql,frmid,MainUi.curCompanyId)+"\n"+datacombineSql;
		}else{
			buttonSave.setEnabled(true);
			buttonPay.setEnabled(true);
		}
	}

	/**
	 * Set by createBillNo and then used for printing, the card payment intent and saveCarPayBill.
	 */
	String savedBillNo="";
	/**
	 * Replaces the placeholder in all three SQL buffers before saving. If no number can be
	 * created, nothing is saved and both buttons work again.
	 */
	public void createBillNo() {
		
		DbConnection.createBillNo(this,"批发销售","批发销售主", new OnBillnoCreateFinish() {
			
			@Override
			public void onCreateFinish(String newBiilNo) {
				savedBillNo = newBiilNo;
				chirldSql = chirldSql.replace(EMPTY_BILLNO, newBiilNo);
				mainSql =  mainSql.replace(EMPTY_BILLNO, newBiilNo);
				datacombineSql = datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
				
				saveDataTodb();
				
			}

			@Override
			public void onCreateError() {
				buttonSave.setEnabled(true);
				buttonPay.setEnabled(true);
			}
		});
		
		
	}
	private void saveDataTodb() {
		 // The final select gives the batch a result set. Success posts an empty message and
		 // failure posts the error text; both paths enable the buttons again.
		 String tSql = mainSql+"\n"+chirldSql+"\n"+datacombineSql+"\nselect 0 as ok"; 
		 
		 
		  DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message  msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = "";
				mHandler.sendMessage(msg);
				
				buttonSave.setEnabled(true);
				buttonPay.setEnabled(true);
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Message  msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = errMsg;
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
				buttonPay.setEnabled(true);
			}
		});
	}
	
	

}
