package LanreNia;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection whose SQL engine holds the asys_* catalog tables.
 */
public interface DatabaseConnection {

    Connection getConnection() throws SQLException;
}
