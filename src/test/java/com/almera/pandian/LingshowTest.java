/*
 * Tests for the retail till (ActivityLingshow): each test seeds books, stock and members with
 * direct SQL, logs in as admin, opens the till from the sales menu and drives it through the
 * Session helpers. The tests then check the totals shown on screen, the rows saved in 零售主 and 零售细,
 * and the printed receipt. Barcodes are built as "978" plus the book id and "88" plus the member
 * id, so the scans and the saved 会员条码 must use the same prefixes.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almera.pandian.lingshow.ActivityLingshow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Retail (零售): books and a member, paid in cash, saved and printed; and what the till refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LingshowTest {

    /**
     * Adds a book with barcode "978"+id, 是否特价 always '否', and a stock row of kc copies in
     * warehouse '01'. A null sellPrice leaves 零售价 empty; the first test shows the till then
     * charges price times discount.
     */
    static void book(String id, String name, double price, double discount, Double sellPrice, String onSale, int kc)
            throws Exception {
        sql("insert into 书目资料(自编号,条码,书籍名称,定价,零售折扣,零售价,是否在销,是否特价) values(?,?,?,?,?,?,?,'否')",
                id, "978" + id, name, price, discount, sellPrice, onSale);
        sql("insert into 仓位书目资料(仓位编号,自编号,是否在销,库存量) values('01',?,?,?)", id, onSale, kc);
    }

    /**
     * Gives no column list, so the values must follow the column order of 会员资料: id, barcode
     * "88"+id, name, '女', phone, and the member discount last.
     */
    static void member(String id, String name, String tel, double discount) throws Exception {
        sql("insert into 会员资料 values(?,?,?,'女',?,'长江路','否','是',0,?)", id, "88" + id, name, tel, discount);
    }

    /**
     * The expected count is compared as the text of tv_totalnumber, so it is passed as a string.
     */
    static void scanBook(ActivityLingshow till, String id, String totalNumber) throws Exception {
        click(till, R.id.buttonScan);
        scan(till, "978" + id);
        idleUntil(() -> text(till, R.id.tv_totalnumber).equals(totalNumber));
    }

    @Test
    public void memberSaleIsPaidSavedAndPrinted() throws Exception {
        loginAsAdmin();
        book("LS10A", "零售书甲", 20, 0.9, null, "在销", 10);
        book("LS10B", "零售书乙", 30, 1, 25.0, "在销", 10);
        member("V1001", "张零售", "13900101001", 0.8);
        ActivityLingshow till = fromSalesMenu(R.id.bt_lingshou, ActivityLingshow.class);
        scanBook(till, "LS10A", "1");
        scanBook(till, "LS10B", "2");
        // LS10A has no 零售价, so it sells at 20 × 0.9 = 18; LS10B sells at its 零售价 of 25; 18 + 25 =
        // 43.0.
        assertEquals("43.0", text(till, R.id.tv_totalsy));
        ((ListView) till.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // Clicking list position 1 (the second row, LS10B) opens the quantity dialog for that row.
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.et_number)).setText("2");
        edit.findViewById(R.id.bt_ok).performClick();
        // Two copies of LS10B: 18 + 2 × 25 = 68.0.
        assertEquals("68.0", text(till, R.id.tv_totalsy));

        click(till, R.id.buttonVip);
        answer("13900101001");
        // The member is found by phone number, and the discount of 0.8 gives 68 × 0.8 = 54.4.
        idleUntil(() -> text(till, R.id.tv_totalvipsy).equals("54.4"));
        assertEquals("张零售", text(till, R.id.tv_vipname));

        click(till, R.id.buttonSave);
        Dialog pay = dialog();
        assertEquals("54.40", ((TextView) pay.findViewById(R.id.tv_needamount)).getText().toString());
        ((EditText) pay.findViewById(R.id.edit_dialog_input)).setText("60");
        // The change is shown as the amount due minus the amount paid: 54.4 − 60 = −5.6.
        assertEquals("-5.6", ((TextView) pay.findViewById(R.id.tv_payback)).getText().toString());
        pay.findViewById(R.id.edit_dialog_username_ok).performClick();
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        Object billNo = rows("select 单号 from 零售主 where 会员编号='V1001'").get(0)[0];
        // 非会员总实洋 keeps the total before the member discount (68.00), while 总实洋 holds the
        // discounted 54.40.
        assertEquals("[60.00, 54.40, 68.00, 现金, 88V1001]", Arrays.toString(
                rows("select 现金,总实洋,非会员总实洋,付款方式,会员条码 from 零售主 where 单号=?", billNo).get(0)));
        assertEquals(2, rows("select 1 from 零售细 where 单号=? and 会员折扣=0.8 and 会员编号='V1001'", billNo).size());

        // Counts the pool threads before printing, so that the wait after destroying the till can
        // check that the threads the print started are gone.
        long threads = poolThreads();
        click(till, R.id.buttonPrint);
        String out = printed();
        assertTrue(out, out.contains("——零售单\n\n单号:" + billNo));
        // 总码洋 is the list price: 20 + 2 × 30 = 80.0.
        assertTrue(out, out.contains("会员:张零售\n总数量:3  总码洋:80.0\n总实洋:54.4"));
        // Each line applies the member discount on top of the sale price: 20 × 0.9 × 0.8 = 14.40
        // and 25 × 2 × 0.8 = 40.00.
        assertTrue(out, out.contains("零售书甲\n20.00 1 0.90 14.40\n零售书乙\n30.00 2 1.00 40.00\n"));
        // closing the till ends the threads the print started
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(till);
        idleUntil(() -> poolThreads() == threads);
    }

    /**
     * Threads made by the Executors default thread factory are named "pool-N-thread-M", so this
     * counts the live threads of such pools.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void tillOpensLoginFirstAndRefusesWhatItCannotSell() throws Exception {
        loginAsAdmin();
        book("LS20C", "停销书", 15, 1, null, "停销", 5);
        book("LS20D", "少库存书", 10, 1, null, "在销", 1);
        member("V2001", "李多甲", "13900202001", 0.9);
        member("V2002", "李多乙", "13900202002", 0.5);
        // With no logged-in user, opening the till starts ActivityLogin first; the user is set
        // back afterwards so the rest of the test can run.
        MainUi.curUserId = "";
        ActivityLingshow till = fromSalesMenu(R.id.bt_lingshou, ActivityLingshow.class);
        assertEquals(ActivityLogin.class.getName(), nextStarted(till).getComponent().getClassName());
        MainUi.curUserId = "admin";

        click(till, R.id.buttonScan);
        scan(till, "978LS20C");
        // A book marked 停销 is not found by its barcode.
        assertEquals("没找到这本书!", alert());
        scanBook(till, "LS20D", "1");
        scanBook(till, "LS20D", "2");
        ListView list = till.findViewById(R.id.listview);
        // Scanning the same book twice raises the count to 2 but keeps a single list row.
        assertEquals(1, list.getAdapter().getCount());

        click(till, R.id.buttonVip);
        answer("无此人");
        assertEquals("无此人 会员不存", alert());
        click(till, R.id.buttonVip);
        // The partial name 李多 matches both members, so a picker opens; position 1 is 李多乙, whose
        // discount of 0.5 gives 2 × 10 × 0.5 = 10.0.
        answer("李多");
        ListView vips = open(till, SelectVipActivity.class).findViewById(R.id.listView);
        vips.performItemClick(null, 1, vips.getAdapter().getItemId(1));
        idleUntil(() -> text(till, R.id.tv_totalvipsy).equals("10.0"));
        assertEquals("李多乙", text(till, R.id.tv_vipname));

        click(till, R.id.buttonSave);
        dialog().findViewById(R.id.edit_dialog_username_ok).performClick();
        // Two copies were asked for with only 1 in stock, so saving is refused, the save button
        // stays enabled and no bill is written.
        assertEquals("下面这些书目库存不足\n少库存书 库存是  1", alert());
        assertTrue(till.findViewById(R.id.buttonSave).isEnabled());
        assertEquals(0, rows("select 1 from 零售主 where 会员编号='V2002'").size());

        // The delete button lives in the row view, so it is reached through the adapter; the alert
        // that follows is the confirmation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_del).performClick();
        alert();
        assertEquals("0", text(till, R.id.tv_totalnumber));
        click(till, R.id.buttonSave);
        // With no rows left, saving only shows a toast.
        assertEquals("没有要买单的书！", ShadowToast.getTextOfLatestToast());
    }
}
