package dw.web;

import com.dralelor.core.script.capi.adapter.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The script view of one request parameter: whether it was sent, its value as text, number or boolean, and all its
 * values.
 */
public class HttpParameter extends Adapter
{
    private final com.dralelor.beehive.core.capi.request.HttpParameter parameter;

    /**
     * @param parameter the request parameter
     */
    public HttpParameter(com.dralelor.beehive.core.capi.request.HttpParameter parameter)
    {
        super(parameter);
        this.parameter = parameter;
    }

    /**
     * @return whether the parameter was sent
     */
    public boolean isSubmitted()
    {
        return parameter.isSubmitted();
    }

    /**
     * @return whether the parameter has no value
     */
    public boolean isEmpty()
    {
        return parameter.isEmpty();
    }

    /**
     * @return the value as text, trimmed
     */
    public String getValue()
    {
        return parameter.value();
    }

    /**
     * @return the value as text; null if there is none
     */
    public String getStringValue()
    {
        return parameter.getStringValue();
    }

    /**
     * @return the value as sent
     */
    public String getRawValue()
    {
        return parameter.getRawValue();
    }

    /**
     * @return all values as text
     */
    public List<String> getStringValues()
    {
        return new ArrayList<>(parameter.getStringValues());
    }

    /**
     * @return the value as a whole number in the request's locale; null if it is none
     */
    public Integer getIntValue()
    {
        return parameter.getIntValue();
    }

    /**
     * @return the value as a number in the request's locale; null if it is none
     */
    public Double getDoubleValue()
    {
        return parameter.getDoubleValue();
    }

    /**
     * @return the value as a boolean; null if it is none
     */
    public Boolean getBooleanValue()
    {
        return parameter.getBooleanValue();
    }
}
