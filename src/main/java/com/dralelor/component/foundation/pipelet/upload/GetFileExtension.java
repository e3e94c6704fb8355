package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Gets the filename extension (suffix after last '.')
 * 
 *  IN
 *  FileName			The file name to look up.
 * 
 *  OUT
 * 	FileExtension		The lower-cased file extension (excluding the prefixed dot '.')
 */
public class GetFileExtension extends Pipelet
{
	
	public static final String IO_FILENAME_NAME = "FileName";
	public static final String IO_FILEEXTENSION_NAME = "FileExtension";

	/**
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	public void init()
			throws PipelineInitializationException, SystemException
	{

	}

	@Override
	public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
	{
		String fileName = (String)dict.get(IO_FILENAME_NAME);
		
		if (fileName == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_FILENAME_NAME + "' not available in pipeline dictionary.");
		}
		else
		{
			// lastIndexOf gives -1 when there is no dot, so the whole name is returned: "README"
			// gives "readme", "a.tar.gz" gives "gz", and "name." gives an empty string.
			String ext = fileName.substring( fileName.lastIndexOf(".") + 1 );

			if (ext != null)
			{
				// toLowerCase uses the default locale.
				dict.put(IO_FILEEXTENSION_NAME, ext.toLowerCase());
			}
		}
		
		return PIPELET_NEXT;
	}

}
