package com.dralelor.beehive.core.capi.staging.process;

/**
 *	This exception reflects a problem of the synchronization process.
 *	
 */
public class SynchronizationException 
	extends StagingProcessException
{
	private static final long serialVersionUID = 7694231845681714307L;

    /**
     *	The constructor requires a message key as input parameter.
     */
    public SynchronizationException(String key)
    {
        // The key is passed to StagingProcessException unchanged; callers pass message keys such
        // as "ISH-CORE-2104".
        super(key);
    }
    
    /**
     *	The constructor requires an input exception and a message key.
     */
    public SynchronizationException(String key, Throwable except)
    {
        super(key, except);
    }
    
    /**
     *	The constructor requires a message key and a message.
     */
    public SynchronizationException(String key, String msg)
    {
        super(key, msg);
    }

    /**
     *	The constructor requires an input exception, a message key and a message.
     */
    public SynchronizationException(String key, Throwable except, String msg)
    {
        super(key, except, msg);
    }
    
}
