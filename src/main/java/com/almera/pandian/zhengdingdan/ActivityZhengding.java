/*
 * Runs a purchase-order entry screen: the user picks a client, adds books by camera, serial
 * scanner or list selection, enters a quantity for each and saves the whole list as one order.
 * Choosing a book calls queryBook, whose result opens a quantity dialog, and onInputFinish then
 * adds a row and updates the running totals. Saving goes createSaveSql, then createBillNo, then
 * saveDataTodb: the SQL is built with a placeholder bill number, which is swapped for a newly
 * issued number before one batched query runs. Database callbacks post Message codes to mHandler,
 * so view updates happen in the handler's queue. editMode gates editing, saving and printing, and
 * a row list cached in CacheSharedPreferences can be restored at startup.
 */
package com.almera.pandian.zhengdingdan;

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
import com.almera.pandian.zhengdingdan.buffer.ZhengdingJsonToObject;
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
 * Serves as the callback target for every screen it opens: book selection returns through
 * onScanFinish, quantity input through onInputFinish, serial scanner text through
 * onUartReadFinish, adapter deletions through onShowRowDataDeleted and payment results through
 * onPayFinish or onPayCancel.
 */
public class ActivityZhengding extends Activity implements CaptureListener, InputDlgListener,ZhengdingRowDataDeleteListener,UartComInputCallBack,PayDlgListener {
    public static final String formName = "zhengdingdan";
    /**
     * Passed to MyUtils.createDatacombineSql with every insert statement built in createSaveSql.
     */
    static final int frmid = 15;
    int billId = 0;
    String isbn = "";
    String currBookid = "";
    String currClientId = "";
    /**
     * Price from the last book query; onInputFinish multiplies it by the quantity to get the row's
     * my value.
     */
    float bookPrice;
    /**
     * Used for a row's sy only when currSellPrice is 0; clearInfo resets it to 1.
     */
    float currDiscount = 1;
    int currNumber;
    int currKc;
    float currMy;
    float currSy;
    /**
     * A value of 0 means the book has no sell price, so onInputFinish uses the discount instead
     * and createSaveSql writes SQL null.
     */
    float currSellPrice=0;
    int currRealBao;
    int currRealCe;
    int currBookPackage;
    /**
     * Running totals that grow in onInputFinish, shrink in deleOneRowData, and are rebuilt from
     * every row by reCalculateTotals.
     */
    int totalNumber=0;
    float totalMy=0;
    float totalSy=0;

    TextView tv_totalmy;
    TextView tv_totalsy;
    TextView tv_title;

    LinearLayout linearSumary;
    TextView tv_clientid;
    TextView tv_clientname;
    ListView listview;
    AdapterZhengding adapter;
    Button buttonInput;
    Button buttonPay;
    LinearLayout linear_bookdetails;
    Button buttonScan;
    Button bt_showselect;
    TextView tv_id;
    Context context;

    TextView tv_isbn;
    TextView tv_name;
    TextView tv_price;
    TextView tv_kc;
    TextView tv_totalnumber;

    TextView tv_author;
    TextView tv_sellprice;
    TextView tv_publisher;
    TextView tv_discount;

    DoPrint doPrint;

    TextView tv_fendian;

    Button buttonPrint;

    /**
     * Message codes read by mHandler; callbacks post these instead of touching views directly.
     */
    static final int SHOWBOOKINFO = 1001;
    static final int QUERYBOOK = 1003;
    static final int QUERYCLIENT = 1004;
    static final int SHOWCLIENTINFO = 1005;
    static final int DELETEONEROW = 1007;

    static final int SAVE_FINISHED = 2001;

    /**
     * Rows can be edited and saved only while this is 0. A successful save sets it to 1, which
     * allows printing, and the next chosen book sets it back to 0 and clears the list.
     */
    int editMode = 0;//0新建 1已保存

    /**
     * Filled by createSaveSql, patched with the real bill number in createBillNo and joined in
     * saveDataTodb; createSaveSql empties all three before each build.
     */
    String chirldSql = "";
    String mainSql = "";
    String datacombineSql = "";

    /**
     * Written into every statement before the bill number exists, then replaced by plain text
     * substitution, so this exact text must not occur in any row data.
     */
    static final String EMPTY_BILLNO = "__nonebillno__";
    /**
     * Bill number issued by the last createBillNo call; print sends it to the printer.
     */
    String savedBillNo="";

    /**
     * Stored by onPayFinish from the values passed in.
     */
    int payType;
    String cash;
    String payback;

