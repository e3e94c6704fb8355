package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

/**
 * ExchangeSessionObject can be used to put or get an object from the current session. The pipelet looks up
 * the current session via the SessionMgr and puts/gets an object to/from the session.
 */

public class ExchangeSessionObject extends Pipelet
{
	/**
	Dictionary name of input object to put into the current session.
	*/
	public static final String IO_SAVEOBJECT_NAME   = "SaveObject";
	
	/**
	Dictionary name of object loaded from the session.
	*/
	public static final String IO_LOADOBJECT_NAME   = "LoadObject";
	
	/**
	 * Current ProcessMethod. (Put or Get)
	 */
	private String cfg_processMethod;
	
	/**
	Session Object Name to save or load object under.
	*/
	private String cfg_sessionObjectName;
	/**
	 * Current ProcessMethod. (Put or Get)
	 */
	private boolean method_put;


	/**
	 * Reads and checks both mandatory settings once, so a misconfigured pipelet fails at
	 * initialization rather than on each request.
	 */
	public void init() throws PipelineInitializationException, SystemException
	{
		// read the process method attribute
		cfg_processMethod = (String)this.getConfiguration().get("ProcessMethod");
		// Blank or whitespace-only values count as missing, but the stored value is not trimmed.
		if (cfg_processMethod == null || cfg_processMethod.trim().length() == 0)
			throw new PipelineInitializationException ("Mandatory attribute 'ProcessMethod' was not found in pipelet configuration.");
		// read the sessions attribute
		cfg_sessionObjectName = (String)this.getConfiguration().get("SessionObjectName");
		if (cfg_sessionObjectName == null || cfg_sessionObjectName.trim().length() == 0)
			throw new PipelineInitializationException ("Mandatory attribute 'SessionObjectName' was not found in pipelet configuration.");
		
		// convert the process method
		if (cfg_processMethod.equals("Put Object to Session"))
			method_put = true;
		else
			method_put = false;
	}


	/**
	 * Both modes need a current session; the save object is read even in Get mode, where it is
	 * ignored.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// Fetch the object to save from the pipeline dictionary
		Object saveObject = dict.get(ExchangeSessionObject.IO_SAVEOBJECT_NAME);
		// Get the current session via the NamingMgr and the SessionMgr
		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" );
		// Failing here rather than later keeps a missing manager from surfacing as a
		// NullPointerException.
		if (sessionMgr == null)
			throw new PipeletExecutionException( "SessionMgr not found." );
		Session session = sessionMgr.getCurrentSession();
		// Without a current session neither putting nor getting is possible, so this is treated as
		// an error.
		if (session == null)
			throw new PipeletExecutionException( "Could not get current session." );
        // Execute the method
        if (method_put)
        {
        	// a missing save object removes the entry from the session
        	if (saveObject != null)
        		session.putObject(cfg_sessionObjectName, saveObject);
        	else
        		session.removeObject(cfg_sessionObjectName);
        }
        else
        {
        	// put the object from the session to the pipeline dictionary
        	dict.put(ExchangeSessionObject.IO_LOADOBJECT_NAME, session.getObject(cfg_sessionObjectName));
        }
		// Always returns 1 ("next"); both Put and Get report success the same way.
		return PIPELET_NEXT;
	}
}
