/*
 * Builds and shows a payment dialog and recomputes the change as the user types. On OK it closes
 * the dialog and passes the trimmed entered text, the change text and a payment type code to the
 * PayDlgListener. The inputtype argument decides which characters the amount field accepts.
 */
package com.almera.pandian.caigou;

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

/**
 * Payment dialog. The amount due is shown with two decimals, and the change is shown as due minus
 * entered with two decimals, for example 35.55 due and 50 entered gives -14.45.
 */
public class CaigouPayDialog {
	/**
	 * A single static instance shared by every dialog; it formats the change on each text edit.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	public static void show(Context context,String title,final float needAmount,final PayDlgListener payDlgListener,int inputtype)
	{
		final Dialog dia = new Dialog(context,R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.caigou_pay_dialog);
		dia.show();
		final TextView tv_needamount = (TextView)dia.findViewById(R.id.tv_needamount);
		final TextView tv_payback = (TextView)dia.findViewById(R.id.tv_payback);
		tv_needamount.setText(String.format("%.2f", needAmount));
		final EditText text = (EditText) dia.findViewById(R.id.edit_dialog_input);
		text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String value = text.getText().toString();
				// Input that is not numeric clears the change text.
				if(value!=null&&MyUtils.isNumeric(value))
				{
					float paybackvalue = needAmount - Float.parseFloat(value);
					tv_payback.setText(decimalFormat.format(paybackvalue));
				}else{
					tv_payback.setText("");
				}
			}
		});
		final RadioButton radiocash = (RadioButton) dia.findViewById(R.id.radiocash);
		final RadioButton radioweichat = (RadioButton) dia.findViewById(R.id.radioweichat);
		final RadioButton radiozhifubao = (RadioButton) dia.findViewById(R.id.radiozhifubao);
		final RadioButton radiothers = (RadioButton) dia.findViewById(R.id.radiothers);
		// For a decimal input type a DigitsKeyListener is used instead,
		// so that a sign is also accepted.
		if(InputType.TYPE_NUMBER_FLAG_DECIMAL==inputtype)	
		{
			text.setKeyListener(new DigitsKeyListener(true,true));//可输入数字、负号和小数点
		}else{
			// Any other type is applied as a plain input type, with no custom key listener.
			text.setInputType(inputtype);
		}
		Button button = (Button) dia.findViewById(R.id.edit_dialog_username_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The codes are cash 0, radioweichat 1, radiozhifubao 2 and radiothers 4; when
				// none is checked the code stays 0.
				int paytype = 0;
				dia.dismiss();
				if(radiocash.isChecked())
				{
					paytype=0;
				}else if(radioweichat.isChecked())
				{
					paytype = 1;
				}else if(radiozhifubao.isChecked())
				{
					paytype = 2;
				}else if(radiothers.isChecked())
				{
					paytype = 4;
				}
				// The change is passed as shown on screen, so it is empty when the entry was not
				// numeric and negative when more than the amount due was entered.
				payDlgListener.onPayFinish(text.getText().toString().trim(),tv_payback.getText().toString(),paytype);
			}
		});								
		TextView edit_dialog_title = (TextView)dia.findViewById(R.id.edit_dialog_title);
		edit_dialog_title.setText(title);
	}
}
