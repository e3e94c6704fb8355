package com.dralelor.beehive.core.capi.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.internal.domain.meta.ScopeAttributeAssignmentPO;
import com.dralelor.beehive.foundation.util.Sortable;

import java.util.Collection;

/**
 * Meta description of a named group of attribute definitions within one object type, kept in order
 * by its position.
 */
public interface ObjectAttributeScope extends ExtensibleObject, Sortable
{
	public Collection<ObjectAttributeDefinition> getAttributeDefinitions();

	/**
	 * Returns only the scope's definitions flagged as site specific, a subset of
	 * getAttributeDefinitions().
	 */
	public Collection<ObjectAttributeDefinition> getSiteSpecificAttributeDefinitions();

	public String getID();

	public void setID(String id);

	/**
	 * Returns the display name of the attribute scope. It being a localized string in Beehive Toolkit, the returned
	 * value is calculated on the basis of AVContext.getLocale().
	 * 
	 * @return Display name of the attribute scope
	 * @see AVContext
	 */
	public String getDisplayName();

	/**
	 * Localized variant of getDisplayName() that reads the locale from the given context, not from
	 * AVContext.getLocale().
	 */
	public String getDisplayName(AVContext avContext);

	/**
	 * Sets the display name. It being a localized string in Beehive Toolkit, the ID is taken from the AVContext as
	 * well.
	 * 
	 * @param displayName Display name
	 * @param avContext AVContext holding the ID to set the display name against
	 */
	public void setDisplayName(String displayName, AVContext avContext);

	/**
	 * Returns the description of the attribute scope. It being a localized string in Beehive Toolkit, the returned
	 * value is calculated on the basis of AVContext.getLocale().
	 * 
	 * @return Description of the attribute scope
	 * @see AVContext
	 */
	public String getDescription();

	/**
	 * Localized variant of getDescription() that reads the locale from the given context.
	 */
	public String getDescription(AVContext avContext);

	public void setDescription(String description, AVContext avContext);

	/**
	 * Differs from getID(); the two are set separately through setScopeID and setID.
	 */
	public String getScopeID();

	public void setScopeID(String scopeID);

	@Override
	public double getPosition();

	/**
	 * Takes a boxed Double while getPosition returns a primitive double, so the type accepts null
	 * here but cannot return it.
	 */
	@Override
	public void setPosition(Double position);

	public boolean isInternal();

	public void setInternal(boolean Internal);

	public boolean isInAttributeDefinitions(ObjectAttributeDefinition attributeDefinition);

	public int getAttributeDefinitionsCount();

	public ObjectTypeDefinition getTypeDefinition();

	/**
	 * Returns the assignment objects that link this scope to its definitions, not the definitions
	 * themselves.
	 */
	public Collection<ScopeAttributeAssignmentPO> getAttributeDefinitionAssignments();
}
