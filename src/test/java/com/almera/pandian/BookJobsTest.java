/*
 * Runs the book lookup, batch stock take, new book and new supplier screens, and checks what they
 * show and write. Tab screens are built from the intent of MainUi's tab spec, so they start as the
 * main screen would start them. Seeded books carry stock 7 at shop 01 and 5 at shop 02 with a 0.8
 * retail discount, which the lookup figures follow. Failure paths are forced by renaming a table
 * or patching the static SQL template, and each is restored in a finally block so later tests see
 * the normal schema.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.alert;
import static com.almera.pandian.Session.answer;
import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.idleUntil;
import static com.almera.pandian.Session.message;
import static com.almera.pandian.Session.open;
import static com.almera.pandian.Session.rows;
import static com.almera.pandian.Session.scan;
import static com.almera.pandian.Session.sql;
import static com.almera.pandian.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.almera.pandian.book.ActivityNewBook;
import com.almera.pandian.book.ActivityNewProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** 查书, 盘点, 新书 and the new supplier run from their screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
    /**
     * Kept from login so tab can read the TabHost specs.
     */
    private MainUi main;

    @Before
    public void login() throws Exception {
        main = Session.loginAsAdmin();
    }

    private <T extends Activity> T tab(String tag, Class<T> type) {
        // Uses the content intent registered for the tag, so the activity gets the same extras the
        // tab would give it.
        return Robolectric.buildActivity(type,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent()).setup().get();
    }

    static void book(String id, String isbn, String name, String py, double price, String provider) throws Exception {
        // With 零售折扣 0.8 the selling price is 定价×0.8, for example 50 → 40.0 and 20 → 16.0. 进货价 is
        // 30 and 采购折扣 is 0.6.
        sql("insert into 书目资料(自编号,条码,书籍名称,拼音码,销点编号,是否在销,供货单位,定价,作者,出版社名称,是否特价,"
                + "进货价,采购折扣,零售价,零售折扣) values(?,?,?,?,'01','在销',?,?,'八号作者','八号出版社','否',30,0.6,0,0.8)",
                id, isbn, name, py, provider, price);
        // Stock rows at two shops: 7 is this shop's count and 7+5 = 12 is the total shown by the
        // lookup.
        sql("insert into 仓位书目资料(仓位编号,自编号,是否在销,是否特价,库存量) values('01',?,'在销','否',7),('02',?,'在销','否',5)",
                id, id);
    }

    static Object value(String query, Object... params) {
        try {
            // First column of the first row. An empty result throws from get(0), and that is
            // rethrown as an AssertionError like any query failure, so it can be used inside
            // idleUntil lambdas.
            return rows(query, params).get(0)[0];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void pick(Activity list, int position) {
        ListView view = list.findViewById(R.id.listView);
        // A fresh item view is built for the click, then the main looper is run so the choice
        // reaches the calling screen.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        Session.idle();
    }

    @Test
    public void lookupByCodeAndByScan() throws Exception {
        book("01T8LOOKA-001", "9787000080011", "查书八甲", "BHCXJ", 50, "八号书商");
        book("01T8LOOKB-001", "9787000080012", "查书八乙", "BHCXY", 20, "八号书商");
        ActivitySearchBooks screen = tab(MainUi.TAB_ITEM_1, ActivitySearchBooks.class);

        click(screen, R.id.buttonInput);
        // bhcx matches both pinyin codes (BHCXJ, BHCXY), so a picker with two rows opens; the test
        // expects row 1 to be the 乙 book priced 16.0.
        answer("bhcx");
        SelectBookActivity list = open(screen, SelectBookActivity.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        pick(list, 1);
        idleUntil(() -> text(screen, R.id.tv_sellprice).length() > 0);
        assertEquals("01T8LOOKB-001", text(screen, R.id.tv_bookid));
        assertEquals("查书八乙", text(screen, R.id.tv_name));
        assertEquals("16.0", text(screen, R.id.tv_sellprice));

        click(screen, R.id.buttonScan);
        scan(screen, "9787000080011");
        idleUntil(() -> text(screen, R.id.tv_sellprice).length() > 0);
        assertEquals("9787000080011", text(screen, R.id.tv_isbn));
        assertEquals("查书八甲", text(screen, R.id.tv_name));
        assertEquals("八号作者", text(screen, R.id.tv_author));
        assertEquals("八号出版社", text(screen, R.id.tv_publisher));
        assertEquals("7", text(screen, R.id.tv_thisnumber));
        assertEquals("12", text(screen, R.id.tv_totalnumber));
        assertEquals("50.0", text(screen, R.id.tv_price));
        assertEquals("0.8", text(screen, R.id.tv_discount));
        assertEquals("40.0", text(screen, R.id.tv_sellprice));
        assertEquals("否", text(screen, R.id.tv_isspecialprice));
        assertEquals("八号书商", text(screen, R.id.tv_provider));
        assertEquals("0.6", text(screen, R.id.tv_cgdiscount));
        assertEquals("30.0", text(screen, R.id.tv_cgprice));

        String template = MainUi.selectbooksql_haveall;
        // Pointing the template at a missing column makes the lookup query fail. showSelectBook
        // must then alert and hand "" to its callback, and the finally block puts the shared
        // static back.
        MainUi.selectbooksql_haveall = template.replace("书目资料.条码", "书目资料.无此列");
        String[] heard = new String[1];
        try {
            SelectBookActivity.showSelectBook(screen, code -> heard[0] = code, "9787000080011", "01", false);
            alert();
            idleUntil(() -> "".equals(heard[0]));
        } finally {
            MainUi.selectbooksql_haveall = template;
        }

        click(screen, R.id.buttonInput);
        // An unknown code shows a message containing 没找到 and clears the book shown.
        answer("WUCISHU8");
        assertTrue(message().contains("没找到"));
        assertEquals("", text(screen, R.id.tv_name));
    }

    @Test
    public void twoQuickScansLeaveNoWaitDialogOpen() throws Exception {
        book("01T8QUICK-001", "9787000080641", "快扫八甲", "KSBJ", 50, "八号书商");
        book("01T8QUICK-002", "9787000080642", "快扫八乙", "KSBY", 20, "八号书商");
        ActivitySearchBooks screen = tab(MainUi.TAB_ITEM_1, ActivitySearchBooks.class);
        // the second book comes back from the scan before the first lookup is answered
        screen.onScanFinish("01T8QUICK-001");
        screen.onScanFinish("01T8QUICK-002");
        idleUntil(() -> text(screen, R.id.tv_name).startsWith("快扫八"));
        Thread.sleep(1000);
        Session.idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("通信中... still showing", d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void stockTakeWritesTheCountIntoTheOpenBill() throws Exception {
        // Clearing the static bill number makes the screen look up the open bill.
        ActivityPiliangPanDian.pdBillNo = null;
        // Closes this shop's earlier open bills so PD8-001 is the only one open.
        sql("update 批量盘点主 set 是否完成='是' where 销点编号='01'");
        sql("insert into 批量盘点主(单号,销点编号,日期,操作员) values('PD8-001','01',current_timestamp,'admin')");
        book("01T8PD-001", "9787000080021", "盘点八号", "PDBH8", 30, "八号书商");
        // The book is already counted 3 against stock 7.
        sql("insert into 批量盘点细(单号,自编号,库存量,盘点库存) values('PD8-001','01T8PD-001',7,3)");
        ActivityPiliangPanDian screen = tab(MainUi.TAB_ITEM_2, ActivityPiliangPanDian.class);

        click(screen, R.id.buttonScan);
        scan(screen, "9787000080021");
        idleUntil(() -> text(screen, R.id.tv_hadnumber).equals("3"));
        assertEquals("盘点八号", text(screen, R.id.tv_name));
        assertEquals("7", text(screen, R.id.tv_thisnumber));
        answer("4");
        // Answering 4 adds to the earlier 3, so the stored count becomes 7, which the next scan
        // shows as tv_hadnumber.
        idleUntil(() -> value("select 盘点库存 from 批量盘点细 where 单号='PD8-001' and 自编号='01T8PD-001'")
                .equals(7));
        assertTrue(text(screen, R.id.tv_oldvalue).contains("01T8PD-001"));
        assertTrue(text(screen, R.id.tv_oldvalue).contains("本次盘点数量：4"));

        scan(screen, "9787000080021");
        idleUntil(() -> text(screen, R.id.tv_hadnumber).equals("7"));
        // With the detail table renamed, saving the next count fails with the message checked
        // below; the finally block renames it back.
        sql("alter table 批量盘点细 rename to 批量盘点细停用");
        try {
            answer("2");
            alert();
            assertTrue(message().startsWith("盘点数量保存失败！"));
        } finally {
            sql("alter table 批量盘点细停用 rename to 批量盘点细");
        }
    }

    @Test
    public void stockTakeWithoutOpenBillShowsTheMessage() throws Exception {
        book("01T8PDX-001", "9787000080022", "盘点八号无单", "PDBHWD8", 30, "八号书商");
        sql("update 批量盘点主 set 是否完成='是' where 销点编号='01'");
        sql("insert into 批量盘点主(单号,销点编号,日期,操作员,是否完成) values('PD8-010','01',current_timestamp,'admin','是')");
        // The static number points at a bill already finished, and no open bill exists, so the
        // lookup only shows the message.
        ActivityPiliangPanDian.pdBillNo = "PD8-010";
        ActivityPiliangPanDian screen = tab(MainUi.TAB_ITEM_2, ActivityPiliangPanDian.class);
        click(screen, R.id.buttonInput);
        answer("PDBHWD8");
        assertEquals("没有正在盘点的单或已经在电脑上结束盘点了！", message());

        sql("insert into 批量盘点主(单号,销点编号,日期,操作员) values('PD8-011','01',current_timestamp,'admin')");
        click(screen, R.id.buttonInput);
        answer("PDBHWD8");
        idleUntil(() -> text(screen, R.id.tv_name).equals("盘点八号无单"));
        // Once an open bill exists, the next lookup takes it and replaces the static number.
        assertEquals("PD8-011", ActivityPiliangPanDian.pdBillNo);
    }

    private Activity newBookScreen() throws Exception {
        return Session.fromPurchaseMenu(R.id.bt_book, ActivityNewBook.class);
    }

    @Test
    public void newBookIsSavedAndFoundByItsPinyinCode() throws Exception {
        sql("insert into 书籍类别(编号,类别名称) values('八号类甲','八号类甲'),('八号类乙','八号类乙')");
        sql("insert into 供货商资料(编号,单位名称,拼音码) values('G8001','八号书商','BHSSXS8')");
        Activity screen = newBookScreen();
        click(screen, R.id.buttonScan);
        scan(screen, "9787000080031");
        Session.type(screen, R.id.et_bookname, "新书八号");
        Session.type(screen, R.id.et_price, "40");
        Session.type(screen, R.id.et_author, "八号作者");
        Session.type(screen, R.id.et_publisher, "八号出版社");
        click(screen, R.id.bt_selectlb);
        SelectCategoryActivity categories = open(screen, SelectCategoryActivity.class);
        SelectCategoryAdapter adapter = SelectCategoryActivity.selectCategoryAdapter;
        int position = 0;
        // Searches the picker's static adapter for the category's position; a missing category
        // would run past its end.
        while (!adapter.getCategory(position).equals("八号类乙")) {
            position++;
        }
        pick(categories, position);
        click(screen, R.id.bt_showselect);
        answer("BHSSXS8");
        idleUntil(() -> text(screen, R.id.tv_providername).equals("八号书商"));
        assertEquals("G8001", text(screen, R.id.tv_providerid));
        Session.type(screen, R.id.et_cgdiscount, "0.7");
        Session.type(screen, R.id.et_lsprice, "32");
        click(screen, R.id.buttonSave);
        assertEquals("保存成功！", message());

        // The new book's id is 01 plus the scanned ISBN plus -001.
        String id = "019787000080031-001";
        Object[] book = rows("select 拼音码,书籍名称,定价,类别,供货单位,采购折扣,零售价,零售折扣 from 书目资料 where 自编号=?", id).get(0);
        // The pinyin code is made from the title's initials, so 新书八号 gives XSBH.
        assertEquals("XSBH", book[0]);
        assertEquals("八号类乙", book[3]);
        assertEquals("八号书商", book[4]);
        // A retail price of 32 on a 40 book is stored as 零售折扣 0.8.
        assertEquals(0, new BigDecimal("0.8").compareTo((BigDecimal) book[7]));
        // The new book gets a row at each of the two seeded shops and one 销点库存 row.
        assertEquals(2, rows("select 仓位编号 from 仓位书目资料 where 自编号=?", id).size());
        assertEquals(1, rows("select 自编号 from 销点库存 where 自编号=?", id).size());

        ActivitySearchBooks search = tab(MainUi.TAB_ITEM_1, ActivitySearchBooks.class);
        click(search, R.id.buttonInput);
        answer("XSBH");
        idleUntil(() -> text(search, R.id.tv_sellprice).length() > 0);
        assertEquals(id, text(search, R.id.tv_bookid));
        assertEquals("新书八号", text(search, R.id.tv_name));
        assertEquals("32.0", text(search, R.id.tv_sellprice));
    }

    @Test
    public void newBookNoticesSameTitleAndMissingFields() throws Exception {
        book("01T8DUP-001", "9787000080041", "同名八号", "TMBH8", 30, "八号旧书商");
        sql("insert into 供货商资料(编号,单位名称,拼音码) values('G8002','八号二书商','BHESSXS8')");
        Activity screen = newBookScreen();
        click(screen, R.id.buttonSave);
        String missing = message();
        // An empty save lists every missing field in one message.
        assertTrue(missing, missing.contains("书名必须录入！") && missing.contains("书号必须录入！")
                && missing.contains("定价必须录入！") && missing.contains("供应商必须选择！")
                && missing.contains("采购折扣或采购价必须录入！"));

        Session.type(screen, R.id.et_isbn, "9787000080042");
        Session.type(screen, R.id.et_bookname, "同名八号");
        Session.type(screen, R.id.et_price, "30");
        Session.type(screen, R.id.et_cgprice, "21");
        Session.type(screen, R.id.et_lb, "八号新类");
        // With the category table renamed, the category button alerts and clears the typed
        // category; it is renamed back in finally.
        sql("alter table 书籍类别 rename to 书籍类别停用");
        try {
            click(screen, R.id.bt_selectlb);
            alert();
            idleUntil(() -> text(screen, R.id.et_lb).isEmpty());
        } finally {
            sql("alter table 书籍类别停用 rename to 书籍类别");
        }
        Session.type(screen, R.id.et_lb, "八号新类");
        click(screen, R.id.bt_showselect);
        answer("BHESSXS8");
        idleUntil(() -> text(screen, R.id.tv_providername).equals("八号二书商"));
        // A lone dot in the retail price fails the number check; blanking it lets the save
        // continue.
        Session.type(screen, R.id.et_lsprice, ".");
        click(screen, R.id.buttonSave);
        assertEquals("价格和折扣必须是数字！", message().trim());
        Session.type(screen, R.id.et_lsprice, "");
        click(screen, R.id.buttonSave);
        // The same title from another supplier only raises a warning that names that supplier, and
        // the book is saved after it.
        assertTrue(alert().contains("存在同名的书\n\n供应商：八号旧书商"));
        assertEquals("保存成功！", message());
        // A typed category not in the table is added on save.
        assertEquals(1, rows("select 编号 from 书籍类别 where 类别名称='八号新类'").size());
        // 采购价 21 on a price of 30 is stored as 采购折扣 0.7.
        assertEquals(0, new BigDecimal("0.7").compareTo(
                (BigDecimal) value("select 采购折扣 from 书目资料 where 自编号='019787000080042-001'")));
    }

    @Test
    public void newSupplierIsSavedAndFoundByItsPinyinCode() throws Exception {
        sql("insert into 供货商资料(编号,单位名称,拼音码) values('ZZ8001','八号老书商','BHLSS8')");
        ActivityNewProvider screen = Session.fromPurchaseMenu(R.id.bt_provider, ActivityNewProvider.class);
        click(screen, R.id.buttonSave);
        assertEquals("必须录入！", message());

        // The apostrophe checks that a name with a quote is saved intact.
        Session.type(screen, R.id.et_providername, "八号'新书社");
        click(screen, R.id.buttonSave);
        assertEquals("保存成功！", message());
        assertEquals("", text(screen, R.id.et_providername));
        Object[] row = rows("select 编号,拼音码 from 供货商资料 where 单位名称=?", "八号'新书社").get(0);
        // The new code follows the existing ZZ8001, and the pinyin code BHXSS is taken from the
        // name's Chinese characters, leaving out the quote.
        assertEquals("ZZ8002", row[0]);
        assertEquals("BHXSS", row[1]);

        Activity book = newBookScreen();
        click(book, R.id.bt_showselect);
        answer("BHXSS");
        // The new supplier can be picked on the new book screen by its pinyin code.
        idleUntil(() -> text(book, R.id.tv_providername).equals("八号'新书社"));
        assertEquals("ZZ8002", text(book, R.id.tv_providerid));
    }
}
