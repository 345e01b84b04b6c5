/*
 * Drives a screen for building and saving an exceptional return bill (退货类型 '异常退货') for a chosen
 * client: the user picks a client, then adds books by scan, serial port input or manual selection.
 * Each database call goes through DbConnection, and its callback posts a Message to mHandler,
 * which chains the book lookup, queryHistoryDiscount, the quantity dialog (onInputFinish), a
 * return-rate query and afterInput, which appends a row to the adapter. Running totals live in
 * fields and are redrawn by showTotals. Saving builds the main, detail and data-combine SQL with a
 * placeholder bill number, fetches a real number, substitutes it and runs everything in one batch.
 * editMode then becomes 1, so only printing is allowed until the next scan starts a new bill.
 */
package com.almera.pandian.pixiaotuihuo.yichang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.pandian.SelectBookActivity;
import com.almera.pandian.SelectClientActivity;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
import com.almera.pandian.pixiaotuihuo.AdapterPixiaotuihuo;
import com.almera.pandian.pixiaotuihuo.PixiaoTuihuoRowDataDeleteListener;
import com.almera.pandian.pixiaotuihuo.PixiaotuihuoRowData;
import com.almera.pandian.pixiaotuihuo.buffer.PixiaotuihuoJsonToObject;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for each step: book-id results (onScanFinish), the quantity
 * dialog (onInputFinish), row deletion from the adapter, serial port input and the pay callbacks
 * that the save button calls directly.
 */
public class ActivityPixiaoTuihuoYichang extends Activity implements CaptureListener, InputDlgListener, PixiaoTuihuoRowDataDeleteListener, UartComInputCallBack, PayDlgListener {
	
	//单别，如果表单的frmid发生了变化，也要改变这个编号。
	static final int frmid = 17;
	
	/**
	 * Also given to the adapter, and used as the key for the cached unsaved bill and its client;
	 * both cache entries are deleted after a successful save or when the user picks 清除.
	 */
	static final String formName = "PixiaoTuihuoYichang";	//cachesharedpreference相关
	
	/**
	 * Values of Message.what dispatched by mHandler; database and dialog callbacks post these so
	 * the screen is updated from the handler's thread.
	 */
	final static int SHOWBOOKINFO = 1001;
	final static int QUERYBOOK = 1003;
	final static int QUERYCLIENT = 1004;
	final static int SHOWCLIENTINFO = 1005;
	final static int DELETEONEROW=1007;	//某一行明细被删除后重新计算合计
	final static int SAVE_FINISHED	=2001;	//保存单据完成后发送的消息
	
	LinearLayout linear_bookdetails;	//书籍详细信息的layout，
	LinearLayout linearSumary;	//合计信息的layout
	
	
	Button buttonScan;
	Button buttonInput;
	Button buttonPrint;
	Button bt_showselect;	//显示客户选择列表的按钮
	Button buttonSave;		//保存的按钮
	
	TextView tv_title;
	TextView tv_fendian;
	TextView tv_clientid;
	TextView tv_clientname;
	TextView tv_id;
	TextView tv_isbn;
	TextView tv_name;
	TextView tv_author;
	TextView tv_publisher;
	TextView tv_discount;
	TextView tv_sellprice;
	TextView tv_price;
	
	TextView tv_totalnumber;
	TextView tv_totalmy;
	TextView tv_totalsy;
	
	ListView listview;
	
	Context context;
	
	AdapterPixiaotuihuo adapter;
	
	int billId=0;
	String isbn="";
	String currBookid="";
	/**
	 * Set to false in onCreate and passed unchanged to every SelectBookActivity call.
	 */
	boolean isOnlyShowZaiXiao;
	
	/**
	 * Empty means no client is chosen yet; checkCleentIdIsOk blocks scanning and manual entry
	 * until it is set.
	 */
	String currClientId="";
	
	/**
	 * Defaults used when a lookup starts: discount 1 and sell price 0. A sell price of 0 makes
	 * afterInput price the row by discount.
	 */
	float currDiscount=1;
	float currSellPrice=0;
	/**
	 * Running totals: afterInput adds to them, deleOneRowData subtracts from them and
	 * reCalculateTotals rebuilds them from the rows.
	 */
	int totalNumber=0;
	float totalMy=0;
	float totalSy=0;
	/**
	 * State of the book being added, filled in step by step across the asynchronous lookups and
	 * overwritten by the next scan.
	 */
	float bookPrice;
	float currMy;
	float currSy;
	int currNumber;
	int currKc;
	float currRefundrate=0;
	
