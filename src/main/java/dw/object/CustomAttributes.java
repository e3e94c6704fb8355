package dw.object;

import com.dralelor.core.script.capi.adapter.API;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.util.Map;

/**
 * The script view of the custom values of a request or session (those templates set with isset): each value by its
 * name.
 */
public class CustomAttributes extends API implements NamedPropertySupport
{
    private final Map<Object, Object> values;

    /**
     * @param values the custom values
     */
    @SuppressWarnings("unchecked")
    public CustomAttributes(Map<?, ?> values)
    {
        // The map is not copied. Puts and deletes here change the map the caller passed in.
        this.values = (Map<Object, Object>)values;
    }

    @Override
    public boolean __has(String name)
    {
        // Every name counts as present. An unset name reads as AdapterFactory.toAPI(null), not as
        // missing.
        return true;
    }

    @Override
    public Object __get(String name)
    {
        return AdapterFactory.toAPI(values.get(name));
    }

    @Override
    public void __put(String name, Object value)
    {
        // Values are stored in internal form and converted back to API form on read.
        values.put(name, AdapterFactory.toInternal(value));
    }

    @Override
    public void __delete(String name)
    {
        values.remove(name);
    }

    @Override
    public boolean __empty()
    {
        return values.isEmpty();
    }

    @Override
    public Object[] __getIds()
    {
        return values.keySet().toArray();
    }
}
