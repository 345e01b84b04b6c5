/*
 * Tests for the two wholesale return screens, each opened from the sales menu after an admin
 * login. The normal return (Zhengchang) loads the customer's past sales and caps each return by
 * what was sold at the same discount or price, less what was already returned. The exceptional
 * return (Yichang) takes a book with no sale and asks for its discount. The tests check the screen
 * totals, the rows saved in 退货单主 and 退货单细, and the printout.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.almera.pandian.pixiaotuihuo.yichang.ActivityPixiaoTuihuoYichang;
import com.almera.pandian.pixiaotuihuo.zhengchang.ActivityPixiaoTuihuoZhengchang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.sql.Timestamp;

/** Wholesale returns: the normal return keeps to what the customer bought; the exceptional one takes any book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PixiaoTuihuoTest {

    static void customer(String id, String name, String code) throws Exception {
        sql("insert into 购货单位(编号,单位名称,拼音码) values(?,?,?)", id, name, code);
    }

    static void book(String id, String name, double price) throws Exception {
        sql("insert into 书目资料(自编号,条码,书籍名称,定价,是否在销) values(?,?,?,?,'在销')", id, "978" + id, name, price);
        // Books start with no stock, so the returns do not rely on stock.
        sql("insert into 仓位书目资料(仓位编号,自编号,是否在销,库存量) values('01',?,'在销',0)", id);
    }

    static void pickCustomer(Activity screen, String code) throws Exception {
        click(screen, R.id.bt_showselect);
        // Does not wait; each caller waits for the field it expects.
        answer(code);
    }

    static void scanBook(Activity screen, String book) throws Exception {
        click(screen, R.id.buttonScan);
        scan(screen, "978" + book);
    }

    @Test
    public void normalReturnKeepsToWhatTheCustomerBought() throws Exception {
        loginAsAdmin();
        customer("C3001", "退货客户甲", "thkh3001");
        customer("C3002", "退货客户乙", "thkh3002");
        book("TH30A", "退货书甲", 50);
        book("TH30B", "退货书乙", 30);
        // Seeds an earlier sale to C3001: 5 copies of TH30A at discount 0.6.
        sql("insert into 批发销售主(单号,销点编号,日期,购货单位编号,总数量) values('PXTH3001','01',?,'C3001',5)",
                Timestamp.valueOf("2026-01-05 10:00:00"));
        sql("insert into 批发销售细(单号,序号,自编号,定价,折扣,数量,码洋,实洋) values('PXTH3001',1,'TH30A',50,0.6,5,250,150)");

        ActivityPixiaoTuihuoZhengchang th = fromSalesMenu(R.id.bt_pitui, ActivityPixiaoTuihuoZhengchang.class);
        pickCustomer(th, "thkh3002");
        // C3002 bought nothing, so the customer is refused and tv_fdid stays empty.
        assertEquals("没退货客户乙的批销记录！", alert());
        idleUntil(() -> text(th, R.id.tv_fdid).isEmpty());
        pickCustomer(th, "thkh3001");
        idleUntil(() -> text(th, R.id.tv_fdid).equals("C3001"));
        scanBook(th, "TH30B");
        // TH30B was not in the sale, so it cannot be returned.
        assertEquals("没有这个书的销售记录", alert());
        scanBook(th, "TH30A");
        answer("8");
        // 8 copies exceed the 5 sold, so the alert names the cap and 5 are put on the bill.
        assertEquals("数量超过同折扣总销量5本，最大只能退5本!", alert());
        idleUntil(() -> text(th, R.id.tv_totalnumber).equals("5"));
        // 5 × 50 × 0.6 = 150.0.
        assertEquals("150.0元", text(th, R.id.tv_totalsy));

        click(th, R.id.buttonSave);
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        Object billNo = rows("select 单号 from 退货单主 where 购货单位编号='C3001'").get(0)[0];
        assertEquals("[01, 批销退货, 150.00]", Arrays.toString(
                rows("select 销点编号,退货类型,应退金额 from 退货单主 where 单号=?", billNo).get(0)));
        assertEquals("[5, 0.6000, 1.0000]", Arrays.toString(
                rows("select 数量,折扣,当前退货率 from 退货单细 where 单号=?", billNo).get(0)));

        click(th, R.id.buttonPrint);
        String out = printed();
        assertTrue(out, out.contains("——批销退货单\n\n单号:" + billNo));
        // 总码洋 is 5 × 50 = 250.0.
        assertTrue(out, out.contains("购货单位:退货客户甲\n总数量:5  总码洋:250.0\n总实洋:150.0"));
        assertTrue(out, out.contains("退货书甲\n50.00 5 0.60 150.00\n"));

        scanBook(th, "TH30A");
        answer("1");
        // All 5 copies have been returned, so the cap is now 0.
        assertEquals("数量超过同折扣总销量0本，最大只能退0本!", alert());

        // a book sold at a fixed price is capped by what was returned at that price
        sql("insert into 批发销售细(单号,序号,自编号,定价,折扣,售价,数量,码洋,实洋) values('PXTH3001',2,'TH30B',30,0.9,28,4,120,112)");
        ActivityPixiaoTuihuoZhengchang next = fromSalesMenu(R.id.bt_pitui, ActivityPixiaoTuihuoZhengchang.class);
        // Opening the return screen again shows this message first.
        assertEquals("有未保存的单！", message());
        pickCustomer(next, "thkh3001");
        idleUntil(() -> text(next, R.id.tv_fdid).equals("C3001"));
        scanBook(next, "TH30B");
        answer("4");
        idleUntil(() -> text(next, R.id.tv_totalnumber).equals("4"));
        int shown = ShadowToast.shownToastCount();
        click(next, R.id.buttonSave);
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        // The return line keeps the sale's fixed 售价 of 28.
        assertEquals(1, rows("select * from 退货单细 where 自编号='TH30B' and 售价=28 and 数量=4").size());
        scanBook(next, "TH30B");
        answer("1");
        // The 4 copies sold at 28 are all returned, so the cap is 0 again.
        assertEquals("数量超过同折扣总销量0本，最大只能退0本!", alert());
        // a quantity left empty returns one copy
        sql("insert into 批发销售细(单号,序号,自编号,定价,折扣,售价,数量,码洋,实洋) values('PXTH3001',3,'TH30B',30,0.9,28,2,60,56)");
        scanBook(next, "TH30B");
        // An empty answer returns one copy, within the new cap of 2.
        answer("");
        idleUntil(() -> text(next, R.id.tv_totalnumber).equals("1"));
    }

    @Test
    public void exceptionalReturnAsksTheDiscountOfAnUnsoldBook() throws Exception {
        loginAsAdmin();
        customer("C4001", "异常客户", "ycth4001");
        book("TH40A", "异常退货书", 30);
        ActivityPixiaoTuihuoYichang th = fromSalesMenu(R.id.bt_pituiyichang, ActivityPixiaoTuihuoYichang.class);
        pickCustomer(th, "ycth4001");
        // Waits for the customer name, since pickCustomer does not wait.
        idleUntil(() -> text(th, R.id.tv_fdname).equals("异常客户"));
        scanBook(th, "TH40A");
        assertEquals("没有批销记录，请输入折扣",
                ((TextView) dialog().findViewById(R.id.edit_dialog_title)).getText().toString());
        // The first answer is the discount and the second the quantity: 2 × 30 × 0.5 = 30.0.
        answer("0.5");
        answer("2");
        idleUntil(() -> text(th, R.id.tv_totalnumber).equals("2"));
        assertEquals("30.0元", text(th, R.id.tv_totalsy));

        click(th, R.id.buttonSave);
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        Object billNo = rows("select 单号 from 退货单主 where 购货单位编号='C4001'").get(0)[0];
        // 退货类型 is 异常退货 here, while the normal screen saves 批销退货.
        assertEquals("[01, 异常退货, 30.00]", Arrays.toString(
                rows("select 销点编号,退货类型,应退金额 from 退货单主 where 单号=?", billNo).get(0)));

        click(th, R.id.buttonPrint);
        String out = printed();
        assertTrue(out, out.contains("单号:" + billNo) && out.contains("购货单位:异常客户\n"));
        assertTrue(out, out.contains("异常退货书\n30.00 2 0.50 30.00\n"));
    }
}
