// Stands in for SQL Server's T-SQL batch handling on top of H2: wraps H2's Connection and Statement so the SQL the app
// sends (newline-joined batches, declare/select @x=, if [not] exists, exec proc @p=...) runs in order and the result set
// of the batch's last statement comes back (prepared batches too, each statement taking the parameters of its own ?),
// and gives H2's connection errors SQL Server driver texts.
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TSql implements InvocationHandler {
    private static final Pattern STATEMENT_START =
            Pattern.compile("(?i)^(select|insert|update|delete|declare|if|exec|create|drop)\\b.*", Pattern.DOTALL);
    private static final Pattern ASSIGN = Pattern.compile("(?is)^select\\s+(@[\\p{L}\\p{N}_]+)\\s*=(.*)");
    private static final Pattern IF_EXISTS = Pattern.compile("(?is)^if\\s+(not\\s+)?exists\\s*\\(.*");
    private static final Pattern VAR = Pattern.compile("@[\\p{L}\\p{N}_]+");

    private final Object target;
    private final Connection conn;
    private ResultSet result;
    private int updateCount;
    private final Map<Integer, Object> params = new TreeMap<>();

    private TSql(Object target, Connection conn) {
        this.target = target;
        this.conn = conn;
    }

    public static Connection wrap(Connection h2) {
        return (Connection) Proxy.newProxyInstance(TSql.class.getClassLoader(), new Class<?>[]{Connection.class},
                new TSql(h2, h2));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if (target instanceof Connection && method.getName().equals("createStatement")) {
                Statement st = (Statement) method.invoke(target, args);
                return Proxy.newProxyInstance(TSql.class.getClassLoader(), new Class<?>[]{Statement.class},
                        new TSql(st, conn));
            }
            if (target instanceof Connection && method.getName().equals("prepareStatement") && args.length == 1
                    && split((String) args[0]).size() > 1) {
                return Proxy.newProxyInstance(TSql.class.getClassLoader(), new Class<?>[]{PreparedStatement.class},
                        new TSql(args[0], conn));
            }
            if (target instanceof String) { // a prepared batch, run when executed with the parameters set on it
                switch (method.getName()) {
                    case "executeQuery":
                        ResultSet rs = run((String) target, new LinkedList<>(params.values()));
                        if (rs == null) {
                            throw new SQLException("The executeQuery method must return a result set.");
                        }
                        return rs;
                    case "execute":
                        return run((String) target, new LinkedList<>(params.values())) != null;
                    case "getResultSet":
                        return result;
                    // Close does nothing here, so a prepared batch stays usable after it, unlike a
                    // JDBC statement, whose later calls throw once it is closed.
                    case "close":
                        return null;
                }
                // Only setXxx(index, value) calls are kept, with their SQL type and any further
                // argument such as a scale or length dropped; other PreparedStatement calls, such
                // as clearParameters or addBatch, throw here, where a driver's statement carries
                // them out.
                if (method.getName().startsWith("set") && args.length >= 2 && args[0] instanceof Integer) {
                    params.put((Integer) args[0], args[1]);
                    return null;
                }
                throw new SQLFeatureNotSupportedException(method.getName());
            }
            if (target instanceof Statement && args != null && args.length == 1 && args[0] instanceof String) {
                switch (method.getName()) {
                    case "executeQuery":
                        ResultSet rs = run((String) args[0], null);
                        if (rs == null) {
                            throw new SQLException("The executeQuery method must return a result set.");
                        }
                        return rs;
                    case "executeUpdate":
                        run((String) args[0], null);
                        return updateCount;
                    case "execute":
                        return run((String) args[0], null) != null;
                }
            }
            if (target instanceof Statement && method.getName().equals("getResultSet")) {
                return result;
            }
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw sqlServerText(e.getCause());
        } catch (SQLException e) {
            throw sqlServerText(e);
        }
    }

    // The SQL Server driver's texts for a refused socket, a wrong login, an unknown database, a lost or closed connection
    public static Throwable sqlServerText(Throwable e) {
        if (!(e instanceof SQLException)) {
            return e;
        }
        String head = "[Microsoft][SQLServer 2000 Driver for JDBC]";
        switch (((SQLException) e).getErrorCode()) {
            case 90067: // CONNECTION_BROKEN_1
                return new SQLException(head + "Connection reset by peer", "08S01", e);
            case 28000: // WRONG_USER_OR_PASSWORD
                return new SQLException(head + "[SQLServer]Login failed for user 'sa'.", "28000", e);
            case 90149: // REMOTE_DATABASE_NOT_FOUND_1
                return new SQLException(head + "[SQLServer]Cannot open database requested in login. Login fails.", "42000", e);
            case 90007: // OBJECT_CLOSED
                return new SQLException(head + "Object has been closed.", "08S01", e);
            default:
                return e;
        }
    }

    // One H2 statement per batch, so a result set still being read by one thread stays open while another thread
    // runs its query on the app's shared Statement
    private ResultSet run(String batch, LinkedList<Object> values) throws SQLException {
        synchronized (conn) {
            Statement st = conn.createStatement();
            Map<String, String> vars = new HashMap<>();
            ResultSet rs = null;
            updateCount = 0;
            for (String sql : split(batch)) {
                rs = one(st, sql, vars, values);
            }
            result = rs;
            return rs;
        }
    }

    private ResultSet one(Statement st, String sql, Map<String, String> vars, LinkedList<Object> values)
            throws SQLException {
        String lower = sql.toLowerCase();
        if (lower.startsWith("declare")) {
            Matcher m = VAR.matcher(sql);
            while (m.find()) {
                vars.put(m.group().toLowerCase(), "null");
            }
            return null;
        }
        Matcher assign = ASSIGN.matcher(sql);
        if (assign.matches()) {
            ResultSet rs = execute(st, "select " + substitute(assign.group(2), vars), values);
            rs.next();
            Object v = rs.getObject(1);
            // The value goes into later statements as a literal of whatever type the query
            // returned, while T-SQL converts a value assigned to a variable to the type its
            // declare gave; the declared type is never read here.
            vars.put(assign.group(1).toLowerCase(), v == null ? "null"
                    : v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'");
            return null;
        }
        if (lower.startsWith("exec")) {
            return st.executeQuery(execToCall(sql));
        }
        sql = substitute(sql, vars);
        if (IF_EXISTS.matcher(sql).matches()) {
            int open = sql.indexOf('(');
            int close = closingParen(sql, open);
            boolean exists = st.executeQuery(sql.substring(open + 1, close)).next();
            String body = sql.substring(close + 1).trim();
            if (exists == lower.matches("(?s)^if\\s+exists.*") && !body.isEmpty()) {
                return one(st, body, vars, values);
            }
            return null;
        }
        return execute(st, sql, values);
    }

    // In a prepared batch a statement takes as many of the parameters as it has ? outside literals
    private ResultSet execute(Statement st, String sql, LinkedList<Object> values) throws SQLException {
        int marks = 0;
        boolean quoted = false;
        for (int i = 0; values != null && i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '?' && !quoted) {
                marks++;
            }
        }
        if (marks > 0) {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 1; i <= marks; i++) {
                ps.setObject(i, values.poll());
            }
            st = ps;
        }
        if (marks > 0 ? ((PreparedStatement) st).execute() : st.execute(sql)) {
            return st.getResultSet();
        }
        updateCount = st.getUpdateCount();
        return null;
    }

    // exec name @a='x',@b='y'  ->  call name('x','y')
    private static String execToCall(String sql) {
        String rest = sql.trim().substring(4).trim();
        int sp = rest.indexOf(' ');
        String name = sp == -1 ? rest : rest.substring(0, sp);
        List<String> values = new ArrayList<>();
        if (sp != -1) {
            for (String p : splitOutsideQuotes(rest.substring(sp + 1), ',')) {
                // Parameter names are dropped and values bound by position, so the @name=value
                // pairs must come in the procedure's own order, whereas SQL Server binds named
                // parameters by name in any order.
                values.add(p.trim().replaceFirst("^@[^=]+=\\s*", ""));
            }
        }
        return "call " + name + "(" + String.join(",", values) + ")";
    }

    // @x outside string literals -> its value as a literal
    private static String substitute(String sql, Map<String, String> vars) {
        if (vars.isEmpty()) {
            return sql;
        }
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '@' && !quoted) {
                Matcher m = VAR.matcher(sql).region(i, sql.length());
                if (m.lookingAt() && vars.containsKey(m.group().toLowerCase())) {
                    sb.append(vars.get(m.group().toLowerCase()));
                    i = m.end() - 1;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static int closingParen(String sql, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0) {
                return i;
            }
        }
        return sql.length();
    }

    private static List<String> splitOutsideQuotes(String s, char sep) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int from = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == sep && !quoted) {
                parts.add(s.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(s.substring(from));
        return parts;
    }

    // A statement starts on a line that begins (in column 0, outside literals and parentheses) with a statement
    // keyword, unless the line before is "union [all]" or the statement so far is an if whose body is still to come.
    static List<String> split(String batch) {
        List<String> statements = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        String prevLine = "";
        for (String line : batch.split("\n", -1)) {
            String sofar = cur.toString().trim();
            boolean ifWaiting = IF_EXISTS.matcher(sofar).matches()
                    && sofar.substring(closingParen(sofar, sofar.indexOf('(')) + 1).trim().isEmpty();
            // Only a line starting in column 0 with one of the listed keywords opens a statement,
            // so two statements on one line, indented ones, or ones starting with another keyword
            // such as set stay joined, unlike SQL Server, which does not depend on line layout.
            if (!quoted && depth == 0 && STATEMENT_START.matcher(line).matches() && !ifWaiting
                    && !prevLine.trim().toLowerCase().matches("union( all)?") && !sofar.isEmpty()) {
                statements.add(sofar);
                cur.setLength(0);
            }
            cur.append(line).append('\n');
            for (char c : line.toCharArray()) {
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')') {
                    depth--;
                }
            }
            if (!line.trim().isEmpty()) {
                prevLine = line;
            }
        }
        if (!cur.toString().trim().isEmpty()) {
            statements.add(cur.toString().trim());
        }
        return statements;
    }
}
