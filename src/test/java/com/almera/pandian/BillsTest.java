/*
 * Exercises four bill screens (purchase, purchase return, transfer and customer order) under
 * Robolectric, checking the rows they write and the text they send to the printer. Each test seeds
 * books and parties with sql and opens a screen. It then adds a party and books through fill,
 * edits or deletes rows, and saves through save, which waits for the success toast and returns the
 * one new bill number. Printing is checked with assertPrinted. Login stores PRINTER as the saved
 * Bluetooth printer, so printing needs no search unless a test blanks it. The draft test depends
 * on an unsaved screen being offered back to the next instance of the same screen.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almera.pandian.caigou.ActivityCaigou;
import com.almera.pandian.caigoutuihuo.ActivityCaigouTuihuo;
import com.almera.pandian.diaobodan.ActivityDiaoBoDan;
import com.almera.pandian.zhengdingdan.ActivityZhengding;
import com.almera.printer.SavePrinter;
import com.almera.printer.SearchBLEActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Purchase, purchase return, transfer and customer order: made on their screens, saved, kept as drafts, printed. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Saved as the printer before each test; the customer-order test also reports a scanned device
     * at this address, so choosing it stores the same value again.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    @Before
    public void login() throws Exception {
        loginAsAdmin();
        // With an address already saved, buttonPrint prints at once instead of opening the
        // Bluetooth search screen.
        new SavePrinter(RuntimeEnvironment.getApplication()).saveBtPrinter(PRINTER);
    }

    @After
    public void logout() {
        // Clears the static user id that login set, so the next test does not start already logged
        // in.
        MainUi.curUserId = "";
    }

    private static void supplier(String id, String name) throws Exception {
        // The code is also written as the pinyin code, so typing the id in fill's party search
        // matches this row.
        sql("insert into 供货商资料(编号,单位名称,拼音码) values(?,?,?)", id, name, id);
    }

    /** A book of a supplier (or none) at 20% off its price for purchase, with stock at shop 01. */
    private static void book(String id, String provider, double price, int stock) throws Exception {
        // The barcode is "978" plus the id, which is what the scan steps send. Every book gets 包册
        // '10', 采购折扣 0.8 and 批销折扣 0.9. For example, CG1 at 20 with quantity 3 is printed as 20.00
        // 3 0.80 48.00, and ZD1 at 25 with quantity 4 gives an order 实洋 of 90 through the 0.9
        // rate.
        sql("insert into 书目资料(自编号,条码,书籍名称,拼音码,供货单位,定价,出版社名称,作者,包册,采购折扣,批销折扣)"
                + " values(?,?,?,?,?,?,'人民出版社','张三','10',0.8,0.9)", id, "978" + id, "书" + id, id, provider, price);
        // Stock is only given at shop 01; the transfer test adds the receiving shop's row itself.
        sql("insert into 仓位书目资料(仓位编号,自编号,库存量) values('01',?,?)", id, stock);
    }

    /** Picks the party by its code (unless null), then adds each book (typed) with its quantity. */
    private static void fill(Activity screen, String party, String... bookAndNumber) throws Exception {
        // A null party skips the pick, for screens whose party is already set, such as a restored
        // draft or the transfer whose shop comes from a list.
        if (party != null) {
            click(screen, R.id.bt_showselect);
            answer(party);
            // Waiting for the code in tv_fdid makes sure the party lookup has finished before the
            // first book dialog opens.
            idleUntil(() -> text(screen, R.id.tv_fdid).equals(party));
        }
        // The arguments are read in pairs of book code and quantity, so an odd count runs past the
        // end of the array.
        for (int i = 0; i < bookAndNumber.length; i += 2) {
            // The total is read before each book and compared after it, so a book's lookup
            // finishes before the next dialog. A quantity that leaves the total unchanged would
            // keep this waiting.
            String total = text(screen, R.id.tv_totalnumber);
            click(screen, R.id.buttonInput);
            answer(bookAndNumber[i]);
            answer(bookAndNumber[i + 1]);
            idleUntil(() -> !text(screen, R.id.tv_totalnumber).equals(total));
        }
    }

    private static void rowEdit(ListView list, int row, String discount, String price, String number)
            throws InterruptedException {
        // A fresh row view from the adapter is enough for the item click, so the list does not
        // need to be laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The edit dialog opened by the row click; its three fields are overwritten and confirmed
        // with bt_ok.
        Dialog box = dialog();
        ((EditText) box.findViewById(R.id.et_discount)).setText(discount);
        ((EditText) box.findViewById(R.id.et_sellprice)).setText(price);
        ((EditText) box.findViewById(R.id.et_number)).setText(number);
        box.findViewById(R.id.bt_ok).performClick();
        // Lets the screen recompute its totals before the caller reads them.
        idle();
    }

    /** Taps a row view's delete button and answers the question; returns the question. */
    private static String delete(View rowView) throws InterruptedException {
        rowView.findViewById(R.id.button_del).performClick();
        // Lets the confirmation appear before alert answers it and returns its text.
        idle();
        return alert();
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a new view for the row, so the text comes from the adapter's current data rather
        // than from a view on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Saves, waits for the saved bill in the main table and returns its number. */
    private static String save(Activity screen, int button, String table, String partyColumn, String party)
            throws Exception {
        click(screen, button);
        // The exact toast text is the only sign that the save finished.
        idleUntil(() -> "保存数据成功 ！".equals(ShadowToast.getTextOfLatestToast()));
        // The date filter skips bills seeded with 2020 dates, such as JH-CGD in the draft test, so
        // exactly one bill, the new one, must match the party.
        List<Object[]> bills = rows("select 单号 from " + table + " where " + partyColumn + "=? and 日期>'2021-01-01'",
                party);
        assertEquals(1, bills.size());
        return (String) bills.get(0)[0];
    }

    private static void assertPrinted(String... parts) throws InterruptedException {
        // Text captured from the last print. It must begin with the shop heading line and carry
        // today's date as yyyy-MM-dd before each expected part is checked.
        String out = printed();
        assertTrue(out, out.startsWith("书店总店\n")
                && out.contains("\n日期:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        for (String part : parts) {
            assertTrue(part + " not in\n" + out, out.contains(part));
        }
    }

    @Test
    public void purchaseIsMadeSavedAndPrinted() throws Exception {
        supplier("CGA", "采购书源");
        book("CG1", "采购书源", 20, 5);
        book("CG2", "采购书源", 30, 0);
        book("CG3", "采购书源", 10, 0);
        // With 包册 '0', CG2's row shows 0+0(0) even though it follows a book that has packages.
        sql("update 书目资料 set 包册='0' where 自编号='CG2'");
        ActivityCaigou screen = fromPurchaseMenu(R.id.bt_caigoujinhuo, ActivityCaigou.class);
        fill(screen, "CGA", "CG1", "3");
        click(screen, R.id.buttonScan);
        scan(screen, "978CG2");
        answer("2");
        // Scanning 978CG2 and answering 2 takes the total from 3 to 5; CG3 with 1 takes it to 6.
        idleUntil(() -> text(screen, R.id.tv_totalnumber).equals("5"));
        click(screen, R.id.buttonInput);
        answer("CG3");
        answer("1");
        idleUntil(() -> text(screen, R.id.tv_totalnumber).equals("6"));
        ListView list = screen.findViewById(R.id.listview);
        // a book without packages after one with them: no package split, and its row can be edited
        assertEquals("0+0(0)", rowText(list, 1, R.id.tv_package));
        // Row 1 (CG2) is set to discount 0.5, price 15 and quantity 4. After CG3 is deleted the
        // total is 3+4=7, and 实洋 is 3×20×0.8 + 4×15 = 48+60 = 108, with 码洋 60+120 = 180.
        rowEdit(list, 1, "0.5", "15", "4");
        assertEquals("真要删除？\n\n书CG3", delete(list.getAdapter().getView(2, null, list)));
        assertEquals("7", text(screen, R.id.tv_totalnumber));
        assertEquals("108.0", text(screen, R.id.tv_totalsy));

        String billNo = save(screen, R.id.buttonSave, "进货单主", "供货商编号", "CGA");
        // The bill number must match 01JH, six digits, a dash and four digits.
        assertTrue(billNo, billNo.matches("01JH\\d{6}-\\d{4}"));
        assertEquals(1, rows("select * from 进货单主 where 单号=? and 总数量=7 and 总实洋=108", billNo).size());
        assertEquals(2, rows("select * from 进货单细 where 单号=?", billNo).size());
        // Exactly three ydpms_datacombine rows with frmid 22 must mention the new bill in their
        // sqltext.
        assertEquals(3, rows("select * from ydpms_datacombine where frmid=22 and sqltext like ?",
                "%" + billNo + "%").size());
        click(screen, R.id.buttonPrint);
        assertPrinted("——进货单", "单号:" + billNo, "供货单位:采购书源", "总数量:7  总码洋:180", "总实洋:108",
                "书CG1\n20.00 3 0.80 48.00", "书CG2\n30.00 4 0.50 60.00");
    }

    @Test
    public void purchaseReturnTakesTheReturnRateAndRefusesShortStock() throws Exception {
        supplier("THA", "退货书源");
        book("TH1", "退货书源", 20, 10);
        book("TH2", "退货书源", 10, 1);
        book("TH3", "别家书源", 10, 9);
        // An earlier purchase of TH1 from THA. Save's date filter reads the return table, so this
        // row does not count there.
        sql("insert into 进货单主(单号,供货商编号,日期) values('JH-TH',?,'2020-01-01')", "THA");
        sql("insert into 进货单细(单号,序号,自编号,定价,数量) values('JH-TH',1,'TH1',20,10)");
        ActivityCaigouTuihuo screen = fromPurchaseMenu(R.id.bt_caigoutihuo, ActivityCaigouTuihuo.class);
        fill(screen, "THA", "TH1", "2", "TH2", "3");
        ListView list = screen.findViewById(R.id.listview);
        // The first row shows a 20% rate, which is saved as 当前退货率 0.2.
        assertEquals("20%", rowText(list, 0, R.id.tv_refundrate));
        click(screen, R.id.buttonInput);
        answer("TH3");
        // TH3 has another supplier, so the return screen refuses it and the list keeps its two
        // rows.
        assertEquals("没找到这本书!", alert());
        assertEquals(2, list.getAdapter().getCount());

        click(screen, R.id.buttonPay);
        // TH2 asks for 3 but has stock 1, so paying is refused with that book and its stock
        // listed, and no return bill is written.
        assertEquals("下面这些书目库存不足\n书TH2 库存是  1", alert());
        assertTrue(rows("select * from 进货退货主 where 供货商编号='THA'").isEmpty());
        // a row view made for one row and reused for another deletes the row it shows
        View rowView = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, rowView, list);
        assertEquals("真要删除？\n\n书TH2", delete(rowView));
        assertEquals("书TH1", rowText(list, 0, R.id.tv_bookname));

        // Only TH1 ×2 is left: 总实洋 is 2×20×0.8 = 32 and 码洋 is 40.
        String billNo = save(screen, R.id.buttonPay, "进货退货主", "供货商编号", "THA");
        assertEquals(1, rows("select * from 进货退货细 where 单号=? and 自编号='TH1' and 数量=2 and 当前退货率=0.2",
                billNo).size());
        assertEquals(1, rows("select * from 进货退货主 where 单号=? and 总数量=2 and 总实洋=32", billNo).size());
        click(screen, R.id.buttonPrint);
        assertPrinted("——采购退货单", "单号:" + billNo, "供货商:退货书源", "总数量:2  总码洋:40", "总实洋:32",
                "书TH1\n20.00 2 0.80 32.00");
    }

    @Test
    public void transferGoesToAnotherShopWithinStock() throws Exception {
        // A non-local shop, which makes the picker list two shops. Position 0 is 分店, and this shop
        // is removed again once the pick is made.
        sql("insert into ydpms_company(companyid,companyname,shortname,islocal) values('93','三店','书店三店','0')");
        book("DB1", "", 20, 5);
        book("DB2", "", 10, 1);
        // DB1 has 2 at the receiving shop 02; the row shows 5 in tv_kc and 2 in tv_shouhuokc.
        sql("insert into 仓位书目资料(仓位编号,自编号,库存量) values('02','DB1',2)");
        ActivityDiaoBoDan screen = Robolectric.buildActivity(ActivityDiaoBoDan.class).setup().get();
        click(screen, R.id.bt_showselect);
        SelectFendanActivity shops = open(screen, SelectFendanActivity.class);
        ListView shopList = shops.findViewById(R.id.listView);
        assertEquals(2, shopList.getAdapter().getCount());
        shopList.performItemClick(null, 0, 0);
        idleUntil(() -> text(screen, R.id.tv_fdname).equals("分店"));
        sql("delete from ydpms_company where companyid='93'");
        // 包册 1 for DB2 against 10 for DB1: quantities 3 and 1 then agree with 总包数=1 and 总包尾数=3 at
        // save.
        sql("update 书目资料 set 包册='1' where 自编号='DB2'");
        fill(screen, null, "DB1", "3", "DB2", "2");
        ListView list = screen.findViewById(R.id.listview);
        assertEquals("5", rowText(list, 0, R.id.tv_kc));
        assertEquals("2", rowText(list, 0, R.id.tv_shouhuokc));

        click(screen, R.id.buttonPay);
        // DB2 asks for 2 against stock 1, so the transfer is refused until the row is cut to 1.
        assertEquals("下面这些书目库存不足\n书DB2 库存是  1", alert());
        // DB2 becomes quantity 1 at 8 with discount 0.8. The total is 4, 码洋 is 60+10 = 70, and 实洋
        // is 48+8 = 56.
        rowEdit(list, 1, "0.8", "8", "1");
        String billNo = save(screen, R.id.buttonPay, "调拨单主", "收货销点", "02");
        assertEquals(1, rows("select * from 调拨单主 where 单号=? and 销点编号='01' and 总数量=4 and 总包数=1 and 总包尾数=3",
                billNo).size());
        assertEquals(2, rows("select * from 调拨单细 where 单号=? and 收货仓位='02'", billNo).size());
        click(screen, R.id.buttonPrint);
        assertPrinted("——调拨单", "单号:" + billNo, "调出店:(01)总店", "收货店:(02)分店", "总数量:4  总码洋:70", "总实洋:56",
                "书DB1\n20.00 3 0.80 48.00", "书DB2\n10.00 1 0.80 8.00");
        // the saved transfer is not offered again as a draft
        Robolectric.buildActivity(ActivityDiaoBoDan.class).setup();
        idle();
        assertNull(dialogShowing());
    }

    @Test
    public void customerOrderPrintsOnTheSearchedPrinterThenTheSavedOne() throws Exception {
        sql("insert into 购货单位(编号,单位名称,拼音码) values('ZDA','征订书店','ZDA')");
        book("ZD1", "", 25, 0);
        book("ZD0", "", 10, 0);
        // ZD0 without packages is saved with 包册 '0+0(0)'. Its 2×10×0.9 = 18 plus ZD1's 90 gives
        // 总实洋 108, and 码洋 is 100+20 = 120.
        sql("update 书目资料 set 包册='0' where 自编号='ZD0'");
        Activity menu = Robolectric.buildActivity(ActivityXiaoshouGuanli.class).setup().get();
        click(menu, R.id.bt_zhengding);
        ActivityZhengding screen = open(menu, ActivityZhengding.class);
        fill(screen, "ZDA", "ZD1", "4", "ZD0", "2");
        String billNo = save(screen, R.id.buttonPay, "购货订单主", "购货单位编号", "ZDA");
        assertEquals(1, rows("select * from 购货订单细 where 单号=? and 自编号='ZD1' and 数量=4 and 实洋=90", billNo).size());
        assertEquals(1, rows("select * from 购货订单细 where 单号=? and 自编号='ZD0' and 包册='0+0(0)'", billNo).size());

        // Blanking the saved printer makes buttonPrint open the Bluetooth search screen instead of
        // printing.
        new SavePrinter(screen).saveBtPrinter("");
        click(screen, R.id.buttonPrint);
        SearchBLEActivity search = open(screen, SearchBLEActivity.class);
        click(search, R.id.buttonSearch);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = bt.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        BluetoothDevice printer = bt.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("MPT-II");
        // Both devices are reported to every LE scan callback the search started. Only one of them
        // may be listed, and the test clicks that entry as the printer.
        for (BluetoothAdapter.LeScanCallback found : shadowOf(bt).getLeScanCallbacks()) {
            found.onLeScan(headset, -50, new byte[0]);
            found.onLeScan(printer, -50, new byte[0]);
        }
        idle();
        LinearLayout devices = search.findViewById(R.id.linearlayoutdevices);
        assertEquals(1, devices.getChildCount());
        devices.getChildAt(0).performClick();
        idle();
        // Choosing the device stores its address and prints the order.
        assertEquals(PRINTER, new SavePrinter(screen).getBtPrinterMac());
        String order = "——征订单";
        assertPrinted(order, "单号:" + billNo, "购货单位:征订书店", "总数量:6  总码洋:120", "总实洋:108",
                "书ZD1\n25.00 4 0.90 90.00");
        click(screen, R.id.buttonPrint);
        assertPrinted(order, "单号:" + billNo);
        // The second print uses the saved printer, so no further screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void draftsAreRestoredOrDropped() throws Exception {
        supplier("CGD", "草稿书源");
        book("CD1", "草稿书源", 10, 5);
        book("CD2", "草稿书源", 10, 5);
        // An older purchase for CGD with 50 payable. It is dated 2020, so save ignores it, yet the
        // new bill's 总欠付金额 is 50.
        sql("insert into 进货单主(单号,供货商编号,日期,应付金额) values('JH-CGD','CGD','2020-01-01',50)");
        ActivityCaigou first = fromPurchaseMenu(R.id.bt_caigoujinhuo, ActivityCaigou.class);
        fill(first, "CGD", "CD1", "2");
        // A second purchase screen finds the first one's unsaved bill and offers it; the positive
        // button restores its supplier and total of 2.
        ActivityCaigou again = Robolectric.buildActivity(ActivityCaigou.class).setup().get();
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals("有未保存的单！", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("草稿书源", text(again, R.id.tv_fdname));
        assertEquals("2", text(again, R.id.tv_totalnumber));
        fill(again, null, "CD2", "1");
        String billNo = save(again, R.id.buttonSave, "进货单主", "供货商编号", "CGD");
        // The restored 2 plus CD2 ×1 saves as 总数量 3.
        assertEquals(1, rows("select * from 进货单主 where 单号=? and 总数量=3 and 总欠付金额=50", billNo).size());

        supplier("THD", "草稿退源");
        book("TD1", "草稿退源", 10, 5);
        ActivityCaigouTuihuo ret = fromPurchaseMenu(R.id.bt_caigoutihuo, ActivityCaigouTuihuo.class);
        fill(ret, "THD", "TD1", "1");
        // Restoring does not remove the draft: the next return screen still offers it, and its
        // neutral button drops it.
        ActivityCaigouTuihuo restored = Robolectric.buildActivity(ActivityCaigouTuihuo.class).setup().get();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((ListView) restored.findViewById(R.id.listview)).getCount());
        assertEquals("草稿退源", text(restored, R.id.tv_fdname));

        ActivityCaigouTuihuo dropped = Robolectric.buildActivity(ActivityCaigouTuihuo.class).setup().get();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, ((ListView) dropped.findViewById(R.id.listview)).getCount());
        // Once dropped, a further screen offers nothing.
        Robolectric.buildActivity(ActivityCaigouTuihuo.class).setup();
        idle();
        assertNull(dialogShowing());
    }

    private static Dialog dialogShowing() {
        // The shadow lists every dialog shown so far, dismissed ones included, so only one still
        // showing is returned; null if none is.
        for (Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                return shown;
            }
        }
        return null;
    }
}
