package com.dralelor.beehive.core.internal.environment;

/**
 * Holds a single lazily built instance and reads the server name from system properties.
 */
public class ApplicationServerMgrImpl {
    
    // Singleton
    private static ApplicationServerMgrImpl instance = null;

    public static ApplicationServerMgrImpl getInstance() {
        // The lazy creation is not synchronized, so threads racing on the first call can each
        // build an instance.
        if (instance == null) {
            instance = new ApplicationServerMgrImpl();
            
        }
        return instance;
    }

    private ApplicationServerMgrImpl() {
    }
    
    /**
     * Return the name of the server.
     * 
     * @return Return the name of the server.
     */
    public String getServerName() {
        // Returns null when the server.name system property is not set.
        return System.getProperty("server.name");
    }
}
