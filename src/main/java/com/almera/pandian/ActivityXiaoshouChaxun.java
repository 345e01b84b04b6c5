/*
 * A menu screen that opens one of five search screens. onCreate inflates the layout, scales its
 * text, and reads screen metrics from LyxPublicFunction. It sizes the title, then registers this
 * activity as the click listener of each button. onClick matches the clicked view by reference
 * against the stored button fields and starts the matching activity. Nothing is passed along, and
 * this screen stays on the back stack beneath the new one.
 */
package com.almera.pandian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.almera.pandian.xiaoshouchaxun.lingshoumingxi.ActivitySearchLingshouMingxi;
import com.almera.pandian.xiaoshouchaxun.lingshowhuizong.ActivitySearchLingshouHuizong;
import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuohuizong.ActivitySearchPixiaoAndTuihuoHuizong;
import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi.ActivitySearchPixiaoAndTuihuoMingxi;
import com.almera.pandian.xiaoshouchaxun.zengshumingxi.ActivitySearchZengshuMingxi;
import com.almera.util.AutoResizeText;

public class ActivityXiaoshouChaxun extends Activity implements View.OnClickListener {

    private int screenWidth = 0;
    private int screenHeight = 0;
    private float scaleX = 0;
    private float scaleY = 0;
    private LyxPublicFunction lyxPublicFunction = null;
    private Context context;

    /**
     * These fields must be assigned in onCreate before any click arrives, because onClick compares
     * against them by reference and a field left null would never match.
     */
    Button bt_lingshoumingxi;
    Button bt_lingshouhuizong;
    Button bt_pixiaoandtuihuomingxi;
    Button bt_pixiaoandtuihuohuizong;
    Button bt_zengshumxchaoxun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xiaoshouchaxun);

        // onClick casts context back to Activity; the cast holds only because the field is set to
        // this activity here.
        context = this;

        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        // Runs before the title is sized, so the setTextSize call below overrides whatever text
        // size this gave the title view.
        AutoResizeText.resizeText(viewRoot);

        lyxPublicFunction = new LyxPublicFunction(this);

        screenWidth = lyxPublicFunction.getScreenWidth();
        screenHeight = lyxPublicFunction.getScreenHeight();
        scaleX = lyxPublicFunction.getScaleX();
        scaleY = lyxPublicFunction.getScaleY();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        // Title size is 40 px times the vertical scale factor, for example 60 px when scaleY is
        // 1.5; COMPLEX_UNIT_PX keeps Android from rescaling it by density.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f * scaleY);
        // Fake bold thickens the strokes on the paint instead of switching to a bold typeface, so
        // it works with any font the title uses.
        tv_title.getPaint().setFakeBoldText(true);

        bt_lingshoumingxi = (Button) findViewById(R.id.bt_lingshoumingxi);
        bt_lingshoumingxi.setOnClickListener(this);
        bt_lingshouhuizong = (Button) findViewById(R.id.bt_lingshouhuizong);
        bt_lingshouhuizong.setOnClickListener(this);
        bt_pixiaoandtuihuomingxi = (Button) findViewById(R.id.bt_pixiaoandtuihuomingxi);
        bt_pixiaoandtuihuomingxi.setOnClickListener(this);
        bt_pixiaoandtuihuohuizong = (Button) findViewById(R.id.bt_pixiaoandtuihuohuizong);
        bt_pixiaoandtuihuohuizong.setOnClickListener(this);
        bt_zengshumxchaoxun = (Button) findViewById(R.id.bt_zengshumxchaoxun);
        bt_zengshumxchaoxun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only reference equality is checked, so a click from a view other than these five buttons
        // falls through every branch and does nothing.
        if (v == bt_lingshoumingxi) {
            Intent intent = new Intent(context, ActivitySearchLingshouMingxi.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_lingshouhuizong) {
            Intent intent = new Intent(context, ActivitySearchLingshouHuizong.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_pixiaoandtuihuomingxi) {
            Intent intent = new Intent(context, ActivitySearchPixiaoAndTuihuoMingxi.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_pixiaoandtuihuohuizong) {
            Intent intent = new Intent(context, ActivitySearchPixiaoAndTuihuoHuizong.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_zengshumxchaoxun) {
            Intent intent = new Intent(context, ActivitySearchZengshuMingxi.class);
            ((Activity) context).startActivity(intent);
        }
    }

}
