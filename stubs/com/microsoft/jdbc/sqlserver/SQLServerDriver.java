// Stands in for the Microsoft SQL Server 2000 JDBC driver: jdbc:microsoft:sqlserver://host:port;DatabaseName=db connects
// to the H2 server of standin.sqlserver.SqlServerStandIn at that host and port, through its T-SQL adapter.
package com.microsoft.jdbc.sqlserver;

import standin.sqlserver.TSql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
    private static final String PREFIX = "jdbc:microsoft:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Of the URL properties only DatabaseName is read, matched case-insensitively; others such
        // as User or Password are ignored in this stub, whereas the real driver accepts them in
        // the URL.
        String[] parts = url.substring(PREFIX.length()).split(";");
        String db = "";
        for (String p : parts) {
            if (p.toLowerCase().startsWith("databasename=")) {
                db = p.substring(p.indexOf('=') + 1);
            }
        }
        try {
            return TSql.wrap(org.h2.Driver.load().connect("jdbc:h2:tcp://" + parts[0] + "/mem:" + db, info));
        } catch (SQLException e) {
            if (e.getErrorCode() == 90067) { // CONNECTION_BROKEN_1: nothing listens there
                throw new SQLException("[Microsoft][SQLServer 2000 Driver for JDBC]Error establishing socket.", "08001", e);
            }
            throw (SQLException) TSql.sqlServerText(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 2;
    }

    @Override
    public int getMinorVersion() {
        return 2;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
