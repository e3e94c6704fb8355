package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.upload.MVCFile;
import com.dralelor.component.foundation.internal.upload.MVCFileImpl;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.StringUtils;

/**
 * Lists the files below a sub directory of the realmdata directory.
 */
public class BrowseRealmDataDirectory extends Pipelet {

    /** The {@link MVCFile} object found by scanning the file system */
    public static final String DN_FILES_ITERATOR = "Files";

    /** Dictionary name for the file filter */
    private static final String DN_FILE_EXTENSION_NAME = "FileFilter";

    /**
     * Appended to the realm data path as given; a missing value yields the literal segment "null".
     */
    private static final String DN_SUBFOLDER = "SubDirectory";

    /** Browsing recursively configuration */
    public static final String CN_RECURSIVE = "Recursive";

    /** Browsing recursively flag */
    private boolean cfg_recursive = false;

    /** Directory for realmdata. Use to access resource bundles. */
    private File realmDataDir = null;

    /**
     * Initializes the pipelet.
     */
    @Override
    public void init() throws PipelineInitializationException {
        // A missing Recursive entry makes get return null and toString throw, so absence means
        // recursive; any present value other than "true" means non-recursive.
        try {
            cfg_recursive = Boolean.valueOf(this.getConfiguration().get(CN_RECURSIVE). // NOSONAR
                    toString());
        }
        catch (NullPointerException e) {
            // default is browsing recursively
            cfg_recursive = true;
        }

        // Resolved once at init; execute exits with 2 on every call if this is null or does not
        // exist.
        realmDataDir = FileUtils.getDirectoryFromShareDataAsFile("REALMDATA_DIR_ENTITY");
    }

    /**
     * Performs blade execution.
     * 
     * @param dict parameter dictionary of a pipelet
     * @return int exit code of a pipelet
     * 
     * @throws PipeletExecutionException if execution failed
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {

        // check whether instance variable realmDataDir has been set
        if (realmDataDir == null || !realmDataDir.exists()) {
            return PIPELET_ERROR;
        }

        // get absolute realmdata directory
        String basePath = null;
        try {
            // The canonical base path is used both for the containment check and for cutting the
            // relative path off each file.
            basePath = realmDataDir.getCanonicalPath();
        }
        catch (IOException iox) {
            Logger.log(LogScope.ERROR, "core", this, "core.Error",
                    "Error while getting realmdata directory.", iox);
            return PIPELET_ERROR;
        }

        // get filter from dictionary
        String filter = (String) dict.get(DN_FILE_EXTENSION_NAME);

        // get subfolder from dictionary
        String subfolder = (String) dict.get(DN_SUBFOLDER);

        // construct file filter
        IOFileFilter fileFilter = null;
        // The filter is a plain name suffix, not a comma list; fileFileFilter keeps directories
        // out of the result.
        if (filter != null) {
            fileFilter = FileFilterUtils.andFileFilter(FileFilterUtils.fileFileFilter(),
                    FileFilterUtils.suffixFileFilter(filter));
        }
        else {
            fileFilter = FileFilterUtils.fileFileFilter();
        }

        // scan sub directory
        File startDirectory = new File(basePath + File.separator + subfolder);

        // The canonical containment check rejects sub-folders such as "../x" or links that resolve
        // outside the realm data directory.
        if (!(startDirectory.exists()) || !isBelow(startDirectory, basePath)) {
            dict.put("ErrorCode", "RealmDataDirDoesNotExist");
            return PIPELET_ERROR;
        }

        // retrieve the directory information from the file system
        Collection<File> files = null;

        // list all files in the subfolder
        if (cfg_recursive) {
            // TrueFileFilter descends into every sub-directory; a null directory filter lists only
            // the start directory.
            files = org.apache.commons.io.FileUtils.listFiles(startDirectory, fileFilter, TrueFileFilter.INSTANCE);
        }
        else {
            files = org.apache.commons.io.FileUtils.listFiles(startDirectory, fileFilter, null);
        }

        // convert list of files to list of MVCFiles for further processing
        Collection<MVCFile> MVCfiles = new LinkedList<MVCFile>();

        for (File currentFile : files) {
            try {

                // Relative path is the file's parent directory, e.g. base "/r" and file
                // "/r/a/b.txt" give "/a".
                String fullPath = FilenameUtils.getFullPathNoEndSeparator(currentFile.getCanonicalPath());

                String relativePath = StringUtils.substringAfter(fullPath, basePath);

                // adjust file separator form system specific file
                // separator char to '/', otherwise the file copy
                // does not work in asset pipelines on windows
                // systems
                relativePath = FileUtils.adjustSeparator(relativePath);

                // One IOException aborts the whole listing; no partial result is put into the
                // dictionary.
                MVCFile mvcFile = new MVCFileImpl(currentFile, "Sites",
                        "realmData", realmDataDir.getCanonicalPath(),
                        relativePath);

                MVCfiles.add(mvcFile);

            }
            catch (IOException e) {
                throw new PipeletExecutionException("Exception", e);
            }
        }

        // An iterator is stored, so consumers can walk the list only once.
        dict.put(DN_FILES_ITERATOR, MVCfiles.iterator());

        return PIPELET_NEXT;
    }

    /**
     * Equal paths count as below; the trailing separator stops "/r" from matching "/rx".
     * Unresolvable paths are treated as outside.
     */
    private boolean isBelow(File file, String basePath) {
        try {
            String path = file.getCanonicalPath();
            // Canonical paths normally have no trailing separator, except a filesystem root, which
            // already ends with one.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }
}
