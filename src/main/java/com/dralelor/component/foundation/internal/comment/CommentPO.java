package com.dralelor.component.foundation.internal.comment;

import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.util.PersistentObjectMapper;
import com.dralelor.component.foundation.capi.util.PersistentObjectPointer;

/**
 * {@link Comment} implementation class.
 */
@ORMClass(tableName = "ISCOMMENT", factoryClass = CommentPOFactory.class)
public class CommentPO extends ExtensibleObjectPO 
	implements Comment, PersistentObjectPointer
{
	

    /**
     * The commented object ID is mandatory and is stored as a 28-character VARCHAR column.
     */
    @ORMAttribute(required = true, columnType = "VARCHAR(28)")
	public static AttributeAccessor<String> commentedObjectID;
    
    /**
     * Every comment must have an author.
     */
    @ORMAttribute(required = true)
	public static AttributeAccessor<String> authorID;
    
	public static AttributeAccessor<Integer> typeCode;
	
    public static AttributeAccessor<String> subject;
    
    /**
     * The text is stored as a char array; the accessors below convert to and from String.
     */
    public static AttributeAccessor<char[]> text;
    
    public static AttributeAccessor<String> commentedObjectEJBHome;

	@Override
	public PersistentObject getCommentedObject() 
	{
		// Resolves the commented object through this pointer, using getPersistentObjectID and
		// getPOHomeName.
		return( (PersistentObject) new PersistentObjectMapper().resolve( this ) );		
	}

	@Override
	public String getPersistentObjectID() 
	{
		// Supplies the PersistentObjectPointer ID, which is the commented object's ID.
		return( this.getCommentedObjectID() );
	}

	@Override
	public String getPOHomeName() 
	{
		// The home name is passed through LegacyUtils.safeGet before it is returned.
		return( LegacyUtils.safeGet( this.getCommentedObjectEJBHome() ) );
	}
	
	
	/**
	 * Get the commented object's ID
	 * 
	 * @return	The commented object's ID
	 */
	public String getCommentedObjectID()
	{
		return CommentPO.commentedObjectID.get(this);
	}
	
	/**
	 * Sets the commented object's ID
	 * 
	 * @param aValue	The commented object's ID
	 */
	public void setCommentedObjectID( String aValue )
	{
		CommentPO.commentedObjectID.set(this, aValue);
	}
	
	/**
	 * Get the user ID of the {@link Comment} author.
	 * 
	 * @return	The user ID of the {@link Comment} author.
	 */
	@Override
	public String getAuthorID()
	{
		return CommentPO.authorID.get(this);
	}

	/**
	 * Set the user ID of the {@link Comment} author.
	 * 
	 * @param userUUID The user ID of the {@link Comment} author.
	 */
	public void setAuthorID(String userUUID)
	{
		CommentPO.authorID.set(this, userUUID);
	}
	
	/**
	 * Get the comment's type code
	 * 
	 * @return	The comment's type code
	 */
	public int getTypeCode()
	{
		// Uses safeGet and unboxes the result to an int; getTypeCodeObj returns the raw Integer,
		// which may be null.
		return CommentPO.typeCode.safeGet(this).intValue ();
	}

	/**
	 * Sets the comment's type code
	 * 
	 * @param aValue	The comment's type code
	 */
    @Override
	public void setTypeCode( Integer aValue)
	{
		CommentPO.typeCode.set(this, aValue);
	}
    
    /**
     * Unlike getTypeCode, this returns the boxed value without unboxing, so an unset type code
     * comes back as null.
     */
    public Integer getTypeCodeObj()
    {
        return CommentPO.typeCode.get(this);
    }
	
	/**
	 * Get the subject of the comment
	 * 
	 * @return subject of the comment
	 */
	public String getSubject()
	{
		return CommentPO.subject.get(this);
	}

	/**
	 * Set the subject of the comment
	 * 
	 * @param aValue subject of the comment
	 */
    @Override
	public void setSubject(String aValue)
	{
		CommentPO.subject.set(this, aValue);
	}

	/**
	 * Get the comment's text
	 *
	 * @return the comment's text
	 */
	public String getText()
	{
		char[] chars = CommentPO.text.get(this);
		// Converts the stored char array back to a String.
		return(LegacyUtils.toStr(chars));
	}

	/**
	 * Set the comment's text
	 *
	 * @param aValue the comment's text
	 */
    @Override
	public void setText(String aValue)
	{
		// The String is converted to a char array because the text accessor is typed char[].
		CommentPO.text.set(this,
				LegacyUtils.toCharArray(aValue));
	}

	/**
	 * Get the name of the home for the commented object.
	 *
	 * @return the name of the home for the commented object.
	 */
	public String getCommentedObjectEJBHome()
	{
		return CommentPO.commentedObjectEJBHome.get(this);
	}

	/**
	 * Set the name of the home for the commented object.
	 *
	 * @param aValue the name of the home for the commented object.
	 */
	public void setCommentedObjectEJBHome(String aValue)
	{
		CommentPO.commentedObjectEJBHome.set(this, aValue);
	}
	

}
