/*
 * Two lock policies, read from a request's resource by LockRequest.getPolicy.
 */
package com.dralelor.beehive.core.capi.lockmanager;

public enum Policy
{
    SHARED, READLOCK;
}
