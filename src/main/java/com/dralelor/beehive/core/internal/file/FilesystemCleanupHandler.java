/*
 * Scans the shared site and database backup directories, compares what it finds against domain
 * records, and appends warnings and size totals to the handler's log buffer. doCleanup first walks
 * the site tree through processSites, processSite, processUnits and processUnit, then lists the
 * backups. Each unexpected file or folder adds its size to space. When deleteFile reports a
 * removal, the size is also added to space2, so the two fields hold reclaimable and reclaimed
 * bytes. doesDomainExist decides whether a site or unit folder is valid by querying the active and
 * then the rollback domain tables, whose names getTableName resolves.
 */
package com.dralelor.beehive.core.internal.file;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.database.AbstractCleanupHandler;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Filesystem Cleanup Handler
 *
 */
public class FilesystemCleanupHandler extends AbstractCleanupHandler
{
  /** job logger. */
  private final static Logger jobLogger = KernelLogger.getJobLog(FilesystemCleanupHandler.class);

  /**
   * Folder names a site or unit may contain that are kept without inspection or deletion.
   */
  private static final List<String> DOMAIN_SUBDIRS = Arrays.asList(
      new String[] { "config", "search", "static", "impex", "temp",
          "sitemaps", "attachments", "storefront-urls"});
  /**
   * Names of nested folders inside a site that are scanned with the same rules as the site itself.
   */
  private static final List<String> DOMAIN_VERSION_SUBDIRS = Arrays.asList(
      new String[] { "1", "2" });
  private static final String UNIT_SUBDIR = "units";
  private static final String ACTIVE_FILE = ".active";

  /**
   * Bytes found in unexpected entries during this run, whether or not they were removed; reported
   * as reclaimable.
   */
  private long space = 0;
  /**
   * Bytes counted as removed; this grows only when deleteFile returns true.
   */
  private long space2 = 0;
  /**
   * Binary thresholds used by formatSize; giga is 1073741824, which still fits in an int.
   */
  private static int kilo = 1024;
  private static int mega = kilo * 1024;
  private static int giga = mega * 1024;

  /**
   * constructor
   *
   * @param con The JDBC connection
   * @param logMessages The log messages
   * @param parameterMap The cleanup parameters
   */
  public FilesystemCleanupHandler(Connection con, StringBuilder logMessages, Map<String, String> parameterMap)
  {
    super(con, logMessages, parameterMap);
  }

  /**
   * Performs the cleanup operation
   *
   * @see com.dralelor.beehive.core.internal.database.AbstractCleanupHandler#doCleanup()
   */
  @Override
  protected void doCleanup()
  {
    processSites();
    processBackups();

    // Totals are written only when something was found, so a run that finds nothing adds no
    // summary lines.
    if (space > 0)
    {
      logMessages.append("Total reclaimable file system space: " + formatSize(space) + "\n");
    }
    if (space2 > 0)
    {
      logMessages.append("File system space reclaimed : " + formatSize(space2) + "\n");
    }
  }

  private void processSites()
  {
    // Site folders sit directly under this share-data location, one folder per site name.
    File sharedata_sites = new File(FileUtils.getDirectoryFromShareDataAsString("SITES_DIR_ENTITY"));
    if (!sharedata_sites.exists())
    {
      com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
          "Site directory does not exist.");
      return;
    }

