package com.dralelor.component.foundation.pipelet.comment;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;

/**
 * Creates a comment on a persistent object for the author's login and puts it into the dictionary
 * as Comment.
 */
public class CreateComment extends Pipelet
{
	/**
	 * Pipeline dictionary field: The object the comment should be attached to
	 */
	public static final String IO_PERSISTENTOBJECT_NAME = "PersistentObject";

	/**
	 * Pipeline dictionary field: The author User
	 */
	public static final String IO_AUTHOR_NAME = "Author";

	/**
	 * Pipeline dictionary field: The text of the new created comment
	 */
	public static final String IO_COMMENTTEXT_NAME = "CommentText";

	/**
	 * Optional Pipeline dictionary field: The type flag of the new created comment
	 */
	public static final String IO_TYPECODE_NAME = "TypeCode";

	/**
	 * Pipeline dictionary field: The created comment
	 */
	public static final String IO_COMMENT_NAME = "Comment";

	/**
	 * Pipeline dictionary field: The subject of the new created comment
	 */
	public static final String DN_COMMENT_SUBJECT = "CommentSubject";

	private int cfg_defaultTypeCode;

	private Integer cfg_TypeCode = null;

	/**
	 * Initializes various attributes (required).
	 *
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 */
	@Override
	public void init()
	  throws PipelineInitializationException
	{
		try
		{
			// A missing DefaultTypeCode (null cast leads to NumberFormatException or
			// NullPointerException) or a non-numeric one falls back to 0.
			cfg_defaultTypeCode = (Integer.valueOf ((String) getConfiguration().get("DefaultTypeCode"))).intValue();
		}
		catch (NumberFormatException ex)
		{
			cfg_defaultTypeCode = 0;
		}
		catch(NullPointerException ex)
		{
			cfg_defaultTypeCode = 0;
		}

		// Because this is never null after init, the null check in execute cannot trigger once
		// init has run.
		cfg_TypeCode = new Integer(cfg_defaultTypeCode);

	}

	/**
	 * Create a comment on a persistent object.
	 *
	 * @param dict
	 * @return The method returns 1 (next) if the comment was created
	 *         The method returns 2 (error) if the comment manager did not create a comment
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException
	{
		Integer typeCode;
		Comment comment;

		PersistentObject persistentObject = (PersistentObject) dict.get(IO_PERSISTENTOBJECT_NAME);
		if (persistentObject == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'PersistentObject' not available in pipeline dictionary.");
			}

		User author = (User) dict.get(IO_AUTHOR_NAME);
		if (author == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'Author' not available in pipeline dictionary.");
			}

		// Text and subject are optional and passed to the manager as they are, possibly null.
		String commentText = (String) dict.get(IO_COMMENTTEXT_NAME);
		String commentSubject = (String) dict.get(DN_COMMENT_SUBJECT);
		typeCode = (Integer) dict.get(IO_TYPECODE_NAME);

		// check for TypeCode in configuration if not found in dictionary
		typeCode = typeCode != null ? typeCode : this.cfg_TypeCode;
		if (typeCode == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'TypeCode' whether available in pipeline dictionary nor as configuration value.");
			}

		CommentMgr mgr = (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");

		// The comment is recorded under the author's login string, not the User object.
		comment = mgr.createComment(persistentObject,
									author.getProfile().getCredentials().getLogin(),
									typeCode, commentSubject, commentText);

		// anything could cause the object to come back as null
		if (comment == null)
		{
			// Return 2 signals the error exit when the manager gives back no comment.
			return PIPELET_ERROR;
			}

		dict.put(IO_COMMENT_NAME, comment);
		return PIPELET_NEXT;
	}
}
