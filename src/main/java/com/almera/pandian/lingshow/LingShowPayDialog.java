/*
 * Builds and shows a payment dialog that displays the amount due and the VIP card payment. As the
 * user types the amount paid, it recomputes the change, and it reports the result through a
 * PayDlgListener. Pressing OK reports the typed amount, the change text and the chosen pay type
 * through onPayFinish, and a dismissal while isPay is false reports onPayCancel. The static isPay
 * flag links the OK button to the dismiss listener, and show resets it to false, so every dialog
 * this class opens shares that flag.
 */
package com.almera.pandian.lingshow;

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

public class LingShowPayDialog {

	static boolean isPay=false;
	static DecimalFormat decimalFormat=new DecimalFormat("########0.0");

	public static void show(Context context, String title, float needAmount, float vipCardPay, PayDlgListener payDlgListener, int inputtype) {
		
		isPay=false;
		final Dialog dia = new Dialog(context, R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.lingshow_pay_dialog);
		dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(!isPay)
					payDlgListener.onPayCancel();
			}
		});
		dia.show();


		final TextView tv_needamount =(TextView) dia.findViewById(R.id.tv_needamount);
		final TextView tv_payback =(TextView) dia.findViewById(R.id.tv_payback);
		// Amounts are shown with two decimals, while the change below uses one.
		tv_needamount.setText(String.format("%.2f", needAmount));

		TextView tv_vipcarpay =(TextView) dia.findViewById(R.id.tv_vipcarpay);
		tv_vipcarpay.setText(String.format("%.2f", vipCardPay));

		final EditText text =(EditText) dia.findViewById(R.id.edit_dialog_input);
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String value = text.getText().toString();
				if(value != null && MyUtils.isNumeric(value)){
					// Example: need 50, VIP card 20, typed 40 gives -10.0. Non-numeric input
					// clears it.
					float paybackvalue =needAmount-vipCardPay-Float.parseFloat(value);
					tv_payback.setText(decimalFormat.format(paybackvalue));
				}else {
					tv_payback.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		final RadioButton radiocash= (RadioButton) dia.findViewById(R.id.radiocash);
		final RadioButton radioweichat= (RadioButton) dia.findViewById(R.id.radioweichat);
		final RadioButton radiozhifubao= (RadioButton) dia.findViewById(R.id.radiozhifubao);
		final RadioButton radiothers= (RadioButton) dia.findViewById(R.id.radiothers);
		// Only the exact TYPE_NUMBER_FLAG_DECIMAL value gets a key listener that accepts a sign
		// and a decimal point; any other value is applied unchanged as the input type.
		if (InputType.TYPE_NUMBER_FLAG_DECIMAL == inputtype){
			text.setKeyListener(new DigitsKeyListener(true, true));
		}else {
			text.setInputType(inputtype);
		}
		
		Button button=(Button) dia.findViewById(R.id.edit_dialog_username_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int paytype=0; //0现金,1微信,2支付宝,4其他
				dia.dismiss();
				// With no button checked, the type stays 0, the same as cash.
				if(radiocash.isChecked()) {
					paytype=0;
				}else if(radioweichat.isChecked()) {
					paytype=1;
				}else if(radiozhifubao.isChecked()) {
					paytype=2;
				}else if(radiothers.isChecked()) {
					paytype=4;
				}
				isPay=true;
				// The change is passed as the displayed text, so it is empty when the typed amount
				// was not numeric.
				payDlgListener.onPayFinish(text.getText().toString().trim(), tv_payback.getText().toString(), paytype);
			}
		});
		
		TextView edit_dialog_title =(TextView) dia.findViewById(R.id.edit_dialog_title);
		edit_dialog_title.setText(title);
	}

}
