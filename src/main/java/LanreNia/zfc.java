package LanreNia;

import org.h2.tools.SimpleResultSet;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The stored-procedure result set: the columns and rows of a procedure's call, copied into H2's
 * in-memory result set.
 */
public class zfc extends SimpleResultSet {

    protected zfc(fib sp, rfc c) throws SQLException {
        try (ResultSet rows = sp.execute(c)) {
            ResultSetMetaData meta = rows.getMetaData();
            int count = meta.getColumnCount();
            for (int i = 1; i <= count; i++) {
                addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
            }
            while (rows.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rows.getObject(i + 1);
                }
                addRow(row);
            }
        }
    }
}
