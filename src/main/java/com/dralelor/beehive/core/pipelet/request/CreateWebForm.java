package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.ParameterDefinition;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.request.WebForm;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Creates new WebFormInstance and stores it in the session.
 * 
 * Parameter format is: param.[1..MAX].*
 * In details this leads to the following configuration parameters:
 * 
 * param.[1..MAX].name	
 * String attribute contains parameters name.
 * If this attribute is missing the pipelet will skip other param 
 * attributes.
 * 
 * param.[1..MAX].required
 * Boolean attribute that sets the requirement of the parameter. 
 * If not set the pipelet will throw a PipelineInitializationException with 
 * an appropriate message.
 * 
 * param.[1..MAX].rule
 * Optional rule parameter passed to the ParameterDefinition.
 * 
 * 
 * Required pipelet configuration parameter
 * <ul>
 * <li>*param.[1..MAX].**      ... Parameter definitions</li>
 * <li>*webform-id*      ... WebForm identifier</li>
 * </ul>
 * 
 */
public class CreateWebForm extends Pipelet
{
	/** Maximal number of parameter definitions. */
	public static final int MAX = 25;

	// Configuration parameters
	private String webFormID;
	/**
	 * Built once in init() and shared by every execute() call of this pipelet instance.
	 */
	private ArrayList parameterDefinitions = new ArrayList();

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
		
		// Slots are read from 1 to MAX and gaps are allowed, so slot 3 can be set while slot 2 is
		// missing; slots above MAX are ignored.
		for( int i = 1 ; i <= MAX ; i++ )
		{
			String name = (String) getConfiguration().get( "param." + i + ".name" );
			if( name != null )
			{
				String requiredStr = (String) getConfiguration().get( "param." + i + ".required" );
				// "required" must be present for every named parameter, even though any value
				// other than "true" means false.
				if( requiredStr == null )
				{
					throw new PipelineInitializationException( "Configuration parameter 'param." + i + ".required' is missing." );
				}
				boolean required = Boolean.valueOf( requiredStr );
				
				// The rule is optional and may be null.
				String exprStr = (String) getConfiguration().get( "param." + i + ".rule" );
				parameterDefinitions.add( new ParameterDefinition( name, required, exprStr ) );
				debug( "Created ParameterDefinition for parameter " + name );
			}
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
		// A fresh form is created on each run, which replaces any earlier form with the same ID in
		// the session.
		WebForm webform = new WebForm( webFormID );
		webform.setStatus( WebForm.INITIAL );

		for( Iterator definitions = parameterDefinitions.iterator() ; definitions.hasNext(); )
	    {
	    	ParameterDefinition definition = (ParameterDefinition) definitions.next();
	    	webform.addDefinition( definition );
	    }
	    // check for session available
	    SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" );
		Session session = sessionMgr.getCurrentSession();
		if( session != null )
		{
			// The session key "WebForm_" plus the ID must match the key GetWebForm reads.
			session.putObject( "WebForm_" + webFormID, webform );
			// mark the session dictionary as changed so the web form gets saved
			session.setDictChanged( true );
		}		
	    // The form is put into the dictionary even without a session, but it is then not kept for
	    // later requests.
	    dictionary.put( "WebForm", webform );
	    
		return PIPELET_NEXT;
	}

    /**
     * Writes debug message to log.
     * @param str message text.
     */
    private void debug( String str )
    {
        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "<CreateWebForm> " + str );
    }

    /**
     * Writes warn message to log.
     * @param str message text.
     */
    private void warning( String str )
    {
        Logger.log( LogScope.WARN, "core", this, "core.Warning", "<CreateWebForm> " + str );
    }

    /**
     * Writes error message to log.
     * @param str message text.
     */
    private void error( String str )
    {
        Logger.log( LogScope.ERROR, "core", this, "core.Error", "<CreateWebForm> " + str );
    }

}
