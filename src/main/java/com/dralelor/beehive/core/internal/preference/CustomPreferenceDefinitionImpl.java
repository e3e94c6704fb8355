/*
 * Wraps a metadata attribute definition on the organization or site preferences system type as an
 * editable custom preference definition. New definitions come from the first factory. It looks up
 * the preferences type for the group's organization, creates the attribute and binds it into the
 * group's attribute scope at the given position. The second factory only wraps an attribute that
 * already exists. Every instance method first calls checkState, so once remove succeeds the
 * wrapper rejects further use with IllegalStateException.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectUtils;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup;
import com.dralelor.component.organization.capi.Organization;

public class CustomPreferenceDefinitionImpl  extends MetaDataBasedPreferenceSupport implements CustomPreferenceDefinition
{ 
    static CustomPreferenceDefinition createCustomPreferenceDefinition(CustomPreferenceGroup group, String preferenceName, int valueType, double position)
    {
        Organization org = group.getOrganization();
        // The group must be a CustomPreferenceGroupImpl, or this cast throws ClassCastException;
        // its flag picks which preferences type receives the new attribute.
        boolean isOrgPref = ((CustomPreferenceGroupImpl)group).isForOrgPreferences;

        ObjectTypeDefinition typeDef = getPreferencesTypeDefinition(org, isOrgPref);

        // The duplicate check is made on the whole preferences type, not on the group. A name
        // already used in another group of the same organization is therefore also rejected with
        // CreateException.
        if (typeDef.getCustomAttributeDefinition(preferenceName) != null)
            throw new CreateException((isOrgPref ? "org." : "site") + " preference definition already exists in organization " + (org == null ? "null" : LegacyUtils.safeGet(org.getID())) + ".");

        //at this point we are sure there is no OAD with that ID
        ObjectAttributeDefinition oad = getMetaDataMgr().createObjectAttributeDefinition(typeDef, preferenceName, valueType, false, false);
    
        ObjectAttributeScope scope = ((CustomPreferenceGroupImpl)group).getAttributeScope();

        // Binding attaches the new attribute to the group's scope, passing along the position it
        // was asked for.
        getMetaDataMgr().bind(scope, oad, position);

        return new CustomPreferenceDefinitionImpl(oad);
    }

    /**
     * Wraps without any duplicate or scope check; the group's getPreferenceDefinitions uses it for
     * attributes already bound to its scope.
     */
    static CustomPreferenceDefinition createCustomPreferenceDefinition(ObjectAttributeDefinition attrDef)
    {
        return new CustomPreferenceDefinitionImpl(attrDef);
    }

    private final ObjectAttributeDefinition attributeDefinition;

    CustomPreferenceDefinitionImpl(ObjectAttributeDefinition attributeDefinition) 
    { 
        // The superclass constructor throws MetaDataException unless the attribute's type is the
        // organization or site preferences type, so no wrapper can be built around other metadata.
        super(attributeDefinition.getTypeDefinition());
        this.attributeDefinition = attributeDefinition;
    } 

    public String getPreferenceName() 
    { 
        checkState();
        return LegacyUtils.safeGet(attributeDefinition.getID());
    }
    
    public void setDescription(String value, LocaleInformation locale) 
    { 
        checkState();
        attributeDefinition.setDescription(value, locale);
    } 
    
    public void setDefaultValue(String defaultValue) 
    { 
        checkState();

        // Looks up a value definition by the given string. If one exists it is reused and its
        // value updated, and only when none exists is a new one created.
        ObjectAttributeValueDefinition newDefault = attributeDefinition.getValueDefinition(defaultValue);
        // Converts the string into the attribute's value type before it is stored in the value
        // definition.
        Object valueObject = ExtensibleObjectUtils.valueOf(attributeDefinition, defaultValue);

        if (newDefault != null)
        {
            newDefault.setValue(valueObject);
        }
        else
        {
            newDefault = getMetaDataMgr().createObjectAttributeValueDefinition(attributeDefinition, valueObject);
        }

        attributeDefinition.setDefaultValueDefinition(newDefault);
    } 
    
    public void setDisplayName(String value, LocaleInformation locale) 
    { 
        checkState();
        attributeDefinition.setDisplayName(value, locale);
    } 

    public int getValueType() 
    { 
        checkState();
        return attributeDefinition.getValueTypeCode();
    } 
    
    public void replace(int valueTypeCode) 
    { 
        checkState();

        //replace in the db
        if (attributeDefinition.isKey())
            throw new UnsupportedOperationException("Cannot replace key attribute: " + LegacyUtils.safeGet(attributeDefinition.getID()) + " of " + (isForOrgPreferences ? "org." : "site") + " preferences system object.");
        getMetaDataMgr().replace(attributeDefinition, valueTypeCode,  false, false);
    } 
    
    public void remove() 
    { 
        checkState();
        
        if (attributeDefinition.isKey())
            throw new UnsupportedOperationException("Cannot remove key attribute: " + LegacyUtils.safeGet(attributeDefinition.getID()) + " of " + (isForOrgPreferences ? "org." : "site") + " preferences system object.");
        
        //mark for deletion in the db
        getMetaDataMgr().markToBeDeleted(attributeDefinition);

        // The wrapper is flagged deleted only after markToBeDeleted returns, so if marking throws,
        // the object stays usable.
        setDeleted();
    }
}
