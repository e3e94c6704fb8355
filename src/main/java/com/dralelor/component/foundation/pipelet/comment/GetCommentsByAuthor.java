/*
 * Collects the comments written by the author in the dictionary, then narrows them by a type code
 * and, optionally, by the persistent object they are attached to. Each filter wraps the previous
 * iterator in a FilterIterator, so the checks run lazily as the caller iterates. The type code
 * comes from the dictionary or else from the default that init parses from configuration. Once
 * init has run, that default is never null, so a non-empty author result is always type-filtered.
 * The resulting iterator is put under "Comments" and execute returns PIPELET_NEXT.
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
import com.dralelor.component.foundation.capi.comment.CommentMgr;
import com.dralelor.component.foundation.capi.comment.CommentObjectFilterCondition;
import com.dralelor.component.foundation.capi.comment.CommentTypeFilterCondition;

import java.util.Iterator;

public class GetCommentsByAuthor extends Pipelet
{
	/**
	 * Pipeline dictionary field: Optional received <code>TypeCode</code>
	 */
	public static final String IO_TYPECODE_NAME = "TypeCode";

	/**
	 * Pipeline dictionary field: The author User
	 */
	public static final String IO_AUTHOR_NAME = "Author";

	/**
	 * Pipeline dictionary field: Optional received <code>PersistentObject</code>
	 */
	public static final String IO_PERSISTENTOBJECT_NAME = "PersistentObject";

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
			// The configured string is parsed to an int; for example "5" gives 5, while "abc" or "
			// 5" throws NumberFormatException and falls back to 0.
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

		// Boxing the parsed default gives execute a non-null fallback type code after init.
		cfg_TypeCode = new Integer(cfg_defaultTypeCode);

	}

	/**
	 * Receive comments from the system filtered by User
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
		User author = (User) dict.get(IO_AUTHOR_NAME);
		if (author == null)
		{
			throw new PipeletExecutionException("Mandatory input parameter 'Author' not available in pipeline dictionary.");
			}

		PersistentObject persistentObject = (PersistentObject) dict.get(IO_PERSISTENTOBJECT_NAME);

		CommentMgr mgr = (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
		// The author's login, reached through the profile's credentials, is the key of the lookup;
		// a user without a profile or credentials would fail here.
		Iterator result = mgr.getCommentsByAuthor(author.getProfile().getCredentials().getLogin());
		// hasNext peeks without consuming an element, so the same iterator can still be wrapped
		// and read afterwards.
		boolean empty = !result.hasNext();

		// A TypeCode in the dictionary overrides the configured default; for example dictionary 3
		// with default 0 filters on 3.
		typeCode = typeCode != null ? typeCode : this.cfg_TypeCode;
		if (typeCode != null && !empty)
		{
			// The filter is skipped when nothing came back, so an empty result is passed on
			// unwrapped.
			result = new FilterIterator(result, new CommentTypeFilterCondition(typeCode));
		}
		if (persistentObject != null && !empty)
		{
			// Wrapping the type-filtered iterator means a comment must pass both conditions; with
			// type 3 and an object given, only type-3 comments on that object remain.
			result = new FilterIterator(result,
										new CommentObjectFilterCondition(persistentObject));
		}

		// The iterator is handed over unconsumed, apart from the initial hasNext probe, so its
		// filters run only as the caller reads it.
		dict.put(IO_COMMENTS_NAME, result);
		return PIPELET_NEXT;
	}
}
