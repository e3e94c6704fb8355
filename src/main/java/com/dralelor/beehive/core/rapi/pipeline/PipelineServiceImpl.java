package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineEvent;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgr;
import com.dralelor.beehive.core.rapi.common.ServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Service implementation class for the PipelineService interface.
 */
public class PipelineServiceImpl extends ServiceImpl implements PipelineService {
    
    /**
     * The name of the ACL used to grant access to manage pipelines.
     */
    public static final String MANAGE_PIPELINES = "MANAGE_PIPELINES";

    /**
	 * Retrieves an array of descriptors for all pipeline sets.
	 * @param domainName name of current domain
	 * @exception SystemException in case of system issues
	 * @return array of descriptors for all pipeline sets
	 * @throws SystemException 
	 */
    public DPipelineSetInfo[] getPipelineSetInfos(String domainName, String localeId) throws SystemException {
        
		// The manager is looked up on every call rather than cached, so each request sees whatever
		// manager is currently registered.
		NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");
        // The domain name is resolved to a Domain here; for the pipelet variant below, the raw
        // name is passed through instead.
        return pipelineMgr.getPipelineSetInfos(getDomainByName(domainName), localeId);
    }
    
    /**
	 * Retrieves an array of descriptors for all pipelines in a set.
	 * @param pipelineSetIdentifier identifier of pipelines set
	 * @param localeId ID of the current locale
	 * @exception SystemException in case of system issues
	 * @return array of descriptions for all pipelines in a set
	 * @throws SystemException 
	 */
    public DPipelineInfo[] getPipelineInfos(DPipelineSetIdentifier pipelineSetIdentifier, String localeId) throws SystemException {
        
        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");
        return pipelineMgr.getPipelineInfos(pipelineSetIdentifier, localeId);
    }
    
    /**
     * Retrieve a pipeline descriptor for one pipeline
     * @param pipelineIdentifier identifier of the requested pipeline
	 * @exception SystemException in case of system issues
	 * @return descriptor for the pipeine
	 * @throws SystemException 
     */
    public DPipeline getPipeline(DPipelineIdentifier pipelineIdentifier) throws SystemException {
        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");
        return  pipelineMgr.getPipeline(pipelineIdentifier);
    }

	/**
	 * Persisting the provided pipeline descriptor.
	 * 
	 * @param identifier
	 *            identifier of pipeline
	 * @param pipelineDesc
	 *            the pipeline descriptor
	 * @exception SystemException
	 *                in case of system issues
	 * @exception PipelineModificationException
	 *                if the pipeline cannot be modified
	 */
    public void setPipeline(DPipelineIdentifier identifier, DPipeline pipelineDesc) throws SystemException, PipelineModificationException {
        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");

        pipelineMgr.setPipeline(identifier, pipelineDesc);
    }

	/**
	 * Deletes the pipeline with the given identifier.
	 * 
	 * @param identifier
	 *            identifier of pipeline
	 * @exception SystemException
	 *                in case of system issues
	 */
    public void deletePipeline(DPipelineIdentifier identifier) throws SystemException, PipelineModificationException {
        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");
        
        pipelineMgr.deletePipeline(identifier);
    }

	/**
	 * Reloads a pipeline
	 * 
	 * @param identifier
	 *            identifier of pipeline
	 * @exception SystemException
	 *                in case of system issues
	 */
    public void reloadPipeline(DPipelineIdentifier identifier) throws SystemException {

    	PipelineEvent event = null;
    	Vector<DPipelineIdentifier> ids = null;
        event = new PipelineEvent("reloadPipelines");
        // A null identifier fires no event and raises no error, so the call silently does nothing.
        if (identifier != null) {
            ids = new Vector<DPipelineIdentifier>();
            ids.addElement(identifier);
            event.setIdentifiers(ids);
            Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Fire reload pipeline event for " + ids );
        
            try {
                // Distribution to the other nodes is done through the event manager under the
                // "pipeline" channel; an I/O failure is logged and rethrown as a SystemException
                // with the same message.
                EventMgrImpl.getInstance().distributeEvent(event, "pipeline");
            }
            catch (IOException io) {
                Logger.log( LogScope.ERROR, "core", this, "core.Exception", io );
                throw new SystemException(io.getMessage());
            }
        }
    }

