/*
 * Builds a stock transfer slip: the user picks a receiving branch, adds books by scanning or
 * searching, enters a quantity for each, then saves the slip to the database and prints it. Branch
 * and book lookups go through DbConnection and post their JSON results to mHandler, which fills
 * the detail panel and then opens the quantity dialog. onInputFinish turns the entered quantity
 * into a row in AdapterDiaoBoDan, and the totals are rebuilt from that list. Saving is a chain:
 * createSaveSql builds the inserts with a placeholder bill number, checkKc runs a stock check,
 * createBillNo substitutes the real number and saveDataTodb sends one batch. editMode is shared by
 * all of these: 0 allows row edits and saving, 1 allows printing, and the next book scanned after
 * a save starts a fresh slip.
 */
package com.almera.pandian.diaobodan;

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
import com.almera.pandian.SelectBookActivity;
import com.almera.pandian.SelectFendanActivity;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
import com.almera.pandian.diaobodan.buffer.DiaoBoDanJsonToObject;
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
 * Acts as the listener for five callbacks: book ids chosen by the picker screens, quantity input,
 * row deletion in the adapter, serial-port barcodes and the save action.
 */
public class ActivityDiaoBoDan extends Activity implements CaptureListener, InputDlgListener
        , DiaoBoDanRowDataDeleteListener, UartComInputCallBack, PayDlgListener {

    /**
     * Placeholder written into every generated insert; createBillNo swaps it for the real bill
     * number once the database has issued one.
     */
    static final String EMPTY_BILLNO = "__nonebillno__";
    int billId = 0;
    /**
     * Form code passed to MyUtils.createDatacombineSql with every insert statement.
     */
    static final int frmid = 200;
    /**
     * Key under which the unsaved bill and its branch are cached, also handed to the adapter.
     */
    static final String formName = "DiaoBoDan";
    String isbn = "";
    Context context;
    /**
     * Message codes for mHandler, so database and picker results reach the UI through one switch.
     */
    static final int SHOWBOOKINFO = 1001;
    static final int QUERYBOOK = 1003;
    static final int QUERYCLIENT = 1004;
    static final int DELETEONEROW = 1007;
    static final int SHOWCLIENTINFO = 1005;
    static final int SAVE_FINISHED = 2001;
    /**
     * The curr* fields describe the book now being added; they are filled by SHOWBOOKINFO and read
     * by onInputFinish to build the row.
     */
    String currBookid = "";
    /**
     * Receiving branch id; empty means no branch is chosen, and checkCleentIdIsOk then blocks
     * scanning and input.
     */
    String currFdId = "";
    float currDiscount = 1;
    float currSellPrice = 0f;
    int currKc;
    int currShouHuoKc;
    float bookPrice;
    int currNumber;
    float currMy;
    float currSy;
    int currRealBao;
    int currRealCe;
    int currBookPackage;

    LinearLayout linear_bookdetails;
    LinearLayout linearSumary;

    /**
     * Slip totals over all rows; the totalPackage pair counts whole packs and leftover single
     * copies.
     */
    int totalNumber = 0;
    float totalMy = 0f;
    float totalSy = 0f;
    int totalPackage = 0;
    int totalPackageEnd = 0;

    boolean isOnlyShowZaiXiao;
    TextView tv_title, tv_id, tv_isbn, tv_name, tv_author, tv_publisher, tv_kc, tv_shouhuokc
            , tv_discount, tv_sellprice, tv_price, tv_fdid, tv_fdname, tv_fendian, tv_totalnumber, tv_totalmy, tv_totalsy;
    Button buttonScan, buttonInput, buttonPrint, buttonSave, bt_showselect;
    ListView listview;
    AdapterDiaoBoDan adapter;
    DoPrint doPrint;
    int editMode = 0; //0新增 1已保存
    /**
     * The three SQL strings built by createSaveSql and completed by createBillNo; they must stay
     * fields because the bill number arrives in a later callback.
     */
    String chirldSql = "";
    String mainSql = "";
    String datacombineSql = "";
    String savedBillNo = "";
    int payType;
    String cash;
    String payback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_diaobodan);
        context = this;
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        // Rescales the text sizes under the root layout before the individual views are looked up.
        AutoResizeText.resizeText(viewRoot);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("调拨单");
        tv_fendian = (TextView) findViewById(R.id.tv_fendian);
        // Shows the current company id; it is the sending side in the saved header and rows.
        tv_fendian.setText(MainUi.curCompanyId);
        linear_bookdetails = (LinearLayout) findViewById(R.id.linearBookDetails);
        linearSumary = (LinearLayout) findViewById(R.id.linearSumary);
        linearSumary.setVisibility(View.VISIBLE);
        // The summary panel and the book detail panel take turns on screen: details show while a
        // book is being added, and the summary shows again after showTotals.
        linear_bookdetails.setVisibility(View.GONE);
        isOnlyShowZaiXiao = false;
        tv_title.getPaint().setFakeBoldText(true);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_isbn = (TextView) findViewById(R.id.tv_isbn);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_publisher = (TextView) findViewById(R.id.tv_publisher);
        tv_kc = (TextView) findViewById(R.id.tv_kc);
        tv_shouhuokc = (TextView) findViewById(R.id.tv_shouhuokc);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_sellprice = (TextView) findViewById(R.id.tv_sellprice);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
        tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
        tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);
        tv_fdid = (TextView) findViewById(R.id.tv_fdid);
        tv_fdname = (TextView) findViewById(R.id.tv_fdname);


        buttonScan = (Button) findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanIsbn("");
            }
        });
        buttonInput = (Button) findViewById(R.id.buttonInput);
        buttonInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputIsbn();
            }
        });

        bt_showselect = (Button) findViewById(R.id.bt_showselect);
        bt_showselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the branch picker; the chosen id comes back through onScanFinish and
                // triggers QUERYCLIENT, so the branch name is shown once the database query
                // returns.
                SelectFendanActivity.show(context, new CaptureListener() {
                    @Override
                    public void onScanFinish(String result) {
                        currFdId = result;
                        Message msg = new Message();
                        msg.what = QUERYCLIENT;
                        mHandler.sendMessage(msg);
                    }
                }, MainUi.curCompanyId);
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        adapter = new AdapterDiaoBoDan(context, formName, this);
        listview.setAdapter(adapter);
        // Tapping a row reopens its discount and quantity, but only while the slip is unsaved.
        listview.setOnItemClickListener(onItemClickListener);

        buttonPrint = (Button) findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
        buttonSave = (Button) findViewById(R.id.buttonPay);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button first so a second tap cannot start a second save; every
                // failing step of the chain, the pay cancel and the final save result turn it back
                // on.
                if (editMode == 0) {
                    buttonSave.setEnabled(false);
                    // Skips any payment dialog and calls onPayFinish with zero cash, zero change
                    // and pay type 0.
                    onPayFinish("0", "0", 0);
                } else {
                    Toast.makeText(ActivityDiaoBoDan.this, "已经保存过单了 ！", Toast.LENGTH_LONG).show();
                }
            }
        });
        doPrint = DoPrint.getInstance(this);
        // Runs last so the adapter already exists when a cached bill is restored into it.
        checkNoSaveBill();
    }

    /**
     * If a bill list is cached under formName, asks whether to restore it or drop it; the dialog
     * cannot be dismissed, so the user must pick one.
     */
    private void checkNoSaveBill() {
        final String billList = CacheSharedPreferences.getBillList(context, formName);
        if (!billList.equals("")) {
            GLog.d("有保存的单 ");
            GLog.d(billList);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDiaoBoDan.this);
            builder.setMessage("有未保存的单！").setCancelable(false)
                    .setPositiveButton("调出来", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Restores the rows and the cached branch, then rebuilds the totals
                            // from the restored list so the summary matches it.
                            adapter.setmData(DiaoBoDanJsonToObject.jsonToList(billList));
                            tv_fdid.setText(CacheSharedPreferences.getClientId(context, formName));
                            tv_fdname.setText(CacheSharedPreferences.getClientName(context, formName));
                            currFdId = tv_fdid.getText().toString().trim();
                            reCalculateTotals();
                        }
                    }).setNeutralButton("清除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Drops both the cached rows and the cached branch, so they do not come back
                    // on the next launch.
                    CacheSharedPreferences.deleteBillList(context, formName);
                    CacheSharedPreferences.deleteBillClient(context, formName);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Printing needs a saved slip, because it prints by savedBillNo, which only the save chain
     * sets.
     */
    private void print() {
        if (editMode != 0) {
            doPrint.print(savedBillNo, DoPrint.DIAOBODAN);
        } else {
            MyUtils.showPrompt(this, "请先保存再打印");
        }
    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view
                , int position, long id) {
            // Uses the row id as the index into the adapter's list.
            DiaoBoDanRowData trowData = adapter.getDataList().get((int) id);
            Log.d("lyx", "onItemClick:" + id);
            Log.d("lyx", "onItemClick:" + trowData.getBookname());
            if (editMode == 0) {
                DiscountAndNumberDialog.show(context, trowData.getDiscount(), trowData.getBookprice(), trowData.getSellprice(), trowData.getBuynumber(), "售价:"
                        , new DiscountNmberDlgListener() {

                            @Override
                            public void discountNumberInputFinish(float Discount, float sellprice, int Numeric) {
                                updateNumeric(id, Numeric, Discount, sellprice);
                            }
                        });
            }
        }
    };

    /**
     * Updates the row in the adapter, then recomputes all totals from the list instead of
     * adjusting them by the difference.
     */
    private void updateNumeric(long id, int newNumeric, float discount, float sellPrice) {
        adapter.updateNumeric(id, newNumeric, discount, sellPrice);
        reCalculateTotals();
    }

    /**
     * Resets the five totals and sums them again over every row. For example, rows of 25 and 10
     * copies give totalNumber 35; an empty list shows zeros.
     */
    private void reCalculateTotals() {
        totalNumber = 0;
        totalMy = 0f;
        totalSy = 0f;
        totalPackage = 0;
        totalPackageEnd = 0;
        for (DiaoBoDanRowData dRow : adapter.getDataList()) {
            totalNumber += dRow.getBuynumber();
            totalMy += dRow.getMy();
            totalSy += dRow.getSy();
            totalPackage += dRow.getRowPackage();
            totalPackageEnd += dRow.getRowPackageEnd();
        }
        showTotals();
    }

    /**
     * Fills the branch id into the query template and posts the result as SHOWCLIENTINFO; a query
     * error leaves the branch labels unchanged.
     */
    private void queryFendanInfo() {
        String sql = MainUi.diaobodan_queryfendanInfosql.replace("__mClientId__", currFdId);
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

            }
        });
    }

    /**
     * Resets the detail labels and the current book fields before a new lookup; a discount of 1
     * and a sell price of 0 are the defaults.
     */
    private void clearInfo() {
        tv_id.setText("");
        tv_isbn.setText("");
        tv_name.setText("");
        tv_author.setText("");
        tv_publisher.setText("");
        tv_kc.setText("");
        tv_shouhuokc.setText("");
        tv_price.setText("");
        currBookid = "";
        currDiscount = 1f;
        currSellPrice = 0f;
        isbn = "";
    }

    /**
     * Opens the book picker in its first mode (flag true), after making sure a receiving branch is
     * set.
     */
    private void inputIsbn() {
        if (checkCleentIdIsOk()) {
            clearInfo();
            SelectBookActivity.show(ActivityDiaoBoDan.this, ActivityDiaoBoDan.this, true, MainUi.curCompanyId, isOnlyShowZaiXiao);
        }
    }

    /**
     * Chooses the scan path. On a mobile device with the newer scanner, an empty code starts a
     * scan and a given code goes to the book chooser; with version code -1 the picker opens in its
     * second mode (flag false). On other devices an empty code starts a serial-port scan and a
     * given code goes to the book chooser.
     */
    private void scanIsbn(String inIsbn) {
        if (checkCleentIdIsOk()) {
            clearInfo();
            if (SystemUtil.isMobile()) {
                if (MainUi.newBarcodeScanDeviceVersionCode != -1) {
                    if (inIsbn.equals("")) {
                        MyUtils.beginNewScan(this);
                    } else {
                        SelectBookActivity.showSelectBook(ActivityDiaoBoDan.this, ActivityDiaoBoDan.this, inIsbn, MainUi.curCompanyId, isOnlyShowZaiXiao);
                    }
                } else {
                    SelectBookActivity.show(ActivityDiaoBoDan.this, ActivityDiaoBoDan.this, false, MainUi.curCompanyId, isOnlyShowZaiXiao);
                }
            } else {
                if (inIsbn.equals("")) {
                    BraverixBarcode.getInstance().beginUartScan();
                } else {
                    SelectBookActivity.showSelectBook(ActivityDiaoBoDan.this, ActivityDiaoBoDan.this, inIsbn, MainUi.curCompanyId, isOnlyShowZaiXiao);
                }
            }
        }
    }

    private boolean checkCleentIdIsOk() {
        if (currFdId.equals("")) {
            MsgBoxDlig.show(this, "请先选择收货分店");
            return false;
        }
        return true;
    }

    /**
     * Receives a book id from the picker. If the last slip was already saved, it first resets to a
     * new slip and clears the list, so new rows never join a saved bill.
     */
    @Override
    public void onScanFinish(String result) {
        if (editMode == 1) {
            editMode = 0;
            clearData();
        }
        currBookid = result;
        tv_id.setText(result);
        queryBook();
    }

    private void clearData() {
        adapter.clear();
        totalNumber = 0;
        totalMy = 0f;
        totalSy = 0f;
        totalPackage = 0;
        totalPackageEnd = 0;
        tv_totalnumber.setText("");
        tv_totalmy.setText("");
        tv_totalsy.setText("");
    }

    /**
     * Fills the company, book and receiving-branch ids into the detail query; the result includes
     * the stock on both sides and the pack size. Errors are ignored, so nothing is shown.
     */
    private void queryBook() {
        String sql = MainUi.diaobodan_showbookdetailsql
                .replace("__companyid__", MainUi.curCompanyId)
                .replace("__bookid__", currBookid)
                .replace("__currfdid__", currFdId);
        DbConnection.doSqlQuery(ActivityDiaoBoDan.this, sql, new OnSqlExcuteListener() {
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
     * Created while the activity is built, so its messages are handled on the activity's main
     * thread, where every view change in the switch runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWBOOKINFO:
                    JSONArray result = (JSONArray) msg.obj;
                    try {
                        int length = result.length();
                        // An empty result means the book was not found: the panels stay as they
                        // are and no quantity dialog opens.
                        if (length > 0) {
                            linearSumary.setVisibility(View.GONE);
                            linear_bookdetails.setVisibility(View.VISIBLE);
                            JSONObject oj = result.getJSONObject(0);
                            tv_id.setText(currBookid);
                            tv_isbn.setText(oj.getString("isbn"));
                            tv_name.setText(oj.getString("name"));
                            currKc = oj.getInt("kc");
                            tv_kc.setText("" + currKc);
                            currShouHuoKc = oj.getInt("shouhuokc");
                            tv_shouhuokc.setText("" + currShouHuoKc);
                            tv_publisher.setText("" + oj.getString("publisher"));
                            bookPrice = (float) oj.getDouble("price");
                            tv_price.setText("" + bookPrice);
                            tv_author.setText("" + oj.getString("author"));
                            currDiscount = (float) oj.getDouble("discount");
                            // The sell price is the discount times the list price, rounded by
                            // twodecimalFormat. For example, 0.8 × 25 gives 20.0.
                            currSellPrice = Float.parseFloat(MyUtils.twodecimalFormat.format(currDiscount * bookPrice));
                            tv_discount.setText("" + currDiscount);
                            tv_sellprice.setText("" + currSellPrice);
                            currBookPackage = oj.getInt("package");
                            // Asks for the quantity; the answer comes back through onInputFinish.
                            MyDialog.show(ActivityDiaoBoDan.this, "输入数量", ActivityDiaoBoDan.this, InputType.TYPE_CLASS_NUMBER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case QUERYBOOK:
                    queryBook();
                    break;

                case QUERYCLIENT:
                    queryFendanInfo();
                    break;

                case SHOWCLIENTINFO:
                    JSONArray clientInfo = (JSONArray) msg.obj;
                    try {
                        int length = clientInfo.length();
                        if (length > 0) {
                            JSONObject oj = clientInfo.getJSONObject(0);
                            tv_fdid.setText(oj.getString("companyid"));
                            tv_fdname.setText(oj.getString("companyname"));
                            // Caches the confirmed branch so an unfinished bill can be restored
                            // with it later.
                            CacheSharedPreferences.saveBillClient(context, formName, oj.getString("companyid")
                                    , oj.getString("companyname"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SAVE_FINISHED:
                    String msgstr = (String) msg.obj;
                    // An empty string means success: the cached bill and branch are dropped and
                    // editMode turns to 1, which allows printing and blocks a second save.
                    if (msgstr.equals("")) {
                        Toast.makeText(ActivityDiaoBoDan.this, "保存数据成功 ！", Toast.LENGTH_LONG).show();
                        CacheSharedPreferences.deleteBillList(context, formName);
                        CacheSharedPreferences.deleteBillClient(context, formName);
                        editMode = 1;
                    } else {
                        MyUtils.showPrompt(ActivityDiaoBoDan.this, "保存数据失败 ！\n" + msgstr);
                    }
                    break;
                case DELETEONEROW:
                    deleOneRowData((DiaoBoDanRowData) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Text that is not numeric falls back to a quantity of 1.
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
        // Gross value uses the list price, and net value uses the sell price when one is set,
        // otherwise gross times discount. For example, 25 copies at 25 with sell price 20 give
        // 625.0 and 500.0.
        currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice * currNumber));
        if (currSellPrice != 0f) {
            currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currNumber * currSellPrice));
        } else {
            currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currMy * currDiscount));
        }
        totalNumber += currNumber;
        totalMy += currMy;
        totalSy += currSy;
        // Splits the quantity into whole packs and leftover copies. For example, 25 copies with a
        // pack size of 10 give 2 packs and 5 copies, shown as "2+5(10)". A pack size of 0 gives 0
        // and 0 and avoids dividing by zero.
        if (currBookPackage != 0) {
            currRealBao = currNumber / currBookPackage;
            currRealCe = currNumber % currBookPackage;
            totalPackage += currRealBao;
            totalPackageEnd += currRealCe;
        } else {
            currRealBao = 0;
            currRealCe = 0;
        }

        // Shows the sums increased by this row; reCalculateTotals below then recomputes them from
        // the full list after the row is added.
        showTotals();
        DiaoBoDanRowData showRowData = new DiaoBoDanRowData();
        showRowData.setBookid(currBookid);
        showRowData.setBookname(tv_name.getText().toString());
        showRowData.setBookprice(bookPrice);
        showRowData.setBuynumber(currNumber);
        // The row discount is read back from the label that SHOWBOOKINFO filled, while the sell
        // discount comes from the field itself.
        showRowData.setDiscount(Float.parseFloat(tv_discount.getText().toString()));
        showRowData.setIsbn(tv_isbn.getText().toString());
        showRowData.setMy(currMy);
        showRowData.setSy(currSy);
        showRowData.setKc(currKc);
        showRowData.setShouHuoKc(currShouHuoKc);
        showRowData.setRealbao(currRealBao);
        showRowData.setRealce(currRealCe);
        showRowData.setBookpackage(currBookPackage);
        showRowData.setBaoche(currRealBao + "+" + currRealCe + "(" + currBookPackage + ")");
        showRowData.setRowPackage(currRealBao);
        showRowData.setRowPackageEnd(currRealCe);
        if (!tv_price.getText().toString().equals("")) {
            showRowData.setPrice(Float.parseFloat(tv_price.getText().toString()));
        }
        showRowData.setPublisher(tv_publisher.getText().toString());
        showRowData.setSelldiscount(currDiscount);
        showRowData.setSellprice(currSellPrice);
        adapter.addNew(showRowData);
        reCalculateTotals();
        // Scrolls so the newly added row is visible at the bottom.
        listview.smoothScrollToPosition(listview.getCount() - 1);
    }

    /**
     * Switches back to the summary panel and shows the current totals.
     */
    private void showTotals() {
        linearSumary.setVisibility(View.VISIBLE);
        linear_bookdetails.setVisibility(View.GONE);
        tv_totalnumber.setText("" + totalNumber);
        tv_totalmy.setText(MyUtils.decimalFormat.format(totalMy) + "元");
        tv_totalsy.setText(MyUtils.decimalFormat.format(totalSy) + "元");
    }

    /**
     * Stops receiving serial-port barcodes while the screen is in the background; onResume
     * registers this activity again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BraverixBarcode.getInstance().onPause();
        EventLogReport.onEvent(context, "onPause", this.getClass().getName() + tv_title.getText().toString());
        RSBTBroadcastReceiver.setUartComInputCallBack(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraverixBarcode.getInstance().onResume(this);
        EventLogReport.onEvent(context, "onResume", this.getClass().getName() + tv_title.getText().toString());
        RSBTBroadcastReceiver.setUartComInputCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doPrint.onDestroy();
    }

    /**
     * Serial-port text is handled as a scanned code; since it is not empty, scanIsbn sends it to
     * the book chooser.
     */
    @Override
    public void onUartReadFinish(String text) {
        Log.d("lyx", this.getLocalClassName() + "串口数据:" + text);
        scanIsbn(text);
    }

    /**
     * The adapter reports a deleted row; handling goes through mHandler so the totals change on
     * the main thread.
     */
    @Override
    public void onShowRowDataDeleted(DiaoBoDanRowData lingRowData) {
        Message msg = new Message();
        msg.what = DELETEONEROW;
        msg.obj = lingRowData;
        mHandler.sendMessage(msg);
    }

    /**
     * Takes the removed row's figures off the running totals instead of summing the list again;
     * the list itself is held by the adapter.
     */
    private void deleOneRowData(DiaoBoDanRowData showRowData) {
        totalNumber -= showRowData.getBuynumber();
        totalMy -= showRowData.getMy();
        totalSy -= showRowData.getSy();
        totalPackage -= showRowData.getRowPackage();
        totalPackageEnd -= showRowData.getRowPackageEnd();
        showTotals();
    }

    /**
     * Values that are not numeric are stored as "0"; the save SQL is then built.
     */
    @Override
    public void onPayFinish(String cash, String payback, int payType) {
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

    /**
     * A cancelled payment lets the user tap save again.
     */
    @Override
    public void onPayCancel() {
        buttonSave.setEnabled(true);
    }

    /**
     * Builds one insert per row, numbered from 1, with the placeholder bill number, the sending
     * company and the receiving branch. It also builds a condition that matches any row whose
     * stock is less than its quantity. An empty list yields no condition, so nothing is saved and
     * the button turns back on.
     */
    private void createSaveSql() {
        chirldSql = "";
        datacombineSql = "";
        String tWhere = "";
        mainSql = "";
        List<DiaoBoDanRowData> mData = adapter.getDataList();
        for (int i = 0; i < mData.size(); i++) {
            DiaoBoDanRowData rowData = mData.get(i);
            String tOneRowSql = "insert into 调拨单细" +
                    "(单号,序号,自编号,定价,库存量,收货店库存,数量,码洋,折扣,实洋,包册,发货仓位,收货仓位,包,册) values(" +
                    "'" + EMPTY_BILLNO + "'," +
                    (i + 1) + "," +
                    "'" + rowData.getBookid() + "'," +
                    rowData.getBookprice() + "," +
                    rowData.getKc() + "," +
                    rowData.getShouHuoKc() + "," +
                    rowData.getBuynumber() + "," +
                    rowData.getMy() + "," +
                    rowData.getDiscount() + "," +
                    rowData.getSy() +
                    ",'" + rowData.getBaoche() + "','" +
                    MainUi.curCompanyId + "','" +
                    currFdId + "'," +
                    rowData.getRealbao() + "," +
                    rowData.getRealce() +
                    ")";
            // Inserts are joined with newlines; each one also gets a matching statement from
            // createDatacombineSql in a parallel string.
            if (chirldSql.equals("")) {
                chirldSql = tOneRowSql;
                datacombineSql = MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
            } else {
                chirldSql = chirldSql + "\n" + tOneRowSql;
                datacombineSql = datacombineSql + "\n" + MyUtils.createDatacombineSql(tOneRowSql, frmid, MainUi.curCompanyId);
            }
            if (tWhere.equals("")) {
                tWhere = "(仓位书目资料.自编号='" + rowData.getBookid() + "' and 仓位书目资料.库存量<" + rowData.getBuynumber() + ")";
            } else {
                tWhere = tWhere + "or (仓位书目资料.自编号='" + rowData.getBookid() + "' and 仓位书目资料.库存量<" + rowData.getBuynumber() + ")";
            }
        }
        if (!tWhere.equals("")) {
            // The stock check reports either a result or an error; a result continues to
            // createBillNo, while an error turns the save button back on and ends the save.
            DbConnection.checkKc(this, tWhere, new OnCheckKcFinish() {
                @Override
                public void onCheckFinish(JSONArray result) {
                    createBillNo();
                }

                @Override
                public void onCheckKcError(String msg) {
                    buttonSave.setEnabled(true);
                }
            });
            // The header insert carries the slip totals, the operator and the current date and
            // time, with the same placeholder bill number.
            mainSql = "insert into 调拨单主" +
                    "(单号,销点编号,日期,收货销点,总数量,总码洋,总实洋,操作员,总包数,总包尾数,poweruserid) values(" +
                    "'" + EMPTY_BILLNO + "'," +
                    "'" + MainUi.curCompanyId + "'," +
                    "'" + MyUtils.getCurrDateTime() + "'," +
                    "'" + currFdId + "'," +
                    totalNumber + "," +
                    totalMy + "," +
                    totalSy + ",'" + MainUi.curUserName + "'," +
                    totalPackage + "," +
                    totalPackageEnd + ",'" +
                    MainUi.curUserId + "'" +
                    ")";
            // The header's statement is placed in front of the row statements, so it runs first
            // within that part of the batch.
            datacombineSql = MyUtils.createDatacombineSql(mainSql, frmid, MainUi.curCompanyId) + "\n" + datacombineSql;
        } else {
            buttonSave.setEnabled(true);
        }
    }

    /**
     * Requests a new bill number, then replaces the placeholder in all three SQL strings before
     * saving; a failure turns the save button back on.
     */
    public void createBillNo() {
        DbConnection.createBillNo(this, "调拨单", "调拨单主", new OnBillnoCreateFinish() {
            @Override
            public void onCreateFinish(String newBiilNo) {
                savedBillNo = newBiilNo;
                chirldSql = chirldSql.replace(EMPTY_BILLNO, newBiilNo);
                mainSql = mainSql.replace(EMPTY_BILLNO, newBiilNo);
                datacombineSql = datacombineSql.replace(EMPTY_BILLNO, newBiilNo);
                saveDataTodb();
            }

            @Override
            public void onCreateError() {
                buttonSave.setEnabled(true);
            }
        });
    }

    /**
     * Sends header, rows and the matching statements as one newline-joined query, ending with a
     * select so that the call returns a result set.
     */
    private void saveDataTodb() {
        String tSql = mainSql + "\n" + chirldSql + "\n" + datacombineSql + "\n" + "select 0 as ok";
        DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                // Both outcomes post SAVE_FINISHED: an empty string for success, or the error text
                // for failure.
                Message msg = new Message();
                msg.what = SAVE_FINISHED;
                msg.obj = "";
                mHandler.sendMessage(msg);
                buttonSave.setEnabled(true);
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                Message msg = new Message();
                msg.what = SAVE_FINISHED;
                msg.obj = errMsg;
                mHandler.sendMessage(msg);
                buttonSave.setEnabled(true);
            }
        });
    }
}
