/*
 * Presents a metadata attribute scope on the organization or site preferences type as a named
 * preference group. The static lookup returns null for an unknown name, while the static create
 * throws for an existing one. Both wrap the scope found or made on the type chosen by the
 * organization and the org/site flag. The group's definitions are produced by wrapping each
 * attribute of the scope, and new definitions are bound into this scope through getAttributeScope.
 * After remove, checkState makes every further call fail with IllegalStateException.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup;
import com.dralelor.component.organization.capi.Organization;

import java.util.LinkedList;
import java.util.List;

public class CustomPreferenceGroupImpl extends MetaDataBasedPreferenceSupport implements CustomPreferenceGroup
{
    private final ObjectAttributeScope attributeScope;

    private CustomPreferenceGroupImpl(ObjectAttributeScope attributeScope) 
    { 
        super(attributeScope.getTypeDefinition());
        this.attributeScope = attributeScope;
    } 

    public static CustomPreferenceGroup getCustomPreferenceGroup(String groupName, boolean isOrgPreference, Organization org)
    {
        ObjectAttributeScope attrScope = getMetaDataMgr().getObjectAttributeScope(getPreferencesTypeDefinition(org, isOrgPreference), groupName);

        // A missing scope yields null rather than an exception, unlike
        // createCustomPreferenceGroup.
        if (attrScope == null)
            return null;
        return new CustomPreferenceGroupImpl(attrScope);
    }

    public static CustomPreferenceGroup createCustomPreferenceGroup(String groupName, boolean orgPreferenceGroup, Organization org)
    {
        // A name that already has a scope on the same preferences type throws CreateException
        // instead of returning the existing group.
        if (getMetaDataMgr().getObjectAttributeScope(getPreferencesTypeDefinition(org, orgPreferenceGroup), groupName) != null)
            throw new CreateException((orgPreferenceGroup ? "org." : "site") +" preference group already exists in organization " + (org == null ? "null" : LegacyUtils.safeGet(org.getID()))+ ".");

        ObjectAttributeScope oaScope = getMetaDataMgr().createObjectAttributeScope(getPreferencesTypeDefinition(org, orgPreferenceGroup), groupName);

        return new CustomPreferenceGroupImpl(oaScope);
    }

    public List<CustomPreferenceDefinition> getPreferenceDefinitions() 
    {
        checkState();
        List<CustomPreferenceDefinition> result = new LinkedList<CustomPreferenceDefinition>();
        // The scope hands back untyped attribute definitions, so each is cast before wrapping. The
        // list is built anew on every call, so changing it does not change the scope.
        for (Object attrDef : attributeScope.getAttributeDefinitions())
        {
            result.add(CustomPreferenceDefinitionImpl.createCustomPreferenceDefinition((ObjectAttributeDefinition)attrDef));
        }

        return result;
    } 
    
    
    public String getDisplayName() 
    {
        checkState();
        return attributeScope.getDisplayName();
    }
    
    public String getDisplayName(AVContext context) 
    {
        checkState();
        return attributeScope.getDisplayName(context);
    }
    
    public String getGroupName() 
    {
        checkState();
        return LegacyUtils.safeGet(attributeScope.getID());
    }
    
    public void setDisplayName(String aDisplayName, AVContext context) 
    {
        checkState();
        attributeScope.setDisplayName(aDisplayName, context);
    }

    public void setGroupName(String aValue) 
    {
        checkState();
        // Changes the scope's ID, which is what getGroupName reports afterwards.
        attributeScope.setID(aValue);
    }

    public Organization getOrganization()
    {
        checkState();
        return attributeScope.getOrganization();
    }

    /**
     * Package-private so the definition factory can bind new attributes into this scope;
     * checkState keeps a removed group from receiving them.
     */
    ObjectAttributeScope getAttributeScope() 
    {
        checkState();
        return attributeScope;
    }

    public void remove() 
    { 
        checkState();
        // A definition's remove only marks its attribute for deletion, but here the scope is
        // removed through the manager directly. The wrapper is flagged deleted afterwards.
        getMetaDataMgr().remove(attributeScope);            
        setDeleted();
    }
}