    ViewGroup viewRoot;

    /**
     * Set to false in onCreate and passed unchanged to each SelectBookActivity call.
     */
    boolean isOnlyShowZaiXiao;
    /**
     * The clicked row's id is used directly as the index into the adapter's list. The edit dialog
     * opens only while editMode is 0 and returns a new discount, sell price and quantity for that
     * row.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
            ZhengdingRowData trowData = adapter.getmData().get((int) id);
            Log.d("lyx","onItemClick:"+id);
            Log.d("lyx","onItemClick:"+trowData.getBookname());
            if (editMode==0){
                DiscountAndNumberDialog.show(context, trowData.getDiscount(), trowData.getBookprice(), trowData.getSellprice(), trowData.getBuynumber(), "售价:", new DiscountNmberDlgListener() {
                    @Override
                    public void discountNumberInputFinish(float discount, float sellprice, int num) {
                        updateNumeric(id, num, discount, sellprice);
                    }
                });
            }
        }
    };
    /**
     * Lets the adapter change the row, then recomputes the totals from all rows rather than
     * adjusting them by the difference.
     */
    private void updateNumeric(long id, int newNumeric,float discount,float sellPrice) {
        adapter.updateNumeric(id, newNumeric,discount,sellPrice);
        reCalculateTotals();
    }


    /**
     * Sums every row from zero, so rows of 3 and 2 copies give totalNumber 5 whatever the totals
     * were before. Called after a row edit and after restoring a cached list.
     */
    private void reCalculateTotals() {
        totalNumber=0;
        totalMy=0;
        totalSy=0;
        for (ZhengdingRowData dRow: adapter.getmData()){
            totalNumber+= dRow.getBuynumber();
            totalMy+=dRow.getMy();
            totalSy+=dRow.getSy();
        }
        showTotals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time the form is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_zhengding);
        context = this;
        viewRoot=(ViewGroup) findViewById(R.id.linearRoot);

        AutoResizeText.resizeText(viewRoot);



        linear_bookdetails=(LinearLayout) findViewById(R.id.linearBookDetails);
        linearSumary=(LinearLayout) findViewById(R.id.linearSumary);
        // The summary and book-detail panels swap places: SHOWBOOKINFO shows the details and
        // showTotals brings the summary back.
        linearSumary.setVisibility(View.VISIBLE);
        linear_bookdetails.setVisibility(View.GONE);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("征订单");
        isOnlyShowZaiXiao=false;

        tv_fendian=(TextView) findViewById(R.id.tv_fendian);
        tv_fendian.setText(MainUi.curCompanyId);

        tv_title.getPaint().setFakeBoldText(true);


        tv_id=(TextView) findViewById(R.id.tv_id);
        tv_isbn=(TextView) findViewById(R.id.tv_isbn);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_author=(TextView) findViewById(R.id.tv_author);
        tv_publisher=(TextView) findViewById(R.id.tv_publisher);
        tv_discount=(TextView) findViewById(R.id.tv_discount);
        tv_sellprice=(TextView) findViewById(R.id.tv_sellprice);
        tv_price=(TextView) findViewById(R.id.tv_price);
        tv_kc=(TextView) findViewById(R.id.tv_kc);
        tv_totalnumber=(TextView) findViewById(R.id.tv_totalnumber);
        tv_totalmy=(TextView) findViewById(R.id.tv_totalmy);
        tv_totalsy=(TextView) findViewById(R.id.tv_totalsy);

        tv_clientid=(TextView) findViewById(R.id.tv_fdid);
        tv_clientname=(TextView) findViewById(R.id.tv_fdname);

