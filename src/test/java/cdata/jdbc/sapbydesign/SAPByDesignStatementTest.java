/*
 * Drives SAPByDesignStatement over an rfc connection backed by an in-memory H2 database in SQL
 * Server mode. Catalog requests that name ASYS_ tables are answered from rows seeded through
 * Example.insert and filtered by the table and view types held in the SchemaOptions singleton.
 * Other SQL and CALL statements go through to the engine. SchemaOptions outlives each test, so
 * teardown restores its TABLE and VIEW defaults before closing the connection.
 */
package cdata.jdbc.sapbydesign;

import LanreNia.SchemaOptions;
import LanreNia.rfc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static example.Example.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class SAPByDesignStatementTest {

  private rfc c;
  private Statement statement;

  @BeforeEach
  void open() throws SQLException {
    // A private in-memory database for each test.
    c = new rfc("jdbc:h2:mem:;MODE=MSSQLServer");
    // The fifth value is the type that ASYS_TABLES and ASYS_VIEWS filter on: Orders is a table and
    // OpenOrders a view.
    insert(c.getConnection(), "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)", "Orders", "Orders", "db", "dbo", "TABLE");
    insert(c.getConnection(), "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)", "OpenOrders", "OpenOrders", "db", "dbo", "VIEW");
    statement = new SAPByDesignStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  @AfterEach
  void close() throws SQLException {
    // Restoring the singleton's defaults keeps one test's type settings from leaking into the
    // next.
    SchemaOptions.getInstance().setTableTypes("TABLE");
    SchemaOptions.getInstance().setViewTypes("VIEW");
    c.close();
  }

  /**
   * Reads the named column from every remaining row, so the result set is used up afterwards.
   */
  private static List<String> column(ResultSet rows, String name) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rows.next()) {
      values.add(rows.getString(name));
    }
    return values;
  }

  // The procedure that the CALL test creates.
  public static ResultSet orderLines(Connection engine) throws SQLException {
    // Returns three rows with values 1 to 3, which the CALL test expects.
    return engine.createStatement().executeQuery("SELECT X AS Line FROM SYSTEM_RANGE(1, 3)");
  }

  @Test
  void catalogRequestRunsItsSql() throws SQLException {
    // A lower-case request with a trailing semicolon still matches ASYS_TABLES, which by default
    // reports only TABLE rows.
    ResultSet rows = statement.executeQuery("select * from asys_tables;");
    assertEquals(List.of("Orders"), column(rows, "TableName"));
    // execute returns true for the view request and leaves its rows available from getResultSet.
    assertTrue(statement.execute("SELECT * FROM ASYS_VIEWS"));
    assertEquals(List.of("OpenOrders"), column(statement.getResultSet(), "TableName"));
  }

  @Test
  void plainSqlPassesThrough() throws SQLException {
    statement.execute("CREATE TABLE Items (Id INT, Name VARCHAR(20))");
    // Plain DML reaches the engine unchanged, and the two-row insert reports 2.
    assertEquals(2, statement.executeUpdate("INSERT INTO Items VALUES (1, 'a'), (2, 'b')"));
    assertEquals(List.of("a", "b"), column(statement.executeQuery("SELECT Name FROM Items ORDER BY Id"), "Name"));
    // A DELETE has no result set, so execute gives false and the count goes to getUpdateCount.
    assertFalse(statement.execute("DELETE FROM Items WHERE Id = 1"));
    assertEquals(1, statement.getUpdateCount());
  }

  @Test
  void callGivesStoredProcedureResultSet() throws SQLException {
    // The alias binds ORDER_LINES to orderLines by its fully qualified name.
    statement.execute("CREATE ALIAS ORDER_LINES FOR 'cdata.jdbc.sapbydesign.SAPByDesignStatementTest.orderLines'");
    // CALL is recognised in lower case, and below after a leading space; both are wrapped in
    // SAPByDesignSPResultSet.
    ResultSet rows = statement.executeQuery("call ORDER_LINES()");
    assertInstanceOf(SAPByDesignSPResultSet.class, rows);
    assertEquals(List.of("1", "2", "3"), column(rows, "LINE"));
    assertTrue(statement.execute(" CALL ORDER_LINES()"));
    assertInstanceOf(SAPByDesignSPResultSet.class, statement.getResultSet());
  }

  @Test
  void tableAndViewRequestsFollowSchemaOptions() throws SQLException {
    insert(c.getConnection(), "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)", "Sys", "Sys", "db", "dbo", "SYSTEM TABLE");
    // With two table types configured, the SYSTEM TABLE row is reported alongside Orders.
    SchemaOptions.getInstance().setTableTypes("TABLE", "SYSTEM TABLE");
    assertEquals(List.of("Orders", "Sys"), column(statement.executeQuery("SELECT * FROM ASYS_TABLES ORDER BY 1"), "TableName"));
    // A type containing an apostrophe matches nothing and raises no error.
    SchemaOptions.getInstance().setViewTypes("O'Brien");
    assertEquals(List.of(), column(statement.executeQuery("SELECT * FROM ASYS_VIEWS"), "TableName"));
    // With no type configured, every row is reported.
    SchemaOptions.getInstance().setTableTypes();
    // Three rows come back, meaning all of asys_tables, the view row included.
    assertEquals(3, column(statement.executeQuery("SELECT * FROM ASYS_TABLES"), "TableName").size());
    SchemaOptions.getInstance().setViewTypes();
    assertEquals(3, column(statement.executeQuery("SELECT * FROM ASYS_VIEWS"), "TableName").size());
  }

  @Test
  void columnRequestReportsNullabilityAndIdentity() throws SQLException {
    String columns = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    insert(c.getConnection(), columns, "Orders.Id", "Orders", "Id", 1, true, "int", true, true, 0);
    insert(c.getConnection(), columns, "Orders.Note", "Orders", "Note", 2, true, "varchar", false, false, 0);
    insert(c.getConnection(), columns, "Orders.Total", "Orders", "Total", 3, false, "decimal", false, false, 2);
    insert(c.getConnection(), columns, "OpenOrders.Id", "OpenOrders", "Id", 1, true, "int", false, false, 0);
    ResultSet rows = statement.executeQuery("SELECT * FROM ASYS_TABLECOLUMNS");
    List<String> seen = new ArrayList<>();
    while (rows.next()) {
      seen.add(rows.getString("ColumnName") + " " + rows.getInt("IsNullable") + " " + rows.getBoolean("IsIdentity"));
    }
    // A column owned by the database is never nullable, and the view's column is left out.
    assertEquals(List.of("Id 0 true", "Note 1 false", "Total 0 false"), seen);
    // The view's column is reported by ASYS_VIEWCOLUMNS instead.
    assertEquals(List.of("Id"), column(statement.executeQuery("SELECT * FROM ASYS_VIEWCOLUMNS"), "ColumnName"));
  }

  @Test
  void constraintColumnsJoinTheirConstraint() throws SQLException {
    insert(c.getConnection(), "INSERT INTO asys_constraints VALUES (?, ?, ?, ?)", "PK_Orders", "Orders", "PK_Orders", "PRIMARY KEY");
    insert(c.getConnection(), "INSERT INTO asys_constraints VALUES (?, ?, ?, ?)", "PK_Open", "OpenOrders", "PK_Open", "PRIMARY KEY");
    insert(c.getConnection(), "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)", "1", "PK_Orders", "Orders.Id");
    insert(c.getConnection(), "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)", "2", "PK_Open", "OpenOrders.Id");
    // Constraint columns are split the same way, by whether the constraint's table is a table or a
    // view.
    assertEquals(List.of("Orders.Id"), column(statement.executeQuery("SELECT * FROM ASYS_CONSTRAINTCOLUMNS"), "ColumnId"));
    assertEquals(List.of("OpenOrders.Id"), column(statement.executeQuery("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS"), "ColumnId"));
  }

  @Test
  void unknownCatalogRequestReachesTheEngine() {
    // The unmatched ASYS_ name goes to H2, whose error names the missing table.
    SQLException e = assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM ASYS_NOTHING"));
    assertTrue(e.getMessage().contains("ASYS_NOTHING"), e.getMessage());
    // A longer name that starts with a known request is not that request.
    assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM ASYS_TABLESX"));
  }
}