	/**
	 * Set to 1 only by a successful save; onScanFinish sets it back to 0 and clears the rows.
	 */
	int editMode=0;	//编辑状态，0表示没有保存过，1表示保存过了，不能修改了（只能打印）；
	
	/* 发送sql要用到的四个变量 */
	String chirldSql="";
	/**
	 * These hold the __nonebillno__ placeholder until createBillNo swaps in the real bill number.
	 */
	String mainSql="";
	String datacombineSql="";
	String savedBillNo="";	//取得的单号，用于打印
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//保持屏幕的亮度 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_pixiaotuihuo_yichang);
		
		context=this;
		
		ViewGroup viewRoot=(ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		
		linear_bookdetails=(LinearLayout) findViewById(R.id.linearBookDetails);
		linearSumary=(LinearLayout) findViewById(R.id.linearSumary);

		// The summary panel shows by default; the book details panel shows only while a book is
		// being added.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		
		isOnlyShowZaiXiao=false;
		
		tv_fendian=(TextView) findViewById(R.id.tv_fendian);
		tv_fendian.setText(MainUi.curCompanyId);
		
		tv_title.getPaint().setFakeBoldText(true);
		
		tv_id = (TextView) findViewById(R.id.tv_id);		
		tv_isbn = (TextView) findViewById(R.id.tv_isbn);		
		tv_name = (TextView) findViewById(R.id.tv_name);		
		tv_author = (TextView) findViewById(R.id.tv_author);		
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);		
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_sellprice = (TextView) findViewById(R.id.tv_sellprice);		
		tv_price = (TextView) findViewById(R.id.tv_price);
		
		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);
		
		tv_clientid = (TextView) findViewById(R.id.tv_fdid);
		tv_clientname = (TextView) findViewById(R.id.tv_fdname);
		
		buttonScan = (Button) this.findViewById(R.id.buttonScan);		
		buttonScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					scanIsbn("");	
			}
		});
		
		buttonInput = (Button) this.findViewById(R.id.buttonInput);				
		buttonInput.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				inputIsbn();		
			}
		});
		
		bt_showselect=(Button) this.findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The chosen client id is stored and passed to the adapter, then QUERYCLIENT loads
				// the client's name for display and caching.
				SelectClientActivity.show(context, new CaptureListener() {
					
					@Override
					public void onScanFinish(String result) {
						currClientId=result;
						adapter.setCurrClientId(currClientId);
						Message msg=new Message();
						msg.what=QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				},MainUi.curCompanyId);
			}
		});
		
		listview=(ListView) findViewById(R.id.listview);
		
		// The adapter is given this activity as its row-deletion listener.
		adapter=new AdapterPixiaotuihuo(context, formName,this);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(onItemClickListener);
		
		buttonPrint=(Button) this.findViewById(R.id.buttonPrint);
		buttonPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				print();
			}
		});
		
		buttonSave=(Button) this.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A save goes ahead only while the bill is unsaved and has rows. The button stays
				// disabled until the save finishes, fails or is cancelled, which blocks double
				// submission. onPayFinish is called with zero cash, zero change and type 0, so no
				// payment dialog appears.
				if (editMode==0) {
					if (adapter.getDataList().size()==0) {
						Toast.makeText(ActivityPixiaoTuihuoYichang.this, "没有要退货的书！", Toast.LENGTH_LONG).show();
						return;
					}
					buttonSave.setEnabled(false);
					
					onPayFinish("0", "0", 0);
				}else {
					Toast.makeText(ActivityPixiaoTuihuoYichang.this, "已经保存过单了 ！", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The DoPrint instance is released in onDestroy.
		doPrint=DoPrint.getInstance(this);
		
		// Offers to restore a bill that was cached but never saved.
		checkNoSaveBill();
	}
	DoPrint doPrint;
	private void checkNoSaveBill() {
		String billList=CacheSharedPreferences.getBillList(context, formName);
		// A non-empty cached list means a draft exists. The dialog cannot be dismissed, so the
		// user must either restore it or clear it.
		if (!billList.equals("")) {
			GLog.d("有保存的单 ");
			GLog.d(billList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("有未保存的单！")
			.setCancelable(false)
			.setPositiveButton("调出来", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Restoring loads the rows, client id and client name, then rebuilds the
					// totals from the restored rows.
					adapter.setmData(PixiaotuihuoJsonToObject.jsonToList(billList));
					tv_clientid.setText(CacheSharedPreferences.getClientId(context, formName));
					tv_clientname.setText(CacheSharedPreferences.getClientName(context, formName));
					currClientId=tv_clientid.getText().toString().trim();
					adapter.setCurrClientId(currClientId);
					reCalculateTotals();
				}
			})
			.setNeutralButton("清除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					CacheSharedPreferences.deleteBillList(context, formName);
					CacheSharedPreferences.deleteBillClient(context, formName);
				}					
			});
			AlertDialog alert = builder.create();			
			alert.show();	
		}
	}

	private void print() {
		// Printing needs the number that createBillNo stored in savedBillNo, so it only works
		// after a save.
		if (editMode!=0) {
			doPrint.print(savedBillNo, DoPrint.PIXIAOTUIHUO);
		}else {
			MyUtils.showPrompt(this, "请先保存再打印");
		}
	}
	
	//刷新数量、折扣、售价，并重新计算合计
	private void updateNumeric(long id,int newNumeric,float discount,float sellprice) {
		// After the adapter updates the row, the totals are rebuilt from every row rather than
		// adjusted by the difference.
		adapter.updateNumeric(id,newNumeric,discount,sellprice);
		reCalculateTotals();
	}

	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				final long id) {
			
			// The item id is used as the index into the adapter's data list.
			final PixiaotuihuoRowData trowData=adapter.getDataList().get((int)id);
			
			// Rows can be edited only while the bill is unsaved. The dialog is prefilled with the
			// row's discount, price, sell price and quantity.
			if (editMode==0) {				
				DiscountAndNumberDialog.show(context,trowData.getDiscount(), trowData.getBookprice(), trowData.getSellprice(), trowData.getBuynumber(),"售价:", new DiscountNmberDlgListener() {
					
					@Override
					public void discountNumberInputFinish(float discount, float sellprice,
							int num) {
						updateNumeric(id,num,discount,sellprice);
					}
				});
			}
		}
	};

	private void reCalculateTotals() {
		// Rebuilt from scratch. For example, rows (2 copies, my 40, sy 28) and (1, 20, 15) give 3,
		// 60 and 43.
		totalNumber=0;
		totalMy=0;
		totalSy=0;
		for (PixiaotuihuoRowData dRow : adapter.getDataList()) {
			totalNumber+=dRow.getBuynumber();
			totalMy+=dRow.getMy();
			totalSy+=dRow.getSy();
		}
		
		showTotals();
	}

	private void clearInfo() {
		tv_id.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_price.setText("");
		
		// Resets the per-book state so a new lookup starts with discount 1 and sell price 0.
		currBookid="";
		currDiscount=1;
		currSellPrice=0;
		isbn="";
	}
	
	private void inputIsbn() {
		// Requires a client, then opens book selection; its result returns through onScanFinish.
		if (checkCleentIdIsOk()) {
			clearInfo();
			
			SelectBookActivity.show(this,this, true,MainUi.curCompanyId,isOnlyShowZaiXiao);
		}
	}

	private void scanIsbn(String inIsbn) {
		if (checkCleentIdIsOk()) {
			clearInfo();
			
			// On mobile devices with the newer scanner (version code not -1), an empty code starts
			// a scan and a given code opens selection for that code. Other mobile devices open
			// selection directly. Non-mobile devices start a serial scan, whose text comes back
			// through onUartReadFinish as a non-empty code.
			if (SystemUtil.isMobile()) {
				if (MainUi.newBarcodeScanDeviceVersionCode!=-1) {
					if (inIsbn.equals("")) {
						MyUtils.beginNewScan(this);
					}else {
						SelectBookActivity.showSelectBook(this,this,inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);
					}				
				}else {
					SelectBookActivity.show(this,this, false,MainUi.curCompanyId,isOnlyShowZaiXiao);
				}
			} else {
				if (inIsbn.equals("")) {
					BraverixBarcode.getInstance().beginUartScan();
				}else {
					SelectBookActivity.showSelectBook(this,this,inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);
				}
			}
		}	
	}
	
	private boolean checkCleentIdIsOk() {
		boolean isOk=true;
		if (currClientId.equals("")) {
			isOk=false;
			MsgBoxDlig.show(this, "请先选择客户");
		}
		return isOk;
	}

	//扫描成功后，显示bookid并查询书籍信息
	@Override
	public void onScanFinish(String result) {
		
		// A scan after a saved bill starts a new bill: edit mode resets and the old rows and
		// totals are cleared.
		if (editMode==1) {
			editMode=0;
			clearData();
		}
		
		currBookid=result;
		tv_id.setText(result);
		queryBook();
	}
	
	private void clearData() {
		adapter.clear();
		totalNumber=0;
		totalMy=0;
		totalSy=0;
		tv_totalnumber.setText("");
		tv_totalmy.setText("");
		tv_totalsy.setText("");
	}

	private void queryBook() {
		// The query template comes from MainUi. The company id is inserted as is; the book and
		// client ids have their quotes doubled.
		String sql=MainUi.pixiaotuihuo_querybookdetailsql;
		sql=sql.replace("__mCompanyId__", MainUi.curCompanyId);
		sql=sql.replace("__mBookid__", escapeSqlText(currBookid));
		sql=sql.replace("__mClientId__", escapeSqlText(currClientId));
		DbConnection.doSqlQuery(this,sql, new OnSqlExcuteListener() {
				
			// Errors are ignored, so a failed lookup leaves the screen unchanged and no row is
			// added.
			@Override
			public void onSqlExecuteError(String errMsg) {
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray resArray) {
				Message msg=new Message();
				msg.obj=resArray;
				msg.what=SHOWBOOKINFO;
				mHandler.sendMessage(msg);	
			}
		});	
	}
	
	
	
	//读取该客户这本书的历史售价，如果没有就要手动输入折扣
	private void queryHistoryDiscount() {
		// Only the first history row is used. With history, the quantity dialog opens at once.
		// Without it, the user types a discount first.
		String sql=MainUi.pxth_historydiscountsql.replace("__clientid__", escapeSqlText(currClientId)).replace("__bookid__", escapeSqlText(currBookid));
		DbConnection.doSqlQuery(this,sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				int length=result.length();
				try {
					if(length>0){
						JSONObject oj=result.getJSONObject(0);
						
						currDiscount=(float) oj.getDouble("discount");
						currSellPrice=(float) oj.getDouble("sellprice");
						
						tv_discount.setText(currDiscount+"");
						tv_sellprice.setText(currSellPrice+"");
						
						// getString throws JSONException if selldate is absent, which skips the
						// quantity dialog.
						oj.getString("selldate");
						
						MyDialog.show(ActivityPixiaoTuihuoYichang.this,"输入数量", ActivityPixiaoTuihuoYichang.this, InputType.TYPE_CLASS_NUMBER);
					}else {
						MyDialog.show(ActivityPixiaoTuihuoYichang.this,"没有批销记录，请输入折扣", new InputDlgListener() {							
							@Override
							public void onInputFinish(String text) {
								// Non-numeric discount input ends the flow without asking for a
								// quantity. The sell price is set to 0 so afterInput prices the
								// row by this discount.
								if (MyUtils.isNumeric(text)) {
									currDiscount=Float.parseFloat(text);
									currSellPrice=0;
									tv_discount.setText(currDiscount+"");
									tv_sellprice.setText(currSellPrice+"");	
									
									MyDialog.show(ActivityPixiaoTuihuoYichang.this,"输入数量", ActivityPixiaoTuihuoYichang.this, InputType.TYPE_CLASS_NUMBER);
								}									
							}
						},InputType.TYPE_NUMBER_FLAG_DECIMAL);	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created on the main thread during construction, so messages posted from database callbacks
	 * are handled there.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
				case SAVE_FINISHED:
					String msgstr=(String) msg.obj;
					// An empty string means success. The cached draft and client are then deleted
					// and the bill is locked.
					if (msgstr.equals("")) {
						Toast.makeText(ActivityPixiaoTuihuoYichang.this, "保存数据成功 ！", Toast.LENGTH_LONG).show();
						
						//清空之前保存里的单
						CacheSharedPreferences.deleteBillList(context, formName);
						CacheSharedPreferences.deleteBillClient(context, formName);
						editMode=1;
					}else {
						MyUtils.showPrompt(ActivityPixiaoTuihuoYichang.this,"保存数据失败 ！\n"+msgstr);
					}
					break;
					
				case DELETEONEROW:
					deleOneRowData((PixiaotuihuoRowData) msg.obj);
					break;
					
				case SHOWBOOKINFO:
					JSONArray result= (JSONArray) msg.obj;
					try {
						int length=result.length();
						// An empty result does nothing, so the book is not added. Otherwise the
						// details panel replaces the summary and the discount lookup follows.
						if(length>0){
							linearSumary.setVisibility(View.GONE);
							linear_bookdetails.setVisibility(View.VISIBLE);
							JSONObject oj=result.getJSONObject(0);
							tv_id.setText(currBookid);
							tv_isbn.setText(oj.getString("isbn"));
							tv_name.setText(oj.getString("name"));
							currKc=oj.getInt("kc");
							tv_publisher.setText(oj.getString("publisher")+"");
							bookPrice=(float) oj.getDouble("price");
							tv_price.setText(bookPrice+"");
							tv_author.setText(oj.getString("author")+"");							
							
							queryHistoryDiscount();
						}
					} catch (Exception e) {	
						Log.d("lyx", e.getMessage());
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
					JSONArray myResult= (JSONArray) msg.obj;
					try {
						int length=myResult.length();
						if(length>0){
							JSONObject oj=myResult.getJSONObject(0);
							tv_clientid.setText(oj.getString("clientid"));
							tv_clientname.setText(oj.getString("clientname"));
							
							// The client is cached under formName so a restored draft gets the
							// same client back.
							CacheSharedPreferences.saveBillClient(context, formName, oj.getString("clientid"), oj.getString("clientname"));
						}
					} catch (Exception e) {	
						Log.d("lyx", e.getMessage());
						e.printStackTrace();
					}	
					break;
					
				default:					
					break;
			}
		}

	};
	//查询客户信息
	
	private void queryClientInfo() {
		
		// The client id is escaped by doubling quotes, like the other text fields placed into SQL.
		String sql=MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", escapeSqlText(currClientId));
		Log.d("lyx", sql);
		DbConnection.doSqlQuery(this,sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray resArray) {
				Log.d("lyx", "queryClientInfo_onSqlExcuteFinish");
				Message msg=new Message();
				msg.obj=resArray;
				msg.what=SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}
		});
	}

	//输入框输入完成，也就是数量输入完成
	@Override
	public void onInputFinish(String text) {
		String tNumber;
		// Non-numeric input counts as quantity 1.
		if (MyUtils.isNumeric(text)) {
			tNumber=text;
		}else {
			tNumber="1";
		}		
		currNumber=Integer.parseInt(tNumber);
		// The list price times quantity is rounded to two decimals, e.g. 25.5 × 3 = 76.5.
		currMy=Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice*currNumber));
		
		// A server function returns the client's current return rate for this book and amount.
		// afterInput runs only if a row comes back, so a failed or empty query adds nothing.
		String sql="select dbo.FUN_取得客户当前退货率('"+escapeSqlText(currClientId)+"','"+escapeSqlText(currBookid)+"','"+currMy+"','(Auto)app') as returndrate";
		DbConnection.doSqlQuery(this,sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				int length=result.length();
				if(length>0){
					try {
						JSONObject oj=result.getJSONObject(0);
						currRefundrate=(float) oj.getDouble("returndrate");
						GLog.d("退货率："+currRefundrate);
						afterInput();
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}				
			}
		});
		
	}

	//将当前码洋实洋显示出来，并计算总码洋，总实洋
	private void afterInput() {
		//用售价计算实洋，如果没有售价就用折扣算
		if (currSellPrice!=0) {
			// Sell price times quantity when a sell price exists, e.g. 3 × 18.0 = 54.0. Otherwise
			// list amount times discount, e.g. 76.5 × 0.7 = 53.55.
			currSy=Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber*currSellPrice));		
		}else {
			currSy=Float.parseFloat(MyUtils.twodecimalFormat.format(currMy*currDiscount));
		}
		
		// Totals are adjusted by this row alone instead of being rebuilt.
		totalNumber+=currNumber;
		totalMy+=currMy;
		totalSy+=currSy;
		
		showTotals();
		
		PixiaotuihuoRowData showRowData=new PixiaotuihuoRowData();
		showRowData.setBookid(currBookid);
		showRowData.setBookname(tv_name.getText().toString());
		showRowData.setBookprice(bookPrice);
		showRowData.setBuynumber(currNumber);
		// discount takes the value shown on screen, while selldiscount takes the field; both come
		// from the same lookup step.
		showRowData.setDiscount(Float.parseFloat(tv_discount.getText().toString()));
		showRowData.setIsbn(tv_isbn.getText().toString());
		showRowData.setMy(currMy);
		showRowData.setSy(currSy);
		showRowData.setKc(currKc);
		if (!tv_price.getText().toString().equals("")) {
			showRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));
		}
		showRowData.setPublisher(tv_publisher.getText().toString());
		showRowData.setSelldiscount(currDiscount);
		showRowData.setSellprice(currSellPrice);
		showRowData.setTuihuorex(currRefundrate);
		adapter.addNew(showRowData);
		// Scrolls so the new last row is visible.
		listview.smoothScrollToPosition(listview.getCount()-1);
	}


	private void showTotals() {
		// Switches back from the book details panel to the summary.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);
		tv_totalnumber.setText(""+totalNumber);
		tv_totalmy.setText(MyUtils.decimalFormat.format(totalMy)+"元");
		tv_totalsy.setText(MyUtils.decimalFormat.format(totalSy)+"元");
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		BraverixBarcode.getInstance().onPause();

		EventLogReport.onEvent(context, "onPause", getClass().getName()+tv_title.getText().toString());
		
		// Serial input is detached while paused so it is not sent to this screen; onResume
		// attaches it again.
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		BraverixBarcode.getInstance().onResume(this);
		
		EventLogReport.onEvent(context, "onResume", getClass().getName()+tv_title.getText().toString());
		
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doPrint.onDestroy();
	}

	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx", this.getLocalClassName()+"串口数据:"+text);
		// Passes a non-empty code, so scanIsbn opens selection directly instead of starting a new
		// scan.
		scanIsbn(text);
	}

	//Item被删除时的回调
	@Override
	public void onShowRowDataDeleted(PixiaotuihuoRowData lingRowData) {
		// Posted to the handler so the totals are updated on the main thread.
		Message msg=new Message();
		msg.what=DELETEONEROW;
		msg.obj=lingRowData;
		mHandler.sendMessage(msg);
	}

	private void deleOneRowData(PixiaotuihuoRowData showRowData) {
		// Only the totals change here; the row list itself is not touched.
		totalNumber-=showRowData.getBuynumber();
		totalMy-=showRowData.getMy();
		totalSy-=showRowData.getSy();		
		
		showTotals();
	}

	@Override
	public void onPayFinish(String cash,String payback,int payType) {
		// Non-numeric cash or change is stored as "0" before the SQL is built.
		if (MyUtils.isNumeric(cash)) {
			this.cash=cash;
		}else{
			this.cash="0";
		}
		
		if (MyUtils.isNumeric(payback)) {
			this.payback=payback;
		}else{
			this.payback="0";
		}
		
		this.payType=payType;
		createSaveSql();
	}

	String cash;
	String payback;
	int payType;	
	
	@Override
	public void goToQcodePay() {
	}

	@Override
	public void onPayCancel() {
		// Cancelling re-enables saving.
		buttonSave.setEnabled(true);
	}
	
	/**
	 * 生成保存单据的sql语句
	 * <p>单号先用占位符代替，取得单号后再替换进sql语句。
	 * */
	private void createSaveSql() {
		// The strings are reset so a retry after a failed save does not append to the earlier
		// statements.
		chirldSql="";	
		datacombineSql="";
		mainSql="";
		List<PixiaotuihuoRowData> mData=adapter.getDataList();
		for (int i = 0; i < mData.size(); i++) {
			// One insert per row, with 序号 counting from 1 in list order; the book id and 包册 text
			// have their quotes doubled.
			PixiaotuihuoRowData rowData=mData.get(i);
			
			  String tOneRowSql="insert into 退货单细"
			  		+ "(单号,序号,自编号,定价,折扣,库存,数量,码洋,实洋,仓位,包册,当前退货率) "
			  		+ "values('__nonebillno__'," + (i+1) +",'"
			  		+ escapeSqlText(rowData.getBookid()) + "'," 
					+ rowData.getBookprice() + ","+ rowData.getDiscount()+","+ rowData.getKc()+","  
			  		+ rowData.getBuynumber() +","+ rowData.getMy()+"," 
					+ rowData.getSy() +",'"+ MainUi.curCompanyId +"','"+ escapeSqlText(String.valueOf(rowData.getBaoche()))
			  		+ "',"+rowData.getTuihuorex()+")";
			  
			  Log.d("lyx", tOneRowSql);
			  
			  // Each detail insert is also wrapped by createDatacombineSql with frmid and the
			  // company id; the entries are joined by newlines in row order.
			  if (chirldSql.equals("")) {
				  chirldSql=tOneRowSql;
				  datacombineSql=MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
			} else {
				chirldSql+="\n"+tOneRowSql;
				datacombineSql+="\n"+MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
			}	  
		}
		
		float avgDiscount=0;
		if (totalMy!=0) {
			// Stays 0 when the list total is 0. For example, 43 / 60 = 0.7166…, written as 0.72.
			avgDiscount=totalSy/totalMy;
		}
		
		// Built from the running totals. 应退金额 is the net total, 折扣额 is list total minus net total,
		// and 平均单价 is net total per copy.
		mainSql="insert into 退货单主"
				+ "(单号,销点编号,日期,购货单位编号,总码洋,总实洋,操作员,总数量,平均折扣,应退金额,折扣额,"
				+ "平均单价,退货类型,poweruserid) "
				+ "values("
				+ "'__nonebillno__','"+MainUi.curCompanyId+"','"+MyUtils.getCurrDateTime()+"','"+escapeSqlText(currClientId)+"',"
				+ totalMy +","+ totalSy +",'"+ MainUi.curUserName+"',"+ totalNumber+"," 
				+ MyUtils.twodecimalFormat.format(avgDiscount) +"," + totalSy +","+ (totalMy-totalSy)+","
				+ totalSy/totalNumber +",'异常退货','" + MainUi.curUserId + "')";
		
		// The main insert's combine entry goes first, matching the main-then-detail order used in
		// saveDataTodb.
		datacombineSql=MyUtils.createDatacombineSql(mainSql, frmid, MainUi.curCompanyId)+"\n"+datacombineSql;
		
		createBillNo();	
	}

	

	
	/**获取单号，并替换进sql语句后保存*/
	public void createBillNo() {
		// Requests a new number for 退货单 in table 退货单主, then replaces every placeholder in all
		// three strings. The number is kept in savedBillNo for printing.
		DbConnection.createBillNo(this, "退货单", "退货单主", new OnBillnoCreateFinish() {					
			@Override
			public void onCreateFinish(String newBiilNo) {
				savedBillNo=newBiilNo;
				chirldSql=chirldSql.replace(EMPTY_BILLNO, newBiilNo);
				mainSql=mainSql.replace(EMPTY_BILLNO, newBiilNo);
				datacombineSql=datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
				saveDataTodb();
			}
			
			@Override
			public void onCreateError() {
				// If no number can be obtained, saving is re-enabled and nothing is written.
				buttonSave.setEnabled(true);
			}
		});		
	}
	
	/**
	 * Must match the literal written into the inserts by createSaveSql.
	 */
	static final String EMPTY_BILLNO="__nonebillno__";
	
	/**把文本写成sql字符串常量的内容，单引号成对写出*/
	private static String escapeSqlText(String text) {
		// Null stays null. For example, O'Brien becomes O''Brien.
		if (text == null) {
			return null;
		}
		return text.replace("'", "''");
	}
	
	private void saveDataTodb() {
		
		// One batch: main insert, detail inserts, combine statements, and a final select so the
		// query returns a row set.
		String tSql=mainSql+"\n"+chirldSql+"\n"+datacombineSql+"\n"+"select 0 as ok";		
		DbConnection.doSqlQuery(this,tSql,new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {

				// Success and failure both post SAVE_FINISHED: an empty message for success, the
				// error text for failure. Saving is re-enabled in both cases.
				Message msg=new Message();
				msg.what=SAVE_FINISHED;
				msg.obj="";
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {

				Message msg=new Message();
				msg.what=SAVE_FINISHED;
				msg.obj=errMsg;
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
			}
		});
	}
}
