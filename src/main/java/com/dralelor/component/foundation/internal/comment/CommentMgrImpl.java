package com.dralelor.component.foundation.internal.comment;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.jdbc.JDBCQueryMgrImpl;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;
import com.google.api.client.repackaged.com.google.common.base.Throwables;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

/**
 * Manager that provides access to {@link Comment} objects. Comments can be
 * added to any object which implements {@link PersistentObject}.
 */
public class CommentMgrImpl extends ManagerImpl
implements CommentMgr
{
	/**
	 * Get the singleton instance of this class.
	 * 
	 * @return the instance of this class.
	 */
	public static CommentMgr getInstance()
	{
		// The instance is created lazily on first call; the check and assignment are not
		// synchronized, so concurrent first calls may each build an instance.
		if (instance == null)
			instance = new CommentMgrImpl();
		return instance;
	}
	
	/**
	 * The constructor is private, so the only instance comes from getInstance.
	 */
	private CommentMgrImpl()
	{
		// private constructor so nobody else can instantiate it
	}
	
	/**
	 * Create a new comment. This method is used to create a comment only.
	 * 
	 * @param commentedItem		the PersistentObject to which the comment will apply
	 * @param authorID			the ID of the user which created it
	 * @param typeCode			the type of comment, dependent on the commented object and domain
	 * @param subject			the subject line for the comment
	 * @param text				the text of the comment
	 * @return					the comment
	 */
	public Comment createComment(PersistentObject commentedItem, 
								 String authorID,		//UUID of user
								 int typeCode,
								 String subject,
								 String text )
	{
		// Stays null when the factory throws CreateException, so callers get null rather than an
		// exception when creation fails.
		Comment comment = null;
		try{
			// The new comment takes its domain from the commented item, so getComments(domain)
			// later finds it under that item's domain.
			comment = this.getFactory().create(commentedItem.getDomain(), 
												commentedItem.getUUID(),
												authorID );
			// Type code, subject and text are set after creation because the factory only takes
			// domain, commented object ID and author.
			comment.setTypeCode( typeCode );
			comment.setSubject( subject );
			comment.setText( text );
		}
		catch( CreateException ex ){
			// ignored - failing silently, object is not created
		}
		return( comment );
	}
	
	/**
	 * Remove a comment.
	 * 
	 * @param comment the comment to remove
	 */
	public void removeComment(Comment comment)
	{
		((CommentPO) comment).remove();
	}
	
	/**
	 * Get a comment by its UUID.
	 *
	 * @param commentUUID the UUID for the comment.
	 * @return the comment for the UUID provided.
	 */
	public Comment getComment(String commentUUID)
	{
		// Returns whatever the factory yields for the key, cast to Comment; an unknown UUID gives
		// the factory's result unchanged.
		return((Comment) getFactory().getObjectByPrimaryKey(commentUUID));
	}	
	
	/**
	 * Get all comments for a domain.
	 *
	 * @param domain the domain for which the comments are needed.
	 * @return an Iterator of the domain's comments.
	 */
	public Iterator getComments(Domain domain)
	{
		// A null domain is rejected up front instead of failing later on domain.getUUID().
		if (domain == null)
		{
			throw new IllegalArgumentException("Domain can not be null");
		}
		return getFactory().getObjectsByDomainID(domain.getUUID()).iterator();
	}	
	
	/**
	 * Get all comments created by a user.
	 *
	 * @param authorID the user for which the comments are desired.
	 * @return an Iterator of all comments for the user provided.
	 */
	public Iterator getCommentsByAuthor(String authorID)
	{
		// A null author is rejected before the factory lookup by author ID.
		if( authorID == null )
		{
			throw new IllegalArgumentException("Author can not be null");
		}
		return getFactory().getObjectsByAuthorID( authorID ).iterator();
	}
	
	/**
	 * Get user's comments for a particular object. 
	 * 
	 * @param object	the commented object
	 * @param authorID	the authorid of interest
	 * @return			an iterator of comments; iterator is empty if no comments exist
	 */
	public Iterator getCommentsByAuthor(PersistentObject object, String authorID)
	{

		// Both arguments are required, since both are bound as query parameters.
		if (authorID == null || object == null)
		{
			throw new IllegalArgumentException("Neither user nor object can be null");
		}

		StringBuilder query = new StringBuilder();

		// The trailing space separates this condition from the following AND.
		query.append("COMMENTEDOBJECTID=? ");
		query.append("AND AUTHORID=?");
		// Comments come back oldest first.
		query.append(" ORDER BY CREATIONDATE ASC");

		// The parameter order must match the placeholder order: commented object ID first, then
		// author ID.
		Object[] params = { object.getUUID(), authorID };
		Collection comments = getFactory().getObjectsBySQLWhere(query.toString(), params);
		return (comments.iterator());
	}
	
	/**
	 * Get all comments of a particular type for an object.
	 *
	 * @param object the object for which the comments are related
	 * @param typeCode the type of comment to retrieve.
	 * @return an Iterator with all comments.
	 */
	public Iterator getCommentsByTypeCode(PersistentObject object, int typeCode)
	{
		// A null object is rejected before object.getUUID() is called.
		if (object == null)
		{
			throw new IllegalArgumentException("PersistentObject can not be null");
		}

		StringBuilder query = new StringBuilder();

		query.append("COMMENTEDOBJECTID=? ");
		// The type code is an int, so concatenating it yields only a number; only the object ID is
		// a bound parameter.
		query.append("AND TYPECODE=" + typeCode);
		query.append(" ORDER BY CREATIONDATE ASC");

		// Only one placeholder exists, so only one parameter is passed.
		Object[] params = { object.getUUID() };
		Collection comments = getFactory().getObjectsBySQLWhere(query.toString(), params);
		return (comments.iterator());
	}
	
	/**
	 * Get all comments for a particular object. 
	 * 
	 * @param commentedItem the object to which the comments are related.
	 * @return an Iterator with all comments for the item specified. 
	 */
	public Iterator getCommentsByObject( PersistentObject commentedItem )
	{
		// A null item is rejected before commentedItem.getUUID() is called.
		if (commentedItem == null)
		{
			throw new IllegalArgumentException("PersistentObject can not be null");
		}
		
		StringBuilder query = new StringBuilder();

		// No trailing space is needed here because the ORDER BY fragment starts with one.
		query.append("COMMENTEDOBJECTID=?");
		query.append(" ORDER BY CREATIONDATE ASC");

		Object[] params = { commentedItem.getUUID() };
		Collection comments = getFactory().getObjectsBySQLWhere(query.toString(), params);
		return (comments.iterator());
	}

    /**
     * Retrieve the comment count for the particular object and type.
     * 
     * @param commentedObject The commented object from which to take the comment count.
     * @param type The type code to narrow the comment count search by.
     * @return Returns the number of comments for a particular object and type code.
     */
    public int getCommentCount ( PersistentObject commentedObject, int type )
    {
        try
        {
            // A null commentedObject fails here with a NullPointerException, because no argument
            // check is made first.
            Object[] params = { commentedObject.getUUID() };
            JDBCRow result = null;

            // The count is aliased COMMENTCOUNT so it can be read back by that name.
            result = JDBCQueryMgrImpl.getInstance().executeSingleRowQuery( "select count(*) as COMMENTCOUNT from ISCOMMENT where COMMENTEDOBJECTID=? AND TYPECODE=" + type, params );

            // The count column is read as BigDecimal and narrowed to int.
            return (((BigDecimal) result.getObject("COMMENTCOUNT")).intValue());
        }
        catch (QueryException e)
        {
            // Propagates the QueryException as an unchecked exception, so the throw below is only
            // reached if propagate returns.
            Throwables.propagate(e);
        }

        // This line satisfies the compiler's need for a return or throw after the catch.
        throw new RuntimeException ( "unable to determine comment count for " + commentedObject + " and comment type " + type );
    }

	
	/**
	 * Get the Description Manager.
	 *
	 * @return the Description Manager.
	 */
	private static DescriptionManager getDescriptionMgr()
	{
		return (ORMEngine.getInstance().getDescriptionManager());
	}
	
	/**
	 * Retrieve the {@link CommentPOFactory} from the {@link NamingMgr}.
	 * 
	 * @return instance of Comment factory.
	 */
	private CommentPOFactory getFactory()
	{
		// The factory is looked up on every call rather than cached in a field.
		return (CommentPOFactory) NamingMgr.getInstance()
										   .lookupFactory(CommentPO.class);
	}

	/** Instance of CommentMgr  */
	private static CommentMgr instance;
}
