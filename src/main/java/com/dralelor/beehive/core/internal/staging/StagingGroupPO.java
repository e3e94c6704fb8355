/*
 * A persistent staging group that is mapped by the ORM and reads and writes its values through the
 * annotated static accessor fields at the end of the class. Each getter and setter passes this
 * instance to one of those accessors. Some groups borrow their tables from another group:
 * getStagingTables goes through getParentStagingGroup, which looks up a group by name through the
 * staging entity manager obtained from NamingMgr. getStagingEntities merges the group's
 * directories or tables into one name-sorted collection, and createResourcesIterator turns each
 * resource assignment into a resource type.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingDirectory;
import com.dralelor.beehive.core.capi.staging.StagingEntity;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Define a group of StagingDirectories and StagingTables that is assigned to resources.
 * Each group names a StagingProcessor.
 */
@ORMClass(factoryClass = StagingGroupPOFactory.class)
public class StagingGroupPO extends PersistentObjectPO implements StagingGroup
{
  // ----------------------------------------------------------------------------------------------
  // SUBCLASS METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * @see StagingGroup#createResourcesIterator()
   */
  @Override
  public Iterator<Resources> createResourcesIterator()
    throws SystemException
  {
    // Resource types are collected eagerly into a list. An assignment whose resource ID yields no
    // type is skipped, so this iterator can yield fewer elements than getResourcesCount reports.
    List<Resources> resources = new ArrayList<Resources>();
    for (StagingGroupResourceAssignmentPO assignment : getResourceAssignments())
    {
      Resources resourceType = Resource.getResourceType(assignment.getResourceID());
      if (resourceType != null)
      {
        resources.add(resourceType);
      }
    }

    return resources.iterator();
  }

  /**
   * @see StagingGroup#getResourcesCount()
   */
  @Override
  public int getResourcesCount()
    throws SystemException
  {
    // Counts the raw assignments, including any whose resource ID maps to no resource type, so
    // this count can exceed the number of items from createResourcesIterator.
    return getResourceAssignments().size();
  }

  /**
   * @see StagingGroup#getStagingEntities()
   */
  @Override
  public Collection<StagingEntity> getStagingEntities()
  {
    // The TreeMap orders entities by natural String order of path or table name. Two entries with
    // the same key collapse into one, and the one put later wins. A content type other than "FILE
    // SYSTEM" or "DATABASE" gives an empty collection.
    Map<String, StagingEntity> sorted = new TreeMap<String, StagingEntity>();
    // Order entity by path or table name.
    if (getContentType().equals("FILE SYSTEM"))
    {
      for (StagingDirectory d: getStagingDirectories())
      {
        sorted.put(d.getPath(), d);
      }
    }
    else if (getContentType().equals("DATABASE"))
    {
      // Tables come through getStagingTables, so a child group such as "Preference_Tax" lists the
      // tables of its parent group. Directories, by contrast, are always the group's own.
      for (StagingTable t: getStagingTables())
      {
        sorted.put(t.getTableName(), t);
      }
    }
    return sorted.values();
  }

  /**
   * @see StagingGroup#getStagingTables()
   */
  @Override
  public Collection<StagingTablePO> getStagingTables()
  {
    // Tables are always read from the group that getParentStagingGroup returns. That group is this
    // group itself unless its name marks it as a child; for example, "Preference_Payment" gets the
    // tables of the group named "Preference".
    return ((StagingGroupPO) getParentStagingGroup()).getStagingTablePOs();
  }

  /**
   * @see StagingGroup#getParentStagingGroup()
   */
  @Override
  public StagingGroup getParentStagingGroup()
  {
    // This is a prefix match: a name such as "StorefrontUrl_Main" maps to the group named
    // "StorefrontUrl". The two preference names below are matched only exactly.
    if (getName().startsWith("StorefrontUrl_"))
    {
      return getStagingEntityMgr().getStagingGroupByName("StorefrontUrl");
    }
    if (getName().equals("Preference_Tax") || getName().equals("Preference_Payment"))
    {
      return getStagingEntityMgr().getStagingGroupByName("Preference");
    }
    // Every other group is its own parent, so getStagingTables then returns its directly assigned
    // tables.
    return this;
  }

  /**
   * Access the staging manager
   */
  private StagingEntityMgr getStagingEntityMgr()
  {
    // The manager is looked up by name on each call rather than held in a field.
    return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
  }

