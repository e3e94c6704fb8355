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
import com.dralelor.component.foundation.capi.upload.MVCFile;
import com.dralelor.component.foundation.internal.upload.MVCFileImpl;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This pipelet returns a file handle for a file inside the unit directory.
 * This is the first step in giving the user access to the file system.
 *
 */
public class GetFile extends Pipelet 
{
	//------------------------------------------------------------------------------------------
	// Constants 
	//------------------------------------------------------------------------------------------
	// ---- Pipelet-IO ------------------------------------------------------------------------
	public static final String	DN_FILE 				= "File";
	public static final String	DN_MVC_FILE				= "MVCFile";
	public static final String	DN_UNIT_DOMAIN			= "UnitDomain";
	public static final String	DN_DIRECTORY_PATH		= "DirectoryPath";
	public static final String	DN_FILE_NAME			= "FileName";
	public static final String	DN_LOCALE				= "Locale";
	public static final String	DN_ERROR_CODE			= "ErrorCode";

	// ---- Pipelet-Configurations ------------------------------------------------------------
	public static final String	CFG_UNIT_DIRECTORY		= "UnitDirectory";

	// ---- Realm-Variables -------------------------------------------------------------------
	public static final String	CFG_REALMDATA_DIR		= "REALMDATA_DIR";
	
	//------------------------------------------------------------------------------------------
	// Fields 
	//------------------------------------------------------------------------------------------
	private String cfg_unitDirectory;
	/**
	 * Verifier used on every FileName before it is joined to the base directory.
	 */
	private final FileNameVerifier verifier = new FileNameVerifier(false);


	//------------------------------------------------------------------------------------------
	// Pipelet Interface 
	//------------------------------------------------------------------------------------------

	// Read pipelet configurations
	@Override
	public void init() throws PipelineInitializationException, SystemException 
	{
		this.cfg_unitDirectory = (String)this.getConfiguration().get(CFG_UNIT_DIRECTORY);
		
		if (StringUtils.isBlank(this.cfg_unitDirectory))
			throw new PipelineInitializationException("Mandatory attribute 'UnitDirectory' was not found in pipelet configuration.");

		// determine absolute in-system path
		this.cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(this.cfg_unitDirectory);
	}

	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// resolve parameters from pipeline dictionary
		//unit/sys domain
		Domain unitDomain				= (Domain)dict.get(DN_UNIT_DOMAIN);
		// Missing domain or file name is a hard error; invalid or inaccessible files instead
		// return 2 with an ErrorCode.
		if (null == unitDomain)
			throw new PipeletExecutionException("Mandatory input parameter 'UnitDomain' not available in pipeline dictionary.");
		
		// file name
		String fileName					= (String)dict.get(DN_FILE_NAME);
		if (null == fileName)
			throw new PipeletExecutionException("Mandatory input parameter 'FileName' not available in pipeline dictionary.");
		
		// directory path
		String directoryPath			= (String)dict.get(DN_DIRECTORY_PATH);
		// A blank directory path is normalised to the empty string, so the file resolves directly
		// under the base directory.
		directoryPath					= (directoryPath != null) && (!directoryPath.trim().equals("")) ? directoryPath : "";
		
		// locale
		LocaleInformation locale 		= (LocaleInformation)dict.get(DN_LOCALE);
		String localeID					= locale != null ? locale.getLocaleID() : FileUtil.getLocaleID();

		// Check the file name
		FileNameVerifier.Status status	= this.verifier.verify(fileName);
		// A name failing verification is rejected before any path is built from it.
		if (status != FileNameVerifier.Status.ISVALIDNAME)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Error", "file name '" + fileName + "' is not valid: " + status.name);
			dict.put(DN_ERROR_CODE, "InvalidFileName");
			return PIPELET_ERROR;
		}
		
		File baseDir = FileUtil.resolveFile(unitDomain, this.cfg_unitDirectory, localeID, directoryPath);
		
		// ready to create the source file handle
		File file				= new File(baseDir, fileName);
		
		// file must be inside of scope of this unit/sys
		if (!FileUtil.isChild(unitDomain, this.cfg_unitDirectory, locale, file))
		{
			dict.put(DN_ERROR_CODE, "FileIsNotAChild");
			return PIPELET_ERROR;
		}

		// file should exist
		if(!file.exists())
		{
			dict.put(DN_ERROR_CODE, "FileDoesNotExist");
			return PIPELET_ERROR;
		}

		// A directory passes exists, so it needs this separate check and gets its own error code.
		if(!file.isFile())
		{
			dict.put(DN_ERROR_CODE, "FileIsNotAFile");
			return PIPELET_ERROR;
		}

		// and it must be readable, otherwise handing it over really doesn't give them any rights either
		if(!file.canRead())
		{

			dict.put(DN_ERROR_CODE, "CannotReadFile");
			return PIPELET_ERROR;
		}

		// create the MVCFile based on the file in the domain
		MVCFile mvcFile		= new MVCFileImpl(file, unitDomain.getDomainName(), this.cfg_unitDirectory, directoryPath);

		// And return results to the caller pipeline
		dict.put(DN_FILE, file);
		dict.put(DN_MVC_FILE, mvcFile);
		
		return PIPELET_NEXT;
	}
}
