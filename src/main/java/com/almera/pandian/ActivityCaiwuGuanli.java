/*
 * Finance menu screen: after resizing the text and bolding the title, it opens the customer bill
 * search when the statement button is tapped. The clicked view is matched by identity against the
 * two button fields.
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

import com.almera.pandian.caiwuguanli.customerstatement.ActivitySearchCustomerBill;
import com.almera.util.AutoResizeText;

public class ActivityCaiwuGuanli extends Activity implements View.OnClickListener {

    private Context context;
    private LyxPublicFunction lyxPublicFunction;
    private int screenWidth, screenHeight;
    private float scaleX, scaleY;

    Button bt_pay, bt_bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caiwuguanli);
        context = this;

        // 调整字体
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        // Runs after setContentView so that linearRoot exists in the inflated layout.
        AutoResizeText.resizeText(viewRoot);
        // 将标题文字设为粗体
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);

        bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);
        bt_bill = (Button) findViewById(R.id.bt_bill);
        bt_bill.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == bt_pay) {// 付款：无操作
        } else if (v == bt_bill) {// 客户对账单
            // context is this activity, so the cast simply starts the search screen from here.
            Intent intent = new Intent(context, ActivitySearchCustomerBill.class);
            ((Activity) context).startActivity(intent);

        }
    }
}