    File[] site_folders = sharedata_sites.listFiles();
    for (File site : Arrays.asList(site_folders))
    {
      // Loose files at the site level are never expected, so they are counted and removed.
      if (site.isFile())
      {
        long size = site.length();
        space += size;
        // The warning has no newline because deleteFile ends the line with its removed or
        // not-removed suffix.
        logMessages.append("Warning: Found unknown file " + site.getAbsolutePath() + " with size " + formatSize(size));
        if (deleteFile(site))
          space2 += size;
        continue;
      }

      // Passing true restricts the lookup to the site typecode, so a folder that matches only a
      // unit domain is still treated as invalid.
      if (doesDomainExist(site.getName(), true))
      {
        processSite(site);
      }
      else
      {
        // The folder is sized before removal so that its size can still be reported and added to
        // space2 after deletion.
        long size = folderSize(site);
        space += size;
        logMessages.append("Warning: Found invalid site directory " + site.getAbsolutePath() + " with size "
            + formatSize(size));
        if (deleteFile(site))
          space2 += size;
      }
    }
  }

  /**
   * Sorts each entry of a site folder. The .active marker file is kept, the version folders "1"
   * and "2" are recursed into, and known domain folders are skipped. The units folder goes to
   * processUnits, and anything else is sized and deleted.
   */
  private void processSite(File siteDir)
  {
    for (File dir : Arrays.asList(siteDir.listFiles()))
    {
      String dirName = dir.getName();
      if (dir.isFile())
      {
        if (!dirName.equals(ACTIVE_FILE))
        {
          long size = dir.length();
          space += size;
          logMessages.append("Warning: Found unknown file " + dir.getAbsolutePath() + " with size " + formatSize(size));
          if (deleteFile(dir))
            space2 += size;
        }
      }
      else if (DOMAIN_VERSION_SUBDIRS.contains(dirName))
      {
        // Because this recurses, a version folder may hold units and domain folders that are
        // handled exactly like those at the site level.
        processSite(dir);
      }
      else if (DOMAIN_SUBDIRS.contains(dirName))
      {
        // ignore
      }
      else if (UNIT_SUBDIR.equals(dirName))
      {
        processUnits(dir);
      }
      else
      {
        long size = folderSize(dir);
        space += size;
        logMessages
            .append("Warning: Found unknown directory " + dir.getAbsolutePath() + " with size " + formatSize(size));
        if (deleteFile(dir))
          space2 += size;
      }
    }
  }

  /**
   * Each subfolder of units must name an existing unit. Passing false lets either of the two
   * typecodes match in the query.
   */
  private void processUnits(File unitsDir)
  {
    for (File dir : Arrays.asList(unitsDir.listFiles()))
    {
      if (dir.isFile())
      {
        long size = dir.length();
        space += size;
        logMessages.append("Warning: Found unknown file " + dir.getAbsolutePath() + " with size " + formatSize(size));
        if (deleteFile(dir))
          space2 += size;
      }
      else
      {
        String dirName = dir.getName();
        if (doesDomainExist(dirName, false))
        {
          processUnit(dir);
        }
        else
        {
          long size = folderSize(dir);
          space += size;
          logMessages
              .append("Warning: Found invalid unit " + dir.getAbsolutePath() + " with size " + formatSize(size));
          if (deleteFile(dir))
            space2 += size;
        }
      }
    }
  }

  /**
   * Unknown files inside a unit are deleted. Unknown folders at this level are only counted into
   * space and reported; they are never passed to deleteFile, so they add nothing to space2.
   */
  private void processUnit(File unitDir)
  {
    for (File dir : Arrays.asList(unitDir.listFiles()))
    {
      if (dir.isFile())
      {
        long size = dir.length();
        space += size;
        logMessages.append("Warning: Found unknown file " + dir.getAbsolutePath() + " with size " + formatSize(size));
        if (deleteFile(dir))
          space2 += size;
      }
      else
      {
        String dirName = dir.getName();
        if (DOMAIN_SUBDIRS.contains(dirName))
        {
          // ignore
        }
        else
        {
          long size = folderSize(dir);
          space += size;
          logMessages
              .append("Warning: Found invalid unit directory " + dir.getAbsolutePath() + " with size "
                  + formatSize(size) + "\n");
        }
      }
    }
  }

  /**
   * Backups are only reported. Each entry under database/backup is added to space, file messages
   * include the modification time, and nothing is deleted.
   */
  private void processBackups()
  {
    File backup_dir = new File(FileUtils.getDirectoryFromShareDataAsString("SHAREDATA_DIR_ENTITY") + File.separator
        + "database" + File.separator + "backup");
    if (!backup_dir.exists())
    {
      com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
          "Backup directory does not exist.");
      return;
    }

    File[] site_folders = backup_dir.listFiles();
    for (File backup : Arrays.asList(site_folders))
    {
      if (backup.isFile())
      {
        long size = backup.length();
        space += size;
        logMessages.append("Warning: Found database backup " + backup.getAbsolutePath() + " with size "
            + formatSize(size) + " created on " + new Date(backup.lastModified()) + "\n");
      }
      else
      {
        long size = folderSize(backup);
        space += size;
        logMessages.append("Warning: Found unknown directory " + backup.getAbsolutePath() + " with size "
            + formatSize(size) + "\n");
      }
    }
  }

  /**
   * Sums file lengths recursively and adds 4096 for every directory, including the top one. For
   * example, a folder with files of 100 and 200 bytes and one empty subfolder gives 4096 + 300 +
   * 4096 = 8492. If listing or sizing throws, a warning is logged and the sum reached so far is
   * returned.
   */
  private long folderSize(File directory)
  {
    // every directory counts 4096 bytes as a base
    long length = 4096;
    try
    {
      for (File file : directory.listFiles())
      {
        if (file.isFile())
        {
          length += file.length();
        }
        else
        {
          length += folderSize(file);
        }
      }
    }
    catch (Exception x)
    {
      logMessages.append("Warning: Exception sizing file " + directory + "\n");
    }
    return length;
  }

  /**
   * Removes a directory tree through commons-io or removes a single file, then appends the line
   * ending for the caller's pending warning. It returns false only when commons-io throws an
   * IOException.
   */
  private boolean deleteFile(File file)
  {
    try
    {
      if (file.isDirectory())
      {
        org.apache.commons.io.FileUtils.deleteDirectory(file);
        logMessages.append(" ... removed.\n");
      }
      else
      {
        file.delete();
        logMessages.append(" ... removed.\n");
      }
      return true;
    }
    catch (IOException ex)
    {
      logMessages.append(" ... not removed: " + ex.getMessage() + ".\n");
    }
    return false;
  }

  /**
   * Returns true if exactly one matching domain exists in the active tables. Otherwise it repeats
   * the query against the rollback tables and logs a hit found there. A count other than one in
   * both gives false. Any exception is logged and answered with true, so a failed lookup never
   * leads to deletion.
   */
  private boolean doesDomainExist(String domainName, boolean site)
  {
    try
    {
      // query active tables
      String query = "SELECT COUNT(*) FROM " + getTableName("DOMAININFORMATION", true) + " DI, "
          + getTableName("DOMAIN", true) + " D WHERE D.UUID=DI.DOMAINID AND DI.DOMAINNAME=? AND D.TYPECODE"
          + (site ? "=?" : " IN (?,?)");
      Object[] param;
      // Sites must match typecode 3, while units accept 1 or 3; these fill the single placeholder
      // or the two IN placeholders built into the query.
      if (site)
      {
        param = new Object[] { domainName, 3 };
      }
      else
      {
        param = new Object[] { domainName, 1, 3 };
      }
      int count = JDBCUtils.getSingleIntThroughJDBC(query, param);
      if (count == 1)
      {
        return true;
      }

      // Query rollback tables
      query = "SELECT COUNT(*) FROM " + getTableName("DOMAININFORMATION", false) + " DI, "
          + getTableName("DOMAIN", false) + " D WHERE D.UUID=DI.DOMAINID AND DI.DOMAINNAME=? AND D.TYPECODE"
          + (site ? "=?" : " IN (?,?)");
      count = JDBCUtils.getSingleIntThroughJDBC(query, param);
      if (count != 1)
      {
        return false;
      }

      logMessages.append("Info: " + (site ? "Site " : "Unit ") + domainName + " found in rollback table.\n");
      return true; // found
    }
    catch (Exception x)
    {
      jobLogger.error(x.getMessage(), x);
    }
    return true; // do not delete anything
  }

  /**
   * Adds the physical suffix from the staging table's live suffix. When the live suffix is "$1",
   * the active name gets "$1" and the rollback name gets "$2"; any other non-empty suffix swaps
   * them. For example, DOMAIN with live suffix "$2" gives DOMAIN$2 for active and DOMAIN$1 for
   * rollback. With no staging entry or no suffix, the bare name is used for both.
   */
  private String getTableName(String tableName, boolean active)
  {
    StagingTable table = getStagingEntityMgr().getStagingTableByTableName(tableName);
    if (table != null)
    {
      String suffix = table.getLiveTableNameSuffix();
      if (suffix != null && suffix.length() > 0)
      {
        if (suffix.equals("$1"))
        {
          tableName += (active ? "$1" : "$2");
        }
        else
        {
          tableName += (active ? "$2" : "$1");
        }
      }
    }
    return tableName;
  }

  /**
   * formats the size of the file in KB, MB, GB
   *
   * @param sizeLong the size in bytes
   * @return String formatted file string of size
   */
  private String formatSize(long sizeLong)
  {
    // Picks the largest unit the size reaches and rounds half-up to one decimal, so 1536 gives
    // 1.5K and 3221225472 gives 3.0G. Below 1024 the Double is appended as it is, so 512 becomes
    // 512.0B.
    Double size = new Double(sizeLong);
    BigDecimal value = null;

    StringBuilder result = new StringBuilder();

    if (size >= giga)
    {
      size = size / giga;
      value = new BigDecimal(size.doubleValue());
      value = value.setScale(1, RoundingMode.HALF_UP);
      result.append(value).append("G");

    }
    else if (size >= mega)
    {
      size = size / mega;
      value = new BigDecimal(size.doubleValue());
      value = value.setScale(1, RoundingMode.HALF_UP);
      result.append(value).append("M");

    }
    else if (size >= kilo)
    {
      size = size / kilo;
      value = new BigDecimal(size.doubleValue());
      value = value.setScale(1, RoundingMode.HALF_UP);
      result.append(value).append("K");

    }
    else
    {
      result.append(size).append("B");
    }

    return result.toString();
  }

  /**
   * returns the StagingEntityMgr
   *
   * @return StagingEntityMgr
   */
  private StagingEntityMgr getStagingEntityMgr()
  {
    // The manager is looked up by name on each call rather than held in a field.
    return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
  }

}
