/*
 * Passes pipeline lifecycle events from one shared instance to every registered debugger, in the
 * order they were registered. Registration and unregistration are synchronized on the instance and
 * keep a volatile flag up to date, so that each event method can skip locking entirely while no
 * debugger is registered. When the flag is set, each event method walks the list under the same
 * lock, so debugger callbacks run while the lock is held and other threads' events and
 * registrations wait. onBeforeNode and onAfterNode stop at the first debugger that returns false
 * and report false; the other event methods reach every debugger unless one throws.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;

import java.util.ArrayList;
import java.util.List;

public class DebuggingService
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final DebuggingService singletonInstance = new DebuggingService();
    /**
     * Guarded by the instance lock; add appends, so the order here is the order in which debuggers
     * are notified, and the same debugger may appear more than once.
     */
    private final List<Debugger>         debuggers;
    /**
     * Read without the lock as a cheap fast path; it is only written under the lock. If it is seen
     * as true while the list has just been emptied, the event method merely takes the lock and
     * loops over nothing, returning true where a result is needed.
     */
    private volatile boolean              hasDebuggers;

    private DebuggingService()
    {
        debuggers = new ArrayList<Debugger>();
        hasDebuggers = false;
    }

    public static DebuggingService getInstance()
    {
        return singletonInstance;
    }

    /**
     * A null argument is ignored. Adding a debugger that is already registered makes it receive
     * every event twice.
     */
    public synchronized void registerDebugger( Debugger debugger )
    {
        if ( null != debugger )
        {
            hasDebuggers = true;
            debuggers.add( debugger );
        }
    }

    public boolean isAnyDebuggerRegistered()
    {
        return hasDebuggers;
    }

    /**
     * List.remove drops only the first matching entry, so a debugger added twice must be
     * unregistered twice. The flag is recomputed from the remaining size and stays true while any
     * debugger is left; removing an unknown or null debugger just recomputes it.
     */
    public synchronized void unregisterDebugger( Debugger debugger )
    {
        debuggers.remove( debugger );
        hasDebuggers = ( 0 != debuggers.size() );
    }

    /**
     * Returns true when no debugger is registered. Debuggers after the first one that returns
     * false are not called for this node at all.
     */
    public boolean onBeforeNode( Domain domain, Pipeline pipeline, PipelineNode node, PipelineDictionary pd, PipelineRequest request )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( Debugger debugger : debuggers )
                {
                    if ( !debugger.onBeforeNode( domain, pipeline, node, pd, request ) )
                    {
                        //
                        // true == continue execution, false == discontinue execution
                        //
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Same short-circuit rule as onBeforeNode: with debuggers A and B, if A returns false, B never
     * sees the transition and the caller gets false.
     */
    public boolean onAfterNode( Domain domain, Pipeline pipeline, PipelineNode node, PipelineDictionary pd, PipelineRequest request, Transition transition )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    if ( !debugger.onAfterNode( domain, pipeline, node, pd, request, transition ) )
                    {
                        //
                        // true == continue execution, false == discontinue execution
                        //
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Every debugger is told about the exception; a debugger that itself throws ends the loop, and
     * the remaining debuggers are not notified.
     */
    public void onPipelineException ( Domain domain,
                                      Pipeline pipeline,
                                      PipelineNode node,
                                      PipelineDictionary pd,
                                      PipelineRequest request,
                                      Throwable t )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onPipelineException( domain, pipeline, node, pd, request, t );
                }
            }
        }
    }

    public void onBeginPipeline( Domain domain, Pipeline pipeline, PipelineDictionary pd, PipelineRequest request )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onBeginPipeline( domain, pipeline, pd, request );
                }
            }
        }
    }

    public void onEndPipeline( Domain domain, Pipeline pipeline, PipelineDictionary pd, PipelineRequest request, PipelineResult pipelineResult )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onEndPipeline( domain, pipeline, pd, request, pipelineResult );
                }
            }
        }
    }

    public void onBeginSubPipeline( Domain domain, Pipeline pipeline, Pipeline subPipeline, PipelineNode node, PipelineDictionary pd, PipelineRequest request )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onBeginSubPipeline( domain, pipeline, subPipeline, node, pd, request );
                }
            }
        }
    }

    public void onEndSubPipeline( Domain domain, Pipeline pipeline, Pipeline subPipeline, PipelineNode node, PipelineDictionary pd, PipelineRequest request )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onEndSubPipeline( domain, pipeline, subPipeline, node, pd, request );
                }
            }
        }
    }

    public void onJumpPipeline( Domain domain, Pipeline pipeline, Pipeline jumpPipeline, PipelineNode node, PipelineDictionary pd, PipelineRequest request )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onJumpPipeline( domain, pipeline, jumpPipeline, node, pd, request );
                }
            }
        }
    }

    public void onInitPipelineProcessor( PipelineProcessor pipelineProcessor )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onInitPipelineProcessor( pipelineProcessor );
                }
            }
        }
    }

    public void onLoadPipeline( PipelineProcessor pipelineProcessor, Domain pipelineDomain, String pipelineFileName )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onLoadPipeline( pipelineProcessor, pipelineDomain, pipelineFileName );
                }
            }
        }
    }

    public void onReloadPipeline( PipelineProcessor pipelineProcessor, Domain pipelineDomain, String pipelineFileName )
    {
        if ( hasDebuggers )
        {
            synchronized ( this )
            {
                for ( int i = 0 ; i < debuggers.size() ; i++ )
                {
                    Debugger debugger = debuggers.get( i );
                    debugger.onReloadPipeline( pipelineProcessor, pipelineDomain, pipelineFileName );
                }
            }
        }
    }
}
