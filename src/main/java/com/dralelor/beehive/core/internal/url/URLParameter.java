package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.foundation.url.HTTPUtils;

import java.util.Vector;

/**
 * Representation of a URL parameter. It can be used in conjunction with the
 * <code>URLPipeline</code> and the <code>URLServlet</code> class to
 * create a URL string. While constructing the Pipeline or Servlet URL strings
 * the URL parameters are normally stored in a <code>URLParameterSet</code>
 * object. The correct URL encoding is guaranteed when using the
 * <code>toStringBuffer</code> methods on the respective classes.<p>
 * Instances of this class are immutable.
 *
 *
 * @see URLParameterSet
 * @see    URLServlet
 * @see    URLPipeline
 */
public class URLParameter
{

    /**
     * Create a new instance of <code>URLParameter</code> and set the
     * given name and value. The value will be encoded.
     * A null pointer as the parameter <code>aName</code> or
     * <code>aValue</code> will cause a
     * <code>NullPointerException</code> to be thrown.
     *
     * @param    aName    The name of the <code>URLParameter</code>
     * @param    aValue    The value of the <code>URLParameter</code>
     * @exception    java.lang.NullPointerException    The name or value set to null
     */
    public URLParameter(String aName, String aValue)
    {
        this(aName, aValue, true);
    }

    /**
     * Create a new instance of <code>URLParameter</code> and set the
     * given name and value. The value will be encoded.
     * A null pointer as the parameter <code>aName</code> or
     * <code>aValue</code> will cause a
     * <code>NullPointerException</code> to be thrown.
     *
     * @param    aName    The name of the <code>URLParameter</code>
     * @param    aValue    The value of the <code>URLParameter</code>
     * @param    encodeName    Whether the name is written in front of the value
     * @exception    java.lang.NullPointerException    The name or value set to null
     */
    public URLParameter(String aName, String aValue, boolean encodeName)
    {
        // An empty name is accepted here; toStringBuffer then writes nothing for it.
        if ((aName == null) || (aValue == null))
        {
            throw new NullPointerException("Parameter is null.");
        }
        name = aName;
        this.encodeName = encodeName;
        value = aValue;
        // At most one of value and values is non-null, and toStringBuffer uses that to pick the
        // single- or multi-value form.
        values = null;
    }


    /**
     * Create a new instance of <code>URLParameter</code> and set the
     * given name and value. The values will be encoded.
     * A null pointer as the parameter <code>aName</code> or
     * <code>values</code> will cause a
     * <code>NullPointerException</code> to be thrown.
     *
     * @param    aName    The name of the <code>URLParameter</code>
     * @param    values    The values of the <code>URLParameter</code>
     * @exception    java.lang.NullPointerException    The name or value set to null
     */
    public URLParameter(String aName, String[] values)
    {
        if ((aName == null) || (values == null))
        {
            throw new NullPointerException("Parameter is null.");
        }
        name = aName;
        encodeName = true;
        value = null;
        // The array is stored by reference, so changing it later changes the encoded output
        // despite the immutability claim.
        this.values = values;
    }

    /**
     * Returns this instance, since <code>URLParameter</code> objects
     * are immutable.
     *
     * @return    This <code>URLParameter</code>
     */
    public Object clone()
    {
        // Sharing one instance is only correct because the fields never change after construction.
        return this;
    }

    /**
     * Get the name of this <code>URLParameter</code>. This name
     * is not encoded.
     *
     * @return    The name of this <code>URLParameter</code>
     */
    public String getName()
    {
        return name;
    }

    /**
     *
     * Get the value of this <code>URLParameter</code>. This value
     * is not encoded.
     *
     * @return    The value of this <code>URLParameter</code>
     */
    public String getValue()
    {
        return value;
    }

