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
 * Removes one or several objects from the clipboard. 
 * Accepts either a list of UUIDs as String, String array or in 
 * an iterator.
 *
 * @see Clipboard
 */
public class RemoveClipboardEntry extends Pipelet
{
	/**
	 * IO definition : single object uuid
	 */
	public static final String IO_OBJECTUUID_NAME = "ObjectUUID";

	/**
	 * IO definition : multiple object uuid as string array
	 */
	public static final String IO_OBJECTUUIDS_NAME = "ObjectUUIDs";

	private String cfg_sessionRegistrationID;

	/**
	 * DN definition : UUID iterator (UUID objectuuids)
	 */
	public static final String DN_UUIDITERATOR_ITERATOR = "UUIDIterator";

	/**
	 * Initialize pipelet by retrieving configuration data.
	 *
	 * @throws com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException
	 * @throws com.dralelor.beehive.core.capi.common.SystemException
	 */
	@Override
	public void init()
	  throws PipelineInitializationException, SystemException
	{
		// The ID is mandatory in configuration and there is no dictionary override, so this
		// pipelet always works on the configured clipboard.
		cfg_sessionRegistrationID = (String) getConfiguration().get("SessionRegistrationID");

		if (cfg_sessionRegistrationID == null || cfg_sessionRegistrationID.trim().length() == 0)
		{
			throw new PipelineInitializationException("Mandatory attribute 'SessionRegistrationID' was not found in pipelet configuration.");
		}
	}

	/**
	 * Removes objects from the ***current*** session's clipboard.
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
		Clipboard clipboard = null;

		// All three UUID inputs are optional and may be combined; each non-null one is applied in
		// turn.
		Iterator uUIDIterator = (Iterator) dict.get(DN_UUIDITERATOR_ITERATOR);
		String objectUUID = (String) dict.get(IO_OBJECTUUID_NAME);
		String[] objectUUIDs = (String[]) dict.get(IO_OBJECTUUIDS_NAME);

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
		clipboard = (com.dralelor.component.foundation.capi.clipboard.Clipboard) session.getObject(cfg_sessionRegistrationID);
		// A missing clipboard is not an error; the pipelet returns 1 without touching the session.
		if (clipboard == null)
		{
			return PIPELET_NEXT;
		}

		// first remove reference
		if (null != objectUUID && objectUUID.length() != 0)
		{
			clipboard.removeObjectUUID(objectUUID);
		}

		if (null != objectUUIDs && objectUUIDs.length != 0)
		{
			for (int i = 0; i < objectUUIDs.length; i++)
			{
				// Array elements are passed unchecked, so null or empty entries reach
				// removeObjectUUID as they are.
				clipboard.removeObjectUUID(objectUUIDs[i]);
			}
		}

		// iterate through collection of uuids (if not NULL)
		if (uUIDIterator != null)
		{
			// The iterator is consumed, so a caller cannot reuse it afterwards.
			while (uUIDIterator.hasNext())
			{
				clipboard.removeObjectUUID((String) uUIDIterator.next());
			}
		}

		// The clipboard is stored back under the same ID after changes so the session sees the
		// updated object.
		session.putObject(cfg_sessionRegistrationID, clipboard);

		return PIPELET_NEXT;
	}
}
