package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceSensor;
import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.core.script.annotations.ScriptQuota;
import com.dralelor.core.script.annotations.ScriptQuotaRef;
import com.dralelor.core.script.internal.quota.ScriptMethodQuota;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class implements a concrete PipeletNode.
 *
 */
public class PipeletNode extends PipelineNode {

    /**
     * Next transition.
     */
    private Transition nextTransition;
    /**
     * Error transition.
     */
    private Transition errorTransition;
    /**
     * The pipelet itself.
     */
    private Pipelet pipelet;
    /**
     * The descriptor of the pipelet.
     */
    private DPipelet descriptor;
    /**
     * The pipelet configuration values.
     */
    private final Map<String, String> configuration = new HashMap<String, String>();
    /**
     * The key bindings keys are the pipelet keys, values are the dictionary keys.
     */
    private final Map<String, String> binding = new HashMap<String, String>();
    /**
     * This set keeps track which of the pipelet keys are mapped to null - those
     * keys are not ignored, but their value is explicitly set to null.
     */
    private final Set<String> nullBindings = new HashSet<String>();

    /**
     * Set only by setPipelet, and only when the pipelet's execute(PipelineDictionary) carries
     * ScriptQuota or ScriptQuotaRef; stays null otherwise, so executeNode then skips the quota
     * check.
     */
    private ScriptMethodQuota squota;

    /**
     * Alias value (case-insensitive) that binds a pipelet key to null, i.e. the
     * value is actively nulled.
     */
    private static final String NULL = "NULL";

