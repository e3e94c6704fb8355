/*
 * Persists a named group of preference definitions. The group is limited by a domain-type bit mask
 * and ordered by a position value. Attribute getters and setters read and write through the static
 * ORM accessors. The group's definitions are reached either through the to-many relation on the
 * group's UUID or through a SQL query on the definition factory. Single-definition lookups go
 * through NamingMgr to the preference manager, and the iterator goes through NamingMgr to the
 * definition factory.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.foundation.util.SortableComparator;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.Collection;
import java.util.Iterator;

/**
 * A PreferenceGroupPO is a group of {@link PreferenceDefinitionPO}.
 */
@ORMClass(factoryClass=PreferenceGroupPOFactory.class)
public class PreferenceGroupPO extends ExtensibleObjectPO implements PreferenceGroup
{

	/**
	 * Required. PreferenceGroupPOFactory.getObjectsByGroupName searches on this attribute and
	 * returns a collection, so the name is not treated as unique there.
	 */
	@ORMAttribute(required=true)
	public static AttributeAccessor<String> groupName;

	/**
	 * All preferences in this group are only usable for the domain types specified.
	 * The domain type bit mask is created from all domain types as defined in the {@link Domain} interface.
	 */
	@ORMAttribute(required=true)
	public static AttributeAccessor<Integer> domainTypeMask;

	/**
	 * Defaults to false, and isCustom unboxes it straight to a boolean.
	 */
	@ORMAttribute(defaultValue="false")
	public static AttributeAccessor<Boolean> customFlag;

	/**
	 * Allows the ordering of groups.
	 */
	@ORMAttribute(defaultValue="0")
	public static AttributeAccessor<Double> position;

	/**
	 * Definitions point to this group by its UUID in their preferenceGroupID column.
	 * getPreferenceDefinitionPOs and getPreferenceDefinitionsCount read through this relation.
	 */
	@ORMRelation(inverse="preferenceGroupPO",
		foreignKey=@ORMForeignKey(source="UUID", target="preferenceGroupID")
	)
	public static ToManyRelationAccessor<PreferenceDefinitionPO> preferenceDefinitionPOs;

	/**
	 * Resolves the name through the preference manager alone, so the result depends only on the
	 * name and not on which definitions belong to this group.
	 */
	@Override
	public PreferenceDefinition getPreferenceDefinition(String name)
	{
		PreferenceMgr mgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
		return mgr.getPreferenceDefinition(name);
	}

	/**
	 * A bitwise test. A mask of 6 (binary 110) matches a domain with type code 4 because 6 & 4 is
	 * 4. It does not match type code 1 because 6 & 1 is 0.
	 */
	public boolean appliesForDomain(Domain aDomain) throws SystemException
	{
		return (this.getDomainTypeMask() & aDomain.getTypeCode()) != 0;
	}
	
	/**
	 * @see com.dralelor.beehive.core.capi.preference.PreferenceGroup#createPreferenceDefinitionsIterator()
	 */
	@Override
	public Iterator<PreferenceDefinition> createPreferenceDefinitionsIterator()
	{
		PreferenceDefinitionPOFactory factory = (PreferenceDefinitionPOFactory)NamingMgr.getInstance().lookupFactory(PreferenceDefinitionPO.class);
		// Loads the definitions by SQL on this group's UUID, ordered by position in the database.
		// The next line then sorts them again in memory with SortableComparator.
		Iterator<PreferenceDefinitionPO> defIterator = factory.getObjectsBySQLWhere("preferencegroupid=? order by position", new String[] {this.getUUID()} , true).iterator();
		return Iterators.createSortedIterator(defIterator, new SortableComparator<PreferenceDefinition>());
	}
	
	/**
	 * @see com.dralelor.beehive.core.capi.preference.PreferenceGroup#getPreferenceDefinitionsCount()
	 */
	@Override
	public int getPreferenceDefinitionsCount()
	{
		// Counts through the relation rather than through the SQL query that the iterator uses.
		return getPreferenceDefinitionPOs().size();
	}

	@Override
	public String getGroupName()
	{
		return groupName.get(this);
	}

	@Override
	public void setGroupName(String aValue)
	{
		groupName.set(this, aValue);
	}

	@Override
	public int getDomainTypeMask()
	{
		// Unboxes the stored Integer into an int. The attribute is declared required.
		return domainTypeMask.get(this);
	}

	@Override
	public void setDomainTypeMask(int aValue)
	{
		domainTypeMask.set(this, aValue);
	}

	@Override
	public boolean isCustom()
	{
		return customFlag.get(this);
	}

	@Override
	public void setCustom(boolean aFlag)
	{
		customFlag.set(this, aFlag);
	}

	@Override
	public double getPosition()
	{
		// Returns a primitive through safeGet. getPositionObj returns the boxed value from get,
		// matching the Double that setPosition takes.
		return position.safeGet(this);
	}
	
	/**
	 * @see com.dralelor.beehive.core.capi.preference.PreferenceGroup#setPosition(java.lang.Double)
	 */
	@Override
	public void setPosition(Double aValue)
	{
		position.set(this, aValue);
	}
	
	/**
	 * @see com.dralelor.beehive.core.capi.preference.PreferenceGroup#getPositionObj()
	 */
	@Override
	public Double getPositionObj()
	{
		return position.get(this);
	}

   @Override
   public String getDisplayName()
   {
      // Display names are stored as extensible string attributes under the storage name derived
      // for displayName. The AVContext overloads read and write the value for a given context.
      return getString(MetaDataConstants.getStorageAttributeName("displayName"));
   }

   @Override
   public String getDisplayName(AVContext aContext)
   {
      return getString(MetaDataConstants.getStorageAttributeName("displayName"), aContext);
   }

   @Override
   public void setDisplayName(String aDisplayName, AVContext aContext)
   {
      putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, aContext);
   }
	
	public Collection<PreferenceDefinitionPO> getPreferenceDefinitionPOs()
	{
		return preferenceDefinitionPOs.get(this);
	}
	
}
