package com.dralelor.component.foundation.pipelet.comment;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;

/**
 * Deletes the given comment through the comment manager; a missing input throws.
 */
public class RemoveComment extends Pipelet
{
	/**
	 * Pipeline dictionary field: The comment to be removed
	 */
	public static final String IO_COMMENT_NAME = "Comment";

	/**
	 * Removes a comment from the system.
	 *
	 * @param dict
	 * @return The method always returns 1 (next)
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException
	{
		Comment comment = (Comment) dict.get(IO_COMMENT_NAME);
		if (comment == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'Comment' not available in pipeline dictionary.");
			}

		CommentMgr mgr = (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
		// The result is 1 whenever the manager returns normally.
		mgr.removeComment(comment);
		return PIPELET_NEXT;
	}
}
