/*
 * Drives the sales query screens and the customer statement screen under Robolectric, reaching
 * each one through the menus as a user would. Each test inserts bills directly into the database,
 * sets the screen's filters, presses a search button and compares the list rows and total fields
 * with expected strings. The search and searched helpers wait for the list adapter to report a
 * change, then texts flattens every row into pipe-separated fields. Filters set on a screen
 * (dates, shop, customer, kind boxes) stay in place for later searches, so the order of steps in
 * each test decides which bills are counted.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almera.pandian.caiwuguanli.customerstatement.ActivitySearchCustomerBill;
import com.almera.pandian.xiaoshouchaxun.lingshoumingxi.ActivitySearchLingshouMingxi;
import com.almera.pandian.xiaoshouchaxun.lingshowhuizong.ActivitySearchLingshouHuizong;
import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuohuizong.ActivitySearchPixiaoAndTuihuoHuizong;
import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi.ActivitySearchPixiaoAndTuihuoMingxi;
import com.almera.pandian.xiaoshouchaxun.zengshumingxi.ActivitySearchZengshuMingxi;
import com.almera.printer.SavePrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The sales query screens and the customer statement, run on bills put into the store database. */
@RunWith(RobolectricTestRunner.class)
public class SalesQueryTest {
    /**
     * An action that may throw. searched runs it only after its observer is registered, so a
     * change fired during the action is still counted.
     */
    interface Step { void run() throws Exception; }
    /**
     * Puts one bill with the given number and date-time; periods calls it once for each day
     * offset.
     */
    interface Bill { void put(String no, String date) throws Exception; }

    /**
     * Twelve placeholders in column order; retailLine passes the same amount for 总实洋, 应收款, 实收 and
     * 应缴现金, and zero for 差额, 刷卡金额 and 购物券金额.
     */
    static final String RETAIL = "insert into 零售主(单号,销点编号,日期,总数量,总码洋,总实洋,应收款,实收,差额,刷卡金额,购物券金额,应缴现金)"
            + " values(?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * 类别 is fixed in the statement, so only eleven values are passed.
     */
    static final String SALE = "insert into 批发销售主(单号,销点编号,日期,购货单位编号,类别,总数量,总码洋,总实洋,其他费用,应收金额,实收金额,备注)"
            + " values(?,?,?,?,'批发销售',?,?,?,?,?,?,?)";
    /**
     * 退货类型 is fixed in the statement, leaving ten values to pass.
     */
    static final String RETURN = "insert into 退货单主(单号,销点编号,日期,购货单位编号,退货类型,总数量,总码洋,总实洋,其他费用,应退金额,实退金额)"
            + " values(?,?,?,?,'批销退货',?,?,?,?,?,?)";

    /**
     * Barcodes of the two books that login inserts, used to filter a screen by a typed or scanned
     * book.
     */
    static final String BOOK1 = "9787111100011", BOOK2 = "9787111100022";
    /**
     * Count, 码洋 and 实洋 totals in this order; totals joins their texts with single spaces.
     */
    static final int[] SUM = {R.id.tv_totalnumber, R.id.tv_totalmy, R.id.tv_totalsy};
    static final int[] RETAIL_SUM = {R.id.tv_totalnumber, R.id.tv_totalmy, R.id.tv_totalsy, R.id.tv_totalsishousy,
            R.id.tv_totalchaer};

    /**
     * Runs before every test, so each test starts logged in with the shared books and customers
     * present.
     */
    @Before
    public void login() throws Exception {
        loginAsAdmin();
        // The rows persist across tests, so this check on Q11B1 keeps later tests from inserting
        // the same codes again.
        if (rows("select 1 from 书目资料 where 自编号='Q11B1'").isEmpty()) {
            sql("insert into 书目资料(自编号,条码,书籍名称,定价) values('Q11B1',?,'查询甲书',25)", BOOK1);
            sql("insert into 书目资料(自编号,条码,书籍名称,定价) values('Q11B2',?,'查询乙书',30)", BOOK2);
            sql("insert into 购货单位(编号,单位名称,拼音码) values('Q11C1','查询客户甲','Q11KHJ')");
            sql("insert into 购货单位(编号,单位名称,拼音码) values('Q11C2','查询客户乙','Q11KHY')");
        }
    }

