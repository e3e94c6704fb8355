package com.dralelor.beehive.core.capi.url;

import java.util.Map;

/**
 * Callback handler to get a clear text URL representation that will better match with
 * the intended meaning of an alias.
 */
public interface ClearTextUrlCallback
{
    /**
     * Returns a clear text URL representation for a given URL Alias.</br>  
     * 
     * The name or description of a catalog entity that has been aliased should be a typical
     * line of text that could be included in the "clearTextUrl" parameter.  Ex) "Grand Canyon Tour".
     * 
     * @param value Alias value to generate the 'clear text' version of.
     * @param type URL Type that determined the alias value.
     * @param objectID ID of the component the URL belongs to, e.g., product ID or category ID.
     * @param parameters Parameter map from request. 
     * @return the clear text key for the alias value. 
     */
    public String getClearText(String value, String type, String objectID, Map parameters);
    
}
