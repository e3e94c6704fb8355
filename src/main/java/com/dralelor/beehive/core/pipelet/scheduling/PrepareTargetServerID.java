package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.registration.ServerInformation;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;

import java.util.Iterator;

/**
 * Prepares target server ID for session.
 *
 * @pipelet.input TargetServerID java.lang.String Target server ID
 * @pipelet.output TargetServerID java.lang.String Target server ID
 * @pipelet.output TargetServer com.dralelor.beehive.core.internal.registration.ServerInformation Target server info
 */
public class PrepareTargetServerID extends Pipelet
{

	/**
	 * Dictionary name for target server ID.
	 */
	public static final String DN_TARGET_SERVER_ID = "TargetServerID";

	/**
	 * Dictionary name for target server information.
	 */
	public static final String DN_TARGET_SERVER = "TargetServer";

	/**
	 * Session name for target server ID.
	 */
	public static final String SD_TARGET_SERVER_ID = "SessionTargetServerID";

	/**
	 * Executes to prepare target server ID.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and receiving output parameter values.
	 * @return One of the following constants declared in {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br>o <code>PIPELET_NEXT</code> on success
	 */
	@Override
	public int execute (PipelineDictionary dict)
	{
		// The work is in a static method so other pipelets can reuse it without an instance.
		prepareTargetServerID(dict);
		return PIPELET_NEXT;
	}

	/**
	 * Prepares target server ID. Target server ID is set in session and used across the session.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and receiving output parameter values.
	 */
	public static void prepareTargetServerID (PipelineDictionary dict)
	{
		Session session = Request.getCurrent().getSession();

		String targetServerID = (String) dict.get(DN_TARGET_SERVER_ID);
		// A non-empty input ID overrides and replaces the session value; an empty or missing one
		// falls back to the session.
		if (targetServerID != null && !"".equals(targetServerID))
		{
			session.putObject(SD_TARGET_SERVER_ID, targetServerID);
		}
		else
		{
			targetServerID = (String) session.getObject(SD_TARGET_SERVER_ID);
		}

		// Written back even when null, so later steps see what was chosen.
		dict.put(DN_TARGET_SERVER_ID, targetServerID);

		if (targetServerID != null)
		{
			Iterator serverInfos = ServerRegistrationMgrImpl.getInstance().createServerInfoIterator();
			// Scans every registered server; a later match would overwrite an earlier one.
			while(serverInfos.hasNext())
			{
				ServerInformation serverInfo = (ServerInformation)serverInfos.next();
				if (targetServerID.equals(serverInfo.getServerID()))
				{
					// An ID with no registered server leaves TargetServer unset.
					dict.put(DN_TARGET_SERVER, serverInfo);
				}
			}
		}
		else
		{
			// With no ID in input or session, the local server is the target.
			dict.put(DN_TARGET_SERVER, ServerRegistrationMgrImpl.getInstance().getLocalServerInfo());
		}
	}
}