    /**
     * The <code>toString</code> method returns the encoded
     * <code>URLParameter</code> as a string object. For performance
     * reasons it is recommended to use <code>toStringBuffer</code>
     * instead of toString under normal circumstances.
     *
     * @return    The encoded <code>URLParameter</code> object as a <code>String</code>
     * @see #toStringBuffer(java.lang.StringBuilder)
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(100);
        toStringBuffer(buffer);
        return buffer.toString();
    }

    /**
     * Get the encoded name/value pair of this <code>URLParameter</code> and
     * store this as a string to the given StringBuilder. If an empty StringBuilder
     * is passed to these methods it is recommended to initialize its size to at
     * least 100 characters, to prevent garbage collection regularly growing the
     * buffer.
     *
     * @param outputBuffer    The StringBuilder to store the returned value
     * @see #toString
     */
    public void toStringBuffer(StringBuilder outputBuffer)
    {
        if (values != null)
        {
            // Each value is written as its own name=value pair, so {"a","b"} for "x" gives
            // "x=a&x=b". An empty array writes nothing, and a null element is passed straight to
            // encodePathInfo.
            for (int i = 0; i < values.length; i++)
            {
                if ((name != null) && (name.length() > 0))
                {
                    HTTPUtils.encodePathInfo(name, outputBuffer);
                    outputBuffer.append('=');
                    HTTPUtils.encodePathInfo(values[i], outputBuffer);

                    if (i < (values.length - 1))
                    {
                        outputBuffer.append(URLParameter.GET_SEPARATOR);
                    }
                }
            }
        }
        else
        {
            if ((name != null) && (name.length() > 0))
            {
                // With encodeName false, only the encoded value is written, with no "name=" in
                // front of it.
                if (encodeName)
                {
                    HTTPUtils.encodePathInfo(name, outputBuffer);
                    outputBuffer.append('=');
                }
                HTTPUtils.encodePathInfo(value, outputBuffer);
            }
        }
    }

    /**
     * Return a string that represents the given URLParamater object as it
     * would appear in the URL. Note that the toString method of the URLParameter
     * class cannot be use for this because this will encode the complete URL parameter.
     * Because URL prefix and suffix parameters must not be encoded by this method
     * a separate toString method is required.
     *
     * @param parameters    The <code>Vector</code> containing the URL parameters
     * @return              URL parameters as a string
     * @exception           java.lang.NullPointerException   The parameter set is null
     */
    public static String encodeURLParameters(Vector parameters)
    {
        if (parameters == null)
        {
            throw new NullPointerException("Parameter list is null.");
        }
        StringBuilder buffer = new StringBuilder(100);
        encodeURLParameters(parameters, buffer);
        return buffer.toString();
    }


    /**
     * Return a string that represents the given URLParamater set as it
     * would appear in the URL. Note that the toString method of the URLParameterSet
     * class cannot be use for this because this will encode the complete set of URL parameters.
     * Because URL prefix and suffix parameters must not be encoded by this method
     * a separate toString method is required.
     * Parameters are separated by the '&' character as specified by the HTTP standard.
     *
     * @param outputBuffer    StringBuilder to store the encoded string.
     * @param parameters                The <code>Vector</code> containing the URL parameters
     * @exception        java.lang.NullPointerException    The parameter set or the buffer is null
     */
    public static void encodeURLParameters(Vector parameters, StringBuilder outputBuffer)
    {
        if (parameters == null)
        {
            throw new NullPointerException("Parameter list is null.");
        }
        if (outputBuffer == null)
        {
            throw new NullPointerException("StringBuilder is not set (null).");
        }
        // A separator goes between parameters only, never after the last one. An empty-named
        // parameter still produces a separator, which can leave "&&" in the output.
        int n = parameters.size();
        int n1 = n - 1;
        for (int i = 0; i < n; i++)
        {
            // Every element must be a URLParameter, or the cast throws ClassCastException.
            URLParameter param =
                (URLParameter) parameters.elementAt(i);
            param.toStringBuffer(outputBuffer);
            if (i < n1)
            {
                outputBuffer.append(GET_SEPARATOR);
            }
        }
    }


    /* The name of the URL parameter */
    private final String name;

    /* The value of the URL parameter */
    private final String value;

    /* The value of the URL parameter when using multiple values */
    private final String[] values;

    /* The encode flag*/
    private boolean encodeName = true;

    /* GET separators */
    private static final String GET_SEPARATOR = "&";
}