        buttonScan=(Button) findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanIsbn("");
            }

        });

        buttonInput=(Button) findViewById(R.id.buttonInput);
        buttonInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputIsbn();
            }

        });

        bt_showselect=(Button) findViewById(R.id.bt_showselect);
        bt_showselect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen client id is stored at once, which unlocks scanning. The name labels
                // change only after QUERYCLIENT runs queryClientInfo and its result comes back.
                SelectClientActivity.show(context, new CaptureListener() {

                    @Override
                    public void onScanFinish(String result) {
                        currClientId =result;
                        Message msg=new Message();
                        msg.what=QUERYCLIENT;
                        mHandler.sendMessage(msg);
                    }
                }, MainUi.curCompanyId);
            }
        });

        listview=(ListView) findViewById(R.id.listview);
        // The activity is handed in as the adapter's row-delete listener.
        adapter=new AdapterZhengding(context,this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);


        buttonPrint=(Button) findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                print();
            }
        });

        buttonPay=(Button) findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving needs a new, non-empty bill. The button is disabled to stop a second save
                // and is enabled again on pay cancel, on a bill-number error and after the save
                // query ends. onPayFinish is called directly with zero amounts.
                if (editMode==0){
                    if (adapter.getmData().size()==0){
                        Toast.makeText(ActivityZhengding.this, "没有要保存的书！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    buttonPay.setEnabled(false);
                    onPayFinish("0", "0", 0);
                }else{
                    Toast.makeText(ActivityZhengding.this, "已经保存过单了 ！", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Released again in onDestroy.
        doPrint = DoPrint.getInstance(this);
        // Runs last because restoring a cached list needs the adapter and labels created above.
        checkNoSaveBill();
    }

    /**
     * An empty cached list means there is nothing to offer. Otherwise a dialog that can't be
     * dismissed offers to load the rows into the adapter, restore the client labels, set
     * currClientId from the label so scanning works, and recompute totals, or to delete both cache
     * entries.
     */
    private void checkNoSaveBill() {
        final String billList = CacheSharedPreferences.getBillList(context, formName);
        if (!billList.equals("")) {
            GLog.d("有保存的单 ");
            GLog.d(billList);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("有未保存的单！")
                    .setCancelable(false)
                    .setPositiveButton("调出来", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            adapter.setmData(ZhengdingJsonToObject.jsonToList(billList));
                            tv_clientid.setText(CacheSharedPreferences.getClientId(context, formName));
                            tv_clientname.setText(CacheSharedPreferences.getClientName(context, formName));
                            currClientId = tv_clientid.getText().toString().trim();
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

    /**
     * Printing requires a saved bill, because the printer is given savedBillNo.
     */
    private void print(){
        if (editMode!=0) {
            doPrint.print(savedBillNo, DoPrint.ZHENGDING);
        }else{
            MyUtils.showPrompt(this, "请先保存再打印");
        }
    }


    /**
     * Resets the detail labels and the current book state before a new selection, so values from
     * the previous book don't carry into the next row.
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
        isbn="";
    }

    /**
     * Requires a client first; opens the book list with true, while scanIsbn's fallback passes
     * false.
     */
    private void inputIsbn() {
        if (checkCleentIdIsOk()) {
            clearInfo();
            SelectBookActivity.show(this, this, true, MainUi.curCompanyId,isOnlyShowZaiXiao);
        }
    }

    /**
     * An empty code starts a hardware scan and a code that was passed in goes straight to book
     * selection. On mobile devices the camera scan is used only when
     * newBarcodeScanDeviceVersionCode is not -1; otherwise the selection list opens. Other devices
     * use the serial scanner.
     */
    private void scanIsbn(String inIsbn){
        if (checkCleentIdIsOk()) {
            clearInfo();
            if (SystemUtil.isMobile()){
                if (MainUi.newBarcodeScanDeviceVersionCode != -1) {
                    if (inIsbn.equals("")) {
                        MyUtils.beginNewScan(this);
                    } else {
                        SelectBookActivity.showSelectBook(this, this, inIsbn, MainUi.curCompanyId, isOnlyShowZaiXiao);
                    }
                }else{
                    SelectBookActivity.show(this, this, false, MainUi.curCompanyId,isOnlyShowZaiXiao);
                }
            }else{
                if (inIsbn.equals("")) {
                    BraverixBarcode.getInstance().beginUartScan();
                } else {
                    SelectBookActivity.showSelectBook(this, this, inIsbn, MainUi.curCompanyId,isOnlyShowZaiXiao);
                }
            }
        }
    }

    /**
     * Returns false and shows a message when no client has been chosen.
     */
    private boolean checkCleentIdIsOk() {
        boolean checkOk = true;
        if (currClientId.equals("")){
            checkOk=false;
            MsgBoxDlig.show(this, "请先选择客户");
        }
        return checkOk;
    }

    /**
     * The result is a book id. If the current bill was already saved, it stays on screen until
     * this point, and then the rows and totals are cleared to start a new bill.
     */
    @Override
    public void onScanFinish(String result) {
        if (editMode==1){
            editMode=0;
            clearData();
        }
        currBookid =result;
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

    /**
     * Fills the query template's placeholders with the company, book and client ids and posts the
     * result as SHOWBOOKINFO. On a query error nothing further happens.
     */
    private void queryBook() {
        String sql=MainUi.pixiaotuihuo_querybookdetailsql.replace("__mCompanyId__",MainUi.curCompanyId).replace("__mBookid__",quoteSqlText(currBookid)).replace("__mClientId__",quoteSqlText(currClientId));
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

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal; for example
     * O'Neil becomes O''Neil, and null stays null.
     */
    private static String quoteSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Created as a field while the activity is built, so it handles messages on that thread's
     * looper, where the views can be updated.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only the first result row is read. An empty result leaves the summary panel
                // showing and opens no dialog. Any missing column lands in the catch and also
                // skips the quantity dialog, whose result would otherwise arrive in onInputFinish.
                case SHOWBOOKINFO:
                    JSONArray result=(JSONArray) msg.obj;
                    int length;
                    try {
                        length = result.length();
                        if (length>0) {
                            linearSumary.setVisibility(View.GONE);
                            linear_bookdetails.setVisibility(View.VISIBLE);
                            JSONObject oj = result.getJSONObject(0);
                            tv_id.setText(currBookid);
                            tv_isbn.setText(oj.getString("isbn"));
                            tv_name.setText(oj.getString("name"));
                            currKc = oj.getInt("kc");
                            tv_kc.setText(""+ currKc);
                            tv_publisher.setText(""+ oj.getString("publisher"));
                            bookPrice = (float) oj.getDouble("price");
                            tv_price.setText(""+bookPrice);
                            tv_author.setText(""+oj.getString("author"));
                            currDiscount=(float) oj.getDouble("批销折扣");
                            currSellPrice=(float) oj.getDouble("批销价");
                            tv_discount.setText(""+currDiscount);
                            tv_sellprice.setText(""+currSellPrice);
                            currBookPackage=oj.getInt("package");
                            MyDialog.show(ActivityZhengding.this, "输入数量", ActivityZhengding.this, InputType.TYPE_CLASS_NUMBER);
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
                // currClientId was already set when the client was chosen; this updates the labels
                // and caches the client for a later restore.
                case SHOWCLIENTINFO:
                    result=(JSONArray) msg.obj;
                    try {
                        length = result.length();
                        if (length>0) {
                            JSONObject oj = result.getJSONObject(0);
                            tv_clientid.setText(oj.getString("clientid"));
                            tv_clientname.setText(oj.getString("clientname"));
                            CacheSharedPreferences.saveBillClient(context,formName,oj.getString("clientid"),oj.getString("clientname"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Subtracts the deleted row's values from the running totals.
                case DELETEONEROW:
                    deleOneRowData((ZhengdingRowData)msg.obj);
                    break;
                // An empty string means success: the cached list and client are dropped and
                // editMode becomes 1. Any other text is the error, and editMode stays 0 so the
                // user can save again.
                case SAVE_FINISHED:
                    String msgstr=(String) msg.obj;
                    if (msgstr.equals("")){
                        Toast.makeText(ActivityZhengding.this, "保存数据成功 ！", Toast.LENGTH_LONG).show();
                        CacheSharedPreferences.deleteBillList(context,formName);
                        CacheSharedPreferences.deleteBillClient(context,formName);
                        editMode=1;
                    }else{
                        MyUtils.showPrompt(ActivityZhengding.this, "保存数据失败 ！\n"+msgstr);
                    }
                    break;
            }
        }
    };

    /**
     * Posts a successful result as SHOWCLIENTINFO; errors are only logged.
     */
    private void queryClientInfo() {
        String sql=MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", quoteSqlText(currClientId));
        DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {

            @Override
            public void onSqlExecuteError(String errMsg) {
                Log.d("lyx","onSqlExecuteError "+errMsg);
            }

            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                Log.d("lyx","queryClientInfo_onSqlExcuteFinish");
                Message msg=new Message();
                msg.obj=result;
                msg.what=SHOWCLIENTINFO;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Non-numeric input counts as 1. For example, price 12.5 and quantity 4 give my 50.00. With
     * sell price 0 and discount 0.8, sy is 40.00; with sell price 9, sy is 36.00.
     */
    @Override
    public void onInputFinish(String text) {
        String tNumber;
        if (MyUtils.isNumeric(text)){
            tNumber=text;
        }else{
            tNumber="1";
        }
        currNumber=Integer.parseInt(tNumber);
        // Formatting to two decimals and parsing back rounds the stored value.
        currMy=Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice*currNumber));
        if (currSellPrice!=0){
            currSy=Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber*currSellPrice));
        }else{
            currSy=Float.parseFloat(MyUtils.twodecimalFormat.format(currMy*currDiscount));
        }
        totalNumber+=currNumber;
        totalMy+=currMy;
        totalSy+=currSy;

        // Splits the quantity into whole packages and loose copies, for example 25 with package 10
        // gives 2 and 5, shown as "2+5(10)". A package size of 0 gives 0 and 0, to avoid dividing
        // by zero.
        if (currBookPackage!=0){
            currRealBao=currNumber/currBookPackage;
            currRealCe=currNumber%currBookPackage;
        }else{
            currRealBao=0;
            currRealCe=0;
        }

        // Also swaps the detail panel back to the summary.
        showTotals();

        ZhengdingRowData showRowData=new ZhengdingRowData();
        showRowData.setBookid(currBookid);
        showRowData.setBookname(tv_name.getText().toString());
        showRowData.setBookprice(bookPrice);
        showRowData.setBuynumber(currNumber);
        // The discount is read back from the label that SHOWBOOKINFO filled from currDiscount.
        showRowData.setDiscount( Float.parseFloat(tv_discount.getText().toString()));
        showRowData.setIsbn(tv_isbn.getText().toString());
        showRowData.setMy(currMy);
        showRowData.setSy(currSy);
        showRowData.setKc(currKc);
        showRowData.setRealbao(currRealBao);
        showRowData.setRealce(currRealCe);
        showRowData.setBookpackage(currBookPackage);
        showRowData.setBaoche(currRealBao+"+"+currRealCe+"("+currBookPackage+")");
        // Skipped when the label is empty, because Float.parseFloat fails on an empty string.
        if (!tv_price.getText().toString().equals("")){
            showRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));
        }
        showRowData.setPublisher(tv_publisher.getText().toString());
        showRowData.setSelldiscount(currDiscount);
        showRowData.setSellprice(currSellPrice);

        adapter.addNew(showRowData);
        // Scrolls to the row just added.
        listview.smoothScrollToPosition(listview.getCount() - 1);
    }

    /**
     * Shows the totals on the summary panel and hides the book details.
     */
    private void showTotals() {
        linearSumary.setVisibility(View.VISIBLE);
        linear_bookdetails.setVisibility(View.GONE);
        tv_totalnumber.setText(""+totalNumber);
        tv_totalmy.setText(""+MyUtils.decimalFormat.format(totalMy));
        tv_totalsy.setText(""+MyUtils.decimalFormat.format(totalSy));
    }

    /**
     * Stops the scanner and detaches the serial callback so input doesn't reach a paused screen;
     * onResume attaches both again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BraverixBarcode.getInstance().onPause();
        EventLogReport.onEvent(context, "onPause", getClass().getName()+tv_title.getText().toString());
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

    /**
     * Scanned text is treated as a book code and, being non-empty, goes straight to book
     * selection.
     */
    @Override
    public void onUartReadFinish(String text) {
        Log.d("lyx",getLocalClassName()+"串口数据:"+text);
        scanIsbn(text);
    }

    /**
     * Deletion is posted to mHandler rather than handled here, so the totals change in the
     * handler's queue.
     */
    @Override
    public void onShowRowDataDeleted(ZhengdingRowData lingRowData) {
        Message msg =new Message();
        msg.what=DELETEONEROW;
        msg.obj=lingRowData;
        mHandler.sendMessage(msg);
    }

    private void deleOneRowData(ZhengdingRowData showRowData) {
        totalNumber-=showRowData.getBuynumber();
        totalMy-=showRowData.getMy();
        totalSy-=showRowData.getSy();
        showTotals();
    }


    /**
     * Non-numeric amounts are stored as "0"; the save then starts.
     */
    @Override
    public void onPayFinish(String cash, String payback, int payType) {
        if (MyUtils.isNumeric(cash)){
            this.cash=cash;
        }else{
            this.cash="0";
        }
        if (MyUtils.isNumeric(payback)){
            this.payback=payback;
        }else{
            this.payback="0";
        }
        this.payType=payType;
        createSaveSql();
    }

    @Override
    public void goToQcodePay() {

    }

    /**
     * Enables the pay button again after it was disabled in its click handler.
     */
    @Override
    public void onPayCancel() {
        buttonPay.setEnabled(true);
    }

    /**
     * Builds one detail insert for each row, numbered from 1, with sell price 0 written as null.
     * Each row is also wrapped by createDatacombineSql, and the statements are joined with
     * newlines. The header insert comes after the rows because it needs the final totals.
     */
    private void createSaveSql() {
        chirldSql="";
        datacombineSql="";
        mainSql="";
        List<ZhengdingRowData> mData = adapter.getmData();
        for (int i = 0; i < mData.size(); i++) {
            ZhengdingRowData rowData=mData.get(i);
            String tOneRowSql="insert into "+"购货订单细(单号,序号,自编号,定价,折扣,库存,售价,数量,码洋,实洋,包册) values("+"'"+EMPTY_BILLNO+"',"+(i+1)+","+"'"+quoteSqlText(rowData.getBookid())+"',"+rowData.getBookprice()+","+rowData.getDiscount()+",";
            tOneRowSql+=rowData.getKc()+",";
            tOneRowSql+=(rowData.getSellprice()==0?"null":rowData.getSellprice()) +",";
            tOneRowSql+=rowData.getBuynumber()+",";
            tOneRowSql+=rowData.getMy()+",";
            tOneRowSql+=rowData.getSy()+",";
            tOneRowSql+="'"+rowData.getBaoche()+"')";

            if (chirldSql.equals("")){
                chirldSql=tOneRowSql;
                datacombineSql=MyUtils.createDatacombineSql(tOneRowSql,frmid,MainUi.curCompanyId);
            }else{
                chirldSql+="\n"+tOneRowSql;
                datacombineSql+="\n"+MyUtils.createDatacombineSql(tOneRowSql,frmid,MainUi.curCompanyId);
            }
        }

        // Stays 0 when totalMy is 0; otherwise, for example, 40 / 50 gives 0.8. The average unit
        // price below is totalSy / totalNumber, so 40 / 4 gives 10.
        float avgDiscount=0;
        if (totalMy!=0){
            avgDiscount=totalSy/totalMy;
        }
        mainSql="insert into 购货订单主(单号,销点编号,日期,购货单位编号,收订总码洋,收订总实洋,操作员,收订总数量,平均折扣,平均单价,订单类型,poweruserid) values("
                +"'"+EMPTY_BILLNO+"',"
                +"'"+MainUi.curCompanyId+"',"
                +"'"+ MyUtils.getCurrDateTime()+"',"
                +"'"+quoteSqlText(currClientId)+"',"
                +totalMy+","
                +totalSy+","
                +"'"+MainUi.curUserName+"',"
                +totalNumber+","
                +MyUtils.twodecimalFormat.format(avgDiscount)+","
                +totalSy/totalNumber+","
                +"'普通','"
                +MainUi.curUserId+"')";
        // The header's combine statement is placed before those of the rows.
        datacombineSql=MyUtils.createDatacombineSql(mainSql,frmid,MainUi.curCompanyId)+"\n"+datacombineSql;
        createBillNo();
    }
    /**
     * On success, replaces the placeholder in all three buffers with the issued number and saves.
     * On error, only the pay button is enabled again, so the user can retry.
     */
    public void createBillNo(){
        DbConnection.createBillNo(this, "购货订单", "购货订单主",new OnBillnoCreateFinish() {

            @Override
            public void onCreateFinish(String newBiilNo) {
                savedBillNo =newBiilNo;
                chirldSql=chirldSql.replace(EMPTY_BILLNO, newBiilNo);
                mainSql=mainSql.replace(EMPTY_BILLNO, newBiilNo);
                datacombineSql=datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
                saveDataTodb();
            }

            @Override
            public void onCreateError() {
                buttonPay.setEnabled(true);
            }

        });
    }

    /**
     * Sends header, rows and combine statements as one batch ending in a select, so the batch
     * returns a result set. Both callbacks post SAVE_FINISHED, with the error text or an empty
     * string, and enable the button again.
     */
    private void saveDataTodb() {
        String tSql=mainSql+"\n"+chirldSql+"\n"+datacombineSql+"\nselect 0 as ok";
        DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {

            @Override
            public void onSqlExecuteError(String errMsg) {

                Message msg=new Message();
                msg.what=SAVE_FINISHED;
                msg.obj=errMsg;
                mHandler.sendMessage(msg);
                buttonPay.setEnabled(true);
            }

            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                Message msg=new Message();
                msg.what=SAVE_FINISHED;
                msg.obj="";
                mHandler.sendMessage(msg);

                buttonPay.setEnabled(true);
            }
        });

    }
}
