/*
 * Writes a string from the dictionary into a named file below a site's base directory. The active
 * site directory is used unless WriteToActiveSiteDirectory is configured as false. After
 * canonicalization, the target path must lie strictly inside that base directory. If it does not,
 * or if the file cannot be opened or written, the pipelet logs an error and returns PIPELET_ERROR.
 */
package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the string content to a file in the site directory
 * 
 * Inputs: SiteName:FileName:FileContent
 * Config: WriteToActiveSiteDirectory:boolean
 * Config determines whether to write to the active site directory or not
 * Default is to write files to the active site directory
 */
public class StoreSiteFileContent extends Pipelet
{

    public static final String DN_FILE_NAME              = "FileName";
    public static final String DN_SITE_NAME              = "SiteName";
    public static final String DN_FILE_CONTENT           = "FileContent";

    public static final String CN_WRITE_TO_ACTIVE_SITE_DIRECTORY = "WriteToActiveSiteDirectory";
    /**
     * Stays true unless init reads "false" in any letter case; a missing or any other value keeps
     * the active site directory.
     */
    private boolean writeActiveSiteDirectory = true;

    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute( PipelineDictionary dict )
    throws PipeletExecutionException
    {
        String fileContent = (String)dict.get(DN_FILE_CONTENT);
        
        if (null == fileContent)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_FILE_CONTENT + "' not available in pipeline dictionary.");
        }

        String siteName = (String)dict.get(DN_SITE_NAME);
        
        if (null == siteName)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SITE_NAME + "' not available in pipeline dictionary.");
        }

        String fileName = (String)dict.get(DN_FILE_NAME);
        if (null == fileName)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_FILE_NAME + "' not available in pipeline dictionary.");
        }

        File file;
        File baseDir;
        
        if ( writeActiveSiteDirectory)
        {
            // Appending "." makes baseDir resolve to the site directory itself once canonicalized,
            // which gives the prefix for the containment check below.
            baseDir = new File(FileUtils.getActiveSiteBaseDirectory(siteName), ".");
            file = new File(FileUtils.getActiveSiteBaseDirectory(siteName), fileName);
        }
        else
        {
            baseDir = new File(FileUtils.getSiteBaseDirectory(siteName), ".");
            file = new File(FileUtils.getSiteBaseDirectory(siteName), fileName);
        }

        try
        {
            // The trailing separator refuses both the base directory itself and a sibling sharing
            // its prefix. With base /s/site, the name ../site2/a resolves to /s/site2/a and is
            // rejected, while sub/a resolves to /s/site/sub/a and passes.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator))
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", "File is outside the site directory: " + fileName);
                return PIPELET_ERROR;
            }
        }
        catch(IOException ioe)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "Could not resolve file: " + file.getAbsolutePath());
            return PIPELET_ERROR;
        }

        FileOutputStream fos = null;
        
        try
        {
            // FileOutputStream truncates an existing file, so the new content replaces the old; a
            // missing parent directory shows up as FileNotFoundException.
            fos = new FileOutputStream(file);
            // getBytes() encodes the content with the platform default charset.
            fos.write(fileContent.getBytes());
            fos.flush();
        }
        catch(FileNotFoundException fnfe)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "Could not find file: " + file.getAbsolutePath());
            return PIPELET_ERROR;
        }
        catch(IOException ioe)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "Could not write to file: " + file.getAbsolutePath());
            return PIPELET_ERROR;
        }
        finally
        {
            if (fos != null)
            {
                // A close failure is ignored so that it does not change the outcome of a finished
                // write or an error already logged.
                try { fos.close(); } catch(IOException ignored) {/*ignored*/}
            }
        }
        
        return PIPELET_NEXT;
    }

    public void init()
    {
        String cfg = (String)getConfiguration().get(CN_WRITE_TO_ACTIVE_SITE_DIRECTORY);
        if ( Boolean.FALSE.toString().equalsIgnoreCase(cfg))
        {
            writeActiveSiteDirectory = false;
        }
    }

}
