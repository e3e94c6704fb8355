package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.sourcecode.PriceBookAssignment;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;

/**
 * Creates price book assignments keyed by group UUID, price book domain ID and price book ID.
 */
public class PriceBookAssignmentPOFactory extends Factory<PriceBookAssignmentPO, PriceBookAssignmentPOKey>
{
	/**
	 * Creates a new price book assignment.
	 * 
	 * @param priceBookDomainID The ID of the domain the price book is defined in.
	 * @param priceBookID The ID of the price book assigned to the group.
	 * @param sourceCodeGroup The source code group to assign the price book to.
	 * @return The created price book assignment.
	 */
	public PriceBookAssignment create(String priceBookDomainID, String priceBookID, SourceCodeGroup sourceCodeGroup)
	{
		// The cast requires the group to be a SourceCodeGroupPO, otherwise a ClassCastException is
		// thrown.
		return create(priceBookDomainID, priceBookID, (SourceCodeGroupPO)sourceCodeGroup);
	}

	public PriceBookAssignmentPO create(String priceBookDomainID, String priceBookID, SourceCodeGroupPO sourceCodeGroup)
	{
		// A null group fails here with a NullPointerException before any object is created.
		String groupUUID = sourceCodeGroup.getUUID();

		PriceBookAssignmentPOKey key = new PriceBookAssignmentPOKey(groupUUID, priceBookDomainID, priceBookID);

		PriceBookAssignmentPO priceBookAssignmentPO = (PriceBookAssignmentPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

		// The relation is set explicitly, because creating the object from the key sets only the
		// key attributes.
		PriceBookAssignmentPO.group.set(priceBookAssignmentPO, sourceCodeGroup);
		
		// postCreate runs only after the relation is set, so it sees a complete object.
		priceBookAssignmentPO.postCreate();	
		
		return priceBookAssignmentPO;
	}
}
