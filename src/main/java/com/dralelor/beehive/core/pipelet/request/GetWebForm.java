package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.request.WebForm;

/**
 * Fetches WebFormInstance from session and stores it in the dictionary.
 * 
 * Required pipelet configuration parameter
 * <ul>
 * <li>*webform-id*      ... WebForm identifier</li>
 * </ul>
 * 
 */
public class GetWebForm extends Pipelet
{
	// Configuration parameters
	private String webFormID;


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init() throws PipelineInitializationException
	{
		webFormID = (String) getConfiguration().get( "webform-id" );
		if( webFormID == null )
		{
			throw new PipelineInitializationException( "Could not get WebForm ID" );
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute( PipelineDictionary dictionary ) throws SystemException
	{
	    // check for session available
	    SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" );
		Session session = sessionMgr.getCurrentSession();
		if( session == null )
		{
			// Exit 2 covers both no session and no stored form, so the pipeline cannot tell the
			// two apart.
			return PIPELET_ERROR;
		}
		else
		{
            // The key must match the one CreateWebForm writes.
            WebForm webform = (WebForm) session.getObject( "WebForm_" + webFormID );
            if( webform == null )
            {
            	debug( "Couldn't find web form instance '" + webFormID + "' in user session." );
                return PIPELET_ERROR;
            }
		    dictionary.put( "WebForm", webform );
		}
		return PIPELET_NEXT;
	}

    /**
     * Writes debug message to log.
     * @param str message text.
     */
    private void debug( String str )
    {
        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "<LoadWebForm> " + str );
    }

    /**
     * Writes warn message to log.
     * @param str message text.
     */
    private void warning( String str )
    {
        Logger.log( LogScope.WARN, "core", this, "core.Warning", "<LoadWebForm> " + str );
    }

    /**
     * Writes error message to log.
     * @param str message text.
     */
    private void error( String str )
    {
        Logger.log( LogScope.ERROR, "core", this, "core.Error", "<LoadWebForm> " + str );
    }

}
