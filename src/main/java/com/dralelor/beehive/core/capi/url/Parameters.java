package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.internal.url.URLParameterSet;

/**
 * The purpose of the {@link Parameters} class is to wrap parameter information
 * that needs to be added to a URL.
 */
public class Parameters {

    /**
     * Each instance owns its own parameter set, which URLComposition reads through
     * getURLParameters().
     */
    private URLParameterSet parameters = new URLParameterSet();
    
    /**
     * Adds a parameter and its value to the internal parameter store of the object.
     * @param key Parameter key to be later on added to a URL as URL parameter.
     * @param value Value of the parameter identified by the given name.
     */
    public void addParameter(String key, String value) {
        // Key handling, for example on duplicates, is left to URLParameterSet.addURLParameter.
        parameters.addURLParameter(key, value);
    }
    
    protected URLParameterSet getURLParameters() {
        return parameters;
    }
}
