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
 * Updates the clipboard in session with a new collection of
 * post-filter objects and a collection of approved objects. 
 *
 * @see Clipboard
 */
public class UpdateClipboard extends Pipelet
{
	/**
	 * IO definition : Complete list of objects within the clipboard after filtering (collection of SourceUUID)
	 */
	public static final String IO_ALLOBJECTUUIDS_NAME = "AllObjectUUIDs";

	/**
	 * IO definition : List of objects that were explicitly selected within post filtered list (collection of SourceUUID)
	 */
	public static final String IO_SELECTEDOBJECTUUIDS_NAME = "SelectedObjectUUIDs";

	/**
	 * Object name for the clipboard instance (type Clipboard)
	 */
	public static final String IO_CLIPBOARD_NAME = "Clipboard";

	/**
	 * Object name for an UUIDIterator for the APPROVED objects of the clipboard
	 */
	public static final String IO_UUIDITERATOR_NAME = "UUIDIterator";

	private String cfg_sessionRegistrationID;
	private String cfg_storeFormValues;
	private boolean storeFormValues = false;

	/**
	 * DN definition : Session reference ID
	 */
	public static final String DN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * CN definition : Session reference ID
	 */
	public static final String CN_SESSION_REGISTRATION_ID = "SessionRegistrationID";

	/**
	 * Initialize various attributes (required).
	 *
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public void init()
	  throws PipelineInitializationException, SystemException
	{
		cfg_sessionRegistrationID = (String) getConfiguration().get(CN_SESSION_REGISTRATION_ID);
		// StoreFormValues is mandatory and non-blank; only the exact string "Yes" turns storing
		// on.
		cfg_storeFormValues = (String) getConfiguration().get("StoreFormValues");

		if (cfg_storeFormValues == null || cfg_storeFormValues.trim().length() == 0)
		{
			throw new PipelineInitializationException("Mandatory attribute 'StoreFormValues' was not found in pipelet configuration.");
		}
		else if (cfg_storeFormValues.equals("Yes"))
		{
			this.storeFormValues = true;
		}

	}

	/**
	 * Updates or instantiates a new com.dralelor.component.foundation.capi.clipboard.Clipboard object with 
	 * a set of objects that are currently visible in browser (post-filter) and were explicitly selected by user. 
	 * Both input paramters are iterators of SourceUUIDs. The new clipboard is stored in ***current*** session.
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
		// Both UUID iterators may be null; they are handed to Clipboard.update as received.
		String sessionRegistrationID = (String) dict.get(DN_SESSION_REGISTRATION_ID);
		// all of the objectuuids found after browser filtering
		Iterator<?> allObjectUUIDs = (Iterator<?>) dict.get(IO_ALLOBJECTUUIDS_NAME);
		// only those uuids which were checked by user
		Iterator<?> selectedObjectUUIDs = (Iterator<?>) dict.get(IO_SELECTEDOBJECTUUIDS_NAME);
		Clipboard clipboard;

		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		if (sessionMgr == null)
		{
			throw new PipeletExecutionException("SessionMgr not found.");
		}
		Session session = sessionMgr.getCurrentSession();
		if (session == null)
		{
			throw new PipeletExecutionException("Could not retrieve current session.");
		}

		// The dictionary ID overrides the configured one; with neither present the call fails.
		if (sessionRegistrationID == null)
		{
			sessionRegistrationID = this.cfg_sessionRegistrationID;
		}
		if (sessionRegistrationID == null)
		{
			throw new PipeletExecutionException("Mandatory attribute 'SessionRegistrationID' was neither found in dictionary nor pipelet configuration.");
		}

		// A new clipboard is used only when the session holds nothing under the ID; otherwise the
		// existing one is updated in place.
		clipboard = new Clipboard();

		if (session.getObject(sessionRegistrationID) != null)
		{
			clipboard = (Clipboard) session.getObject(sessionRegistrationID);
			clipboard.update(allObjectUUIDs, selectedObjectUUIDs);
		}
		else
		{
			clipboard.update(allObjectUUIDs, selectedObjectUUIDs);
		}

		// Form values are added after the UUID update, so they are stored with the clipboard put
		// into the session below.
		if (this.storeFormValues == true)
		{
			// go over form variables of pipeline dictionary and store them in clipboard
			Iterator<?> formkeys = dict.createFormKeyIterator();
			while (formkeys.hasNext())
			{
				String formkey = (String) formkeys.next();
				String[] formvalues = dict.getFormValues(formkey);
				// Every form key in the dictionary is copied, not just those related to the
				// clipboard.
				clipboard.addFormValues(formkey, formvalues);
			}
		}

		// The clipboard is always written back, which registers a new one for the first time.
		session.putObject(sessionRegistrationID, clipboard);

		dict.put(IO_CLIPBOARD_NAME, clipboard);
		// The iterator reflects the clipboard after update, matching what GetClipboard would
		// return next.
		dict.put(IO_UUIDITERATOR_NAME, (clipboard.createObjectUUIDsIterator()));

		return PIPELET_NEXT;
	}
}
