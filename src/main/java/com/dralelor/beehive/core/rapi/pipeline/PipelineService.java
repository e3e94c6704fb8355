package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.Service;

import java.rmi.RemoteException;

/**
 * Remote API for access to pipeline data.
 */
public interface PipelineService extends Service {
    /**
     * This name is the key the service is registered and looked up under, so changing it breaks
     * clients that look it up.
     */
    public static final String SERVICE_NAME = "PipelineService";

    /**
	 * Retrieves an array of descriptors for all pipeline sets.
	 * @param domainName name of current domain
	 * @param localeId id of locale to use
	 * @return array of descriptors for all pipeline sets
	 * @throws RemoteException in case of remote exceptions
	 */
    public DPipelineSetInfo[] getPipelineSetInfos(String domainName, String localeId) throws RemoteException;
        
    /**
	 * Retrieves an array of descriptors for all pipelines in a set.
	 * @param pipelineSetIdentifier identifier of pipeline set
	 * @param localeId id of locale to use
	 * @return array of descriptors for all pipeline in a set
	 * @throws RemoteException in case of remote exceptions
	 */
    public DPipelineInfo[] getPipelineInfos(DPipelineSetIdentifier pipelineSetIdentifier, String localeId) throws RemoteException;
    
    /**
	 * Retrieves a pipeline by its identifier.
	 * @param pipelineIdentifier identifier of pipeline
	 * @return the pipeline for a given identifier
	 * @throws RemoteException in case of remote exceptions
	 */
    public DPipeline getPipeline(DPipelineIdentifier pipelineIdentifier) throws RemoteException;
    
    /**
     * Persisting the provided pipeline descriptor.
     * @param identifier identifier of pipeline
     * @param pipelineDesc the pipeline descriptor
	 * @throws RemoteException in case of remote exceptions
	 * @throws PipelineModificationException to indicate pipeline adaptation issues
     */
    public void setPipeline(DPipelineIdentifier identifier, DPipeline pipelineDesc) throws RemoteException, PipelineModificationException;
    
    /**
     * Deletes the pipeline with the given identifier.
     * @param identifier identifier of pipeline
     * @throws RemoteException in case of remote exceptions
     * @throws PipelineModificationException to indicate pipeline modification issues
     */
    public void deletePipeline(DPipelineIdentifier identifier) throws RemoteException, PipelineModificationException;
    
    /**
     * Reloads the pipeline given by an identifier.
     * @param identifier identifier of pipeline
     * @throws RemoteException in case of remote exceptions
     */
    public void reloadPipeline(DPipelineIdentifier identifier) throws RemoteException;

    /**
     * Reloads a set of pipelines specified by the identifier. In case the identifier is set to <code>null</code>
     * all pipelines of all pipeline sets will be reloaded.
     * @param setIdentifier set identifier to pick specific set of pipelines
     * @throws RemoteException in case of remote exceptions
     */
    public void reloadPipelines(DPipelineSetIdentifier setIdentifier) throws RemoteException;

    /**
	 * Returns an array of descriptors for all pipelet sets in a domain.
	 * @param domainName name of domain
	 * @return an array of descriptors for all pipelet sets in a domain
	 * @throws RemoteException in case of remote exceptions
	 */
    public DPipeletSetInfo[] getPipeletSetInfos(String domainName) throws RemoteException;
        
    /**
	 * Returns an array of descriptors for all pipelets in a pipeline set.
     * @param pipeletSetIdentifier identifier of pipeline set
	 * @return array of descriptors for all pipelets in a pipeline set
	 * @throws RemoteException in case of remote exceptions
	 */
    public DPipelet[] getPipelets(DPipeletSetIdentifier pipeletSetIdentifier) throws RemoteException;

    /**
     * Loads all pipelets (used on all nodes) 
     * @throws RemoteException in case of remote exceptions
     */
    public void reloadPipelets() throws RemoteException;
}
