package dw.web;

import com.dralelor.core.script.capi.adapter.Adapter;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

/**
 * The script view of the parameters of a request: each parameter by its name (one that was not sent is an empty
 * parameter), and their names.
 */
public class HttpParameterMap extends Adapter implements NamedPropertySupport
{
    private final com.dralelor.beehive.core.capi.request.HttpParameterMap map;

    /**
     * @param map the parameters of a request
     */
    public HttpParameterMap(com.dralelor.beehive.core.capi.request.HttpParameterMap map)
    {
        super(map);
        this.map = map;
    }

    /**
     * @param name a parameter name
     * @return the parameter; an empty one if it was not sent
     */
    public HttpParameter get(String name)
    {
        return new HttpParameter(map.get(name));
    }

    /**
     * @param name a parameter name
     * @return whether the parameter was sent
     */
    public boolean isSubmitted(String name)
    {
        return map.isSubmitted(name);
    }

    /**
     * @return the number of parameters sent
     */
    public int getParameterCount()
    {
        return map.size();
    }

    @Override
    public boolean __has(String name)
    {
        return map.isSubmitted(name);
    }

    @Override
    public Object __get(String name)
    {
        return get(name);
    }

    @Override
    public void __put(String name, Object value)
    {
        // the parameters of a request cannot be changed
    }

    @Override
    public void __delete(String name)
    {
        // the parameters of a request cannot be changed
    }

    @Override
    public boolean __empty()
    {
        return map.isEmpty();
    }

    @Override
    public Object[] __getIds()
    {
        return map.keySet().toArray();
    }
}
