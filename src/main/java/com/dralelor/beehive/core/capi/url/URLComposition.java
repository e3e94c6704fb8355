/*
 * Builds URL strings by passing every overload to one adapter method that takes protocol, host,
 * port, action and parameter set, with null in each slot the caller leaves out. Action and
 * Parameters are unwrapped through their protected getters before the call. The sessionless
 * overloads pass exactly the same arguments as the matching createURL overloads.
 */
package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.internal.url.URLCompositionAdapter;

import java.net.URL;

public class URLComposition {

	/**
	 * Created once in the constructor and shared by every call on this instance.
	 */
	private final URLCompositionAdapter urlCompositionAdapter;
	
    public URLComposition() {
    	this.urlCompositionAdapter = new URLCompositionAdapter();
    }
    
    public String createURL(Action action) {
    
        return urlCompositionAdapter.createURL(null, null, null, action.getURLAction(), null);
    }
    
    public String createURL(Action action, Parameters parameters) {
    
        return urlCompositionAdapter.createURL(null, null, null, action.getURLAction(), parameters.getURLParameters());
    }
    
    /**
     * Any non-digit character makes portOrHost the host ("localhost" goes to the host slot), while
     * an all-digit value becomes the port ("8080" goes to the port slot). An empty string skips
     * the loop and is passed as the port. A null value throws NullPointerException at toCharArray.
     */
    public String createURL(String hostOrProtocol, String portOrHost, Action action) {
        
        // Non-numeric values are passed as host, numeric values as port
        char[] portOrHostChar = portOrHost.toCharArray();
        for (int i = 0; i < portOrHostChar.length; i++) {
            if (!Character.isDigit(portOrHostChar[i])) {
                return urlCompositionAdapter.createURL(hostOrProtocol, portOrHost, null, action.getURLAction(), null);
            }
        }
        
        return urlCompositionAdapter.createURL(hostOrProtocol, null, portOrHost, action.getURLAction(), null);
    }
    
    /**
     * Classifies portOrHost the same way as the three-argument overload. A null parameters object
     * throws NullPointerException when its set is read.
     */
    public String createURL(String hostOrProtocol, String portOrHost, Action action, Parameters parameters) {
    
        // Non-numeric values are passed as host, numeric values as port, as in the overload without
        // parameters.
        char[] portOrHostChar = portOrHost.toCharArray();
        for (int i = 0; i < portOrHostChar.length; i++) {
            if (!Character.isDigit(portOrHostChar[i])) {
                return urlCompositionAdapter.createURL(hostOrProtocol, portOrHost, null, action.getURLAction(), parameters.getURLParameters());
            }
        }
        
        return urlCompositionAdapter.createURL(hostOrProtocol, null, portOrHost, action.getURLAction(), parameters.getURLParameters());
    }
    
    /**
     * Arguments are passed straight through without checks, so a numeric host or non-numeric port
     * is not reclassified.
     */
    public String createURL(String protocol, String host, String port, Action action) {

        return urlCompositionAdapter.createURL(protocol, host, port, action.getURLAction(), null);
    }

    public String createURL(String protocol, String host, String port, Action action, Parameters parameters) {

        return urlCompositionAdapter.createURL(protocol, host, port, action.getURLAction(), parameters.getURLParameters());
    }
    
    
    public String createSessionlessURL(Action action) {
    
        return urlCompositionAdapter.createURL(null, null, null, action.getURLAction(), null);
    }
    
    public String createSessionlessURL(Action action, Parameters parameters) {
    
        return urlCompositionAdapter.createURL(null, null, null, action.getURLAction(), parameters.getURLParameters());
    }
    
    /**
     * Host stays null, so only the scheme and port are given to the adapter.
     */
    public String createSessionlessURL(String scheme, String port, Action action) {
    
        return urlCompositionAdapter.createURL(scheme, null, port, action.getURLAction(), null);
    }
    
    public String createSessionlessURL(String scheme, String port, Action action, Parameters parameters) {
    
        return urlCompositionAdapter.createURL(scheme, null, port, action.getURLAction(), parameters.getURLParameters());
    }
    
    public String createSessionlessURL(String scheme, String host, String port, Action action) {

        return urlCompositionAdapter.createURL(scheme, host, port, action.getURLAction(), null);
    }

    public String createSessionlessURL(String scheme, String host, String port, Action action, Parameters parameters) {

        return urlCompositionAdapter.createURL(scheme, host, port, action.getURLAction(), parameters.getURLParameters());
    }

    /**
     * The scheme is handed to the adapter as is, and its URL result is returned unchanged.
     */
    public URL getWebServerURL(String scheme) {
    
        return urlCompositionAdapter.getWebServerURL(scheme);
    }
}
