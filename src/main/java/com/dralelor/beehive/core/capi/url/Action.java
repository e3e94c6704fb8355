package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;

/**
 * This class is supposed to be wrapped as a request to the #URLComposition as
 * an object. Depending on the URL type, different constructors are supposed
 * to be used.
 */
public class Action {
    
	private URLAction urlAction;
    
    /**
     * Creates an {@link Action}, use other constructors accordingly.
     */
    public Action() {
        // Every constructor wraps a pipeline action, so this class only ever builds pipeline URLs;
        // the no-argument form leaves all fields to the defaults of URLPipelineAction.
        this.urlAction = new URLPipelineAction();
    }
    
    /**
     * Creates an {@link Action}, use other constructors accordingly.
     * @param action Name of the pipeline this {@link Action} should reference to.
     */
    public Action(String action) {
        // Each longer constructor adds one more target attribute in a fixed order: server group,
        // domain, locale, then currency.
        this.urlAction = new URLPipelineAction(action);
    }
    
    /**
     * @see #Action(String) Action(String)
     * @param serverGroup Name of the server group where the system has to
     * generate a URL to.
     */
    public Action(String action, String serverGroup) {
        this.urlAction = new URLPipelineAction(action, serverGroup);
    }
    
    /**
     * @see #Action(String, String) Action(String, String)
     * @param domain Name of the domain where the system has to
     * generate a URL to.
     */
    public Action(String action, String serverGroup, String domain) {
        this.urlAction = new URLPipelineAction(action, serverGroup, domain);
    }
    
    /**
     * @see #Action(String, String, String) Action(String, String, String)
     * @param locale Locale of the generated URL.
     */
    public Action(String action, String serverGroup, String domain, String locale) {
        this.urlAction = new URLPipelineAction(action, serverGroup, domain, locale);
    }
    
    /**
     * @see #Action(String, String, String, String) Action(String, String, String, String)
     * @param currency Currency of the generated URL.
     */
    public Action(String action, String serverGroup, String domain, String locale, String currency) {
        this.urlAction = new URLPipelineAction(action, serverGroup, domain, locale, currency);
    }
    
    /**
     * Protected so only classes in this package, such as URLComposition, can reach the wrapped
     * action and pass it on.
     */
    protected URLAction getURLAction() {
        return urlAction;
    }
}
