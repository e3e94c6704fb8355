/*
 * Persistent ORM object that assigns a price book to a source code group. Its key is the group
 * UUID, the price book domain ID and the price book ID, and it writes its create, update and
 * delete events to the audit log. The class annotation maps it to a table and names its key and
 * factory classes. The static accessor fields bind the columns and the group relation, and the
 * getters read through them. The audit ID and audit paths come from the price book ID and the
 * related group.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.audit.AuditNamespaceType;
import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.sourcecode.PriceBookAssignment;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.List;

@ORMClass(tableName="SCGPRICEBOOKASSIGNMENT", primaryKeyClass=PriceBookAssignmentPOKey.class, factoryClass=PriceBookAssignmentPOFactory.class, audited=true)
public class PriceBookAssignmentPO extends ORMObject implements PriceBookAssignment
{
	/**
	 * Returns the audit ID for this price book assignment.
	 * 
	 * @return The audit ID of this object, built from the audit ID of the source code group
	 *         (or the group UUID if no group is set) and the price book ID.
	 */
	protected String createAuditID()
	{
		// The audit ID joins the group part and the price book ID with a dash; for example, group
		// audit ID "G1" and price book "PB" give "G1-PB".
		SourceCodeGroupPO sourceCodeGroup = getGroup();
		String priceBookId = getPriceBookID();
		// When the group relation resolves, its audit ID is used so this ID nests under the
		// group's; otherwise the stored foreign key column value is used.
		String groupId = (sourceCodeGroup != null) ? sourceCodeGroup.getAuditID() : this.getGroupUUID();
		
		return new StringBuilder(64).append(groupId).append('-').append(priceBookId).toString();
	}
	
	protected List<AuditPath> createAuditPaths()
	{
		List<AuditPath> auditPaths = AuditUtils.createEmptyAuditPathList();

		String priceBookId = getPriceBookID();
		// A path under the price book namespace is added only when a price book ID is set, and it
		// ends with this assignment's own audit ID.
		if(priceBookId != null)
		{
			auditPaths.addAll(
				AuditUtils.createAuditPath(
					AuditNamespaceType.PRICEBOOK.getID(), priceBookId,
					AuditObjectType.PRICEBOOK.getID(), priceBookId,
					AuditObjectType.PRICEBOOK_ASSIGNMENT.getID(), getAuditID()));
		}
		
		SourceCodeGroupPO sourceCodeGroup = getGroup();
		// Group-derived paths are appended only when the relation resolves; with neither a price
		// book ID nor a group the returned list stays empty.
		if(sourceCodeGroup != null)
		{
			auditPaths.addAll(AuditUtils.createAuditPathsKeepNamespace(this, sourceCodeGroup));
		}		
		return(auditPaths);
	}

	public void auditNew(AuditRecords auditRecords)
	{
		Logger.logAuditEvent(this, AuditAction.CREATE, auditRecords);
	}
	
	public void auditUpdate(AuditRecords auditRecords)
	{
		Logger.logAuditEvent(this, AuditAction.UPDATE, auditRecords);
	}
	
	@Override
	public void auditDelete(AuditRecords auditRecords)
	{
		Logger.logAuditEvent(this, AuditAction.DELETE, auditRecords);
	}

	/**
	 * These three key attributes correspond to the three fields of PriceBookAssignmentPOKey, and
	 * the group UUID column is also the source of the group relation's foreign key.
	 */
	@ORMAttribute(columnType="VARCHAR(28)", primaryKey=true, required=true)
	public static AttributeAccessor<String> groupUUID;
	@ORMAttribute(columnType="VARCHAR(28)", primaryKey=true, required=true)
	public static AttributeAccessor<String> priceBookDomainID;
	@ORMAttribute(primaryKey=true, required=true, audited=true, auditID="pricebook-id")
	public static AttributeAccessor<String> priceBookID;
	/**
	 * Joins groupUUID to the group's UUID; on the group side the inverse collection is
	 * priceBookAssignmentPOs.
	 */
	@ORMRelation(inverse="priceBookAssignmentPOs", foreignKey=@ORMForeignKey(source="groupUUID", target="UUID"), required=true, audited=true, auditID="group-id")
	public static ToOneRelationAccessor<SourceCodeGroupPO> group;
	
	public String getGroupUUID()
	{
		return groupUUID.get(this);
	}

	public String getPriceBookDomainID()
	{
		return priceBookDomainID.get(this);
	}

	public String getPriceBookID()
	{
		return priceBookID.get(this);
	}
	
	public SourceCodeGroupPO getGroup()
	{
		return(PriceBookAssignmentPO.group.get(this));
	}
}
