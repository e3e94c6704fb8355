package com.dralelor.beehive.core.capi.staging;

/**
 * Constants for Staging Group related objects.
 */
public interface StagingGroupConstants {
    /**
     * Content type values; the file system value contains a space, so compare it exactly.
     */
    public static final String CONTENT_TYPE_FILE_SYSTEM = "FILE SYSTEM";
    public static final String CONTENT_TYPE_DATABASE = "DATABASE";
    
	/** Staging Group Domain Type UNIT */
	public static final String DOMAIN_TYPE_UNIT = "UNIT";
    /** Staging Group Domain Type SITE */
	public static final String DOMAIN_TYPE_SITE = "SITE";

}
