// Stand-in for the data grid's session store client: the transport record of one stored session.
package com.dralelor.dg.session.protocol;

import com.dralelor.core.transport.annotations.Record;

/**
 * A session as the session store keeps it, identified by session ID and domain ID.
 */
@Record
public interface SessionTO
{
    String getSessionID();

    void setSessionID(String sessionID);

    String getDomainID();

    void setDomainID(String domainID);

    String getUserID();

    void setUserID(String userID);

    Integer getUserAuthenticationState();

    void setUserAuthenticationState(Integer userAuthenticationState);

    byte[] getDictionary();

    void setDictionary(byte[] dictionary);

    long getExpires();

    void setExpires(long expires);

    long getRemovalTime();

    void setRemovalTime(long removalTime);

    Integer getCustomerAuthenticationState();

    void setCustomerAuthenticationState(Integer customerAuthenticationState);

    String getCustomerID();

    void setCustomerID(String customerID);

    boolean isBusinessManagerSession();

    void setBusinessManagerSession(boolean businessManagerSession);
}
