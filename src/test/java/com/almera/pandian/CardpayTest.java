/*
 * Drives card pay (刷卡) from a retail sale through ActivityCardpay and ActivityRefundpay against a
 * PayGate started for each test. The plain gateway leaves payments unpaid and refuses refunds,
 * while subclasses override paid or refunded. cardPayRetail logs in, seeds a book, scans it into a
 * retail bill and presses card pay, then returns the intent that would open the pay screen. That
 * intent carries billNo, billType and needPayMoney. Pay screens are built from that intent, or
 * from a copy with a negative amount for refunds, and the paid result is handed back to the till
 * to finish the sale.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.almera.pandian.cardpay.ActivityCardpay;
import com.almera.pandian.cardpay.ActivityRefundpay;
import com.almera.pandian.lingshow.ActivityLingshow;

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

/** Card pay (刷卡) from retail through the pay gateway: nothing is paid unless the gateway says so; refunds are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CardpayTest {

    /**
     * Puts back the plain gateway so an override from one test does not reach the next.
     */
    @After
    public void unpaidAgain() throws Exception {
        PayGate.start();
    }

    /**
     * Kept so a paid result can be delivered back to the till that asked for it.
     */
    ActivityLingshow till;

    /** A retail bill of one book, saved by 刷卡; returns the request that opens the card pay screen. */
    Intent cardPayRetail(String book, double price) throws Exception {
        loginAsAdmin();
        LingshowTest.book(book, "刷卡书" + book, price, 1, null, "在销", 5);
        till = fromSalesMenu(R.id.bt_lingshou, ActivityLingshow.class);
        LingshowTest.scanBook(till, book, "1");
        till.findViewById(R.id.buttonCardPay).performClick();
        // The button stays disabled once pressed, so a second press cannot start another payment.
        assertFalse(till.findViewById(R.id.buttonCardPay).isEnabled());
        Intent request = nextStarted(till);
        assertEquals("零售", request.getStringExtra("billType"));
        return request;
    }

    @Test
    public void unpaidGatewayIsShownAndRefundsAreRefused() throws Exception {
        PayGate.start();
        Intent request = cardPayRetail("CP10A", 10);
        assertEquals("10.0", request.getStringExtra("needPayMoney"));
        ActivityCardpay card = Robolectric.buildActivity(ActivityCardpay.class, request).setup().get();
        type(card, R.id.etPayCode, "1234");
        click(card, R.id.buttonRetry);
        // A 4-digit code is refused before any call, because 18 digits are required.
        idleUntil(() -> text(card, R.id.tvStatus).equals("付款码不对，必须是18位的付款码！"));
        click(card, R.id.buttonScan);
        scan(card, "134567890123456789");
        // A valid 18-digit code against the plain gateway ends as 未付款, clears the code field and
        // records no ydpms_paybill row.
        idleUntil(() -> text(card, R.id.tvStatus).equals("未付款"));
        assertEquals("", text(card, R.id.etPayCode));
        String billNo = request.getStringExtra("billNo");
        assertEquals(0, rows("select 1 from ydpms_paybill where billno=?", billNo).size());

        // A negative needPayMoney turns the pay screen into a refund, which the plain gateway
        // refuses on both screens.
        Intent refund = new Intent(card, ActivityCardpay.class).putExtra("needPayMoney", "-10.0")
                .putExtra("billNo", billNo).putExtra("billType", "零售");
        ActivityCardpay back = Robolectric.buildActivity(ActivityCardpay.class, refund).setup().get();
        click(back, R.id.buttonScan);
        scan(back, "134567890123456789");
        idleUntil(() -> text(back, R.id.tvStatus).equals("退款被拒绝"));
        ActivityRefundpay refundpay = Robolectric.buildActivity(ActivityRefundpay.class,
                refund.setClass(card, ActivityRefundpay.class)).setup().get();
        type(refundpay, R.id.etPayCode, "134567890123456789");
        click(refundpay, R.id.buttonRetry);
        idleUntil(() -> text(refundpay, R.id.tvStatus).equals("退款被拒绝"));
    }

    @Test
    public void paidGatewayRecordsTheRetailPayment() throws Exception {
        PayGate.start(new PayGate() {
            @Override
            protected boolean paid(Map<String, String> form) {
                return true;
            }
        });
        Intent request = cardPayRetail("CP20A", 12.5);
        ActivityCardpay card = Robolectric.buildActivity(ActivityCardpay.class, request).setup().get();
        click(card, R.id.buttonScan);
        scan(card, "101234567890123456");
        idleUntil(() -> text(card, R.id.tvStatus).equals("支付成功  1 秒后自动关闭当前窗口！"));
        idleUntil(card::isFinishing);
        String billNo = request.getStringExtra("billNo");
        // The till gets the pay screen's result and saves the sale. 零售主 records 微信 with zero cash
        // and card amounts, and ydpms_paybill holds the code and 12.50.
        shadowOf(till).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idleUntil(() -> "保存帐单成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[微信, 0.00, 0.00, 0.00]", Arrays.toString(
                rows("select 付款方式,应缴现金,现金,刷卡金额 from 零售主 where 单号=?", billNo).get(0)));
        assertEquals("[零售, 微信, 101234567890123456, 12.50]", Arrays.toString(rows(
                "select billtype,paychannel,paycode,amount from ydpms_paybill where billno=?", billNo).get(0)));
    }

    @Test
    public void typedCodeIsPaidAndRefundsCloseOnceGiven() throws Exception {
        int[] refunds = new int[1];
        PayGate.start(new PayGate() {
            @Override
            protected boolean refunded(Map<String, String> form) {
                // The first refund call is refused and every later one succeeds; the counter shows
                // how many calls reached the gateway.
                return ++refunds[0] > 1;
            }
        });
        Intent request = cardPayRetail("CP30A", 8);
        ActivityCardpay card = Robolectric.buildActivity(ActivityCardpay.class, request).setup().get();
        type(card, R.id.etPayCode, "134567890123456789");
        click(card, R.id.buttonRetry);
        idleUntil(() -> text(card, R.id.tvStatus).equals("未付款"));

        Intent refund = new Intent(card, ActivityRefundpay.class).putExtra("needPayMoney", "-8.0")
                .putExtra("billNo", request.getStringExtra("billNo")).putExtra("billType", "零售");
        ActivityRefundpay refundpay = Robolectric.buildActivity(ActivityRefundpay.class, refund).setup().get();
        type(refundpay, R.id.etPayCode, "134567890123456789");
        click(refundpay, R.id.buttonRetry);
        // Two quick retries reach the gateway only once: after the wait the count is still 1.
        click(refundpay, R.id.buttonRetry);
        idleUntil(() -> text(refundpay, R.id.tvStatus).equals("退款被拒绝"));
        Thread.sleep(500);
        idle();
        assertEquals(1, refunds[0]);

        ActivityCardpay back = Robolectric.buildActivity(ActivityCardpay.class, refund.setClass(card, ActivityCardpay.class))
                .setup().get();
        click(back, R.id.buttonScan);
        scan(back, "134567890123456789");
        // Scanning and retrying together reach the gateway once more. That second call succeeds,
        // so the screen closes with 退款成功 and returns -8.0 as payamount.
        click(back, R.id.buttonRetry);
        idleUntil(back::isFinishing);
        assertEquals("退款成功", text(back, R.id.tvStatus));
        assertEquals("-8.0", shadowOf(back).getResultIntent().getStringExtra("payamount"));
        Thread.sleep(500);
        idle();
        assertEquals(2, refunds[0]);
    }
}
