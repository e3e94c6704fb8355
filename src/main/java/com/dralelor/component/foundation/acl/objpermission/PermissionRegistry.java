package com.dralelor.component.foundation.acl.objpermission;

import com.dralelor.beehive.core.capi.common.Manager;

import java.util.List;

/**
 * This class defines permissions.
 */

public interface PermissionRegistry extends Manager
{
	/** The format specific name of the functional permission XML file. */
	public static final String FUNC_XML_FIlE_NAME = "functional-permissions.xml";
	/** The name of the xsd file used for validations of functional permission definition files. */
	public static final String FUNC_SCHEMA_FIlE_NAME = "functionalpermission.xsd";
	/** The key of the manager for lookups. */
	public static final String REGISTRY_NAME = "PermissionRegistry";

    /**
     * Reads the functional permission definitions.
     */
    void reset();

	/**
	 * Returns all all defined functional permission definitions.
	 * @return a {@code List<FunctionalPermissionDefinition>}
	 */
	List<FunctionalPermissionDefinition> getFunctionalPermissionDefinitions();

	/**
	 * Returns all all defined functional permission definitions for the given scopes: {@code Organization} or {@code Site}.
	 * @param scope the scope
	 * @return a {@code List<FunctionalPermissionDefinition>} containing the definitions matching the scopes
	 */
	List<FunctionalPermissionDefinition> getFunctionalPermissionDefinitions(String scope);

	/**
	 * Returns the functional permission definition for the given permission id.
	 * @param permissionID the permission ID
	 * @return the permission definition
	 */
	FunctionalPermissionDefinition getFunctionalPermissionDefinition(String permissionID);

}