    @Test
    public void retailLines() throws Exception {
        Activity s = query(R.id.bt_lingshoumingxi, ActivitySearchLingshouMingxi.class);
        // Two copies at 50 码洋 (25 each), discount 0.9, member discount 0.95, stored 实洋 42.
        retailLine("Q11LM1", "01", "2003-03-05 10:00:00", "Q11B1", 2, 50, 0.9, 0.95, 42);
        retailLine("Q11LM2", "02", "2003-03-06 10:00:00", "Q11B2", 1, 30, 1, 1, 30);
        periods(s, "Q11LMP", (no, date) -> retailLine(no, "01", date, "Q11B2", 1, 30, 1, 1, 30));

        type(s, R.id.et_startdate, "2003-03-05");
        type(s, R.id.et_enddate, "2003-03-06");
        String list = search(s, R.id.buttonSearch);
        // The periods bills fall outside March 2003, so only the two bills count. 50 × 0.9 × 0.95
        // = 42.75 plus 30 gives 72.75, against stored 42 + 30 = 72, leaving 0.75.
        assertEquals("3 80.00 72.75 72.00 0.75", totals(s, RETAIL_SUM));
        assertTrue(list, list.startsWith("|1|Q11LM1|") && list.contains("|查询甲书|") && list.contains("|Q11LM2|"));

        // a book typed in (输入) or read by the camera (扫描): its lines of every date
        list = searched(s, () -> { click(s, R.id.buttonInput); answer(BOOK1); });
        // Only Q11LM1 holds BOOK1, so the totals are its two copies and 50 码洋.
        assertEquals("2 50.00", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy));
        assertTrue(list, list.contains("|Q11LM1|") && !list.contains("Q11LMP"));
        list = searched(s, () -> { click(s, R.id.buttonScan); scan(s, BOOK2); });
        assertTrue(list, list.contains("|Q11LM2|") && list.contains("|Q11LMP6|") && !list.contains("Q11LM1"));

