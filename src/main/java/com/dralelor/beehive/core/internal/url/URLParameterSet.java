package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.foundation.util.Iterators;

import java.util.Iterator;
import java.util.Vector;

/**
 * A set of URLParameter objects. Offers convenience methods for
 * adding a URL parameter to the set without caring about null
 * values and methods to retrieve the set of parameters as
 * an array, an iterator or a URL formatted string.
 *
 *
 */
public class URLParameterSet
{

    /**
     * Create a new <code>URLParameterSet</code> instance.
     */
    public URLParameterSet()
    {
        params = new Vector<URLParameter>();
    }

    /**
     * The <code>clone</code> method creates a copy of this
     * <code>URLParameterSet</code> instance.
     *
     * @return    A clone of the <code>URLParameterSet</code>
     */
    public URLParameterSet clone()
    {
        URLParameterSet pset = new URLParameterSet();
        if (params != null)
        {
            // The copy is shallow, but sharing the elements is fine because each URLParameter is
            // immutable.
            pset.params = (Vector<URLParameter>) params.clone();
        }
        return pset;
    }

    /**
     * Add a <code>URLParameter</code> object to this
     * Set of parameters. This method guarantees that no null
     * values are added.
     *
     * @param param    The URLParameter to add.
     * @return        The updated parameter set.
     */
    public URLParameterSet addURLParameter(URLParameter param)
    {
        if (param == null)
        {
            throw new NullPointerException("URL parameter is null.");
        }
        // Parameters with an empty name are silently dropped rather than rejected.
        if (param.getName() != null && param.getName().length() > 0)
        {
            params.addElement(param);
        }
        return this;
    }

    /**
     * Add a new <code>URLParameter</code> object to this
     * Set of parameters. If an empty string is passed as
     * key, this won't be added to the parameter set.
     *
     * @param key    The URL parameter key.
     * @param val    The URL parameter value
     * @return        The updated parameter set.
    */
    public URLParameterSet addURLParameter(String key, String val)
    {
        // A null key or value throws NullPointerException from the URLParameter constructor.
        return addURLParameter(new URLParameter(key, val));
    }

    /**
     * Remove the first <code>URLParameter</code> object from this
     * set which matches the given name
     *
     * @param name    The name of the URL parameter to remove.
    */
    public void removeURLParameter(String name)
    {
    	// Only the first match is removed, so earlier duplicates with the same name still hold
    	// later ones in place.
    	for (int i=0; i<params.size(); i++) {
    		if (params.get(i).getName().equals(name)) {
    			params.remove(i);
    			return;
    		}
    	}
    }

    /**
     * Returns <code>true</code>, if this parameter set is empty.
     *
     * @return true, if this parameter set is empty
    */
    public boolean isEmpty()
    {
        return params.isEmpty();
    }

    /**
     * Get an array of URLParameters.
     *
     * @return    An array containing the URL parameters of type <code>URLParameter</code> added to this <code>URLParameterSet</code>
     * @deprecated use getURLParameters
     */
    @Deprecated
    public URLParameter[] toArray()
    {

        if (params != null)
        {
            URLParameter[] array = new URLParameter[params.size()];
            params.copyInto(array);
            return array;
        }
        return new URLParameter[0];
    }

    /**
     * Gets an iterator over the URLParameters in this set.
     *
     * @return an iterator over the URLParameters in this set.
     */
    public Iterator getURLParameters()
    {
        return Iterators.createIterator(params.elements());
    }

    /**
     * Get a string representation of the set of URL parameters.
     *
     * @return URL formatted string of parameters and values.
     */
    public String toString()
    {
        return (URLParameter.encodeURLParameters(params));
    }

    /**
     * Get the encoded URL parameters of this URL parameter set and
     * store this as a string to the StringBuilder. If an empty StringBuilder
     * is passed to this method it is recommended to initialize its size to at
     * least 1024 characters, to prevent garbage collection regularly growing the
     * buffer.
     *
     * @param outputBuffer    The StringBuilder to store the URL parameters
     * @see #toString
     */
    public void toStringBuffer(StringBuilder outputBuffer)
    {
        URLParameter.encodeURLParameters(params, outputBuffer);
    }

    /*  Private member variables */
    private Vector<URLParameter> params;

}
