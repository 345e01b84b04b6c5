/*
 * Runs a batch stock count: a book id comes in by camera scan, serial-port scanner or manual pick,
 * and an active count bill is found or reused. The book's details and the amount already counted
 * are then shown, a count is asked for and saved against the bill and book. Database callbacks
 * post message codes to mHandler, which runs the next step. The order is always bill lookup, then
 * book query, then the count dialog, then the save. A successful save starts the next scan, so
 * counting loops book after book.
 */
package com.almera.pandian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.util.AutoResizeText;
import com.almera.util.EventLogReport;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onScanFinish receives the book id, onInputFinish receives the typed count, and onUartReadFinish
 * receives serial scanner text.
 */
public class ActivityPiliangPanDian extends ActivityBase implements CaptureListener,
		InputDlgListener, UartComInputCallBack {

	TextView tv_id, tv_isbn, tv_name, tv_author, tv_publisher,
			tv_hadnumber, tv_thisnumber, tv_price, tv_pdnumber, tv_oldvalue;
	Button buttonScan,buttonInput;
	float bookPrice;
	Context context;
	/**
	 * mBookid is the id that the book query, the already-counted query and the save all use;
	 * clearInfo empties it before each new scan.
	 */
	String isbn = "", mBookid;
	/**
	 * Numbers the entries in the tv_oldvalue history; it only increases and is never reset here.
	 */
	int billId = 0;
	/**
	 * Stays false in this class; it is passed to every book-selection call in scanIsbn.
	 */
	boolean isOnlyShowZaiXiao=false;
	private int screenWidth;
	private int screenHeight;
	private float scaleX, scaleY;
	private LyxPublicFunction lyxPublicFunction;
	/**
	 * Static, so the bill number found once is reused by later instances of this screen in the
	 * same process; queryPdBillNo looks it up again while it is null or no longer active.
	 */
	static String pdBillNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piliang_pandian);
		context = this;
		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);

		lyxPublicFunction = new LyxPublicFunction(this);
		screenWidth = lyxPublicFunction.getScreenWidth();
		screenHeight = lyxPublicFunction.getScreenHeight();
		scaleX = lyxPublicFunction.getScaleX();
		scaleY = lyxPublicFunction.getScaleY();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Title size in pixels scales with the screen, e.g. scaleY 1.5 gives 60 px.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scaleY);
		tv_title.getPaint().setFakeBoldText(true);

		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_isbn = (TextView) findViewById(R.id.tv_isbn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);		
		tv_thisnumber = (TextView) findViewById(R.id.tv_thisnumber);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_hadnumber = (TextView) findViewById(R.id.tv_hadnumber);
		tv_pdnumber = (TextView) findViewById(R.id.tv_pdnumber);
		tv_oldvalue = (TextView) findViewById(R.id.tv_oldvalue);

		buttonScan = (Button) findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scanIsbn("");
			}
		});
		
		buttonInput= (Button) findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputIsbn();
			}
		});

	}

	/**
	 * Leaves tv_oldvalue and billId untouched, so the history of counts survives from one book to
	 * the next.
	 */
	private void clearInfo() {
		tv_id.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_hadnumber.setText("");
		tv_thisnumber.setText("");
		tv_price.setText("");
		tv_pdnumber.setText("");
		mBookid = "";
		isbn = "";
	}
	
	private void inputIsbn() {
		clearInfo();		
		// Clears the screen first, then opens book selection with the current company, passing
		// this activity twice as the listener arguments.
		SelectBookActivity.show(this, this, true,MainUi.curCompanyId,false);
	}

	@Override
	public void onScanFinish(String result) {
		// Entry point for a chosen book id; the bill lookup must come first because the book
		// query, the already-counted query and the save all need pdBillNo.
		mBookid = result;
		tv_id.setText(result);
		queryPdBillNo();
	}

	private void scanIsbn(String inIsbn) {
		clearInfo();
		// Mobile devices use the camera scanner unless newBarcodeScanDeviceVersionCode is -1, in
		// which case a selection list opens instead; other devices use the serial scanner.
		if (SystemUtil.isMobile()) {
			if(!(MainUi.newBarcodeScanDeviceVersionCode==-1)){
				if (inIsbn.equals("")) {
					MyUtils.beginNewScan(this);
				} else {
					SelectBookActivity.showSelectBook(this, this, inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);
				}
			}else{
				SelectBookActivity.show(this, this, false,MainUi.curCompanyId,isOnlyShowZaiXiao);
			}				
		} else {
			if (inIsbn.equals("")) {
				// The serial result comes back through onUartReadFinish, which calls this method
				// again with non-empty text and so takes the showSelectBook branch.
				BraverixBarcode.getInstance().beginUartScan();
			} else {
				SelectBookActivity.showSelectBook(this, this, inIsbn,MainUi.curCompanyId,isOnlyShowZaiXiao);
			}
		}
	}

	/**
	 * Both branches post QUERYBOOK with the first row when a bill is found. An empty result posts
	 * SHOWNOBILLNO, or, for a cached bill that is no longer active, clears it and looks again.
	 */
	private void queryPdBillNo() {
		String sql;
		if (pdBillNo == null) {
			sql=MainUi.piandian_queryPdBillNoishavebillsql.replace("__curCompanyId__", MainUi.curCompanyId);
			DbConnection.doSqlQuery(this, sql,
					new OnSqlExcuteListener() {
						@Override
						public void onSqlExcuteFinish(JSONArray result) {
							try {
								int length = result.length();
								if (length > 0) {
									JSONObject oj = result.getJSONObject(0);
									// Cached in the static field, so later scans take the cheaper
									// is-active check.
									pdBillNo=oj.getString("单号");
									Message msg = new Message();
									msg.obj = oj;
									msg.what = QUERYBOOK;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(SHOWNOBILLNO);
								}
							} catch (Exception e) {
								Log.d("lyx", e.getMessage());
							}
						}

						@Override
						public void onSqlExecuteError(String errMsg) {

						}
					});
		}else{
			sql=MainUi.piandian_queryPdBillNoisactivitysql.replace("__pdBillNo__", quoteSql(pdBillNo));
			DbConnection.doSqlQuery(this, sql,
					new OnSqlExcuteListener() {
						@Override
						public void onSqlExcuteFinish(JSONArray result) {
							try {
								int length = result.length();
								if (length > 0) {
									JSONObject oj = result.getJSONObject(0);
									Message msg = new Message();
									msg.obj = oj;
									msg.what = QUERYBOOK;
									mHandler.sendMessage(msg);
								} else {
									// Dropping the cache makes the retry take the null branch,
									// which never posts QUERYBILLNO, so this retry happens at most
									// once per scan.
									pdBillNo = null;
									mHandler.sendEmptyMessage(QUERYBILLNO);
								}
							} catch (Exception e) {
								Log.d("lyx", e.getMessage());
							}
						}

						@Override
						public void onSqlExecuteError(String errMsg) {

						}
					});
		}
		
	}

	private void queryBook() {		
		// Uses the mBookid field; the row posted with QUERYBOOK is not read here.
		String sql=MainUi.piandian_queryBooksql.replace("__curCompanyId__", MainUi.curCompanyId).replace("__mBookid__", quoteSql(mBookid));
		
		DbConnection.doSqlQuery(this, sql,new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWBOOKINFO;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {

			}
		});
	}
		

	private void showNobillNo() {
		MsgBoxDlig.show(this, "没有正在盘点的单或已经在电脑上结束盘点了！");
	}

	@Override
	public void onInputFinish(String text) {
		tv_pdnumber.setText(text);		
		billId++;
		// E.g. billId 1, id A01, count "5" gives a three-line entry starting "1、 自编号：A01", and a
		// later entry is appended after a newline.
		String toldvalue = billId + "、 自编号：" + mBookid+"\n       书名："
				+ tv_name.getText().toString() + "\n       本次盘点数量："
				+ text;
		if (tv_oldvalue.getText().toString().trim().equals("")) {
			tv_oldvalue.setText(toldvalue);
		} else {
			tv_oldvalue.setText(tv_oldvalue.getText().toString().trim() + "\n"
					+ toldvalue);
		}
		
		// An unparseable count leaves sl at 0. Zero skips the save, so no UPDATEOK is posted and
		// the scan loop stops until a button is pressed.
		int sl=0;
		try {
			sl = Integer.parseInt(text);
		} catch (Exception e) {
			Log.d("lyx",e.getMessage());
		}
		if(sl!=0){
			String sql=createSQl(MainUi.curCompanyId, pdBillNo, mBookid, sl);
			updateSl(sql);
		}
	}
	
	static final int SHOWBOOKINFO = 1001;
	static final int QUERYBILLNO = 1002;
	static final int QUERYBOOK = 1003;
	static final int SHOWNOBILLNO = 1004;
	static final int UPDATEOK = 1005;
	static final int SHOWHADPDNUMBER = 1006;

	/**
	 * Created with the activity, so it handles messages on the main thread and the UI work here
	 * runs there, not on the database callback thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWBOOKINFO:
				JSONArray result=(JSONArray) msg.obj;
				try {
					int length = result.length();
					// An empty result means the id was not found; nothing is shown and no count
					// dialog opens.
					if (length > 0) {
						Log.d("lyx","SHOWBOOKINFO  "+length);
						JSONObject oj = result.getJSONObject(0);						
						tv_id.setText(mBookid);
						tv_isbn.setText(oj.getString("isbn"));
						tv_name.setText(oj.getString("name"));
						tv_publisher.setText(oj.getString("publisher"));
						tv_thisnumber.setText(oj.getInt("kc")+"");
						bookPrice=(float) oj.getDouble("price");
						tv_price.setText(bookPrice+"");
						tv_author.setText(oj.getString("author"));
						Log.d("lyx","SHOWBOOKINFO  end" +length);
						// The already-counted query runs while the dialog is open, and
						// tv_hadnumber fills in whenever its result arrives.
						getHdpdsl();
						//设置本次盘点数量
						MyDialog.show(ActivityPiliangPanDian.this, "输入本次盘点数量",
								ActivityPiliangPanDian.this,
								InputType.TYPE_CLASS_NUMBER);
					}
				} catch (Exception e) {
					Log.d("lyx",e.getMessage());
				}
				
				break;
			case SHOWHADPDNUMBER:
				result=(JSONArray) msg.obj;
				try {
					int length = result.length();
					if (length > 0) {
						JSONObject oj = result.getJSONObject(0);
						int sl=oj.getInt("盘点库存");
						tv_hadnumber.setText(sl+"");
					}
				} catch (Exception e) {
					Log.d("lyx",e.getMessage());
				}				
				break;
			case QUERYBILLNO:
				queryPdBillNo();
				break;
			case QUERYBOOK:
				queryBook();
				break;
			case SHOWNOBILLNO:
				showNobillNo();
				break;
			case UPDATEOK:
				// A saved count leads straight into the next scan, making the screen a continuous
				// counting loop.
				scanIsbn("");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reads the amount already recorded for this book on the current bill; with no row,
	 * tv_hadnumber stays blank.
	 */
	private void getHdpdsl(){
		String sql = "select 盘点库存 from 批量盘点细 where 单号='"
				+ quoteSql(pdBillNo) + "' and 自编号='" + quoteSql(mBookid) + "'";
		DbConnection.doSqlQuery(this, sql,
			 new OnSqlExcuteListener() {
					
					@Override
					public void onSqlExcuteFinish(JSONArray result) {
						Message msg = new Message();
						msg.obj = result;
						msg.what = SHOWHADPDNUMBER;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onSqlExecuteError(String errMsg) {
						
					}
				});
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String quoteSql(String value) {
		// Null passes through unchanged, e.g. O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	private void updateSl(String sql){
		DbConnection.doSqlQuery(this, sql,new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				mHandler.sendEmptyMessage(UPDATEOK);
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				// A failed save shows the error and posts no UPDATEOK, so scanning does not
				// restart.
				MyUtils.showPrompt(context, "盘点数量保存失败！\n" + errMsg);
			}
		});
	}

	public String createSQl(String fdNo,String billNo,String bookId,int sl) {	
		// Fills each placeholder in the update template; the bill number and book id are quoted,
		// and the count goes in as plain digits, e.g. 3 becomes "3".
		String sql=MainUi.piandian_updatesql.replace("__fdNo__", fdNo).replace("__billNo__", quoteSql(billNo)).replace("__bookId__", quoteSql(bookId)).replace("__sl__", sl+"");		
		return sql;
	}

	@Override
	protected void onPause() {
		super.onPause();
		BraverixBarcode.getInstance().onPause();
		EventLogReport.onEvent(context, "onPause", this.getClass().getName() + "批量盘点");
		// Detaching the callback while paused means serial scans no longer call scanIsbn on this
		// hidden screen; onResume attaches it again.
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		EventLogReport.onEvent(context, "onResume", this.getClass().getName() + "批量盘点");
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
	}

	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx", getLocalClassName() + "串口数据:" + text);
		// Serial text is treated as the code to look up, which opens book selection for that code.
		scanIsbn(text);
	}

}
