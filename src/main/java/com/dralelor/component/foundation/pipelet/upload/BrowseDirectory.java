package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileExtensionFilter;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.upload.Directory;
import com.dralelor.component.foundation.capi.upload.FileUtil;
import com.dralelor.component.foundation.internal.upload.DirectoryScanner;

import org.apache.commons.lang3.StringUtils;

/**
 * Scans a unit directory and puts the requested directory into the dictionary.
 */
public class BrowseDirectory extends Pipelet {

    /** Domain for which the directory is retrieved */
    public static final String DN_UNIT_DOMAIN = "UnitDomain";

    /** Directory path below the specified root directory. */
    public static final String DN_DIRECTORY_PATH = "DirectoryPath";

    /** The locale under which the static content is grouped.
     * If omitted this object is not defined, it is allowed to get not data by
     * the Scanner Class. */
    public static final String DN_LOCALE = "Locale";

    /** The {@link Directory} object found by scanning the file system */
    public static final String DN_DIRECTORY = "Directory";

    /** A list of file extension. Files with given extension are excluded from
     * directory listing. */
    public static final String CFG_EXCLUDE_FILE_EXTENSION_NAME = "ExcludeFileExtension";

    /** Relative path below the unit directory that corresponds to the root
     * directory for scanning. */
    public static final String CFG_UNIT_DIRECTORY = "UnitDirectory";

    /** Path below the root directory that will be used if none is provided by
     * the DN_DIRECTORY_PATH dictionary object. */
    public static final String CFG_DEFAULT_DIRECTORY_PATH = "DefaultDirectoryPath";

    /** Use the realmdata directory as unitdirectory */
    public static final String REALMDATA_DIR = "REALMDATA_DIR";

    /**
     * Checked in init: never null, blank or whitespace-only once init returns, so execute can call
     * equals on it without a null check.
     */
    private String cfg_unitDirectory; // mandatory pipelet attribute
    private String cfg_defaultDirectoryPath; // optional pipelet attribute

    /**
     * Stays null when no exclusion list is configured; the scanner then gets a null filter.
     */
    private FileExtensionFilter fileExtensionFilter = null;

    /**
     * Initializes the pipelet.
     *
     * @throws PipelineInitializationException if initialization of the pipelet
     *          fails
     * @throws SystemException if a low-level problem occurs
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException {
        // fill configuration attributes
        cfg_unitDirectory = (String) this.getConfiguration().get(
                CFG_UNIT_DIRECTORY);

        // A whitespace-only value counts as missing, so init fails rather than scanning an unnamed
        // directory.
        if (cfg_unitDirectory == null
                || cfg_unitDirectory.trim().length() == 0) {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'UnitDirectory' was not found in pipelet configuration.");
        }

        cfg_defaultDirectoryPath = (String) this.getConfiguration().get(
                CFG_DEFAULT_DIRECTORY_PATH);

        // The exclusion list is split on commas, e.g. "tmp,bak" excludes both extensions.
        String cfg_ExcludeFileExtensions = (String) this.getConfiguration()
                .get(CFG_EXCLUDE_FILE_EXTENSION_NAME);

        if (cfg_ExcludeFileExtensions != null) {
            fileExtensionFilter = new FileExtensionFilter(
                    cfg_ExcludeFileExtensions, ",");
        }

    }

    /**
     * Performs blade execution.
     *
     * @param dict parameter dictionary of a pipelet
     * @return int exit code of a pipelet
     *
     * @throws PipeletExecutionException if execution failed
     * @throws SystemException purposed to be static or authorization or other
     *          system errors occur
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException,
            SystemException {

        // get unit domain object from the dictionary
        Domain unitDomain = (Domain) dict.get(DN_UNIT_DOMAIN);

        // check if unit domain is provided
        if (unitDomain == null)
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'UnitDomain' not available in pipeline dictionary.");

        // get directory path from the dictionary
        String directoryPath = (String) dict.get(DN_DIRECTORY_PATH);

        // get locale from the dictionary
        LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);

        // The root directory that will be scanned, relative to the
        // root directory of the unit domain
        String directory;
        // The literal value REALMDATA_DIR switches to the shared realm data directory instead of a
        // site directory ID.
        if (cfg_unitDirectory.equals(REALMDATA_DIR)) {
            directory = FileUtils.getDirectoryFromShareDataAsString("REALMDATA_DIR_ENTITY");
        }
        else {
            directory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
        }

        // scan sub directory
        DirectoryScanner ds;
        // Without a locale the scanner is built without a locale ID, which the field comment
        // allows to yield no data.
        if (locale != null) {
            ds = new DirectoryScanner(unitDomain, directory,
                    locale.getLocaleID(), fileExtensionFilter);
        } else {
            ds = new DirectoryScanner(unitDomain, directory, fileExtensionFilter);
        }

        // retrieve the directory information from the file system
        Directory rootDir = ds.scan();

        // scan only the requested sub-directory path
        Directory dir;
        // Precedence is the dictionary path, then the configured default path, then the scanned
        // root; blank strings count as absent at each step.
        if (StringUtils.isNotBlank(directoryPath)) {
            dir = rootDir.getDirectory(directoryPath);
        } else if (StringUtils.isNotBlank(cfg_defaultDirectoryPath)) {
            dir = rootDir.getDirectory(cfg_defaultDirectoryPath);
        } else {
            // or return the root directory
            dir = rootDir;
        }

        // check if there is any exception we have to handle
        if (dir == null) {
            // A missing sub-directory is logged only at debug level and reported through exit code
            // 2 rather than an exception.
            Logger.log(LogScope.DEBUG, "core", this, "core.Error",
                    "cannot find directory for the specified parameters");
            return PIPELET_ERROR;
        }

        // Only put when a directory was found, so on exit 2 the output key keeps whatever it held
        // before.
        dict.put(DN_DIRECTORY, dir);

        return PIPELET_NEXT;
    }
}
