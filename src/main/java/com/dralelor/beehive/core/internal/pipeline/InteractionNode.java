package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.TemplateExecutionException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.internal.forms.FormsImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceSensor;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.beehive.core.internal.template.TemplateExecutionConfig;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;

import javax.servlet.ServletException;

/**
 * The pipeline interaction node.
 *
 */
public class InteractionNode extends PipelineNode
{
    /**
     * The next start node ID.
     */
    private String nextStartNodeID;

    /**
     * The start node to continue with.
     */
    private StartNode nextStartNode;

    /**
     * The template to render.
     */
    private String template;

    /**
     * The template dynamic flag indicates if the template field is dynamic or not.
     */
    private boolean dynamic = false;

    /**
     * The buffering flag indicates if the rendered template shall be buffered or sent directly
     * back to the client without buffering.
     */
    private boolean buffered = true;

    /**
     * The default transaction mode.
     */
    private static final int DEFAULT_TRANSACTIONFLAG = 1;

    /**
     * The transaction mode of this node.
     */
    private int transactionMode = DEFAULT_TRANSACTIONFLAG;

    /**
     * Creates an interaction node. The
     * node is associated with the specified pipeline.
     *
     * @param aPipeline The pipeline.
     * @param node The node representation
     */
    public InteractionNode(Pipeline aPipeline, DInteractionNode node)
    {
        super(aPipeline, node);

        // Template settings are copied only when the node description carries a template;
        // otherwise the template stays null, dynamic stays false and buffered stays true, so
        // isValid() reports the node as invalid.
        if(node.getTemplate() != null)
        {
            this.setTemplate(node.getTemplate().getTemplateName());
            setTemplateDynamic(node.getTemplate().isDynamic());
            setTemplateBuffered(node.getTemplate().isBuffered());
        }
    }

    /**
     * Sets the template.
     *
     * @param aTemplateName The template name.
     */
    public void setTemplate(String aTemplateName)
    {
        this.template = aTemplateName;
    }

    /**
     * Returns the template.
     *
     * @return The template.
     */
    public String getTemplate()
    {
        return this.template;
    }

    /**
     * Sets the template dynamic flag.
     *
     * @param aFlag <code>true</code> if the template is dynamic, false otherwise.
     */
    public void setTemplateDynamic(boolean aFlag)
    {
        this.dynamic = aFlag;
    }

    /**
     * Returns as <code>boolean</code> whether or not the template field is dynamic.
     *
     * @return A <code>boolean</code> reflecting the state of the template.
     */
    public boolean isTemplateDynamic()
    {
        return this.dynamic;
    }

    /**
     * Sets the template buffered flag.
     *
     * @param aFlag <code>true</code> if the template is buffered, false otherwise.
     */
    public void setTemplateBuffered(boolean aFlag)
    {
        this.buffered = aFlag;
    }

    /**
     * Returns as <code>boolean</code> whether or not the template output should be buffered.
     *
     * @return A <code>boolean</code> reflecting the state of the buffered flag.
     */
    public boolean isTemplateBuffered()
    {
        return this.buffered;
    }

    /**
     * Sets the start node to continue with.
     *
     * @param aNode The start node.
     */
    public void setNextStartNode(StartNode aNode)
    {
        this.nextStartNode = aNode;
    }

    /**
     * Returns the start node to continue with.
     *
     * @return The start node.
     */
    public StartNode getNextStartNode()
    {
        return this.nextStartNode;
    }


    /**
     * Sets the transaction mode of this node.
     *
     * @param aTransactionMode The transaction mode.
     */
    public void setTransactionMode(int aTransactionMode)
    {
        // Only modes 0 and 1 are accepted; any other value is logged and the current mode is kept,
        // so a bad value never replaces the default of 1.
        if ((aTransactionMode != 0) &&
            (aTransactionMode != 1))
        {
            log("Invalid transaction mode '" + aTransactionMode + "'");
        }
        else
        {
            this.transactionMode = aTransactionMode;
        }
    }

