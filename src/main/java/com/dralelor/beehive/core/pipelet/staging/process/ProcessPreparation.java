/*
 * Binds the generic StagingStatePipelet flow to the preparation phase. It supplies the four
 * staging state names for start, success, error and fatal error, and forwards each lifecycle hook
 * to the matching preparation method of a BasicStagingProcessor. The base class decides when each
 * state is entered and when each hook runs; this class only supplies names and forwarding. The
 * pre, post and error hooks receive the whole component list, while the per-component hook
 * receives one StagingProcessComponent at a time.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.InitializationException;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet;

import java.util.List;

/**
 * A StagingProcess pipelet for the PREPARATION state.
 */
public class ProcessPreparation extends StagingStatePipelet
{

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#getStartStagingState()
     */
    protected StagingState getStartStagingState()
    {
        // States are resolved by name through the inherited getStagingStateByName on every call.
        // Each name here must match a state that lookup knows.
        return getStagingStateByName("StartingPreparation");
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#getEndStagingState()
     */
    protected StagingState getEndStagingState()
    {
        // The state the base class treats as successful completion of preparation. It is resolved
        // by name on every call, not cached.
        return getStagingStateByName("PreparationSuccessfullyFinished");
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#getErrorStagingState()
     */
    protected StagingState getErrorStagingState()
    {
        // ErrorPreparation and FatalErrorPreparation are separate states, and the base class
        // chooses which of the two is entered.
        return getStagingStateByName("ErrorPreparation");
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#getFatalErrorStagingState()
     */
    protected StagingState getFatalErrorStagingState()
    {
        // A misspelled name here would only surface when the base class asks for the fatal error
        // state.
        return getStagingStateByName("FatalErrorPreparation");
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#onPreStateChangedHook(com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor,
     *      com.dralelor.beehive.core.capi.staging.process.StagingContext,
     *      java.util.List)
     */
    protected void onPreStateChangedHook(BasicStagingProcessor processor, StagingContext ctx,
                    List<StagingProcessComponent> components)
                    throws InitializationException
    {
        // Forwards the whole component list. An InitializationException from the processor
        // propagates unchanged to the base class.
        processor.onPrePreparationHook(ctx, components);
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#onStateChangedHook(com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor,
     *      com.dralelor.beehive.core.capi.staging.process.StagingContext,
     *      com.dralelor.beehive.core.capi.staging.StagingProcessComponent)
     */
    protected void onStateChangedHook(BasicStagingProcessor processor, StagingContext ctx,
                    StagingProcessComponent component)
                    throws InitializationException
    {
        // Receives a single component, so the base class calls it once for each component it
        // processes.
        processor.onPreparationHook(ctx, component);
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#onPostStateChangedHook(com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor,
     *      com.dralelor.beehive.core.capi.staging.process.StagingContext,
     *      java.util.List)
     */
    protected void onPostStateChangedHook(BasicStagingProcessor processor, StagingContext ctx,
                    List<StagingProcessComponent> components)
                    throws InitializationException
    {
        // Mirrors the pre hook with the same list, delegating to the processor's post-preparation
        // method.
        processor.onPostPreparationHook(ctx, components);
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet#onErrorStateChangedHook(com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor,
     *      com.dralelor.beehive.core.capi.staging.process.StagingContext,
     *      java.util.List)
     */
    protected void onErrorStateChangedHook(BasicStagingProcessor processor, StagingContext ctx,
                    List<StagingProcessComponent> components)
                    throws InitializationException
    {
        // The error hook also receives the full component list, so the processor can react for
        // every component after a failure.
        processor.onErrorPreparationHook(ctx, components);
    }

}
