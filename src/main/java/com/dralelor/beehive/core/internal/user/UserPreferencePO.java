/*
 * Persistent record for one user preference, scoped by domain and login and identified by
 * preference name. Each getter and setter reads or writes a column through a static
 * AttributeAccessor, passing this instance. The value is held as a char array and converted to and
 * from String with LegacyUtils.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.user.UserPreference;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

@ORMClass(factoryClass = UserPreferencePOFactory.class)
public class UserPreferencePO extends PersistentObjectPO implements UserPreference {

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> login;
    /**
     * Holds computeQueryPrefix of the name, or null when the name has no delimiter;
     * findPreferences filters on it.
     */
    public static AttributeAccessor<String> prefix;

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> preferenceName;
    /**
     * Stored as a char array; getValue and setValue convert through LegacyUtils.
     */
    public static AttributeAccessor<char[]> value;

    @Override
    public String getLogin() {
        return login.get(this);
    }

    public void setLogin(String aValue) {
        login.set(this, aValue);
    }

    @Override
    public String getPreferenceName() {
        return preferenceName.get(this);
    }

    public void setPreferenceName(String aValue) {
        preferenceName.set(this, aValue);
    }

    public String getPrefix() {
        return prefix.get(this);
    }

    public void setPrefix(String aValue) {
        prefix.set(this, aValue);
    }

    @Override
    public String getValue() {
        return LegacyUtils.toStr(value.get(this));
    }

    @Override
    public void setValue(String aValue) {
        value.set(this, LegacyUtils.toCharArray(aValue));
    }
}
