package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.ZipEntryRegExFilter;
import com.dralelor.beehive.core.capi.file.ZipUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.common.KeyResolver;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.RESyntaxException;

/**
 * Pipelet that unpacks an archive into a directory under the configured unit directory, filtered
 * by include and exclude patterns, and then deletes the archive.
 */
public class ExtractCompressedFile extends Pipelet 
{
	//------------------------------------------------------------------------------------------
	// Constants 
	//------------------------------------------------------------------------------------------

	// ---- Pipelet-IO ------------------------------------------------------------------------
	public final static String IO_FILE_NAME 			= "File";
	public final static String IO_FILE_NAME_STRING 		= "FileName";
	public final static String IO_DIRECTORYPATH_NAME 	= "DirectoryPath";
	public final static String IO_UNITDOMAIN_NAME 		= "UnitDomain";
	public final static String IO_LOCALE_NAME			= "Locale";
	public final static String IO_NUM_FILES_INCLUDED	= "NumFilesIncluded";
	public final static String IO_NUM_FILES_EXCLUDED	= "NumFilesExcluded";
	public final static String IO_NUM_FILES_EXTRACTED	= "NumFilesExtracted";
	

	// ---- Pipelet-Configurations ------------------------------------------------------------
	public static final String	CFG_UNIT_DIRECTORY		= "UnitDirectory";
	public static final String	CFG_OVERWRITE			= "Overwrite";
	public static final String	CFG_INCLUDES			= "Includes";
	public static final String	CFG_EXCLUDES			= "Excludes";

	//------------------------------------------------------------------------------------------
	// Fields 
	//------------------------------------------------------------------------------------------
	private String cfg_unitDirectory;
	private boolean cfg_overwrite;
	private RE[] includes = new RE[0];
	private RE[] excludes = new RE[0];


	//------------------------------------------------------------------------------------------
	// Pipelet Interface 
	//------------------------------------------------------------------------------------------
	/**
	 * Initializes the pipelet by reading the pipelet configuration.
	 *
	 * @throws PipelineInitializationException 	If an Pipelet configurations are missing. 
	 * @throws SystemException					If the system detects an error.
	 */
	@Override
	public void init() throws PipelineInitializationException, SystemException 
	{
		this.cfg_unitDirectory	= (String)this.getConfiguration().get(CFG_UNIT_DIRECTORY);

		if (StringUtils.isBlank(this.cfg_unitDirectory))
			throw new PipelineInitializationException("Mandatory attribute 'UnitDirectory' was not found in pipelet configuration.");

		// determine absolute in-system path
		this.cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(this.cfg_unitDirectory);

		// Boolean.valueOf on a null String returns false rather than throwing, so a missing
		// Overwrite setting already yields false here.
		try 
		{
			this.cfg_overwrite 	= Boolean.valueOf((String)this.getConfiguration().get(CFG_OVERWRITE));
		}
		catch (NullPointerException e)
		{
			this.cfg_overwrite	= false;
		}
		String cfg_includes 	= (String)this.getConfiguration().get(CFG_INCLUDES);
		String cfg_excludes		= (String)this.getConfiguration().get(CFG_EXCLUDES);

		// Without the Includes or Excludes setting the pattern arrays stay empty rather than null,
		// so the filter always receives arrays.
		if (cfg_includes != null)
		{
			// Keys are resolved first and backslashes are doubled afterwards, so backslashes
			// produced by the resolved value are doubled too.
			cfg_includes		= this.quote(new KeyResolver().resolve(cfg_includes));
			this.includes 		= this.getPattern(cfg_includes);
		}

		if (cfg_excludes != null)
		{
			cfg_excludes		= this.quote(new KeyResolver().resolve(cfg_excludes));
			this.excludes 		= this.getPattern(cfg_excludes);
		}
	}


	/**
	 * The method is called by the pipeline, the pipelet framework					
	 * and represents the main execution method of this pipelet.
	 *
	 * @param dict												The pipeline dictionary.
	 * @return	1												If pipelet execution was successful.
	 * 			2												If pipelet execution was not successful.
	 * 
	 * @throws PipeletExecutionException						If an error occurs during execution.
	 * @throws SystemException									If the system detects an error.
	*/
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException 
	{
		//---------------------------------------------------------------------------
		// Resolve Parameters from pipeline dictionary 
		//--------------------------------------------------------------------------

		Domain unitDomain = (Domain)dict.get(IO_UNITDOMAIN_NAME);
		if (unitDomain == null)
			throw new PipeletExecutionException("Mandatory input parameter 'UnitDomain' not available in pipeline dictionary.");

		//directory path to file
		String directoryPath = (String) dict.get(IO_DIRECTORYPATH_NAME );
		if (directoryPath == null)
			throw new PipeletExecutionException("Mandatory input parameter 'DirectoryPath' not available in pipeline dictionary.");

		// localeID 
		LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);
		String localeID = null;
		
