/*
 * Makes sure the current session carries an ApplicationState and hands that state to the pipeline.
 * init looks up the SessionMgr. execute asks it for the current session and reads the object
 * stored there under "ApplicationState". When none is found it creates one and stores it, then
 * puts the result into the dictionary under the same name. Because a new object is stored in the
 * session before it is returned, a later run in that session finds it there and reuses it instead
 * of creating another.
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
 * Pipelet implementation which provides the application state of the current
 * session, creating it if it does not exist yet.
 */
public class CreateApplicationState extends Pipelet
{
    // ########################################################################
    // public constants
    // ########################################################################


    /**
     * I/O: the created ApplicationState instance
     */
    public static final String IO_APPLICATIONSTATE_NAME = "ApplicationState";

    /**
     * The session attribute name equals the dictionary name. GetApplicationState reads the same
     * session key, so it sees the object stored here.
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
        // Without a session there is nowhere to keep the state, so this case throws an exception
        // instead of taking an exit.
        if (session == null)
        {
            throw new PipeletExecutionException("Could not determine current session.");
        }
        ApplicationState appState = (ApplicationState) session.getObject(APPLICATION_STATE);
        if (appState == null)
        {
            appState = new ApplicationState();
            session.putObject(APPLICATION_STATE, appState);
        }

        dict.put(IO_APPLICATIONSTATE_NAME, appState);
        return PIPELET_NEXT;
    }
}
