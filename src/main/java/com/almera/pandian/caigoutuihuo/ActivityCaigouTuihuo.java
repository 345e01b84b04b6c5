/*
 * Runs a purchase-return screen where the user picks a provider, adds books by camera, UART or
 * list selection, and saves the bill to the database. A chosen provider is required before any
 * book lookup; each book lookup fills the detail panel and opens a quantity dialog, whose answer
 * triggers a refund-rate query and then adds a row to the adapter. The running totals in the
 * fields are kept in step with the adapter rows by incremental updates, full recalculation and
 * deletion callbacks. Database callbacks are funnelled through mHandler. Saving runs in a fixed
 * chain: stock check, bill number creation, placeholder substitution, one batched SQL execution,
 * then a SAVE_FINISHED message.
 */
package com.almera.pandian.caigoutuihuo;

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
import com.almera.db.utils.OnCheckKcFinish;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.pandian.SelectProviderActivity;
import com.almera.pandian.caigou.SelectProviderBookActivity;
import com.almera.pandian.caigoutuihuo.buffer.CaigouTuihuoJsonToObject;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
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

/**
 * Acts as the capture, quantity-input, row-delete, UART and pay listener for the helpers it opens,
 * so their results all return to methods of this activity.
 */
public class ActivityCaigouTuihuo extends Activity implements CaptureListener, InputDlgListener,
        CaigouRowDataDeleteListener, UartComInputCallBack, PayDlgListener {
    /**
     * Passed to MyUtils.createDatacombineSql with every insert statement built for this bill.
     */
    static final int frmid = 24;
    static final String formName = "CaigouTuihuo";
    /**
     * Placeholder bill number written into every insert; createBillNo swaps it for the real number
     * once one has been allocated, so it must not collide with real bill numbers.
     */
    static final String EMPTY_BILLNO = "__nonebillno__";
    /**
     * Message codes handled by mHandler; SHOWBOOKINFO, SHOWCLIENTINFO and SAVE_FINISHED carry a
     * payload in msg.obj, while the others only trigger an action.
     */
    static final int SHOWBOOKINFO = 1001;
    static final int QUERYBOOK = 1003;
    static final int QUERYCLIENT = 1004;
    static final int SHOWCLIENTINFO = 1005;
    static final int DELETEONEROW = 1007;
    static final int SAVE_FINISHED = 2001;

    TextView tv_title;
    int billId = 0;
    String isbn = "";
    /**
     * Per-book state filled by the lookup in the SHOWBOOKINFO handler and by onInputFinish, then
     * copied into a row by afterInput; clearInfo resets part of it before each new lookup.
     */
    String currBookid = "";
    String currProviderId = "";
    int currNumber;
    float currMy;
    float currSy;
    String currProviderName = "";
    /**
     * Defaults to 1 so that, when no buy price is known, afterInput's currMy * currDiscount leaves
     * the amount unchanged.
     */
    float currDiscount = 1;
    float currSellPrice = 0;
    int currBookPackage;
    float currRefundrate;
    float currStandardRefundRate;
    Context context;
    boolean isOnlyShowZaiXiao;

    DoPrint doPrint;

    LinearLayout linearSumary;
    LinearLayout linear_bookdetails;

    TextView tv_id;
    TextView tv_isbn;
    TextView tv_name;
    TextView tv_price;
    TextView tv_author;
    TextView tv_publisher;
    TextView tv_discount;
    TextView tv_sellprice;
    TextView tv_kc;
    TextView tv_totalnumber;
    TextView tv_totalsy;
    TextView tv_totalmy;
    TextView tv_clientid;
    TextView tv_clientname;
    TextView tv_fendian;
    float bookPrice;
    int currKc;

    Button buttonScan;
    Button buttonInput;
    Button bt_showselect;
    Button buttonPay;
    Button buttonPrint;
    ListView listview;
    AdapterCaigouTuihuo adapter;

    int currRealBao;
    int currRealCe;
    /**
     * Running totals shown in the summary panel; they must match the sum over adapter rows, which
     * afterInput, deleOneRowData and reCalculateTotals each maintain.
     */
    int totalNumber = 0;
    float totalMy = 0;
    float totalSy = 0;
    float currTotaldebt = 0;

    /**
     * Also gates row editing in onItemClick, the pay button, printing, and whether onScanFinish
     * starts a fresh bill.
     */
    int editMode = 0;    // 0: editing a new bill, 1: the bill has been saved
    /**
     * Pieces of the save batch; createSaveSql builds them with EMPTY_BILLNO and createBillNo
     * rewrites all three before saveDataTodb joins them.
     */
    String chirldSql = "";
    String mainSql = "";
    String datacombineSql = "";
    String savedBillNo = "";

    String payback;
    String cash;
    int payType;

    /**
     * Uses the row id as an index into the adapter's list, so ids are expected to match list
     * positions; saved bills ignore taps.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
            final CaigouTuihuoRowData trowData = adapter.getDataList().get((int) id);
            Log.d("lyx", "onItemClick:" + id);
            Log.d("lyx", "onItemClick:" + trowData.getBookname());
            if (editMode == 0) {
                // The dialog result goes to updateNumeric, which changes the row in the adapter
                // and then recomputes every total from scratch.
                DiscountAndNumberDialog.show(context, trowData.getDiscount(), trowData.getBookprice(), trowData.getSellprice(), trowData.getBuynumber(), "进价:", new DiscountNmberDlgListener() {
                    @Override
                    public void discountNumberInputFinish(float discount, float sellprice, int num) {
                        updateNumeric(id, num, discount, sellprice);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_caigoutuihuo);

        context = this;
        ViewGroup viewRoot = (ViewGroup)findViewById(R.id.linearRoot);
        // Rescales text sizes across the whole layout tree before individual views are looked up.
        AutoResizeText.resizeText(viewRoot);

        linear_bookdetails = (LinearLayout) findViewById(R.id.linearBookDetails);
        linearSumary = (LinearLayout) findViewById(R.id.linearSumary);

        // The summary panel and the book detail panel share space; only one is visible at a time,
        // and showTotals and the SHOWBOOKINFO handler switch between them.
        linearSumary.setVisibility(View.VISIBLE);
        linear_bookdetails.setVisibility(View.GONE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u91c7\u8d2d\u9000\u8d27");
        isOnlyShowZaiXiao=false;
        tv_fendian=(TextView)findViewById(R.id.tv_fendian);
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
        tv_kc = (TextView) findViewById(R.id.tv_kc);
        tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
        tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
        tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);
        tv_clientid = (TextView) findViewById(R.id.tv_fdid);
        tv_clientname = (TextView) findViewById(R.id.tv_fdname);

        buttonScan = (Button) findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string tells scanIsbn to start a hardware or camera scan rather than
                // look up a known code.
                scanIsbn("");
            }
        });

        buttonInput = (Button) findViewById(R.id.buttonInput);
        buttonInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputIsbn();
            }
        });

        bt_showselect = (Button) findViewById(R.id.bt_showselect);
        bt_showselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen provider id is stored and handed to the adapter right away, while the
                // name and debt lookup is started through the handler via QUERYCLIENT.
                SelectProviderActivity.show(context, new CaptureListener() {
                    @Override
                    public void onScanFinish(final String result) {
                        currProviderId = result;
                        adapter.setCurrProviderId(currProviderId);
                        Message msg = new Message();
                        msg.what = QUERYCLIENT;
                        mHandler.sendMessage(msg);
                    }
                },MainUi.curCompanyId);
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        // formName and this activity are given to the adapter; the activity receives row deletions
        // through onShowRowDataDeleted.
        adapter = new AdapterCaigouTuihuo(context, formName, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);

        buttonPrint = (Button) findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
            }
        });

        buttonPay = (Button) findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button before saving so a second tap cannot start a second save;
                // every end of the chain (save result, stock-check error, bill-number error, empty
                // bill, cancel) turns it back on. Cash and payback are passed as "0" with pay type
                // 0.
                if (editMode == 0) {
                    buttonPay.setEnabled(false);
                    onPayFinish("0", "0", 0);
                } else {
                    Toast.makeText(ActivityCaigouTuihuo.this, "\u5df2\u7ecf\u4fdd\u5b58\u8fc7\u4e86 \uff01", Toast.LENGTH_LONG).show();
                }
            }
        });

        doPrint = DoPrint.getInstance(this);
        // Runs after the adapter exists, because restoring a cached bill fills the adapter.
        checkNoSaveBill();
    }

    private void checkNoSaveBill(){
        // Offer to restore a cached bill that was never saved
        final String billList = CacheSharedPreferences.getBillList(context, formName);
        // An empty cached list means nothing to restore and no dialog is shown.
        if (!billList.equals("")) {
            GLog.d("\u6709\u4fdd\u5b58\u7684\u5355 ");
            GLog.d(billList);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user has to either restore or clear the cached bill.
            builder.setMessage("\u6709\u672a\u4fdd\u5b58\u7684\u5355\uff01")
                    .setCancelable(false)
                    .setPositiveButton("\u8c03\u51fa\u6765", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Restores rows, provider id and provider name from the cache, then
                            // rebuilds the totals from the restored rows, since the running totals
                            // start at zero.
                            adapter.setmData(CaigouTuihuoJsonToObject.jsonToList(billList));
                            currProviderId = CacheSharedPreferences.getClientId(context, formName);
                            tv_clientid.setText(currProviderId);
                            adapter.setCurrProviderId(currProviderId);
                            currProviderName = CacheSharedPreferences.getClientName(context, formName);
                            tv_clientname.setText(currProviderName);
                            reCalculateTotals();
                        }
                    })
                    .setNeutralButton("\u6e05\u9664", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing removes both the cached rows and the cached provider.
                            CacheSharedPreferences.deleteBillList(context, formName);
                            CacheSharedPreferences.deleteBillClient(context, formName);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void print() {
        // Printing needs savedBillNo, which exists only after a successful save (editMode 1).
        if (editMode != 0) {
            doPrint.print(savedBillNo, DoPrint.CAIGOUTUIHUO);
        } else {
            MyUtils.showPrompt(this, "请先保存再打印");
        }
    }

    /**
     * The adapter changes first and totals are then rebuilt from all rows, so the summary reflects
     * the new quantity, discount and price.
     */
    private void updateNumeric(long id, int newNumeric, float discount, float sellPrice) {
        adapter.updateNumeric(id, newNumeric, discount, sellPrice);
        reCalculateTotals();
    }

    /**
     * Rebuilds totals by summing every adapter row, e.g. rows with quantities 3 and 2 and code
     * amounts 37.5 and 20 give totalNumber 5 and totalMy 57.5.
     */
    private void reCalculateTotals() {
        totalNumber = 0;
        totalMy = 0;
        totalSy = 0;

        for (CaigouTuihuoRowData dr : adapter.getDataList()) {
            totalNumber = totalNumber + dr.getBuynumber();
            totalMy = totalMy + dr.getMy();
            totalSy = totalSy + dr.getSy();
        }

        showTotals();
    }

    /**
     * Resets the detail panel and per-book state before a new lookup; currDiscount returns to 1
     * and currSellPrice to 0 so values from the previous book don't carry over.
     */
    private void clearInfo() {
        tv_id.setText("");
        tv_isbn.setText("");
        tv_name.setText("");
        tv_author.setText("");
        tv_publisher.setText("");
        tv_price.setText("");
        tv_kc.setText("");
        currBookid = "";
        currDiscount = 1;
        currSellPrice = 0;
        isbn = "";
    }

    /**
     * Opens the provider's book list for manual selection; the choice comes back through
     * onScanFinish.
     */
    private void inputIsbn() {
        if (checkCleentIdIsOk()) {
            clearInfo();

            SelectProviderBookActivity.show(this, this, true,MainUi.curCompanyId,currProviderName,isOnlyShowZaiXiao);
        }
    }

    /**
     * Branches on device type: on mobile with a scanner version code other than -1, an empty code
     * starts MyUtils.beginNewScan and a known code goes straight to book selection; on mobile with
     * version code -1, the selection list opens; on other devices, an empty code starts a UART
     * scan. Results return through onScanFinish or onUartReadFinish.
     */
    private void scanIsbn(String inIsbn) {
        if (checkCleentIdIsOk()) {
            clearInfo();
            if (SystemUtil.isMobile()) {
                if (MainUi.newBarcodeScanDeviceVersionCode != -1) {
                    if (inIsbn.equals("")) {
                        MyUtils.beginNewScan(this);
                    } else {
                        SelectProviderBookActivity.showSelectBook(this, this, inIsbn,MainUi.curCompanyId,currProviderName,isOnlyShowZaiXiao);
                    }
                } else {
                    SelectProviderBookActivity.show(this, this, false,MainUi.curCompanyId,currProviderName,isOnlyShowZaiXiao);
                }
            } else {
                if (inIsbn.equals("")) {
                    BraverixBarcode.getInstance().beginUartScan();
                } else {
                    SelectProviderBookActivity.showSelectBook(this, this, inIsbn,MainUi.curCompanyId,currProviderName,isOnlyShowZaiXiao);
                }
            }
        }
    }

    /**
     * Guard used before every book lookup; shows a message box and returns false while no provider
     * has been chosen.
     */
    private boolean checkCleentIdIsOk() {
        boolean isOk = true;
        if (currProviderId.equals("")) {
            MsgBoxDlig.show(this, "\u8bf7\u5148\u9009\u62e9\u4f9b\u5e94\u5546");
            isOk = false;
        }
        return isOk;
    }

    /**
     * Receives the selected book id from scanning or selection screens and starts the book lookup
     * for it.
     */
    @Override
    public void onScanFinish(String result) {
        // After a save, the next scanned book starts a new bill
        if (editMode == 1) {
            editMode = 0;
            clearData();
        }
        // The id is shown before the query returns; the detail fields stay empty until
        // SHOWBOOKINFO arrives.
        currBookid = result;
        tv_id.setText(result);
        queryBook();
    }

    /**
     * Empties the adapter and zeroes the totals, blanking the summary text rather than showing 0.
     */
    private void clearData() {
        adapter.clear();
        totalNumber = 0;
        totalMy = 0;
        totalSy = 0;
        tv_totalnumber.setText("");
        tv_totalmy.setText("");
        tv_totalsy.setText("");
    }

    /**
     * Fills the SQL template by placeholder substitution; book id, provider id and provider name
     * pass through sqlText to double single quotes. The result goes to SHOWBOOKINFO via the
     * handler, and errors are ignored, so a failed lookup shows nothing.
     */
    private void queryBook() {
        String sql = MainUi.caigoutuihuo_showbookdetailsql.replace("__companyid__", MainUi.curCompanyId)
                .replace("__bookid__", sqlText(currBookid)).replace("__providerid__", sqlText(currProviderId)).replace("__providername__", sqlText(currProviderName));
        DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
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

    /**
     * The result is posted as SHOWCLIENTINFO, which fills the provider name and debt and caches
     * them.
     */
    private void queryClientInfo() {
        String sql = MainUi.caigoutuihuo_queryproviderInfosql.replace("__mClientId__", sqlText(currProviderId));
        DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = SHOWCLIENTINFO;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                Log.d("lyx", "onSqlExecuteError " + errMsg);
            }
        });

    }

    /**
     * Non-numeric input falls back to quantity 1; currMy is the list price times quantity rounded
     * to two decimals, e.g. price 12.5 with quantity 3 gives 37.5.
     */
    @Override
    public void onInputFinish(String text) {
        String tNumber;
        if (MyUtils.isNumeric(text)) {
            tNumber = text;
        } else {
            tNumber = "1";
        }
        currNumber = Integer.parseInt(tNumber);
        currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice * currNumber));
        // The refund-rate query takes the provider, the book and this line's code amount; the
        // returned returndrate column is stored in currRefundrate.
        String sql = "select dbo.fun_\u53d6\u5f97\u4f9b\u8d27\u5546\u5f53\u524d\u9000\u8d27\u7387('" + sqlText(currProviderId) + "','" + sqlText(currBookid) + "','" + currMy + "','(Auto)') as returndrate";
        DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                int length = result.length();
                // afterInput runs only when a row came back and parsed; an empty result or a parse
                // failure means no row is added for this book.
                if (length > 0) {
                    try {
                        JSONObject oj = result.getJSONObject(0);
                        currRefundrate = (float) oj.getDouble("returndrate");
                        afterInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                Log.d("lyx", "onSqlExecuteError " + errMsg);
            }
        });
    }

    /**
     * A nonzero buy price wins: quantity 3 at buy price 8.2 gives currSy 24.6; otherwise currSy is
     * currMy times the discount, e.g. 37.5 × 0.6 = 22.5. The running totals are increased here
     * instead of being recomputed.
     */
    private void afterInput() {
        if (currSellPrice != 0) {
            currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber * currSellPrice));
        } else {
            currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currMy * currDiscount));
        }
        totalNumber = totalNumber + currNumber;
        totalMy = totalMy + currMy;
        totalSy = totalSy + currSy;

        // Splits the quantity into whole packages and loose copies, e.g. 25 copies with package
        // size 10 give 2 + 5, shown as 2+5(10); a package size of 0 gives 0+0(0) and avoids
        // division by zero.
        if (currBookPackage != 0) {
            currRealBao = currNumber / currBookPackage;
            currRealCe = currNumber % currBookPackage;
        } else {
            currRealBao = 0;
            currRealCe = 0;
        }
        showTotals();

        final CaigouTuihuoRowData showRowData = new CaigouTuihuoRowData();
        showRowData.setBookid(currBookid);
        showRowData.setBookname(tv_name.getText().toString());
        showRowData.setBookprice(bookPrice);
        showRowData.setBuynumber(currNumber);
        // The row discount is read back from the detail panel text set in SHOWBOOKINFO, while
        // currDiscount is stored separately as the sell discount.
        showRowData.setDiscount(Float.parseFloat(tv_discount.getText().toString()));
        showRowData.setIsbn(tv_isbn.getText().toString());
        showRowData.setMy(currMy);
        showRowData.setSy(currSy);
        showRowData.setKc(currKc);
        showRowData.setBookpackage(currBookPackage);
        showRowData.setRealbao(currRealBao);
        showRowData.setRealce(currRealCe);
        showRowData.setBaoche(currRealBao + "+" + currRealCe + "(" + currBookPackage + ")");
        // An empty price field is left out, so the row keeps whatever price it was created with.
        if (!tv_price.getText().toString().equals("")) {
            showRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));
        }
        showRowData.setPublisher(tv_publisher.getText().toString());
        showRowData.setSelldiscount(currDiscount);
        showRowData.setSellprice(currSellPrice);
        showRowData.setStandardRefundRate(currStandardRefundRate);
        showRowData.setRefundRate(currRefundrate);

        adapter.addNew(showRowData);
        // Scrolls to the last item so the newly added row is visible.
        listview.smoothScrollToPosition(listview.getCount()-1);

    }

    /**
     * Always switches back to the summary panel, so calling it also hides the book details.
     */
    private void showTotals() {
        linearSumary.setVisibility(View.VISIBLE);
        linear_bookdetails.setVisibility(View.GONE);
        tv_totalnumber.setText("" + totalNumber);
        tv_totalmy.setText("" + MyUtils.decimalFormat.format(totalMy));
        tv_totalsy.setText("" + MyUtils.decimalFormat.format(totalSy));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration and removal of the UART callback mirror onResume, so barcode readings reach
        // this activity only while it is in the foreground.
        BraverixBarcode.getInstance().onPause();
        EventLogReport.onEvent(context, "onPause", getClass().getName() + tv_title.getText().toString());
        RSBTBroadcastReceiver.setUartComInputCallBack(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraverixBarcode.getInstance().onResume(this);
        EventLogReport.onEvent(context, "onResume", getClass().getName() + tv_title.getText().toString());
        RSBTBroadcastReceiver.setUartComInputCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doPrint.onDestroy();
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so every message,
     * including results from database callbacks, is handled on that thread where views may be
     * changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWBOOKINFO:
                    JSONArray result = (JSONArray) msg.obj;
                    try {
                        JSONObject oj;
                        int length = result.length();
                        // An empty result leaves the screen unchanged and opens no quantity
                        // dialog.
                        if (length > 0) {
                            linearSumary.setVisibility(View.GONE);
                            linear_bookdetails.setVisibility(View.VISIBLE);
                            oj = result.getJSONObject(0);
                            tv_id.setText(currBookid);
                            tv_isbn.setText(oj.getString("isbn"));
                            tv_name.setText(oj.getString("name"));
                            currKc = oj.getInt("kc");
                            tv_kc.setText("" + currKc);
                            tv_publisher.setText("" + oj.getString("publisher"));
                            bookPrice = (float) oj.getDouble("price");
                            tv_price.setText("" + bookPrice);
                            tv_author.setText("" + oj.getString("author"));
                            currDiscount = (float) oj.getDouble("discount");
                            // The buy price is stored in currSellPrice, which afterInput prefers
                            // over the discount when it is nonzero.
                            currSellPrice = (float) oj.getDouble("buyprice");
                            tv_discount.setText("" + currDiscount);

                            tv_sellprice.setText("" + currSellPrice);
                            currBookPackage = oj.getInt("package");
                            currStandardRefundRate = (float) oj.getDouble("refundrate");

                            // The numeric dialog reports back to onInputFinish, continuing the
                            // add-row chain.
                            MyDialog.show(ActivityCaigouTuihuo.this, "\u8f93\u5165\u6570\u91cf", ActivityCaigouTuihuo.this,InputType.TYPE_CLASS_NUMBER);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOWCLIENTINFO:
                    JSONArray clientInfo = (JSONArray) msg.obj;
                    try {
                        JSONObject oj;
                        int length = clientInfo.length();
                        if (length > 0) {
                            oj = clientInfo.getJSONObject(0);
                            tv_clientid.setText(oj.getString("clientid"));
                            currProviderName = oj.getString("clientname");
                            currTotaldebt = (float) oj.getDouble("totaldebt");
                            tv_clientname.setText(currProviderName);

                            // Caches the provider so checkNoSaveBill can restore it together with
                            // an unsaved bill.
                            CacheSharedPreferences.saveBillClient(context, formName, oj.getString("clientid"), oj.getString("clientname"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case QUERYBOOK:
                    queryBook();
                    break;
                case QUERYCLIENT:
                    queryClientInfo();
                    break;
                case DELETEONEROW:
                    deleOneRowData((CaigouTuihuoRowData) msg.obj);
                    break;
                case SAVE_FINISHED:
                    String msgstr = (String) msg.obj;
                    // An empty string means success. Success clears the cached bill and provider
                    // and switches to editMode 1, which enables printing and blocks further pay
                    // taps and row edits. Any other string is the database error, shown to the
                    // user.
                    if (msgstr.equals("")) {
                        Toast.makeText(ActivityCaigouTuihuo.this, "\u4fdd\u5b58\u6570\u636e\u6210\u529f \uff01", Toast.LENGTH_LONG).show();
                        CacheSharedPreferences.deleteBillList(context, formName);
                        CacheSharedPreferences.deleteBillClient(context, formName);
                        editMode = 1;
                    } else {
                        msgstr = "\u4fdd\u5b58\u6570\u636e\u5931\u8d25 \uff01" + "\n" + msgstr;
                        MyUtils.showPrompt(ActivityCaigouTuihuo.this, msgstr);
                    }
                    break;
            }
        }
    };

    @Override
    public void onUartReadFinish(String text) {
        scanIsbn(text);
    }

    @Override
    public void onShowRowDataDeleted(CaigouTuihuoRowData lingRowData) {
        Message msg = new Message();
        msg.what = DELETEONEROW;
        msg.obj = lingRowData;
        mHandler.sendMessage(msg);
    }

    /**
     * Subtracts the removed row's quantity and amounts from the running totals instead of summing
     * again, e.g. removing a row of 3 copies from total 5 leaves 2.
     */
    private void deleOneRowData(CaigouTuihuoRowData showRowData) {
        totalNumber = totalNumber - showRowData.getBuynumber();
        totalMy = totalMy - showRowData.getMy();
        totalSy = totalSy - showRowData.getSy();
        showTotals();
    }

    @Override
    public void onPayFinish(String cash, String payback, int payType) {
        // Non-numeric cash or payback values fall back to "0".
        if (MyUtils.isNumeric(cash)) {
            this.cash = cash;
        } else {
            this.cash = "0";
        }
        if (MyUtils.isNumeric(payback)) {
            this.payback = payback;
        } else {
            this.payback = "0";
        }
        this.payType = payType;

        createSaveSql();
    }

    @Override
    public void goToQcodePay() {

    }

    @Override
    public void onPayCancel() {
        buttonPay.setEnabled(true);
    }

    /**
     * Builds one insert per adapter row with sequence numbers starting at 1, plus a matching
     * datacombine statement for each. It also builds an OR-joined condition over every row for the
     * stock check. An empty adapter leaves tWhere empty, so nothing is saved and the pay button is
     * re-enabled.
     */
    private void createSaveSql() {
        chirldSql = "";
        datacombineSql = "";
        String tWhere = "";
        mainSql = "";

        List<CaigouTuihuoRowData> mData = adapter.getDataList();
        CaigouTuihuoRowData rowData;
        for (int i = 0; i < mData.size(); i++) {
            rowData = mData.get(i);

            String tOneRowSql = "insert into \u8fdb\u8d27\u9000\u8d27\u7ec6(\u5355\u53f7,\u5e8f\u53f7,\u81ea\u7f16\u53f7,\u5b9a\u4ef7,\u6298\u6263,\u5e93\u5b58,\u6570\u91cf,\u7801\u6d0b,\u5b9e\u6d0b,\u4ed3\u4f4d,\u5305\u518c,\u5f53\u524d\u9000\u8d27\u7387) values('" + EMPTY_BILLNO + "'," +
                    (i + 1) + ",'" + sqlText(rowData.getBookid()) + "'," + rowData.getBookprice() + "," + rowData.getDiscount() + "," + rowData.getKc() + "," + rowData.getBuynumber() +
                    "," + rowData.getMy() + "," + rowData.getSy() + ",'" + MainUi.curCompanyId + "','" + rowData.getBaoche() + "'," + rowData.getRefundRate() + ")";
            if (chirldSql.equals("")) {
                chirldSql = tOneRowSql;
                datacombineSql = MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
            } else {
                chirldSql = chirldSql + "\n" + tOneRowSql;
                datacombineSql = datacombineSql + "\n" + MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
            }
            // Condition matching rows whose stock is below the quantity being returned
            if (tWhere.equals("")) {
                tWhere = "(\u4ed3\u4f4d\u4e66\u76ee\u8d44\u6599.\u81ea\u7f16\u53f7='" + sqlText(rowData.getBookid()) + "' and \u4ed3\u4f4d\u4e66\u76ee\u8d44\u6599.\u5e93\u5b58\u91cf<" + rowData.getBuynumber() + ")";
            } else {
                tWhere = tWhere + "or (\u4ed3\u4f4d\u4e66\u76ee\u8d44\u6599.\u81ea\u7f16\u53f7='" + sqlText(rowData.getBookid()) + "' and \u4ed3\u4f4d\u4e66\u76ee\u8d44\u6599.\u5e93\u5b58\u91cf<" + rowData.getBuynumber() + ")";
            }
        }
        if (!tWhere.equals("")) {
            // The stock check's success callback moves on to createBillNo without looking at the
            // returned rows; an error only re-enables the pay button.
            DbConnection.checkKc(this, tWhere, new OnCheckKcFinish() {
                @Override
                public void onCheckFinish(JSONArray result) {
                    createBillNo();

                }

                @Override
                public void onCheckKcError(String msg) {
                    buttonPay.setEnabled(true);
                }

            });
            // Average discount is totalSy / totalMy, e.g. 22.5 / 37.5 = 0.6, left at 0 when
            // totalMy is 0 so the division is avoided.
            float avgDiscount = 0;
            if (totalMy != 0) {
                avgDiscount = totalSy / totalMy;
            }
            // The main insert also writes totalSy as the receivable amount, the average unit price
            // as totalSy / totalNumber, and the discount amount as totalMy − totalSy, e.g. 37.5 −
            // 22.5 = 15.
            mainSql = "insert into \u8fdb\u8d27\u9000\u8d27\u4e3b(\u5355\u53f7,\u9500\u70b9\u7f16\u53f7,\u65e5\u671f,\u4f9b\u8d27\u5546\u7f16\u53f7,\u603b\u7801\u6d0b,\u603b\u5b9e\u6d0b,\u64cd\u4f5c\u5458,\u603b\u6570\u91cf,\u5e94\u6536\u91d1\u989d,\u5e73\u5747\u6298\u6263,\u5e73\u5747\u5355\u4ef7,\u6298\u6263\u989d,\u9000\u8d27\u7c7b\u522b,poweruserid) values('" + EMPTY_BILLNO + "','" + MainUi.curCompanyId + "','" + MyUtils.getCurrDateTime() + "','" + currProviderId + "'," + totalMy + "," + totalSy + ",'" + MainUi.curUserName + "'," + totalNumber + "," + totalSy
                    + "," + MyUtils.twodecimalFormat.format(avgDiscount) + "," + (totalSy / totalNumber) + "," + (totalMy - totalSy) + ",'\u6b63\u5e38','" + MainUi.curUserId + "')";
            // Swaps the raw provider id for its quote-doubled form. The match is anchored on the
            // surrounding quotes and the totalMy value that follows it, so only the provider
            // column is affected.
            mainSql = mainSql.replace("','" + currProviderId + "'," + totalMy + ",", "','" + sqlText(currProviderId) + "'," + totalMy + ",");

            // The main insert's datacombine entry is placed ahead of those for the rows.
            datacombineSql = MyUtils.createDatacombineSql(mainSql, frmid, MainUi.curCompanyId) + "\n" + datacombineSql;
        } else {
            buttonPay.setEnabled(true);
        }
    }

    /**
     * Doubles each single quote for use inside a quoted SQL literal, e.g. O'Neil becomes O''Neil;
     * null is returned unchanged.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Requests a new bill number and then rewrites the placeholder in all three SQL pieces, so the
     * main table, detail rows and datacombine entries all share one bill number; failure only
     * re-enables the pay button.
     */
    public void createBillNo() {
        DbConnection.createBillNo(this, "\u8fdb\u8d27\u9000\u8d27", "\u8fdb\u8d27\u9000\u8d27\u4e3b", new OnBillnoCreateFinish() {
            @Override
            public void onCreateFinish(String newBiilNo) {
                // Stored so print can later print this exact bill.
                savedBillNo = newBiilNo;
                chirldSql = chirldSql.replace(EMPTY_BILLNO, newBiilNo);
                mainSql = mainSql.replace(EMPTY_BILLNO, newBiilNo);
                datacombineSql = datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
                saveDataTodb();
            }

            @Override
            public void onCreateError() {
                buttonPay.setEnabled(true);
            }
        });
    }

    /**
     * Sends the main insert, detail inserts and datacombine statements as one newline-separated
     * batch in a single doSqlQuery call. Both outcomes post SAVE_FINISHED, with an empty string
     * for success or the error text, and re-enable the pay button.
     */
    private void saveDataTodb() {
        String tSql = mainSql + "\n" + chirldSql + "\n" + datacombineSql + "\n" + "select 0 as ok";
        DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                Message msg = new Message();
                msg.what = SAVE_FINISHED;
                msg.obj = "";
                mHandler.sendMessage(msg);
                buttonPay.setEnabled(true);
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                Message msg = new Message();
                msg.what = SAVE_FINISHED;
                msg.obj = errMsg;
                mHandler.sendMessage(msg);
                buttonPay.setEnabled(true);
            }
        });
    }
}
