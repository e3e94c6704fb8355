package com.dralelor.core.script.internal.webref;

/**
 * Holds the default timeouts of the web service calls scripts make through web references, as the
 * server settings give them.
 */
public class WebReferenceFactory
{
    /**
     * Volatile so that values set from the server settings are seen by the threads that read them.
     * All values are in ms.
     */
    private volatile int storefrontReadTimeout;
    private volatile int jobReadTimeout;
    private volatile int connectionTimeout;
    private volatile int minConnectionTimeout;
    private volatile int maxConnectionTimeout;

    /**
     * Sets the longest time a web service call may wait for a response; 0 for no limit.
     *
     * @param storefrontTimeout the limit in storefront requests, in ms
     * @param jobTimeout the limit in jobs, in ms
     */
    public void setDefaultWebReferenceReadTimeouts(int storefrontTimeout, int jobTimeout)
    {
        // The two limits are written one after the other; a reader may briefly see one new and one
        // old value.
        this.storefrontReadTimeout = storefrontTimeout;
        this.jobReadTimeout = jobTimeout;
    }

    /**
     * Sets the time a web service call may take to connect.
     *
     * @param connectionTimeout the default, in ms; 0 for none
     * @param minConnectionTimeout the least a script may set, in ms
     * @param maxConnectionTimeout the most a script may set, in ms; 0 for no limit
     */
    public void setDefaultWebReferenceConnectionTimeouts(int connectionTimeout, int minConnectionTimeout, int maxConnectionTimeout)
    {
        // The three values are written separately; a reader may briefly see a mix of old and new
        // ones.
        this.connectionTimeout = connectionTimeout;
        this.minConnectionTimeout = minConnectionTimeout;
        this.maxConnectionTimeout = maxConnectionTimeout;
    }
}
