package com.dralelor.beehive.core.internal.request;

/**
 * Simple template for a cached Value
 */
public class CachedValue<T> {

    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    public static final long DEFAULT_CACHETIME_MILIS = 3*60*1000; // 3 minutes

    private T value = null;
    private long expirationTime;
    private long cacheTimeMillis = DEFAULT_CACHETIME_MILIS;

    /**
     * Constructor
     * @param aCacheTimeMillis the time in milliseconds the value is effective
     */
    public CachedValue(final long aCacheTimeMillis) {
        // Zero or negative values fall back to the default.
        if (aCacheTimeMillis > 0){
            this.cacheTimeMillis = aCacheTimeMillis;
        }
        expirationTime = System.currentTimeMillis() + cacheTimeMillis;
    }
    
    /**
     * Returns the value if it is not expired else null
     * 
     * @return the value if it is not expired else null
     */
    public synchronized T getValue()
    {
        // An expired value is reported as absent but kept until overwritten or cleared.
        if(value == null || expirationTime < System.currentTimeMillis())
        {
            return null;
        }
        
        return value;
    }

    /**
     * Sets the cached value, set null to clear.
     * @param value the value in the cache.
     */
    public synchronized void setValue(T value)
    {
        // Clearing with null leaves the expiration time unchanged.
        if (value != null){
            expirationTime = System.currentTimeMillis() + cacheTimeMillis;
        }
        this.value = value;
    }
    
    /**
     * Clears the cached value.
     */
    public synchronized void clear()
    {
        value = null;
    }
}
