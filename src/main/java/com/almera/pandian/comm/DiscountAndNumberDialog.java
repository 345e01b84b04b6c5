/*
 * Shows a dialog where the user edits a discount, a price and a quantity for one item, and passes
 * the three validated values to a DiscountNmberDlgListener when OK is pressed. Text watchers keep
 * the discount and price fields in step: the discount times bookPrice gives the price, and the
 * price divided by bookPrice gives the discount. The static isChangeDiscount flag is set by
 * whichever of the two fields last gained focus. It decides which way the sync runs, so that a
 * programmatic update of one field does not echo back into the other.
 */
package com.almera.pandian.comm;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.pandian.R;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;

public class DiscountAndNumberDialog {

	/**
	 * Prices are shown with two decimals and discounts with three; for example, 0.85 * 40 gives
	 * price 34.00, and 34 / 40 gives discount 0.850.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	static DecimalFormat discountDecimalFormat = new DecimalFormat(
			"########0.000");
	// true while the discount field has focus, so edits flow discount -> price
	static Boolean isChangeDiscount = false;

	public static void show(final Context context, final float discount,
			final float bookPrice, final float sellPrice, final int num,
			final String priceTitle,
			final DiscountNmberDlgListener discountNmberDlgListener) {
		final Dialog dia = new Dialog(context, R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.discount_number_dialog);
		dia.show();
		TextView tv_pricetitle = (TextView) dia.findViewById(R.id.tv_pricetitle);
		final EditText et_discount = (EditText) dia.findViewById(R.id.et_discount);
		final EditText et_number = (EditText) dia.findViewById(R.id.et_number);
		final EditText et_sellprice = (EditText) dia.findViewById(R.id.et_sellprice);
		tv_pricetitle.setText(priceTitle);
		// The fields are filled before the watchers below are attached, so these initial values do
		// not trigger any cross-update.
		et_discount.setText("" + discount);
		et_sellprice.setText("" + sellPrice);
		et_number.setText("" + num);
		
		Button button = (Button) dia.findViewById(R.id.bt_ok);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The checks run in the order discount, price, quantity; the first failure shows a
				// toast and leaves the dialog open.
				if (!MyUtils.isNumeric(et_discount.getText().toString().trim())) {
					Toast.makeText(context, "折扣输入错误", Toast.LENGTH_LONG)
							.show();
				} else if (!MyUtils.isNumeric(et_sellprice.getText().toString()
						.trim())) {
					Toast.makeText(context, priceTitle+"输入错误", Toast.LENGTH_LONG).show();
				} else if (!MyUtils.isNumeric(et_number.getText().toString()
						.trim())) {
					Toast.makeText(context, "数量输入错误", Toast.LENGTH_LONG).show();
				} else {
					// A numeric discount must also lie between 0 and 1 inclusive; values such as
					// 1.2 or -0.1 are rejected with the same message as a malformed discount.
					if (Float.parseFloat(et_discount.getText().toString()
							.trim()) > 1.0f
							|| Float.parseFloat(et_discount.getText()
									.toString().trim()) < 0f) {
						Toast.makeText(context, "折扣输入错误", Toast.LENGTH_LONG)
								.show();
					} else {
						
						// Only input that passes every check reaches the listener, and the dialog
						// closes only after the listener returns.
						discountNmberDlgListener.discountNumberInputFinish(
								Float.parseFloat(et_discount.getText()
										.toString().trim()),
								Float.parseFloat(et_sellprice.getText()
										.toString().trim()),
								Integer.parseInt(et_number.getText().toString()
										.trim()));
						dia.dismiss();
					}

				}
			}
		});

		et_discount.addTextChangedListener(new TextWatcher() {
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
				// This runs only when the discount field was focused last. The price it writes
				// fires the price watcher, which the flag then suppresses. Text that does not
				// parse, such as an empty field while typing, is logged and the price is left
				// unchanged.
				if (isChangeDiscount) {
					String value = et_discount.getText().toString();
					try {
						et_sellprice.setText(decimalFormat.format(bookPrice
								* Float.parseFloat(value)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		et_sellprice.addTextChangedListener(new TextWatcher() {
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
				// This mirrors the discount watcher; for example, a typed price of 34 with
				// bookPrice 40 sets the discount to 0.850.
				if (!isChangeDiscount) {
					String value = et_sellprice.getText().toString();
					try {
						et_discount.setText(discountDecimalFormat
								.format(Float.parseFloat(value) / bookPrice));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Focus only ever sets the flag and never clears it; the price field's listener below is
		// what switches it back.
		et_discount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isChangeDiscount = true;
				}
			}
		});

		et_sellprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isChangeDiscount = false;
				}
			}
		});

	}
}
