/*
 * Wraps another staging processor held in a single field and forwards the supported-mode query and
 * each preparation, synchronization, replication, publication and refresh-cache hook it overrides
 * to that processor unchanged. Because the class is abstract, a subclass overrides only the hooks
 * it wants to extend and keeps forwarding by calling the superclass method. The wrapped processor
 * is fixed by the public constructor, which rejects null, so the forwarding methods need no null
 * checks of their own.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;

import java.util.Collection;
import java.util.List;

public abstract class StagingProcessorDecorator extends BasicStagingProcessor {
    /**
     * Keeps the serialized form of subclasses stable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 4387124590994492977L;
    
    /**
     * Read without checks by every forwarding method below; since it is protected, a subclass that
     * assigns null here makes the next hook call fail with a NullPointerException.
     */
    protected BasicStagingProcessor _processor = null;

    public StagingProcessorDecorator(BasicStagingProcessor processor) {
        // Failing at construction time surfaces a missing processor at once rather than on the
        // first hook call.
        if (processor == null) {
            throw new IllegalArgumentException("Mandatory staging processor is null.");
        }
        _processor = processor; 
    }
    
    /**
     * Private, so subclasses cannot reach it and must use the checked constructor; an instance
     * made through it would hold a null processor.
     */
    @SuppressWarnings("unused")
    private StagingProcessorDecorator() {
    }
    
    /**
     * Returns the wrapped instance itself, so with nested decorators repeated calls walk one level
     * inward each time.
     */
    public BasicStagingProcessor getStagingProcessor() {
        return _processor;
    }
    
    @Override
    public Collection<String> getSupportedStagingProcessModes() {
        // The staging pipelet filters components by comparing this collection with the context's
        // process mode, so a decorated processor is handled in exactly the modes its inner
        // processor supports.
        return _processor.getSupportedStagingProcessModes();
    }

    @Override
    public void onPrePreparationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws InitializationException {
        // The context and component list are passed through as received; a subclass overriding
        // this without calling the superclass method hides the pre-preparation phase from the
        // wrapped processor.
        _processor.onPrePreparationHook(ctx, components);
    }

    @Override
    public void onPreparationHook(StagingContext ctx,
            StagingProcessComponent component) throws InitializationException {
        // Called once per component, unlike the list-based hooks around it.
        _processor.onPreparationHook(ctx, component);
    }

    @Override
    public void onPostPreparationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws InitializationException {
        _processor.onPostPreparationHook(ctx, components);
    }

    @Override
    public void onErrorPreparationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws InitializationException {
        // Any exception thrown by the wrapped processor propagates to the caller unchanged, with
        // no wrapping or logging here.
        _processor.onErrorPreparationHook(ctx, components);
    }

    @Override
    public void onPreSynchronizationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws SynchronizationException {
        _processor.onPreSynchronizationHook(ctx, components);
    }

    @Override
    public void onSynchronizeHook(StagingContext ctx,
            StagingProcessComponent component)
            throws SynchronizationException {
        _processor.onSynchronizeHook(ctx, component);
    }

    @Override
    public void onPostSynchronizationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws SynchronizationException {
        _processor.onPostSynchronizationHook(ctx, components);
    }

    @Override
    public void onErrorSynchronizationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws SynchronizationException {
        // Error hooks forward like the others, so cleanup in the wrapped processor still runs
        // unless a subclass overrides and skips it.
        _processor.onErrorSynchronizationHook(ctx, components);
    }

    @Override
    public void onPreReplicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws ReplicationException {
        _processor.onPreReplicationHook(ctx, components);
    }

    @Override
    public void onReplicationHook(StagingContext ctx,
            StagingProcessComponent component) throws ReplicationException {
        _processor.onReplicationHook(ctx, component);
    }

    @Override
    public void onPostReplicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws ReplicationException {
        _processor.onPostReplicationHook(ctx, components);
    }

    @Override
    public void onErrorReplicationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws ReplicationException {
        _processor.onErrorReplicationHook(ctx, components);
    }

    @Override
    public void onPrePublicationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws PublicationException {
        _processor.onPrePublicationHook(ctx, components);
    }

    @Override
    public void onPublicationHook(StagingContext ctx,
            StagingProcessComponent component) throws PublicationException {
        _processor.onPublicationHook(ctx, component);
    }

    @Override
    public void onPostPublicationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws PublicationException {
        _processor.onPostPublicationHook(ctx, components);
    }

    @Override
    public void onErrorPublicationHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws PublicationException {
        _processor.onErrorPublicationHook(ctx, components);
    }

    @Override
    public void onPreRefreshCacheHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws PublicationException {
        // The refresh-cache hooks declare PublicationException, the same type as the publication
        // hooks, so callers handle both phases with one exception type.
        _processor.onPreRefreshCacheHook(ctx, components);
    }

    @Override
    public void onRefreshCacheHook(StagingContext ctx,
            StagingProcessComponent component) throws PublicationException {
        _processor.onRefreshCacheHook(ctx, component);
    }

    @Override
    public void onPostRefreshCacheHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws PublicationException {
        _processor.onPostRefreshCacheHook(ctx, components);
    }

    @Override
    public void onErrorRefreshCacheHook(StagingContext ctx, 
            List<StagingProcessComponent> components)
            throws PublicationException {
        _processor.onErrorRefreshCacheHook(ctx, components);
    }
}