    /**
     * Sets the transaction mode of this node.
     *
     * @param aTransactionModeString The transaction mode string
     */
    public void setTransactionMode(String aTransactionModeString)
    {
        if (aTransactionModeString != null)
        {
            // The mode becomes the index of the matching flag name, compared without regard to
            // case, so the order of TRANSACTION_FLAGS decides the numeric mode.
            for (int i = 0; i < TransactionFlags.TRANSACTION_FLAGS.length; i++)
            {
                if (aTransactionModeString.equalsIgnoreCase(TransactionFlags.TRANSACTION_FLAGS[i]))
                {
                    this.transactionMode = i;
                    return;
                }
            }
        }
        // Reached for null or for a string matching no flag name; the current mode is left
        // unchanged.
        error("Invalid transaction mode '" + aTransactionModeString + "'");
    }

    /**
     * Returns the transaction mode of this node.
     *
     * @return The transaction mode.
     */
    public int getTransactionMode()
    {
        return this.transactionMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        // A dynamic node may have a null template field here, since its template can already be
        // set in the dictionary at execution time.
        return super.isValid() && ((this.template != null) || this.dynamic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Transition executeNode(Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException
    {
        long nodeStartTime = 0;
        boolean profilingEnabled = PerformanceMgrImpl.getInstance().isProfilingMode(1);

        // The start time is taken whether or not profiling is on, because the performance log
        // below always records the duration.
        nodeStartTime = System.currentTimeMillis();

        // prepare the output and render the template
        Request dwrequest = Request.getCurrent();
        ServletRequest servletRequest = dwrequest.getServletRequest();
        SessionImpl session = (SessionImpl) dwrequest.getSession();

        // notify profiler
        if (profilingEnabled)
        {
            servletRequest.setAttribute("com.dralelor.pipelineProfiler.contextName", contextPipeline.getName());
            servletRequest.setAttribute("com.dralelor.pipelineProfiler.pipelineName", getPipeline().getName());
            servletRequest.setAttribute("com.dralelor.pipelineProfiler.nodeId", this.getNodeID());
        }

        // backup the pipeline dictionary if necessary
        if (this.nextStartNode != null)
        {
            ((PipelineDictionaryImpl) dictionary).getCallState().setContinueStartName(this.getPipeline().getName() + '-' + this.nextStartNode.getName());
            ((PipelineDictionaryImpl) dictionary).getCallState().setContinueStartNode(this.nextStartNode);

            // pages linking to continuation paths must not be cached
            dwrequest.getServletResponse().preventPageCaching();

            // A failure to store the dictionary is only logged, so the page still renders, but
            // continuing from it later may find no stored dictionary.
            try
            {
                PipelineDictionaryStore store = session.getPipelineDictionaryStore();
                store.putPipelineDictionary(dictionary);
                Logger.logDebug("core", this, "core.StorePipelineDictionary",
                                Integer.valueOf(((PipelineDictionaryImpl) dictionary).getPipelineDictionaryID()));
            }
            catch (SystemException rex)
            {
                Logger.logError("core", this, "core.StorePipelineDictionaryException", rex);
            }
        }

        // apply transaction mode
        if (transactionMode == 0)
        {
            // Mode 0 begins a transaction before rendering; mode 1, the default, begins none.
            request.beginTransaction(this, dictionary);
        }

        // get template and instantiate pipeline dictionary's template field
        if (!this.dynamic)
        {
            // A static template always replaces whatever template the dictionary already holds.
            dictionary.setTemplate(new TemplateIdentifier(this.getTemplate()));
        }
        else if (dictionary.getTemplate() == null)
        {
            // A dynamic template is resolved only when the dictionary has no template yet, by
            // evaluating the template field as an expression against the dictionary; a template
            // already placed there wins.
            String templateName = dictionary.getWithExpr(this.getTemplate()).toString();
            dictionary.setTemplate(new TemplateIdentifier(templateName));
        }

        // This guard matters for dynamic nodes, where the dictionary may still lack a template.
        if (dictionary.getTemplate() == null)
        {
            throw new SystemException("No template set for interaction node.");
        }

        // Buffering has to be set on the response before the template writes any output.
        Request.getCurrent().getServletResponse().enableBufferedOutput(this.buffered);

        // bind the forms to represent and contain the input/output data
        FormsImpl.getForms(session).rebind();

        // save current pipeline dictionary contents
        Object state = ((PipelineDictionaryImpl) dictionary).captureDictValues();

        // Kept outside the try so the finally block cleans up only a config that was actually
        // created.
        TemplateExecutionConfig tec = null;
        // render the template with the request dictionary
        try
        {
            TemplateMgr templateMgr = (TemplateMgr) NamingMgr.getInstance().lookupManager("TemplateMgr");

            // render the template using the pipeline dictionary
            dwrequest.getServletResponse().setDefaultContentType("text/html");
            if (profilingEnabled)
            {
                String templatePath = dictionary.getTemplate().toString();
                // Only the last path segment is reported to the profiler, for example
                // "account/login" becomes "login"; a path without '/' is kept whole.
                int index = templatePath.lastIndexOf('/');
                if (index >= 0)
                {
                    templatePath = templatePath.substring(index + 1);
                }
                servletRequest.setAttribute("com.dralelor.pipelineProfiler.templatePath", templatePath);
            }

            tec = new TemplateExecutionConfig();
            templateMgr.executeTemplate(dictionary.getTemplate(),
                                        dwrequest.getServletRequest(),
                                        dwrequest.getServletResponse(),
                                        tec);
        }
        catch (ServletException se)
        {
            // The ServletException is not passed on; only the template name reaches the caller.
            throw new TemplateExecutionException(dictionary.getTemplate().getTemplateName());
        }
        finally
        {
            if (tec != null)
            {
                // The dictionary values captured before rendering are restored even when rendering
                // fails, so changes the template makes to the dictionary do not outlast this node.
                tec.removeTemplateExecutionConfig();
            }
            ((PipelineDictionaryImpl) dictionary).restoreDictValues(state);
        }

        long nodeEndTime = 0;
        // nodeStartTime is always set above, so in practice the end time is always taken here.
        if (nodeStartTime > 0)
        {
            nodeEndTime = System.currentTimeMillis();
        }

        Logger.logPerformance("pipeline.interaction", this, "core.PERF_InteractionNode", nodeEndTime - nodeStartTime, this.getNodeID());

        // profiler
        if (profilingEnabled)
        {
            Pipeline p = this.getPipeline();
            String pipelineName = p.getName();
            String pipelineDomainName = null;
            try
            {
                // A failing domain lookup leaves the domain name null, and the sensor is still
                // fetched with that null name.
                pipelineDomainName = domain.getDomainName();
            }
            catch (SystemException re) { /* ignored */ }

            PerformanceSensor sensor = PerformanceMgrImpl.getInstance().getPerformanceSensor(pipelineDomainName,
                                                                                             contextPipeline.getName(),
                                                                                             pipelineName,
                                                                                             this.getNodeID(),
                                                                                             "Template",
                                                                                             dictionary.getTemplate().toString());
            sensor.addValue(request.getRequestID(), nodeStartTime, nodeEndTime);
        }

        // interaction nodes never continue a pipeline flow
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The successor printed is nextStartNodeID, which this class never assigns, so it shows
        // null unless a subclass or the same package sets it.
        return new StringBuilder().append("[InteractionNode]\n")
                                  .append("id:        " ).append(this.getNodeID()).append('\n')
                                  .append("successor: " ).append(this.nextStartNodeID).append('\n')
                                  .append("dynamic:   ").append(this.dynamic).append('\n')
                                  .toString();
    }
}
