/*
 * Deletes one named file below a base directory set in the pipelet configuration, optionally
 * inside a subdirectory taken from the pipeline dictionary. init resolves the base directory and
 * must run before execute. execute builds the target path and refuses anything that resolves
 * outside the base directory or does not exist. Refusals and failed deletions are logged and
 * returned as the error exit; only a missing file name throws.
 */
package com.dralelor.component.foundation.capi.upload;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class DeleteFileOnRealm extends Pipelet
{
    private static final Object CN_DIRECTORY = "Directory";
    private String dir;
    private String cfg_serverDirectory;
    private static final String DN_FILE_NAME = "FileName";
    private static final String DN_SUB_DIRECTORY = "SubDirectory";
    
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        String fileName = (String) dict.get( DN_FILE_NAME );
        String subDir = (String) dict.get(DN_SUB_DIRECTORY);
        
        if ( fileName == null )
        {
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_FILE_NAME + "' not available in pipeline dictionary." );
        }
       
        File fileToDelete;
        
        // An empty or null SubDirectory puts the file directly in the base directory; for example,
        // base /data, subdirectory img and name a.png give /data/img/a.png.
        if(!StringUtils.isEmpty(subDir))
          // if a subDir exists, the base directory and the subdir is used
          fileToDelete = new File( dir + File.separator + subDir + File.separator + fileName);
        else 
          fileToDelete = new File( dir + File.separator + fileName);
        
        
        // Containment is checked on canonical paths, so a name such as ../x that climbs out of the
        // base directory is rejected before anything is deleted.
        if (!isInsideDirectory( new File( String.valueOf( dir ) ), fileToDelete ) || !fileToDelete.exists())
        { 
          Logger.log( LogScope.ERROR, "core", this, "core.Error", "File name is not valid: "+fileName);
          return PIPELET_ERROR; 
        }
       
        try
        {
          // forceDelete also removes a directory together with its contents, and throws
          // IOException when the deletion fails.
          FileUtils.forceDelete(fileToDelete);
        }
        catch( IOException e )
        {
          Logger.log( LogScope.ERROR, "core", this, "core.Error", "File could not be deleted: " + fileToDelete.getAbsolutePath() + File.separator + fileToDelete.getName());
          return PIPELET_ERROR; 
        }
        
         
        return PIPELET_NEXT;
    }

    private static boolean isInsideDirectory( File baseDir, File file )
    {
        try
        {
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/realm2 from matching the base
            // /data/realm by plain prefix.
            if ( !basePath.endsWith( File.separator ) )
            {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith( basePath );
        }
        catch( IOException e )
        {
            return false;
        }
    }

    public void init() throws PipelineInitializationException
    {
        cfg_serverDirectory = (String) getConfiguration().get( CN_DIRECTORY );
        if ( null == cfg_serverDirectory )
            throw new PipelineInitializationException( "Mandatory attribute '" + CN_DIRECTORY + "' not found in pipelet configuration." );
        // REALMDATA_DIR is treated as a keyword and resolved through the shared data lookup; any
        // other value is used as the directory path as written.
        if ( cfg_serverDirectory.equals( "REALMDATA_DIR" ) )
        {
            this.dir = com.dralelor.beehive.core.capi.file.FileUtils.getDirectoryFromShareDataAsFile( "REALMDATA_DIR_ENTITY" ).getAbsolutePath();
        }
        else
        {
            this.dir = cfg_serverDirectory;
        }
    }
}
