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
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This <code>Pipelet</code> creates directories in a subdirectory of the upload
 * unit directory in a <code>Domain</code>.
 * </p>
 * <h2>Input parameters</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Parameter name</th><th>Presentation ID </th><th>Data type</th><th>Comment</th></tr>
 * <tr><td>UnitDomain</td><td>unitdomain</td><td>Domain</td><td>the effective domain to use</td></tr>
 * <tr><td>DirectoryName</td><td>directoryname</td><td>String</td><td>optional name of the new directory (will be ignored, if left empty)</td></tr>
 * <tr><td>DirectoryPath</td><td>directorypath</td><td>String</td><td>the optional path of the new directory ('/' separated)</td></tr>
 * <tr><td>Locale</td><td>none</td><td>LocaleInformation</td><td>optional <code>LocaleInformation</code> (for localized directory creation in the filesystem)</td></tr>
 * </table>
 * <h2>Configuration</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Configuration param name</th><th>Presentation ID </th><th>Type</th><th>Comment</th></tr>
 * <tr><td>DefaultDirectoryName</td><td>none</td><td>String</td><td>the optional default name of the new directory (used if <i>DirectoryName</i> is empty)</td></tr>
 * <tr><td>DefaultDirectoryPath</td><td>none</td><td>String</td><td>the optional default path of the new directory (used if <i>DirectoryPath</i> is empty)</td></tr>
 * <tr><td>UnitDirectory</td><td>none</td><td>String</td><td>the unit directory where new directories are to be created</td></tr>
 * </table> 
 * <h2>Output Parameters</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Parameter name</th><th>Presentation ID </th><th>Data type</th><th>Comment</th></tr>
 * <tr><td colspan="4">none</td></tr>
 * </table>
 * <h2>Return Values</h2>
 * <table border="1" cellspacing="0" >
 * <tr><th>Return value</th><th>Description</th></tr>
 * <tr><td>PIPELET_NEXT</td><td>The directory has been created successfully or already exists</td></tr>
 * <tr><td>PIPELET_ERROR</td><td>
 * An error occured while creating the directory or the path specified is not valid</td>
 * </tr>
 * </table>
 */
public class CreateDirectory extends Pipelet {

   /** IO parameter for the name of the new directory */
   public static final String IO_DIRECTORYNAME_NAME = "DirectoryName";

   /** IO parameter for the path of the new directory */
   public static final String IO_DIRECTORYPATH_NAME = "DirectoryPath";
      
   /** IO parameter for referencing the unit directory domain of files */
   public static final String IO_UNITDOMAIN_NAME = "UnitDomain";

   /** IO parameter for <code>LocaleInformation</code>-based directory resolution */
   public static final String IO_LOCALE_NAME = "Locale";

   /** Configuration parameter for unit directory */
   public static final String CFG_UNIT_DIRECTORY = "UnitDirectory";

   private String cfg_unitDirectory;

   private String cfg_defaultDirectoryPath;

   private String cfg_defaultDirectoryName;
   
   /**
    * Create a new <code>CreateDirectory</code> {@link Pipelet} instance.
    */
   public CreateDirectory() {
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
      // The blank check runs before site resolution, so only the raw configured value has to be
      // non-blank; whatever resolveSiteDirectoryID returns is stored and used by every execute
      // call.
      cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
      
      // Default path and name are optional and may stay null; execute treats null and blank alike
      // and then falls back to the empty string.
      cfg_defaultDirectoryPath = (String) getConfiguration().get("DefaultDirectoryPath");
      cfg_defaultDirectoryName = (String) getConfiguration().get("DefaultDirectoryName");
   }
   

   /**
    * This method performs directory creation with the aid of the pipeline dictionary.
    * 
    * @param dict The pipeline dictionary to use.
    * @throws PipeletExecutionException if the unit domain is missing.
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

      final String directoryName = (String) dict.get(IO_DIRECTORYNAME_NAME);
      final String directoryPath = (String) dict.get(IO_DIRECTORYPATH_NAME);
      final LocaleInformation locale = (LocaleInformation) dict.get(IO_LOCALE_NAME);
      
      // build up parent directory
      final String path = StringUtils.isNotBlank(directoryPath) ? directoryPath : 
                          (StringUtils.isNotBlank(cfg_defaultDirectoryPath) ? cfg_defaultDirectoryPath : "");
      // An empty path is still passed on, so the base directory becomes the unit directory itself.
      File baseDir = null;
      // With a locale the locale ID is passed as an extra path component; without one the
      // three-argument overload is used.
      if (locale != null) {
         baseDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, locale.getLocaleID(), path);
      } else {
         baseDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, path);
      }
      
      // append new directory name, if specified
      final String name = StringUtils.isNotBlank(directoryName) ? directoryName : 
                          (StringUtils.isNotBlank(cfg_defaultDirectoryName) ? cfg_defaultDirectoryName : "");      
      // The input name wins over the configured default; if both are blank the base directory
      // itself is created.
      final File dir = !name.equals("") ? new File(baseDir, name) : baseDir;

      // Runs after the name is appended, so a name or path that leads outside the unit directory
      // of this domain returns PIPELET_ERROR before anything is created.
      if (!FileUtil.isChild(unitDomain, cfg_unitDirectory, locale, dir)) {
         return PIPELET_ERROR;
      }
      // An existing directory counts as success; an existing plain file with the same name falls
      // through to mkdirs, which then fails.
      if (dir.exists() && dir.isDirectory()) {
         Logger.log(LogScope.DEBUG, "core", this, "core.Debug",
                    "directory already exists: " + dir.getAbsolutePath());
      } else {
         Logger.log(LogScope.DEBUG, "core", this, "core.Debug",
                             "creating directory: " + dir.getAbsolutePath());
         // mkdirs also creates missing parent directories; a false return gives PIPELET_ERROR.
         if (!dir.mkdirs()) {
            Logger.log(LogScope.ERROR, "core", this, "core.Error",
                       "could not create directory: " + dir.getAbsolutePath());
            return PIPELET_ERROR;
         }
      }
      return PIPELET_NEXT;
   }
}
