package com.dralelor.beehive.core.capi.staging;

import java.io.Serializable;

import org.apache.log4j.Priority;

/**
 * A named log4j priority used as a log scope for staging.
 */

public class StagingLogScope extends Priority implements Serializable{
	
	private static final long serialVersionUID = -5190121111125662272L;
	/**
	 * Name is kept in a field of its own and returned by getName.
	 */
	protected String name = null;
	
	/**
	 * Uses level 0 and syslog level 0 for every scope, so scopes differ only by name and not by
	 * priority.
	 */
	public StagingLogScope(String scopeName) {
		super(0, scopeName, 0);
		this.name = scopeName;
	}
	
	public String getName() {
		return this.name;
	}
        
}
