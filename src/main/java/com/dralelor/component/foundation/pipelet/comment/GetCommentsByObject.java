/*
 * Collects the comments attached to a required persistent object, then narrows them by a type code
 * and, optionally, by an author's login. Filters are stacked as FilterIterator wrappers around the
 * manager's iterator and evaluated lazily during iteration. The type code falls back to a default
 * parsed in init that is never null once init has run, so type filtering applies to every
 * non-empty result. The filtered iterator is stored under "Comments" and execute returns
 * PIPELET_NEXT; a missing object raises a PipeletExecutionException instead.
 */
package com.dralelor.component.foundation.pipelet.comment;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.foundation.util.FilterIterator;
import com.dralelor.component.foundation.capi.comment.CommentAuthorFilterCondition;
import com.dralelor.component.foundation.capi.comment.CommentMgr;
import com.dralelor.component.foundation.capi.comment.CommentTypeFilterCondition;

import java.util.Iterator;

public class GetCommentsByObject extends Pipelet
{
	/**
	 * Pipeline dictionary field: Optional received <code>TypeCode</code>
	 */
	public static final String IO_TYPECODE_NAME = "TypeCode";

	/**
	 * Pipeline dictionary field: The <code>PersistentObject</code> the comments are attached to
	 */
	public static final String IO_PERSISTENTOBJECT_NAME = "PersistentObject";

	/**
	 * Pipeline dictionary field: Optional User
	 */
	public static final String IO_AUTHOR_NAME = "Author";

	/**
	 * Pipeline dictionary field: The collection of comments that matches the given criteria
	 */
	public static final String IO_COMMENTS_NAME = "Comments";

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
			// For example "2" gives 2, while a value that Integer.valueOf cannot parse falls back
			// to 0 in the handlers below.
			this.cfg_defaultTypeCode = (Integer.valueOf ((String) getConfiguration().get("DefaultTypeCode"))).intValue();
		}
		catch (NumberFormatException ex)
		{
			this.cfg_defaultTypeCode = 0;
		}
		catch(NullPointerException ex)
		{
			this.cfg_defaultTypeCode = 0;
		}

		// The boxed default is what execute uses when the dictionary carries no TypeCode.
		this.cfg_TypeCode = new Integer(this.cfg_defaultTypeCode);

	}

	/**
	 * Receive comments from the system filtered by given object
	 *
	 * @param dict
	 * @return The method always returns 1 (next)
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException
	{
		Integer typeCode;

		typeCode = (Integer) dict.get(IO_TYPECODE_NAME);
		PersistentObject persistentObject = (PersistentObject) dict.get(IO_PERSISTENTOBJECT_NAME);

		// The object is the lookup key, so there is nothing to query without it.
		if (persistentObject == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'PersistentObject' not available in pipeline dictionary.");
			}

		// The author is optional here; null simply skips the author filter below.
		User author = (User) dict.get(IO_AUTHOR_NAME);

		CommentMgr mgr = (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
		Iterator result = mgr.getCommentsByObject(persistentObject);
		// Emptiness is decided on the raw manager result before any wrapping, and hasNext does not
		// consume an element.
		boolean empty = !result.hasNext();

		// The dictionary value has priority; the configured default applies only when the
		// dictionary entry is null.
		typeCode = typeCode != null ? typeCode : this.cfg_TypeCode;
		if (typeCode != null && !empty)
		{
			// The type filter wraps the raw iterator first, and the author filter then wraps it,
			// so both must pass.
			result = new FilterIterator(result, new CommentTypeFilterCondition(typeCode));
		}
		if (author != null  && !empty)
		{
			// Matching is by the author's login string taken from profile credentials, not by the
			// User object itself.
			result = new FilterIterator(result,
										new CommentAuthorFilterCondition(author.getProfile().getCredentials().getLogin()));
		}

		// An empty manager result is stored unwrapped, so callers see an empty iterator either
		// way.
		dict.put(IO_COMMENTS_NAME, result);
		return PIPELET_NEXT;
	}
}
