package com.dralelor.beehive.core.capi.pipeline;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.util.Map;

/**
 *
 * The Pipelet class is the abstract base class from which all Pipelets
 * must derive. Subclasses must implement the <code>execute</code> method
 * that is called for each Pipelet call. 
 * <p/>
 * The <code>init</code> method allows to implement any Pipelet specific
 * initialization code.
 *
 */

public abstract class Pipelet
{
    /** Transition value for the "next" case */
    public static final int PIPELET_NEXT   = 1;

    /** Transition value for the "normal" case: the same transition as {@link #PIPELET_NEXT} */
    public static final int PIPELET_NORMAL = PIPELET_NEXT;

    /** Transition value for the "error" case */
    public static final int PIPELET_ERROR  = 2;

    /**
     * Set through setters after construction, so these names stay null until the processor sets
     * them.
     */
    private String pipeletName;
    private String pipelineName;
    private String pipelineSetName;
    private boolean isSitePipeline;
    /**
     * Defaults to supported, so a pipelet only runs inside a transaction when set to
     * TRANSACTION_REQUIRED.
     */
    private int transactionMode = PipeletTransactionModes.TRANSACTION_SUPPORTED;
    private Map configuration;

    /**
     * Sets the name of the pipelet represented by this class.
     * @param name pipelet name
     */
    public void setPipeletName(String name)
    {
        this.pipeletName = name;
    }

    /**
     * Sets the name of the pipeline to which the pipelet represented by this
     * class instance is associated to.
     * @param name pipeline name
     */
    public void setPipelineName(String name)
    {
        this.pipelineName = name;
    }

    /**
     * Sets the name of the pipelineset to which the pipelet represented by this
     * class instance is associated to.
     * @param name pipelineset name
     */
    public void setPipelineSetName(String name)
    {
        this.pipelineSetName = name;
    }

    /**
     * Plain setter with no validation; the flag is only read back through isSitePipeline.
     */
    public void setSitePipeline(boolean flag) {this.isSitePipeline = flag;};

    /**
     * Sets the transaction mode for the pipelet. If the pipelet is expected to
     * be executed within a transaction (required), it should be declared to be
     * transaction only and the processor will ensure that the code is executed
     * in the context of a transsaction. Pipelets that are declared as transaction
     * supported can either be executed in a transaction or without a transaction
     * @param mode the pipelet transaction mode.
     */
    public void setTransactionMode(int mode)
    {
        // Not checked against the PipeletTransactionModes constants, so any int is stored as
        // given.
        this.transactionMode = mode;
    }

    /**
     * Sets the pipelet configuration.
     *
     * @param conf Map with configuration data for the pipelet.
     */
    public void setConfiguration(Map conf)
    {
        // The map is stored by reference, so later changes made by the caller are visible to the
        // pipelet.
        this.configuration = conf;
    }

    /**
     * This method gets called once for each pipeline execution before the pipelet
     * is actually executed.
     * Subclasses should perform initialization code within this method.
     * @throws PipelineInitializationException in case of errors
     * @throws SystemException in case of technical errors
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // empty default implementation, subclasses should override if they 
        // implement something special
    }

    /**
     * Called each time the pipelet is executed.
     * @param pipelineDictionary
     * @return PIPELET_NEXT after the pipelet run and another pipelet should be executed
     *         PIPELET_ERROR if the pipelet failed and an alternative pipeline should be executed - or aborted if no alternative exists
     * @throws PipeletExecutionException in case of errors
     */
    public abstract int execute(PipelineDictionary pipelineDictionary)
                     throws SystemException, PipeletExecutionException;

    /**
     * This method is called if the transaction runs successfully.
     *
     * @param aPipelineDictionary
     */
    public void commit(PipelineDictionary aPipelineDictionary)
    {
        // no commit handling by default
    }

    /**
     * This method is called if a transaction fails.
     *
     * @param aPipelineDictionary the PipelineDictionary
     */
    public void rollback(PipelineDictionary aPipelineDictionary)
    {
        // no rollback handling by default
    }

    // Accessors
    
    /**
     * Returns the name of the pipeline the pipelet represented by this class
     * instance is associated to.
     * @return String
     */
    public String getPipelineName()
    {
        return this.pipelineName;
    }
    
    /**
     * Returns the name of this pipelet represented by the implementing class.
     * @return String;
     */
    public String getPipeletName()
    {
        return this.pipeletName;
    }

    /**
     * Returns the name of the pipelineset to which the pipelet represented by this
     * class instance is associated to.
     * @return String
     */
    public String getPipelineSetName()
    {
        return this.pipelineSetName;
    }

    public boolean isSitePipeline() { return this.isSitePipeline; };
    
    /**
     * Returns the transaction mode of the pipelet.
     * @return int which has one of the declared values
     */
    public int getTransactionMode()
    {
        return this.transactionMode;
    }

    /**
     * Returns the pipelet configuration map.
     *
     * @return a Map with the pipelet configuration.
     */
    public Map getConfiguration()
    {
        return this.configuration;
    }

    /**
     * Returns the mandatory input parameter from the dictionary, throws an exception if the
     * parameter is not available. Callers should call this helper to resolve mandatory input
     * parameters from the dictionary.
     *
     * @param dict
     * @param name
     * @return the dictionary value, never null
     * @throws PipeletExecutionException
     */
    protected Object GetMandatoryDictionaryParameter(PipelineDictionary dict, String name) throws PipeletExecutionException
    {
        // Lookup goes through get, so the name is aliased by the dictionary inputs mapping before
        // the search.
        Object res = dict.get(name);
        // A key that is present but maps to null is treated the same as a missing key.
        if(null == res)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + name + "' not available in pipeline dictionary.");
        }

        return res;
    }
}
