/*
 * Login screen: it fills the user and password fields from UserInfo. On tap it sends a query
 * through DbConnection that looks up the user row and lets the database compare the entered
 * password with the stored one. A row with isPssOK 1 sets MainUi's current user id and name, saves
 * or clears the remembered credentials according to the checkbox, logs success and finishes. A
 * wrong password, an unknown user or a parsing exception is posted to mHandler as a prompt. Each
 * attempt is reported under the onLogin event.
 */
package com.almera.pandian;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.util.AutoResizeText;
import com.almera.util.EventLogReport;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

    private Context context;

    private EditText textUser;
    private EditText textPassword;

    private LyxPublicFunction lyxPublicFunction;

    private int screenWidth, screenHeight;

    private float scaleX, scaleY;

    private Button button_login;

    private CheckBox checkSave;

    private UserInfo userInfo;

    ViewGroup viewRoot;

    private String mUser = "";
    private String mPwd = "";

    /**
     * The what code for error prompts; the message's obj carries the text to show.
     */
    static final int SHOWERRORMSG = 1001;

    /**
     * Created with the activity, so it is bound to the main thread's looper; prompts posted from
     * the query callback are shown on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr;
            switch (msg.what) {
            case SHOWERRORMSG:
                msgStr = (String) msg.obj;
                MyUtils.showPrompt(context, msgStr);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);
        lyxPublicFunction = new LyxPublicFunction(this);
        screenWidth = lyxPublicFunction.getScreenWidth();
        screenHeight = lyxPublicFunction.getScreenHeight();
        scaleX = lyxPublicFunction.getScaleX();
        scaleY = lyxPublicFunction.getScaleY();

        // Must exist before iniUI, because initUserInfo reads the saved user, password and
        // checkbox state from it.
        userInfo = new UserInfo(this);
        iniUI();

    }

    public void iniUI() {
        textUser = (EditText) findViewById(R.id.text_user);
        textPassword = (EditText) findViewById(R.id.text_password);

        RelativeLayout relativelayout_title = (RelativeLayout) findViewById(R.id.relativelayout_title);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativelayout_title.getLayoutParams();
        layoutParams.height = (int) (98 * scaleY);
        TextView textroutetitle = (TextView) findViewById(R.id.textroutetitle);
        textroutetitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scaleY);
        textroutetitle.getPaint().setFakeBoldText(true);

        button_login = (Button) findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gologin();
            }
        });

        checkSave = (CheckBox) findViewById(R.id.checksave);

        initUserInfo();
    }

    private void initUserInfo() {
        textUser.setText(userInfo.getUserid());
        textPassword.setText(userInfo.getPassword());
        checkSave.setChecked(userInfo.getIsChecked());
    }

    private void gologin() {
        // The trimmed values are kept in fields so the query callback can save exactly the
        // credentials that were checked.
        mUser = textUser.getText().toString().trim();
        mPwd = textPassword.getText().toString().trim();

        EventLogReport.onEvent(this, "onLogin", "start");

        checkUser();
    }

    /**
     * 验证用户名和密码
     */
    private void checkUser() {
        // 转义单引号，防止SQL注入
        String safeUser = mUser.replace("'", "''");
        String safePwd = mPwd.replace("'", "''");
        // Each single quote is doubled before the values go into the SQL text. For example, the
        // user O'Neil becomes O''Neil inside the quotes. The entered password is wrapped in fixed
        // text before pwdcompare checks it against userpassword. A value of 1 in isPssOK is then
        // treated as a correct password.
        String tSql = "select userid,username,isnull(pwdcompare('jy" + safePwd + "pwd', userpassword, 0),1) as isPssOK from mistable_user_table " + " where userid='" + safeUser + "'";
        Log.d("lyx", "checkUser: " + mUser);

        DbConnection.doSqlQuery(context, tSql, new OnSqlExcuteListener() {

            @Override
            public void onSqlExecuteError(String errMsg) {
                // Query failures are only written to the event log; this path shows the user no
                // prompt.
                EventLogReport.onEvent(ActivityLogin.this, "onLogin", errMsg);
            }

            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                // The branch flag is checked before the rows: when it is set, only the dialog is
                // shown and the result is ignored.
                if (MainUi.noFendian) {
                    String msg = "分店 " + MainUi.curCompanyId + " 不存在！";

                    MsgBoxDlig.show(context, msg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
                } else {
                    try {
                        int length = result.length();
                        // Only the first row is used. Zero rows means no user has that id.
                        if (length > 0) {
                            JSONObject oj = result.getJSONObject(0);
                            GLog.d("lyxsql", result.toString());
                            int isPssOK = oj.getInt("isPssOK");
                            if (isPssOK == 1) {
                                MainUi.curUserId = oj.getString("userid");
                                MainUi.curUserName = oj.getString("username");
                                // 保存用户名和密码
                                if (checkSave.isChecked()) {
                                    userInfo.save(mUser, mPwd, true);
                                } else {
                                    userInfo.save("", "", false);
                                }
                                EventLogReport.onEvent(ActivityLogin.this, "onLogin", "success");
                                // Closes the login screen only after MainUi holds the logged-in
                                // user's id and name.
                                finish();
                            } else {
                                Message msg = new Message();
                                msg.what = SHOWERRORMSG;
                                msg.obj = "密码错误！";
                                mHandler.sendMessage(msg);
                                EventLogReport.onEvent(ActivityLogin.this, "onLogin", (String) msg.obj);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = SHOWERRORMSG;
                            msg.obj = "用户不存在，请重新输入！";
                            mHandler.sendMessage(msg);
                            EventLogReport.onEvent(ActivityLogin.this, "onLogin", (String) msg.obj);
                        }
                    } catch (Exception e) {
                        // Any failure while reading the row, such as a missing column, ends here,
                        // and the exception's message is shown as the prompt.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = SHOWERRORMSG;
                        msg.obj = e.getMessage();
                        mHandler.sendMessage(msg);
                        EventLogReport.onEvent(ActivityLogin.this, "onLogin", (String) msg.obj);
                    }
                }
            }

        });

    }

    /**
     * Reported in the same way as ActivityBase does, since this class extends Activity directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 统计登陆界面
        EventLogReport.onEvent(this, "onResume", getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计登陆界面
        EventLogReport.onEvent(this, "onPause", getClass().getName());
    }

}
