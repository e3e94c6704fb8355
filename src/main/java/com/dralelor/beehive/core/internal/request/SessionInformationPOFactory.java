/*
 * Creates new SessionInformationPO records through the engine's persistence manager, keyed by a
 * session ID and domain ID.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.internal.storage.SessionInfo;

public class SessionInformationPOFactory
    extends Factory<SessionInformationPO, SessionInformationPOKey>
{
    public SessionInfo create(String sessionID, String domainID)
    {
        // make sure I can create a session
        SessionInformationPOKey key = new SessionInformationPOKey(sessionID, domainID);

        // The key constructor throws NullPointerException on a null ID, so no record is requested
        // for an incomplete key.
        SessionInformationPO instance = (SessionInformationPO)this.getEngine().getPersistenceManager().createObject(key, this.getClassDescription());

        // update internal attributes
        instance.postCreate();

        return instance;
    }
}
