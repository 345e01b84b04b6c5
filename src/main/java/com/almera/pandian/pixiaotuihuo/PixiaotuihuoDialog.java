/*
 * Shows a payment dialog for a known amount due and reports the result through a PayDlgListener.
 * The static show method inflates the layout and displays it, then wires up its views, so nothing
 * is read from the layout before setContentView. While the user types, a TextWatcher refills the
 * change field. The confirm button closes the dialog and passes the entered amount, the displayed
 * change and a payment-type code to the listener.
 */
package com.almera.pandian.pixiaotuihuo;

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

public class PixiaotuihuoDialog {
	/**
	 * Formats to at least one decimal place, so an amount due of 20 with 25 entered gives 20-25=-5
	 * and shows "-5.0".
	 */
	static DecimalFormat decimalFormat=new DecimalFormat("########0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
	/**
	 * The inputtype argument decides how the amount field accepts keys, and needAmount is fixed
	 * for the life of the dialog.
	 */
	public static void show(Context context,String title,final float needAmount,final PayDlgListener payDlgListener,int inputtype){
		final Dialog dia = new Dialog(context,R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.pixiaotuihuo_pay_dialog);
		dia.show();
		final TextView tv_needamount=(TextView)dia.findViewById(R.id.tv_needamount);
		final TextView tv_payback=(TextView)dia.findViewById(R.id.tv_payback);
		tv_needamount.setText(String.format("%.2f", needAmount));
		final EditText text=(EditText) dia.findViewById(R.id.edit_dialog_input);
		
		// 输入金额变化时计算找零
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
				String value = text.getText().toString();
				// Non-numeric text, including an empty field, leaves the change field with its
				// last value instead of clearing it.
				if ((null != value && MyUtils.isNumeric(value))) {
					// The change is the amount due minus the entered amount, so paying more than
					// is due gives a negative figure.
					float paybackvalue=needAmount-Float.parseFloat(value);
					tv_payback.setText(decimalFormat.format(paybackvalue));
				}
			}
		});
		
		final RadioButton radiocash = (RadioButton) dia.findViewById(R.id.radiocash);
		final RadioButton radioweichat = (RadioButton) dia.findViewById(R.id.radioweichat);
		final RadioButton radiozhifubao = (RadioButton) dia.findViewById(R.id.radiozhifubao);
		final RadioButton radiothers = (RadioButton) dia.findViewById(R.id.radiothers);
		// For decimal input, a key listener that accepts a sign and a decimal point is used instead
		// of the input type.
		if (InputType.TYPE_NUMBER_FLAG_DECIMAL == inputtype) {
			// The two true arguments allow a leading sign and a decimal point.
			text.setKeyListener(new DigitsKeyListener(true, true));
		} else {
			text.setInputType(inputtype);
		}
		Button  button=(Button)dia.findViewById(R.id.edit_dialog_username_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and the views are still read afterwards to build
				// the result.
				dia.dismiss();
				// Codes used are 0, 1, 2 and 4, and when no radio button is checked the code stays
				// 0, the same as cash.
				int paytype=0;
				if(radiocash.isChecked()){
					paytype=0;
				}else if(radioweichat.isChecked()){
					paytype=1;
				}else if(radiozhifubao.isChecked()){
					paytype=2;
				}else if(radiothers.isChecked()){
					paytype=4;
				}
				// The change is passed as the formatted display text, so it reflects the last
				// numeric input rather than the current field content.
				payDlgListener.onPayFinish(text.getText().toString().trim(), tv_payback.getText().toString(),paytype);
			}
		});
		TextView edit_dialog_title=(TextView)dia.findViewById(R.id.edit_dialog_title);
		edit_dialog_title.setText(title);
	}
}
