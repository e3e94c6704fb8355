package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * Stores the data of a replication target system. The system is identified by the cluster id.
 */
@ORMClass( factoryClass=TargetSystemPOFactory.class)
public class TargetSystemPO extends PersistentObjectPO
{
	/**
	 * The name of the target system.
	 */
	@ORMAttribute(columnType="VARCHAR(50)",required=true, defaultValue="LiveSystem")
	public static AttributeAccessor<String> name;
	
	/**
	 * The cluster id of the target system.
	 */
	@ORMAttribute(columnType="VARCHAR(50)",required=true)
	public static AttributeAccessor<String> clusterID;

	/**
	 * The URL of the web server of the target system.
	 */
	@ORMAttribute(columnType="VARCHAR(100)",required=true)
	public static AttributeAccessor<String> webServerUrl;
	
	/**
	 * The name of the server group to which the target system belongs.
	 */
	@ORMAttribute(columnType="VARCHAR(20)",defaultValue="BOS")
	public static AttributeAccessor<String> serverGroup;

	/**
	 * The version number used to determine the compatibility of the source and target system.
	 */
	@ORMAttribute(columnType="VARCHAR(20)",required=true)
	public static AttributeAccessor<String> versionNumber;

	
	/* Business API */


	/**
	 * Returns if the given Target System Version matches the active one
	 * 
	 * @return	True if this version matches the active - false otherwise
	 */
	public boolean isActive() {
		// Delegates to the registered manager, so the comparison uses the version of the schema
		// this code runs against.
		TargetSystemMgr mgr = (TargetSystemMgr) NamingMgr.getInstance().lookupManager(TargetSystemMgr.REGISTRY_NAME);
		return mgr.isActive(this);
	}

	/**
	 * Returns the name of this target system
	 * 
	 * @return	The name
	 */
	public String getName() {
		return name.get(this);
	}

	/**
	 * Returns the unique identifier for the cluster that this Target System is in
	 * 
	 * @return	Cluster ID of this target system
	 */
	public String getClusterID() {
		return clusterID.get(this);
	}

	/**
	 * Returns the web server URL for this target system
	 * 
	 * @return	Web Server URL of this target system
	 */
	public String getWebServerUrl() {
		return webServerUrl.get(this);
	}

	/**
	 * Sets the web server URL for this target system
	 * 
	 * @param	aValue	web server URL
	 */
	public void setWebServerUrl(String aValue) {
		webServerUrl.set(this, aValue);
	}

	/**
	 * Returns the server group for this target system
	 * 
	 * @return	server group of this target system
	 */
	public String getServerGroup() {
		return serverGroup.get(this);
	}

	
	/**
	 * Sets the server group for this target system
	 * 
	 * @param	aValue	server group for this target system
	 */
	public void setServerGroup(String aValue) {
		serverGroup.set(this, aValue);
	}

	/**
	 * Returns the version number used by this target system
	 * 
	 * @return	version number used by this target system
	 */
	public String getVersionNumber() {
		return versionNumber.get(this);
	}
	
	
	/**
	 * Sets the version number used by this target system
	 * 
	 * @param	aValue	version number for this target system
	 */
	public void setVersionNumber(String aValue) {
		versionNumber.set(this, aValue);
	}

}
