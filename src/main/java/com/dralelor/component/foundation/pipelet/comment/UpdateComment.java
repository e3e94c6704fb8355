package com.dralelor.component.foundation.pipelet.comment;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.comment.Comment;

/**
 * <B>UpdateComment</B> updates the type and optional the text and subject of a comment. 
 */
public class UpdateComment extends Pipelet
{
	// Parameter Names:

	// Input/output parameter names
	/** Name of input parameter for the comment **/
	public static final String IO_COMMENT_NAME = "Comment";
	/** Name of input/output parameter for the comment text **/
	public static final String IO_COMMENTTEXT_NAME = "CommentText";
	/** Name of input/output parameter for the comment type **/
	public static final String IO_TYPECODE_NAME = "TypeCode";
	
	// Dictionary name
	/** Name of input parameter for the comment subject **/
	public static final String DN_COMMENT_SUBJECT = "CommentSubject";
	
	/**
	 * Holds the parsed configuration value; it is 0 when the "DefaultTypeCode" entry is absent or
	 * not a valid integer.
	 */
	private int cfg_defaultTypeCode;
	/**
	 * Set in init from cfg_defaultTypeCode, so after init it is never null and the type code
	 * fallback in execute always applies.
	 */
	private Integer cfg_TypeCode = null;
	
	
	/**
	 * Pipelet initialization. Reads the default type code from the configuration, falling back to 0.
	 * 
	 * @throws PipelineInitializationException if the initialization fails
	 */
	public void init() throws PipelineInitializationException
	{
		try
		{
			// A missing entry makes Integer.valueOf(null) throw NumberFormatException, and a
			// non-String entry throws ClassCastException, which is not caught here and fails init.
			cfg_defaultTypeCode = Integer.valueOf((String)getConfiguration().get("DefaultTypeCode")).intValue();
		}
		catch (NumberFormatException ex)
		{
			cfg_defaultTypeCode = 0;
		}
		catch (NullPointerException ex)
		{
			cfg_defaultTypeCode = 0;
		}
		
		// Boxing here lets execute fall back with a plain null check on the dictionary value.
		cfg_TypeCode = new Integer(cfg_defaultTypeCode);

	}


	/**
	 * The pipelet updates the type and optional the text and subject of the given comment.
	 * 
	 * @param dict The dictionary with the in-parameter Comment an optional CommentText, CommentSubject and TypeCode
	 * @return PIPELET_NORMAL marking successful execution
	 * @throws PipeletExecutionException identifying exceptions during execution
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		Comment comment = (Comment)dict.get(IO_COMMENT_NAME);
		if (comment == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_COMMENT_NAME + "' not available in pipeline dictionary.");
		}
		
		// The type code.
		Integer typeCode = (Integer)dict.get(IO_TYPECODE_NAME);
		// A dictionary TypeCode takes precedence over the configured default.
		typeCode = typeCode!=null ? typeCode : cfg_TypeCode;
		
		// Only reachable if execute runs before init, because init always assigns cfg_TypeCode.
		if (typeCode==null)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_TYPECODE_NAME + "' whether available in pipeline dictionary nor as configuration value.");
		}
		comment.setTypeCode(typeCode.intValue());
			
		// the commenttext.
		String commentText = (String)dict.get(IO_COMMENTTEXT_NAME);
		// Null text leaves the existing text unchanged; an empty string still overwrites it.
		if (commentText != null)
		{
			comment.setText(commentText);
		}
		// the comment subject
		String commentSubject = (String)dict.get(DN_COMMENT_SUBJECT);
		// Same rule as the text: only a non-null subject replaces the current one.
		if (commentSubject !=null)
		{
			comment.setSubject(commentSubject);
		}
				
		return PIPELET_NORMAL;
	}
}
