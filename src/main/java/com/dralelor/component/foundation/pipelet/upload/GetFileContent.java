/*
 * Reads a text file from a domain's unit directory and puts its content into the pipeline
 * dictionary as FileContent. init reads the configuration once: the mandatory unit directory, an
 * optional line limit, the line separator and the plain-read switch. execute checks the file name
 * with a FileNameVerifier, resolves a base directory from the domain, the unit directory, an
 * optional locale and an optional sub-path, and refuses any file that FileUtil.isChild does not
 * accept. The file is then read in one of two ways: line by line, rebuilt with the configured
 * separator and cut at the line limit, or as raw bytes.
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
import com.dralelor.component.foundation.capi.upload.FileNameVerifier;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Get content of a file
 */
public class GetFileContent extends Pipelet
{
    
    // Input parameter definitions
    public static final String IO_UNITDOMAIN_NAME      = "UnitDomain";
    public static final String IO_DIRECTORYPATH_NAME   = "DirectoryPath";
    public static final String IO_FILENAME_NAME        = "FileName";
    public static final String IO_LOCALE_NAME          = "Locale";   
    
    // Output parameter definitions.
    public static final String IO_FILECONTENT_NAME     = "FileContent";

    // Configuration parameter definitions.
    public static final String CFG_LINE_SEPARATOR = "LineSeparator";
    public static final String CFG_UNIT_DIRECTORY     = "UnitDirectory";
    public static final String CFG_MAX_LINES          = "MaxLines";
    public static final String CFG_PLAIN_FILE_CONTENT = "PlainFileContent";
    
    // default configuration values
    private String cfg_unitDirectory;
    /**
     * One verifier instance is created per pipelet and reused by every execute call.
     */
    private final FileNameVerifier verifier = new FileNameVerifier(false);
    /**
     * Zero, the default, or any negative value means no line limit, because getFileContent only
     * stops early when this is above zero.
     */
    private int cfg_maxLines = 0;
    
    /**
     * Appended after every line read, the last one included, so a file holding "a", a newline and
     * "b" comes back as "a\nb\n" with this default.
     */
    private String cfg_LineSeparator = "\n";
    
    /**
     * When true, execute returns the bytes unchanged, and both MaxLines and LineSeparator are
     * ignored.
     */
    private boolean readPlain = false;
    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_unitDirectory = (String)getConfiguration().get(CFG_UNIT_DIRECTORY);

