/*
 * Sends a file from a unit directory to the current servlet response as a download. init reads and
 * resolves the configured unit directory once, and execute needs it for both path resolution and
 * the containment check. execute either takes a File from the dictionary or builds one from
 * domain, locale, directory path and a verified file name. It then checks that the file exists, is
 * a regular file and lies inside the unit tree, and hands it to writeFileContent, which sets the
 * headers and copies the bytes.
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
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.component.foundation.capi.upload.FileNameVerifier;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.lang3.StringUtils;

public class GetBinaryFileContent extends Pipelet 
{
	
	//------------------------------------------------------------------------------------------
	// Constants 
	//------------------------------------------------------------------------------------------
	public static final String	DN_UNIT_DOMAIN			= "UnitDomain";
	public static final String	DN_DIRECTORY_PATH		= "DirectoryPath";
	public static final String	DN_FILE_NAME			= "FileName";
	public static final String	DN_LOCALE				= "Locale";
	public static final String	DN_CONTENT_TYPE			= "ContentType";
	public static final String 	DN_FILE 				= "File";
	public static final String 	DN_SAVE_AS_FILE_NAME 	= "SaveAsFileName";
	
	// ---- Pipelet-Configurations ------------------------------------------------------------
	public static final String	CFG_UNIT_DIRECTORY		= "UnitDirectory";

	//------------------------------------------------------------------------------------------
	// Fields 
	//------------------------------------------------------------------------------------------
	private String cfg_unitDirectory;
	private final FileNameVerifier verifier = new FileNameVerifier(false);


	//------------------------------------------------------------------------------------------
	// Pipelet Interface 
	//------------------------------------------------------------------------------------------

	// Read pipelet configurations
	@Override
	public void init() throws PipelineInitializationException, SystemException 
	{
		this.cfg_unitDirectory 		= (String) this.getConfiguration().get(CFG_UNIT_DIRECTORY);

		// A blank value fails initialization here, so execute never resolves paths against a
		// missing unit directory.
		if (StringUtils.isBlank(this.cfg_unitDirectory))
			throw new PipelineInitializationException("Mandatory attribute 'UnitDirectory' was not found in pipelet configuration.");

		// determine absolute in-system path
		this.cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(this.cfg_unitDirectory);

	}

	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		String saveAsFileName = (String)dict.get(DN_SAVE_AS_FILE_NAME);	

		File file = (File)dict.get(DN_FILE);
		Domain unitDomain = (Domain)dict.get(DN_UNIT_DOMAIN);
		String fileName = (String)dict.get(DN_FILE_NAME);
		String directoryPath = (String)dict.get(DN_DIRECTORY_PATH);	
		// A null or whitespace-only path becomes "", so resolveFile gets an empty relative path
		// instead of null or spaces.
		directoryPath		= (directoryPath != null) && (!directoryPath.trim().equals("")) ? directoryPath : ""; 

		LocaleInformation locale = (LocaleInformation)dict.get(DN_LOCALE);
		// Without a Locale entry, the default from FileUtil.getLocaleID is used to resolve the
		// path, while isChild still receives the null locale.
		String localeID		=  locale != null ? locale.getLocaleID() : FileUtil.getLocaleID(); 
		String contentType = (String)dict.get(DN_CONTENT_TYPE);

		if(file == null)
		{
			// Only names used to build the file here are verified. A File passed in directly skips
			// the name check but still goes through the existence, type and isChild checks below.
			if ((unitDomain == null) || (fileName == null)) 
				throw new PipeletExecutionException("Neither file handle nor unit / file name provided.");
			
			// Check the file name
			FileNameVerifier.Status status = this.verifier.verify(fileName);
			if (status != FileNameVerifier.Status.ISVALIDNAME)
			{
				Logger.log(LogScope.ERROR, "core", this, "core.Error", "file name is not valid: " + status.name);			
				return PIPELET_ERROR;
			}
			
			File baseDir		= FileUtil.resolveFile(unitDomain, this.cfg_unitDirectory, localeID, directoryPath);
			
			// ready to create the source file handle
			file				= new File(baseDir, fileName);
		}		

		// Missing files and directories log and return PIPELET_ERROR before the containment check;
		// only an existing file outside the tree throws.
		if(!file.exists()) 
		{
			Logger.log(LogScope.WARN, "core", this, "core.Warning", "could not find file: " + file.getAbsolutePath());
			return PIPELET_ERROR;
		}

		if(!file.isFile()) 
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Error", "file is a directory and so binary contents cannot be retrieved: " + file.getAbsolutePath());
			return PIPELET_ERROR;
		}

		// if file is outside of scope of this unit/sys, then don't let them go there
		if (!FileUtil.isChild(unitDomain, this.cfg_unitDirectory, locale, file))
			throw new PipeletExecutionException("The designated file is out of the system tree, the access is forbidden!");

		try {
			// writeFileContent writes straight to the servlet response, so this pipelet puts
			// nothing into the dictionary.
			writeFileContent(file, contentType, saveAsFileName);
		} catch (IOException iox) {
			// IOExceptions from opening or reading the file are wrapped here; a client abort never
			// reaches this catch.
			throw new PipeletExecutionException("there was an exception thrown while reading content of file: ", iox);
		}

		return PIPELET_NEXT;
	}

	// Streams the file as an attachment to the current servlet response
	private final void writeFileContent(File file, String contentType, String saveAsFileName) throws IOException 
	{
		InputStream in = null;

		// A ClientAbortException while writing ends the copy silently, so a cancelled download
		// still returns PIPELET_NEXT. The finally block closes the input stream only if it was
		// opened, and close errors are ignored.
		try {
			in = new FileInputStream(file);
			HttpServletResponse response = Request.getCurrent().getServletResponse(); 		

			// With no ContentType given, the type is looked up from the servlet context by the
			// file's canonical path. If that also yields null, no Content-Type header is set.
			if (contentType == null || contentType.length() == 0) {
				ServletContext context = ServerEnvironment.getInstance().getStandardServletContext();
				if(context != null) {
					contentType = context.getMimeType(file.getCanonicalPath());
				}
			}

			if (contentType != null) {
				response.setContentType(contentType);
			}

			// A blank SaveAsFileName such as "  " falls back to the file's own name, for example
			// "report.pdf", which then appears in the Content-Disposition header.
			String fileName		= ((saveAsFileName == null) || (saveAsFileName.trim().length() == 0)) ? file.getName() : saveAsFileName;
			// The length header is set from the file size on disk before any bytes are sent.
			response.setContentLength( (int) file.length() );
			response.setHeader( "Content-Disposition", "attachment; filename=\""+ fileName + "\"");

			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[8192];
			int cnt = 0;
			// Copies in 8192-byte chunks until read returns -1; the last chunk writes only the cnt
			// bytes actually read.
			while ((cnt = in.read(buffer)) > -1) {
				out.write(buffer, 0, cnt);
			}
			out.flush();
		} catch (ClientAbortException caex) {
			//user cancelled during download, ignore and don't log error
		} finally {
			if (null != in) {
				try {
					in.close();
				}
				catch (IOException ignore) {}
			}
		}
	}
}
