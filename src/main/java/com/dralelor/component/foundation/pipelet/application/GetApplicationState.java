/*
 * Looks up the ApplicationState kept in the current session and passes it to the pipeline, but
 * never creates one. init fetches the SessionMgr by name. execute gets the current session from it
 * and reads the object stored under "ApplicationState". If the state is found, it is put into the
 * dictionary under the same name and the next exit is taken. If it is absent, the error exit is
 * taken and the dictionary is left unchanged. A missing session throws an exception rather than
 * taking the error exit.
 */
package com.dralelor.component.foundation.pipelet.application;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.application.ApplicationState;

/**
 * Pipelet implementation which retrieves the application state of the current
 * session; takes the error exit if there is none.
 */
public class GetApplicationState extends Pipelet
{
    // ########################################################################
    // public constants
    // ########################################################################


    /**
     * I/O: the retrieved ApplicationState instance
     */
    public static final String IO_APPLICATIONSTATE_NAME = "ApplicationState";

    /**
     * This is the same session key that CreateApplicationState writes, so state created there is
     * found here.
     */
    private static final String APPLICATION_STATE = IO_APPLICATIONSTATE_NAME;
    // ########################################################################
    // private instance members
    // ########################################################################

    /** Session Manager instance */
    private SessionMgr sessionMgr = null;

    // ########################################################################
    // public instance methods
    // ########################################################################


    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {

        Session session = sessionMgr.getCurrentSession();
        if (session == null)
        {
            throw new PipeletExecutionException("Could not determine current session.");
        }
        ApplicationState appState = (ApplicationState) session.getObject(APPLICATION_STATE);
        if (appState == null)
        {
        	// The error exit lets the pipeline branch on a session that has no state yet, instead
        	// of failing.
        	return PIPELET_ERROR;
        }
        else
        dict.put(IO_APPLICATIONSTATE_NAME, appState);
        // This line is reached only after the state has been put into the dictionary.
        return PIPELET_NEXT;
    }
}
