/*
 * Reads and writes the customer list's login and numbering preferences under fixed keys, all
 * scoped to one domain: the list's own domain, or null when the accessor is built with no list.
 * Setters ignore a null argument and leave the stored value alone, and integer getters return null
 * when no value is set. Boolean preferences are stored as "true" or "false" strings and read back
 * case-insensitively, so an unset one reads as false. Validators and limit messages share the
 * constants, and setPreferenceDefaultValues writes a default for each setting but retention days.
 */
package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.preference.PreferenceAccessor;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Extends the PreferenceAccessor class to provide type safe customer list specific preferences. If a
 * customer list object is passed to the constructor, its domain is used as parameter (ie. site or org domain).
 */
public class PreferenceAccessorCustomerList extends PreferenceAccessor
{
    
    // - Public constants
    
    // Customer retention days
    public static final int customerRetentionDaysMin = 0;
    /**
     * Both bounds are inclusive in isValidCustomerRetentionDays, and
     * getCustomerRetentionDaysLimits prints them.
     */
    public static final int customerRetentionDaysMax = 99999;
    
    // Lockout effective periods
    public static final int[] validCustomerLockoutPeriods = {1, 30, 60, 120, 1440, 14400 };
    /**
     * Must list the same values as validCustomerLockoutPeriods. It is used only in the validation
     * message and is not parsed, so a mismatch would go unnoticed.
     */
    public static final String validCustomerLockoutPeriodsStr = "1,30,60,120,1440,14400";
    
    // Max failed logins
    public static final int customerMaxFailedLoginsMin = 1;
    public static final int customerMaxFailedLoginsMax = 200;
 
    // Login attempt reset times
    public static final int[] validCustomerLoginAttemptResetTimes = {0, 5, 30, 60, 120, 1440 };
    /**
     * Message text for validCustomerLoginAttemptResetTimes; keep the two in step, since only the
     * array is checked.
     */
    public static final String validCustomerLoginAttemptResetTimesStr = "0,5,30,60,120,1440";

    // - Private fields
    private final Domain customerDomain;
      
    // - Public methods

    public PreferenceAccessorCustomerList()
    {
        super();
        // With no list, every preference call here passes null as its domain.
        customerDomain = null;    
    }
    
    
    public PreferenceAccessorCustomerList(CustomerList customerList) 
    {
        super();
        customerDomain = customerList.getDomain();
        
    }

    public Integer getCustomerRetentionDays()
    {
        return getIntPreferenceOrNull("CustomerRetentionDays", customerDomain);
    }
    
    public void setCustomerRetentionDays(Integer customerRetentionDays)
    {
        if (customerRetentionDays == null)
        {
            return;
        }
        setIntPreference("CustomerRetentionDays", customerRetentionDays, customerDomain);
    }
    
    public boolean isValidCustomerRetentionDays(Integer customerRetentionDays)
    {
        // Null counts as invalid. For example, 0 and 99999 pass, while -1 and 100000 fail.
        if (customerRetentionDays == null || customerRetentionDays < customerRetentionDaysMin || 
                        customerRetentionDays > customerRetentionDaysMax)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public String getCustomerRetentionDaysLimits()
    {
        return "Value must be between " + customerRetentionDaysMin + " and " + customerRetentionDaysMax + ".";
    }
    
    public boolean isCustomerListNumberSequenceEnabled()
    {
        String pref = getStringPreferenceOrNull("EnableSiteCustomerNumbers", customerDomain);
        // A missing preference gives null, and "true".equalsIgnoreCase(null) is false, so the
        // feature reads as disabled.
        return "true".equalsIgnoreCase(pref);
    }
    
    public void setCustomerListNumberSequenceEnabled(Boolean isEnabled)
    {
        if (isEnabled == null)
        {
            return;
        }

        // Boolean.toString yields "true" or "false", which matches what the getter compares
        // against.
        setStringPreference("EnableSiteCustomerNumbers", isEnabled.toString().toLowerCase(), customerDomain);
    }

    public boolean isCustomerLockoutEnabled()
    {
        String pref = getStringPreferenceOrNull("user.login.lockoutEnabled",customerDomain);
        return "true".equalsIgnoreCase(pref);
    }
    
    public void setCustomerLockoutEnabled(Boolean isEnabled)
    {
        if (isEnabled == null)
        {
            return;
        }
        setStringPreference("user.login.lockoutEnabled", isEnabled.toString().toLowerCase(), customerDomain);
    }

    public Integer getCustomerLockoutEffectivePeriod()
    {
        return getIntPreferenceOrNull("user.login.lockoutPeriod", customerDomain);
    }
    
    public void setCustomerLockoutEffectivePeriod(Integer lockoutPeriod)
    {
        if (lockoutPeriod == null)
        {
            return;
        }
        setIntPreference("user.login.lockoutPeriod", lockoutPeriod, customerDomain);
    }
    
    public boolean isValidCustomerLockoutEffectivePeriod(Integer lockoutPeriod)
    {
        // The null test must come first, because contains takes an int and unboxing null would
        // throw. For example, 30 passes and 45 fails.
        if (lockoutPeriod != null && ArrayUtils.contains(validCustomerLockoutPeriods, lockoutPeriod))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public String getValidCustomerLockoutEffectivePeriods()
    {
        return "Value must be one of {" + validCustomerLockoutPeriodsStr + "}.";        
    }
    
    public Integer getCustomerLoginAttemptResetTime()
    {
        return getIntPreferenceOrNull("user.login.loginAttemptResetTime", customerDomain);
    }
    
    public void setCustomerLoginAttemptResetTime(Integer resetTime)
    {
        if (resetTime == null)
        {
            return;
        }
        setIntPreference("user.login.loginAttemptResetTime", resetTime, customerDomain);
    }
    
    public boolean isValidCustomerLoginAttemptResetTime(Integer resetTime)
    {
        // Uses the same membership test as the lockout period: 0 is an allowed reset time, 10 is
        // not.
        if (resetTime != null && ArrayUtils.contains(validCustomerLoginAttemptResetTimes, resetTime))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public String getValidCustomerLoginAttemptResetTimes()
    {
        return "Value must be one of {" + validCustomerLoginAttemptResetTimesStr + "}.";        
    }
    
    public Integer getCustomerMaxFailedLogins()
    {
        return getIntPreferenceOrNull("user.login.maxAttempts", customerDomain);
    }
    
    public void setCustomerMaxFailedLogins(Integer failedLogins)
    {
        if (failedLogins == null)
        {
            return;
        }
        setIntPreference("user.login.maxAttempts", failedLogins, customerDomain);
    }
    
    public boolean isValidCustomerMaxFailedLogins(Integer failedLogins)
    {
        // Inclusive range: 1 and 200 pass, 0 fails.
        if (failedLogins != null && failedLogins >= customerMaxFailedLoginsMin &&
                        failedLogins <= customerMaxFailedLoginsMax)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public String getCustomerMaxFailedLoginsLimits()
    {
        return "Value must be between " + customerMaxFailedLoginsMin + " and " + customerMaxFailedLoginsMax + ".";
    }

    /**
     * Overwrites whatever is stored for these five settings in customerDomain. Each default lies
     * inside its validator's range or set: 10 is within 1 to 200, and 30 is in both value lists.
     */
    public void setPreferenceDefaultValues()
    {
        setCustomerListNumberSequenceEnabled(Boolean.FALSE);
        setCustomerLockoutEnabled(Boolean.valueOf("false"));
        setCustomerMaxFailedLogins(10);
        setCustomerLockoutEffectivePeriod(30);
        setCustomerLoginAttemptResetTime(30);
    }
}
