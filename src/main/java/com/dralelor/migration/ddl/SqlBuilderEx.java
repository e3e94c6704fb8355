/*
 * Oracle DDL writer that turns model changes into SQL printed to the builder's writer. The public
 * processChange sends ModelChangeEx instances to a second overload, which prints custom statements
 * for synonyms, views, source objects, DDL scripts and table copies, while listed standard changes
 * go to typed overloads and anything else to the superclass. Foreign keys are emitted INITIALLY
 * DEFERRED DEFERRABLE and keep their model names. Indexes and primary keys get the configured
 * index tablespace. buildSQL points the builder at a StringWriter and returns the text one change
 * produced.
 */
package com.dralelor.migration.ddl;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Types;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddForeignKeyChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddTableChange;
import org.apache.ddlutils.alteration.ModelChange;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveForeignKeyChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.RemoveTableChange;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.ModelException;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.TypeMap;
import org.apache.ddlutils.platform.CreationParameters;
import org.apache.ddlutils.platform.oracle.Oracle10Builder;

public class SqlBuilderEx extends Oracle10Builder
{
  /**
   * Tablespace for created indexes and primary-key indexes; when null or empty no TABLESPACE
   * clause is printed.
   */
  private final String indexTableSpace;

  public SqlBuilderEx(Platform platform, String idxTS)
  {
    super(platform);
    this.indexTableSpace = idxTS;
  }

  /**
   * Each custom change type prints one statement; an unknown ModelChangeEx subtype throws before
   * anything is applied.
   */
  protected void processChange(Database currentModel, Database desiredModel, CreationParameters params,
      ModelChangeEx change) throws IOException
  {
    if (change instanceof AddSynonymChange)
    {
      writeAddSynonymStmt(((AddSynonymChange) change).getSynonym());
    }
    else if (change instanceof DropSynonymChange)
    {
      writeDropSynonymStmt(((DropSynonymChange) change).getSynonym());
    }
    else if (change instanceof AddViewChange)
    {
      writeAddViewStmt(((AddViewChange) change).getView(), ((AddViewChange) change).getReplace());
    }
    else if (change instanceof DropViewChange)
    {
      writeDropViewStmt(((DropViewChange) change).getView());
    }
    else if (change instanceof DeploySourceChange)
    {
      writeDeploySourceStmt(((DeploySourceChange) change).getSource());
    }
    else if (change instanceof DropSourceChange)
    {
      writeDropSourceStmt(((DropSourceChange) change).getSource());
    }
    else if (change instanceof DDLScriptChange)
    {
      writeDDLScriptStmt(((DDLScriptChange) change).getSource());
    }
    else if (change instanceof CopyTableChange)
    {
      writeCopyTableStmt(((CopyTableChange) change).getSource(), ((CopyTableChange) change).getDest());
    }
    else
    {
      throw new RuntimeException("Unexpected change " + change);
    }

    // Runs only after the statement was printed: the change is applied to currentModel with the
    // platform's delimited-identifier mode.
    change.apply(currentModel, getPlatform().isDelimitedIdentifierModeOn());
  }

  protected void writeCopyTableStmt(Table srcTab, Table dstTab) throws IOException
  {
    // Copies the structure and all rows of the source table in one statement, with the query
    // wrapped in parentheses.
    print("CREATE TABLE " + dstTab.getName() + " AS (SELECT * FROM " + srcTab.getName() + ")");
    printEndOfStatement();
  }

  protected void writeAddSynonymStmt(Synonym syn) throws IOException
  {
    print("CREATE SYNONYM " + syn.getSynonym() + " FOR " + syn.getTarget().getName());
    printEndOfStatement();
  }

  protected void writeDropSynonymStmt(Synonym syn) throws IOException
  {
    print("DROP SYNONYM " + syn.getSynonym());
    printEndOfStatement();
  }

  protected void writeAddViewStmt(View view, boolean replace) throws IOException
  {
    // Pieces are printed separately, so with replace the output reads CREATE  OR REPLACE  VIEW
    // with doubled spaces, which SQL accepts.
    print("CREATE ");
    if (replace)
    {
      print(" OR REPLACE ");
    }
    print(" VIEW " + view.getName() + " AS (" + view.getDefinition() + ")");
    printEndOfStatement();
  }

  protected void writeDeploySourceStmt(SQLSource source) throws IOException
  {
    // The whole fetched source text is printed as one statement, followed by the end-of-statement
    // marker.
    print(source.getSource());
    printEndOfStatement();
  }

  protected void writeDDLScriptStmt(DDLSource source) throws IOException
  {
    print(source.getSource());
    printEndOfStatement();
  }

  protected void writeDropViewStmt(View view) throws IOException
  {
    print("DROP VIEW " + view.getName());
    printEndOfStatement();
  }

