package com.dralelor.component.foundation.acl.objpermission;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.component.foundation.acl.objpermission.binding.JAXFunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.binding.JAXFunctionalPermissionDefinitions;
import com.dralelor.component.foundation.xml.XMLBindingHandler;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;
import com.dralelor.component.foundation.xml.XMLValidationErrorHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.validation.Schema;

/**
 * This class defines permissions.
 */

public class PermissionRegistryImpl extends ManagerImpl implements PermissionRegistry
{
	// small synchronized singleton - no need for a static inner class
	private static PermissionRegistryImpl instance = null;

	// list of functional permission definitions for the current configuration
	private List<FunctionalPermissionDefinition> funcDefinitions;
	// holds the same definitions reachable via the permission ID as key
	private Map<String, FunctionalPermissionDefinition> idToFuncDefinition;
	// cache schema obj
	private Schema funcSchema;

	/**
	 * Constucor
	 */
	private PermissionRegistryImpl()
	{
		// Loading the definitions runs inside the constructor, so a missing or invalid file makes
		// getInstance throw and leaves the instance null.
		initialize();
	}
	
	/**
	 * Static/singleton helper method for obtaining the singleton registry instance
	 *
	 * @return the registry instance
	 */
	public static synchronized PermissionRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new PermissionRegistryImpl();
		}

		return instance;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.acl.objpermission.PermissionRegistry#reset()
	 */
    @Override
	public synchronized void reset()
	{
		readFunctionalPermissions();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.acl.objpermission.PermissionRegistry#getFunctionalPermissionDefinitions()
	 */
	@Override
	public List<FunctionalPermissionDefinition> getFunctionalPermissionDefinitions()
	{
		// Returns the internal list itself; a reset replaces it with a new list.
		return funcDefinitions;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.acl.objpermission.PermissionRegistry#getFunctionalPermissionDefinition(java.lang.String)
	 */
	@Override
	public FunctionalPermissionDefinition getFunctionalPermissionDefinition(String permissionID)
	{
		return idToFuncDefinition.get(permissionID);
	}

	/* (non-Javadoc)
	 * @see com.dralelor.component.foundation.acl.objpermission.PermissionRegistry#getFunctionalPermissionDefinitions(java.lang.String)
	 */
	@Override
	public List<FunctionalPermissionDefinition> getFunctionalPermissionDefinitions(String scope)
	{
		List<FunctionalPermissionDefinition> result = new ArrayList<FunctionalPermissionDefinition>();
		// Any scope other than the two known ones yields an empty list rather than an error.
		if( FunctionalPermissionDefinition.ORGANIZATION_SCOPE.equals(scope) || FunctionalPermissionDefinition.SITE_SCOPE.equals(scope) )
		{
			for(FunctionalPermissionDefinition def : funcDefinitions)
			{
				if(def.getScope().equals(scope))
				{
					result.add(def);
				}
			}
		}
		return result;
	}

	private void readFunctionalPermissions()
	{
		File file = new File(FileUtils.getDirectoryFromSystemAsFile("PERMISSIONDEF_DIR_ENTITY"), FUNC_XML_FIlE_NAME);
		// A missing or unreadable file fails hard; there is no fallback to an empty registry.
		if (!file.exists() || !file.canRead())
		{
			throw new RuntimeException("Couldn't find functional permission definitions at: " + file.getAbsolutePath());
		}

		XMLValidationErrorHandler handler = new XMLValidationErrorHandler();
		// Validation runs before unmarshalling, so a file that breaks the schema is rejected
		// before any definition is added.
		XMLSchemaUtils.validate(file, funcSchema, handler);
		if (!handler.isValidXML()) {
			throw new RuntimeException("XML file '" + file.getAbsolutePath() + "' does not match XML schema '" + FUNC_SCHEMA_FIlE_NAME + "'");
		}

		readFunctionalPermission(file);
	}

	private void readFunctionalPermission(File file)
	{
		JAXFunctionalPermissionDefinitions jConfig = null;
		try
		{
			jConfig = (JAXFunctionalPermissionDefinitions) XMLBindingHandler.unmarshal("com.dralelor.component.foundation.acl.objpermission.binding", funcSchema,
					file);
		}
		catch (SystemException ex)
		{
			throw new SystemException("Error reading XML functional permission definitions from file'" + file.getAbsolutePath() + "'!", ex);
		}

		// Each load fills new collections, which replace the previous ones only when complete, so a
		// reset drops what the file no longer holds.
		List<FunctionalPermissionDefinition> definitions = new ArrayList<FunctionalPermissionDefinition>();
		Map<String, FunctionalPermissionDefinition> idToDefinition = new HashMap<String, FunctionalPermissionDefinition>();

		// look if file contains a functional permission definition that already exists
		// if so log and skip
		for (JAXFunctionalPermissionDefinition jDefinition : jConfig.getFunctionalPermissionDefinition())
		{
			String permID = jDefinition.getPermissionId();
			
			// The first definition for an id in the file wins; later duplicates are logged and
			// skipped.
			if (idToDefinition.containsKey(permID))
			{
				Logger.log(LogScope.DEBUG, "FunctionalPermissionDefinitions", this, "core.Debug", "Duplicate functional permission definition '" + permID + "' in file "
						+ file.getAbsolutePath());
				continue;
			}

			FunctionalPermissionDefinition definition = new FunctionalPermissionDefinition(jDefinition);
			definitions.add(definition);
			idToDefinition.put(permID, definition);
		}
		this.funcDefinitions = definitions;
		this.idToFuncDefinition = idToDefinition;
	}

	private void initialize()
	{
		// The schema must be loaded before reset, because validation and unmarshalling both use
		// it.
		funcSchema = XMLSchemaUtils.getXMLSchema(FUNC_SCHEMA_FIlE_NAME);
		reset();
	}
}
