package com.dralelor.beehive.core.capi.preference;

/**
 * The preferences of an organization for one instance type, with their custom attributes.
 */
public interface OrgPreferences extends Preferences
{

}
