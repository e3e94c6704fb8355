package com.dralelor.beehive.core.pipelet.operations;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.registration.ServerInformation;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;

import java.util.Iterator;

/**
 * The pipelet PrepareTargetServerID prepares the internal reference to the target server ID.
 * This ensures that for the current user session the external server ID is always mapped to the
 * same server internal ID.
 */
public class PrepareTargetServerID extends Pipelet
{

    //Names of the pipelet inputs
    /**
     * Target server ID
     */
    public static final String DN_TARGET_SERVER_ID = "TargetServerID";

    /**
     * Target server
     */
    public static final String DN_TARGET_SERVER = "TargetServer";

    //Names of the session data
    public static final String SD_TARGET_SERVER_ID = "SessionTargetServerID";


    /**
     * Does the actual pipelet w/o catching PipeletException and w/o logging.
     * @param dict Pipeline dictionary
     * @return Next
     */
    @Override
    public int execute( PipelineDictionary dict )
    {
        prepareTargetServerID(dict);
        return PIPELET_NEXT;
    }

    /**
     * Helper method to prepare the target server ID.
     * This method may be used by other pipelets.
     * @param dict Pipeline dictionary
     */
    public static void prepareTargetServerID( PipelineDictionary dict )
    {
        // Requires a current request with a session; the chosen ID is remembered there across
        // requests.
        Session session = Request.getCurrent().getSession();

        String targetServerID = (String)dict.get(DN_TARGET_SERVER_ID);
        // An explicit non-empty ID replaces the session value; otherwise the last stored one is
        // reused.
        if (targetServerID == null || "".equals(targetServerID))
        {
            targetServerID = (String) session.getObject(SD_TARGET_SERVER_ID);
        }
        else
        {
            session.putObject(SD_TARGET_SERVER_ID,targetServerID);
        }
        // The input key is rewritten so later steps see the resolved ID, possibly null.
        dict.put(DN_TARGET_SERVER_ID,targetServerID);

        if(targetServerID!=null)
        {
            for (Iterator serverInfos = ServerRegistrationMgrImpl.getInstance().createServerInfoIterator(); serverInfos.hasNext();)
            {
                ServerInformation serverInfo = (ServerInformation)serverInfos.next();
                // Every registered server is scanned; if none matches, no target server is put and
                // any earlier value stays.
                if(targetServerID.equals(serverInfo.getServerID()))
                {
                    dict.put(DN_TARGET_SERVER, serverInfo);
                }
            }
        }
        else
        {
            // With no ID from input or session, the local server is the target.
            dict.put(DN_TARGET_SERVER, ServerRegistrationMgrImpl.getInstance().getLocalServerInfo());
        }
    }
}
