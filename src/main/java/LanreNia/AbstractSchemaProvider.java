package LanreNia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Answers metadata requests with SQL run against the catalog tables of a connection.
 */
abstract class AbstractSchemaProvider {

    protected final DatabaseConnection connection;

    protected AbstractSchemaProvider(DatabaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Gets the SQL for the request, or null if the request is not known.
     */
    protected abstract String getSchemaQuery(String query);

    /**
     * Makes the value list placed inside IN (...): each type quoted, with quotes inside doubled.
     * It is empty when no type is configured.
     */
    protected String formatTypeList(String[] types) {
        StringBuilder list = new StringBuilder();
        for (String type : types) {
            list.append(list.length() > 0 ? "," : "").append('\'').append(type.replace("'", "''")).append('\'');
        }
        return list.toString();
    }

    /**
     * Runs the SQL that the request maps to and gives its rows, or null if the request is not known.
     */
    ResultSet getSchema(String query) throws SQLException {
        String sql = getSchemaQuery(query);
        if (sql == null) {
            return null;
        }
        Statement statement = connection.getConnection().createStatement();
        // The statement closes with the rows it gives.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }
}
