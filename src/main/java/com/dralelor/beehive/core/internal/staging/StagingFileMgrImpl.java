package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingDirectory;
import com.dralelor.beehive.core.capi.staging.StagingFileMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The implementation of the staging file based manager interface.
 */
public class StagingFileMgrImpl extends ManagerImpl implements StagingFileMgr
{
  // ----------------------------------------------------------------------------------------------
  // SUBCLASS METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * @see StagingFileMgr#synchronizeFileSystem(String, String)
   */
  @Override
  public void synchronizeFileSystem(String domainName, String path) throws IOException
  {
    // Both names stay null until the domain kind is known. A site uses the site base directories,
    // and any other domain uses the unit base directories.
    String activeDirName = null;
    String inactiveDirName = null;

    // check for a valid domain:
    Domain domain = getDomainMgr().getDomainByName(domainName);
    // An unknown domain name is not an error. The call returns without touching the file system.
    if (domain == null)
    {
      return ;
    }

    if (domain.isSite())
    {
      activeDirName = FileUtils.getActiveSiteBaseDirectory(domainName);
      inactiveDirName = FileUtils.getInactiveSiteBaseDirectory(domainName);
    }
    else
    {
      activeDirName = FileUtils.getActiveUnitBaseDirectory(domainName);
      inactiveDirName = FileUtils.getInactiveUnitBaseDirectory(domainName);
    }

    // check if there is a site directory:
    if (activeDirName == null)
    {
      // Only the active name is tested. The inactive name is used as returned.
      return ;
    }

    try
    {
      // A null path synchronizes the whole base directory. Otherwise the same relative path is
      // appended to both sides, so source and target stay parallel.
      if (path != null)
      {
        activeDirName = FileUtils.combine(activeDirName, path);
        inactiveDirName = FileUtils.combine(inactiveDirName, path);
      }

      // append slashes to the directories if not already present:
      activeDirName = appendSlash(activeDirName);
      inactiveDirName = appendSlash(inactiveDirName);

      // Both names end with the separator before they are handed to the script.
      File srcDirFile = new File(activeDirName);
      File destDirFile = new File(inactiveDirName);

      // check if source directory is here:
      if (!srcDirFile.exists())
      {
        // A missing source is a silent no-op, not an error.
        return ;
      }

      // create target directory if not here:
      if (!destDirFile.exists())
      {
        // The mkdirs result is not checked here. synchronize creates the target again and returns
        // false if it still cannot.
        destDirFile.mkdirs();
      }

      // A false result from the script run becomes an IOException, which the catch below logs and
      // rethrows with only its message.
      if (!synchronize(activeDirName, inactiveDirName))
      {
        throw new IOException("Could not synchronize content from '" + activeDirName + "' to '"
          + inactiveDirName + "'.");
      }
    }
    catch (Exception ex)
    {
      // Every failure in the try ends here, including the IOException thrown just above, and
      // leaves as an IOException carrying only the message.
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-992", ex);
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * Synchronizes the whole base directory of the named domain, with no relative path.
   */
  @Override
  public void synchronizeFileSystem(String siteName) throws IOException
  {
    synchronizeFileSystem(siteName, null);
  }

  /**
   * @see StagingFileMgr#resolveEditingDirectory(Domain, StagingDirectory)
   */
  @Override
  public String resolveEditingDirectory(Domain domain, StagingDirectory dir)
  {
    // The domain is checked before the directory, so a system domain with a null directory returns
    // null instead of throwing.
    if (domain == null)
    {
      throw new IllegalArgumentException("Mandatory input parameter 'domain' is not available.");
    }

    // if a system domain is given, return null (as we do not stage data into system folder):
    if (domain.isSystemDomain())
    {
      return null;
    }
    else if (dir == null)
    {
      throw new IllegalArgumentException("Mandatory input parameter 'directory' is not available.");
    }

    // get the relative source path:
    String relPath = null;
    String sitename = null;
    try
    {
      String domainName = domain.getDomainName();
      // The content always lives under the active base directory of the domain's site, also when
      // the domain is a unit.
      sitename = domain.getSite().getDomainName();

      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1954", dir.getPath(),
         domainName);
      // A SITE group maps to its path only for a site domain. A UNIT group always gets the
      // units/<domain>/ prefix. A SITE group asked for from a unit ends in the exception below.
      if (domain.isSite() && dir.getStagingGroup().getDomainType().equals("SITE"))
      {
        relPath = dir.getPath();
      }
      else
      {
        if (dir.getStagingGroup().getDomainType().equals("UNIT"))
        {
          relPath = createRelativeUnitPath(domainName, dir.getPath());
        }
        else
        {
          throw new IllegalArgumentException("Directory '" + dir.getPath()
            + "' could not be assigned to domain " + domain.getDomainName());
        }
      }

      // get the real source path for the directory:
      String sourcePath = FileUtils.combine(FileUtils.getActiveSiteBaseDirectory(sitename), relPath);
      sourcePath = appendSlash(sourcePath);

      // check if the source directory exists:
      File srcDir = new File(sourcePath);
      // A plain file with the name counts as missing. Null tells the caller there is nothing to
      // edit.
      if (!srcDir.exists() || srcDir.isFile())
      {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1955", sourcePath);
        return null;
      }
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1956", sourcePath);
      return sourcePath;
    }
    catch (Exception ex)
    {
      // Any failure in the try becomes this message, including the assignment exception above.
      // relPath is still null here if the failure came before it was set.
      throw new IllegalArgumentException("Could not find path '" + relPath + "' in site '" + sitename
        + "'!");
    }
  }

  /**
   * @see StagingFileMgr#resolveEditingDirectory(String)
   */
  @Override
  public String resolveEditingDirectory(String versionID)
  {
    // Null when the cartridge manager knows no directory for the version, otherwise its absolute
    // path.
    File versionDir = getCartridgeMgr().getVersionDirectory(versionID);
    return versionDir == null ? null : versionDir.getAbsolutePath();
  }

  /**
   * @see StagingFileMgr#synchronizeEditingWithLiveDirectory(String, String, StagingDirectory,
   *   String)
   */
  @Override
  public void synchronizeEditingWithLiveDirectory(String unitName, String siteName,
    StagingDirectory dir, String editingDirName) throws IOException
  {
    String relPath;
    // unitName must not be null. Equal names mean the unit is the site itself.
    if (unitName.equals(siteName) && dir.getStagingGroup().getDomainType().equals("SITE"))
    {
      relPath = dir.getPath();
    }
    else
    {
      if (dir.getStagingGroup().getDomainType().equals("UNIT"))
      {
        // restore the unit part:
        relPath = createRelativeUnitPath(unitName, dir.getPath());
      }
      else
      {
        throw new IllegalArgumentException("Directory '" + dir.getPath()
          + "' could not be assigned to domain " + unitName);
      }
    }

    // get the live directory:
    String destDir = FileUtils.getInactiveSiteBaseDirectory(siteName);

    // create the folder if not present:
    if (destDir == null || !new File(destDir).exists())
    {
      // The base directory is looked up again after creation, because the first lookup may have
      // returned null.
      createSiteFileStructure(siteName);
      destDir = FileUtils.getInactiveSiteBaseDirectory(siteName);
    }

    // restore the full live folder path:
    String liveDirName = new StringBuilder(200).append(destDir).append(File.separatorChar).
      append(relPath).toString();
    liveDirName = appendSlash(liveDirName);

    // basic check:
    File editingFile = new File(editingDirName);
    // This is checked only after the site structure is created, so a missing editing directory
    // still leaves that structure in place.
    if (!editingFile.exists())
    {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1959", editingDirName);
      return ;
    }

    // create live folder if not there:
    File liveDir = new File(liveDirName);
    if (!liveDir.exists())
    {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1961", liveDirName);
      // The mkdirs result is ignored. synchronize retries the creation and returns false if it
      // cannot.
      liveDir.mkdirs();
    }

    if (!synchronize(editingDirName, liveDirName))
    {
      throw new IOException("Could not synchronize content from '" + editingDirName + "' to '"
        + liveDirName + "'.");
    }
  }

  /**
   * @see StagingFileMgr#cleanupLiveDirectory(String, String, StagingDirectory)
   */
  @Override
  public void cleanupLiveDirectory(String unitName, String siteName, StagingDirectory dir)
  {
    String relPath;
    // Same mapping as in synchronizeEditingWithLiveDirectory: equal names with a SITE group use
    // the path directly, and a UNIT group gets the unit prefix.
    if (unitName.equals(siteName) && dir.getStagingGroup().getDomainType().equals("SITE"))
    {
      relPath = dir.getPath();
    }
    else
    {
      if (dir.getStagingGroup().getDomainType().equals("UNIT"))
      {
        // restore the unit part:
        relPath = createRelativeUnitPath(unitName, dir.getPath());
      }
      else
      {
        throw new IllegalArgumentException("Directory '" + dir.getPath()
          + "' could not be assigned to domain " + unitName);
      }
    }

    // get the live directory:
    String destDir = FileUtils.getInactiveSiteBaseDirectory(siteName);

    // only if the live base folder exists:
    if (destDir != null && new File(destDir).exists())
    {
      // restore the full live folder path:
      String liveDirName = new StringBuilder(200).append(destDir).append(File.separatorChar).
        append(relPath).toString();
      liveDirName = appendSlash(liveDirName);

      File liveDir = new File(liveDirName);
      if (liveDir.exists() && liveDir.isDirectory() && liveDir.list().length > 0)
      {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2097",
          liveDirName);
        FileUtils.removeDirectory(liveDir);
        liveDir = new File(liveDirName);
        liveDir.mkdir();
      }
    }
  }

