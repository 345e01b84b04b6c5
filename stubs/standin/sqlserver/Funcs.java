// Stands in for SQL Server's pwdencrypt/pwdcompare and for the store database's own functions and procedure
// (dbo.FUN_取得拼音码, dbo.fun_取得供货商当前退货率, dbo.FUN_取得客户当前退货率, Procedure_客户对帐单_分期帐),
// as H2 Java functions declared in ydpms.sql.
package standin.sqlserver;

import net.sourceforge.pinyin4j.PinyinHelper;
import org.h2.tools.SimpleResultSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.HexFormat;

public class Funcs {

    // 0x0100 + 4 salt bytes + SHA-1(UTF-16LE text + salt), in hex
    public static String pwdencrypt(String clear) throws Exception {
        byte[] salt = new byte[4];
        new SecureRandom().nextBytes(salt);
        // SQL Server's pwdencrypt returns varbinary, while this one returns the hash as text, hex
        // digits after a leading 0x, so callers get and compare a string here.
        return hash(clear, salt);
    }

    public static Integer pwdcompare(String clear, String hash, Integer version) throws Exception {
        if (hash == null) {
            return null;
        }
        byte[] salt = HexFormat.of().parseHex(hash.substring(6, 14));
        return hash(clear, salt).equalsIgnoreCase(hash) ? 1 : 0;
    }

    private static String hash(String clear, byte[] salt) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(clear.getBytes(StandardCharsets.UTF_16LE));
        sha.update(salt);
        return "0x0100" + HexFormat.of().withUpperCase().formatHex(salt)
                + HexFormat.of().withUpperCase().formatHex(sha.digest());
    }

    // First letter of each character's pinyin, upper case; letters and digits kept, anything else left out
    public static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            if (py != null && py.length > 0) {
                sb.append(Character.toUpperCase(py[0].charAt(0)));
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    // (returned 码洋 of the book to this supplier + this return's 码洋) / bought 码洋 of it from the supplier
    public static BigDecimal providerReturnRate(Connection conn, String providerId, String bookId, String my, String who)
            throws SQLException {
        return rate(conn, "进货退货", "进货单", "供货商编号", providerId, bookId, my);
    }

    // (returned 码洋 of the book by this client + this return's 码洋) / 码洋 of it sold to the client
    public static BigDecimal clientReturnRate(Connection conn, String clientId, String bookId, String my, String who)
            throws SQLException {
        return rate(conn, "退货单", "批发销售", "购货单位编号", clientId, bookId, my);
    }

    private static BigDecimal rate(Connection conn, String returnBill, String buyBill, String partyCol, String party,
                                   String bookId, String my) throws SQLException {
        String sql = "select coalesce(sum(d.数量*d.定价),0) from %s细 d inner join %s主 m on d.单号=m.单号"
                + " where m." + partyCol + "=? and d.自编号=?";
        BigDecimal returned = sum(conn, String.format(sql, returnBill, returnBill), party, bookId)
                .add(new BigDecimal(my));
        BigDecimal bought = sum(conn, String.format(sql, buyBill, buyBill), party, bookId);
        if (bought.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return returned.divide(bought, 4, RoundingMode.HALF_UP);
    }

    private static BigDecimal sum(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        ResultSet rs = ps.executeQuery();
        rs.next();
        BigDecimal v = rs.getBigDecimal(1);
        ps.close();
        return v == null ? BigDecimal.ZERO : v;
    }

    // exec Procedure_客户对帐单_分期帐 @购货单位编号='C',@nDate='start+end': seven rows of 金额, in the order
    // ActivitySearchCustomerBill reads them
    public static ResultSet customerBill(Connection conn, String clientId, String nDate) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("项目", Types.VARCHAR, 20, 0);
        rs.addColumn("金额", Types.NUMERIC, 18, 2);
        if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            return rs;
        }
        String[] dates = nDate.split("\\+");
        String start = dates[0].trim();
        String end = LocalDate.parse(dates[1].trim()).plusDays(1).toString();
        BigDecimal[] before = period(conn, clientId, "1900-01-01", start);
        BigDecimal[] now = period(conn, clientId, start, end);
        BigDecimal beforeOwed = before[0].subtract(before[1]).subtract(before[2]);
        BigDecimal nowOwed = now[0].subtract(now[1]).subtract(now[2]);
        BigDecimal totalOwed = beforeOwed.add(nowOwed);
        rs.addRow("上期欠款", beforeOwed);
        rs.addRow("本期单据", now[0]);
        rs.addRow("本期付款", now[1]);
        rs.addRow("让利", now[2]);
        rs.addRow("本期应付", nowOwed);
        rs.addRow("累计应付", totalOwed);
        rs.addRow("预存余款", totalOwed.signum() < 0 ? totalOwed.negate() : BigDecimal.ZERO);
        return rs;
    }

    // bills, payments and discounts given of one client in [from, to)
    private static BigDecimal[] period(Connection conn, String clientId, String from, String to) throws SQLException {
        String where = " where 购货单位编号=? and 日期>=? and 日期<?";
        BigDecimal sold = sum(conn, "select sum(应收金额) from 批发销售主" + where, clientId, from, to);
        BigDecimal paid = sum(conn, "select sum(实收金额) from 批发销售主" + where, clientId, from, to);
        BigDecimal returned = sum(conn, "select sum(应退金额) from 退货单主" + where, clientId, from, to);
        BigDecimal refunded = sum(conn, "select sum(实退金额) from 退货单主" + where, clientId, from, to);
        BigDecimal received = sum(conn, "select sum(收款金额) from 客户收款单" + where, clientId, from, to);
        BigDecimal let = sum(conn, "select sum(让利金额) from 客户收款单" + where, clientId, from, to);
        return new BigDecimal[]{sold.subtract(returned), paid.subtract(refunded).add(received), let};
    }
}
