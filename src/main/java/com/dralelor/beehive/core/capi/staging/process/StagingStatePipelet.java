package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Provides staging state management functionality. Invokes staging processors along the different
 * states in a process life-cycle.
 */
public abstract class StagingStatePipelet extends StagingPipelet {
    /**
     * Returns the start staging state.
     *
     * @return  The start staging state.
     */
    protected abstract StagingState getStartStagingState();
    
    /**
     * Returns the end staging state.
     *
     * @return  The end staging state.
     */
    protected abstract StagingState getEndStagingState();
    
    /**
     * Returns the normal error staging state indicating a processing error.
     *
     * @return  The error staging state.
     */
    protected abstract StagingState getErrorStagingState();
    
    /**
     * Returns the fatal error staging state indicating a processing error causing processing abortion.
     *
     * @return  The fatal error staging state.
     */
    protected abstract StagingState getFatalErrorStagingState();
    
    /**
     * Template hook for state changed actions. This hook is called before the staging processor 
     * methods are called. Subclasses add state changes specific actions by implementing this method.
     *
     * @param   spc  The staging processor the hook is called for.
     * @param   ctx  The staging context to be used.
     * @param   components  List with staging process components the hook is called for.
     * @throws  StagingProcessException in case of staging processing error.
     */
    protected abstract void onPreStateChangedHook(BasicStagingProcessor spc, StagingContext ctx,
            List<StagingProcessComponent> components) throws StagingProcessException;
    
    /**
     * Template hook for state changed actions. This hook is called once for every staging process
     * component of the staging processor, or once with a <code>null</code> component for processors
     * handled on process level. Subclasses add state changed specific actions by implementing this method.
     *
     * @param   spc  The staging processor the hook is called for.
     * @param   ctx  The staging context to be used.
     * @param   component  The staging process component the hook is called for.
     * @throws  StagingProcessException in case of staging processing error.
     */
    protected abstract void onStateChangedHook(BasicStagingProcessor spc, StagingContext ctx,
            StagingProcessComponent component) throws StagingProcessException;
    
    /**
     * Template hook for state changed actions. This hook is called after the staging processor 
     * methods are executed. Subclasses add state changes specific actions by implementing this method.
     *
     * @param   spc  The staging processor the hook is called for.
     * @param   ctx  The staging context to be used.
     * @param   components  The staging process components the hook is called for.
     * @throws  StagingProcessException in case of staging processing error.
     */
    protected abstract void onPostStateChangedHook(BasicStagingProcessor spc, StagingContext ctx,
            List<StagingProcessComponent> components) throws StagingProcessException;
    
    /**
     * Template hook for error state changed actions. This hook is called for every processed staging
     * processor after an error occurred during pipelet execution. Subclasses add error state changes
     * specific actions by implementing this method.
     *
     * @param   spc  The staging processor the hook is called for.
     * @param   ctx  The staging context to be used.
     * @param   components  The staging process components the hook is called for.
     * @throws  StagingProcessException in case of (further) staging processing error.
     */
    protected abstract void onErrorStateChangedHook(BasicStagingProcessor spc, StagingContext ctx,
            List<StagingProcessComponent> components) throws StagingProcessException;

    /**
     * Raw comparator applied to the processor keys of the staging context; it fixes the order in
     * which processors run and, on failure, the order in which error hooks are called.
     */
    protected Comparator stagingProcessorComparator = new DefaultStagingProcessorComparator();

    /**
     * A null class name keeps the default comparator. Any failure to load or instantiate the
     * class, or a class that is not a Comparator, becomes a PipelineInitializationException
     * carrying only the message.
     */
    protected void initializeStagingProcessorComparator(String className) throws PipelineInitializationException {
        if (className == null) {
            return;
        }

        try {
            // Load custom comparator from class name
            Class<?> clazz = Class.forName(className);
            // The class needs a public no-argument constructor, since newInstance is used.
            this.stagingProcessorComparator = (Comparator) clazz.newInstance();
        }
        catch (Exception e) {
            throw new PipelineInitializationException(e.getMessage());
        }
    }
    
