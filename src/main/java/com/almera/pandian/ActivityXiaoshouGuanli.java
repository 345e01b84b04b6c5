/*
 * The sales management menu, one of whose six buttons opens ActivityXiaoshouChaxun. On creation it
 * inflates its layout, rescales the text under the root view, and fetches screen size and scale
 * factors from LyxPublicFunction. It gives the title a scaled bold size and attaches this activity
 * as listener to every button. On a click the handler checks the view against each stored button
 * in turn and launches the linked activity with a plain intent.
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

import com.almera.pandian.lingshow.ActivityLingshow;
import com.almera.pandian.pixiao.ActivityPixiao;
import com.almera.pandian.pixiaotuihuo.yichang.ActivityPixiaoTuihuoYichang;
import com.almera.pandian.pixiaotuihuo.zhengchang.ActivityPixiaoTuihuoZhengchang;
import com.almera.pandian.zhengdingdan.ActivityZhengding;
import com.almera.util.AutoResizeText;

public class ActivityXiaoshouGuanli extends Activity implements View.OnClickListener {

    private int screenWidth = 0;
    private int screenHeight = 0;
    private float scaleX = 0;
    private float scaleY = 0;
    private LyxPublicFunction lyxPublicFunction = null;
    private Context context;

    /**
     * onClick checks identity against these references, which onCreate fills from the layout ids.
     */
    Button bt_pixiao;
    Button bt_pitui;
    Button bt_pituiyichang;
    Button bt_lingshou;
    Button bt_xiaoshouchaxun;
    Button bt_zhengding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xiaoshouguanli);

        // Kept so onClick can start activities through a cast to Activity; the cast succeeds
        // because this object is itself the activity.
        context = this;

        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);

        lyxPublicFunction = new LyxPublicFunction(this);

        screenWidth = lyxPublicFunction.getScreenWidth();
        screenHeight = lyxPublicFunction.getScreenHeight();
        scaleX = lyxPublicFunction.getScaleX();
        scaleY = lyxPublicFunction.getScaleY();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        // The 40 px base is multiplied by scaleY and set in raw pixels, for example 40 with scaleY
        // 0.75 gives 30 px, overriding the earlier automatic resize for the title.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f * scaleY);
        tv_title.getPaint().setFakeBoldText(true);

        bt_pixiao = (Button) findViewById(R.id.bt_pixiao);
        bt_pixiao.setOnClickListener(this);
        bt_pitui = (Button) findViewById(R.id.bt_pitui);
        bt_pitui.setOnClickListener(this);
        bt_pituiyichang = (Button) findViewById(R.id.bt_pituiyichang);
        bt_pituiyichang.setOnClickListener(this);
        bt_lingshou = (Button) findViewById(R.id.bt_lingshou);
        bt_lingshou.setOnClickListener(this);
        bt_xiaoshouchaxun = (Button) findViewById(R.id.bt_xiaoshouchaxun);
        bt_xiaoshouchaxun.setOnClickListener(this);
        bt_zhengding = (Button) findViewById(R.id.bt_zhengding);
        bt_zhengding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch builds an intent with no extras, so the target screen gets no data from this
        // menu.
        if (v == bt_pixiao) {
            Intent intent = new Intent(context, ActivityPixiao.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_pitui) {
            Intent intent = new Intent(context, ActivityPixiaoTuihuoZhengchang.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_pituiyichang) {
            Intent intent = new Intent(context, ActivityPixiaoTuihuoYichang.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_lingshou) {
            Intent intent = new Intent(context, ActivityLingshow.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_xiaoshouchaxun) {
            Intent intent = new Intent(context, ActivityXiaoshouChaxun.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_zhengding) {
            Intent intent = new Intent(context, ActivityZhengding.class);
            ((Activity) context).startActivity(intent);
        }
    }

}
