package com.dralelor.beehive.core.internal.bos.pxi;

import com.dralelor.beehive.core.bos.util.CoreService;

import java.rmi.RemoteException;

/**
 * PXIService interface
 * 
 */
public interface PXIService extends CoreService
{
    /**
     * Service name
     */
    public static final String SERVICE_NAME = "PXIService";

    /**
     * PXI control interface method. This method allows connecting clients to register their client name and client timeout in seconds. After the client is
     * registered, a unique clientID is returned and this clientID must be tagged to any of the PXI calls so the correct PXI-Debugger gets control. If a
     * client has not called another PXI method for more then the specified timeout in clientTimeout, then the debugger automatically closes the
     * client's resources and connection to the PXI ConnectionEngine.
     *
     * @param clientName name of the client to be registered for later identification, it can be any non-unique string identifying the client e.g.
     *            'startStorefront'
     * @param clientTimeout time to consider the client connection as closed
     * @return clientID, this is the unique clientID identifying the registered client in the debugger, this clientID must be returned to all subsequent
     *         APIs
     */
    public int registerClient(String clientName, int clientTimeout) throws PXIBORegisterException, RemoteException;

    /**
     * PXI control interface method. Unregister a currently registered client with the debugger.
     *
     * @param clientID the identification ID of the client to unregister
     */
    public void unregisterClient(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI control interface method. Unregister all clients which are currently registered with the debugger.
     */
    public void unregisterAllClients() throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Returns the complete list of breakpoints for theclient.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @return complete list of breakpoints for the client
     */
    public BreakpointCtnr[] getBreakpoints(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Causes the PXI Server to halt on any exception.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @param isExceptionBreak a boolean which indicates if we shall halt on any lower level (nested pipelines) exception,
     */
    public void setBreakOnException(int clientID, boolean isExceptionBreak) throws PXIBORegisterException, PXIBOHandlingException, RemoteException;

    /**
     * PXI interface method. Sets whether the PXI interface halts at the top level pipeline.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @param isToplevelBreak a boolean which indicates if we shall halt at top level pipeline,
     */
    public void setBreakOnToplevelPipeline(int clientID, boolean isToplevelBreak) throws PXIBORegisterException, PXIBOHandlingException, RemoteException;

    /**
     * PXI interface method. Returns the current BreakOnException setting <b>true</b> The debugger will break for each exception in the call stack.
     * <b>false</b> The debugger will ignore any exception in the call stack besides breakpoint were explicitly set.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @return breakOnException a boolean which indicates if we shall halt on any exception
     */
    public boolean getBreakOnException(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Returns the current BreakOnToplevelPipeline setting.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @return breakOnTopLevel a boolean which indicates if we shall halt on top level pipeline
     */
    public boolean getBreakOnToplevelPipeline(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Adds the given breakpoints to PXI-Debugger breakpoint manager.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @param breakpoints a container with a set of breakpoint
     */
    public void setBreakpoints(int clientID, BreakpointCtnr[] breakpoints) throws PXIBORegisterException, PXIBOHandlingException, RemoteException;

    /**
     * PXI interface method. Removes the given breakpoints from PXI-Debugger breakpoint manager.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     * @param breakpoints a container with a set of breakpoint
     */
    public void clearBreakpoints(int clientID, BreakpointCtnr[] breakpoints) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Clears all breakpoints.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     */
    public void clearAllBreakpoints(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Enables all breakpoints.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong PXI-Debugger
     *            environments.
     */
    public void enableAllBreakpoints(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Disables all breakpoints.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong
     *            ConnectionEngines.
     */
    public void disableAllBreakpoints(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Just causes the debugger to stop at the given exception (its class), by setting a breakpoint. Later when a node which matches
     * the exception is reached, the exception at that node will be suspended for the given breakpoint. The pipelineName allows to specify the pipeline
     * where the exception should be caught e.g. "" -> into any pipeline name* -> into any pipeline beginning with term "name" -> into pipeline "name"
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong
     *            ConnectionEngines.
     * @param pipelineName the name of the pipeline to catch the exceptions, it can contain '*'
     * @param exceptionName the name of the exception to catch, e.g. java.lang.Exception
     */
    public void catchException(int clientID, String pipelineName, String exceptionName) throws PXIBORegisterException, RemoteException;

    /**
     * PXI interface method. Removes the previously with catchException set breakpoints.
     *
     * @param clientID Each client is identified through the clientID. Calling this method with wrong clientID will cause starting wrong
     *            ConnectionEngines.
     * @param pipelineName the name of the pipeline to catch the exceptions, it can contain '*'
     * @param exceptionName the name of the exception to catch, e.g. java.lang.Exception
     */
    public void ignoreException(int clientID, String pipelineName, String exceptionName) throws PXIBORegisterException, RemoteException;

    /**
     * Steps to the next node.
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stepNext(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Steps into the current node, it stops when it reaches a node, which switches into another pipeline. When the pipeline switching node cannot be
     * determined in currently cached pipelines, then it also stops.
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stepInto(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Steps over the current node
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stepOver(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Steps to the given node, independently within a pipeline/sub pipeline. This method is used to mainly jump to target nodes of an action executed.
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stepNode(int clientID, String pipelineName, String nodeID) throws PXIBORegisterException, RemoteException;

    /**
     * Steps out of the current pipeline
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stepOut(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Continue execution until reaching a breakpoint or until end of the main pipeline.
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void run(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Stops the paused execution.
     *
     * @param clientID Each client is identified through the clientID.
     */
    public void stop(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * @param clientID Each client is identified through the clientID.
     * @return Returns the current halted position.
     */
    public PositionCtnr getHaltedPipelinePosition(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Returns the current halted call stack. Note: Besides the HaltedPosition this call stack also contains the Main Pipeline as its root item. The
     * currently running pipeline is always first.
     *
     * @param clientID Each client is identified through the clientID.
     * @return complete pipeline call stack
     */
    public PositionCtnr[] getHaltedPipelineCallStack(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Returns the current halted exception or null if there was no exception.
     *
     * @param clientID Each client is identified through the clientID.
     * @return currently halted thrown exception
     */
    public ExceptionCtnr getHaltedPipelineException(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Returns all the dictionary items as currently available from the server, including inner dictionary members.
     *
     * @param clientID Each client is identified through the clientID.
     * @return the current dictionary contents
     */
    public DictionaryItemCtnr[] getDictionaryContents(int clientID) throws PXIBORegisterException, RemoteException;

    /**
     * Returns the current value of an expression.
     *
     * @param clientID Each client is identified through the clientID.
     * @param expression the expression working with to accesss currently available objects value
     * @return value of the given expression
     */
    public ObjectMemberCtnr getExpressionValue(int clientID, String expression) throws PXIBORegisterException, RemoteException;

    /**
     * Return the current elements of the given expression. The value shall be a BO otherwise an exception will be returned. The method will also return
     * standard attributes, but not localized once!
     *
     * @param clientID Each client is identified through the clientID.
     * @param boName the name of the BO to return all current attributes, e.g. Product
     * @param level the maximum level to be returned
     * @return array of object members accessible in the given BO
     */
    public ObjectMemberCtnr[] getObjectMembers(int clientID, String boName, int level) throws PXIBORegisterException, PXIBOHandlingException,
            RemoteException;

    /**
     * Sets the current site.
     *
     * @param clientID Each client is identified through the clientID.
     * @param siteID of the site as base of the operation
     * @exception PXIBORegisterException a register exception
     */
    public void setCurrentSite(int clientID, String siteID) throws PXIBORegisterException, RemoteException;

}
