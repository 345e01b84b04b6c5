/*
 * Shows a payment dialog for an amount due, where the user types the amount paid, sees the payback
 * value update on each edit, picks a pay type and confirms. Confirming reports amount, payback and
 * type through onPayFinish; the barcode button hands off to goToQcodePay. The static isPay flag,
 * reset at each show, lets the dismiss listener report onPayCancel only when neither button closed
 * the dialog, so one dialog should be open at a time.
 */
package com.almera.pandian.pixiao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;

public class PixiaoPayDialog {
    /**
     * Static, so its value is shared by every dialog this class shows.
     */
    static boolean isPay = false;
    static DecimalFormat decimalFormat = new DecimalFormat("########0.0");

    public static void show(Context context, String title, final float needamount, final PayDlgListener payDlgListener, final int inputtype) {
        isPay = false;
        final Dialog dia = new Dialog(context, R.style.edit_AlertDialog_style);
        dia.setContentView(R.layout.pixiao_pay_dialog);
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Back presses and other dismissals that leave isPay false count as a cancel.
                if (!isPay) {
                    payDlgListener.onPayCancel();
                }
            }
        });
        dia.show();

        final TextView tv_needamount = (TextView) dia.findViewById(R.id.tv_needamount);
        final TextView tv_payback = (TextView) dia.findViewById(R.id.tv_payback);
        // The due amount is shown with two decimals in the default locale.
        tv_needamount.setText(String.format("%.2f", needamount));

        final EditText text = (EditText) dia.findViewById(R.id.edit_dialog_input);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputvalue = text.getText().toString();
                // Text that MyUtils.isNumeric rejects leaves the previous payback value in place.
                if (inputvalue != null && MyUtils.isNumeric(inputvalue)) {
                    // Payback is due minus paid, so overpaying shows a negative value: due 37.5
                    // and paid 50 give "-12.5".
                    float paybackvalue = needamount - Float.parseFloat(inputvalue);
                    tv_payback.setText(decimalFormat.format(paybackvalue));
                }
            }
        });
        final RadioButton radiocash = (RadioButton) dia.findViewById(R.id.radiocash);
        final RadioButton radioweichat = (RadioButton) dia.findViewById(R.id.radioweichat);
        final RadioButton radiozhifubao = (RadioButton) dia.findViewById(R.id.radiozhifubao);
        final RadioButton radiothers = (RadioButton) dia.findViewById(R.id.radiothers);

        // For decimal input, a DigitsKeyListener allows a sign and a decimal point; any other type
        // is applied directly.
        if (InputType.TYPE_NUMBER_FLAG_DECIMAL == inputtype) {
            text.setKeyListener(new DigitsKeyListener(true, true));
        } else {
            text.setInputType(inputtype);
        }

        Button button = (Button) dia.findViewById(R.id.edit_dialog_username_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dia.dismiss();

                int paytype = 0;//0：现金，1：微信，2：支付宝，4：其它
                // If no radio button is checked, paytype stays 0.
                if (radiocash.isChecked()) {
                    paytype = 0;
                } else if (radioweichat.isChecked()) {
                    paytype = 1;
                } else if (radiozhifubao.isChecked()) {
                    paytype = 2;
                } else if (radiothers.isChecked()) {
                    paytype = 4;
                }

                isPay = true;
                // An empty field means paying exactly the amount due: the field gets needamount as
                // Java float text, e.g. "37.5", and payback is cleared to "".
                if (text.getText().toString().trim().equals("")) {
                    text.setText(""+needamount);
                    tv_payback.setText("");
                }
                // Both values are passed as text: the trimmed amount and the payback exactly as
                // displayed.
                payDlgListener.onPayFinish(text.getText().toString().trim(), tv_payback.getText().toString(), paytype);
            }
        });

        Button btnBarcodePay = (Button) dia.findViewById(R.id.btnBarcodePay);
        btnBarcodePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save that card pay starts is not a cancel, so onPayCancel must not fire on
                // dismissal.
                isPay = true;
                dia.dismiss();
                // The dialog closes before the barcode flow starts, and onPayFinish is not called
                // here.
                payDlgListener.goToQcodePay();
            }
        });

        TextView edit_dialog_title = (TextView) dia.findViewById(R.id.edit_dialog_title);
        edit_dialog_title.setText(title);
    }
}
