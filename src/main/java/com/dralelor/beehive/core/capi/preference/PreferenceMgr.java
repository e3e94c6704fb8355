package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.component.organization.capi.Organization;

import java.util.Collection;

/**
 * The {@code PreferenceMgr} is responsible
 * for Storing and retrieving the {@link com.dralelor.beehive.core.capi.preference.PreferenceGroup}s,
 * {@link com.dralelor.beehive.core.capi.preference.PreferenceDefinition}s,
 * {@link com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition}s,
 * {@link com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup}s and
 * the corresponding custom attributes and values.
 */
public interface PreferenceMgr extends Manager {

    /**
     * System registry lookup name.
     */
    String REGISTRY_NAME = "PreferenceMgr";

    /**
     * Flushes the cache of preferences.
     */
    public void invalidateCache();

    // ----------------------------------------
    // Preference groups
    // ----------------------------------------

    /**
     * Create and return the new preference group,
     * associated with the specified identifier.
     *
     * @param type         The group type.
     * @param defaultValue The value used by default.
     * @param name         The identifier of the group.
     * @return The new preference group.
     * @throws CreateException Thrown if the preference group cannot be created.
     */
    public PreferenceGroup createPreferenceGroup(String name, int type, double defaultValue)
            throws CreateException;

    /**
     * Returns the preference group defined for the specified identifier.
     * Return null if the object cannot be found.
     *
     * @param name The identifier of the preference group.
     * @return PreferenceGroup The preference group defined for the specified
     *         identifier or null if none was found.
     */
    public PreferenceGroup getPreferenceGroup(String name);

    /**
     * Returns a collection of all {@link PreferenceGroup}.
     * Elements in the list are in no particular order.
     *
     * @return collection of all PreferenceGroup.
     */
    public Collection<PreferenceGroup> getAllPreferenceGroups();

    /**
     * Remove the given preference group.
     *
     * @param group The preference group to remove.
     */
    public void removePreferenceGroup(PreferenceGroup group);


    // ----------------------------------------
    // Preferences
    // ----------------------------------------

    /**
     * Create a new preference identified by the specified identifier
     * associated with the given group.
     *
     * @param name    The identifier of the preference.
     * @param group   One of the available preference groups in the system.
     * @param type    The type of the preference.
     * @param bMulti  The preference can individually defined in the sites.
     * @return The preference defined by the specified identifier.
     * @throws CreateException Thrown if the preference cannot be created.
     */
    public PreferenceDefinition createPreferenceDefinition(String name,
                                                           PreferenceGroup group, int type, boolean bMulti)
            throws CreateException;

    /**
     * Returns a default preference definition instance.
     * It returns null if the preference doesn't exist.
     *
     * @param name The ID of the preference to return.
     * @return The preference definition instance or null.
     */
    public PreferenceDefinition getPreferenceDefinition(String name);

    /**
     * Remove the given preference definition.
     *
     * @param definition The preference definition to remove.
     */
    public void removePreferenceDefinition(PreferenceDefinition definition);

    // ----------------------------------------
    // Preference specific operations
    // ----------------------------------------


    /**
     * Stores the specified int value as the value of the
     * preference, identified by the given name. If the
     * specified preference instance is multi valued the
     * stored value is only valid in the context of the
     * given domain.
     *
     * @param identifier The name of the preference to store.
     * @param value      The value to store.
     * @param domain     The domain.
     * @throws ValueTypeViolationException  if the type of the value is not identical with the type of the preference
     * @throws CreateException              if the preference does not exist.
     */
    public void setIntPreference(String identifier, int value, Domain domain)
            throws ValueTypeViolationException, CreateException;

    /**
     * Stores the specified double value as the value of the
     * preference, identified by the given name. If the
     * specified preference instance is multi valued the
     * stored value is only valid in the context of the
     * given domain.
     *
     * @param identifier The name of the preference to store.
     * @param value      The value to store.
     * @param domain     The domain.
     * @throws ValueTypeViolationException  if the type of the value is not identical with the type of the preference
     * @throws CreateException              if the preference does not exist.
     */
    public void setDoublePreference(String identifier, double value, Domain domain)
            throws ValueTypeViolationException, CreateException;

    /**
     * Stores the specified string as value of the
     * preference, identified by the given name. If the
     * specified preference instance is multi valued the
     * stored value is only valid in the context of the
     * given domain.
     *
     * @param identifier The name of the preference to store.
     * @param value      The value to store.
     * @param domain     The domain.
     * @throws ValueTypeViolationException  if the type of the value is not identical with the type of the preference
     * @throws CreateException              if the preference does not exist.
     */
    public void setStringPreference(String identifier, String value, Domain domain)
            throws ValueTypeViolationException, CreateException;


    /**
     * This sets the preference value.
     *
     * @param aPref              The name of the preference to store.
     * @param value              The value to store.
     * @param domain             The domain.
     * @param optionalOwnerScope it has to be provided if the enforced owner scope has to be used, instead
     *                           of checking which context is provided.
     * @throws ValueTypeViolationException  if the type of the value is not identical with the type of the preference
     * @throws ValueRangeViolationException if the value violate value range constraints of the preference
     * @throws CreateException              if the preference does not exist or cannot be created.
     */
    public void setPreference(String aPref, String value, Domain domain, InstanceType optionalOwnerScope)
            throws ValueTypeViolationException, ValueRangeViolationException, CreateException;


