/*
 * Two lock kinds, read from a request's resource by LockRequest.getLockType.
 */
package com.dralelor.beehive.core.capi.lockmanager;

public enum LockType {
	
    TRANSIENT,
    PERSISTENT;
    
}
