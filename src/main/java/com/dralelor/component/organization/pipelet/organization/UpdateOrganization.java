/*
 * Applies optional edits to the Organization in the dictionary: localized display name and
 * description, state, and the profile's preferred locale. Organization and Locale are required.
 * Every other input is applied only when present, so absent inputs keep the current values. State
 * is resolved in two steps: a configured default first, then an explicit input that overrides it.
 * Changes are made on the passed object and nothing new is put into the dictionary.
 */
package com.dralelor.component.organization.pipelet.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.component.organization.capi.Organization;

public class UpdateOrganization extends Pipelet
{

/**
 * Parsed once in init; it holds 0 when the setting is missing or not an integer.
 */
private int cfg_defaultOrganizationState;

public static final String IO_ORGANIZATION_NAME = "Organization";
public static final String IO_DISPLAYNAME_NAME = "DisplayName";
public static final String IO_SHORTDESCRIPTION_NAME = "ShortDescription";
public static final String IO_ORGANIZATIONSTATE_NAME = "OrganizationState";
public static final String IO_ORGANIZATIONPREFERREDLOCALE_NAME = "OrganizationPreferredLocale";
public static final String IO_LOCALE_NAME = "Locale";


public void init() throws PipelineInitializationException, SystemException
{
    try {
        // A missing or non-integer setting leaves the default state at 0 instead of failing
        // initialization.
        cfg_defaultOrganizationState  = Integer.valueOf((String) getConfiguration().get("DefaultOrganizationState")).intValue();
    }
    catch (NumberFormatException ex) {
        cfg_defaultOrganizationState  = 0;
    }
    catch (NullPointerException ex) {
        cfg_defaultOrganizationState  = 0;
    }
}

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{

    Organization organization = (Organization) dict.get(IO_ORGANIZATION_NAME);
    if (organization == null) {
        throw new PipeletExecutionException("Mandatory input parameter '" + IO_ORGANIZATION_NAME + "' not available in pipeline dictionary.");
    }

    String displayname = (String) dict.get(IO_DISPLAYNAME_NAME);
    String description = (String) dict.get(IO_SHORTDESCRIPTION_NAME);
    Integer state = (Integer)dict.get(IO_ORGANIZATIONSTATE_NAME);
    String organizationPreferredLocale = (String)dict.get(IO_ORGANIZATIONPREFERREDLOCALE_NAME);

    LocaleInformation loc = (LocaleInformation) dict.get(IO_LOCALE_NAME);
    // Locale is checked even when neither name nor description is given, so every call needs it.
    if (loc == null) {
        throw new PipeletExecutionException("Mandatory input parameter '" + IO_LOCALE_NAME + "' not available in pipeline dictionary.");
    }
    
    // update name and description (if set)
    if (displayname != null) {
        organization.setDisplayName(displayname, loc);
    }
    if (description != null) {
        organization.setDescription(description, loc);
    }


    // use state from config if existing
    if (getConfiguration().get("DefaultOrganizationState") != null) {
        organization.setState(cfg_defaultOrganizationState);
    }

    // if state is set as input param use that
    if (state != null) {
        organization.setState(state.intValue());
    }

    
   // update the organization profile
    Profile organizationProfile = organization.getProfile();
    
    // Without a profile, the preferred locale input is skipped with no error.
    if( organizationProfile != null && organizationPreferredLocale != null)
    {
        organizationProfile.getDataSheet().setPreferredLocale(organizationPreferredLocale);
    }
    
    
    return PIPELET_NEXT;
}


}
