/*
 * Persistent record of one session's state, mapped to storage by the ORM layer and exposed through
 * the SessionInfo interface. Each attribute is a static AttributeAccessor, and every getter and
 * setter passes this instance to its accessor to read or write the value. A record is identified
 * by the pair of session ID and domain ID, which also make up SessionInformationPOKey. Expiry and
 * removal times are stored as Double but exposed as long, and the "Obj" getters return the stored
 * wrapper value through get() rather than the primitive view.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * Records are keyed by SessionInformationPOKey and built through SessionInformationPOFactory,
 * which calls postCreate after the persistence manager creates the object.
 */
@ORMClass(primaryKeyClass = SessionInformationPOKey.class, factoryClass = SessionInformationPOFactory.class)
public class SessionInformationPO
    extends ORMObject
    implements SessionInfo
{

    /**
     * Half of the composite key; it has no column type, unlike domainID.
     */
    @ORMAttribute(primaryKey=true, required=true)
    public static AttributeAccessor<String> sessionID;

    /**
     * The other half of the composite key, stored as VARCHAR(28) like userID and customerID.
     */
    @ORMAttribute(columnType="VARCHAR(28)", primaryKey=true, required=true)
    public static AttributeAccessor<String> domainID;

    @ORMAttribute(columnType="VARCHAR(28)")
    public static AttributeAccessor<String> userID;

    public static AttributeAccessor<Integer> userAuthenticationState;

    public static AttributeAccessor<byte[]> dictionary;

    public static AttributeAccessor<Double> expires;

    public static AttributeAccessor<Double> removalTime;

    public static AttributeAccessor<Integer> customerAuthenticationState;

    @ORMAttribute(columnType="VARCHAR(28)")
    public static AttributeAccessor<String> customerID;

    public static AttributeAccessor<Boolean> businessManagerSessionFlag;

    @Override
    public String getSessionID()
    {
        return sessionID.get(this);
    }

    @Override
    public String getDomainID()
    {
        return domainID.get(this);
    }

    @Override
    public void setSessionID(String v)
    {
        sessionID.set(this, v);
    }

    @Override
    public void setDomainID(String v)
    {
        domainID.set(this, v);
    }

    @Override
    public String getUserID()
    {
        return userID.get(this);
    }

    @Override
    public void setUserID(String aValue)
    {
        userID.set(this, aValue);
    }

    @Override
    public Integer getUserAuthenticationState()
    {
        // Reads through safeGet, while getUserAuthenticationStateObj below reads the same
        // attribute through get.
        return userAuthenticationState.safeGet(this);
    }

    @Override
    public void setUserAuthenticationState(Integer aValue)
    {
        userAuthenticationState.set(this, aValue);
    }

    public Integer getUserAuthenticationStateObj()
    {
        return userAuthenticationState.get(this);
    }

    @Override
    public byte[] getDictionary()
    {
        return dictionary.get(this);
    }

    @Override
    public void setDictionary(byte[] aValue)
    {
        dictionary.set(this, aValue);
    }

    @Override
    public long getExpires()
    {
        // The cast drops any fractional part of the stored Double, so a stored 1234.9 comes back
        // as 1234.
        return (long)expires.safeGet(this).doubleValue();
    }

    @Override
    public void setExpires(long aValue)
    {
        // Widening a long to Double is exact only up to 2^53, so larger timestamps can lose
        // low-order digits.
        expires.set(this, Double.valueOf(aValue));
    }

    public Double getExpiresObj()
    {
        return expires.get(this);
    }

    @Override
    public long getRemovalTime()
    {
        // Same truncating conversion as getExpires.
        return (long)removalTime.safeGet(this).doubleValue();
    }

    @Override
    public void setRemovalTime(long aValue)
    {
        removalTime.set(this, Double.valueOf(aValue));
    }

    public Double getRemovalTimeObj()
    {
        return removalTime.get(this);
    }


    /**
     * Gets the current customer authentication status enumeration
     * value for the session the customer is identified with.
     *
     * @return  the current customer authentication status value
     *          for the session the customer is identified with.
     */
    @Override
    public Integer getCustomerAuthenticationState()
    {
        return customerAuthenticationState.safeGet(this);
    }

    @Override
    public void setCustomerAuthenticationState(Integer aValue)
    {
        customerAuthenticationState.set(this, aValue);
    }

    public Integer getCustomerAuthenticationStateObj()
    {
        return customerAuthenticationState.get(this);
    }

    @Override
    public String getCustomerID()
    {
        return customerID.get(this);
    }

    @Override
    public void setCustomerID(String aValue)
    {
        customerID.set(this, aValue);
    }



    @Override
    public boolean isBusinessManagerSession()
    {
        return businessManagerSessionFlag.get(this);
    }

    @Override
    public void setBusinessManagerSession(boolean aFlag)
    {
        businessManagerSessionFlag.set(this, aFlag);
    }
}
