package LanreNia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A stored-procedure statement: it holds the call and runs it on the connection it is given.
 */
public class fib {

    private final String call;

    fib(String call) {
        this.call = call;
    }

    ResultSet execute(rfc c) throws SQLException {
        Statement statement = c.getConnection().createStatement();
        // The statement closes with the rows it gives.
        statement.closeOnCompletion();
        return statement.executeQuery(call);
    }
}