    /**
     * Executes the pipelet.
     *
     * @param   dict  Pipeline dictionary.
     * @return  The pipelet execution status code indicating if the next connected node must be invoked.
     * @throws  PipeletExecutionException in case of normal pipelet execution error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        // access staging context
        StagingContext ctx = (StagingContext)dict.get("StagingContext");
        // Without a context there are no processors to run, so the pipelet fails before any state
        // is changed.
        if (ctx == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingContext' is not available in pipeline dictionary.");
        }
        // access current staging process
        StagingProcess process = (StagingProcess)dict.get("StagingProcess");
        if (process == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter 'StagingProcess' is not available in pipeline dictionary.");
        }

        // Set up an empty list to hold the processed processors.  This is used for 
        // iterating over processors who have been processed if an error occurs, so 
        // staging components assigned to these processors can be placed in an error state.
        List<BasicStagingProcessor> processedProcessors = new ArrayList<BasicStagingProcessor>();
        // Any Throwable from here on ends in the error path and return code 2; success returns 1
        // only after every processor and the post hook have run.
        try {
            // set current process StagingState to start state
            StagingState start = getStartStagingState();
            // The process is moved to the start state before sorting or any hook runs, so even a
            // failure in the pre hook leaves a recorded transition to the error state.
            setStagingState(process, start);
            
            // Get staging processors from the staging context and sort them with the
            // staging processor comparator.
            Object[] processors = ctx.getStagingProcessors().keySet().toArray();
            // The keys come from a map, so without sorting the run order would depend on the map's
            // iteration order.
            Arrays.sort(processors, this.stagingProcessorComparator);
            
            onPrePipeletExecutionHook(dict, ctx, process);

            logStateBegin(start);

            for (int i=0; i<processors.length; i++) {
                // A processor is added to the processed list before its hooks run, so the one that
                // fails also gets its error hook.
                BasicStagingProcessor processor = (BasicStagingProcessor)processors[i];
                // Track each processor.  Add it to our list.
                processedProcessors.add(processor);

                // Get staging components associated with the processor
                List<StagingProcessComponent> components = getFilteredComponents(ctx, processor);
                // call staging state method(s) hooks
                processStateChangedHooks(processor, ctx, components);
            }
            
            // Runs only when all processors succeeded; a failure here still triggers error hooks
            // for every processor.
            onPostPipeletExecutionHook(dict, ctx, process);

            // set current process StagingState to end state
            setStagingState(process, getEndStagingState());
            // done, successful completion
            return PIPELET_NEXT;
        }
        catch (Throwable ex) {
            // The process goes to the error state before the processors' error hooks, so those
            // hooks already see the process as failed.
            error(ex);
            // set current StagingState of the whole process to error state
            setStagingState(process, getErrorStagingState());
            // since an error occurred, make sure to call onErrorStateChangeHook() on all processors which have been run. 
            callErrorStateChangedHook(ctx, processedProcessors);

            // A failure inside the pipelet error hook is logged and raises the process to the
            // fatal error state, but the return code stays 2.
            try {
                // execute pipelet on-error hook
                onErrorPipeletExecutionHook(dict, ctx, process, ex);
            } catch (Throwable exc) {
                error(exc);
                // set current StagingState of the whole process to fatal error state, neglect possible error
                setStagingState(process, getFatalErrorStagingState());
            }
            // Not success since staging state processing failed
            return PIPELET_ERROR;
        }
    }
    
    /**
     * Template hook for pipelet execution actions.  This hook is called before
     * the staging processor methods are called. Subclasses may add pipelet execution
     * specific actions by overriding this method. Default implementation performs NOP.
     *
     * @param   dict  Pipeline dictionary.
     * @throws StagingProcessException in case of (further) staging processing error.
     */
    protected void onPrePipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
            throws StagingProcessException {
        // default implementation performs NOP
    }
    
    /**
     * Template hook for pipelet execution actions.  This hook is called after
     * the staging processor methods are called. Subclasses may add pipelet execution
     * specific actions by overriding this method. Default implementation performs NOP.
     *
     * @param   dict  Pipeline dictionary.
     * @throws StagingProcessException in case of (further) staging processing error.
     */
    protected void onPostPipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
            throws StagingProcessException {
        // default implementation performs NOP
    }
    
