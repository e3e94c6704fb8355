/*
 * Stores and reads preference values per domain, along with preference groups, preference
 * definitions, and per-organization and per-site preference objects, using persistence factories
 * looked up through NamingMgr. Groups own definitions and definitions own preference rows, so
 * removal cascades downward from a group to its definitions to their rows. Each row has three
 * slots per value type (production, Dev and Staging); an instance-specific definition reads and
 * writes the one slot chosen by InstanceType, while any other definition writes all three and
 * reads the plain unsuffixed value. Name-based typed getters go through the shared
 * PreferencesCache with a loader that falls back to the definition's default, and name-based
 * setters find or create the row before writing.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.OrgPreferences;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceConstants;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.SitePreferences;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of {@link com.dralelor.beehive.core.capi.preference.PreferenceMgr}.
 */
public class PreferenceMgrImpl extends ManagerImpl implements PreferenceMgr, PreferenceConstants {

    /**
     * Singleton holder; null until the first getInstance call creates it.
     */
    private static PreferenceMgrImpl instance;
    /**
     * Shared by every caller of the singleton. The three name-based typed getters read through it
     * with a Callable loader. Within this class, only invalidateCache clears it.
     */
    private final PreferencesCache cache = new PreferencesCache();

    /**
     * Private, so the only way to get a manager is getInstance.
     */
    private PreferenceMgrImpl() {
        // empty
    }

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static synchronized PreferenceMgr getInstance() {
        // The method is synchronized, so two threads cannot both see null here and create two
        // managers.
        if (instance == null) {
            instance = new PreferenceMgrImpl();
        }
        return instance;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#invalidateCache()
     */
    @Override
    public void invalidateCache() {
        // After this call, the name-based getters rebuild their values through their Callable
        // loaders on the next request.
        cache.invalidate();
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#createPreferenceGroup(java.lang.String, int, double)
     */
    @Override
    public PreferenceGroup createPreferenceGroup(String name, int typeMask, double position) throws CreateException {
        // A null name is rejected before any lookup.
        if (name == null) {
            throw new CreateException("Group name must be specified.");
        }
        // A duplicate name raises CreateException instead of creating a second group with the same
        // name.
        if (getPreferenceGroup(name) != null) {
            throw new CreateException("A group with the name " + name + " already exists.");
        }
        // Built-in groups always live in the system domain and are marked non-custom. The position
        // is set only after the factory has created the object.
        PreferenceGroup preferenceGroup = getPrefGroupHome().create(getSystemDomain(), name, typeMask);
        preferenceGroup.setCustom(false);
        preferenceGroup.setPosition(position);
        return preferenceGroup;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getPreferenceGroup(java.lang.String)
     */
    @Override
    public PreferenceGroup getPreferenceGroup(String name) {
        // The factory returns every group with this name. Only the first one is used, and an empty
        // result yields null.
        @SuppressWarnings("unchecked")
        Collection<PreferenceGroupPO> c =
                getPrefGroupHome().getObjectsByGroupName(name);
        // The cast through Object relies on the factory's collection actually being an
        // ORMQueryCollection, whose first() supplies the element.
        return c.isEmpty() ? null : (PreferenceGroupPO) ((ORMQueryCollection) (Object) c).first();
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getAllPreferenceGroups()
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<PreferenceGroup> getAllPreferenceGroups() {
        // A null collection from the factory makes this method return null, not an empty list.
        // Otherwise the groups are copied into a new ArrayList that the caller can change freely.
        List<PreferenceGroup> l = null;
        Collection<? extends PreferenceGroup> c = getPrefGroupHome().getAllGroups();
        if (null != c) {
            l = new ArrayList<PreferenceGroup>((Collection<PreferenceGroup>) c);
        }
        return l;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removePreferenceGroup(com.dralelor.beehive.core.capi.preference.PreferenceGroup)
     */
    @Override
    public void removePreferenceGroup(PreferenceGroup group) {
        // A null group is a no-op.
        if (group != null) {
            // Each definition is removed first, which in turn removes its preference rows, and
            // only then is the group row itself removed.
            Iterator<PreferenceDefinition> it = group.createPreferenceDefinitionsIterator();
            while (it.hasNext()) {
                removePreferenceDefinition(it.next());
            }
            ((PreferenceGroupPO) group).remove();
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#createPreferenceDefinition(java.lang.String,
     * com.dralelor.beehive.core.capi.preference.PreferenceGroup, int, boolean)
     */
    @Override
    public PreferenceDefinition createPreferenceDefinition(String name, PreferenceGroup group, int valueType,
            boolean instanceSpecific) throws CreateException {
        // Both the name and the group are required, and the name must not already be used by
        // another definition.
        if (name == null) {
            throw new CreateException("Definition name must be specified.");
        }
        if (group == null) {
            throw new CreateException("Group must be specified.");
        }
        // Duplicate definition names are rejected, because lookups and preference row keys are by
        // name only.
        if (getPreferenceDefinition(name) != null) {
            throw new CreateException("A preference definition with name '" + name + "' already exists.");
        }
        // Definitions are created in the system domain regardless of the group's domain. The flags
        // and value type are set after creation.
        PreferenceDefinitionPO definition = getPrefDefHome().create(getSystemDomain(), name);
        definition.setInstanceSpecific(instanceSpecific);
        definition.setPreferenceGroup(group);
        definition.setValueType(valueType);
        return definition;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getPreferenceDefinition(java.lang.String)
     */
    @Override
    public PreferenceDefinition getPreferenceDefinition(String name) {
        // Looks the definition up by its unique name through a secondary-key query. Callers in
        // this class treat a null result as "no such definition".
        return (PreferenceDefinition) getPrefDefHome().getObjectBySecondaryKey("preferencename=?", new String[] { name });
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removePreferenceDefinition(com.dralelor.beehive.core.capi.preference.PreferenceDefinition)
     */
    @Override
    public void removePreferenceDefinition(PreferenceDefinition definition) {
        // A null definition is a no-op. Otherwise every preference row is removed before the
        // definition itself.
        if (definition != null) {
            Iterator<PreferencePO> it = definition.createPreferencesIterator();
            while (it.hasNext()) {
                removePreference(it.next());
            }
            ((PreferenceDefinitionPO) definition).remove();
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#setPreference(java.lang.String,
     * java.lang.String, com.dralelor.beehive.core.capi.domain.Domain,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public void setPreference(String name, String value, Domain aDomain, InstanceType instanceType)
            throws ValueTypeViolationException, CreateException {

        // map sandbox (env.type) to development (pref.type)
        if (instanceType.toString().equals(InstanceType.SANDBOX.toString())) {
            // The typed setters below treat SANDBOX and DEVELOPMENT the same way, so after this
            // mapping a sandbox write lands in the Dev slot.
            instanceType = InstanceType.DEVELOPMENT;
        }

        // Creates the row if the domain has none yet, which needs an existing definition or else
        // CreateException. The text is then parsed by the definition's type: for an int
        // preference, "42" becomes 42, an empty string becomes 0, and "abc" raises
        // ValueTypeViolationException.
        Preference preference = obtainPreference(name, aDomain);
        if (preference.isOfTypeInt()) {
            int prefValue = stringToInt(value);
            setIntPreference(preference, instanceType, prefValue);
        } else if (preference.isOfTypeDouble()) {
            double prefValue = stringToDouble(value);
            setDoublePreference(preference, instanceType, prefValue);
        } else if (preference.isOfTypeString()) {
            setStringPreference(preference, instanceType, value);
        } else {
            // Reached only when the row matches none of the three value types.
            throw new ValueTypeViolationException("Impossible preference type: " + preference);
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getPreference(java.lang.String,
     *      com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public Preference getPreference(String name, Domain aDomain) {
        // Returns null when no definition exists by this name, without querying preference rows at
        // all.
        Preference preference = null;

        // first get the definition
        PreferenceDefinition def = getPreferenceDefinition(name);
        if (def == null) {
            return preference;
        }

        // A row's primary key is the domain UUID plus the preference name. obtainPreference treats
        // a null result as "no row yet".
        preference = (Preference) getPrefHome().getObjectByPrimaryKey(new PreferencePOKey(aDomain.getUUID(), name));
        return preference;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getDoublePreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain, com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public double getDoublePreference(final String name, final Domain domain,
            final InstanceType instance)throws PreferenceNotFoundException, ValueTypeViolationException {

        // The Callable is the loader handed to PreferencesCache along with name, domain, instance
        // and the Double value class. It reads the row through the typed getter when a row exists.
        // Otherwise it parses the definition's default, where a missing definition gives
        // PreferenceNotFoundException.
        return cache.getValue(name, domain, instance, Double.class,
            new Callable<Double>() {
                public Double call() throws Exception {
                    Preference preference = getPreference(name, domain);
                    if (preference != null) {
                        return getDoublePreference(preference, instance);
                    }

                    String defValue = obtainDefaultValue(name, domain);
                    return stringToDouble(defValue);
                }
            }
        );
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getDoublePreference(com.dralelor.beehive.core.capi.preference.Preference,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public double getDoublePreference(Preference preference,
                                      InstanceType instance)
                    throws ValueTypeViolationException {
        // A null preference is rejected before its type is checked.
        NullArgumentException.assertArgs("PreferenceMgr#getDoublePreference(Preference preference, InstanceType instance)", preference);

        Double obj = null;
        // throwValueTypeViolationException always throws, so the slot reads below run only for
        // double rows.
        if (!preference.isOfTypeDouble()) {
            throwValueTypeViolationException(preference, 2);
        }

        // SANDBOX reads the Dev slot, like DEVELOPMENT. An instance type not listed here leaves
        // obj null, which leads to the default value.
        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instance) {
                case PRODUCTION:
                    obj = preference.getDoubleValueObj();
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    obj = preference.getDoubleValueDevObj();
                    break;
                case STAGING:
                    obj = preference.getDoubleValueStagingObj();
                    break;
                default: break;
            }
        } else {
            // A definition that is not instance-specific keeps one logical value, which is read
            // from the plain slot.
            obj = preference.getDoubleValue();
        }
        // A null slot falls back to the definition default. For example, an empty staging slot
        // with default "1.5" returns 1.5, and a null or empty default returns 0.0.
        if (obj != null) {
            return obj;
        }

        String defValue = preference.getPreferenceDefinition().getDefaultValue();
        return stringToDouble(defValue);
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getDoublePreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public double getDoublePreference(String name, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException {
        // Uses the running server's instance type, so the same call can return different values on
        // production and staging servers.
        return getDoublePreference(name, domain, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getDoublePreference(com.dralelor.beehive.core.capi.preference.Preference)
     */
    @Override
    public double getDoublePreference(Preference preference) throws ValueTypeViolationException {
        return getDoublePreference(preference, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#setDoublePreference(java.lang.String,
     * double, com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public void setDoublePreference(String name, double value, Domain domain)
            throws CreateException, ValueTypeViolationException {
        // Creates the row if needed, then writes under the server's own instance type.
        Preference preference = obtainPreference(name, domain);
        setDoublePreference(preference, ServerEnvironment.getInstance().getInstanceType(), value);
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getIntPreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain, com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public int getIntPreference(final String name,
                                final Domain domain,
                                final InstanceType instance)
            throws PreferenceNotFoundException, ValueTypeViolationException {

        // Same loader pattern as the double getter, but keyed with Integer.class, and a default
        // such as "12" is parsed by stringToInt.
        return cache.getValue(name, domain, instance, Integer.class,
            new Callable<Integer>() {
                public Integer call() throws Exception {
                    Preference preference = getPreference(name, domain);
                    if (preference != null) {
                        return getIntPreference(preference, instance);
                    }

                    String defValue = obtainDefaultValue(name, domain);
                    return stringToInt(defValue);
                }
            }
        );
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getIntPreference(com.dralelor.beehive.core.capi.preference.Preference,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public int getIntPreference(Preference preference, InstanceType instance)
            throws ValueTypeViolationException {
        // A null preference is rejected, and a row that is not of int type then throws
        // ValueTypeViolationException.
        NullArgumentException.assertArgs("PreferenceMgr#getIntPreference(Preference, InstanceType)", preference);
        Integer obj = null;
        if (!preference.isOfTypeInt()) {
            throwValueTypeViolationException(preference, 1);
        }

        // The slot is chosen as in the double getter: PRODUCTION uses the main slot, SANDBOX and
        // DEVELOPMENT use Dev, and STAGING uses Staging.
        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instance) {
                case PRODUCTION:
                    obj = preference.getIntValueObj();
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    obj = preference.getIntValueDevObj();
                    break;
                case STAGING:
                    obj = preference.getIntValueStagingObj();
                    break;
                default: break;
            }
        } else {
            obj = preference.getIntValue();
        }
        // A null slot falls back to the definition default, and a default such as "abc" raises
        // ValueTypeViolationException instead of returning.
        if (obj != null) {
            return obj;
        }

        String defValue = preference.getPreferenceDefinition().getDefaultValue();
        return stringToInt(defValue);
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getIntPreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public int getIntPreference(String name, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException {
        // Delegates using the server's current instance type.
        return getIntPreference(name, domain, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getIntPreference(com.dralelor.beehive.core.capi.preference.Preference)
     */
    @Override
    public int getIntPreference(Preference preference)
            throws ValueTypeViolationException {
        // Delegates using the server's current instance type.
        return getIntPreference(preference, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#setIntPreference(java.lang.String,
     * int, com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public void setIntPreference(String name, int value, Domain domain)
            throws CreateException, ValueTypeViolationException {

        // Creates the row if needed, then writes under the server's own instance type.
        Preference preference = obtainPreference(name, domain);
        setIntPreference(preference, ServerEnvironment.getInstance().getInstanceType(), value);
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getStringPreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain, com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public String getStringPreference(
            final String name,
            final Domain domain,
            final InstanceType instance)
            throws PreferenceNotFoundException, ValueTypeViolationException {

        // Same loader pattern keyed with String.class. No parsing is needed, so a missing default
        // gives "" rather than 0.
        return cache.getValue(name, domain, instance, String.class,
            new Callable<String>() {
                public String call() throws Exception {
                    Preference preference = getPreference(name, domain);
                    if (preference != null) {
                        return getStringPreference(preference, instance);
                    }

                    String defValue = obtainDefaultValue(name, domain);
                    // The default comes through LegacyUtils.safeGet, and a null result is still
                    // turned into "".
                    return defValue != null ? defValue : "";
                }
            }
        );
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getStringPreference(com.dralelor.beehive.core.capi.preference.Preference,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public String getStringPreference(Preference preference, InstanceType instance)
            throws ValueTypeViolationException {
        // A null preference is rejected, and a non-string row throws before any slot is read.
        NullArgumentException.assertArgs("PreferenceMgr#getStringPreference(Preference, InstanceType)", preference);
        String obj = null;
        if (!preference.isOfTypeString()) {
            throwValueTypeViolationException(preference, 3);
        }

        // The instance-specific slots are read raw, and a null slot falls through to the default.
        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instance) {
                case PRODUCTION:
                    obj = preference.getStringValue();
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    obj = preference.getStringValueDev();
                    break;
                case STAGING:
                    obj = preference.getStringValueStaging();
                    break;
                default: break;
            }
        } else {
            // Only the non-specific branch passes the value through LegacyUtils.safeGet.
            obj = LegacyUtils.safeGet(preference.getStringValue());
        }
        if (obj != null) {
            return obj;
        }

        String defValue = preference.getPreferenceDefinition().getDefaultValue();
        // A definition without a default yields "", so this getter never returns null.
        return defValue != null ? defValue : "";
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getStringPreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public String getStringPreference(String name, Domain domain)
            throws PreferenceNotFoundException, ValueTypeViolationException {
        // Delegates using the server's current instance type.
        return getStringPreference(name, domain, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getStringPreference(com.dralelor.beehive.core.capi.preference.Preference)
     */
    @Override
    public String getStringPreference(Preference preference)
            throws ValueTypeViolationException {
        // Delegates using the server's current instance type.
        return getStringPreference(preference, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#setStringPreference(java.lang.String,
     * java.lang.String, com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public void setStringPreference(String name, String value, Domain domain)
            throws CreateException, ValueTypeViolationException {
        // Creates the row if needed, then writes under the server's own instance type.
        Preference preference = obtainPreference(name, domain);
        setStringPreference(preference, ServerEnvironment.getInstance().getInstanceType(), value);
    }

    /**
     * Deletes the whole row regardless of its slot values. Used by the definition cascade and,
     * once every slot is null, by the public removePreference.
     */
    private void removePreference(Preference prefData)
                    throws RemoveException {
        ((PreferencePO) prefData).remove();
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removePreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public void removePreference(String name, Domain aDomain) throws RemoveException {
        // Delegates using the server's current instance type.
        removePreference(name, aDomain, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removePreference(java.lang.String,
     * com.dralelor.beehive.core.capi.domain.Domain, com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public void removePreference(String name, Domain aDomain, InstanceType instanceType)
            throws RemoveException {

        // map sandbox (env.type) to development (pref.type)
        if (instanceType.toString().equals(InstanceType.SANDBOX.toString())) {
            // Mapped so that setPreferenceValueNull clears the Dev slot, the same one the setters
            // write for SANDBOX.
            instanceType = InstanceType.DEVELOPMENT;
        }

        // When either the definition or the row is missing, there is nothing to clear and the
        // method returns quietly.
        Preference prefData = getPreference(name, aDomain);
        if (prefData == null) {
            return;
        }

        // The definition's value type selects which set of three columns is cleared and checked.
        int type = prefData.getPreferenceDefinition().getValueType();
        setPreferenceValueNull(prefData, type, instanceType);
        // The row survives while any slot of its type still holds a value. For example, an
        // instance-specific int row with production 5, Dev null and Staging 7 keeps production 5
        // after removing STAGING, and is deleted once PRODUCTION is removed next.
        if (allValuesAreNull(prefData, type)) {
            removePreference(prefData);
        }
    }

    /**
     * For an instance-specific definition, clears the one slot for instanceType. Otherwise it
     * clears all three, so allValuesAreNull then holds and the row is always deleted.
     */
    private void setPreferenceValueNull(Preference prefData, int type, InstanceType instanceType) {
        // remove the value, if preference definition is instance specific
        // else remove all values instance independent
        // value type codes: 1 = int, 2 = double, 3 = string
        PreferencePO prefPO = (PreferencePO) prefData;
        if (prefData.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instanceType) {
                case PRODUCTION:
                    switch (type) {
                        case 1:
                            prefPO.setIntValue(null);
                            break;
                        case 2:
                            prefPO.setDoubleValue(null);
                            break;
                        case 3:
                            prefPO.setStringValue(null);
                            break;
                        default:
                            // Asserts are active only with -ea. Without them, an unknown type code
                            // leaves every slot unchanged, and the row is kept.
                            assert false : "Impossible type: " + type;
                    }
                    break;
                // removePreference converts SANDBOX to DEVELOPMENT before calling here, so from
                // that path the Dev branch runs. This branch clears Staging only for a caller
                // passing SANDBOX unmapped.
                case SANDBOX:
                case STAGING:
                    switch (type) {
                        case 1:
                            prefPO.setIntValueStaging(null);
                            break;
                        case 2:
                            prefPO.setDoubleValueStaging(null);
                            break;
                        case 3:
                            prefPO.setStringValueStaging(null);
                            break;
                        default:
                            assert false : "Impossible type: " + type;
                    }
                    break;
                case DEVELOPMENT:
                    switch (type) {
                        case 1:
                            prefPO.setIntValueDev(null);
                            break;
                        case 2:
                            prefPO.setDoubleValueDev(null);
                            break;
                        case 3:
                            prefPO.setStringValueDev(null);
                            break;
                        default:
                            assert false : "Impossible type: " + type;
                    }
                    break;
                default:
                    // Without -ea, an unknown instance type clears nothing.
                    assert false : "Impossible instance type: " + instanceType;
            }
        } else {
            switch (type) {
                case 1:
                    prefPO.setIntValueDev(null);
                    prefPO.setIntValueStaging(null);
                    prefPO.setIntValue(null);
                    break;
                case 2:
                    prefPO.setDoubleValueDev(null);
                    prefPO.setDoubleValueStaging(null);
                    prefPO.setDoubleValue(null);
                    break;
                case 3:
                    prefPO.setStringValueDev(null);
                    prefPO.setStringValueStaging(null);
                    prefPO.setStringValue(null);
                    break;
                default:
                    // Without -ea, an unknown type code clears nothing here either.
                    assert false : "Impossible type: " + type;
            }
        }
    }

    /**
     * Checks the three slots of the given type, using the boxed getters for int and double so that
     * a cleared slot shows as null.
     */
    private boolean allValuesAreNull(Preference prefData, int type) {
        PreferencePO prefPO = (PreferencePO) prefData;
        switch (type) {
            case 1:
                return prefPO.getIntValueDevObj() == null
                    && prefPO.getIntValueStagingObj() == null
                    && prefPO.getIntValueObj() == null;
            case 2:
                return prefPO.getDoubleValueDevObj() == null
                    && prefPO.getDoubleValueStagingObj() == null
                    && prefPO.getDoubleValueObj() == null;
            case 3:
                return prefPO.getStringValueDev() == null
                    && prefPO.getStringValueStaging() == null
                    && prefPO.getStringValue() == null;
            default:
                assert false : "Impossible type: " + type;
                // With assertions disabled, an unknown type answers false, so removePreference
                // keeps the row.
                return false;
        }
    }

    /**
     * Looks up DomainMgr under the name "DomainMgr" on every call, and no result is kept in a
     * field.
     */
    private Domain getSystemDomain() {
        return ((DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr"))
                .getSystemDomain();
    }

    /**
     * The persistence factories are looked up through NamingMgr on each use, not stored in fields.
     */
    private PreferencePOFactory getPrefHome() {
        return (PreferencePOFactory)
                        NamingMgr.getInstance().lookupFactory(PreferencePO.class);
    }

    private PreferenceDefinitionPOFactory getPrefDefHome() {
        return (PreferenceDefinitionPOFactory)
                        NamingMgr.getInstance().lookupFactory(PreferenceDefinitionPO.class);
    }

    private PreferenceGroupPOFactory getPrefGroupHome() {
        return (PreferenceGroupPOFactory)
                        NamingMgr.getInstance().lookupFactory(PreferenceGroupPO.class);
    }

    /**
     * A row may only be created for an existing definition. The domain is cast to DomainPO, so any
     * other Domain implementation raises ClassCastException.
     */
    private Preference createPreference(String name, Domain domain)
            throws CreateException {

        // first get the definition
        PreferenceDefinition def = getPreferenceDefinition(name);
        if (def == null) {
            throw new CreateException("No preference definition found for "
                + "preference named '" + name + "'.");
        }

        // create the preference
        return getPrefHome().create(name, (DomainPO) domain);
    }

    /**
     * Find-or-create step shared by every name-based setter: an existing row is reused, and
     * otherwise a new row is created.
     */
    private Preference obtainPreference(String name, Domain aDomain)
            throws CreateException {
        Preference prefData;

        prefData = getPreference(name, aDomain);
        if (prefData == null) {
            prefData = createPreference(name, aDomain);
        }
        return prefData;
    }

    /**
     * Used only when a domain has no row. The definition's default goes through
     * LegacyUtils.safeGet, and a missing definition raises PreferenceNotFoundException naming the
     * domain.
     */
    private String obtainDefaultValue(String name, Domain domain)
            throws PreferenceNotFoundException {
        PreferenceDefinition def = getPreferenceDefinition(name);
        if (def != null) {
            return LegacyUtils.safeGet(def.getDefaultValue());
        }

        throw new PreferenceNotFoundException("No preference definition named "
                + "'" + name + "' found for domain '" + domain.getDomainName()
                + "'.");
    }

    /**
     * Type check first. An instance-specific definition writes only the selected slot, with
     * SANDBOX treated as DEVELOPMENT, while any other definition gets all three slots so that
     * every instance reads the same value.
     */
    private void setDoublePreference(Preference preference,
                                     InstanceType instanceType,
                                     double value)
                    throws CreateException, ValueTypeViolationException {
        if (!preference.isOfTypeDouble()) {
            throwValueTypeViolationException(preference, 2);
        }

        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instanceType) {
                case PRODUCTION:
                    ((PreferencePO) preference).setDoubleValue(value);
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    ((PreferencePO) preference).setDoubleValueDev(value);
                    break;
                case STAGING:
                    ((PreferencePO) preference).setDoubleValueStaging(value);
                    break;
                // An instance type not listed here writes nothing.
                default: break;
            }
        } else {
            ((PreferencePO) preference).setDoubleValue(value);
            ((PreferencePO) preference).setDoubleValueDev(value);
            ((PreferencePO) preference).setDoubleValueStaging(value);
        }
    }

    /**
     * Same slot rules as the double setter, applied to the int columns, after checking that the
     * row is of int type.
     */
    private void setIntPreference(Preference preference,
                                  InstanceType instanceType,
                                  int value)
                    throws CreateException, ValueTypeViolationException {

        if (!preference.isOfTypeInt()) {
            throwValueTypeViolationException(preference, 1);
        }

        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instanceType) {
                case PRODUCTION:
                    ((PreferencePO) preference).setIntValue(value);
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    ((PreferencePO) preference).setIntValueDev(value);
                    break;
                case STAGING:
                    ((PreferencePO) preference).setIntValueStaging(value);
                    break;
                default: break;
            }
        } else {
            ((PreferencePO) preference).setIntValue(value);
            ((PreferencePO) preference).setIntValueDev(value);
            ((PreferencePO) preference).setIntValueStaging(value);
        }
    }

    /**
     * Same slot rules as the double setter, applied to the string columns. A null value clears the
     * selected slots instead of raising an error.
     */
    private void setStringPreference(Preference preference,
                                     InstanceType instanceType,
                                     String value)
                    throws CreateException, ValueTypeViolationException {

        if (!preference.isOfTypeString()) {
            throwValueTypeViolationException(preference, 3);
        }

        if (preference.getPreferenceDefinition().isInstanceSpecific()) {
            switch (instanceType) {
                case PRODUCTION:
                    ((PreferencePO) preference).setStringValue(value);
                    break;
                case SANDBOX:
                case DEVELOPMENT:
                    ((PreferencePO) preference).setStringValueDev(value);
                    break;
                case STAGING:
                    ((PreferencePO) preference).setStringValueStaging(value);
                    break;
                default: break;
            }
        } else {
            ((PreferencePO) preference).setStringValue(value);
            ((PreferencePO) preference).setStringValueDev(value);
            ((PreferencePO) preference).setStringValueStaging(value);
        }
    }

    /**
     * Examples: "2.5" gives 2.5 and "1e3" gives 1000.0, since Double.valueOf accepts exponent
     * notation and surrounding whitespace, while "x" raises ValueTypeViolationException.
     */
    private double stringToDouble(String number) throws ValueTypeViolationException {
        try {
            // Null or empty maps to 0.0 instead of failing. Text that does not parse is wrapped as
            // ValueTypeViolationException together with its cause.
            return number != null && number.length() > 0 ? Double.valueOf(number).doubleValue() : 0.0d;
        } catch (NumberFormatException e) {
            throw new ValueTypeViolationException("Not a double value: " + number + "!", e);
        }
    }

    /**
     * Integer.valueOf does not trim, so " 7" is rejected, unlike the double parser. "-12" gives
     * -12, and "2147483648" is reported as not an integer.
     */
    private int stringToInt(String number) throws ValueTypeViolationException {
        try {
            // Null or empty (a definition without default, read through safeGet) maps to 0. Values
            // outside the int range also raise NumberFormatException, and they are reported as not
            // an integer.
            return number != null && number.length() > 0 ? Integer.valueOf(number).intValue() : 0;
        } catch (NumberFormatException e) {
            throw new ValueTypeViolationException("Not an integer value: " + number + "!", e);
        }
    }

    /**
     * Always throws and never returns normally. The message names the preference, its domain id,
     * the expected type name resolved from the code, and the definition's actual value type code.
     */
    private void throwValueTypeViolationException(Preference preference, int type)
            throws ValueTypeViolationException {
        StringBuilder buf = new StringBuilder();
        buf.append("Preference ").append(preference.getPreferenceName());
        buf.append(" (domain id: '").append(preference.getDomainID());
        buf.append("' is not of type ")
           .append(MetaDataConstants.getValueTypeNameByTypeCode(type));
        buf.append(". (valueType: ")
           .append(preference.getPreferenceDefinition().getValueType());
        buf.append(")");
        throw new ValueTypeViolationException(buf.toString());
    }

    /**
     * Looked up per call, like the other factories.
     */
    private OrgPreferencesPOFactory getOrgPrefHome() {
        return ((OrgPreferencesPOFactory) NamingMgr.getInstance().lookupFactory(OrgPreferencesPO.class));
    }

    /**
     * Looked up per call, like the other factories.
     */
    private SitePreferencesPOFactory getSitePrefHome() {
        return ((SitePreferencesPOFactory) NamingMgr.getInstance().lookupFactory(SitePreferencesPO.class));
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getOrgPreferences(com.dralelor.component.organization.capi.Organization)
     */
    @Override
    public OrgPreferences getOrgPreferences(Organization org) {
        // Delegates using the server's current instance type.
        return getOrgPreferences(org, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getOrgPreferences(com.dralelor.component.organization.capi.Organization,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public OrgPreferences getOrgPreferences(Organization org, InstanceType instanceType) {
        // A null organization or null instance type returns null instead of throwing.
        if (org != null && instanceType != null) {
            // map sandbox (env.type) to development (pref.type)
            if (instanceType.toString().equals(InstanceType.SANDBOX.toString())) {
                instanceType = InstanceType.DEVELOPMENT;
            }

            // One object per organization domain and instance type string. These rows are made by
            // createOrgPreferencesObjects, and a missing one raises IllegalArgumentException.
            OrgPreferencesPO prefs =
                    getOrgPrefHome().getObjectBySecondaryKey("domainid=? and instancetype=?",
                                         new Object[]{getOrgPreferenceDomain(org).getDomainID(), instanceType.toString()});
            if (prefs == null) {
                throw new IllegalArgumentException("Error getting preferences "
                        + "for organization " + LegacyUtils.safeGet(org.getID()) + " and instance type "
                        + instanceType + ".");
            }
            return prefs;
        }
        return null;
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getSitePreferences(com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public SitePreferences getSitePreferences(Domain domain) {
        // Delegates using the server's current instance type.
        return getSitePreferences(domain, ServerEnvironment.getInstance().getInstanceType());
    }

    /**
     * @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getSitePreferences(com.dralelor.beehive.core.capi.domain.Domain,
     * com.dralelor.beehive.core.capi.preference.InstanceType)
     */
    @Override
    public SitePreferences getSitePreferences(Domain domain, InstanceType instanceType) {
        // A null domain or null instance type returns null instead of throwing.
        if (domain != null && instanceType != null) {

            //map "sandbox" instance to "development" instance
            if (instanceType.toString().equals(InstanceType.SANDBOX.toString())) {
                instanceType = InstanceType.DEVELOPMENT;
            }

            // The same factory lookup that getSitePrefHome performs, done inline here.
            SitePreferencesPOFactory factory = (SitePreferencesPOFactory)
                    NamingMgr.getInstance().lookupFactory(SitePreferencesPO.class);

            // Keyed by the domain id and the mapped instance type string. A sandbox request
            // therefore reads the DEVELOPMENT object.
            SitePreferencesPO prefs = factory
                    .getObjectBySecondaryKey("domainid=? and instancetype=?",
                    new Object[] { domain.getDomainID(), instanceType.toString() });
            // The object must already exist, made by createSitePreferencesObjects, otherwise
            // IllegalArgumentException is thrown.
            if (prefs == null) {
                throw new IllegalArgumentException("Error getting "
                        + "preferences for domain " + domain.getDomainName()
                        + " and instance type " + instanceType + ".");
            }
            return prefs;
        }
        return null;
    }

    /**
     *  Method to create all necessary org prefs objects.
     *
     *  @param org for which preference objects should be created.
     */
    @Override
    public void createOrgPreferencesObjects(Organization org) {
        // Creates one object per primary instance type in the organization's domain. Each is
        // stamped with the type string that getOrgPreferences later queries by.
        for (InstanceType iType : InstanceType.getPrimaryInstanceTypes()) {
            OrgPreferencesPO prefObject = getOrgPrefHome().create(getOrgPreferenceDomain(org));
            prefObject.setInstanceType(iType.toString());
        }
    }

    /**
     * Method to create all necessary domain prefs objects.
     *
     * @param domain for which preference objects should be created.
     */
    @Override
    public void createSitePreferencesObjects(Domain domain) {
        // Creates one site object per primary instance type in the given domain, stamped with the
        // string that getSitePreferences queries by.
        for (InstanceType iType : InstanceType.getPrimaryInstanceTypes()) {
            SitePreferencesPO prefObject = getSitePrefHome().create(domain);
            prefObject.setInstanceType(iType.toString());
        }
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#createCustomPreferenceGroup(java.lang.String,boolean,com.dralelor.component.organization.capi.Organization) **/
    @Override
    public CustomPreferenceGroup createCustomPreferenceGroup(String groupName, boolean orgPreferenceGroup, Organization org){
        // Custom groups are handled entirely by CustomPreferenceGroupImpl's static methods, not by
        // the group and definition factories used above.
        return CustomPreferenceGroupImpl.createCustomPreferenceGroup(groupName, orgPreferenceGroup, org);
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#getCustomPreferenceGroup(java.lang.String,boolean,com.dralelor.component.organization.capi.Organization) ***/
    @Override
    public CustomPreferenceGroup getCustomPreferenceGroup(String groupName, boolean isOrgPreference, Organization org) {
        // Lookup is delegated to CustomPreferenceGroupImpl with the same three arguments.
        return CustomPreferenceGroupImpl.getCustomPreferenceGroup(groupName, isOrgPreference, org);
    }

    /**
     * Organization preferences are stored against the organization's own domain, and a null org
     * raises NullPointerException here.
     */
    private Domain getOrgPreferenceDomain(Organization org) {
        return org.getOrganizationDomain();
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#createCustomPreferenceDefinition(com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup,java.lang.String,int,double) **/
    @Override
    public CustomPreferenceDefinition createCustomPreferenceDefinition(CustomPreferenceGroup group,
                                                                       String preferenceName,
                                                                       int valueType,
                                                                       double position) {
        // Creation and validation of custom definitions happen in CustomPreferenceDefinitionImpl.
        return CustomPreferenceDefinitionImpl.createCustomPreferenceDefinition(group, preferenceName, valueType, position);
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#replaceCustomPreferenceDefinition(com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition,int) **/
    @Override
    public void replaceCustomPreferenceDefinition(CustomPreferenceDefinition definition, int valueTypeCode) {
        // The definition itself carries out the change of value type code.
        definition.replace(valueTypeCode);
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removeCustomPreferenceDefinition(com.dralelor.beehive.core.capi.preference.CustomPreferenceDefinition) **/
    @Override
    public void removeCustomPreferenceDefinition(CustomPreferenceDefinition definition) {
        // The definition removes itself, and nothing else is cascaded from this manager.
        definition.remove();
    }

    /** @see com.dralelor.beehive.core.capi.preference.PreferenceMgr#removeCustomPreferenceGroup(com.dralelor.beehive.core.capi.preference.CustomPreferenceGroup) **/
    @Override
    public void removeCustomPreferenceGroup(CustomPreferenceGroup group) {
        // The group removes itself, unlike removePreferenceGroup, which cascades here first.
        group.remove();
    }
}