  protected void writeDropSourceStmt(SQLSource source) throws IOException
  {
    // Type and name are joined as given, e.g. type PROCEDURE and name P1 give DROP PROCEDURE P1.
    print("DROP " + source.getType() + " " + source.getName());
    printEndOfStatement();
  }

  @Override
  public void processChange(Database currentModel, Database desiredModel, CreationParameters params, ModelChange change)
      throws IOException
  {
    // ModelChangeEx is tested first so custom changes never reach the standard branches; the
    // column changes use overloads without params.
    if (change instanceof ModelChangeEx)
      processChange(currentModel, desiredModel, params, (ModelChangeEx) change);
    else if (change instanceof AddIndexChange)
      processChange(currentModel, desiredModel, params, (AddIndexChange) change);
    else if (change instanceof RemoveIndexChange)
      processChange(currentModel, desiredModel, params, (RemoveIndexChange) change);
    else if (change instanceof AddTableChange)
      processChange(currentModel, desiredModel, params, (AddTableChange) change);
    else if (change instanceof RemoveTableChange)
      processChange(currentModel, desiredModel, params, (RemoveTableChange) change);
    else if (change instanceof AddColumnChange)
      processChange(currentModel, desiredModel, (AddColumnChange) change);
    else if (change instanceof RemoveColumnChange)
      processChange(currentModel, desiredModel, (RemoveColumnChange) change);
    else if (change instanceof AddForeignKeyChange)
      processChange(currentModel, desiredModel, params, (AddForeignKeyChange) change);
    else if (change instanceof RemoveForeignKeyChange)
      processChange(currentModel, desiredModel, params, (RemoveForeignKeyChange) change);
    else
      super.processChange(currentModel, desiredModel, params, change);

  }

  /**
   * Prints each foreign key inside the CREATE TABLE body; keys without a foreign table name are
   * only logged and produce no text.
   */
  protected void writeEmbeddedForeignKeysStmt(Database database, Table table) throws IOException
  {
    if (table.getForeignKeyCount() > 0)
    {
      for (int fkIdx = 0; fkIdx < table.getForeignKeyCount(); fkIdx++)
      {
        ForeignKey fk = table.getForeignKey(fkIdx);

        if (fk.getForeignTableName() == null)
        {
          _log.warn("Foreign key table is null for key " + fk);
        }
        else
        {
          printStartOfEmbeddedStatement();
          // A CONSTRAINT clause appears only when the platform names embedded keys and the key
          // itself has a non-empty name.
          if (getPlatformInfo().isEmbeddedForeignKeysNamed() && !StringUtils.isEmpty(fk.getName()))
          {
            print("CONSTRAINT ");
            printIdentifier(getForeignKeyName(table, fk));
            print(" ");
          }
          print("FOREIGN KEY (");
          writeLocalReferences(fk);
          print(") REFERENCES ");
          // The referenced table is looked up in the given database by name, so it must be present
          // in that model.
          printIdentifier(getTableName(database.findTable(fk.getForeignTableName())));
          print(" (");
          writeForeignReferences(fk);
          print(")");
          // Deferred checking moves the constraint test to commit, so rows referring to each other
          // can be inserted within one transaction.
          print(" INITIALLY DEFERRED DEFERRABLE ");
        }
      }
    }

  }

  /**
   * An explicit key name in the model always wins; only a missing or empty name falls back to the
   * superclass's generated name.
   */
  @Override
  public String getForeignKeyName(Table table, ForeignKey fk)
  {
    String name = fk.getName();
    return StringUtils.isEmpty(name) ? super.getForeignKeyName(table, fk) : name;
  }

  /**
   * Writes the ddl to create an external foreign key.
   * 
   * @param database
   *          The database model
   * @param table
   *          The table
   * @param fk
   *          The foreign key
   * @throws IOException
   *           If an error occurred while writing to the output stream
   */
  protected void writeExternalForeignKeyCreateStmt(Database database, Table table, ForeignKey fk) throws IOException
  {
    // As with embedded keys, a null foreign table name means a warning and no ALTER TABLE output.
    if (fk.getForeignTableName() == null)
    {
      _log.warn("Foreign key table is null for key " + fk);
    }
    else
    {
      writeTableAlterStmt(table);
      print("ADD CONSTRAINT ");
      printIdentifier(getForeignKeyName(table, fk));
      print(" FOREIGN KEY (");
      writeLocalReferences(fk);
      print(") REFERENCES ");
      printIdentifier(getTableName(database.findTable(fk.getForeignTableName())));
      print(" (");
      writeForeignReferences(fk);
      print(")");
      print(" INITIALLY DEFERRED DEFERRABLE ");
      printEndOfStatement();
    }
  }