  /**
   * @see StagingFileMgr#createUnitFileStructure(String, String)
   */
  @Override
  public boolean createUnitFileStructure(String unitName, String parentSiteName)
  {
    // The site base plus a separator is the parent that createUnitsPartFileStructure extends with
    // units/<unitName>.
    boolean ret = false;
    StringBuilder siteDirectory = new StringBuilder(200);

    // build site base directory path:
    siteDirectory.append(FileUtils.getSiteBaseDirectory(parentSiteName));
    siteDirectory.append(File.separator);

    // The helper always returns true, so this method reports true whenever no exception escapes.
    ret = createUnitsPartFileStructure(unitName, siteDirectory);
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1957", unitName);

    return ret;
  }

  /**
   * @see StagingFileMgr#createSiteFileStructure(String)
   */
  @Override
  public boolean createSiteFileStructure(String siteName)
  {
    StringBuilder buffer1; // use for path creation
    StringBuilder buffer2; // use for path creation
    StringBuilder buffer3; // use for path creation
    FileWriter fileWriter = null;
    File directoryPath = null;
    String siteBaseDirectory = null;
    // This character and the "1" directory name below must stay equal. The .active file names the
    // version directory that is active.
    char activeVersion = '1'; // active version indicator character is always 1

    siteBaseDirectory = FileUtils.getSiteBaseDirectory(siteName);

    // build site base directory path:
    buffer1 = new StringBuilder(200);
    buffer1.append(siteBaseDirectory);
    buffer1.append(File.separator);

    // build site active version path:
    buffer2 = new StringBuilder(200);
    buffer2.append(buffer1);
    buffer2.append("1");
    buffer2.append(File.separator);

    // create static files directory:
    buffer3 = new StringBuilder(200);
    buffer3.append(buffer2.toString());
    buffer3.append("static");
    directoryPath = new File(buffer3.toString());
    // The mkdirs result is ignored. An already existing tree is not an error.
    directoryPath.mkdirs();

    // create units directory:
    createUnitsPartFileStructure(siteName, buffer1);

    // create the '.active' file:
    try
    {
      buffer3 = new StringBuilder(200);
      buffer3.append(buffer1);
      buffer3.append(".active");
      // The file sits beside the version directory, e.g. <siteBase>/.active, and holds the single
      // character '1' in the platform default encoding.
      fileWriter = new FileWriter(buffer3.toString());
      fileWriter.write(activeVersion);
    }
    catch (IOException ie)
    {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-996", ie);
      // The finally block still closes the writer before false is returned.
      return false;
    }
    finally
    {
      if (fileWriter != null)
      {
        try
        {
          fileWriter.close();
        }
        catch (IOException ie)
        {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-997", ie);
        }
      }
    }

    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1958", siteName);
    return true;
  }

