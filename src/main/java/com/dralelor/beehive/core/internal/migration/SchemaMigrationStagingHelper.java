/*
 * Performs the database steps that set up and tear down a staging environment during migration.
 * Each public operation either runs a stored procedure by name in an anonymous "begin ... end;"
 * block on the ORM's current JDBC connection, or loads a Preparable class by name and runs it,
 * inside the current ORM transaction when the preparer asks for one. Progress is reported as
 * ConsoleMessage lines finished with "OK" or "FAIL". Failures are logged and returned as false
 * rather than thrown.
 */
package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparable;
import com.dralelor.beehive.core.dbinit.preparer.staging.StagingEnvironmentPreparer;
import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.jdbc.JDBCManager;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaMigrationStagingHelper extends MigrationHelper
{
   private static final String UNINSTALL_STAGING                  = "migration.uninstall_staging";
   private static final String DUPLICATE_STAGING_INDEXES_PROC_NAME = "staging.duplicate_indexes";
   private static final String DUPLICATE_STAGING_CONSTRAINTS_PROC_NAME = "staging.duplicate_constraints";
   private static final String CONFIGURE_LOB_COLUMNS_PROC_NAME = "staging.configure_lob_columns";
   private static final String RECREATE_INDEXES_PROC_NAME = "sp_indexRecreateForTablespace";
   private static final String COPY_STAGING_CONFIG = "migration.copy_staging_configuration";


   /**
    * Uninstall the staging environment.
    * Calls "migration.uninstall_staging".
    * @return true on success, false on failure
    */
   public boolean uninstallStaging()
   {
      try
      {
         // A null argument makes the call use empty parentheses.
         executeStoredProcedure(UNINSTALL_STAGING, null);
         return true;
      }
      catch (SQLException ex)
      {
         exception("Failed to uninstall staging environment.", ex);
      }
      return false;
   }


   /**
    * Install staging configuration.
    * @return true on success, false on failure
    */
   public boolean installStagingConfig()
   {
      return executeDBinitPreparer("com.dralelor.data.kernel.preparer.PrepareStagingConfiguration");
   }


   /**
    * Copies the staging configuration for the configured editing schema.
    * Calls "migration.copy_staging_configuration".
    * @return true on success, false on failure
    */
   public boolean copyStagingConfig()
   {
      // Holds the upper-cased property value, or null when the property is missing or empty.
      String editingSchemaName = getEditingSchemaName();
      if (editingSchemaName == null)
      {
         // No procedure runs in this case; the logged RuntimeException carries no cause.
         exception("Editing schema not configured.", new RuntimeException());
         return false;
      }
      try
      {
         // The name is wrapped in single quotes to form a SQL string literal, so the property
         // value "edit" leads to migration.copy_staging_configuration('EDIT').
         executeStoredProcedure(COPY_STAGING_CONFIG, "'" + editingSchemaName + "'");
         return true;
      }
      catch (SQLException ex)
      {
         exception("Failed to replicate staging configuration.", ex);
      }
      return false;
   }


   /**
    * Setup staging environment via the {@link StagingEnvironmentPreparer}.
    * @return true on success, false on failure
    */
   public boolean installStagingEnvironment()
   {
      return executeDBinitPreparer(StagingEnvironmentPreparer.class.getName());
   }


   /**
    * Duplicates staging constraints, recreates the indexes in the index tablespace,
    * duplicates staging indexes and configures LOB columns.
    * @return true on success, false on failure
    */
   public boolean rebuildStagingIndexes()
   {
      try
      {
         // With no data source the error is logged but the steps still run, and the index
         // procedure receives '' as its argument.
         String tablespaceName = "";
         DataSourceInfo dsinfo = this.getDataSourceInfo();
         if(dsinfo == null)
         {
            this.error("No data source found.");
         }
         else
         {
            tablespaceName = dsinfo.getIndexTablespaceName().trim();
         }
         // The four procedures run in this order; the first SQLException skips the remaining ones
         // and the method returns false.
         executeStoredProcedure(DUPLICATE_STAGING_CONSTRAINTS_PROC_NAME, null);
         executeStoredProcedure(RECREATE_INDEXES_PROC_NAME, "'" + tablespaceName + "'");
         executeStoredProcedure(DUPLICATE_STAGING_INDEXES_PROC_NAME, null);
         executeStoredProcedure(CONFIGURE_LOB_COLUMNS_PROC_NAME, null);
         return true;
      }
      catch (SQLException ex)
      {
         exception("Failed to rebuild staging indexes.", ex);
      }
      return false;
   }


   /**
    * Loads the named Preparable and runs prepare(null). When useImplicitTransaction() is true, the
    * call is bracketed by begin and then commit on success, or rollback on a false result or any
    * Throwable. Returns false if loading fails, prepare returns false, or anything is thrown.
    */
   public boolean executeDBinitPreparer(String className)
   {
      boolean result = true;
      // The current transaction is fetched up front but only used when the preparer asks for an
      // implicit transaction.
      Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();

      // A class that fails to load is already logged by instantiatePreparable; no console line is
      // started for it.
      Preparable prep = instantiatePreparable(className);
      if(prep == null)
      {
         return false;
      }
      ConsoleMessage console = ConsoleMessage.start(" > ", prep.getDisplayName());

      try
      {
         if( prep.useImplicitTransaction() )
         {
            tx.begin();
         }

         boolean  prepResult = prep.prepare(null);
         // result starts as true, so this simply takes on prepResult.
         result &= prepResult;

         if( prepResult )
         {
            if (prep.useImplicitTransaction())
            {
               tx.commit();
            }
         }
         else
         {
            if( prep.useImplicitTransaction() )
            {
               tx.rollback();
            }
         }
      }
      catch( Throwable thr )
      {
         result = false;
         // A rollback failure is logged separately so the console line below is still finished.
         exception(thr);
         try
         {
            if( prep.useImplicitTransaction() )
            {
               tx.rollback();
            }
         }
         catch( Throwable e )
         {
            exception(e);
         }
      }

      console.finish(result ? "OK" : "FAIL");
      return result;
   }

   /**
    * Executes the given stored procedure.
    *
    * @param storedProcedureName Name of the stored procedure
    * @param procArgument the argument to be passed to the stored procedure.
    * @throws SQLException if the procedure fails
    */
   private void executeStoredProcedure(String storedProcedureName, String procArgument) throws SQLException
   {
      // Only the statement is closed here; the connection obtained from JDBCManager is left open.
      Statement stmt = null;
      ConsoleMessage console = null;
      try
      {
         JDBCManager jMgr = ORMEngine.getInstance().getJDBCManager();
         Connection con = jMgr.getCurrentConnection();
         stmt = con.createStatement();

         // A non-empty argument is inserted verbatim, so callers supply their own quoting, e.g.
         // "'EDIT'" gives "begin migration.copy_staging_configuration('EDIT'); end;".
         if(procArgument == null || procArgument.equals(""))
         {
            console = ConsoleMessage.start(" > ", "Executing stored procedure '" + storedProcedureName + "()'");
            stmt.execute("begin " + storedProcedureName + "(); end;");
         }
         else
         {
            console = ConsoleMessage.start(" > ", "Executing stored procedure '" + storedProcedureName + "(" + procArgument + ")'");
            stmt.execute("begin " + storedProcedureName + "(" + procArgument + "); end;");
         }
      }
      catch (SQLException exc)
      {
         // console is still null if getting the connection or creating the statement failed, since
         // no message had been started.
         if (console != null)
         {
            console.finish("FAIL");
         }
         error("Exception during execution of stored procedure " + storedProcedureName + " : " + exc.getMessage());
         // The exception is rethrown after logging, so the caller decides the overall result.
         throw exc;
      }
      finally
      {
         if (stmt != null)
         {
            try
            {
               // A failure to close is ignored so it cannot hide the original exception or undo a
               // success.
               stmt.close();
            } catch (SQLException ex)
            {}
         }
      }
      // This is reached only after a successful execute, because the catch block rethrows.
      console.finish("OK");
   }


   private Preparable instantiatePreparable(String aClassName)
   {
      Preparable preparable = null;
      try
      {
         // Class.newInstance needs an accessible no-argument constructor; each checked failure
         // below is logged and leaves the result null.
         preparable = (Preparable) Class.forName(aClassName).newInstance();
      }
      catch( ClassNotFoundException cnfex )
      {
         exception(cnfex);
      }
      catch( ClassCastException ccex )
      {
         exception(ccex);
      }
      catch( InstantiationException iex )
      {
         exception(iex);
      }
      catch( IllegalAccessException iaex )
      {
         exception(iaex);
      }

      return preparable;
   }


   private String getEditingSchemaName()
   {
      String schemaName = PropertyMgr.getInstance().getProperty("staging.editing.schema.name");
      // A blank property is treated as unset, and the caller then refuses to run the copy.
      if (schemaName != null && !schemaName.equals(""))
      {
         // schema name is used in upper case
         schemaName = schemaName.toUpperCase();
      } else
      {
         schemaName = null;
      }
      return schemaName;
   }
}
