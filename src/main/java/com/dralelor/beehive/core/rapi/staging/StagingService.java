/*
 * Remote service contract for staging work keyed by domain name and staging group name. It covers
 * running staging, iterating process components, checking a domain, running a pipeline either with
 * a returned Map or without one, copying a staging process between two domains, and asking whether
 * a staging process is running. Every method declares RemoteException, and all but
 * isStagingProcessRunning also declare IdentificationException and SQLException.
 */
package com.dralelor.beehive.core.rapi.staging;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface StagingService extends com.dralelor.beehive.core.rapi.common.Service
{
  public static final String SERVICE_NAME = "StagingService";

  public void processStaging( String domainname, String stagingGroupName, HashMap additionalInfo) throws RemoteException, IdentificationException, SQLException;

  public Iterator createProcessComponentsIterator( String domainname, String stagingGroupName) throws RemoteException, IdentificationException, SQLException;

  public boolean doesDomainExists( String domainname, String stagingGroupName) throws RemoteException, IdentificationException, SQLException;

  public void executeAsyncPipeline( String domainname, String stagingGroupName, String pipelineName, String startNodeName, Map viewcontext) throws RemoteException, IdentificationException, SQLException;

  public void copyStagingProcess( String sourcedomainname, String destinationdomainname) throws RemoteException, IdentificationException, SQLException;

  /**
   * Unlike executeAsyncPipeline, which returns nothing, this method hands a Map back to the
   * caller.
   */
  public Map executePipeline( String domainname, String stagingGroupName, String pipelineName, String startNodeName, Map viewcontext) throws RemoteException, SQLException, IdentificationException;
  
  public boolean isStagingProcessRunning() throws RemoteException;
}
