/*
 * Removes the object stored in the current session under a registration key, so a later lookup
 * under that key finds nothing. The key is taken from the dictionary when present and otherwise
 * from the pipelet configuration read in init. A missing session manager, a missing current
 * session or a key absent from both sources each raise a PipeletExecutionException. Otherwise
 * execute returns PIPELET_NEXT without checking whether anything was stored under the key.
 */
package com.dralelor.component.foundation.pipelet.clipboard;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

/**
 * Pipelet that removes the clipboard from the current session.
 */
public class RemoveClipboard extends Pipelet
{
	/**
	 * Configured fallback key; init does not validate it, so it can be null, and that only
	 * surfaces in execute.
	 */
	private String cfg_sessionRegistrationID;

	/**
	 * CN definition : Session reference ID
	 */
	public static final String CN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * DN definition : Session reference ID
	 */
	public static final String DN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * Initialize attributes.
	 *
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public void init()
	  throws PipelineInitializationException, SystemException
	{
		cfg_sessionRegistrationID = (String) getConfiguration().get(CN_SESSION_REGISTRATION_ID);
	}

	/**
	 * Removes the clipboard from the ***current** session.
	 *
	 * @param dict
	 * @return The method always returns 1 (next).
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException, SystemException
	{
		String sessionRegistrationID = (String) dict.get(DN_SESSION_REGISTRATION_ID);
		Session session;

		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		if (sessionMgr == null)
		{
			throw new PipeletExecutionException("SessionMgr not found.");
		}
		session = sessionMgr.getCurrentSession();
		if (session == null)
		{
			throw new PipeletExecutionException("Could not retrieve current session.");
		}

		// A dictionary value takes precedence; the configured one is used only when the dictionary
		// entry is null, not when it is an empty string.
		if (sessionRegistrationID == null)
		{
			sessionRegistrationID = this.cfg_sessionRegistrationID;
		}
		// Both sources null: stop here rather than pass a null key to removeObject.
		if (sessionRegistrationID == null)
		{
			throw new PipeletExecutionException("Mandatory attribute 'SessionRegistrationID' was neither found in dictionary nor pipelet configuration.");
		}

		// The outcome of the removal is not inspected, so a key that held nothing still ends in
		// PIPELET_NEXT.
		session.removeObject(sessionRegistrationID);

		return PIPELET_NEXT;
	}
}
