/*
 * Pipeline node that ends a pipeline or returns from a sub-pipeline call. On execution it asks the
 * dictionary's returnFromSubCall for the caller's call stack entry. If there is one, the end
 * node's name selects the calling node's next transition, and in profiling mode the call's
 * duration is recorded with a performance sensor. Debuggers are then told that the sub-pipeline
 * ended, but only when the dictionary's call state is still non-empty. Without a caller entry the
 * node returns null.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceSensor;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;

public class EndNode extends PipelineNode
{
    /**
     * Used as the connector name on the calling node, so it decides which of the caller's exits
     * the sub-pipeline returns through.
     */
    private String name;

    public EndNode( final Pipeline aPipeline, final DEndNode node )
    {
        super( aPipeline, node );
        setName( node.getName() );
    }

    public void setName( String aName )
    {
        name = aName;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid();
    }

    @Override
    public Transition executeNode( Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary, PipelineRequest request ) throws PipelineExecutionException
    {
        Transition nextTransition = null;


        // Requires a PipelineDictionaryImpl; returns null when no call stack entry is available.
        CallStackEntry stackEntry = ((PipelineDictionaryImpl) dictionary).returnFromSubCall();

        if ( stackEntry != null )
        {
            // For example, an end node named "error" continues along the caller node's transition
            // for "error".
            nextTransition = stackEntry.getCallNode().getNextTransition( name );

            // Profiling runs only in profiling mode 1.
            if ( PerformanceMgrImpl.getInstance().isProfilingMode( 1 ) )
            {
                //
                // Record the sub-pipeline call time when profiling is enabled.
                //
                String pipelineDomainName = null;
                // If the domain name cannot be read, the sensor is keyed with a null domain name
                // and execution goes on.
                try
                {
                    pipelineDomainName = domain.getDomainName();
                }
                catch ( SystemException re )
                {
                    //
                    // If we cannot resolve the domain, use null instead.
                    //
                }
                PerformanceSensor sensor = PerformanceMgrImpl.getInstance().getPerformanceSensor(
                pipelineDomainName,
                stackEntry.getCallNode().getPipeline().getName(),
                getPipeline().getName(),
                stackEntry.getStartNodeName(),
                "SubPipeline",
                stackEntry.getCallNode().getClass().getName() );

                // The duration runs from the start time stored in the stack entry to now, recorded
                // against the current request id.
                sensor.addValue( request.getRequestID(),
                stackEntry.getCallStartTime(),
                System.currentTimeMillis() );
            }
        }

        //
        // Report back the end of the sub-pipeline call if the call stack is not empty.
        //
        if ( !( ( ( PipelineDictionaryImpl ) dictionary ).getCallState().empty() ) )
        {
            Pipeline subPipeline = this.getPipeline();
            DebuggingService.getInstance().onEndSubPipeline( domain, contextPipeline, subPipeline, stackEntry.getCallNode(), dictionary, request );
        }

        // Null when there was no caller entry.
        return nextTransition;
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
               .append( "[EndNode]\nnodeID: " )
               .append( this.getNodeID() )
               .append( '\n' )
               .append( "name:   " )
               .append( ( name != null ? name : "<unnamed>" ) )
               .append( '\n' )
               .toString();
    }
}
