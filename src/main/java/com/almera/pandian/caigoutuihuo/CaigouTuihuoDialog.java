/*
 * Shows a payment dialog for an amount due, where the user types the amount paid and sees the
 * difference update as they type. The dialog is shown before its views are looked up, and the OK
 * button dismisses it and then passes the typed amount, the difference text and a pay-type code to
 * the PayDlgListener.
 */
package com.almera.pandian.caigoutuihuo;

import android.app.Dialog;
import android.content.Context;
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

public class CaigouTuihuoDialog {
	static DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	
	public static void show(Context context, String title, final float needAmount,
			final PayDlgListener payDlgListener, int inputtype) {

		final Dialog dia = new Dialog(context,
				R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.pixiaotuihuo_pay_dialog);
		dia.show();

		final TextView tv_needamount = (TextView) dia.findViewById(R.id.tv_needamount);
		final TextView tv_payback = (TextView) dia.findViewById(R.id.tv_payback);
		
		// The amount due is shown with two decimals.
		tv_needamount.setText( String.format("%.2f", needAmount));

		final EditText text = (EditText) dia
				.findViewById(R.id.edit_dialog_input);
		text.addTextChangedListener(new TextWatcher() {
			 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The difference is amount due minus input, e.g. 50 due and 30 typed shows
				// "20.00"; it is negative when more is typed, and input that is not numeric clears
				// it.
				String inputValue = text.getText().toString();
				if(inputValue != null && MyUtils.isNumeric(inputValue))
				{
					float paybackvalue = needAmount - Float.parseFloat(inputValue);
					tv_payback.setText(decimalFormat.format(paybackvalue));
				} else {
					tv_payback.setText("");
				}
			}
		});
		
		final RadioButton radiocash = (RadioButton) dia.findViewById(R.id.radiocash);
		final RadioButton radioweichat = (RadioButton) dia.findViewById(R.id.radioweichat);
		final RadioButton radiozhifubao = (RadioButton) dia.findViewById(R.id.radiozhifubao);
		final RadioButton radiothers = (RadioButton) dia.findViewById(R.id.radiothers);

		
		// For the decimal flag a DigitsKeyListener allowing a sign and a decimal point is used;
		// any other value is set as the input type directly.
		if (InputType.TYPE_NUMBER_FLAG_DECIMAL == inputtype) {
			text.setKeyListener(new DigitsKeyListener(true, true));
		} else {
			text.setInputType(inputtype);
		}

		Button button = (Button) dia.findViewById(R.id.edit_dialog_username_ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dia.dismiss();
				// The codes are 0, 1, 2 and 4 for the four radio buttons in checking order; when
				// none is checked the code stays 0.
				int payType = 0;
				if(radiocash.isChecked())
				{
					payType = 0;
				}else if(radioweichat.isChecked())
				{
					payType = 1;
				}else if(radiozhifubao.isChecked())
				{
					payType = 2;
				}else if(radiothers.isChecked())
				{
					payType = 4;
				}
				
				// The difference is passed as its displayed text, which may be empty.
				payDlgListener.onPayFinish(
						text.getText().toString().trim(), tv_payback.getText().toString(),payType);
			}
		});

		TextView edit_dialog_title = (TextView) dia
				.findViewById(R.id.edit_dialog_title);
		edit_dialog_title.setText(title);
	}

}
