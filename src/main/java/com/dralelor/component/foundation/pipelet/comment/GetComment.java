package com.dralelor.component.foundation.pipelet.comment;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;

/**
 * Looks up a comment by UUID; a missing UUID input throws, an unknown UUID takes exit 2.
 */
public class GetComment extends Pipelet
{
	/**
	 * Pipeline dictionary field: The UUID of the comment that should be retrieved
	 */
	public static final String IO_COMMENTUUID_NAME = "CommentUUID";

	/**
	 * Pipeline dictionary field: The retrieved comment
	 */
	public static final String IO_COMMENT_NAME = "Comment";

	/**
	 * Retrieve a comment by UUID from the system.
	 *
	 * @param dict
	 * @return The method returns 1 (next) if a comment was found
	 *         The method returns 2 if the given UUID is not found
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException
	{

		String commentUUID = (String) dict.get(IO_COMMENTUUID_NAME);
		if (commentUUID == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'CommentUUID' not available in pipeline dictionary.");
			}

		CommentMgr mgr = (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
		Comment comment = mgr.getComment(commentUUID);

		if (comment == null)
		{
			// Not found is a normal branch, not an exception, so the pipeline can route it.
			return PIPELET_ERROR;
			}

		dict.put(IO_COMMENT_NAME, comment);
		return PIPELET_NEXT;
	}
}
