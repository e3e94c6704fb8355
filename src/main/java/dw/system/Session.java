package dw.system;

import com.dralelor.core.script.capi.adapter.Adapter;

import dw.object.CustomAttributes;

/**
 * The script view of the current session: its custom values (isset scope="session").
 */
public class Session extends Adapter
{
    private final com.dralelor.beehive.core.capi.request.Session session;

    /**
     * @param session the session
     */
    public Session(com.dralelor.beehive.core.capi.request.Session session)
    {
        super(session);
        this.session = session;
    }

    /**
     * @return the custom values of the session
     */
    public CustomAttributes getCustom()
    {
        // Each call builds a new wrapper over the map from session.getCustom(). No copy is made
        // here.
        return new CustomAttributes(session.getCustom());
    }
}
