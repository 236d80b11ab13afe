/*
 * Demo entry point plus shared helpers that the tests import statically. main runs three sections
 * in order. First, OData literal and entry formatting for versions 3 and 4. Second, a JDBC session
 * that seeds an H2 database with data and catalog rows and queries it through
 * SAPByDesignStatement. Third, QUIC datagrams fed to QuicPacketHandler, whose output goes to the
 * log.
 */
package example;

import LanreNia.EntityProperty;
import LanreNia.FormatSettings;
import LanreNia.ODataFormatter;
import LanreNia.QuicPacketHandler;
import LanreNia.rfc;
import cdata.jdbc.sapbydesign.SAPByDesignStatement;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Runs each part of the library once and prints what it gives.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        odata();
        jdbc();
        quic();
    }

    private static void odata() throws Exception {
        System.out.println("== OData literals");
        // The version is a double, so the labels print as v3.0 and v4.0.
        for (double version : new double[] {3, 4}) {
            System.out.println("v" + version + " Edm.String   " + ODataFormatter.formatLiteral("Edm.String", "O'Neil & co", version, null, false));
            System.out.println("v" + version + " Edm.Int64    " + ODataFormatter.formatLiteral("Edm.Int64", "5", version, null, false));
            System.out.println("v" + version + " Edm.DateTime " + ODataFormatter.formatLiteral("Edm.DateTime", "2024-05-01T10:30:00+02:00", version, null, false));
            System.out.println("v" + version + " Edm.DateTimeOffset " + ODataFormatter.formatLiteral("Edm.DateTimeOffset", "2024-05-01T10:30:00+02:00", version, null, false));
        }
        // The version 3 suffix L is stripped to give 5, and the encoded datetime decodes to
        // 2024-05-01T08:30:00.
        System.out.println("parsed back: " + ODataFormatter.parseLiteral("Edm.Int64", "5L", 3, null)
                + " and " + ODataFormatter.parseLiteral("Edm.DateTime", "datetime'2024-05-01T08%3A30%3A00'", 3, null));

        Hashtable<String, EntityProperty> fields = new Hashtable<>();
        fields.put("Name", property("Name", "Edm.String", "Ada"));
        fields.put("Age", property("Age", "Edm.Int32", "36"));
        fields.put("Born", property("Born", "Edm.Date", "1815-12-10"));
        System.out.println("== JSON entry");
        System.out.println(ODataFormatter.buildJsonEntryWithOrdering("People(1)", null, "", "NS", "Person", fields, 4,
                new FormatSettings(), false, null, true));
        System.out.println("== Atom entry");
        System.out.println(ODataFormatter.buildAtomEntry("People(1)", null, "", "NS", "Person", fields, 3,
                new FormatSettings(), null));
    }

    /**
     * Sets only name, type and value; every other EntityProperty field keeps its default.
     */
    public static EntityProperty property(String name, String type, String value) {
        EntityProperty property = new EntityProperty();
        property.name = name;
        property.type = type;
        property.value = value;
        return property;
    }

    private static void jdbc() throws SQLException {
        rfc c = new rfc("jdbc:h2:mem:demo;MODE=MSSQLServer");
        Connection engine = c.getConnection();
        try (Statement setup = engine.createStatement()) {
            setup.execute("CREATE TABLE Accounts (Id INT PRIMARY KEY, Name VARCHAR(50))");
            // The alias points CALL LIST_ACCOUNTS() at listAccounts below, by class and method
            // name.
            setup.execute("CREATE ALIAS LIST_ACCOUNTS FOR 'example.Example.listAccounts'");
        }
        insert(engine, "INSERT INTO Accounts VALUES (?, ?)", 1, "Acme");
        insert(engine, "INSERT INTO Accounts VALUES (?, ?)", 2, "Globex");
        String tables = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";
        insert(engine, tables, "Accounts", "Accounts", "demo", "dbo", "TABLE");
        insert(engine, tables, "ActiveAccounts", "ActiveAccounts", "demo", "dbo", "VIEW");
        String columns = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        insert(engine, columns, "Accounts.Id", "Accounts", "Id", 1, false, "int", false, true, 0);
        insert(engine, columns, "Accounts.Name", "Accounts", "Name", 2, true, "varchar", false, false, 0);

        Statement statement = new SAPByDesignStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.HOLD_CURSORS_OVER_COMMIT);
        // The list covers catalog requests, a plain query and a CALL. The class name printed after
        // each shows which result set answered.
        for (String sql : new String[] {"SELECT * FROM ASYS_TABLES", "SELECT * FROM ASYS_VIEWS",
                "SELECT * FROM ASYS_TABLECOLUMNS", "SELECT * FROM Accounts", "CALL LIST_ACCOUNTS()"}) {
            System.out.println("== " + sql);
            ResultSet rows = statement.executeQuery(sql);
            int count = rows.getMetaData().getColumnCount();
            while (rows.next()) {
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= count; i++) {
                    // JDBC columns are numbered from 1, so the loop runs from 1 to count.
                    line.append(i > 1 ? " | " : "").append(rows.getMetaData().getColumnLabel(i)).append('=').append(rows.getObject(i));
                }
                System.out.println(line);
            }
            System.out.println("(" + rows.getClass().getSimpleName() + ")");
        }
        c.close();
    }

    /**
     * Binds each value by position starting at 1, runs one executeUpdate, and closes the
     * statement.
     */
    public static void insert(Connection engine, String sql, Object... values) throws SQLException {
        try (PreparedStatement insert = engine.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                insert.setObject(i + 1, values[i]);
            }
            insert.executeUpdate();
        }
    }

    // The procedure behind CALL LIST_ACCOUNTS().
    public static ResultSet listAccounts(Connection engine) throws SQLException {
        // H2 passes in the calling connection as the Connection parameter when the alias runs.
        return engine.createStatement().executeQuery("SELECT Id, Name FROM Accounts ORDER BY Id");
    }

    private static void quic() {
        // One line a log record: its level and message.
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %5$s%n");
        System.out.println("== QUIC datagrams (the log lines follow on standard error)");
        QuicPacketHandler handler = new QuicPacketHandler();
        handler.handleDatagram(connectionClose(1200, 10, "idle timeout"), "127.0.0.1", 4433);
        handler.handleDatagram(connectionClose(40, 0, "bye"), "127.0.0.1", 4433);
        handler.handleDatagram(new byte[100], "127.0.0.1", 5544);
    }

    // A CONNECTION_CLOSE frame (type 29, a one-byte code, a two-byte length and the reason), then
    // padding up to the size.
    public static byte[] connectionClose(int size, int code, String reason) {
        // The reason is encoded as UTF-8, so a non-ASCII character adds more than one byte to the
        // length.
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        // Bytes past the reason stay zero as padding. The size must be at least 4 plus the reason
        // length, or arraycopy throws.
        byte[] datagram = new byte[size];
        datagram[0] = 29;
        // Only the low eight bits of code are kept, so 255 is the largest code that reads back
        // unchanged.
        datagram[1] = (byte) code;
        // The length takes two bytes, high byte first; a 6-byte reason gives 0x00 then 0x06.
        datagram[2] = (byte) (text.length >> 8);
        datagram[3] = (byte) text.length;
        System.arraycopy(text, 0, datagram, 4, text.length);
        return datagram;
    }
}