  /**
   * Replication of the active live code directory into a staging area directory.
   * @param codeDir - the live code directory, which should be staged
   * @return the new version
   */
  @Override
  public String replicateCodeDirectory(String codeDir)
  {
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2870", codeDir);

    File editingDir = new File(codeDir);
    // The returned string is the version assigned by the cartridge manager to the copied
    // directory.
    return getCartridgeMgr().addVersionDirectory(editingDir);
  }

  /**
   * This is a generic synchronization method, which runs an external script to synchronize files
   * and folders of the source directory into the target directory.
   *
   * @param source the source directory
   * @param target the target directory - which will be synchronized with source
   * @return true, if synchronization was successful or the source does not exist - otherwise false
   */
  private boolean synchronize(String source, String target)
  {
    // basic check:
    File sourceFile = new File(source);
    // A missing source counts as success, so callers treat it as nothing to do.
    if (sourceFile.exists())
    {
       // target folder not there? -> create it:
      File targetFile = new File(target);
      if (!targetFile.exists())
      {
        if (!targetFile.mkdirs())
        {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2871", targetFile.getPath());
          return false;
        }
      }

      // populate a synchronization command based on the script file:
      String sSynchronizeFile = FileUtils.getFileFromSystemAsString("SYNCHRONIZE_SH_FILE_ENTITY");
      // Runtime.exec(String) splits the command on whitespace, so the paths must not contain
      // spaces to reach the script as two arguments.
      String command = new StringBuilder(200).append(sSynchronizeFile).append(" ").append(source).append(" ").append(target).toString();

      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2872", command);

      try
      {
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(command);
        BufferedReader output = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        final BufferedReader error = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

        String line = null;
        // Standard error is drained on its own thread while standard output is read here.
        Thread errorReader = new Thread()
        {
          @Override
          public void run()
          {
            try
            {
              String errorLine = null;
              while ((errorLine = error.readLine()) != null)
              {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", StagingFileMgrImpl.this, "ISH-CORE-2874", errorLine);
              }
            }
            catch (IOException ex)
            {
              ex.printStackTrace();
            }
          }
        };
        errorReader.start();
        while ((line = output.readLine()) != null)
        {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2873", line);
        }

        // any error message?
        errorReader.join();

        // The exit code is waited for only after both streams have reached their end.
        int exitVal = proc.waitFor();

        // close buffers:
        output.close();
        error.close();

        // Only exit code 0 counts as success. Any other value is logged and reported as false.
        if (exitVal == 0)
        {
          return true;
        }
        else
        {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2875", new Integer(exitVal));
          return false;
        }
      }
      catch(Throwable t)
      {
        // Any throwable, including an interrupted wait, ends in false, so callers see only the
        // boolean.
        t.printStackTrace();
        return false;
      }
    }
    else
    {
      // source element does not exist:
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2495", source);
      return true;
    }
  }