		File dest = null;
		// With a locale the target directory is resolved per locale; without one the locale-free
		// overload is used.
		if (locale != null) 
		{
			localeID = locale.getLocaleID();
			//determine target directory for the file
			dest = FileUtil.resolveFile(unitDomain, this.cfg_unitDirectory, localeID, directoryPath );
		}
		else
		{
			//determine target directory for the file
			dest = FileUtil.resolveFile(unitDomain, this.cfg_unitDirectory, directoryPath );
		}
		
		// A destination that does not exist yet is accepted; only an existing non-directory is
		// rejected.
		if(dest.exists() && !dest.isDirectory()) 
		{
			throw new PipeletExecutionException("Destination must be a directory:" + dest.getAbsolutePath());
		}

		File file = (File)dict.get(IO_FILE_NAME);
		// A File from the dictionary takes precedence over FileName, and only a name-built file
		// gets the domain check below.
		if(file == null) 
		{
			// if file object is not available try to receive file/archive name and resolve it relative to the destination
			String fileName = (String) dict.get(IO_FILE_NAME_STRING);
			// FileName is resolved relative to the destination, so the archive is expected inside
			// the directory it is extracted into.
			if(fileName != null)
				file = new File(dest, fileName);
			else
				throw new PipeletExecutionException("Neither input parameter 'File' nor input parameter 'FileName' available in pipeline dictionary.");

			// Check if archive is under the current domain
			if (!FileUtil.isChild(unitDomain, this.cfg_unitDirectory, locale, file))
				return PIPELET_ERROR;
		}

		// Check if destination is under the current domain
		if (!FileUtil.isChild(unitDomain, this.cfg_unitDirectory, locale, dest))
			return PIPELET_ERROR;

		//---------------------------------------------------------------------------
		// Execute 
		//--------------------------------------------------------------------------
		try
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "extracting " + file.getAbsolutePath() + " to " + dest.getAbsolutePath());
			ZipEntryRegExFilter filter = new ZipEntryRegExFilter(this.cfg_overwrite, this.includes, this.excludes);
			ZipUtils.unzip(file, dest, filter);
			// delete archive
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Deleting " + file.getAbsolutePath());
			// A failed delete is not treated as an error; the counts are still set and 1 is
			// returned.
			if (file.delete())
				Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Deletion successful");
			// The counts are written only after unzip returns normally; on IOException none of
			// them are set.
			dict.put(IO_NUM_FILES_EXCLUDED, filter.getNumFilesExcluded());
			dict.put(IO_NUM_FILES_INCLUDED, filter.getNumFilesIncluded());
			dict.put(IO_NUM_FILES_EXTRACTED, filter.getNumFilesExtracted());
		}
		catch (IOException iox) 
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Debug", "Could not extract file", iox);
			throw new PipeletExecutionException("", iox);
		}
		return PIPELET_NEXT;
	}

	// ------------------------------------------------------------------------------------------
	// Auxiliary methods
	// ------------------------------------------------------------------------------------------
	/**
	 * Compiles a comma separated list of regular expressions.
	 */
	private RE[] getPattern(String value)
	{
		try 
		{
			StringTokenizer st = new StringTokenizer(value, ",");
			RE[] patterns = new RE[st.countTokens()];
			RECompiler compiler = new RECompiler();
			for (int i = 0; st.hasMoreTokens(); i++)
				patterns[i] = new RE(compiler.compile(st.nextToken()));
			return patterns;
		} catch (RESyntaxException rsx) {
			// A bad pattern becomes an unchecked IllegalArgumentException, which therefore leaves
			// init undeclared.
			throw new IllegalArgumentException(rsx.getMessage());
		}
	}

	/**
	 * Quote character so that a backslash ('\') becomes a double backslash ('\\')
	 */
	private String quote(String text)
	{
		// The five extra characters are only an initial capacity; the builder grows if the text
		// has more backslashes.
		StringBuilder sb = new StringBuilder(text.length() + 5);
		int n = text.length();
		for (int i = 0; i < n; i ++)
		{
			if (text.charAt(i) == '\\')	// escape backslash
				sb.append('\\');
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}


}
