/*
 * Zips either one file or a whole directory from a source unit directory into an archive placed in
 * a target unit directory. The pipelet framework must call init first, because it fills the cfg_
 * fields that execute reads on every call: the two required unit directories, the optional
 * defaults and the compression flag. In execute, each path or name comes from the dictionary, or
 * else from its configured default, through checkParameter. The paths are then resolved to File
 * objects, checked with FileUtil.isChild, passed to a Zip, and the resulting MVCFile is put back
 * into the dictionary.
 */
package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.upload.FileUtil;
import com.dralelor.component.foundation.capi.upload.MVCFile;
import com.dralelor.component.foundation.internal.upload.DirectoryScanner;
import com.dralelor.component.foundation.internal.upload.MVCFileImpl;
import com.dralelor.component.foundation.internal.upload.Zip;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This <code>Pipelet</code> creates Zip files from directories or single files.
 * 
 */
public class CreateZipFile extends Pipelet {

   /** Parameter for the source <code>Domain</code> */
   public static final String DN_SOURCE_UNIT_DOMAIN = "SourceUnitDomain";

   /** Parameter for the target <code>Domain</code> */
   public static final String DN_TARGET_UNIT_DOMAIN = "TargetUnitDomain";

   /** Parameter for the directory to zip */
   public static final String DN_SOURCE_DIRECTORY_PATH = "SourceDirectoryPath";

   /** Parameter for the directory to place the zip file in */
   public static final String DN_TARGET_DIRECTORY_PATH = "TargetDirectoryPath";

   /** Parameter for the file to zip */
   public static final String DN_SOURCE_FILE_NAME = "SourceFileName";

   /** Parameter for the target name of the zip file */
   public static final String DN_TARGET_FILE_NAME = "TargetFileName";

   /**
    * Parameter for the <code>LocaleInformation</code> to use for folder
    * resolution
    */
   public static final String DN_LOCALE = "Locale";

   /** Parameter to hold the Zip file */
   public static final String DN_ARCHIVE = "Archive";

   /**
    * Configuration parameter for the unit directory of the source
    */
   public static final String CFG_DEFAULT_SOURCE_UNIT_DIRECTORY = "DefaultSourceUnitDirectory";

   /**
    * Configuration parameter for the unit directory of the target
    */
   public static final String CFG_DEFAULT_TARGET_UNIT_DIRECTORY = "DefaultTargetUnitDirectory";

   /**
    * Configuration parameter for the default source directory path to zip
    */
   public static final String CFG_DEFAULT_SOURCE_DIRECTORY_PATH = "DefaultSourceDirectoryPath";

   /**
    * Configuration parameter for the default directory path to place the
    * zip file in
    */
   public static final String CFG_DEFAULT_TARGET_DIRECTORY_PATH = "DefaultTargetDirectoryPath";

   /** Configuration parameter for the default source file name */
   public static final String CFG_DEFAULT_SOURCE_FILE_NAME = "DefaultSourceFileName";

   /** Configuration parameter for the default target file name */
   public static final String CFG_DEFAULT_TARGET_FILE_NAME = "DefaultTargetFileName";

   /**
    * Configuration parameter for compression flag of the generated zip file
    */
   public static final String CFG_COMPRESSION = "Compression";

   /**
    * Unit directory for the source, already passed through FileUtil.resolveSiteDirectoryID in
    * init; never blank once init has succeeded.
    */
   private String cfg_defaultSourceUnitDirectory;

   private String cfg_defaultTargetUnitDirectory;

   private String cfg_defaultSourceFileName;

   private String cfg_defaultTargetFileName;

   private String cfg_defaultSourceDirectoryPath;

   private String cfg_defaultTargetDirectoryPath;

   /**
    * Stays false unless the Compression setting is non-blank; it is passed unchanged to both Zip
    * constructors.
    */
   private boolean cfg_compression = false;

   /**
    * Default <code>CreateZipFile</code> constructor.
    */
   public CreateZipFile() {
      super();
   }

