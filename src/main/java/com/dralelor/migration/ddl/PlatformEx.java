package com.dralelor.migration.ddl;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ddlutils.DatabaseOperationException;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.platform.oracle.Oracle10Platform;

/**
 * Wrapper for DDLUtils Oracle10Platform that provides utility methods to work with the database schema.
 */
public class PlatformEx extends Oracle10Platform
{
  public static final String TABLE_TYPE_TABLE   = "TABLE";
  public static final String TABLE_TYPE_SYNONYM = "SYNONYM";
  public static final String TABLE_TYPE_VIEW    = "VIEW";
  private final Log          _log               = LogFactory.getLog(this.getClass());
  private final String       schema;

  public PlatformEx()
  {
    // Both values come from the ORM engine properties: the JDBC user doubles as the schema whose
    // objects are read, and the index tablespace is passed on to the SQL builder.
    this(ORMEngine.getInstance()
      .getProperty("dralelor.jdbc.user"), ORMEngine.getInstance()
      .getProperty("dralelor.jdbc.tablespaces.index"));
  }

  public PlatformEx(String schema, String idxTS)
  {
    // Upper-cased because Oracle stores unquoted identifiers in upper case; a null schema fails
    // here with a NullPointerException.
    this.schema = schema.toUpperCase();
    setSqlBuilder(new SqlBuilderEx(this, idxTS));
    setModelReader(new ModelReaderEx(this));
    // Views and synonyms are read along with tables so that the model reflects every object of
    // these three types in the schema.
    getModelReader().setDefaultTableTypes(new String[] { TABLE_TYPE_TABLE, TABLE_TYPE_VIEW, TABLE_TYPE_SYNONYM });

    // Foreign keys are written inside CREATE TABLE with their names, which is the path that
    // SqlBuilderEx.writeEmbeddedForeignKeysStmt takes.
    getPlatformInfo().setForeignKeysEmbedded(true);
    getPlatformInfo().setEmbeddedForeignKeysNamed(true);
  }

  @Override
  public SqlBuilderEx getSqlBuilder()
  {
    // The constructor always installs a SqlBuilderEx, so this cast holds unless a subclass
    // replaces the builder.
    return (SqlBuilderEx) super.getSqlBuilder();
  }

  public Table readTableFromDatabase(String tableName)
  {
    Connection con = borrowConnection();
    try
    {
      return readTableFromDatabase(con, tableName);
    }
    finally
    {
      returnConnection(con);
    }
  }

  public Table readTableFromDatabase(Connection con, String tableName)
  {
    // The table name is used directly as a LIKE pattern, so '_' or '%' in it can match more than
    // one table; the name is not upper-cased on this path.
    Database db = readModelFromDatabase(con, "whatever", tableName);
    // More than one match means the pattern was ambiguous; no match returns null from findTable.
    if (db.getTableCount() > 1)
      throw new RuntimeException("Something is wrong");
    return db.findTable(tableName);
  }

  /**
   * A convenience method to read the whole schema.
   */
  @Override
  public Database readModelFromDatabase(Connection con, String dbName)
  {
    // The "%" pattern matches every table, view and synonym in the schema.
    return readModelFromDatabase(con, dbName, "%");
  }

  public Database readModelFromDatabase(String dbName)
  {
    Connection con = borrowConnection();
    try
    {
      return readModelFromDatabase(con, dbName);
    }
    finally
    {
      returnConnection(con);
    }
  }

  public Database readModelFromDatabase(Connection con, String dbName, String tableNamePattern)
  {
    // The pattern lives on the shared model reader, so it is saved and restored in finally; calls
    // on the same platform from several threads at once would interfere with each other.
    String currTablePattern = getModelReader().getDefaultTablePattern();
    try
    {
      getModelReader().setDefaultTablePattern(tableNamePattern);
      // The model name passed in is ignored, and the read is limited to the configured schema with
      // no catalog.
      return readModelFromDatabase(con, "whatever", null, schema, null);
    }
    finally
    {
      getModelReader().setDefaultTablePattern(currTablePattern);
    }
  }

