package com.dralelor.beehive.core.internal.bos.domain;

import com.dralelor.beehive.core.bos.util.EntityStateCtnr;

import java.util.Hashtable;

/**
 * This is the base container class for all domain containers.
 * 
 */
public class DomainBaseCtnr extends EntityStateCtnr {
	// attribute keys
	public static final String DISPLAYNAME = "displayName";

	public static final String DESCRIPTION = "description";

	// type codes of domains
	public static final int SYSTEM = 4;

	public static final int SITE = 2;

	public static final int UNIT = 1;
	
	// domain status codes
	public static final int STATUS_LIVE = 1,
					STATUS_MAINTENANCE = 2,
					STATUS_DISABLED = 3,
					STATUS_TOBEDELETED = 4;
							
	private Hashtable displayNames = null;
			
	private String domainName = null;
		
	private String siteID = null;
		
	/**
	 * A new container starts as a live site until the setters change it.
	 */
	private int status = STATUS_LIVE, // default live status
	typeCode = DomainBaseCtnr.SITE; // default site type

	private String localeID = null;

	/**
	 * constructor
	 */
	public DomainBaseCtnr() {
		// Created eagerly so getDisplayName and setDisplayName never meet a null table.
		displayNames = new Hashtable();
	}

	/**
	 * @param aLocaleID
	 * @return the displayName to be used for the given domain and given locale
	 */
	public String getDisplayName(String aLocaleID) {

		// Returns null when no name is stored for the locale. A null locale throws
		// NullPointerException, because Hashtable rejects null keys.
		return (String) this.displayNames.get(aLocaleID);

	}

	/**
	 * @return the displayName Hashtable
	 */
	public Hashtable getDisplayNames() {
		// Returns the internal table itself, so callers that change it change this container.
		return this.displayNames;
	}

	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		return this.domainName;
	}

	/**
	 * @return the localeID
	 */
	public String getLocaleID() {
		return this.localeID;
	}

	/**
	 * @return the siteID
	 */
	public String getSiteID() {
		return this.siteID;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @return the type code
	 */
	public int getTypeCode() {
		return this.typeCode;
	}

	/**
	 * Sets the displayname value for the supplied locale identifier. If one
	 * with the same key already exists, it is overwritten.
	 * 
	 * @param aName
	 * @param aLocaleID
	 */
	public void setDisplayName(String aName, String aLocaleID) {

		// A null name is skipped rather than stored, since Hashtable rejects null values, so an
		// existing entry for the locale stays unchanged.
		if (aName != null) {
			// A null locale key throws NullPointerException here.
			this.displayNames.put(aLocaleID, aName);
		}

	}

	/**
	 * @param value
	 *                the domainName to set
	 */
	public void setDomainName(String value) {
		this.domainName = value;
	}

	/**
	 * @param value
	 *                the localeID to set
	 */
	public void setLocaleID(String value) {
		this.localeID = value;
	}

	/**
	 * @param value
	 *                the siteID to set
	 */
	public void setSiteID(String value) {
		this.siteID = value;
	}

	/**
	 * @param value
	 *                the status to set
	 */
	public void setStatus(int value) {
		this.status = value;
	}

	/**
	 * @param value
	 *                the type code to set
	 */
	public void setTypeCode(int value) {
		this.typeCode = value;
	}

}
