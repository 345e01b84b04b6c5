// Stands in for the store's SQL Server: an in-memory H2 database (MSSQLServer mode) loaded from ydpms.sql, served by an
// H2 TCP server on 127.0.0.1:1433 under DbParms's default database name and sa password. The app reaches it through
// com.microsoft.jdbc.sqlserver.SQLServerDriver.
package standin.sqlserver;

import org.h2.tools.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SqlServerStandIn {
    public static final String DB_NAME = "ydpmsdb_dj_book";
    public static final String PASSWORD = "YOUR_DB_PASSWORD";
    public static final int PORT = 1433;

    private static Server server;
    private static Connection keep; // holds the in-memory database open while the server runs

    // Starts the server in this JVM; a second call does nothing (also from another class loader, e.g. a new sandbox)
    public static synchronized void start() throws SQLException {
        if (System.getProperty("standin.sqlserver.started") != null) {
            return;
        }
        System.setProperty("h2.bindAddress", "127.0.0.1");
        Properties p = new Properties();
        p.setProperty("user", "sa");
        p.setProperty("password", PASSWORD);
        keep = org.h2.Driver.load().connect("jdbc:h2:mem:" + DB_NAME
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", p);
        keep.createStatement().execute("runscript from 'classpath:/standin/sqlserver/ydpms.sql' charset 'UTF-8'");
        server = Server.createTcpServer("-tcpPort", String.valueOf(PORT), "-ifExists").start();
        System.setProperty("standin.sqlserver.started", "true");
    }

    public static void main(String[] args) throws SQLException {
        start();
        System.out.println("SQL Server stand-in on 127.0.0.1:" + PORT + ", database " + DB_NAME);
    }
}