	/**
	 * Reloads a set of pipelines specified by the passed set identifier. In
	 * case the identifier is set to <code>null</code> all pipelines of all
	 * pipeline sets will be reloaded.
	 * 
	 * @param setIdentifier
	 *            set identifier to pick specific set of pipelines
	 * @exception SystemException
	 *                in case of system issues
	 */
    public void reloadPipelines(DPipelineSetIdentifier setIdentifier) throws SystemException {

    	PipelineEvent event = null;
    	Vector<DPipelineSetIdentifier> ids = null;
        event = new PipelineEvent("reloadPipelineSets");
        // With a null identifier the event carries no identifiers, which receivers treat as a
        // reload of all pipeline sets.
        if (setIdentifier != null) {
            ids = new Vector<DPipelineSetIdentifier>();
            ids.addElement(setIdentifier);
            event.setIdentifiers(ids);
            Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Fire reload pipeline sets event for " + ids );
        }
        else {
        	Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Fire reload all pipeline sets event...." );
        }
        try {
            EventMgrImpl.getInstance().distributeEvent(event, "pipeline");
        }
        catch (IOException io) {
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", io );
            throw new SystemException(io.getMessage());
        }
    }

	/**
	 * Returns an array of descriptors for all pipelet sets in a domain.
	 * 
	 * @param domainName
	 *            name of current domain
	 * @exception SystemException
	 *                in case of system issues
	 * @return array of descriptions for all pipelet sets in a domain
	 * @throws SystemException
	 */
    public DPipeletSetInfo[] getPipeletSetInfos(
    	String domainName ) 
		throws SystemException {

        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");
        return pipelineMgr.getPipeletSetInfos(domainName);
    }
    
	/**
	 * Returns an array of descriptors for all pipelets in a pipeline set
	 * 
	 * @param pipeletSetIdentifier
	 *            identifier of pipelets set
	 * @exception SystemException
	 *                in case of system issues
	 * @return array of descriptions for all pipelets in a set
	 * @throws SystemException
	 */
    public DPipelet[] getPipelets(
    	DPipeletSetIdentifier pipeletSetIdentifier ) 
    	throws SystemException {
        
        NamingMgr registry = NamingMgr.getInstance();
        PipelineMgr pipelineMgr = (PipelineMgr) registry.lookupManager("PipelineMgr");

        ArrayList<DPipelet> result = new ArrayList<DPipelet>();
        String name;
        // Any failure while iterating stops collection and is only logged, so the caller receives
        // the descriptors gathered so far, possibly an empty array, and no exception.
        try {
            Iterator e = pipelineMgr.getPipeletNames(pipeletSetIdentifier).iterator();
            while (e.hasNext()) {
                name = (String) e.next();
                result.add( pipelineMgr.getPipeletDescriptor(pipeletSetIdentifier, name));
            }
        }
        catch (Exception ex) {
            Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", ex );
        }
        
        // The result is presized to the list length, so toArray fills and returns this same array.
        DPipelet[] array = new DPipelet[result.size()];
        return result.toArray(array);
    }

	/**
	 * Triggers reload of all pipelets on all application servers.
	 * 
	 * @exception SystemException
	 *                in case of system issues
	 */
	public void reloadPipelets() throws SystemException {

		PipelineEvent event = null;
		// The event carries no identifiers, so every pipelet on every receiving node is reloaded.
		event = new PipelineEvent("reloadPipelets");
		try {
			EventMgrImpl.getInstance().distributeEvent(event,
					"pipeline");
		} catch (IOException io) {
			Logger.log(LogScope.ERROR, "core", this,
					"core.Exception", io);
			throw new SystemException(io.getMessage());
		}
	}

    /**
     * Utility method to get the passed named domain.
     * @param aDomainName the name of the domain.
     * @return the named Domain
     * @exception SystemException if the domain cannot be found.
     */
    private Domain getDomainByName(String aDomainName) throws SystemException {
        DomainMgr dMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        // The domain manager's result is returned as is, without checking for null, despite the
        // documented exception.
        return dMgr.getDomainByName(aDomainName);
    }
}
