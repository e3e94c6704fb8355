package dw.system;

import com.dralelor.core.script.capi.adapter.Adapter;

import dw.object.CustomAttributes;

/**
 * The script view of the current request: its custom values (isset scope="request").
 */
public class Request extends Adapter
{
    private final com.dralelor.beehive.core.capi.request.Request request;

    /**
     * @param request the request
     */
    public Request(com.dralelor.beehive.core.capi.request.Request request)
    {
        super(request);
        this.request = request;
    }

    /**
     * @return the custom values of the request
     */
    public CustomAttributes getCustom()
    {
        // Each call builds a new wrapper over the map from request.getCustom(). No copy is made
        // here.
        return new CustomAttributes(request.getCustom());
    }
}
