package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * The value of one preference in one domain. It holds a production value and, for the other
 * primary instance types, a development and a staging value, each as int, double or string as
 * its {@link PreferenceDefinition} says.
 */
public interface Preference
{
    /**
     * @return the name of the preference (the name of its definition)
     */
    public String getPreferenceName();

    /**
     * @return the ID of the domain the value belongs to
     */
    public String getDomainID();

    /**
     * @return the domain the value belongs to
     */
    public Domain getDomain();

    /**
     * @return the definition of the preference
     * @throws SystemException if the definition cannot be looked up
     */
    public PreferenceDefinition getPreferenceDefinition() throws SystemException;

    /**
     * @return true if the value is an integer
     */
    public boolean isOfTypeInt();

    /**
     * @return true if the value is a double
     */
    public boolean isOfTypeDouble();

    /**
     * @return true if the value is a string
     */
    public boolean isOfTypeString();

    /**
     * @param instanceType the instance type whose value is read
     * @return the integer value for the instance type
     * @throws ValueTypeViolationException if the preference is not of type int
     */
    public int getIntegerPreference( InstanceType instanceType ) throws ValueTypeViolationException;

    /**
     * @return the integer value for the instance type of this server
     * @throws ValueTypeViolationException if the preference is not of type int
     */
    public int getIntegerPreference() throws ValueTypeViolationException;

    /**
     * @param instanceType the instance type whose value is read
     * @return the double value for the instance type
     * @throws ValueTypeViolationException if the preference is not of type double
     */
    public double getDoublePreference( InstanceType instanceType ) throws ValueTypeViolationException;

    /**
     * @return the double value for the instance type of this server
     * @throws ValueTypeViolationException if the preference is not of type double
     */
    public double getDoublePreference() throws ValueTypeViolationException;

    /**
     * @param instanceType the instance type whose value is read
     * @return the string value for the instance type
     * @throws ValueTypeViolationException if the preference is not of type string
     */
    public String getStringPreference( InstanceType instanceType ) throws ValueTypeViolationException;

    /**
     * @return the string value for the instance type of this server
     * @throws ValueTypeViolationException if the preference is not of type string
     */
    public String getStringPreference() throws ValueTypeViolationException;

    /** @return the production integer value */
    public int getIntValue();

    /** @return the production integer value, or null if none is set */
    public Integer getIntValueObj();

    /** @return the production double value */
    public double getDoubleValue();

    /** @return the production double value, or null if none is set */
    public Double getDoubleValueObj();

    /** @return the production string value */
    public String getStringValue();

    /** @return the development integer value */
    public int getIntValueDev();

    /** @return the development integer value, or null if none is set */
    public Integer getIntValueDevObj();

    /** @return the development double value */
    public double getDoubleValueDev();

    /** @return the development double value, or null if none is set */
    public Double getDoubleValueDevObj();

    /** @return the development string value */
    public String getStringValueDev();

    /** @return the staging integer value */
    public int getIntValueStaging();

    /** @return the staging integer value, or null if none is set */
    public Integer getIntValueStagingObj();

    /** @return the staging double value */
    public double getDoubleValueStaging();

    /** @return the staging double value, or null if none is set */
    public Double getDoubleValueStagingObj();

    /** @return the staging string value */
    public String getStringValueStaging();
}
