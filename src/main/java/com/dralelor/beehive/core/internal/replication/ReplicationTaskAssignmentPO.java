/*
 * Persistent link that ties one replication task to one staging group and one domain. Its three
 * VARCHAR(28) ID columns together form the primary key, matching ReplicationTaskAssignmentPOKey,
 * and the replicationTaskID column also holds the foreign key to the task's UUID, with
 * "assignments" as the inverse side. The two lookups resolve the staging group and the domain from
 * their ID columns. Accessors are static and shared, so each getter passes this to read its own
 * row.
 */
package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.staging.StagingGroupPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

/**
 * Creation goes through the named factory, which builds the key and sets the task relation.
 */
@ORMClass(primaryKeyClass = ReplicationTaskAssignmentPOKey.class, factoryClass = ReplicationTaskAssignmentPOFactory.class)
public class ReplicationTaskAssignmentPO extends ORMObject
{
	/** attribute definitions */
	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> replicationTaskID;

	/**
	 * The staging group UUID is part of the key, so one task can have one assignment per group and
	 * domain pair.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> stagingGroupID;

	/**
	 * The domain ID completes the three-part key, and every part is required.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> domainID;

	/** replication task relation */
	@ORMRelation(inverse = "assignments", foreignKey = @ORMForeignKey(source = "replicationTaskID", target = "UUID"), required = true)
	public static ToOneRelationAccessor<ReplicationTaskPO> replicationTaskPO;

	/** lookup staging group */
	@ORMLookup( foreignKeyName = "stagingGroupID")
	public static ToOneLookupAccessor<StagingGroupPO> stagingGroupPO;

	/** lookup domain */
	@ORMLookup( foreignKeyName = "domainID")
	public static ToOneLookupAccessor<DomainPO> domainPO;


	/** return replication task uuid */
	public String getReplicationTaskID()
	{
		// Reads this row's value through the shared static accessor.
		return replicationTaskID.get( this );
	}

	/** return staging group uuid */
	public String getStagingGroupID()
	{
		return stagingGroupID.get( this );
	}

	/**
	 * The raw domain ID column; getDomainPO resolves it to the domain object.
	 */
	public String getDomainID()
	{
		return domainID.get( this );
	}

	/** return relation to replication task */
	public ReplicationTaskPO getReplicationTaskPO()
	{
		// Resolved through the replicationTaskID foreign key to the task's UUID.
		return replicationTaskPO.get( this );
	}

	/** return referenced staging group */
	public StagingGroupPO getStagingGroupPO()
	{
		// Cloning in ReplicationProcessMgrImpl reads this and getDomainPO to copy each assignment
		// onto a new task.
		return stagingGroupPO.get( this );
	}

	/** return referenced domain */
	public DomainPO getDomainPO()
	{
		// Resolved by lookup through the domainID column.
		return domainPO.get( this );
	}
}
