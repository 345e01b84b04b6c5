/*
 * Password change screen: once the new password and its repeat match, it disables the submit
 * button and sends the user id held in MainUi, with the old and new passwords, through
 * HttpConnection. On success it shows the server message and stores the new password in
 * PublicConstValues. On error it shows the message with its code and enables the button again so
 * the user can retry. The title bar height and title text size are scaled from 98 and 34 px by the
 * screen scale.
 */
package com.almera.pandian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.http.HttpConnection;
import com.almera.http.HttpListener;
import com.almera.http.impl.ChangePasswordRequest;

import org.json.JSONObject;

public class ActivityChangePassword extends Activity {

    private Context context;

    private LyxPublicFunction lyxPublicFunction;

    private int screenWidth, screenHeight;

    private float scaleX, scaleY;

    private EditText textOldPassword;
    private EditText textNewPassword;
    private EditText textCheckPassword;
    private Button button_login;

    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        context = this;

        // Must run before iniUI, which reads scaleY.
        lyxPublicFunction = new LyxPublicFunction(this);
        screenWidth = lyxPublicFunction.getScreenWidth();
        screenHeight = lyxPublicFunction.getScreenHeight();
        scaleX = lyxPublicFunction.getScaleX();
        scaleY = lyxPublicFunction.getScaleY();

        iniUI();
    }

    public void iniUI() {
        textOldPassword = (EditText) findViewById(R.id.text_oldpassword);
        textNewPassword = (EditText) findViewById(R.id.text_newpassword);
        textCheckPassword = (EditText) findViewById(R.id.text_checkpassword);

        RelativeLayout relativelayout_title = (RelativeLayout) findViewById(R.id.relativelayout_title);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativelayout_title.getLayoutParams();
        // Example: with scaleY 1.5 the title bar becomes 147 px high and the title text 51 px.
        layoutParams.height = (int) (98 * scaleY);
        TextView textroutetitle = (TextView) findViewById(R.id.textroutetitle);
        textroutetitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scaleY);
        textroutetitle.getPaint().setFakeBoldText(true);

        button_login = (Button) findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed before comparing, so leading and trailing spaces do not
                // count. Two empty fields also match and go on to save.
                if (checkPassword(textNewPassword.getText().toString().trim(), textCheckPassword.getText().toString().trim())) {
                    save();
                }

            }
        });

    }

    private void save() {
        // Kept in a field so the success callback can copy it into PublicConstValues after the
        // request returns.
        newPassword = textNewPassword.getText().toString().trim();
        String oldpwd = textOldPassword.getText().toString().trim();
        // Disabled before sending so further taps cannot submit again. Only onError re-enables it;
        // after success it stays disabled.
        button_login.setEnabled(false);
        changePassword(oldpwd, newPassword);
    }

    /**
     * Returns true only on an exact string match. On a mismatch it shows a toast and returns
     * false, and save is not called.
     */
    private boolean checkPassword(String newPassword, String checkPassword) {
        boolean isOK = false;
        if (newPassword.equals(checkPassword)) {
            isOK = true;
        } else {
            Toast.makeText(context, "两次输入的密码不一样，请重新输入！", Toast.LENGTH_SHORT).show();
        }
        return isOK;
    }

    /**
     * 修改当前用户口令
     * 
     * @param oldpwd
     * @param newpwd
     */
    private void changePassword(String oldpwd, String newpwd) {
        ChangePasswordRequest request = new ChangePasswordRequest(MainUi.curUserId, oldpwd, newpwd);
        HttpConnection httpConnection = new HttpConnection(request);
        httpConnection.connect(context, new HttpListener() {

            @Override
            public void onResult(String msg, JSONObject data) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // Uses the newPassword field set in save, not the text box, which the user could
                // have edited while the request was pending.
                PublicConstValues.CURRENT_USERPASSWORD = newPassword;
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Toast.makeText(context, errMsg + "(" + errCode + ")", Toast.LENGTH_SHORT).show();
                button_login.setEnabled(true);
            }
        });
    }
}
