package dw.object;

import com.dralelor.core.script.capi.adapter.Adapter;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

/**
 * The script view of a custom object: its type and the value of its key attribute.
 */
public class CustomObject extends Adapter
{
    private final com.dralelor.beehive.core.capi.domain.CustomObject object;

    /**
     * @param object the custom object
     */
    public CustomObject(com.dralelor.beehive.core.capi.domain.CustomObject object)
    {
        super(object);
        this.object = object;
    }

    /**
     * @return the ID of the custom object's type
     */
    public String getType()
    {
        return object.getType();
    }

    /**
     * @return the value of the key attribute
     */
    public Object getKeyValue()
    {
        // The key value is handed out in API form, like the values of a pipeline dictionary.
        return AdapterFactory.toAPI(object.getKeyValue());
    }
}