    /**
     * Return the commerce preference, identified by the given name.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The preference instance or null.
     */
    public Preference getPreference(String identifier, Domain domain);

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public double getDoublePreference(String identifier, Domain domain,
                                      InstanceType optionalOwnerScope)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param pref The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public double getDoublePreference(Preference pref, InstanceType optionalOwnerScope)
            throws ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public double getDoublePreference(String identifier, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param pref The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public double getDoublePreference(Preference pref)
            throws ValueTypeViolationException;


    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public int getIntPreference(String identifier, Domain domain,
                                InstanceType optionalOwnerScope)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param pref The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public int getIntPreference(Preference pref, InstanceType optionalOwnerScope)
            throws ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public int getIntPreference(String identifier, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param pref The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a value type violation occur.
     */
    public int getIntPreference(Preference pref)
            throws ValueTypeViolationException;


    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier         The name of the preference to return.
     * @param domain             The domain.
     * @param optionalOwnerScope it has to be provided if the enforced owner scope has to be used, instead
     *                           of checking which context is provided.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a violation about type occurs.
     */
    public String getStringPreference(String identifier, Domain domain, InstanceType optionalOwnerScope)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param optionalOwnerScope it has to be provided if the enforced owner scope has to be used, instead
     *                           of checking which context is provided.
     * @param pref               The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a violation about type occurs.
     */
    public String getStringPreference(Preference pref, InstanceType optionalOwnerScope)
            throws ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @return The value of the preference instance.
     * @throws PreferenceNotFoundException If preference cannot be found.
     * @throws ValueTypeViolationException If a violation about type occurs.
     */
    public String getStringPreference(String identifier, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException;

    /**
     * Returns the value of the preference, identified
     * by the given name. If the specified preference
     * instance is multi valued the stored value is
     * taken from the context of the given domain.
     *
     * @param pref The preference instance to return.
     * @return The value of the preference instance.
     * @throws ValueTypeViolationException If a violation about type occurs.
     */
    public String getStringPreference(Preference pref)
            throws ValueTypeViolationException;

    /**
     * Removes the preference, identified by the given name.
     * If the specified preference instance is multi valued no action
     * has to be performed.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @throws RemoveException If preference cannot be removed.
     */
    public void removePreference(String identifier, Domain domain)
            throws RemoveException;

    /**
     * Removes the preference, identified by the given name.
     * If the specified preference instance is multi valued no action
     * has to be performed.
     *
     * @param identifier The name of the preference to return.
     * @param domain     The domain.
     * @param aInstType  realm type
     * @throws RemoveException If preference cannot be removed.
     */
    public void removePreference(String identifier, Domain domain, InstanceType aInstType)
            throws RemoveException;

    /**
     * Returns the commerce preference custom attributes for
     * the specified organization.
     *
     * @param organization The organization.
     * @return The organization preferences object.
     */
    public OrgPreferences getOrgPreferences(Organization organization);

    /**
     * Same as the single-argument overload, but the instance type picks which organization
     * preferences object is returned. Preferences keeps its instance type as a String, so this
     * enum is the typed way to choose it.
     */
    public OrgPreferences getOrgPreferences(Organization organization, InstanceType instanceType);


    /**
     * Returns the commerce preference custom attributes for
     * the specified context.
     *
     * @param domain The context.
     * @return The commerce preferences of the specified site.
     */
    public SitePreferences getSitePreferences(Domain domain);

    /**
     * @param domain    The context.
     * @param aInstType The instance type.
     * @return The commerce preferences of the specified site.
     */
    public SitePreferences getSitePreferences(Domain domain, InstanceType aInstType);

    /**
     * Creates a {@link OrgPreferences} object for the specified organization.
     *
     * @param organization The organization.
     */
    public void createOrgPreferencesObjects(Organization organization);

    /**
     * Creates a {@link SitePreferences} object for the specified site.
     *
     * @param domain The site.
     */
    public void createSitePreferencesObjects(Domain domain);


    // ----------------------------------------
    // Custom attributes
    // ----------------------------------------

    public CustomPreferenceGroup getCustomPreferenceGroup(String id,
                                                   boolean master, Organization organization);

    /**
     * Creates the custom group for the given organization. The flag here is named isRealm, while
     * the matching lookup takes a flag named master. Callers must pass the same value to both for
     * the group to be found again.
     */
    public CustomPreferenceGroup createCustomPreferenceGroup(String id,
                                                      boolean isRealm, Organization organization);

    /**
     * Replaces an existing custom definition with one of the given type. The int type uses the
     * same numbering as the type passed to createCustomPreferenceDefinition.
     */
    public void replaceCustomPreferenceDefinition(
            CustomPreferenceDefinition definition, int type);


    // ----------------------------------------
    // Removes methods
    // ----------------------------------------

    /**
     * Remove the preference attribute.
     */
    void removeCustomPreferenceDefinition(CustomPreferenceDefinition cpd);

    /**
     * Remove the preference attribute group.
     */
    void removeCustomPreferenceGroup(CustomPreferenceGroup grp);

    /**
     * Create the preference value.
     */
    public CustomPreferenceDefinition createCustomPreferenceDefinition(
            CustomPreferenceGroup group, String name, int type, double value);


}
