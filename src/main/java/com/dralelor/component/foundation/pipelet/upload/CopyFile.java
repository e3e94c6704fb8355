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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Clones a file and stores the clone in the same or in another directory.
 */
public class CopyFile extends Pipelet {
	/** Input/output name of the domain the source file belongs to */
	public static final String IO_SOURCEUNITDOMAIN_NAME = "SourceUnitDomain";
	
	/** Input/output name of the domain the target file belongs to */
	public static final String IO_TARGETUNITDOMAIN_NAME = "TargetUnitDomain";
	
	/** Input/output name of the directory path elements of the source file */
	public static final String IO_SOURCEDIRECTORYPATH_NAME = "SourceDirectoryPath";

	/** Input/output name of the directory path elements of the target file */
	public static final String IO_TARGETDIRECTORYPATH_NAME = "TargetDirectoryPath";

	/** Input/output name of the name of the source file */
	public static final String IO_SOURCEFILENAME_NAME = "SourceFileName";

	/** Input/output name of the name of the target file */
	public static final String IO_TARGETFILENAME_NAME = "TargetFileName";
	
	/** Input/output name of the locale according which the source file belongs to */
	public static final String IO_LOCALE_NAME = "Locale";
    
	/** Relative path of the source file's base directory below the default source unit directory. */
	public static final String CFG_DEFAULT_SOURCE_UNIT_DIRECTORY = "DefaultSourceUnitDirectory";

	/** Relative path of the target file's base directory below the default target unit directory. */
	public static final String CFG_DEFAULT_TARGET_UNIT_DIRECTORY = "DefaultTargetUnitDirectory";
	
    /** Default directory path under which the source file is located */
    private String cfg_defaultSourceDirectoryPath;

    /** Default directory path under which the target file is located */
    private String cfg_defaultTargetDirectoryPath;

	/** Root directory above the source file's default source directory. */
	private String cfg_defaultSourceUnitDirectory;
    
    /** Root directory above the target file's default target directory. */
    private String cfg_defaultTargetUnitDirectory;

    /** Default file name of the file that will be copied */
    private String cfg_defaultSourceFileName;

    /** Default file name of the file that will be set */
    private String cfg_defaultTargetFileName;

	/**
	 * Puts values from configuration to fields.
	 */
	public void init() throws PipelineInitializationException, SystemException {
		// the configuration parameters default source and target directory does not necessarily have to be set
		this.cfg_defaultSourceDirectoryPath = (String) getConfiguration().get("DefaultSourceDirectoryPath");
		// Directory paths and file names below may be absent; checkParameter falls back to these,
		// then to "".
		this.cfg_defaultTargetDirectoryPath = (String) getConfiguration().get("DefaultTargetDirectoryPath");

		// the configuration parameters default source and target file name does not necessarily have to be set
		this.cfg_defaultSourceFileName = (String) getConfiguration().get("DefaultSourceFileName");
		this.cfg_defaultTargetFileName = (String) getConfiguration().get("DefaultTargetFileName");				
        
		// take default source directory
		this.cfg_defaultSourceUnitDirectory = (String)getConfiguration().get(CFG_DEFAULT_SOURCE_UNIT_DIRECTORY);

		// Blank unit directories fail init; non-blank ones are resolved once here and reused for
		// every execute call and containment check.
		if (StringUtils.isBlank(this.cfg_defaultSourceUnitDirectory)) {
			throw new PipelineInitializationException(
					"Mandatory attribute 'DefaultSourceUnitDirectory' was not found in pipelet configuration.");
		}
        else
		    cfg_defaultSourceUnitDirectory = FileUtil.resolveSiteDirectoryID(cfg_defaultSourceUnitDirectory);		

        // take default target directory
        this.cfg_defaultTargetUnitDirectory = (String)getConfiguration().get(CFG_DEFAULT_TARGET_UNIT_DIRECTORY);

        if (StringUtils.isBlank(this.cfg_defaultTargetUnitDirectory)) {
            throw new PipelineInitializationException(
                    "Mandatory attribute 'DefaultTargetUnitDirectory' was not found in pipelet configuration.");
        }
        else
            cfg_defaultTargetUnitDirectory = FileUtil.resolveSiteDirectoryID(cfg_defaultTargetUnitDirectory);       		
	}

