/*
 * Stores and reads per-user preference strings, each identified by organization domain, login and
 * preference name. findPreferences picks a database filter from the requested prefix via
 * computeQueryPrefix and then keeps only names starting with that prefix. updatePreferences runs
 * one transaction in which each map entry is either deleted (removePreference) or upserted
 * (mergePreference). mergePreference fills the PREFIX column with the same computeQueryPrefix
 * result that findPreferences later queries on, so stored rows and lookups stay aligned.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.UserPreference;
import com.dralelor.beehive.core.capi.user.UserPreferenceMgr;
import com.dralelor.beehive.core.capi.util.TransactionHelper;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UserPreferenceMgrImpl extends ManagerImpl implements UserPreferenceMgr {

    /**
     * Separates name segments; computeQueryPrefix cuts a preference name at the second occurrence
     * to get the PREFIX column value.
     */
    static final String PREFERENCE_NAME_DELIMITER = ".";

    private static UserPreferenceMgr instance;

    private UserPreferenceMgrImpl() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first callers cannot create
     * two.
     */
    public static synchronized UserPreferenceMgr getInstance() {
        if (instance == null) {
            instance = new UserPreferenceMgrImpl();
        }
        return instance;
    }

    /**
     * Returns a map from preference name to value for one user, holding only names that begin with
     * prefix; an empty map if nothing matches. An empty prefix has no delimiter, so it only
     * returns names that contain no delimiter at all.
     */
    @Override
    public Map<String, String> findPreferences(Domain organizationDomain, String login, String prefix) {
        NullArgumentException.assertArgs("UserPreferenceMgrImpl.findPreferencesImpl", organizationDomain, login, prefix);

        UserPreferencePOFactory factory = NamingMgr.getInstance().lookupFactory(UserPreferencePO.class);
        String queryPrefix = computeQueryPrefix(prefix);

        Collection<UserPreferencePO> preferences;

        // Example: prefix "ab" gives a null query prefix, so rows with a null PREFIX whose name
        // matches LIKE "ab%" are loaded.
        if (Strings.isNullOrEmpty(queryPrefix)) {
            // prefix has no delimiter, so preferences are stored without a prefix column value
            String sqlFilter = "DOMAINID=? AND LOGIN=? AND PREFIX IS NULL" + " AND PREFERENCENAME LIKE ?";
            preferences = factory.getObjectsBySQLWhere(sqlFilter,
              new Object[] {organizationDomain.getUUID(), login, prefix + "%"}, false);
        } else {
            // Example: prefix "a.b.c" gives query prefix "a.b", loading every row stored under
            // "a.b", such as "a.b.x" and "a.b.c.d"; the startsWith check below then keeps only
            // "a.b.c..." names.
            String sqlFilter = "DOMAINID=? AND LOGIN=? AND PREFIX=?";
            preferences = factory.getObjectsBySQLWhere(sqlFilter,
              new Object[] {organizationDomain.getUUID(), login, queryPrefix}, false);
        }
        HashMap<String, String> map = new HashMap<String, String>();

        for (UserPreference preference : preferences) {
            // keep only preferences whose name starts with the requested prefix
            if (preference.getPreferenceName().startsWith(prefix)) {
                map.put(preference.getPreferenceName(), preference.getValue());
            }
        }
        return map;
    }

    /**
     * Applies all entries in one transaction: a null or empty value deletes that preference, any
     * other value creates or overwrites it. On any exception the error is logged and the whole
     * batch rolled back; the exception does not reach the caller.
     */
    @Override
    public void updatePreferences(Domain organizationDomain, String login, Map<String, String> preferences) {
        NullArgumentException.assertArgs("UserPreferenceMgrImpl.updatePreferencesImpl", organizationDomain, login, preferences);
        TransactionHelper txHelper = new TransactionHelper();
        txHelper.beginTransaction();
        try {
            for (Map.Entry<String, String> e : preferences.entrySet()) {
                if (Strings.isNullOrEmpty(e.getValue())) {
                    removePreference(organizationDomain, login, e.getKey());
                } else {
                    mergePreference(organizationDomain, login, e.getKey(), e.getValue());
                }
            }
            txHelper.commitTransaction();
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "Error updating user preferences", ex);
            txHelper.rollbackTransaction();
        }
    }

    /**
     * Derives the PREFIX value from a name. Examples: "ab" gives null (no delimiter), "a.b" gives
     * "a.b" (only one delimiter), "a.b.c.d" gives "a.b" (cut before the second delimiter). A
     * non-null result is never empty, since the second delimiter sits at index 1 or later.
     */
    private String computeQueryPrefix(String name) {
        NullArgumentException.assertArgs("UserPreferenceMgrImpl.computeQueryPrefix", name);
        int index = name.indexOf(PREFERENCE_NAME_DELIMITER);

        if (index == -1) {
            return null;
        }

        index = name.indexOf(PREFERENCE_NAME_DELIMITER, index + 1);
        if (index == -1) {
            return name;
        }

        return name.substring(0, index);
    }

    /**
     * Deletes every row with this exact name for the user; if none exists, nothing happens.
     */
    private void removePreference(Domain organizationDomain, String login, String preferenceName) {
        UserPreferencePOFactory factory = NamingMgr.getInstance().lookupFactory(UserPreferencePO.class);
        String sqlFilter = "DOMAINID=? AND LOGIN=? AND PREFERENCENAME=?";
        Collection<UserPreferencePO> preferences = factory.getObjectsBySQLWhere(sqlFilter,
          new Object[] {organizationDomain.getUUID(), login, preferenceName});

        for (UserPreferencePO preference : preferences) {
            preference.remove();
        }
    }

    /**
     * Upserts by exact name. The prefix is set only when the row is created; it depends only on
     * the name, which does not change, so findPreferences can still find the row after later value
     * updates.
     */
    private void mergePreference(Domain organizationDomain, String login, String preferenceName, String value) {
        UserPreferencePOFactory factory = NamingMgr.getInstance().lookupFactory(UserPreferencePO.class);
        UserPreferencePO preference = factory.getObjectBySecondaryKey(
          "DOMAINID=? AND LOGIN=? AND PREFERENCENAME=?",
          new Object[] {organizationDomain.getUUID(), login, preferenceName});

        if (preference == null) {
            preference = factory.create(organizationDomain, login, preferenceName);
            preference.setPrefix(computeQueryPrefix(preferenceName));
        }

        preference.setValue(value);
    }
}
