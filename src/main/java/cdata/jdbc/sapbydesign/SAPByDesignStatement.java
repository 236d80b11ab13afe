/*
 * Makes agc usable as a java.sql.Statement, fixing the superclass's second constructor argument at
 * 2 and passing the three result-set settings through unchanged.
 */
package cdata.jdbc.sapbydesign;

import LanreNia.agc;
import LanreNia.fib;
import LanreNia.rfc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SAPByDesignStatement extends agc implements Statement {

  public SAPByDesignStatement(rfc c, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(c, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * Overrides the superclass hook so that each fib gets a SAPByDesignSPResultSet built with this
   * statement's inherited field c.
   */
  @Override
  protected ResultSet createSPResultSet(fib sp) throws SQLException {
    return new SAPByDesignSPResultSet(sp, c);
  }

}