  public Database readModelFromDatabase(String dbName, String tableNamePattern)
  {
    Connection con = borrowConnection();
    try
    {
      // This overload upper-cases the pattern to match Oracle's stored names; the overload that
      // takes a connection passes it unchanged.
      return readModelFromDatabase(con, dbName, tableNamePattern.toUpperCase());
    }
    finally
    {
      returnConnection(con);
    }
  }

  /**
   * Execute the given SQL script. The script may or may not contain transaction statements like commit, rollback.
   * 
   * @param connection
   *          The connection to use
   * @param sql
   *          The SQL
   * @param continueOnError
   *          Whether to continue execution after an error occurred
   */
  @Override
  public int evaluateBatch(Connection connection, String sql, boolean continueOnError)
      throws DatabaseOperationException
  {
    // Defaults to ';' as the delimiter, so PL/SQL bodies with inner semicolons need the
    // four-argument form with oraDelimiter set.
    return evaluateBatch(connection, sql, continueOnError, false);
  }

  public int evaluateBatch(String sql, boolean continueOnError, boolean oraDelimiter)
      throws DatabaseOperationException
  {
    Connection con = borrowConnection();
    try
    {
      return evaluateBatch(con, sql, continueOnError, oraDelimiter);
    }
    finally
    {
      returnConnection(con);
    }
  }

  /**
   * Executes the given SQL script. The script may or may not contain transaction statements like commit, rollback.
   * Statements are delimited either by ';' or by a '/' on a line of its own.
   * 
   * @param connection
   *          The connection to use
   * @param sql
   *          The SQL
   * @param continueOnError
   *          Whether to continue execution after an error occurred
   * @param oraDelimiter
   *          Whether delimiter is '/' or ';'
   */
  public int evaluateBatch(Connection connection, String sql, boolean continueOnError, boolean oraDelimiter)
      throws DatabaseOperationException
  {
    Statement statement = null;
    int errors = 0;
    int commandCount = 0;
    try
    {
      statement = connection.createStatement();
      // With '/' the separator must be exactly "\n/\n". A final '/' with no newline after it stays
      // attached to the last command and is removed by the stripEnd below.
      String[] commands = StringUtils.splitByWholeSeparator(sql, oraDelimiter ? "\n/\n" : ";");
      for (String command : commands)
      {
        // remove surrounding whitespace and a trailing '/' delimiter
        command = command.trim();
        // Strips every trailing newline and '/' character, so a statement that really ends in '/'
        // loses it too.
        command = StringUtils.stripEnd(command, "\n/");
        // skip empty statements
        if (command.length() == 0)
          continue;
        commandCount++;
        if (_log.isDebugEnabled())
          _log.debug("About to execute SQL " + command);

        try
        {
          // Each command runs on its own and is not wrapped in a transaction, so whether commands
          // are committed depends on the connection's auto-commit setting and on any COMMIT in the
          // script.
          int results = statement.executeUpdate(command);

          if (_log.isDebugEnabled())
            _log.debug("After execution, " + Integer.valueOf(results) + " row(s) have been changed");
        }
        catch (SQLException ex)
        {
          // Without continueOnError the first failure aborts the batch, and earlier commands are
          // not undone here.
          if (!continueOnError)
          {
            throw new DatabaseOperationException("Error while executing SQL " + command, ex);
          }
          errors++;
          _log.warn("SQL Command " + command + " failed with: " + ex.getMessage());
          if (_log.isDebugEnabled())
            _log.debug(ex);
        }
        // Log the warnings
        SQLWarning warning = connection.getWarnings();
        while (warning != null)
        {
          _log.warn(warning.toString());
          warning = warning.getNextWarning();
        }
        connection.clearWarnings();
      }

      _log.info("Executed " + Integer.valueOf(commandCount) + " SQL command(s) with " + Integer.valueOf(errors)
          + " error(s)");
    }
    catch (SQLException ex)
    {
      throw new DatabaseOperationException("Error while executing SQL", ex);
    }
    finally
    {
      closeStatement(statement);
    }

    // The count is 0 on full success; only with continueOnError can it be above 0.
    return errors;
  }
}