    /**
     * Template hook for error pipelet execution actions. This hook is called
     * if an error occurs during pipelet execution.  Subclasses may add pipelet execution
     * specific actions by overriding this method. Default implementation performs NOP.
     *
     * @param   dict  Pipeline dictionary.
     * @param   exc   Throwable object to be associated with the error pipelet execution.
     * @throws StagingProcessException in case of (further) staging processing error.
     */
    protected void onErrorPipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process, Throwable exc)
            throws StagingProcessException {
        // default implementation performs NOP
    }
    
    /**
     * Process the state change hook methods against a processor. The aim is to propagate the dispatched
     * staging state from the staging process to the staging process components and notify the processor
     * of the state change. 
     *
     * @param   processor  The staging processor to be notified about state changes.
     * @param   ctx  The staging context to be used.
     * @param   components  The list of staging process components the hook methods are called for.
     * @throws StagingProcessException in case of staging processing error.
     */
    protected void processStateChangedHooks(BasicStagingProcessor processor, StagingContext ctx,
            List<StagingProcessComponent> components) throws StagingProcessException {
        // The processor name picks process-level versus component-level dispatch; it must not be
        // null or the comparisons below throw.
        String proname = processor.getName();
        try {
            // Components are moved to the start state before any hook, so an exception at any
            // point below can move them on to the error state.
            setStagingState(components, getStartStagingState());
            onPreStateChangedHook(processor, ctx, components);
            
            // if it is the special 'type def update' or code staging processor invoke the 
            // staging process level state hook method with a null staging component parameter
            if (proname.equals(TypeDefinitionUpdateProcessor.name) ||
                    proname.equals(CodeStagingProcessor.name)) {
                // These two processors are notified once with a null component, whatever the
                // component list holds, including an empty one.
                onStateChangedHook(processor, ctx, null);
            } else {
                // invoke the staging state component level hook method for every staging component
                if (components != null && components.size() > 0) {
                    // With a null or empty list no component-level hook runs, yet the pre and post
                    // hooks still do.
                    for (StagingProcessComponent spc : components) {
                        onStateChangedHook(processor, ctx, spc);
                    }
                }
            }
            
            // The end state is set only after the post hook returns; if it throws, the components
            // land in the error state instead.
            onPostStateChangedHook(processor, ctx, components);
            // set the success staging state at the components, state processing completed successfully
            setStagingState(components, getEndStagingState());
        } catch (StagingProcessException ex) {
            // A StagingProcessException is rethrown as is; any other Throwable, including Errors,
            // is wrapped below so execute always receives a StagingProcessException.
            error(ex);
            // set the error staging state at the components processed by this processor
            setStagingState(components, getErrorStagingState());
            // throw the exception again to the pipelet execution method
            throw ex;
        } catch (Throwable ex) {
            error(ex);
            // set the error staging state at the components processed by this processor
            setStagingState(components, getErrorStagingState());
            // wrap the exception and throw it to the pipelet execution method
             throw new StagingProcessException("ISH-CORE-2130", ex);
        }
    }
    
    /**
     * Returns the list of staging process components from the staging context to be handled by
     * the given staging processor. The components are only returned if the supported staging process
     * modes of the processor contain the staging process mode of the staging context; otherwise an
     * empty list is returned.
     *
     * @param   ctx  The current staging context.
     * @param   processor  The staging processor the components should be returned for.
     * @return  List of staging process components to be handled for the given staging processor.
     *
     * @throws  StagingProcessException in case of staging processing error.
     */
    protected List<StagingProcessComponent> getFilteredComponents(StagingContext ctx, BasicStagingProcessor processor)
            throws StagingProcessException {
        //  check if processor is supported for the context process mode
        if (processor.getSupportedStagingProcessModes().contains(ctx.getStagingProcessMode())) {
            // Returns the context's own list, not a copy; hooks that change it change the
            // context's entry.
            return (List) ctx.getStagingProcessors().get(processor);
        } else {
            // do not handle staging components for the given processor
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                "core.StdInfo1", "Staging processor " + processor.getName() + 
                " does not support process mode " + ctx.getStagingProcessMode() +
                ". Staging groups assigned to it will not be handled.");
            // return an empty list, no success staging component state updates
            return new ArrayList<StagingProcessComponent>(); 
        }
    }

    /**
     * Called when an exception has occurred during execution of one of the processors.  Call the onErrorStateChangedHook
     * on all processors that have run up to this point, in order for them to perform any necessary cleanup.
     *
     * @param   ctx  The current staging context.
     * @param   processedProcessors  List containing the processed processors (all <code>BasicStagingProcessor</code> instances).
     */
    protected void callErrorStateChangedHook(StagingContext ctx, List<BasicStagingProcessor> processedProcessors) {
        // Runs on every processor handed in, including the one that failed; one processor's
        // failing error hook does not stop the others.
        for (BasicStagingProcessor p : processedProcessors) {
            // This list is taken straight from the context without the mode filter, so processors
            // skipped for their mode also get their components passed to the error hook.
            List<StagingProcessComponent> c = (List) ctx.getStagingProcessors().get(p);
            try {
                onErrorStateChangedHook(p, ctx, c);
            } catch (Throwable exc) {
                // Only this processor's components move to the fatal error state; the loop
                // continues.
                error(exc);
                // set the fatal error staging state at the components processed by this processor
                setStagingState(c, getFatalErrorStagingState());
            }
        }
    }

    /**
     * Logs the current state to the log at the beginning of processing. 
     *
     * @param   start  The current start state.
     */
    private void logStateBegin(StagingState start) {
        // The begin marker is logged before and after the state name to frame it in the log.
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                "ISH-CORE-2780");
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, 
                "ISH-CORE-2844", start.getName());
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                "ISH-CORE-2780");
    }

}
