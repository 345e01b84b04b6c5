/*
 * Resolves a typed code, a camera scan or a given string to one book id and reports it through a
 * CaptureListener. show and showSelectBook store the request in static fields and send message
 * 1002. queryBook then fills one of four MainUi select templates and runs it through DbConnection,
 * whose result builds the adapter and sends 1001. checkIsNeedSelect then reports the single match,
 * reports an empty id after showing an alert, or starts this activity so the user can pick from
 * several rows. All state is static, so one lookup at a time is tracked, and the context must be
 * an Activity.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.util.AutoResizeText;
import com.braverix.uart.SystemUtil;

import org.json.JSONArray;

public class SelectBookActivity extends Activity {
    static Context mContext;
    ListView listView;
    static SelectBookAdapter selectBookAdapter;
    static String isbn;
    /**
     * Id reported to the listener; cleared at the start of each lookup.
     */
    static String mBookId = "";
    static CaptureListener mCaptureListener;
    static String mCompanyId;
    /**
     * mIsInputIsbn selects the forinput templates; mIsOnlyZaiXiao selects the variants without the
     * _haveall suffix.
     */
    static boolean mIsInputIsbn;
    static boolean mIsOnlyZaiXiao;

    /**
     * Reports the tapped row's id, then closes the list so control returns to the caller's screen.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            mBookId = selectBookAdapter.getBookId(position);
            mCaptureListener.onScanFinish(mBookId);
            finish();
        }
    };

    /**
     * Routes the two steps of a lookup: 1002 runs the query, and 1001 decides how to report its
     * result.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    checkIsNeedSelect();
                    break;
                case 1002:
                    Log.d("lyx", "1002");
                    queryBook();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book);
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        // The adapter must already exist; checkIsNeedSelect starts this activity only after the
        // query callback has built it.
        listView.setAdapter(selectBookAdapter);
    }

    /**
     * Typed input uses a text dialog without scanning, and scan input uses the camera; either way
     * the result is stored in isbn before 1002 is sent.
     */
    public static void show(Context context, CaptureListener captureListener,
                            final Boolean isInputIsbn, String companyId,
                            boolean isOnlyZaiXiao) {
        mBookId = "";
        mContext = context;
        mCaptureListener = captureListener;
        mCompanyId = companyId;
        mIsInputIsbn = isInputIsbn;
        mIsOnlyZaiXiao = isOnlyZaiXiao;
        if (isInputIsbn) {
            MyDialog.show(context, "\u8bf7\u8f93\u5165\u62fc\u97f3\u7801\u6216\u4e66\u53f7",
                    new InputDlgListener() {
                        @Override
                        public void onInputFinish(String text) {
                            isbn = text;
                            mHandler.sendEmptyMessage(1002);
                        }

                    }, InputType.TYPE_CLASS_TEXT);
        } else {
            Log.d("lyx", SystemUtil.getSystemModel().toUpperCase());
            CaptureActivity.scan(context, new CaptureListener() {
                @Override
                public void onScanFinish(String result) {
                    isbn = result;
                    mHandler.sendEmptyMessage(1002);
                }
            });
        }
    }

    /**
     * Skips input and queries inIsbn directly; mIsInputIsbn is forced to false, so the scan
     * templates are used.
     */
    public static void showSelectBook(Context context,
                                      CaptureListener captureListener, String inIsbn, String companyId,
                                      boolean isOnlyZaiXiao) {
        mBookId = "";
        mContext = context;
        mCaptureListener = captureListener;
        mCompanyId = companyId;
        mIsInputIsbn = false;
        mIsOnlyZaiXiao = isOnlyZaiXiao;
        isbn = inIsbn;
        mHandler.sendEmptyMessage(1002);
    }

    /**
     * Does nothing for a null or empty isbn, and in that case the listener is never called. Typed
     * input uses selectbookforinputsql when mIsOnlyZaiXiao is set, or its _haveall form otherwise.
     * Scanned input uses selectbooksql or selectbooksql_haveall. replace swaps every occurrence of
     * each placeholder; for example, O'Neil is inserted as O''Neil.
     */
    private static void queryBook() {
        if (isbn != null && !isbn.equals("")) {
            String sql;
            // Escape single quotes so the input cannot break out of the SQL literal
            String safeIsbn = isbn.replace("'", "''");

            if (mIsInputIsbn) {
                if (mIsOnlyZaiXiao) {
                    sql = MainUi.selectbookforinputsql
                            .replace("__mCompanyId__", mCompanyId)
                            .replace("__isbn__", safeIsbn);
                } else {
                    sql = MainUi.selectbookforinputsql_haveall
                            .replace("__mCompanyId__", mCompanyId)
                            .replace("__isbn__", safeIsbn);
                }
            } else {
                if (mIsOnlyZaiXiao) {
                    sql = MainUi.selectbooksql.replace("__mCompanyId__", mCompanyId)
                            .replace("__isbn__", safeIsbn);
                } else {
                    sql = MainUi.selectbooksql_haveall.replace("__mCompanyId__", mCompanyId)
                            .replace("__isbn__", safeIsbn);
                }
            }
            Log.d("lyx", sql);
            DbConnection.doSqlQuery(mContext, sql,
                    new OnSqlExcuteListener() {
                        @Override
                        public void onSqlExcuteFinish(JSONArray result) {
                            Log.d("lyx", "QueryFinish");
                            Log.d("lyx", result.toString());
                            // The adapter is replaced before 1001 is sent, so checkIsNeedSelect
                            // and onCreate both see this result.
                            selectBookAdapter = new SelectBookAdapter(mContext, result);
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = 1001;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSqlExecuteError(String errMsg) {
                            // DbConnection has shown the error; the caller hears of no book, as when none is found.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCaptureListener.onScanFinish("");
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Decides by row count. One row reports that row's id at once. Zero rows post an alert and
     * report an empty id straight away, before the posted alert appears. More than one starts this
     * activity, whose list click reports the choice.
     */
    private static void checkIsNeedSelect() {
        if (selectBookAdapter.getCount() == 1) {
            mBookId = selectBookAdapter.getBookId(0);
            mCaptureListener.onScanFinish(mBookId);
        } else if (selectBookAdapter.getCount() == 0) {
            mBookId = "";
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mContext).setTitle("")
                            .setMessage("\u6ca1\u627e\u5230\u8fd9\u672c\u4e66!")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int which) {
                                }
                            })
                            .show();
                }
            });

            mCaptureListener.onScanFinish(mBookId);

        } else {
            Intent intent = new Intent(mContext, SelectBookActivity.class);
            ((Activity) mContext).startActivity(intent);
        }
    }

}
