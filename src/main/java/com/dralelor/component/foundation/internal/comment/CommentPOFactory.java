package com.dralelor.component.foundation.internal.comment;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

/**
 * Factory implementation that is responsible for creating & getting instances
 * of the {@link CommentPO} class.
 */
public class CommentPOFactory extends PersistentObjectPOFactory<CommentPO>
{
	/**
	 * Create a comment. The given attribute values are applied to the new
	 * comment.
	 * 
	 * @param UUID		to be set on the new comment
	 * @param domainID	to be set on the new comment
	 * @param commentedObjectID to be set on the new comment
	 * @param authorID to be set on the new comment
	 * @return	The {@link CommentPO} which has been created.
	 */
	public CommentPO create(String UUID, 
							String domainID, 
							String commentedObjectID,
							String authorID)
	{
		// The caller's UUID becomes the primary key of the new comment.
		PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);

		// The persistence manager creates the instance first; the attributes are set on it
		// afterwards.
		CommentPO instance = (CommentPO) getEngine().getPersistenceManager()
													 .createObject(key,
																   getClassDescription());

		// set the attributes for the new instance
		CommentPO.domainID.set(instance,
								domainID);
		// The required attributes, commented object ID and author ID, are set before postCreate
		// runs.
		CommentPO.commentedObjectID.set(instance,
										commentedObjectID);
		CommentPO.authorID.set(instance,
										authorID);

		// postCreate runs only after all three attributes are set.
		instance.postCreate();
		return (instance);
	}
	
	/**
	 * This overload generates a fresh UUID and takes the domain ID from the given domain.
	 */
	public CommentPO create(Domain domain, String commentedObjectID, String authorID)
	{
		return create(UUIDMgr.getInstance().createUUIDString(),
					domain.getUUID(), 
					commentedObjectID,
					authorID);
	}
	
	
	/**
	 * Get all comments entries associated with the given commentedObjectID.
	 * 
	 * @param value comment object to search for comments
	 * @return a collection of {@link CommentPO comment}
	 */
	public Collection<CommentPO> getObjectsByCommentedObjectID(String value)
	{
		// Looks up comments by a single attribute match, with no ordering applied.
		return getEngine().getPersistenceManager()
						  .getObjectsByAttribute(value,
			  						CommentPO.commentedObjectID.getAttributeDescription(),
			  						getClassDescription());
	}


	/**
	 * Get all comments entries associated with the given authorID.
	 * 
	 * @param value	author of comment to search
	 * @return a collection of {@link CommentPO comment}
	 */
	public Collection<CommentPO> getObjectsByAuthorID(String value)
	{
		return getEngine().getPersistenceManager()
						  .getObjectsByAttribute(value,
			  						CommentPO.authorID.getAttributeDescription(),
			  						getClassDescription());
	}

    /**
     * The int is boxed and matched against the typeCode attribute.
     */
    public Collection<CommentPO> getObjectsByTypeCode(int value)
    {
        return getEngine().getPersistenceManager()
                          .getObjectsByAttribute(value,
                                                 CommentPO.typeCode.getAttributeDescription(),
                                                 getClassDescription());
    }
}
