package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.rapi.staging.StagingContent;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Looked up through NamingMgr under REGISTRY_NAME.
 */
public interface StagingProcessMgr extends Manager
{
	final public static String REGISTRY_NAME = "StagingProcessMgr";

	public StagingProcess createStagingProcess(String name, StagingContent stagingContent, String sourceSystemName, String targetSystemName) throws CreateException;

	public Collection<? extends StagingProcessComponent> getStagingProcessComponents(Domain staginDomain);

	public void copyStagingProcess(String uuid) throws SQLException;

	public boolean isStagingInitialized(String sysName);

	public boolean isDomainReplicated(String domainName, String targetSystemName);
	
	public String getDomainNameFromEditingSystem(String editingSystemName) throws SQLException;

	public String getSiteNameFromEditingSystem(String editingSystemName) throws SQLException;
	
	/**
	 * Returns StagingProcess by given UUID.
	 * 
	 * @param uuid UUID of staging process which should be found
	 * 
	 * @return specified Staging Process if found, otherwise null is returned
	 */
	public StagingProcess getStagingProcessByUUID(String uuid);
	
	/**
	 * Gets the most current Staging Process, independent of status or objectType.
	 */
	public StagingProcess getCurrentStagingProcess();

	public StagingProcess getCurrentCodeStagingProcess(String codeVersionID);

	public StagingProcess getPreviousCodeStagingProcess(String codeVersionID);

	public StagingProcess getCurrentCodeStagingProcess();

	public StagingProcess getPreviousStagingProcess();

	/**
	 * The varargs groups parameter may be passed with no groups at all.
	 */
	public StagingProcess getLastStagingProcess(Domain domain, String processMode, StagingGroup ... groups);

	public StagingProcess getPreviousCodeStagingProcess();

	/**
	 * reverseOrder selects the iteration order of the returned processes.
	 */
	public Collection<? extends StagingProcess> createStagingProcessCollection(StagingGroup group, boolean reverseOrder);
	
	public StagingProcessComponent getStagingProcessComponent(StagingProcess process, String objectType, String objectUUID);
	
	/**
	 * Returns StagingProcesses by given target system and status.
	 * 
	 * @param targetSystem target system of the staging processes
	 * @param status status of the staging processes
	 * 
	 * @return all found staging processes
	 */
	public Collection<? extends StagingProcess> getStagingProcesses(String targetSystem, StagingState status);

	/**
	 * remove staging process.
	 * 
	 * @param process
	 * @throws RemoveException 
	 */
	public void removeStagingProcess(StagingProcess process) throws RemoveException;
	
	public void initializeStagingContext(StagingProcess currentStagingProcess, StagingContext stagingContext) throws StagingProcessException;

	public boolean compileInvalidObjets();
	
	/**
	 * Compare the structures of two db views.
	 * 
	 * @param viewName1
	 * @param viewName2
	 */
	public boolean compareViews(String viewName1, String viewName2);
	
	/*
	 *  Get table/view fields from system table 
	 */
	public String getColumnNames(Connection conn, String tableOrViewName) throws SQLException;
}