	/**
	 * Overwritten method to be executed during runtime.
	 */
	public int execute(PipelineDictionary dict)
			throws PipeletExecutionException, SystemException {
		
		// get source domain from dictionary
		Domain sourceDomain = (Domain) dict.get(IO_SOURCEUNITDOMAIN_NAME);
		
		//check if source domain is provided
		if (sourceDomain == null) {
			throw new PipeletExecutionException(
					"Mandatory input parameter 'SourceUnitDomain' not available in pipeline dictionary.");
		}
		
		// get target domain from dictionary
		Domain targetDomain = (Domain) dict.get(IO_TARGETUNITDOMAIN_NAME);
		
		//check if target domain is provided
		if (targetDomain == null) {
			throw new PipeletExecutionException(
					"Mandatory input parameter 'TargetUnitDomain' not available in pipeline dictionary.");
		}
        
		// get locale from dictionary
		LocaleInformation locale = (LocaleInformation) dict.get(IO_LOCALE_NAME);

		// get source directory
		File sourceDir = getSourceDirectory(dict, sourceDomain, locale);
		
		// get target directory
		File targetDir = getTargetDirectory(dict, targetDomain, locale);

		// get source file name
		String sourceFileName = (String)dict.get(IO_SOURCEFILENAME_NAME);
        
		// get target file name
		String targetFileName = (String)dict.get(IO_TARGETFILENAME_NAME);
		

		// The directories are only logged here; they are checked against the unit roots just
		// below.
		Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "SourceDir:" + sourceDir.getAbsolutePath());
		Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "TargetDir:" + targetDir.getAbsolutePath());
		
		//check if source and target directories are valid
		if (!FileUtil.isChild(sourceDomain, cfg_defaultSourceUnitDirectory, locale, sourceDir) || !FileUtil.isChild(targetDomain, cfg_defaultTargetUnitDirectory, locale, targetDir)) {
			// Both directories must lie under their configured unit roots before any file is
			// touched.
			return PIPELET_ERROR;
		} 

		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {			
			// construct source file
			File sourceFile = new File(sourceDir, this.checkParameter(sourceFileName, cfg_defaultSourceFileName));
			
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Source File:" + sourceFile.getAbsolutePath());
			
			//check if the source file exists. If it does not exist or is empty, nothing is copied.
			if (!sourceFile.exists() || sourceFile.isDirectory() || sourceFile.length() == 0) {
				// A missing, directory or empty source is treated as success with nothing copied.
				return PIPELET_NEXT;
			}
			
			// create target directory if it does not exist
			if (!targetDir.exists()) {
				if (!targetDir.mkdirs()) {
					// Failure is only logged; opening the target stream then fails and surfaces as
					// an execution exception.
					Logger.log(LogScope.DEBUG, "core", this,"core.Debug", "Could not create target directory:" + targetDir.getAbsolutePath());
				}
			}					
			
			// construct target file for creation
			File targetFile = new File(targetDir, this.checkParameter(targetFileName, cfg_defaultTargetFileName));
			
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Target File:" + targetFile.getAbsolutePath());
			
			//check if we create the target file below the defined root directory and is no malicious file creation provided.
			if (FileUtil.isChild(sourceDomain, cfg_defaultSourceUnitDirectory, locale, sourceFile) && FileUtil.isChild(targetDomain, cfg_defaultTargetUnitDirectory, locale, targetFile)) {

				fis = new FileInputStream(sourceFile);
				// The target is opened after the source, so a missing source never truncates an
				// existing target.
				fos = new FileOutputStream(targetFile);
				copy(fis,fos);

			}else {
				return PIPELET_ERROR;
			}
		} catch (FileNotFoundException fnfx) {
			throw new PipeletExecutionException("Could not find file", fnfx);
		} catch (IOException iox) {
			throw new PipeletExecutionException("Could not create file", iox);
		} finally {

			// Each stream is closed separately so a failing close on one still closes the other;
			// close errors are dropped.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}
		return PIPELET_NEXT;
	}


    /**
     * Copies until end of stream; read returns -1 only at the end, so a zero-length read just
     * writes nothing.
     */
    private void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];

		int bytesRead = 0;
		while ((bytesRead = is.read(buffer)) > -1) {
			os.write(buffer, 0, bytesRead);
		}
	}

	/*
	 * checks input parameter and returns default configuration parameter if
	 * the input parameters were null or empty
	 * if both input value and default value are blank an empty string is returned
	 */
	private String checkParameter(String ioParam, String configParam) {
		// The original value is returned untrimmed; whitespace-only values count as blank.
		if ( (ioParam != null) &&
                 !ioParam.trim().equals("") ) {
		    return ioParam;
        }
		else if ( (configParam != null) && 
                      !configParam.trim().equals("") ) {
		    return configParam;
        }
		return "";
	}
	
	/**
	 * Retrieves the source directory with given parameters.
	 * 
	 * @param dict PipelineDictionary
	 * @param unitDomain Domain
	 * @param locale LocaleInformation
	 * @throws PipeletExecutionException
	 */
	private File getSourceDirectory(
			PipelineDictionary dict, 
			Domain unitDomain, 
			LocaleInformation locale)
		throws PipeletExecutionException {
		
		// The locale ID, when present, is passed as an extra path element between the unit
		// directory and the path.
		File sourceDir = null;
		String sourceDirectoryPath = (String) dict.get(IO_SOURCEDIRECTORYPATH_NAME);

		if (locale != null) {
			sourceDir = FileUtil.resolveFile(unitDomain, 
					cfg_defaultSourceUnitDirectory, locale.getLocaleID(),
					checkParameter(sourceDirectoryPath, cfg_defaultSourceDirectoryPath));
		} else {
			sourceDir = FileUtil.resolveFile(unitDomain, 
					cfg_defaultSourceUnitDirectory,
					checkParameter(sourceDirectoryPath, cfg_defaultSourceDirectoryPath));
		}

		return sourceDir;
	}
 
		
	/**
	 * Retrieves the target directory with given parameters.
	 * 
	 * @param dict PipelineDictionary
	 * @param unitDomain Domain
	 * @param locale LocaleInformation
	 * @throws PipeletExecutionException
	 */
	private File getTargetDirectory(
			PipelineDictionary dict, 
			Domain unitDomain, 
			LocaleInformation locale)
		throws PipeletExecutionException {
		
		File targetDir = null;
		// Despite its name, this holds the target directory path from the dictionary.
		String sourceDirectoryPath = (String) dict.get(IO_TARGETDIRECTORYPATH_NAME);

		if (locale != null) {
			targetDir = FileUtil.resolveFile(unitDomain, 
					cfg_defaultTargetUnitDirectory, locale.getLocaleID(),
					checkParameter(sourceDirectoryPath, cfg_defaultTargetDirectoryPath));
		} else {
			targetDir = FileUtil.resolveFile(unitDomain, 
					cfg_defaultTargetUnitDirectory,
					checkParameter(sourceDirectoryPath, cfg_defaultTargetDirectoryPath));
		}

		return targetDir;
	}	
	
}
