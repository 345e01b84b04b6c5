/*
 * Purchasing menu screen: it inflates its layout, scales the text, bolds the title, and sends each
 * of four buttons to its own screen (purchase intake, purchase returns, ledger, new supplier). It
 * picks the target by comparing the clicked view against the stored button fields. It extends
 * Activity directly, so the back-key exit prompt and lifecycle reporting of ActivityBase do not
 * apply here.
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

import com.almera.pandian.book.ActivityNewBook;
import com.almera.pandian.book.ActivityNewProvider;
import com.almera.pandian.caigou.ActivityCaigou;
import com.almera.pandian.caigoutuihuo.ActivityCaigouTuihuo;
import com.almera.util.AutoResizeText;

public class ActivityCaigouGuanli extends Activity implements View.OnClickListener {

    private Context context;
    Button bt_caigoujinhuo;
    Button bt_caigoutihuo;
    Button bt_book;
    Button bt_provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caigouguanli);
        context = this;
        // 调整字体
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        // Must follow setContentView, because linearRoot is looked up in the layout that call
        // inflates.
        AutoResizeText.resizeText(viewRoot);
        // 将标题文字设为粗体
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);

        bt_caigoujinhuo = (Button) findViewById(R.id.bt_caigoujinhuo);
        bt_caigoujinhuo.setOnClickListener(this);
        bt_caigoutihuo = (Button) findViewById(R.id.bt_caigoutihuo);
        bt_caigoutihuo.setOnClickListener(this);
        bt_book = (Button) findViewById(R.id.bt_book);
        bt_book.setOnClickListener(this);
        bt_provider = (Button) findViewById(R.id.bt_provider);
        bt_provider.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in onCreate, so a click from
        // any other view starts nothing. The cast works because context holds this activity.
        if (v == bt_caigoujinhuo) {// 采购进货
            Intent intent = new Intent(context, ActivityCaigou.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_caigoutihuo) {// 采购退货
            Intent intent = new Intent(context, ActivityCaigouTuihuo.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_book) {// 台账
            Intent intent = new Intent(context, ActivityNewBook.class);
            ((Activity) context).startActivity(intent);
        } else if (v == bt_provider) {// 新建供应商
            Intent intent = new Intent(context, ActivityNewProvider.class);
            ((Activity) context).startActivity(intent);
        }
    }
}
