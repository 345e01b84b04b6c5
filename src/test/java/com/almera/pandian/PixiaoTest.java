/*
 * Tests for the wholesale screen (ActivityPixiao): wholesale() logs in, seeds a customer, a book
 * and its stock in warehouse '01', and opens the screen; pickCustomer and addBook then fill in the
 * bill. Bills are paid in cash, saved unpaid or paid by card through ActivityCardpay and PayGate,
 * and the tests check the 批发销售主 and 批发销售细 rows and the printout. The card test replaces PayGate
 * with a version that accepts every payment, and unpaidAgain restarts it with its default after
 * each test.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almera.pandian.cardpay.ActivityCardpay;
import com.almera.pandian.pixiao.ActivityPixiao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.paygate.PayGate;

/** Wholesale (批销): a customer's books at the wholesale discount, paid in cash, saved unpaid or paid by card; printed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PixiaoTest {

    @After
    public void unpaidAgain() throws Exception {
        // Runs after each test, so the accepting gateway of the card test does not reach other
        // tests.
        PayGate.start();
    }

    static ActivityPixiao wholesale(String client, String book, String name, double price, double discount, int kc)
            throws Exception {
        loginAsAdmin();
        // The customer's 拼音码 is "kh"+client, which pickCustomer types to find them.
        sql("insert into 购货单位(编号,单位名称,拼音码) values(?,?,?)", client, name + "的客户", "kh" + client);
        sql("insert into 书目资料(自编号,条码,书籍名称,定价,批销折扣,包册,是否在销) values(?,?,?,?,?,'10','在销')",
                book, "978" + book, name, price, discount);
        sql("insert into 仓位书目资料(仓位编号,自编号,是否在销,库存量) values('01',?,'在销',?)", book, kc);
        return fromSalesMenu(R.id.bt_pixiao, ActivityPixiao.class);
    }

    static void pickCustomer(ActivityPixiao px, String client) throws Exception {
        click(px, R.id.bt_showselect);
        answer("kh" + client);
        // Waits until the screen shows the chosen customer's id.
        idleUntil(() -> text(px, R.id.tv_fdid).equals(client));
    }

    static void addBook(ActivityPixiao px, String book, String qty) throws Exception {
        click(px, R.id.buttonScan);
        scan(px, "978" + book);
        answer(qty);
        // The wait expects the total to equal qty, so it holds only when the bill is empty before
        // this book is added.
        idleUntil(() -> text(px, R.id.tv_totalnumber).equals(qty));
    }

    static Intent cardPay(ActivityPixiao px) throws Exception {
        click(px, R.id.buttonPay);
        // Chooses barcode payment in the pay dialog and returns the intent it starts, which
        // carries the bill details.
        dialog().findViewById(R.id.btnBarcodePay).performClick();
        return nextStarted(px);
    }

    @Test
    public void wholesaleIsPaidOrSavedAndPrinted() throws Exception {
        ActivityPixiao px = wholesale("C1001", "PX10A", "批销书甲", 40, 0.6, 20);
        pickCustomer(px, "C1001");
        addBook(px, "PX10A", "3");

        click(px, R.id.buttonPay);
        dialog().dismiss();
        idle();
        // Dismissing the pay dialog enables the pay button again.
        assertTrue(px.findViewById(R.id.buttonPay).isEnabled());
        click(px, R.id.buttonPay);
        Dialog pay = dialog();
        // 3 × 40 × 0.6 = 72.00.
        assertEquals("72.00", ((TextView) pay.findViewById(R.id.tv_needamount)).getText().toString());
        ((EditText) pay.findViewById(R.id.edit_dialog_input)).setText("100");
        // The change is the amount due minus the amount paid: 72 − 100 = −28.0.
        assertEquals("-28.0", ((TextView) pay.findViewById(R.id.tv_payback)).getText().toString());
        pay.findViewById(R.id.edit_dialog_username_ok).performClick();
        // Both buttons are disabled at once while the bill is saved.
        assertFalse(px.findViewById(R.id.buttonSave).isEnabled() || px.findViewById(R.id.buttonPay).isEnabled());
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        Object billNo = rows("select 单号 from 批发销售主 where 购货单位编号='C1001'").get(0)[0];
        assertEquals("[72.00, 72.00, 100.00, -28.00]", Arrays.toString(
                rows("select 总实洋,实收金额,现金,找赎 from 批发销售主 where 单号=?", billNo).get(0)));
        // The book has no 售价, so that column stays null and the price comes from 定价 and 折扣.
        assertEquals("[3, 0.6000, null, 72.00]", Arrays.toString(
                rows("select 数量,折扣,售价,实洋 from 批发销售细 where 单号=?", billNo).get(0)));

        click(px, R.id.buttonPrint);
        String out = printed();
        assertTrue(out, out.contains("——批销单\n\n单号:" + billNo));
        // 总码洋 is 3 × 40 = 120.0.
        assertTrue(out, out.contains("购货单位:批销书甲的客户\n总数量:3  总码洋:120.0\n总实洋:72.0\n"
                + " 书名    定价  数量  折扣 金额 \n批销书甲\n40.00 3 0.60 72.00\n"));

        // The latest toast already reads 保存数据成功, so it is cleared to let the next wait see the new
        // save.
        ShadowToast.reset();
        addBook(px, "PX10A", "1");
        click(px, R.id.buttonSave);
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        // A bill saved without paying has 实收金额 and 现金 of zero; its total is 1 × 40 × 0.6 = 24.00.
        assertEquals("[24.00, 0.00, 0.00]", Arrays.toString(rows(
                "select 总实洋,实收金额,现金 from 批发销售主 where 购货单位编号='C1001' and 单号<>?", billNo).get(0)));
    }

    @Test
    public void cardPayNamesTheWholesaleBillAndMayBeLeft() throws Exception {
        // This gateway reports every payment as paid, so the scanned code below succeeds.
        PayGate.start(new PayGate() {
            @Override
            protected boolean paid(Map<String, String> form) {
                return true;
            }
        });
        ActivityPixiao px = wholesale("C2001", "PX20A", "批销书乙", 50, 0.8, 1);
        sql("update 书目资料 set 包册='0' where 自编号='PX20A'");
        click(px, R.id.buttonScan);
        // Scanning is refused until a customer is chosen.
        assertEquals("请先选择客户", alert());
        pickCustomer(px, "C2001");
        addBook(px, "PX20A", "2");
        click(px, R.id.buttonPay);
        dialog().findViewById(R.id.edit_dialog_username_ok).performClick();
        // Two copies against a stock of 1 are refused, and no bill is written.
        assertEquals("下面这些书目库存不足\n批销书乙 库存是  1", alert());
        assertEquals(0, rows("select 1 from 批发销售主 where 购货单位编号='C2001'").size());

        ((ListView) px.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.et_number)).setText("1");
        // Lowers the quantity to the 1 copy in stock.
        edit.findViewById(R.id.bt_ok).performClick();
        Intent request = cardPay(px);
        assertEquals("批销", request.getStringExtra("billType"));
        // 1 × 50 × 0.8 = 40.0.
        assertEquals("40.0", request.getStringExtra("needPayMoney"));
        Robolectric.buildActivity(ActivityCardpay.class, request).setup().get().onBackPressed();
        shadowOf(px).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        // The bill row already exists once the card screen is left, but with no 付款方式.
        assertNull(rows("select 付款方式 from 批发销售主 where 单号=?", request.getStringExtra("billNo")).get(0)[0]);

        // The wait for a total of 1 shows the cancelled bill is no longer on the screen.
        addBook(px, "PX20A", "1");
        Intent second = cardPay(px);
        ActivityCardpay card = Robolectric.buildActivity(ActivityCardpay.class, second).setup().get();
        click(card, R.id.buttonScan);
        scan(card, "281234567890123456");
        idleUntil(card::isFinishing);
        // Forwards the card screen's result to the wholesale screen, as the system would.
        shadowOf(px).receiveResult(second, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idleUntil(() -> "保存帐单成功！".equals(ShadowToast.getTextOfLatestToast()));
        String billNo = second.getStringExtra("billNo");
        assertEquals("[支付宝, 40.00]", Arrays.toString(
                rows("select 付款方式,实收金额 from 批发销售主 where 单号=?", billNo).get(0)));
        // The payment is also recorded in ydpms_paybill with the bill type, the channel, the
        // scanned code, the amount and shop 01.
        assertEquals("[批销, 支付宝, 281234567890123456, 40.00, 01]", Arrays.toString(rows(
                "select billtype,paychannel,paycode,amount,fendian from ydpms_paybill where billno=?", billNo).get(0)));
    }
}
