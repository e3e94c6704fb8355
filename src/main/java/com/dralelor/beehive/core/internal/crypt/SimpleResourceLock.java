/*
 * Wraps one named resource in a lock that is taken and released through the LockMgr, which is
 * looked up by name on each call. Both public operations are synchronized on this instance. Each
 * one turns a thrown LockException, or a result that is not complete, into an
 * EncryptionKeyException whose message carries the configured name.
 */
package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.resource.NamedResources;
import com.dralelor.beehive.core.internal.resource.Resource;

/**
 * Simple wrapper for resource locks.
 */
public class SimpleResourceLock
{
    /**
     * Built once in the constructor, so lock and unlock both receive the same Resource object.
     */
    private final Resource resource;
    /**
     * Used only in error messages and toString.
     */
    private final String name;

    public SimpleResourceLock( NamedResources namedResource, String name )
    {
        this.resource = new Resource( namedResource );
        this.name = name;
    }

    public synchronized void acquireLock()
    {
        boolean success = false;
        LockException ex = null;
        try
        {
            // The fixed 300 goes to the lock call. An incomplete result leaves success false, just
            // as a caught exception does.
            success = getLockMgr().lock( resource, 300 ).isComplete();
        }
        catch ( LockException exception )
        {
            ex = exception;
        }
        if ( success && ex == null )
        {
            return;
        }
        String msg = "Could NOT acquire lock for '" + name + "' ";
        // With no exception the message stands alone; otherwise the exception's message is
        // appended and the exception is chained as the cause.
        if (ex == null)
            throw new EncryptionKeyException( msg );
        throw new EncryptionKeyException( msg + ex.getMessage(), ex );
    }

    public synchronized void releaseLock()
    {
        boolean unlocked = false;
        LockException ex = null;
        try
        {
            unlocked = getLockMgr().unlock( resource ).isComplete();
        }
        catch ( LockException exception )
        {
            ex = exception;
        }
        // Same outcome rules as acquireLock: only a complete unlock with no exception returns
        // normally.
        if (unlocked && ex == null)
            return;
        String msg = "Could NOT release lock for '" + name + "' ";
        if (ex == null)
            throw new EncryptionKeyException( msg );
        throw new EncryptionKeyException( msg + ex.getMessage(), ex );
    }

    @Override
    public String toString()
    {
        String res = resource == null ? "null" : resource.getResourceName();
        return SimpleResourceLock.class.getSimpleName() + " '" + name + "' (resource: " + res + ")";
    }

    private LockMgr getLockMgr()
    {
        // Looked up on every call rather than kept in a field, so whichever manager is registered
        // at that moment is used.
        return (LockMgr) NamingMgr.getInstance().lookupManager( "LockMgr" );
    }
}