  // ----------------------------------------------------------------------------------------------
  // OTHER METHODS:
  // ----------------------------------------------------------------------------------------------

  /**
   * @see StagingGroup#getName()
   */
  @Override
  public String getName()
  {
    return name.get(this);
  }

  /**
   * @see StagingGroup#setName(String)
   */
  @Override
  public void setName(final String aValue)
  {
    name.set(this, aValue);
  }

  /**
   * The values compared in getStagingEntities are "FILE SYSTEM" and "DATABASE".
   */
  @Override
  public String getContentType()
  {
    return contentType.get(this);
  }

  @Override
  public void setContentType(final String aValue)
  {
    contentType.set(this, aValue);
  }

  /**
   * @see StagingGroup#getDomainType()
   */
  @Override
  public String getDomainType()
  {
    return domainType.get(this);
  }

  /**
   * @see StagingGroup#setDomainType(String)
   */
  @Override
  public void setDomainType(final String aValue)
  {
    domainType.set(this, aValue);
  }

  /**
   * @see StagingGroup#getStagingProcessor()
   */
  @Override
  public String getStagingProcessor()
  {
    return stagingProcessor.get(this);
  }

  /**
   * @see StagingGroup#setStagingProcessor(String)
   */
  @Override
  public void setStagingProcessor(final String aValue)
  {
    stagingProcessor.set(this, aValue);
  }

  /**
   * @see StagingGroup#getAssignedDomain()
   */
  @Override
  public String getAssignedDomain()
  {
    return assignedDomain.get(this);
  }

  /**
   * @see StagingGroup#setAssignedDomain(String)
   */
  @Override
  public void setAssignedDomain(final String aValue)
  {
    assignedDomain.set(this, aValue);
  }

  // ----------------------------------------------------------------------------------------------
  // ATTRIBUTES AND RELATIONSHIPS:
  // ----------------------------------------------------------------------------------------------


  /**
   * Gets the collection of ResourceAssignments.
   *
   * @return Returns a collection of ResourceAssignment instances.
   */
  public Collection<StagingGroupResourceAssignmentPO> getResourceAssignments()
  {
    // Reads the to-many relation declared below, which joins this group's UUID to the assignments'
    // stagingGroupID.
    return resourceAssignments.get(this);
  }

  /**
   * Get the collection of staging directories.
   */
  @Override
  public Collection<StagingDirectoryPO> getStagingDirectories()
  {
    return stagingDirectories.get(this);
  }

  /**
   * Get the staging tables directly assigned to this group.
   */
  public Collection<StagingTablePO> getStagingTablePOs()
  {
    // Reads the group's own relation with no parent redirection. getStagingTables calls this on
    // the parent group, so a child's directly assigned tables are not returned there.
    return stagingTables.get(this);
  }

  /** The name attribute definition. */
  @ORMAttribute(columnType = "VARCHAR(50)", required = true)
  public static AttributeAccessor<String> name;

  /** The content type attribute definition. */
  @ORMAttribute(columnType = "VARCHAR(50)", required = true)
  public static AttributeAccessor<String> contentType;

  /** The domain type attribute definition. */
  @ORMAttribute(columnType = "VARCHAR(5)", required = true)
  public static AttributeAccessor<String> domainType;

  /** The staging processor attribute definition. */
  public static AttributeAccessor<String> stagingProcessor;

  /** The assignedDomain attribute definition. */
  public static AttributeAccessor<String> assignedDomain;

  /** The relation to the staging group resource assignments. */
  @ORMRelation(inverse = "stagingGroupPO", foreignKey = @ORMForeignKey(source = "UUID",
      target = "stagingGroupID"))
  public static ToManyRelationAccessor<StagingGroupResourceAssignmentPO> resourceAssignments;

  /** The relation to the staging group staging directories. */
  @ORMRelation(inverse = "stagingGroup", foreignKey = @ORMForeignKey(source = "UUID",
      target = "stagingGroupID"))
  public static ToManyRelationAccessor<StagingDirectoryPO> stagingDirectories;

  /** The relation to the staging group staging tables. */
  @ORMRelation(inverse = "stagingGroup", foreignKey = @ORMForeignKey(source = "UUID",
      target = "stagingGroupID"))
  public static ToManyRelationAccessor<StagingTablePO> stagingTables;
}
