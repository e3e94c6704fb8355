/*
 * Serializable message carrying a domain's UUID and its new session timeout value.
 */
package com.dralelor.beehive.core.internal.request;

import java.io.Serializable;

public class SessionTimeoutChange
        implements Serializable
{

    private static final long serialVersionUID = -8193054063533338112L;
    String domainUUID;
    int sessionTimeOut;

    public SessionTimeoutChange(String domainUUID, int sessionTimeOut)
    {
        this.domainUUID = domainUUID;
        this.sessionTimeOut = sessionTimeOut;
    }
}
