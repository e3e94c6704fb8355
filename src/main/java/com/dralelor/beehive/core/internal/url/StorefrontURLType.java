package com.dralelor.beehive.core.internal.url;

import java.util.Collection;
import java.util.HashSet;

/**
 * Represents types of redirection entry to be stored in the database.
 */
public enum StorefrontURLType {
	/**
	 * Type codes are persisted, so changing one makes existing rows resolve to another type or
	 * fail in getByTypeCode.
	 */
	PIPELINE_ALIAS(1, "pipeline_alias", false,
			"StorefrontUrl_Pipeline"),
	CATEGORY_URL(2, "category_url", true,
			"StorefrontUrl_Category"),
	/**
	 * Only category and folder URLs are marked generated; pipeline aliases are not.
	 */
	FOLDER_URL(3, "folder_url", true, "StorefrontUrl_Folder");

	private int typeCode;
	private String name;
	private String stagingGroupName;
	private boolean generated;

	StorefrontURLType(int code, String name, boolean generated, String stagingGroupName) {
		this.typeCode = code;
		this.name = name;
		this.stagingGroupName = stagingGroupName;
		this.generated = generated;
	}

	/**
	 * Returns the type code which is stored in the database.
	 * 
	 * @return The type code.
	 */
	public Integer getTypeCode() {
		return typeCode;
	}

	public String getName() {
		return name;
	}

	public String getStagingGroupName() {
		return stagingGroupName;
	}

	/**
	 * Returns the corresponding enum instance for a particular type code which is stored in the database.
	 * 
	 * @param typeCode
	 *            A type code.
	 * @return The corresponding StorefrontURLType enum instance.
	 */
	public static StorefrontURLType getByTypeCode(int typeCode) {
		// Linear scan over three values; an unknown code throws rather than returning null.
		for (StorefrontURLType urlType : StorefrontURLType.values()) {
			if (urlType.getTypeCode() == typeCode) {
				return urlType;
			}
		}
		throw new IllegalArgumentException("Unknown StorefrontURL type code: " + typeCode);
	}

	/**
	 * Returns the types whose URLs are generated.
	 * 
	 * @return Collection of generated types.
	 */
	public static Collection<StorefrontURLType> generatedTypes() {
		// Builds a new set on each call, so callers may modify it freely.
		Collection<StorefrontURLType> generatedTypes = new HashSet<StorefrontURLType>();
		for (StorefrontURLType urlType : StorefrontURLType.values()) {
			if (urlType.generated) {
				generatedTypes.add(urlType);
			}
		}
		return generatedTypes;
	}
}
