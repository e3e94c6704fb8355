package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;

/**
 * This class represents a pipeline jump node in a pipeline graph.
 *
 */
public class JumpNode extends PipelineNode
{
    /**
     * Name of the pipeline to jump to. May be <code>null</code> if the dictionaryKey is set.
     */
    private String pipelineName;

    /**
     * Key used to resolve the pipeline name from the pipeline dictionary. May be <code>null</code> if pipelineName is set.
     */
    private String dictionaryKey;

    /**
     * The constructor for JumpNode
     *
     * @param aPipeline The owning pipeline
     * @param node the node representation
     */
    public JumpNode(Pipeline aPipeline, DJumpNode node)
    {
        super(aPipeline, node);
        // Either value may be null; isValid() requires at least one of them.
        setPipelineName(node.getStartNameRef());
        setDictionaryKey(node.getStartNameKey());
    }

    /**
     * Sets the name of the pipeline this node jumps to when executed.
     *
     * @param aPipelineName  The pipeline name.
     * @see #getPipelineName
     */
    public void setPipelineName(String aPipelineName)
    {
        this.pipelineName = aPipelineName;
    }

    /**
     * Returns the pipeline name.
     *
     * @return The pipeline to jump to.
     * @see #setPipelineName
     */
    public String getPipelineName()
    {
        return this.pipelineName;
    }

    /**
     * Sets the dictionary key used to get the pipeline name from the pipeline dictionary.
     *
     * @param aDictionaryKey The dictionary key.
     * @see #getDictionaryKey
     */
    public void setDictionaryKey(String aDictionaryKey)
    {
        this.dictionaryKey = aDictionaryKey;
    }

    /**
     * Returns the dictionary key used to get the pipeline name from the pipeline
     * dictionary.
     *
     * @return The dictionary key.
     * @see #setDictionaryKey
     */
    public String getDictionaryKey()
    {
        return this.dictionaryKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        // One way to reach a target is required: a fixed pipeline name, a dictionary key, or both.
        return super.isValid() && ((this.pipelineName != null) || (this.dictionaryKey != null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Transition executeNode(Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException
    {
        // This logs only the fixed name; a target resolved from the dictionary is not shown here.
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Jumping to pipeline: " + this.pipelineName);

        String targetName = this.pipelineName;
        if (this.dictionaryKey != null)
        {
            // When a fixed name exists as a fallback, a missing dictionary entry is looked up
            // without error messages.
            boolean enableErrorMessages = (targetName == null);
            Object o = ((PipelineDictionaryImpl) dictionary).get(this.dictionaryKey, enableErrorMessages);
            if (o != null)
            {
                if (o instanceof String)
                {
                    // A dictionary value that is a string overrides the fixed pipeline name; a
                    // value of any other type is only logged and the fixed name is kept.
                    targetName = (String) o;
                }
                else
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Dictionary object '" + this.dictionaryKey + "' is not a string");
                }
            }
        }

        StartNode startNode = null;

        if (targetName != null)
        {
            // The pipeline search domain prefers CurrentPipelineSearchDomain and falls back to
            // CurrentDomain; a value of the wrong type fails the cast.
            Domain pipelineSearchDomain = (Domain) (dictionary.get("CurrentPipelineSearchDomain") != null ?
                    dictionary.get("CurrentPipelineSearchDomain") :
                    dictionary.get("CurrentDomain"));

            startNode = this.getStartNode(targetName, pipelineSearchDomain);
        }

        if (startNode == null)
        {
            // Raised both when no target name could be found and when the name matches no start
            // node.
            throw new PipelineExecutionException("Invalid jump target: " + targetName);
        }

        // The target runs inside the current context pipeline, and its resulting transition is
        // returned as this node's outcome.
        Transition transition = contextPipeline.executeNode( domain, startNode, dictionary, request);

        Pipeline jumpPipeline = startNode.getPipeline();

        // trigger the onJumpPipeline event
        DebuggingService.getInstance().onJumpPipeline(domain, contextPipeline, jumpPipeline, this, dictionary, request);

        // if enabled, log custom pipelines jumping into system pipelines,
        // except for the Error system pipeline
        if (APIViolationLogger.isEnabled() && (!contextPipeline.isSystemPipeline() && jumpPipeline.isSystemPipeline() && !"Error".equals(jumpPipeline.getName())))
        {
            // This only logs the call; the jump has already run and is not stopped.
            APIViolationLogger.logPipelineCallViolation(contextPipeline.getCartridgeName() + "/" + contextPipeline.getName(),
                    "ERROR: custom pipeline jumps to system pipeline", jumpPipeline.getCartridgeName() + "/" + jumpPipeline.getName());
        }
        return transition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("[JumpNode]\n")
                                  .append("id:         ").append(this.getNodeID()).append('\n')
                                  .append("start name: ").append(this.getPipelineName()).append('\n')
                                  .append("dict. key:  ").append(this.getDictionaryKey()).append('\n')
                                  .toString();
    }
}