    /**
     * Creates an new PipeletNode.
     *
     * @param aPipeline    the owning pipeline.
     * @param dPipeletNode the descriptor for this pipeletnode.
     */
    public PipeletNode(final Pipeline aPipeline,
                       final DPipeletNode dPipeletNode) {

        // The descriptor is looked up once at construction; if the pipelet set does not know the
        // name, it stays null and isValid reports the node as invalid.
        super(aPipeline, dPipeletNode);
        final DPipeletSetIdentifier setId = dPipeletNode.getPipeletSetIdentifier();
        this.setPipeletDescriptor(PipelineMgrImpl.getInstance().getPipeletDescriptor(
                setId, dPipeletNode.getPipeletName()));

        String key;
        String value;

        /**
         * do configuration values init.
         */
        for (final DPipeletConfigProperty cprop : dPipeletNode.getConfigProperties()) {
            key = cprop.getKey();
            value = cprop.getValue();

            // Entries with a null key are dropped without a message; only a key with a null value
            // is reported.
            if ((key != null) && (value != null)) {
                this.configuration.put(key, value);
            } else {
                if ((key != null) && (value == null)) {
                    this.error("Null value for pipelet configuration variable '"
                            + key + "'");
                }
            }
        }

        /**
         * do keybindings init.
         */
        for (final DDictionaryKeyBinding bindingSpec : dPipeletNode.getKeyBindings()) {
            key = bindingSpec.getKey();
            final String alias = bindingSpec.getAlias();

            // A binding maps the pipelet key to the dictionary key named by the alias; a duplicate
            // key keeps the last alias seen.
            if ((key != null) && (alias != null)) {

                // we need to create null bindings list of
                // pipelet properties here, this maps
                // pipelet properties to NULL and
                // prevents that pipelet properties are
                // intialized with pipeline dictionary values
                if (NULL.equals(alias.toUpperCase())) {
                    // The alias test ignores case, so "null", "Null" and "NULL" all mark the key
                    // as explicitly nulled, while the alias is still kept in the binding map.
                    this.nullBindings.add(key);
                }

                this.binding.put(key, alias);
            } else {
                if ((key != null) && (alias == null)) {
                    this.error("Null value for pipelet alias '" + key + "'");
                }
            }
        }

        // bind all unbound pipelet properties (except session and config
        // properties) to NULL
        final DPipelet desc = this.getPipeletDescriptor();
        // A property is nulled only when neither a binding nor a null binding exists for it. For
        // example, an unbound property in group "in" becomes null, but one in "config" or any
        // group starting with "session" is left to normal dictionary lookup.
        if (desc != null) {
            for (final DPipeletProperty prop : desc.getProperties()) {
                final String k = prop.getKey();
                final String g = prop.getGroup();
                // getGroup must not return null here, or the startsWith call throws during
                // construction.
                if (!g.startsWith("session") && !"config".equals(g)) {
                    if (!this.binding.containsKey(k)) {
                        if (!this.nullBindings.contains(k)) {
                            this.nullBindings.add(k);
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets the pipelet descriptor.
     *
     * @param aDescriptor will be the new descriptor
     */
    public void setPipeletDescriptor(final DPipelet aDescriptor) {
        descriptor = aDescriptor;
    }

    /**
     * Gets the pipelet descriptor
     *
     * @return the configured descriptor object.
     */
    public DPipelet getPipeletDescriptor() {
        return descriptor;
    }

    /**
     * Gets the configuration of the pipelet node.
     *
     * @return The configuration of the pipelet node
     */
    public Map<String, String> getConfiguration() {
        return configuration;
    }

    /**
     * @see com.dralelor.beehive.core.internal.pipeline.PipelineNode#setOutTransition(java.lang.String, com.dralelor.beehive.core.internal.pipeline.Transition)
     */
    @Override
    public void setOutTransition(final String aConnector,
                                 final Transition aTransition) throws PipelineInitializationException {
        // Only "next" and "error" are valid connector names; any other name is passed to error.
        if ("next".equals(aConnector)) {
            nextTransition = aTransition;
        } else {
            if ("error".equals(aConnector)) {
                errorTransition = aTransition;
            } else {
                error("Invalid connector name '" + aConnector + "'");
            }
        }

    }

    /**
     * Gets the next transition.
     *
     * @return the next transition or null.
     */
    public Transition getNextTransition() {
        return nextTransition;
    }

    /**
     * Gets the error transition.
     *
     * @return the error transition or null
     */
    public Transition getErrorTransition() {
        return errorTransition;
    }

    /**
     * Sets the pipelet instance.
     *
     * @param aPipelet is the new pipelet instance.
     */
    public void setPipelet(final Pipelet aPipelet) {
        pipelet = aPipelet;

        try {
            			       
           // getMethod only finds a public execute taking exactly PipelineDictionary; when none
           // exists, the exception is swallowed and the node runs without a quota.
           final Method exec 
              =aPipelet.getClass().getMethod("execute",PipelineDictionary.class);

           // ScriptQuota on the method takes precedence; ScriptQuotaRef is read only when
           // ScriptQuota is absent.
           final ScriptQuota sanno = exec.getAnnotation(ScriptQuota.class);
           if(sanno != null)
           {
               squota = new ScriptMethodQuota(exec,sanno);
           } else
           {
             final ScriptQuotaRef ranno = exec.getAnnotation(ScriptQuotaRef.class);
             if(ranno != null) {
               squota = new ScriptMethodQuota(exec,ranno);
             }
           }           		 
        }catch(final NoSuchMethodException mexc) {
        }
    }

    /**
     * Gets the pipelet instance.
     *
     * @return the pipelet instance.
     */
    public Pipelet getPipelet() {
        return pipelet;
    }

    /**
     * Gets the configuration value assotiated with the given key.
     *
     * @param aKey is the key to look for
     * @return the value set or null
     */
    public String getConfigurationValue(final String aKey) {
        return configuration.get(aKey);
    }

    /**
     * Executor of <code>PipeletNode</code>. Executes the Pipelet and handles
     * its transaction.
     *
     * @param domain           the domain on which this node is executed.
     * @param contextPipeline  Pipeline in which the <code>node</code> is executed.
     * @param pipelineDict     dictionary instance fed to describe the node's data interconnection.
     * @param pipelineExecutor instance for transaction operation.
     * @return the transition to follow.
     */
    @Override
    public Transition executeNode(final Domain domain,
    								              final Pipeline contextPipeline,
                                  final PipelineDictionary pipelineDict,
                                  final PipelineRequest pipelineExecutor)
            throws PipelineExecutionException {

        // The cast assumes the interpreter always passes a PipelineDictionaryImpl; any other
        // implementation fails here with ClassCastException.
        final PipelineDictionaryImpl dictImpl = (PipelineDictionaryImpl) pipelineDict;

        /** For custom pipelines (other than the Error pipeline) calling an
         * internal pipelet is an error; calling a deprecated or obsolete
         * pipelet is only logged. */
        if (!contextPipeline.isSystemPipeline()
                && !contextPipeline.getName().equals("Error")) {
            // Internal pipelets are refused for every non-system pipeline except the one named
            // "Error". The violation is logged only when the logger is enabled, but the exception
            // is thrown either way.
            if (this.descriptor.isInternal()) {
                if (APIViolationLogger.isEnabled()) {
                    APIViolationLogger.logPipeletViolation(
                            this.descriptor.getPipeletName(),
                            "ERROR: custom pipeline calls internal pipelet",
                            contextPipeline.getCartridgeName()
                                    + "/" + contextPipeline.getName());
                }
                throw new PipeletAccessException(contextPipeline, this.descriptor);
            } else if (APIViolationLogger.isEnabled()
                    && (this.descriptor.isDeprecated()
                    || this.descriptor.isObsolete())) {
                // Deprecated and obsolete pipelets still run; they are only logged, and the
                // message says "deprecated" for both cases.
                APIViolationLogger.logPipeletViolation(
                        this.descriptor.getPipeletName(),
                        "WARN: custom pipeline calls deprecated pipelet",
                        contextPipeline.getCartridgeName()
                                + "/" + contextPipeline.getName());
            }
        }

        if(squota != null) {
        	// The quota is checked before the timer starts and before any transaction opens, so a
        	// rejected call leaves no transaction behind.
        	squota.checkCall();
        }
        
        /** We start the performance monitoring when we enter the node
         * and stop it when we give control back to the pipeline interpreter.
         */


        long nodeStartTime = 0;
        final boolean profilingEnabled = PerformanceMgrImpl.getInstance().isProfilingMode(1);

        // This is always positive, so the nodeStartTime > 0 test further down always holds.
        nodeStartTime = System.currentTimeMillis();

        int transactionMode = 0;

        /* Enter the transaction for the pipelet */
        transactionMode = pipelet.getTransactionMode();
        // Mode 0 means this node opens and later commits or rolls back its own transaction; any
        // other mode leaves the transaction to the caller.
        if (transactionMode == 0) {
            pipelineExecutor.beginTransaction(this, pipelineDict);
        }

        Transition next = null;
        int pipeletResult = 0;
        // The dictionary's current bindings are saved so that the finally block can restore them,
        // even when the pipelet throws. Otherwise this node's key mapping would leak into later
        // nodes.
        final Map oldBindings = dictImpl.getBindings();
        final Set oldNullBindings = dictImpl.getNullBindings();
        try {
            // Setup the dictionary
            dictImpl.setBindings(this.binding);
            dictImpl.setNullBindings(this.nullBindings);

            if (APIViolationLogger.isEnabled()) {
                // When API violation logging is on, the pipelet gets a checking wrapper built over
                // the same dictionary and this node's descriptor.
                pipeletResult = pipelet.execute(new CheckedPipelineDictionaryImpl(
                        ((PipelineDictionaryImpl) pipelineDict),
                        this.getPipeletDescriptor()));
            } else {
                pipeletResult = pipelet.execute(pipelineDict);
            }

            // 1: next, 2: error
            if (pipeletResult == Pipelet.PIPELET_NEXT) {
                next = nextTransition;
            } else {
                if (pipeletResult == Pipelet.PIPELET_ERROR) {
                    next = errorTransition;
                } else {
                    // Only 1 (next) and 2 (error) are accepted. Any other code is thrown, caught
                    // by the handler below and wrapped a second time.
                    throw new PipelineExecutionException(
                            "Unknown pipelet status code (" + pipeletResult + ")");
                }
            }

            // Notify the pipeline request that the pipelet call was performed
            // successfully
            if (pipelineExecutor.isTransactionActive()) {
                pipelineExecutor.pipeletExecuted(pipelet);
            }

            // leave the transaction
            if (transactionMode == 0) {
                // The commit or rollback runs inside the try, so a failure there is also wrapped
                // as a PipelineExecutionException.
                if (pipelineExecutor.getRollbackOnly()) {
                    pipelineExecutor.rollbackTransaction(pipelineDict);
                } else {
                    pipelineExecutor.commitTransaction(pipelineDict);
                }
            }

        } catch (final Exception e) {
            // A transaction failure keeps only its message text; every other exception is attached
            // as the cause.
            if (e instanceof PipelineTransactionException) {
                throw new PipelineExecutionException(
                        "Exception occurred while executing pipelet '" + pipelet.getPipeletName() + "'.\n"
                                + e.getMessage()
                );
            } else {
                throw new PipelineExecutionException("Exception occurred while executing pipelet '"
                        + pipelet.getPipeletName() + "'.",
                        e);
            }
        } finally {
            // restore the old bindings - we must do this in finally block
            // to keep the bindings stable
            dictImpl.setBindings(oldBindings);
            dictImpl.setNullBindings(oldNullBindings);

        }

        long nodeEndTime = 0;
        if (nodeStartTime > 0) {
            nodeEndTime = System.currentTimeMillis();
        }

		// Performance is logged only when execute returns normally; the exception path never
		// reaches this point.
		Logger.logPerformance("pipeline.pipelet", this, "core.PERF_PipelineNode",
				(nodeEndTime - nodeStartTime), getPipelet().getPipeletName()+" ("+getNodeID()+")");

        if (profilingEnabled) {

            /** we only have pipelets here */
            final Pipeline p = getPipeline();

            /** retrieve information */
            final String pipelineDomainName = domain.getDomainName();
            final String pipelineName = p.getName();
            String nodeID = getNodeID();


            // For the "Script" pipelet, the ScriptFile configuration value is appended to the
            // sensor id so that each script is measured separately.
            if ("Script".equals(getPipelet().getPipeletName())) {
                final String scriptFile = getConfigurationValue("ScriptFile");
                if (scriptFile != null) {
                	nodeID = nodeID+" "+scriptFile;
                }
            }

            /** access or create a sensor for the node entry. */
            final PerformanceSensor sensor = PerformanceMgrImpl.getInstance().getPerformanceSensor(
                    pipelineDomainName, contextPipeline.getName(), pipelineName,
                    nodeID, "Pipelet",
                    this.getPipeletDescriptor().getPipeletClass());

            // The elapsed time here is in milliseconds, taken from currentTimeMillis, and is
            // recorded per request id.
            sensor.addValue(pipelineExecutor.getRequestID(), nodeStartTime, nodeEndTime);


        }
        return next;
    }

    /**
     * @see com.dralelor.beehive.core.internal.pipeline.PipelineNode#isValid()
     */
    @Override
    public boolean isValid() {
        // An error transition is optional, but a node without a next transition or a descriptor is
        // invalid.
        return super.isValid()
                && descriptor != null
                && nextTransition != null;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String next = "null";
        if (getNextTransition() != null) {
            next = getNextTransition().toString();
        }

        String error = "null";
        if (getErrorTransition() != null) {
            error = getErrorTransition().toString();
        }

        String pDescriptor = "null";
        if (descriptor != null) {
            pDescriptor = descriptor.toString();
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append("[PipeletNode]\n");
        buffer.append("id:           ").append(getNodeID()).append('\n');
        // The descriptor is printed twice: once inline here, and again under the "descriptor:"
        // heading below.
        buffer.append("descriptor:   ").append(descriptor).append('\n');
        buffer.append("configuration:\n");
        String key;
        String value;
        for (final Iterator iterator = configuration.keySet().iterator(); iterator.hasNext(); ) {
            key = (String) iterator.next();
            value = getConfigurationValue(key);
            buffer.append("\t\tkey: ").append(key).append(", value: ").append(value).append('\n');
        }
        buffer.append("descriptor:\n").append(pDescriptor).append('\n');
        buffer.append("next:\n").append(next).append('\n');
        buffer.append("error:\n").append(error).append('\n');

        return buffer.toString();
    }

}
