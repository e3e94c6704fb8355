package com.dralelor.component.foundation.pipelet.clipboard;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.clipboard.Clipboard;

import java.util.Iterator;

/**
 * Pipelet that puts the clipboard of the current session into the pipeline dictionary.
 */
public class GetClipboard extends Pipelet
{
	/**
	 * Object name for the clipboard instance (type Clipboard)
	 */
	public static final String IO_CLIPBOARD_NAME = "Clipboard";

	/**
	 * Object name for an UUIDIterator for the APPROVED objects of the clipboard
	 */
	public static final String IO_UUIDITERATOR_NAME = "UUIDIterator";

	private String cfg_sessionRegistrationID;
	private String cfg_setFormValues;

	private boolean setFormValues = false;

	/**
	 * CN definition : Session registration ID
	 */
	public static final String CN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * DN definition : Session registration ID
	 */
	public static final String DN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * Pipelet initialization method. Initializes various attributes.
	 *
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public void init()
	  throws PipelineInitializationException, SystemException
	{
		// The configured ID is optional here; execute falls back to it only when the dictionary
		// supplies no SessionRegistrationID.
		cfg_sessionRegistrationID = (String) getConfiguration().get(CN_SESSION_REGISTRATION_ID);

		cfg_setFormValues = (String) getConfiguration().get("SetFormValues");

		// SetFormValues must be present and non-blank, so a missing value fails pipeline
		// initialization rather than each request.
		if (cfg_setFormValues == null || cfg_setFormValues.trim().length() == 0)
		{
			throw new PipelineInitializationException("Mandatory attribute 'SetFormValues' was not found in pipelet configuration.");
		}
		else if (cfg_setFormValues.equals("Yes"))
		{
			// Only the exact string "Yes" enables form restoring; "yes", "true" or " Yes" all
			// leave it off.
			setFormValues = true;
		}
	}

	/**
	 * Retrieves the clipboard from the current session.
	 *
	 * @param dict
	 * @return Always returns 1 (next)
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException, SystemException
	{
		Clipboard clipboard;
		
		String sessionRegistrationID = (String) dict.get(DN_SESSION_REGISTRATION_ID);

		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		if (sessionMgr == null)
		{
			throw new PipeletExecutionException("SessionMgr not found.");
		}
		Session session = sessionMgr.getCurrentSession();
		if (session == null)
		{
			throw new PipeletExecutionException("Could not get current session.");
		}

		// The dictionary value wins over the configured ID, so one pipelet instance can read
		// different clipboards per call.
		if (sessionRegistrationID == null)
		{
			sessionRegistrationID = cfg_sessionRegistrationID;
		}
		if (sessionRegistrationID == null)
		{
			throw new PipeletExecutionException("Mandatory attribute 'SessionRegistrationID' was neither found in dictionary nor pipelet configuration.");
		}


		// The session lookup comes after the session checks so a missing manager or session is
		// reported before any ID is resolved.
		clipboard = (com.dralelor.component.foundation.capi.clipboard.Clipboard) session.getObject(sessionRegistrationID);

		// With no clipboard stored under the ID nothing is written to the dictionary, so later
		// steps must tolerate absent Clipboard and UUIDIterator entries.
		if (clipboard != null)
		{
			if (this.setFormValues)
			{
				// go over form variables of clipboard and write them back to pipeline dictionary's form
				Iterator<?> formkeys = clipboard.createFormKeyIterator();
				while (formkeys.hasNext())
				{
					String formkey = (String) formkeys.next();
					String[] formvalues = clipboard.getFormValues(formkey);
					// Stored form values overwrite any same-named form values already in the
					// dictionary.
					dict.setFormValues(formkey, formvalues);
				}
			}

			dict.put(IO_CLIPBOARD_NAME, clipboard);
			// A fresh iterator is created on each call, so consumers get their own traversal
			// position.
			dict.put(IO_UUIDITERATOR_NAME, clipboard.createObjectUUIDsIterator());
		}

		// The result is always 1, whether or not a clipboard was found.
		return PIPELET_NEXT;
	}
}
