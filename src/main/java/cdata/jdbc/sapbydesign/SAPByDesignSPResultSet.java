/*
 * Makes the superclass zfc available as a public java.sql.ResultSet type, passing both constructor
 * arguments straight through without adding behaviour.
 */
package cdata.jdbc.sapbydesign;

import LanreNia.fib;
import LanreNia.rfc;
import LanreNia.zfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SAPByDesignSPResultSet extends zfc implements ResultSet {
  SAPByDesignSPResultSet(fib spStatement, rfc c) throws SQLException {
    super(spStatement, c);
  }

}
