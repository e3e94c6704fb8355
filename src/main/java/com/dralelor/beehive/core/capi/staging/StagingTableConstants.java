/*
 * Integer flag values for a staging table's read-only and domain-specific settings.
 */
package com.dralelor.beehive.core.capi.staging;

public interface StagingTableConstants {

	static final int READ_ONLY = 1;
	static final int NON_READ_ONLY = 0;
	
	static final int DOMAIN_SPECIFIC = 1;
	static final int GLOBAL = 0; 
}
