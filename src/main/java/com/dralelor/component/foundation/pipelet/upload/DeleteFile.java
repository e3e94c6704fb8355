package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.upload.FileNameVerifier;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This <code>Pipelet</code> deletes specified file or directory in a subdirectory of the upload unit
 * directory in a <code>Domain</code>.
 * </p>
 * <h2>Input parameters</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Parameter name</th><th>Presentation ID </th><th>Data type</th><th>Comment</th></tr>
 * <tr><td>UnitDomain</td><td>unitdomain</td><td>Domain</td><td>the effective domain to use
 * </td></tr>
 * <tr><td>FileName</td><td>filename</td><td>String</td><td>mandatory name of the file or the directory to delete</td></tr>
 * <tr><td>DirectoryPath</td><td>directorypath</td><td>String</td><td>the optional path of the file or the directory</td></tr>
 * <tr><td>Locale</td><td>none</td><td>LocaleInformation</td><td>optional <code>LocaleInformation</code> (for localized deletion from
 * the filesystem)</td></tr>
 * </table>
 * <h2>Configuration</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Configuration param name</th><th>Presentation ID </th><th>Type</th><th>Comment</th></tr>
 * <tr><td>DefaultDirectoryPath</td><td>none</td><td>String</td><td>the optional default path of the file or the directory (used if
 * <i>DirectoryPath</i> is empty)</td></tr>
 * <tr><td>UnitDirectory</td><td>none</td><td>String</td><td>the unit directory where files and directories should be deleted</td></tr>
 * </table> 
 * <h2>Output Parameters</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Parameter name</th><th>Presentation ID </th><th>Data type</th><th>Comment</th></tr>
 * <tr><td colspan="4">none</td></tr>
 * </table>
 * <h2>Return Values</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Return value</th><th>Description</th></tr>
 * <tr><td>PIPELET_NEXT</td><td>The file or the directory has been processed (a missing file or a failed deletion is only logged)</td></tr>
 * <tr><td>PIPELET_ERROR</td><td>
 * The file name or the path specified is not valid</td>
 * </tr>
 * </table>
 */
public class DeleteFile extends Pipelet {

    /** IO parameter for referencing the unit directory domain of files */
    public static final String IO_UNITDOMAIN_NAME = "UnitDomain";

    /** IO parameter for the name of the file or directory to delete */
    public static final String IO_FILENAME_NAME = "FileName";

    /** IO parameter for the path of the file or directory to delete */
    public static final String IO_DIRECTORYPATH_NAME = "DirectoryPath";
      
   /** IO parameter for <code>LocaleInformation</code>-based file resolution */
   public static final String IO_LOCALE_NAME = "Locale";

   /** Configuration parameter for unit directory */
   public static final String CFG_UNIT_DIRECTORY = "UnitDirectory";

   private String cfg_unitDirectory;

   private String cfg_defaultDirectoryPath;

    /**
     * File verifier for checking valid file names.
     */
    private final FileNameVerifier verifier = new FileNameVerifier(false);
   
   /**
    * Create a new <code>DeleteFile</code> {@link Pipelet} instance.
    */
   public DeleteFile() {
      super();
   }

    /**
    * This method initializes the <code>Pipelet</code>.
    * @throws PipelineInitializationException if the unit directory is not configured.
    * @throws SystemException .
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
    */
   @Override
   public void init() throws PipelineInitializationException, SystemException {
      cfg_unitDirectory = (String) getConfiguration().get(CFG_UNIT_DIRECTORY);
      if ((cfg_unitDirectory == null) || (cfg_unitDirectory.trim().length() == 0)) {
         throw new PipelineInitializationException("Mandatory attribute '" +
                   CFG_UNIT_DIRECTORY + "' was not found in pipelet configuration.");
      }
      // The blank check applies to the raw configured value; the resolved site directory ID is
      // what every execute call uses.
      cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
      
      cfg_defaultDirectoryPath = (String) getConfiguration().get("DefaultDirectoryPath");
   }
   

   /**
    * This method performs file or directory deletion with the aid of the pipeline dictionary.
    * 
    * @param dict The pipeline dictionary to use.
    * @throws PipeletExecutionException if the unit domain or the file name is missing.
    * @throws SystemException .
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute(final PipelineDictionary dict) throws PipeletExecutionException, SystemException {
      final Domain unitDomain = (Domain) dict.get(IO_UNITDOMAIN_NAME);
      if (unitDomain == null) {
         throw new PipeletExecutionException(
                   "Mandatory input parameter '" + IO_UNITDOMAIN_NAME +
                   "' not available in pipeline dictionary.");
      }

      final String fileName = (String) dict.get(IO_FILENAME_NAME);
      // A null name throws, while a name that fails verification only returns PIPELET_ERROR.
      if (fileName == null) {
          throw new PipeletExecutionException(
                   "Mandatory input parameter '" + IO_FILENAME_NAME +
                   "' not available in pipeline dictionary.");
      }
      // The name is checked on its own before it is joined to the path, so an invalid status name
      // is logged and nothing is touched.
      final FileNameVerifier.Status status = verifier.verify(fileName);
      if (status != FileNameVerifier.Status.ISVALIDNAME) {
          Logger.log(LogScope.ERROR, "core", this, "core.Error", "File name is not valid: " + status.name);
          return PIPELET_ERROR;
      }

      final String directoryPath = (String) dict.get(IO_DIRECTORYPATH_NAME);
      final LocaleInformation locale = (LocaleInformation) dict.get(IO_LOCALE_NAME);
      
      // build up directory to the file or the directory to delete
      File baseDir = null;
      final String path;
      if (StringUtils.isNotBlank(directoryPath)) {
          path = directoryPath;
      } else if (StringUtils.isNotBlank(cfg_defaultDirectoryPath)) {
          path = cfg_defaultDirectoryPath;
      }
      else {
          // An empty path makes the unit directory itself the base directory.
          path = "";
      }

      // With a locale its ID is passed to resolveFile; without one the three-argument overload is
      // used.
      if (locale != null) {
         baseDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, locale.getLocaleID(), path);
      } else {
         baseDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, path);
      }
      
      // append file or directory name
      final File file = new File(baseDir, fileName);
      // Checked after the name is appended, so the final target must still lie inside the unit
      // directory of this domain.
      if (!FileUtil.isChild(unitDomain, cfg_unitDirectory, locale, file)) {
         return PIPELET_ERROR;
      }
      // A missing target counts as success, so deleting twice gives PIPELET_NEXT both times.
      if (!file.exists()) {
          Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                         "Could not find file: " + file.getAbsolutePath());
          return PIPELET_NEXT;
      }
      if (file.isDirectory()) {
          Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                         "Deleting directory: " + file.getAbsolutePath());
          try {
             // Deletes the directory together with everything in it.
             FileUtils.deleteDirectory(file);               
          } catch (IOException iox) {
             // A failed deletion is only logged; the pipelet still returns PIPELET_NEXT.
             Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "Unable to delete directory: " + file.getAbsolutePath());
          }
      } else {
          Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                             "Deleting file: " + file.getAbsolutePath());
          // File.delete reports failure only through its return value, which is logged here
          // without changing the result.
          if (!file.delete()) {
             Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "Unable to delete file: " + file.getAbsolutePath());
          }
      }
      return PIPELET_NEXT;
   }
}
