/*
 * Interface of the pipeline manager. For pipelet sets it lets callers register pipelet names, list
 * set infos and names, fetch and reload descriptors, and check whether a pipelet is registered.
 * For pipeline sets it lists infos by domain and cartridge, gets, sets and deletes pipeline
 * descriptors, looks up infos and pipelines by domain and name, and reloads or resets them.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetInfo;
import com.dralelor.beehive.core.rapi.pipeline.PipelineModificationException;

import java.util.Collection;

/**
 * API for the pipeline manager.
 */
public interface PipelineMgr extends Manager
{
	/**
	 * Constant name for this manager; interface fields are implicitly public, static and final.
	 */
	static final String REGISTRY_NAME = "PipelineMgr";
	
    public void registerPipelets(DPipeletSetIdentifier pipeletSetID, Collection<String> pipelets);

    public DPipeletSetInfo[] getPipeletSetInfos(String repositoryID);

    public Collection<String> getPipeletNames(DPipeletSetIdentifier pipeletSetID);

    public DPipelet getPipeletDescriptor(DPipeletSetIdentifier pipeletSetID, String pipeletName);

    public void reloadPipeletDescriptors();

    public boolean isPipeletRegistered(String pipeletName);

    public DPipelineSetInfo[] getPipelineSetInfos(Domain domain, String cartridgeName);

    public DPipelineInfo[] getPipelineInfos(DPipelineSetIdentifier pipelineSetID, String pipelineName);

    public DPipelineInfo[] getPipelineInfos(Domain domain, String pipelineName);

    public DPipeline getPipeline(DPipelineIdentifier pipelineID);

    /**
     * The two write methods, setPipeline and deletePipeline, declare
     * PipelineModificationException, the only checked exception in this interface.
     */
    public void setPipeline(DPipelineIdentifier pipelineID, DPipeline pipeline)
                                                                    throws PipelineModificationException;

    public void deletePipeline(DPipelineIdentifier pipelineID) throws PipelineModificationException;

    public DPipelineInfo lookupPipelineInfo(Domain domain, String pipelineName);

    /**
     * Returns a Pipeline, the type PipelineNode works with, rather than a DPipeline descriptor.
     */
    public Pipeline lookupPipeline(Domain domain, String pipelineName, String startNodeName);

    public void reloadPipelines(DPipelineSetIdentifier setIdentifier);

    public void reset();

    public void reloadPipeline(DPipelineIdentifier pipelineIdentifier);

    public boolean loadLocalizedPipelineDescriptors();
}
