package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SQLMigrationScriptHelper extends MigrationHelper
{
   /**
    * Holds the sqlplus exit value and the lines it printed.
    */
   public class SQLScriptResult
   {

      private int returnCode = 0;
      private final List<String> scriptOutput = new ArrayList<String>();


      /**
       * Each line is stored via toString(); null lines yield an empty output list.
       */
      private SQLScriptResult(int code, List lines)
      {
         returnCode = code;
         if(lines != null)
         {
            for(Object line : lines)
            {
               scriptOutput.add(line.toString());
            }
         }
      }

      /**
       * Contains the complete script output as {@code String} items (rows).
       *
       * @return the script output
       */
      public final List<String> getScriptOutput()
      {
         return scriptOutput;
      }

      /**
       * Returns the 'error code' that indicates how successful the execution was.
       * This error code is what was set by using {@code "WHENEVER SQLERROR EXIT SQL.SQLCODE;"}
       * at the top of the script.  If no error occurred, {@code 0} is returned.
       *
       * @return the Error code
       */
      public int getErrorCode()
      {
         return returnCode;
      }
   }

   /**
    * Prepended to every script from runSQLCode so any SQL error makes sqlplus exit with the SQL
    * code, giving a non-zero exit value instead of carrying on.
    */
   private static ArrayList<String> sqlPrefix = new ArrayList<String>();

   static
   {
      sqlPrefix.add("whenever sqlerror exit sql.sqlcode;");
   }

   /**
    * True only when the exit value is 0; setup failures map to -1 and so count as failure.
    */
   public boolean runSQLFile(File sqlFile)
   {
      debug("Executing script file '" + sqlFile.getName() + "'");
      return runSQLFileCaptureOutput(sqlFile).getErrorCode() == 0;
   }

   /**
    * Never throws for setup or process failures: they are logged and reported as code -1 with
    * empty output.
    */
   public SQLScriptResult runSQLFileCaptureOutput(File sqlFile)
   {
      try
      {
         return runSQLPlus(sqlFile);
      }
      catch(RuntimeException ex)
      {
         exception(ex);
         return new SQLScriptResult(-1, null);
      }
   }

   /**
    * Dump SQL code to temporary file and invoke {@link #runSQLFile(File)}.
    * @param script the SQL code to run
    * @return return false on all kind of failures.
    */
   public boolean runSQLCode(String script)
   {
      if(StringUtils.isEmpty(script))
      {
         return false;
      }

      File temp = null;
      try
      {
         // The temp file is deleted in the finally block whether the run succeeded or not.
         temp = File.createTempFile("sql-rewrite-", null);
         Writer fileWriter = new FileWriter(temp);
         // The prefix goes first so it is in force before any statement of the script runs.
         IOUtils.writeLines(sqlPrefix, null, fileWriter);
         IOUtils.write(script, fileWriter);
         fileWriter.close();
         return runSQLFile(temp);
      }
      catch(IOException ex)
      {
         error("Failed to write temporary SQL script file for placeholder replacement to: " + (temp != null ? temp.getPath() : null));
         return false;
      }
      finally
      {
         FileUtils.deleteQuietly(temp);
      }
   }

   /**
    * Runs the script by file name with the working directory set to the script's folder, so
    * relative "@" includes inside it resolve there.
    */
   private SQLScriptResult runSQLPlus(File sqlFile) throws RuntimeException
   {
      if(!sqlFile.exists() || !sqlFile.isFile())
      {
         throw new RuntimeException("SQL script file '" + sqlFile.getAbsolutePath() + "' does not exist.");
      }

      DataSourceInfo dsInfo = getDataSourceInfo();
      if(dsInfo == null)
      {
         throw new RuntimeException("Failed to get JDBC data source connect string.");
      }

      ProcessBuilder builder = new ProcessBuilder("sqlplus", "-s", "/nolog");
      builder.directory(sqlFile.getParentFile());
      builder.redirectErrorStream(true);
      // The process is started from this string, not from the builder; the builder only supplies
      // the environment printed to the debug log.
      // The logon and the script are supplied on stdin rather than as arguments.
      StringBuilder command = new StringBuilder("sqlplus -s /nolog");

      try
      {
         Map<String, String> env = builder.environment();
         for (String key : env.keySet()) {
            debug(key + "=" + env.get(key));
         }
         Process process = Runtime.getRuntime().exec(command.toString(), null, sqlFile.getParentFile());

         OutputStream processIn = process.getOutputStream();
         processIn.write(("CONNECT " + dsInfo.getConnectString() + "\n@" + sqlFile.getName() + "\n").getBytes());
         processIn.flush();
         // Closing stdin gives sqlplus end of input, so it cannot wait for interactive input.
         processIn.close();

         InputStream processOut = process.getInputStream();
         // Standard output is read to the end before stderr so the process is not blocked on a
         // full output pipe while waitFor is pending.
         List lines = IOUtils.readLines(processOut);
         processOut.close();
         for (Object line : lines)
         {
            debug((String) line);
         }

         InputStream processErr = process.getErrorStream();
         List errLines = IOUtils.readLines(processErr);
         processErr.close();
         for (Object line : errLines)
         {
            error((String) line);
         }

         process.waitFor();
         process.destroy();

         // exitValue is read after waitFor, so the process has already finished.
         return new SQLScriptResult(process.exitValue(), lines);
      }
      catch(IOException ex)
      {
         throw new RuntimeException(ex);
      }
      catch(InterruptedException ex)
      {
         throw new RuntimeException(ex);
      }
   }
}
