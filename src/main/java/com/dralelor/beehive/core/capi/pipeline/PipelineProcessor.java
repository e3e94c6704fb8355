package com.dralelor.beehive.core.capi.pipeline;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;

import java.util.HashMap;

/**
 * The PipelineProcessor provides the engine to execute pipelines created
 * with the pipeline designer.
 *
 */
public interface PipelineProcessor extends Manager
{
    /** Name of this manager used for registry access */
    public static final String REGISTRY_NAME = "PipelineProcessor";

    /** 
     * This is a well known pipeline name, which will be executed if an
     * error occurs in another pipeline execution that didn't catch the
     * error on the application layer.
     * 
     */
    public static final String ERROR_PIPELINE_NAME = "Error";
    
    
    /** 
     * This is a well known pipeline name which needs to start with the system/
     * application prefix in order to be used as a system pipeline.
     * 
     */
    public static final String PREFIX_PIPELINE_NAME = "Prefix";

    /**
     * Executes a cartridge pipeline by looking it up in the module path of
     * the calling request.
     *
     * @param requesterDomain       the domain for whichp the pipeline should be executed
     * @param cartridgeID           the cartridge domain name in which the pipeline is located
     * @param name                  the name if the pipeline to execute
     * @param startName             the start node in the pipeline
     * @param viewType              the viewtype,
     * @param args                  the arguments
     *
     * @return PipelineResult       the pipeline result of the executed pipeline or null if non started
     */
    public PipelineResult executeCartridgePipeline(Domain requesterDomain, String cartridgeID,
                                                   String name, String startName,
                                                   int viewType, HashMap args)
    throws SystemException;


    /**
     * Executes the start node of the specified pipeline.
     *
     * @param requesterDomain       the domain for which the pipeline should be executed
     * @param name                  the name if the pipeline to execute
     * @param startName             the start node in the pipeline
     * @param viewType              the viewtype,
     * @param args                  the arguments
     *
     * @return PipelineResult       the pipeline result of the executed pipeline or null if non started
     */
    public PipelineResult executePipeline(Domain requesterDomain, String name, String startName,
                                          int viewType, HashMap args)
    throws SystemException;


    /**
     * Executes the start node of the specified pipeline.
     *
     * @param requesterDomain       the domain for which the pipeline should be executed
     * @param name                  the name if the pipeline to execute
     * @param startName             the start node in the pipeline
     * @param viewType              the viewtype,
     * @param args                  the arguments
     * @param ignoreLookup          flag to indicate if invisible pipelines
     *                              within the pipelinetree are allowed to start,
     *
     * @return PipelineResult       the pipeline result of the executed pipeline or null if non started
     */
    public PipelineResult executePipeline(Domain requesterDomain, String name, String startName,
                                          int viewType, HashMap args, boolean ignoreLookup)
    throws SystemException;

    /**
     * Executes the specified pipeline.
     *
     * @param requesterDomain       the domain for which the pipeline should be executed
     * @param name                  the name if the pipeline to execute
     * @param startName             the start node in the pipeline
     * @param viewType              the viewtype,
     * @param args                  the arguments
     *
     * @return PipelineResult       the pipeline result of the executed pipeline or null if non started
     */
    public PipelineResult executePipeline(Domain requesterDomain, String name, String startName,
                                          int viewType, HashMap args, HashMap reverseInputs, boolean ignoreLookup)
    throws SystemException;

    
    /**
     * Executes an error pipeline.
     * Looks up the pipeline as ordinary pipeline, and executes it if found.
     *
     * @param requesterDomain the domain in which the pipeline should be executed
     * @param errorPipelineName the name of the error pipeline
     * @param pdict the calling pipeline dictionary
     * @param pdictOut outparam for not merged nodes
     * @return PipelineResult of the error pipeline or null if error pipeline does not exist
     * @throws SystemException in case of errors
     */
    public PipelineResult executeErrorPipeline(Domain requesterDomain, String errorPipelineName, PipelineDictionary pdict, HashMap pdictOut)
        throws SystemException;


    /**
     * Tries starting a pipeline based on the given pipeline name, and if not found,
     * try both the given domain, and below the given explicit domain.
     *
     * @param requesterDomain the domain for the pipeline should be executed in
     * @param explicitDomain the domain for which the pipeline should be resolved
     * in addition to the requesterdomain.
     * @param pipelineName the pipeline name, must not be null
     * @param startNodeName the start node name, must not be null
     * @param pdict the pipeline dictionary, may be null
     *
     * @return PipelineResult, if executed, null otherwise
     * @throws SystemException in case of errors
     */
    public PipelineResult findAndExecutePipeline(Domain requesterDomain,
                                                 Domain explicitDomain,
                                                 String pipelineName,
                                                 String startNodeName,
                                                 HashMap pdict) throws SystemException;



    /**
     * Looks up the pipeline object represented by (pipe, domain). If the
     * pipeline is not available below the domain, we try to locate it in the
     * domain parents. If we find te pipeline there, we register the pipeline
     * to the original domain, since this is likely to happen again.
     *
     * @param domain
     * @param pipeName
     * @return Pipeline instance
     */
    public Pipeline getPipeline(Domain domain, String pipeName);

}
