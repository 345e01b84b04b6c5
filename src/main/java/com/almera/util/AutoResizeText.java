/*
 * Enlarges the text of every text-bearing view under a layout by a factor picked from
 * MainUi.DEVICTYPE, walking nested view groups recursively.
 */
package com.almera.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.almera.pandian.MainUi;

public class AutoResizeText {
    /**
     * 按设备类型放大控件字体
     */
    public static void resizeText(ViewGroup parent) {
        // Device type 1 scales text by 1.3 and type 2 by 1.1; any other value leaves sizes
        // unchanged.
        switch (MainUi.DEVICTYPE) {
            case 1:
                mResizeText(parent, 1.3f);
                break;
            case 2:
                mResizeText(parent, 1.1f);
                break;
        }
    }

    /**
     * Scales each child's current pixel size and sets it back in pixels, so screen density is not
     * applied twice. Repeated calls compound: with 1.3, 20px becomes 26px, then 33.8px. A null
     * parent is ignored.
     */
    public static void mResizeText(ViewGroup parent, float zoom) {
        if (parent != null) {
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                // Nested groups are descended into, so text deep in the layout is scaled too.
                if (child instanceof ViewGroup) {
                    mResizeText((ViewGroup) child, zoom);
                } else if (child instanceof Button) {
                    Button btn = (Button) child;
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.getTextSize() * zoom);

                } else if (child instanceof TextView) {
                    TextView txtView = (TextView) child;
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtView.getTextSize() * zoom);
                } else if (child instanceof EditText) {
                    EditText txtView = (EditText) child;
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtView.getTextSize() * zoom);
                } else if (child instanceof CheckBox) {
                    CheckBox txtView = (CheckBox) child;
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtView.getTextSize() * zoom);
                }
            }
        }
    }
}