   @Override
   public int execute(final PipelineDictionary dict) throws PipeletExecutionException, SystemException {
      // Both domains are required inputs, and no default is configured for them, so a missing one
      // throws rather than returning PIPELET_ERROR.
      final Domain sourceUnitDomain = (Domain) dict.get(DN_SOURCE_UNIT_DOMAIN);
      if (null == sourceUnitDomain) {
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_SOURCE_UNIT_DOMAIN
                   + "' not available in pipeline dictionary.");
      }
      final Domain targetUnitDomain = (Domain) dict.get(DN_TARGET_UNIT_DOMAIN);
      if (null == targetUnitDomain) {
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_TARGET_UNIT_DOMAIN
                   + "' not available in pipeline dictionary.");
      }

      // These raw inputs may be null or blank; checkParameter below swaps in the configured
      // defaults.
      String sourceDirectoryPath = (String) dict.get(DN_SOURCE_DIRECTORY_PATH);
      String targetDirectoryPath = (String) dict.get(DN_TARGET_DIRECTORY_PATH);
      String sourceFileName = (String) dict.get(DN_SOURCE_FILE_NAME);
      String targetFileName = (String) dict.get(DN_TARGET_FILE_NAME);
      final LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);

      // check for parameters and set defaults, if necessary
      sourceDirectoryPath = checkParameter(DN_SOURCE_DIRECTORY_PATH, sourceDirectoryPath,
               CFG_DEFAULT_SOURCE_DIRECTORY_PATH, cfg_defaultSourceDirectoryPath, false);
      // Only the target file name is required; the source path and source name may each end up as
      // "", and that choice decides the zip mode further down.
      sourceFileName = checkParameter(DN_SOURCE_FILE_NAME, sourceFileName, CFG_DEFAULT_SOURCE_FILE_NAME,
               cfg_defaultSourceFileName, false);
      targetDirectoryPath = checkParameter(DN_TARGET_DIRECTORY_PATH, targetDirectoryPath,
               CFG_DEFAULT_TARGET_DIRECTORY_PATH, cfg_defaultTargetDirectoryPath, false);
      targetFileName = checkParameter(DN_TARGET_FILE_NAME, targetFileName, CFG_DEFAULT_TARGET_FILE_NAME,
               cfg_defaultTargetFileName, true);

      // resolve the directory paths into java.io.File instances
      final File sourceDir = FileUtil.resolveFile(sourceUnitDomain, cfg_defaultSourceUnitDirectory,
               sourceDirectoryPath);
      // Paths are resolved with the three-argument resolveFile, without the locale; the locale is
      // passed only to the isChild checks and to the DirectoryScanner.
      final File targetDir = FileUtil.resolveFile(targetUnitDomain
               , cfg_defaultTargetUnitDirectory , targetDirectoryPath);
      // With an empty source file name, sourceFile names the same location as sourceDir.
      final File sourceFile = new File(sourceDir, sourceFileName);
      final File targetFile = new File(targetDir, targetFileName);

      // All four resolved locations, both files and both directories, must lie within their unit
      // directories; if any one fails, the pipelet returns PIPELET_ERROR without creating an
      // archive.
      if (!FileUtil.isChild(sourceUnitDomain, cfg_defaultSourceUnitDirectory, locale,
              sourceFile) ||
             !FileUtil.isChild(targetUnitDomain, cfg_defaultTargetUnitDirectory, locale,
                        targetFile) ||
             !FileUtil.isChild(sourceUnitDomain, cfg_defaultSourceUnitDirectory, locale,
                        sourceDir) ||
             !FileUtil.isChild(targetUnitDomain, cfg_defaultTargetUnitDirectory, locale,
                        targetDir)) {
         
         return PIPELET_ERROR;
      }

      // The archive is described by the target file plus its domain name, unit directory and
      // relative path, so later steps can locate it.
      final MVCFile archive = new MVCFileImpl(targetFile, targetUnitDomain.getDomainName(),
               cfg_defaultTargetUnitDirectory, targetDirectoryPath);
      Zip zip = null;
      // A directory is zipped only when a source path is set and no file name is. If both are set,
      // the single-file branch wins. For example, path "exports" with name "" scans the directory,
      // while path "exports" with name "a.csv" zips only exports/a.csv.
      if (!sourceDirectoryPath.equals("") && sourceFileName.equals("")) { // zip dir
         // Without a Locale input, the scanner uses FileUtil.getLocaleID() as its locale.
         final DirectoryScanner ds = new DirectoryScanner(
                 sourceUnitDomain, cfg_defaultSourceUnitDirectory, 
                 sourceDirectoryPath, locale != null ? locale.getLocaleID() : FileUtil.getLocaleID());
         zip = new Zip(ds.scan(), archive, cfg_compression);
      } else if (!sourceFileName.equals("")) { // zip single file
         final MVCFile srcFile = new MVCFileImpl(sourceFile, sourceUnitDomain.getDomainName(),
                 cfg_defaultSourceUnitDirectory, sourceDirectoryPath);
         zip = new Zip(srcFile, archive, cfg_compression);
      } else {
         // Reached only when both source values are blank after the defaults are applied; this
         // happens after the isChild checks have already passed.
         throw new PipeletExecutionException("Neither input parameter source file nor source directory available.");
      }

      // start is called before the archive is put in the dictionary, so a failure inside it
      // prevents the Archive output from being set.
      zip.start();
      dict.put(DN_ARCHIVE, archive);

      return PIPELET_NEXT;
   }

   @Override
   public void init() throws PipelineInitializationException {
      cfg_defaultSourceFileName = (String) getConfiguration().get(CFG_DEFAULT_SOURCE_FILE_NAME);
      cfg_defaultTargetFileName = (String) getConfiguration().get(CFG_DEFAULT_TARGET_FILE_NAME);
      cfg_defaultSourceDirectoryPath = (String) getConfiguration().get(CFG_DEFAULT_SOURCE_DIRECTORY_PATH);
      cfg_defaultTargetDirectoryPath = (String) getConfiguration().get(CFG_DEFAULT_TARGET_DIRECTORY_PATH);

      // Each unit directory must be present and non-blank, otherwise initialization fails. The raw
      // setting is then replaced by the value from resolveSiteDirectoryID.
      cfg_defaultSourceUnitDirectory = (String) getConfiguration().get(CFG_DEFAULT_SOURCE_UNIT_DIRECTORY);
      if (StringUtils.isBlank(cfg_defaultSourceUnitDirectory)) {
         throw new PipelineInitializationException("Mandatory attribute '"
                   + CFG_DEFAULT_SOURCE_UNIT_DIRECTORY + "' was not found in pipelet configuration.");
      }
      cfg_defaultSourceUnitDirectory = FileUtil.resolveSiteDirectoryID(cfg_defaultSourceUnitDirectory);
      
      cfg_defaultTargetUnitDirectory = (String) getConfiguration().get(CFG_DEFAULT_TARGET_UNIT_DIRECTORY);
      if (StringUtils.isBlank(cfg_defaultTargetUnitDirectory)) {
         throw new PipelineInitializationException("Mandatory attribute '"
                   + CFG_DEFAULT_TARGET_UNIT_DIRECTORY + "' was not found in pipelet configuration.");
      }
      cfg_defaultTargetUnitDirectory = FileUtil.resolveSiteDirectoryID(cfg_defaultTargetUnitDirectory);

      final String compression = (String) getConfiguration().get(CFG_COMPRESSION);
      if (StringUtils.isNotBlank(compression)) {
         // Boolean.valueOf yields true only for "true" in any letter case; any other non-blank
         // text, such as "yes", sets the flag to false.
         cfg_compression = Boolean.valueOf(compression);
      }
   }

   /**
    * Applies the rule "dictionary value, else config value, else empty string" and throws only
    * when required is set and the result is empty.
    */
   private String checkParameter(final String ioParamID, final String ioParam,
      final String configParamID, final String configParam, final boolean required)
               throws PipeletExecutionException {

      // Trimming is used only to test for blank values; the chosen value is returned untrimmed.
      // For example, ioParam " a " gives " a ", and ioParam "  " with configParam "out.zip" gives
      // "out.zip".
      final String result = (null == ioParam || ioParam.trim().equals("")) ? 
               ((null == configParam || configParam.trim().equals("")) ? "" : configParam) : ioParam;
      if (required && result.equals("")) {
         throw new PipeletExecutionException("Neither input parameter '" +
                   ioParamID + "' nor config parameter '" + configParamID + "' available.");
      }
      // The result is never null, so callers can call equals("") on it safely.
      return result;
   }
}
