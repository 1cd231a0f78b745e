// Stand-in for the platform's DB: runs the given SQL, as it is written, on one in-memory H2 database whose tables come from schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {
    private static final String URL = "jdbc:h2:mem:kd;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static boolean ready;

    private static synchronized Connection connection() throws SQLException {
        Connection c = DriverManager.getConnection(URL);
        if (!ready) {
            try (Statement s = c.createStatement()) {
                s.execute("DROP ALL OBJECTS");
                s.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            }
            ready = true;
        }
        return c;
    }

    /** Empties the database: the next statement finds the tables of schema.sql again, with no rows. */
    public static synchronized void reset() {
        ready = false;
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(translate(sql));
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i] instanceof kd.bos.dataentity.SqlParameter ? ((kd.bos.dataentity.SqlParameter) params[i]).getValue() : params[i];
            ps.setObject(i + 1, p instanceof Enum ? p.toString() : p);
        }
        return ps;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, params)) {
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The type the stand-in's database answers to: the catalogue queries the files write for PostgreSQL run on H2's information_schema. */
    public static DBType getDBType(DBRoute route) {
        return DBType.PostgreSQL;
    }

    /** The platform's SQL where it differs from H2: "select top n,m ..." (n rows from row m) becomes "select ... offset m rows fetch next n rows only". */
    static String translate(String sql) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)^(\\s*select\\s+)top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)$").matcher(sql);
        return m.matches() ? m.group(1) + m.group(4) + " offset " + m.group(3) + " rows fetch next " + m.group(2) + " rows only" : sql;
    }
}
