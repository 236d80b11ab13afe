package LanreNia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection that statements are built on: a JDBC connection to the SQL engine (H2), whose
 * catalog tables are created on opening when they are missing.
 */
public class rfc implements DatabaseConnection {

    private final Connection connection;

    /**
     * Opens the engine's JDBC URL, such as "jdbc:h2:mem:demo;MODE=MSSQLServer". The catalog SQL
     * quotes [Default], which needs H2's MSSQLServer mode.
     */
    public rfc(String url) throws SQLException {
        connection = DriverManager.getConnection(url);
        try (Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/LanreNia/asys_schema.sql'");
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    public void close() throws SQLException {
        connection.close();
    }
}