        // A value of only spaces counts as missing and also stops initialization.
        if ( cfg_unitDirectory == null || cfg_unitDirectory.trim().length() == 0 )
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CFG_UNIT_DIRECTORY + "' was not found in pipelet configuration.");
        }

        // The resolved form, not the configured text, is what FileUtil.resolveFile and
        // FileUtil.isChild receive in execute.
        cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
        
        // Integer.valueOf throws NumberFormatException for a non-numeric value such as "ten", and
        // that exception propagates out of init.
        String maxLines = (String)getConfiguration().get(CFG_MAX_LINES);
        if ( maxLines != null )
            cfg_maxLines = Integer.valueOf(maxLines).intValue();

        if ( getConfiguration().get(CFG_LINE_SEPARATOR) != null )
        	cfg_LineSeparator = (String)getConfiguration().get(CFG_LINE_SEPARATOR);
        
        String plainFileContent = (String)getConfiguration().get(CFG_PLAIN_FILE_CONTENT);
        // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes"
        // keeps the line-based reading.
        if ( StringUtils.isNotBlank( plainFileContent ) ) {
        	this.readPlain = Boolean.valueOf( plainFileContent );
        }
        
    }

    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
    throws PipeletExecutionException, SystemException
    {
        Domain unitDomain =
            (Domain)dict.get(IO_UNITDOMAIN_NAME);

        if ( unitDomain == null )
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_UNITDOMAIN_NAME + "' not available in pipeline dictionary.");
        }
        
        // directory path, optional param
        String directoryPath = (String)dict.get(IO_DIRECTORYPATH_NAME);
        
        // file name.
        String fileName = (String)dict.get(IO_FILENAME_NAME);
        
        if ( fileName == null )
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_FILENAME_NAME + "' not available in pipeline dictionary.");
        }

        LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);
  
        // The name is checked before any path is built; a rejected name is logged with the
        // returned status and ends with PIPELET_ERROR without touching the file system.
        FileNameVerifier.Status status = verifier.verify(fileName);
        if ( status != FileNameVerifier.Status.ISVALIDNAME )
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "file name is not valid: " + status);
            return PIPELET_ERROR;
        }

        File baseDir = null;
        
        // A blank or missing DirectoryPath becomes the empty string in both branches, so the file
        // then sits directly in the resolved unit directory; only the presence of a locale decides
        // which resolveFile overload is called.
        if ( locale != null )
        {
        	// locale resolve
        	baseDir = FileUtil.resolveFile( unitDomain, cfg_unitDirectory, locale.getLocaleID(), ( ( ( directoryPath != null ) && ( !directoryPath.trim().equals( "" ) ) ) ? directoryPath : "" ) );	
        } else {
        	baseDir = FileUtil.resolveFile( unitDomain, cfg_unitDirectory, ( ( ( directoryPath != null ) && ( !directoryPath.trim().equals( "" ) ) ) ? directoryPath : "" ) );
        }

        File file = new File(baseDir, fileName);
        
        // isChild is checked on the final file, after the name has been joined to the base
        // directory; a refusal returns PIPELET_ERROR without a log entry.
        if ( !FileUtil.isChild( unitDomain, cfg_unitDirectory, locale, file ) ) {
        	return PIPELET_ERROR;
        }

        if ( file.exists() )
        {
        
	        // An existing entry that is not a regular file, such as a directory, is only logged;
	        // execute still returns PIPELET_NEXT, and FileContent is not put into the dictionary.
	        if (file.isFile())
	        {
	            try {
	            	String content;
	            	if ( readPlain ) {
	            		// this will read just the file content plainly without adding new line separator or any other data processing
	            		content = getPlainFileContent( file );
	            	} else {
	                	content = getFileContent( file );
	            	}
	            	
	                dict.put( IO_FILECONTENT_NAME, content );
	            } catch (IOException iox) {
	                // A read failure is raised as an exception instead of an error exit, so the
	                // pipeline does not receive PIPELET_ERROR in this case.
	                throw new PipeletExecutionException("there was an exception thrown while reading content of file: ", iox);
	            }
	            
	        } else {
	            Logger.log(LogScope.ERROR, "core", this, "core.Error", "file is not a file: " + file.getAbsolutePath());
	        }

	        return PIPELET_NEXT;
        }
        else
        {
	        Logger.log(LogScope.WARN, "core", this, "core.Warning", "Could not find file: " + file.getAbsolutePath() + ".  Note that site files are not necessarily created until default site settings are modified.");
	        return PIPELET_ERROR;
        }
    }
    
    /**
     * Reads with FileReader, which uses the platform default charset, and BufferedReader.readLine,
     * which strips \n, \r or \r\n line ends before each line is re-terminated with
     * cfg_LineSeparator. With MaxLines 3 and a five-line file, the loop breaks after the third
     * line and returns three lines, each followed by the separator. An empty file gives the empty
     * string.
     */
    private final String getFileContent( File file )
        throws IOException
    {
        StringBuilder result = new StringBuilder(100);
        BufferedReader reader = new BufferedReader(new FileReader(file));

        try
        {
            int lineCount = 0;
            String line = null;
            while( ( line = reader.readLine() ) != null )
            {
                result.append(line);
                result.append( cfg_LineSeparator );
                lineCount++;
                if (cfg_maxLines > 0 && lineCount >= cfg_maxLines) break;
            }
        }
        finally
        {
            if (reader != null)
            {
                try {
                    // A failure on close is swallowed so that it cannot replace an exception from
                    // the read loop or discard a result already built.
                    reader.close();
                } catch (Exception ignore) {
                    // exception ignored
                }
            }
        }

        return result.toString();
    }
    
    /**
     * Copies the whole file into memory in 1024-byte chunks, with no line limit, and decodes the
     * bytes with the platform default charset through new String(byte[]).
     */
    private final String getPlainFileContent( File file ) throws IOException {
    	
    	FileInputStream fis = null;
    	ByteArrayOutputStream baos = null;
    	
    	try {
    		fis = new FileInputStream( file );
    		
    		baos = new ByteArrayOutputStream();
    		
    		byte[] buffer = new byte[ 1024 ]; 
    		
    		int bytesRead = 0;
    		
    		// The loop ends only when read returns -1 at end of file; each chunk is written up to
    		// bytesRead, so the unused tail of the buffer is never copied.
    		while ( ( bytesRead = fis.read( buffer ) ) > -1 ) {
    			baos.write( buffer, 0, bytesRead );
    		}
    		
    		return new String( baos.toByteArray() );	
    		
    	} finally {
    		if ( fis != null ) {
    			try {
    				fis.close();
    			} catch ( Exception ignore ) {
    				// exception ignored
    			}
    		}
    		if ( baos != null ) {
    			try {
    				baos.close();
    			} catch ( Exception ignore ) {
    				// exception ignored
    			}
    		}
    	}
    }
}
