/*
 * Renames a file or directory inside a domain's unit directory. Both the old and the new name are
 * taken relative to one base directory, resolved from the domain, the configured unit directory, a
 * locale and an optional sub-path. Both paths must pass FileUtil.isChild before anything on disk
 * changes. Missing parent directories of the new name are then created, and an existing
 * destination file is deleted before File.renameTo runs. Each refusal or failure returns
 * PIPELET_ERROR.
 */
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
 * Rename a file. Note file names can be localized and can have directory
 * path components in it.
 */
public class RenameFile extends Pipelet
{
    // Input parameter definitions.
    public static final String IO_UNITDOMAIN_NAME       = "UnitDomain";
    public static final String IO_OLDFILENAME_NAME    = "OldFileName";
    public static final String IO_NEWFILENAME_NAME    = "NewFileName";
    public static final String IO_DIRECTORYPATH_NAME    = "DirectoryPath";
    public static final String IO_LOCALE_NAME           = "Locale";
    
    // Configuration parameter definitions.
    public static final String CFG_UNIT_DIRECTORY = "UnitDirectory";
    
    // cfg members.
    private String cfg_unitDirectory;

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_unitDirectory = (String)getConfiguration().get(CFG_UNIT_DIRECTORY);

        if( cfg_unitDirectory == null || cfg_unitDirectory.trim().length() == 0 )
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CFG_UNIT_DIRECTORY + "' was not found in pipelet configuration.");
        }

        cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
    }

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
    throws PipeletExecutionException, SystemException
    {
        Domain unitDomain =
            (Domain)dict.get(IO_UNITDOMAIN_NAME);
        
        if( unitDomain == null )
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_UNITDOMAIN_NAME + "' not available in pipeline dictionary.");
        }
        
        String oldFileName =
            (String)dict.get(IO_OLDFILENAME_NAME);
        
        if(oldFileName == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_OLDFILENAME_NAME + "' not available in pipeline dictionary.");
        }

        String newFileName =
            (String)dict.get(IO_NEWFILENAME_NAME);

        if(newFileName == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_NEWFILENAME_NAME + "' not available in pipeline dictionary.");
        }
 
        // directory path, optional param
        String directoryPath = (String)dict.get(IO_DIRECTORYPATH_NAME);
        LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);

        // Blank covers null, empty and whitespace-only values, so all three mean the unit
        // directory itself.
        if(StringUtils.isBlank(directoryPath)){
        	directoryPath = "";
        }

        // Without a Locale, the value of FileUtil.getLocaleID() is used, so the locale-aware
        // overload of resolveFile is the only one called here.
        File baseDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, ( ( locale != null ) ? locale.getLocaleID() : FileUtil.getLocaleID() ), directoryPath);

        File src  = new File(baseDir, oldFileName);
        File dest = new File(baseDir, newFileName);
        
        // Both checks come before the existence test and before any directory is created, so a
        // refused name leaves the disk unchanged and logs nothing.
        if ( !FileUtil.isChild( unitDomain, cfg_unitDirectory, locale, src ) || !FileUtil.isChild( unitDomain, cfg_unitDirectory, locale, dest ) ) {
        	// source or destination off base dir, do not allow it
        	return PIPELET_ERROR;
        }
        
        // A missing source is logged only at DEBUG level and ends with PIPELET_ERROR.
        if (!src.exists())
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Error", "Could not find file: " + src.getAbsolutePath());
            return PIPELET_ERROR;
        }
 
        if(src.isDirectory())
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Renaming directory " + src.getAbsolutePath() + " to " +  dest.getAbsolutePath());
        }
        else if(src.isFile())
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Renaming file " + src.getAbsolutePath() + " to " +  dest.getAbsolutePath());
        }

        // ensure that the path exist.
        String parentPath = dest.getParent();
        // The new name may contain directory components, such as sub/new.txt, so its parent is
        // created first. The result of mkdirs is not checked; a parent that could not be made
        // shows up as a failed renameTo.
        if (parentPath != null)
        {
            File parent = new File(parentPath);
            if (!parent.exists()) parent.mkdirs();
        }

        // remove an existing destination file first
        if ( dest.exists() && dest.isFile() && !dest.delete() ) {
            // An existing destination file is deleted so that the rename can take its place, since
            // File.renameTo may fail when the target exists; an existing destination directory is
            // left alone. If the delete fails, the source is not touched.
            Logger.log
            (
                LogScope.DEBUG,
                "core",
                this,
                "core.Error",
                "unable to renmae " + src.getAbsolutePath() + " to " +  dest.getAbsolutePath()
            );
            
            return PIPELET_ERROR;
        }

        // File.renameTo reports failure through its return value rather than an exception, so this
        // boolean is the only signal.
        boolean renamed = src.renameTo(dest);
        
        if (!renamed)
        {
        	Logger.log
        	(
        			LogScope.DEBUG,
        			"core",
        			this,
        			"core.Error",
        			"unable to rename " + src.getAbsolutePath() + " to " +  dest.getAbsolutePath()
        	);
        	
        	return PIPELET_ERROR;
        }
        
        return PIPELET_NEXT;
    }
}
