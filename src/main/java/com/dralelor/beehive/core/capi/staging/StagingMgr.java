package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.rapi.staging.IdentificationException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

/**
 * Manager for staging processes and the staging database.
 */
public interface StagingMgr extends Manager
{

	/**
	 * Name of the manager registry entry for legacy support
	 */
	public static final String REGISTRY_NAME = "StagingMgr";

	/**
	 * Returns the current staging system type as defined in {@link com.dralelor.beehive.core.capi.staging.StagingSystemTypes}.
	 *
	 * @return The staging system type representing the deployment system type of this application.
	 */
	public String getStagingSystemType();

	/**
	 * Returns the database link name for synchronisation database connections. <br/>If the staging system of the server is only producing (no link will be used) this <code>null</code> will be returned.
	 * <strong>This method needs a transaction context. This transaction will be terminated at the end of this business method.</strong><br/>
	 *
	 * @return The database link name.
	 */
	public String getDatabaseLinkName();
	
	/**
	 * Returns the Editing Schema Name as defined in the configuration as Symbol, STAGING_EDITING_SCHEMA_NAME
	 * 
	 * @return The editing schema name.
	 */
	public String getEditingSchemaName();

	/**
	 * Determines, whether the staging database structur of the specified system type is installed (tables and sequences).
	 * <strong>This method needs a transaction context. This transaction will be terminated at the end of this business method.</strong><br/>
	 * 
	 * @param checkStagingSystemType The staging system type that should be checkt.
	 * @return <code>true</code>, if the staging structure is installed, <code>false</code> otherwise.
	 * @throws SystemException Is thrown when an unexpected error occured whil the database request.
	 */
	public boolean isStagingInitialized(String checkStagingSystemType) throws SystemException;

	/**
	 * Checks the PermissionID. If the secret does not match the generated secret, an IdentificationException will be thrown.
	 *
	 * @param permissionID The unique permission ID of this server. Only servers with the correct ID are allowed to start a staging process.
	 * @throws IdentificationException
	 * @throws SQLException
	 */
	public void checkPermissionID(String permissionID) throws IdentificationException, SQLException;

	/**
	 * Creates unique IDs to verify an approval server.
	 *
	 * @return An unique ID, to clearify you with the approver.
	 * @throws SQLException
	 */
	public String createPermissionID() throws SQLException;

	/**
	 * Fires an event to all publisher server to flush the cache. This event will be published via broadcast.
	 *
	 * @throws IOException Is thrown when an unexpected communication error occured while the request.
	 */
	public void fireRefreshCacheEvent() throws IOException;

	/**
	 * Fires an event to all publisher server to flush the cache for the given keys. This event will be published via broadcast.
	 *
	 * @throws IOException Is thrown when an unexpected communication error occured while the request.
	 */
	public void fireRefreshCacheEvent(Set<?> cacheKeys) throws IOException;

	/**
	 * Fires an event to all publisher server to switch the active file system directory. This may be used <em>only</em> in file system directory mode. This event will be published via broadcast.
	 *
	 * @throws IOException Is thrown when an unexpected communication error occured while the request.
	 */
	public void fireSwitchDirectoryEvent() throws IOException;

	/**
	 * Returns the current process component for the specified state. <strong>This method needs a transaction context. This transaction will be terminated at the end of this business method.</strong><br/>
	 *
	 * @param state The staging process state, that should be returned.
	 * @return The staging process component that is in this available state.
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 *          An unexpected error occured while fetching the the object.
	 * @throws FinderException  An error occurred while finding this object by an unexpected value.
	 */
	public StagingProcessComponent getStagingProcessComponentPO(StagingProcessComponentState state) throws SystemException, FinderException;

	/**
	 * Returns a long session based database connection. This connection shout be checked in/out to the pool immediatly when it's not needed anymore.
	 *
	 * @return A session based database connection.
	 * @throws SQLException Is thrown, when the creation of the database connection failed.
	 */
	public Connection getDBConnection() throws SQLException;

	/**
	 * Returns the name of the rollback segment fo use for staging processes. If this return value is <code>null</code>, no rollback segment should be created/deleted/used for the current design time.
	 *
	 * @return The name of the rollback segment the system should use for staging.
	 */
	public String getRollbackSegmentName();

	/**
	 * Returns an iterator with all related process components from the staging database for a given domain.
	 *
	 * @param domainRef The domain object where the domain id will be taken
	 * @return An iterator over all process components of the domain
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 *          An error occurred while the request to the existing staging database.
	 */
	public Iterator<?> createProcessComponentsIterator(Domain domainRef) throws SystemException;
	
	/** Returns the site name from the editing system. 
	 * 
	 * @param connection This is a mandatory connection; the caller is responsible for closing it.
	 * @param domainID The domain ID of the site.
	 * @return The site name.
	 * @throws SQLException
	 */
	public String getSiteNameFromEditingSystem(Connection connection, String domainID ) throws SQLException;
	
	/**
	 * Returns the entity bean name for the given staging table.
	 */
	public String getEntityBeanName(StagingTable stagingTableRef) throws SystemException, FinderException;
    
    /**
     * Analyzes the given database object.
     *
     * @param connection The database connection to use.
     * @param analyzeObjectName The name of the database object to analyze.
     * @throws SQLException If the analysis fails.
     */
    public void analyzeTable(Connection connection, String analyzeObjectName) throws SQLException;
    
    
    /**
     * Returns whether the editing system should be analyzed.
     *
     * @return <code>true</code> if the editing system should be analyzed.
     */
    public boolean getAnalyzeEditing();
    
    /**
     * Test the source; could be a staging group entityname or a staging table source
     * @param sourceName The entity name or the staging table source name
     * @return true if it is modified
     */
    public boolean isSourceModified(String sourceName);
    
    /**
     * Test the target; could be a staging group entityname or a staging table target
     * @param targetName The database table or file system filename
     * @param version 
     * @return true if it is modified
     */
    public boolean isTargetModified(String targetName, Integer version);
}
