package dw.web;

import com.dralelor.core.script.capi.adapter.Adapter;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * The script view of the parameters of a request: each parameter by its name (one that was not sent is an empty
 * parameter, not submitted), and the names of those sent.
 */
public class HttpParameterMap extends Adapter implements NamedPropertySupport
{
    /** the names of this class's own members, which are not parameter names */
    private static final Set<String> MEMBERS = new HashSet<>();

    static
    {
        for (Method method : HttpParameterMap.class.getMethods())
        {
            MEMBERS.add(method.getName());
        }
    }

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
     * @return true for every name but those of this object's members: a parameter that was not sent is empty
     */
    @Override
    public boolean __has(String name)
    {
        return !MEMBERS.contains(name);
    }

    @Override
    public Object __get(String name)
    {
        return new HttpParameter(map.get(name));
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
