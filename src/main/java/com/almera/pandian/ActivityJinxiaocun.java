/*
 * Inventory top menu: it extends ActivityBase, so it also gets the kept-on screen, the back-key
 * exit prompt and resume/pause reporting. Its three buttons open the purchasing, sales and finance
 * menu screens. super.onCreate runs first, so the base screen flag and listener are in place
 * before this layout is set.
 */
package com.almera.pandian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.almera.util.AutoResizeText;

public class ActivityJinxiaocun extends ActivityBase implements View.OnClickListener {

    private Context context;
    Button bt_caigouguanli;
    Button bt_xiaoshouguanli;
    Button bt_caiwuguanli;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinxiaocun);
        context = this;
        // 调整字体
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        // Resizes text under linearRoot, which exists only after setContentView above.
        AutoResizeText.resizeText(viewRoot);
        // 将标题文字设为粗体
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        // 采购管理
        bt_caigouguanli = (Button) findViewById(R.id.bt_caigouguanli);
        bt_caigouguanli.setOnClickListener(this);
        // 销售管理
        bt_xiaoshouguanli = (Button) findViewById(R.id.bt_xiaoshouguanli);
        bt_xiaoshouguanli.setOnClickListener(this);
        // 财务管理
        bt_caiwuguanli = (Button) findViewById(R.id.bt_caiwuguanli);
        bt_caiwuguanli.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the three button fields. A click from any
        // other view starts nothing.
        if (v == bt_caigouguanli) {// 采购管理
            Intent intent = new Intent(context, ActivityCaigouGuanli.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_xiaoshouguanli) {// 销售管理
            Intent intent = new Intent(context, ActivityXiaoshouGuanli.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_caiwuguanli) {// 财务管理
            Intent intent = new Intent(context, ActivityCaiwuGuanli.class);
            ((Activity) context).startActivity(intent);
        }
    }

}