  // ----------------------------------------------------------------------------------------------
  // OTHER METHODS:
  // ----------------------------------------------------------------------------------------------

  /** instance of the class */
  private static StagingFileMgr instance = null;

  /**
   * Gets the instance of the class.
   * @return the instance
   */
  public static synchronized StagingFileMgr getInstance()
  {
    // The method is synchronized, so the lazy creation happens exactly once even with concurrent
    // first calls.
    if (instance == null)
    {
      instance = new StagingFileMgrImpl();
    }
    return instance;
  }

  /**
   * Creation of the class.
   */
  private StagingFileMgrImpl()
  {
    // Nothing to do here
  }

  /**
   * Appends a trailing slash to a folder name if not already present.
   *
   * @param in a folder name
   * @return the folder name with an trailing slash
   */
  private String appendSlash(String in)
  {
    // "" + separatorChar turns the character into a one-character suffix for endsWith.
    if (!in.endsWith("" + File.separatorChar))
    {
      return new StringBuilder(in).append(File.separatorChar).toString();
    }
    return in;
  }

  /**
   * Method creates the file system units part.
   *
   * @param domainName
   *          the unit Name
   * @param siteDirectory
   *          The site directory
   * @return true, if units part was created.
   * @throws SecurityException
   *           If a security manager denies creating the directories.
   */
  private boolean createUnitsPartFileStructure(String domainName, StringBuilder siteDirectory)
    throws SecurityException
  {
    // With siteDirectory "/s/A/" and unit "U", this creates /s/A/units/U, /s/A/units/U/impex/log
    // and /s/A/units/U/impex/src.
    StringBuilder pathUnit = new StringBuilder(200); // unit path
    StringBuilder pathImpex = new StringBuilder(200); // impex path
    StringBuilder subPath = new StringBuilder(200); // pathImpex subpath
    File directoryPath = null;

    // create complete path to the unit folder:
    pathUnit.append(siteDirectory.toString());
    pathUnit.append("units");
    pathUnit.append(File.separator);
    pathUnit.append(domainName);

    directoryPath = new File(pathUnit.toString());
    directoryPath.mkdirs();

    pathImpex.append(pathUnit.toString());
    pathImpex.append(File.separator);
    pathImpex.append("impex");
    pathImpex.append(File.separator);

    // create impex/log folder:
    subPath.append(pathImpex.toString());
    subPath.append("log");
    directoryPath = new File(subPath.toString());
    directoryPath.mkdirs();

    // create impex/src folder:
    subPath = new StringBuilder(200);
    subPath.append(pathImpex.toString());
    subPath.append("src");
    directoryPath = new File(subPath.toString());
    directoryPath.mkdirs();

    // mkdirs results are not checked, so the result is always true.
    return true;
  }

  /**
   * Creates a relative path, which points to a file in a unit directory.
   * @param unitName the name of the unit
   * @param path the TOP path provided by the staging directory
   * @return a relative file path
   */
  private String createRelativeUnitPath(String unitName, String path)
  {
    StringBuilder sb = new StringBuilder(100);
    // With unit "U" and path "img", the result is units/U/img on a system whose separator is '/'.
    sb.append("units").append(File.separatorChar).append(unitName);
    if (!path.startsWith(File.pathSeparator))
    {
      sb.append(File.separatorChar);
    }
    sb.append(path);
    return sb.toString();
  }

  /** return the domain manager */
  private final DomainMgr getDomainMgr()
  {
    // The manager is looked up on every call instead of being cached in a field.
    return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
  }

  /** return the cartridge manager */
  private final CartridgeMgr getCartridgeMgr()
  {
    return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
  }
}
