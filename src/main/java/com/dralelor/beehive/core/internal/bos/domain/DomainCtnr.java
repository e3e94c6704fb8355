package com.dralelor.beehive.core.internal.bos.domain;

import java.util.Hashtable;

/**
 * Container class that holds all attributes of a domain.
 * 
 */
public class DomainCtnr extends DomainBaseCtnr {
	/**
	 * Stays null until setAttributes is called, unlike displayNames in the base class, so callers
	 * must check for null.
	 */
	private Hashtable attributes = null;

	/**
	 * Holds the caller's array reference as given, so later changes to that array show through
	 * this getter.
	 */
	private String[] cartridges = null;

	private String defaultUnitDisplayName = null;

	private String description = null;

	/**
	 * Null until set, so a null here is different from an empty array of relations.
	 */
	private RelationCtnr[] inboundRelations = null;

	private RelationCtnr[] outboundRelations = null;

	/**
	 * Defaults to false, so page caching stays disallowed unless it is set explicitly.
	 */
	private boolean pageCachingAllowed;

	private PreferenceCtnr[] preferences = null;

	/**
	 * Defaults to 0 until set, and the setter accepts any int without range checks.
	 */
	private int staticContentMaxAge = 0;

	/**
	 * @return the attributes
	 */
	public Hashtable getAttributes() {
		// Returns the stored table itself, so changes by the caller affect this container.
		return this.attributes;
	}

	/**
	 * @return the cartridges
	 */
	public String[] getCartridges() {
		return this.cartridges;
	}

	/**
	 * @return the defaultUnitDisplayName
	 */
	public String getDefaultUnitDisplayName() {
		return this.defaultUnitDisplayName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the inboundRelations
	 */
	public RelationCtnr[] getInboundRelations() {
		return this.inboundRelations;
	}

	/**
	 * @return the outboundRelations
	 */
	public RelationCtnr[] getOutboundRelations() {
		return this.outboundRelations;
	}

	/**
	 * Returns whether the page-level caching is allowed on domain level.
	 * 
	 * @return true if page-level caching is allowed, false otherwise
	 */
	public boolean getPageCachingAllowed() {
		return pageCachingAllowed;
	}

	/**
	 * @return the preferences
	 */
	public PreferenceCtnr[] getPreferences() {
		return this.preferences;
	}

	/**
	 * Returns the max age for caching of static content.
	 * 
	 * @return the max age for caching of static content
	 */
	public int getStaticContentMaxAge() {
		return staticContentMaxAge;
	}

	/**
	 * @param value
	 *                the attributes to set
	 */
	public void setAttributes(Hashtable value) {
		// Stores the reference without copying it, so the caller and this container share one
		// table.
		this.attributes = value;
	}

	/**
	 * @param values
	 *                the cartridges to set
	 */
	public void setCartridges(String[] values) {
		this.cartridges = values;
	}

	/**
	 * @param value
	 *                the defaultUnitDisplayName to set
	 */
	public void setDefaultUnitDisplayName(String value) {
		this.defaultUnitDisplayName = value;
	}

	/**
	 * @param value
	 *                the description to set
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * @param relations
	 *                the inboundRelations to set
	 */
	public void setInboundRelations(RelationCtnr[] relations) {
		this.inboundRelations = relations;
	}

	/**
	 * @param relations
	 *                the outboundRelations to set
	 */
	public void setOutboundRelations(RelationCtnr[] relations) {
		this.outboundRelations = relations;
	}

	/**
	 * @param values
	 *                the preferences to set
	 */
	public void setPreferences(PreferenceCtnr[] values) {
		this.preferences = values;
	}

	/**
	 * Sets the flag allowing page-level caching on domain level.
	 * 
	 * @param value
	 *                the value of the flag
	 */
	public void setPageCachingAllowed(boolean value) {
		pageCachingAllowed = value;
	}

	/**
	 * Sets the max age for caching of static content.
	 * 
	 * @param value
	 *                the max age to set
	 */
	public void setStaticContentMaxAge(int value) {
		this.staticContentMaxAge = value;
	}
}