  /**
   * Outputs the DDL to create the given index including the index tablespace and compression setting.
   * 
   * @param table
   *          The table that the index belongs to
   * @param index
   *          The index
   * @throws IOException
   *           If an error occurred while writing to the output stream
   */
  protected void writeExternalIndexCreateStmt(Table table, Index index) throws IOException
  {
    // Example: unique index IX on table T with columns A and B and tablespace IDX gives CREATE
    // UNIQUE INDEX IX ON T (A, B) TABLESPACE IDX.
    print("CREATE");
    if (index.isUnique())
    {
      print(" UNIQUE");
    }
    print(" INDEX ");
    printIdentifier(getIndexName(index));
    print(" ON ");
    printIdentifier(getTableName(table));
    print(" (");
    for (int idx = 0; idx < index.getColumnCount(); idx++)
    {
      IndexColumn idxColumn = index.getColumn(idx);

      if (idx > 0)
        print(", ");
      // Column names come straight from the index columns rather than being looked up on the
      // table.
      printIdentifier(idxColumn.getName());
    }
    print(")");
    if (!StringUtils.isEmpty(indexTableSpace))
    {
      print(" TABLESPACE ");
      printIdentifier(indexTableSpace);
    }

    // Only DwIndex carries a compression choice; other indexes get neither COMPRESS nor NOCOMPRESS
    // and keep the database default.
    if (index instanceof DwIndex)
      print(((DwIndex) index).isCompressed() ? " COMPRESS" : " NOCOMPRESS");

    printEndOfStatement();
  }

  @Override
  protected void writePrimaryKeyStmt(Table table, Column[] primaryKeyColumns) throws IOException
  {
    // The superclass prints the primary key clause first; the tablespace suffix then places the
    // key's backing index in the index tablespace.
    super.writePrimaryKeyStmt(table, primaryKeyColumns);
    if (!StringUtils.isEmpty(indexTableSpace))
    {
      print(" USING INDEX TABLESPACE ");
      printIdentifier(indexTableSpace);
    }
  }

  /**
   * Outputs the part of a column element that sets the default value.
   * 
   * @param table
   *          The table
   * @param column
   *          The column
   * @throws IOException
   *           If an error occurred while writing to the output stream
   */
  protected void writeColumnDefaultValueStmt(Table table, Column column) throws IOException
  {
    Object defaultValue;

    // DATE and TIMESTAMP defaults are taken as they are, other types are parsed
    if (column.getType().equals("TIMESTAMP") || column.getType().equals("DATE"))
    {
      // These raw strings are kept as they are, so an expression such as SYSDATE is not parsed
      // into a date value.
      defaultValue = column.getDefaultValue();
    }
    else
    {
      defaultValue = column.getParsedDefaultValue();
    }
    if (defaultValue != null)
    {
      // Some platforms to not support default values on LONGVARCHAR and/or
      // LONGVARBINARY columns
      if (!getPlatformInfo().isDefaultValuesForLongTypesSupported()
          && ((column.getTypeCode() == Types.LONGVARCHAR) || (column.getTypeCode() == Types.LONGVARBINARY)))
      {
        throw new ModelException(
            "The platform does not support default values for LONGVARCHAR or LONGVARBINARY columns");
      }
      else if (isValidDefaultValue(column.getDefaultValue(), column.getTypeCode()))
      {
        print(" DEFAULT ");
        writeColumnDefaultValue(table, column);
      }
    }
    else if (getPlatformInfo().isDefaultValueUsedForIdentitySpec() && column.isAutoIncrement())
    {
      print(" DEFAULT ");
      writeColumnDefaultValue(table, column);
    }
  }

  /**
   * Prints the default value enclosed in single quotes if necessary.
   * 
   * @param defaultValue
   *          The default value
   * @param typeCode
   *          The type code, one of the {@link java.sql.Types} codes
   */
  protected void printDefaultValue(Object defaultValue, int typeCode) throws IOException
  {
    if (defaultValue != null)
    {
      // Only non-numeric, non-date types are quoted: VARCHAR default abc becomes 'abc' (with the
      // platform's quote token, contents escaped), INTEGER default 5 stays 5.
      boolean shouldUseQuotes = !TypeMap.isNumericType(typeCode) && !TypeMap.isDateTimeType(typeCode);

      if (shouldUseQuotes)
      {
        print(getPlatformInfo().getValueQuoteToken());
        print(escapeStringValue(defaultValue.toString()));
        print(getPlatformInfo().getValueQuoteToken());
      }
      else
      {
        print(defaultValue.toString());
      }
    }
  }

  /**
   * The builder keeps writing to this StringWriter after the call, until setWriter is called
   * again.
   */
  public static String buildSQL(SqlBuilderEx sqlBuilder, Database model, ModelChange chg) throws IOException
  {
    StringWriter script = new StringWriter();
    sqlBuilder.setWriter(script);
    // The same model is passed as both current and desired with null parameters, so the change is
    // applied to that model too.
    sqlBuilder.processChange(model, model, null, chg);
    return script.toString();
  }
}
