package com.dralelor.component.foundation.capi.comment;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;

import java.util.Iterator;

/**
 * The <code>CommentMgr</code> manages all comments in the system.
 */

public interface CommentMgr extends Manager
{
	/**
	 * Name under which the manager is registered and looked up.
	 */
	public static final String REGISTRY_NAME = "CommentMgr";

	/**
	 * Creates a comment for the given object associated to the given user object.
	 *
	 * @param anObject  The object this comment is for.
	 * @param anAuthorID Identifier of the user who created the comment.
	 * @param aTypeCode The type code of the comment.
	 * @param aSubject  The subject of the comment 
	 * @param aText     The actual text of the comment. 
	 * @return The created comment instance
	 */
	Comment createComment(PersistentObject anObject, String anAuthorID, int aTypeCode, String aSubject, String aText);

	/**
	 * removes the given comment from the database.
	 * @param aComment
	 */
	void removeComment(Comment aComment);
	/**
	 * Returns the comment with the given identification
	 *
	 * @param aUUID String representing the globally valid comment id.
	 *
	 * @return the comment or <code>null</code> if no comment with
	 *         the given id can be found.
	 *
	 */
	Comment getComment(String aUUID);

	/**
	 * Returns an iterator which iterats over all comments in the system in the given sub domain
	 *
	 * @return all comments iterator
	 */
	Iterator getComments(Domain aDomain);


	/**
	 * Returns an iterator for all comments created by a particular author.
	 *
	 * @param anAuthorID the id of the author that created the comments to return.
	 *
	 * @return iteration of comments (type of elements is {@link com.dralelor.component.foundation.capi.comment.Comment})
	 *
	 */
	Iterator getCommentsByAuthor(String anAuthorID);

	/**
	 * Get all comments for the given object
	 * @param anObject  The object for which to  get all comments
	 * @return iteration of comments (type of elements is {@link com.dralelor.component.foundation.capi.comment.Comment})
	 */
	Iterator getCommentsByObject(PersistentObject anObject);

	/**
	 * Get all comments for the given object created by the given author.
	 * @param anObject  The object for which to get all comments
	 * @param anAuthorID The id of the author that created the comments to return
	 * @return iteration of comments (type of elements is {@link com.dralelor.component.foundation.capi.comment.Comment})
	 */
	Iterator getCommentsByAuthor(PersistentObject anObject, String anAuthorID);

	/**
	 * Gets all comments for a given object with a certain type code

	 * @return iteration of comments (type of elements is {@link com.dralelor.component.foundation.capi.comment.Comment})
	 *
	 * @param  anObject The object for which to get all comments for
	 * @param aTypeCode  The type code of the comments to be returned.
	 */
	Iterator getCommentsByTypeCode(PersistentObject anObject, int aTypeCode);

	/**
	 * Gets the count of comments for a given object with a certain type code
	 *
	 * @return The actual number of comments for this object and type code.
	 *
	 * @param anObject  The object for which to get all comments for
	 * @param aTypeCode  The type code of the comments to be returned.
	 */
	int getCommentCount(PersistentObject anObject, int aTypeCode);

}