        // The date range typed earlier still applies, so shop 02 leaves only Q11LM2.
        shop(s, "02");
        list = search(s, R.id.buttonSearch);
        assertEquals("1 30.00 30.00 30.00 0.00", totals(s, RETAIL_SUM));
        assertTrue(list, list.contains("|Q11LM2|") && !list.contains("Q11LM1"));
        none(s, "0 0.00 0.00 0.00 0.00", RETAIL_SUM);
    }

    @Test
    public void retailBills() throws Exception {
        Activity s = query(R.id.bt_lingshouhuizong, ActivitySearchLingshouHuizong.class);
        // Values after the date: 总数量 3, 码洋 80, 总实洋 72, 应收款 72, 实收 70, 差额 -2, 刷卡 20, 购物券 0, 应缴现金
        // 50.
        sql(RETAIL, "Q11LH1", "01", "2003-04-01 09:00:00", 3, 80, 72, 72, 70, -2, 20, 0, 50);
        sql(RETAIL, "Q11LH2", "02", "2003-04-02 09:00:00", 1, 30, 27, 27, 27, 0, 0, 10, 17);
        periods(s, "Q11LHP", (no, date) -> sql(RETAIL, no, "01", date, 1, 1, 1, 1, 1, 0, 0, 0, 1));

        type(s, R.id.et_startdate, "2003-04-01");
        type(s, R.id.et_enddate, "2003-04-02");
        String list = search(s, R.id.buttonSearch);
        // Sums of both bills, e.g. 3 + 1 = 4, 实收 70 + 27 = 97 and 应缴 50 + 17 = 67. This screen
        // shows one decimal where the detail screen shows two.
        assertEquals("4 110.0 99.0 97.0 -2.0 20.0 10.0 67.0", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy,
                R.id.tv_totalsy, R.id.tv_totalsishousy, R.id.tv_totalchaer, R.id.tv_shuakajine, R.id.tv_gouwujuan,
                R.id.tv_needhandover));
        assertTrue(list, list.startsWith("|1|Q11LH1|2003-04-01 09:00:00") && list.contains("|3|80.0|72.0|70.0|-2.0|20.0|0.0|50.0|")
                && list.contains("|Q11LH2|"));
        shop(s, "02");
        list = search(s, R.id.buttonSearch);
        assertEquals("1 30.0", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy));
        assertTrue(list, list.contains("|Q11LH2|") && !list.contains("Q11LH1"));
        none(s, "0 0.0 0.0 0.0 0.0 0.0 0.0 0.0", R.id.tv_totalnumber, R.id.tv_totalmy, R.id.tv_totalsy,
                R.id.tv_totalsishousy, R.id.tv_totalchaer, R.id.tv_shuakajine, R.id.tv_gouwujuan, R.id.tv_needhandover);
    }

    @Test
    public void wholesaleAndReturnLines() throws Exception {
        Activity s = query(R.id.bt_pixiaoandtuihuomingxi, ActivitySearchPixiaoAndTuihuoMingxi.class);
        // sale derives unit price 100 / 4 = 25 and discount 60 / 100 = 0.6, shown as 0.6000 in the
        // row.
        sale("Q11PM1", "01", "2003-05-10 10:00:00", "Q11C1", "Q11B1", 4, 100, 60, 60);
        returned("Q11TM1", "01", "2003-05-11 10:00:00", "Q11C1", "Q11B1", 1, 25, 15, 15);
        sale("Q11PM2", "02", "2003-05-11 11:00:00", "Q11C2", "Q11B2", 2, 60, 48, 48);
        periods(s, "Q11PMP", (no, date) -> sale(no, "01", date, "Q11C2", "Q11B2", 1, 30, 24, 0));

        type(s, R.id.et_startdate, "2003-05-10");
        type(s, R.id.et_enddate, "2003-05-11");
        String list = search(s, R.id.buttonSearch);
        // Returns count as negative: 4 − 1 + 2 = 5, 100 − 25 + 60 = 135, 60 − 15 + 48 = 93.
        assertEquals("5 135.00 93.00", totals(s, SUM));
        assertTrue(list, list.startsWith("|1|Q11PM1|2003-05-10 10:00:00|查询客户甲|Q11B1|查询甲书|25.00|4|0.6000|100.0|60.0|")
                && list.contains("|Q11TM1|") && list.contains("|-1|") && list.contains("|Q11PM2|"));
        // kinds: sales only, returns only, and both boxes the same as none
        String[] kinds = {"6 160.00 108.00", "-1 -25.00 -15.00", "5 135.00 93.00"};
        // k = 0 ticks sales only, k = 1 returns only, k = 2 both.
        for (int k = 0; k < 3; k++) {
            check(s, R.id.chkpixiao, k != 1);
            check(s, R.id.chkpitui, k != 0);
            search(s, R.id.buttonSearch);
            assertEquals(kinds[k], totals(s, SUM));
        }
        // Both boxes are cleared so that later searches cover sales and returns alike.
        check(s, R.id.chkpixiao, false);
        check(s, R.id.chkpitui, false);

        shop(s, "02");
        search(s, R.id.buttonSearch);
        assertEquals("2 60.00 48.00", totals(s, SUM));
        // The book search keeps the shop filter. Shop 02 has no BOOK1 line, so the list is empty.
        assertEquals("", searched(s, () -> { click(s, R.id.buttonInput); answer(BOOK1); }));
        // Clears the shop filter so the customer search below spans every shop.
        type(s, R.id.et_fendian, "");

        client(s, "Q11KHJ", "Q11C1", "查询客户甲");
        list = search(s, R.id.buttonSearch);
        // Customer 甲's sale less its return: 4 − 1, 100 − 25, 60 − 15.
        assertEquals("3 75.00 45.00", totals(s, SUM));
        assertTrue(list, list.contains("|Q11PM1|") && list.contains("|Q11TM1|") && !list.contains("Q11PM2"));
        // Both of customer 甲's bills are for BOOK1, so the totals stay unchanged.
        searched(s, () -> { click(s, R.id.buttonInput); answer(BOOK1); });
        assertEquals("3 75.00 45.00", totals(s, SUM));
        assertEquals("", searched(s, () -> { click(s, R.id.buttonScan); scan(s, BOOK2); }));
        // The totals follow the filtered list and drop to zero when it is empty.
        assertEquals("0 0.00 0.00", totals(s, SUM));
    }

    @Test
    public void wholesaleAndReturnBillsShowTheirLinesAndReprint() throws Exception {
        Activity s = query(R.id.bt_pixiaoandtuihuohuizong, ActivitySearchPixiaoAndTuihuoHuizong.class);
        sale("Q11PH1", "01", "2003-07-01 10:00:00", "Q11C1", "Q11B1", 3, 75, 52.5, 52.5);
        // Gives the sale a fee of 5, 应收 57.5 and 实收 30, so its row difference is 57.5 − 30 = 27.5.
        sql("update 批发销售主 set 其他费用=5,应收金额=57.5,实收金额=30,备注='Q11备注' where 单号='Q11PH1'");
        returned("Q11TH1", "02", "2003-07-02 10:00:00", "Q11C2", "Q11B2", 2, 60, 42, 10);
        periods(s, "Q11PHP", (no, date) -> sale(no, "01", date, "Q11C2", "Q11B2", 1, 30, 24, 0));

        type(s, R.id.et_startdate, "2003-07-01");
        type(s, R.id.et_enddate, "2003-07-02");
        String list = search(s, R.id.buttonSearch);
        // Sale minus return: 3 − 2 = 1, 75 − 60 = 15, 52.5 − 42 = 10.50, fee 5 from the sale only,
        // 57.5 − 42 = 15.50, 30 − 10 = 20, and 15.50 − 20 = −4.50.
        assertEquals("1 15.00 10.50 5.00 15.50 20.00 -4.50", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy,
                R.id.tv_totalsy, R.id.tv_otherfei, R.id.tv_needpay, R.id.tv_realpay, R.id.tv_difference));
        assertTrue(list, list.startsWith("|1|Q11PH1|2003-07-01 10:00:00|查询客户甲|3|75.0|52.5|5.0|57.5|30.0|27.5|Q11备注|")
                && list.contains("|Q11TH1|2003-07-02 10:00:00|查询客户乙|-2|-60.0|"));
        check(s, R.id.chkpitui, true);
        search(s, R.id.buttonSearch);
        assertEquals("-2 -60.00", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy));
        check(s, R.id.chkpitui, false);
        shop(s, "01");
        search(s, R.id.buttonSearch);
        assertEquals("3 75.00", totals(s, R.id.tv_totalnumber, R.id.tv_totalmy));
        type(s, R.id.et_fendian, "");
        client(s, "Q11KHY", "Q11C2", "查询客户乙");
        list = search(s, R.id.buttonSearch);
        assertTrue(list, list.startsWith("|1|Q11TH1|") && !list.contains("Q11PH1"));

        // the return bill's row: its lines, then a reprint as a return slip
        ListView listview = s.findViewById(R.id.listview);
        // Builds a fresh view for the first row from the adapter; the clicks below act on this
        // view.
        View row = listview.getAdapter().getView(0, null, listview);
        row.findViewById(R.id.bt_details).performClick();
        ListView lines = row.findViewById(R.id.lv_details);
        // The lines load asynchronously, so the check waits for the single return line to appear.
        idleUntil(() -> lines.getAdapter().getCount() == 1);
        assertEquals(View.GONE, row.findViewById(R.id.bt_details).getVisibility());
        assertTrue(texts(lines.getAdapter().getView(0, null, lines)).contains("|Q11TH1|2003-07-02 10:00:00|查询客户乙|Q11B2|查询乙书|30.00|-2|"));
        // With a saved Bluetooth address the print goes straight to the printer, whose bytes
        // printed collects.
        new SavePrinter(s).saveBtPrinter("00:11:22:33:44:55");
        row.findViewById(R.id.bt_print).performClick();
        String slip = printed();
        assertTrue(slip, slip.contains("批销退货单") && slip.contains("单号:Q11TH1") && slip.contains("查询乙书"));
        // and a sale bill reprints as a wholesale slip
        client(s, "Q11KHJ", "Q11C1", "查询客户甲");
        search(s, R.id.buttonSearch);
        // After the customer 甲 search the first row is Q11PH1, so a new row view is built for it.
        listview.getAdapter().getView(0, null, listview).findViewById(R.id.bt_print).performClick();
        slip = printed();
        assertTrue(slip, slip.contains("批销单") && slip.contains("单号:Q11PH1") && slip.contains("查询甲书"));
        none(s, "0 0.00 0.00 0.00 0.00 0.00 0.00", R.id.tv_totalnumber, R.id.tv_totalmy, R.id.tv_totalsy,
                R.id.tv_otherfei, R.id.tv_needpay, R.id.tv_realpay, R.id.tv_difference);
    }

    @Test
    public void giftLines() throws Exception {
        Activity s = query(R.id.bt_zengshumxchaoxun, ActivitySearchZengshuMingxi.class);
        // gift always stores discount 0.5, whatever 码洋 and 实洋 are.
        gift("Q11ZS1", "01", "2003-08-03 10:00:00", "Q11C1", "Q11B1", 2, 50, 0);
        gift("Q11ZS2", "02", "2003-08-04 10:00:00", "Q11C2", "Q11B2", 1, 30, 15);
        periods(s, "Q11ZSP", (no, date) -> gift(no, "01", date, "Q11C2", "Q11B2", 1, 30, 0));

        type(s, R.id.et_startdate, "2003-08-03");
        type(s, R.id.et_enddate, "2003-08-04");
        String list = search(s, R.id.buttonSearch);
        // 2 + 1 copies, 50 + 30 码洋 and 实洋 0 + 15.
        assertEquals("3 80.00 15.00", totals(s, SUM));
        assertTrue(list, list.contains("|Q11ZS1|2003-08-03 10:00:00|查询客户甲|Q11B1|查询甲书|25.00|2|0.5|50.0|0.0|")
                && list.contains("|Q11ZS2|"));
        shop(s, "02");
        search(s, R.id.buttonSearch);
        assertEquals("1 30.00 15.00", totals(s, SUM));
        type(s, R.id.et_fendian, "");
        client(s, "Q11KHJ", "Q11C1", "查询客户甲");
        list = search(s, R.id.buttonSearch);
        assertTrue(list, list.contains("|Q11ZS1|") && !list.contains("Q11ZS2"));
        // The book search keeps customer 甲's filter, giving only Q11ZS1's two copies.
        searched(s, () -> { click(s, R.id.buttonInput); answer(BOOK1); });
        assertEquals("2 50.00 0.00", totals(s, SUM));
        assertEquals("", searched(s, () -> { click(s, R.id.buttonScan); scan(s, BOOK2); }));
        assertEquals("0 0.00 0.00", totals(s, SUM));
    }

    @Test
    public void customerStatement() throws Exception {
        Activity menu = Robolectric.buildActivity(ActivityJinxiaocun.class).setup().get();
        click(menu, R.id.bt_caiwuguanli);
        Activity finance = open(menu, ActivityCaiwuGuanli.class);
        click(finance, R.id.bt_bill);
        Activity s = open(finance, ActivitySearchCustomerBill.class);
        // A customer used only by this test, so its balances are not mixed with other tests'
        // bills.
        sql("insert into 购货单位(编号,单位名称,拼音码) values('Q11C3','对帐客户丙','Q11KHB')");
        sale("Q11KD1", "01", "2003-06-01 10:00:00", "Q11C3", "Q11B1", 8, 200, 200, 50);
        sale("Q11KD2", "01", "2003-06-12 10:00:00", "Q11C3", "Q11B1", 12, 300, 300, 100);
        returned("Q11KD3", "01", "2003-06-15 10:00:00", "Q11C3", "Q11B1", 2, 50, 40, 0);
        // A payment of 80 with a discount (让利) of 20.
        sql("insert into 客户收款单(单号,销点编号,日期,购货单位编号,收款金额,让利金额) values('Q11KD4','01','2003-06-20 10:00:00','Q11C3',80,20)");
        // Ten days back: outside June 2003, but inside the 本月 and 60-day ranges.
        sale("Q11KD5", "01", LocalDate.now().minusDays(10) + " 10:00:00", "Q11C3", "Q11B1", 4, 100, 100, 0);

        click(s, R.id.buttonSearch);
        assertEquals("请先选择客户", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        client(s, "Q11KHB", "Q11C3", "对帐客户丙");
        type(s, R.id.et_startdate, "2003-06-10");
        type(s, R.id.et_enddate, "2003-06-20");
        String list = search(s, R.id.buttonSearch);
        // Before: 200 − 50 = 150. Billed: 300 − 40 = 260. Paid: 100 + 80 = 180. Discount: 20. Due
        // this period: 260 − 180 − 20 = 60. Total due: 150 + 60 = 210. Nothing is kept in advance.
        String[] amounts = {"150.0", "260.0", "180.0", "20.0", "60.0", "210.0", "0.0"};
        assertEquals(String.join(" ", amounts), totals(s, R.id.tv_beforemoney, R.id.tv_currentbill, R.id.tv_currentpay,
                R.id.tv_letmoney, R.id.tv_currentneedpay, R.id.tv_totalneedpay, R.id.tv_keepmoney));
        // Checks only that each index 1 to 7 and each amount appear somewhere in the list, not on
        // which row.
        for (int i = 0; i < 7; i++) {
            assertTrue(list, list.contains("|" + (i + 1) + "|") && list.contains("|" + amounts[i] + "|"));
        }
        search(s, R.id.buttonSearch_thismonth);
        assertEquals(LocalDate.now().minusDays(30) + " " + LocalDate.now(), totals(s, R.id.et_startdate, R.id.et_enddate));
        // Everything from 2003 is now the opening balance of 210; Q11KD5 adds 100, unpaid, for a
        // total of 310.
        assertEquals("210.0 100.0 0.0 0.0 100.0 310.0", totals(s, R.id.tv_beforemoney, R.id.tv_currentbill,
                R.id.tv_currentpay, R.id.tv_letmoney, R.id.tv_currentneedpay, R.id.tv_totalneedpay));
        search(s, R.id.buttonSearch_60day);
        assertEquals(LocalDate.now().minusDays(60).toString(), text(s, R.id.et_startdate));
        // No bills fall between 60 and 30 days back, so the balance and the billed amount match
        // the 30-day search.
        assertEquals("210.0 100.0", totals(s, R.id.tv_beforemoney, R.id.tv_currentbill));
    }

    /** 进销存 → 销售管理 → 销售查询 → the screen. */
    private static Activity query(int button, Class<? extends Activity> screen) throws Exception {
        Activity menu = Robolectric.buildActivity(ActivityJinxiaocun.class).setup().get();
        click(menu, R.id.bt_xiaoshouguanli);
        Activity sales = open(menu, ActivityXiaoshouGuanli.class);
        click(sales, R.id.bt_xiaoshouchaxun);
        Activity queries = open(sales, ActivityXiaoshouChaxun.class);
        click(queries, button);
        return open(queries, screen);
    }

    /** Bills of today and of 6, 29 and 30 days back: 今天 lists the first, 本周 two, 本月 three. */
    private static void periods(Activity s, String no, Bill bill) throws Exception {
        // Day offsets from today. The search dates come from each button, not from the date fields
        // typed later.
        int[] back = {0, 6, 29, 30};
        for (int d : back) {
            bill.put(no + d, LocalDate.now().minusDays(d) + " 12:00:00");
        }
        int[] buttons = {R.id.buttonSearch_today, R.id.buttonSearch_thisweek, R.id.buttonSearch_thismonth};
        for (int b = 0; b < 3; b++) {
            String list = search(s, buttons[b]);
            for (int i = 0; i < 4; i++) {
                // Bill i should appear only for buttons from index i on, so the bill 30 days back
                // is never listed. The pipes around the number keep, e.g., P3 from matching inside
                // P30.
                assertEquals(list, i <= b, list.contains("|" + no + back[i] + "|"));
            }
        }
    }

    /** A search of a day with no bills: the list empties and the totals read zero. */
    private static void none(Activity s, String zeros, int... ids) throws Exception {
        // A day before every bill in these tests.
        type(s, R.id.et_startdate, "1990-01-01");
        type(s, R.id.et_enddate, "1990-01-01");
        assertEquals("", search(s, R.id.buttonSearch));
        assertEquals(zeros, totals(s, ids));
    }

    private static String search(Activity s, int button) throws Exception {
        // A search by one button, through searched.
        return searched(s, () -> click(s, button));
    }

    /** The list once the step's search has refreshed it, a line per row. */
    private static String searched(Activity s, Step step) throws Exception {
        ListView list = s.findViewById(R.id.listview);
        // A one-element array, so the observer can increase the count from inside its inner class.
        int[] changes = {0};
        DataSetObserver seen = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        list.getAdapter().registerDataSetObserver(seen);
        step.run();
        // Waits for at least one onChanged. A search that never notifies fails after about 10 s.
        idleUntil(() -> changes[0] > 0);
        // Removed so that this observer does not count changes from later searches.
        list.getAdapter().unregisterDataSetObserver(seen);
        StringBuilder rows = new StringBuilder();
        // Each row is built afresh with a null convertView and ends with a newline; an empty list
        // gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    /**
     * Walks the view tree depth first. Each TextView with an id that is not a Button (so no
     * CheckBox either) gives "|text|". Children "|1|" and "|Q11LM1|" join as "|1|Q11LM1|", since a
     * child's leading pipe is dropped after earlier text.
     */
    private static String texts(View v) {
        if (v instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                all.append(all.length() > 0 && t.startsWith("|") ? t.substring(1) : t);
            }
            return all.toString();
        }
        boolean field = v instanceof TextView && !(v instanceof Button) && v.getId() != View.NO_ID;
        return field ? "|" + ((TextView) v).getText() + "|" : "";
    }

    /**
     * Also used for the date fields, e.g. "start end".
     */
    private static String totals(Activity s, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() > 0 ? " " : "").append(text(s, id));
        }
        return all.toString();
    }

    /**
     * Sets the state directly without a click; the next search reads it.
     */
    private static void check(Activity s, int id, boolean on) {
        ((CheckBox) s.findViewById(id)).setChecked(on);
    }

    /**
     * Picks the row whose first field is the shop id and waits until et_fendian shows it. If no
     * row matches, the wait times out.
     */
    private static void shop(Activity s, String id) throws Exception {
        click(s, R.id.buttonSelectFendian);
        SelectFendanActivity pick = open(s, SelectFendanActivity.class);
        ListView lv = pick.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith("|" + id + "|")) {
                // Passes a null view, with position and row id both i.
                lv.performItemClick(null, i, i);
            }
        }
        idleUntil(() -> text(s, R.id.et_fendian).equals(id));
    }

    /**
     * bt_showselect opens an input box; the pinyin code answers it, and the check waits for the
     * chosen customer's id and name.
     */
    private static void client(Activity s, String pinyin, String id, String name) throws Exception {
        click(s, R.id.bt_showselect);
        answer(pinyin);
        idleUntil(() -> text(s, R.id.tv_clientid).equals(id));
        assertEquals(name, text(s, R.id.tv_clientname));
    }

    /**
     * Writes one head and one detail line. The unit price is my / n, e.g. 50 / 2 = 25.
     */
    private static void retailLine(String no, String shop, String date, String book, int n, double my, double discount,
                                   double vip, double sy) throws Exception {
        sql(RETAIL, no, shop, date, n, my, sy, sy, sy, 0, 0, 0, sy);
        sql("insert into 零售细(单号,自编号,定价,折扣,会员折扣,数量,码洋,实洋) values(?,?,?,?,?,?,?,?)",
                no, book, my / n, discount, vip, n, my, sy);
    }

    /**
     * The fee is 0, 应收金额 = sy, 实收金额 = paid and the note is empty. The single line has 序号 1 and
     * discount sy / my.
     */
    private static void sale(String no, String shop, String date, String client, String book, int n, double my,
                             double sy, double paid) throws Exception {
        sql(SALE, no, shop, date, client, n, my, sy, 0, sy, paid, "");
        sql("insert into 批发销售细(单号,序号,自编号,定价,折扣,数量,码洋,实洋) values(?,1,?,?,?,?,?,?)",
                no, book, my / n, sy / my, n, my, sy);
    }

    /**
     * Amounts are stored positive, and the screens show them negated. 应退金额 = sy and 实退金额 = paid.
     */
    private static void returned(String no, String shop, String date, String client, String book, int n, double my,
                                 double sy, double paid) throws Exception {
        sql(RETURN, no, shop, date, client, n, my, sy, 0, sy, paid);
        sql("insert into 退货单细(单号,序号,自编号,定价,折扣,数量,码洋,实洋) values(?,1,?,?,?,?,?,?)",
                no, book, my / n, sy / my, n, my, sy);
    }

    /**
     * The head's columns put 日期 before 销点编号, so date comes before shop in the parameters.
     */
    private static void gift(String no, String shop, String date, String client, String book, int n, double my,
                             double sy) throws Exception {
        sql("insert into 赠书单主(单号,日期,销点编号,赠书单位编号,操作员) values(?,?,?,?,'admin')", no, date, shop, client);
        sql("insert into 赠书单细(单号,序号,自编号,定价,数量,码洋,折扣,实洋) values(?,1,?,?,?,?,?,?)",
                no, book, my / n, n, my, 0.5, sy);
    }
}
