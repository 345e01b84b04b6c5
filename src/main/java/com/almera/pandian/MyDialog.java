/*
 * Shows a single-line input dialog and passes the trimmed text to an InputDlgListener when the
 * dialog closes. All state is static, so the most recent dialog owns etText, retValue and the
 * discount settings. The context must be an Activity, because both the dialog and the listener
 * call run on its UI thread. In discount mode, OK closes the dialog only for a number from 0 to 1
 * inside the supplied range. When scanning is requested, a scanner callback can fill the field.
 */
package com.almera.pandian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.util.MyUtils;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

public class MyDialog {
    static Context mContext;

    static EditText etText = null;
    /**
     * Text handed to the listener; aShow resets it to empty for each dialog, so closing without OK
     * reports an empty string.
     */
    static String retValue = "";
    static boolean isDiscount = false;
    /**
     * Lower and upper discount limits, at indexes 0 and 1.
     */
    static float mDiscountRange[];

    /**
     * Writes a barcode from the UART reader into the field of the most recent dialog.
     */
    static UartComInputCallBack uartComInputCallBack = new UartComInputCallBack() {

        @Override
        public void onUartReadFinish(String barcode) {
            etText.setText(barcode);
        }
    };

    public static void show(Context context, String title,
                            InputDlgListener inputDlgListener, int inputtype,
                            boolean canScan) {
        // The reader is resumed only when scanning is requested on non-mobile hardware.
        if (canScan) {
            if (!SystemUtil.isMobile()) {
                BraverixBarcode.getInstance().onResume(uartComInputCallBack);
            }
        }
        isDiscount = false;
        mShow(context, title, inputDlgListener, inputtype);
    }

    public static void show(Context context, String title,
                            InputDlgListener inputDlgListener, int inputtype,
                            boolean inIsDiscount, float[] discountRange) {
        // isDiscount is read only when OK is tapped, so setting it after mShow still applies to
        // this dialog.
        mShow(context, title, inputDlgListener, inputtype);
        isDiscount = inIsDiscount;
        mDiscountRange = discountRange;
    }

    public static void show(Context context, String title,
                            InputDlgListener inputDlgListener, int inputtype) {
        mShow(context, title, inputDlgListener, inputtype);
        isDiscount = false;
    }

    private static void mShow(Context context, String title,
                              InputDlgListener inputDlgListener, int inputtype) {
        mContext = context;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aShow(title, inputDlgListener, inputtype);
            }
        });
    }

    private static void aShow(final String title,
                              final InputDlgListener inputDlgListener, final int inputtype) {
        retValue = "";
        final Dialog dia = new Dialog(mContext, R.style.edit_AlertDialog_style);
        dia.setContentView(R.layout.manage_username_dialog);

        // Runs on every dismissal, including ones without OK, and passes retValue as it stands
        // then.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        inputDlgListener.onInputFinish(retValue);
                    }
                });
            }
        });


        Window window = dia.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // Place the dialog a tenth of the screen height from the top
        wl.x = 0;
        wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getHeight()
                / 10;
        dia.onWindowAttributesChanged(wl);

        dia.show();

        etText = (EditText) dia.findViewById(R.id.edit_dialog_input);
        // Numeric input gets DigitsKeyListener(true, false), which accepts digits and a sign but
        // no decimal point; other types are applied directly.
        if (InputType.TYPE_CLASS_NUMBER == inputtype) {
            etText.setKeyListener(new android.text.method.DigitsKeyListener(
                    true, false));
        } else {
            etText.setInputType(inputtype);
        }
        Button button = (Button) dia.findViewById(R.id.edit_dialog_username_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cehckDiscount()) {
                    retValue = etText.getText().toString().trim();
                    dia.dismiss();
                    Log.d("lyx", retValue);
                }
            }
        });
        TextView edit_dialog_title = (TextView) dia
                .findViewById(R.id.edit_dialog_title);
        edit_dialog_title.setText(title);
    }

    /**
     * Returns true outside discount mode. Example with range {0.7, 1.0}: 0.5 passes the 0-to-1
     * check but fails the range check, 1.2 fails the first check, and text that MyUtils.isNumeric
     * rejects gets the third message. Any failure shows a toast at the top, level with the field,
     * and keeps the dialog open.
     */
    static boolean cehckDiscount() {
        boolean result = true;
        String errMsg = "";
        if (isDiscount) {
            String inputText = etText.getText().toString().trim();
            if (MyUtils.isNumeric(inputText)) {
                float value = Float.parseFloat(inputText);
                if (value > 1.0f || value < 0f) {
                    errMsg = "\u6298\u6263\u4e0d\u80fd\u5927\u4e8e1\u6216\u5c0f\u4e8e0";
                } else if (value < mDiscountRange[0] || value > mDiscountRange[1]) {
                    errMsg = "\u6298\u6263\u8d85\u51fa\u5141\u8bb8\u7684\u8303\u56f4";
                }
            } else {
                errMsg = "\u8bf7\u8f93\u5165\u6570\u5b57";
            }

            if (!errMsg.equals("")) {
                int[] location = new int[2];
                etText.getLocationOnScreen(location);
                Toast toast = Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 17, location[1]);
                toast.show();
                result = false;
            }
        }
        return result;
    }
}
