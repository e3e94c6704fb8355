package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.foundation.url.HTTPUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Representation of an action for a pipeline. The format is<br>
 *
 * /domain/locale/pipeline<p>
 *
 * where <code>domain</code> is the domain the pipeline is
 * called for, <code>locale</code> is the request locale the
 * pipeline is executed in and <code>pipeline</code> is
 * the name of the main name of the pipeline to execute.<p>
 *
 * @see URL
 *
 */

public class URLPipelineAction extends URLAction
{

    /**
     * Create a new instance of <code>URLPipelineAction</code>.
     */
    public URLPipelineAction()
    {
        super();
        // The request is captured at construction, so later lookups use this request even if the
        // current one changes.
        request = Request.getCurrent();
    }

    /**
     * Create a new instance of <code>URLPipelineAction</code>
     * and set the pipeline.
     *
     * @param pipeline    The main name of the pipeline to execute
     */
    public URLPipelineAction(String pipeline)
    {
        super();
        if ((pipeline != null) && (pipeline.length() > 0))
        {
            this.pipeline = pipeline;
        }
        request = Request.getCurrent();
    }

    /**
     * Create a new instance of <code>URLPipelineAction</code>
     * and set the pipeline.
     *
     * @param pipeline    The main name of the pipeline to execute
     * @param serverGroup    The name of the server group.
     */
    public URLPipelineAction(String pipeline, String serverGroup)
    {
        super(serverGroup);
        if ((pipeline != null) && (pipeline.length() > 0))
        {
            this.pipeline = pipeline;
        }
        request = Request.getCurrent();
    }

    /**
     * Create a new instance of <code>URLPipelineAction</code>
     * and set the pipeline and the site to execute the pipeline
     * in.
     *
     * @param pipeline    The main name of the pipeline to execute
     * @param serverGroup    The name of the server group.
     * @param siteName    The site name of the domain to call the pipeline for.
     *                  If the site name is not fully qualified (not containing
     *                  an organization name) the name of the current organization
     *                  is prepended to the domain name.
     *
     */
    public URLPipelineAction(String pipeline, String serverGroup, String siteName)
    {
        this(pipeline, serverGroup);
        if ((siteName != null) && (siteName.length() > 0))
        {
            // Check to see that site name is fully qualified
            DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
            // A site name that already resolves to a domain is used as it stands; otherwise it is
            // treated as a short site name.
            Domain domainObj = domainMgr.getDomainByName(siteName);
            if (domainObj != null)
            {
                // The fully qualified domain name has been passed - just set it
                domain = siteName;
            }
            else
            {
                // The site name was passed - build a fully qualified domain name
                // from the current organization and the site name.
                Domain organizationObj = DomainProvider.getInstance().getOrganizationDomain();
                if (organizationObj != null)
                {
                    String organizationName = organizationObj.getDomainName();
                    // For example, organization "Org" and site "Shop" give the domain
                    // "Org-Shop-Site".
                    domain = organizationName + "-" + siteName + "-Site";
                }
                else
                {
                    // No organization - so can't determine fully qualified site name
                    throw new IllegalArgumentException("Parameter siteName needs to be fully qualified in the current request context.");
                }
            }
        }
    }

    /**
     * Create a new instance of <code>URLPipelineAction</code>,
     * set the pipeline and the site to execute the pipeline
     * in as well as the locale.
     *
     * @param pipeline    The main name of the pipeline to execute
     * @param serverGroup    The name of the server group.
     * @param domain  The fully qualified name of the domain to call the pipeline for.
     * @param locale  The name of the locale ID to set the request to when calling
     *                  the pipeline.
     *
     */
    public URLPipelineAction(String pipeline, String serverGroup, String domain,
                             String locale)
    {
        this(pipeline, serverGroup, domain);
        if ((locale != null) && (locale.length() > 0))
        {
            this.locale = locale;
        }
    }

    /**
     * Create a new instance of <code>URLPipelineAction</code>,
     * set the pipeline and the site to execute the pipeline
     * in as well as the locale.
     *
     * @param pipeline    The main name of the pipeline to execute
     * @param serverGroup    The name of the server group.
     * @param domain  The fully qualified name of the domain to call the pipeline for.
     * @param locale  The name of the locale ID to set the request to when calling
     *                  the pipeline.
     * @param currency  The name of the currency to set the request to when calling
     *                  the pipeline.
     *
     */
    public URLPipelineAction(String pipeline, String serverGroup, String domain,
                             String locale, String currency)
    {
        this(pipeline, serverGroup, domain, locale);
        if ((currency != null) && (currency.length() > 0))
        {
            this.currency = currency;
        }
    }

    /**
     * Set the flag if this URL pipeline action refers to a URL with 
     * a pipeline dictionary ID suffix. 
     * 
     * @param flag The continue URL flag.
     */
    public void setContinueURL(boolean flag) 
    { 
    	this.continueUrl = flag;
    }

    /**
     * Get the flag if this URL pipeline action refers to a URL with 
     * a pipeline dictionary ID suffix. 
     * 
     * @return flag If set the return URL is present. 
     */
    public boolean isContinueURL() 
    { 
    	return this.continueUrl;
    }

    /**
     * Get the continue URL ID if the pipeline action refers to a URL 
     * with pipeline dictionary suffix. 
     * <p>
     * NOTE: if the continueURL flag is not set this method 
     * returns null. 
     * 
     * @return The ID string including the leading prefix char.
     */
    public String getContinueURLID() 
    {
    	if (isContinueURL()) {
    		// The ID is "C" followed by the dictionary ID of the captured request, for example
    		// "C42"; isValidContinueURLID accepts exactly this form.
    		return CONTINUE_ID_PREFIX + ((PipelineDictionaryImpl)request.getPipelineDictionary()).getPipelineDictionaryID();        		
    	}
    	return null;
    }
    
	/**
	 * Returns if the given UUID string is a valid continue URL ID. 
	 * <p>
	 * The continue URL ID needs to be not blank, start with the 
	 * constant C as first char and having a numeric value as rest.
	 * 
	 * @param id A string representing a continue URL ID.
	 * 
	 * @return If the given id is a valid continue URL ID. 
	 * @see #isContinueURL()
	 * @see #getContinueURLID()
	 */    
	public static boolean isValidContinueURLID(String id) {
		// isNotBlank ensures charAt(0) exists. A lone "C" also passes, because isNumeric returns
		// true for the empty rest.
		return (StringUtils.isNotBlank(id) 
				&& id.charAt(0) == CONTINUE_ID_PREFIX_CHAR 
				&& org.apache.commons.lang3.StringUtils.isNumeric(id.substring(1)));
	}

	/**
     * Get the name of the domain for this <code>URLAction</code>.
     *
     * @return    The name of the domain to which this action belongs
     */
    protected String getActionDomainName()
    {
        return getDomain();
    }

    /**
     * Get the name of the current domain in the request context.
     *
     * @return    The name of the domain to which this action belongs
     */
    public String getCurrentDomain()
    {
        if (currentDomain == null)
        {
            // A null from the request is not cached, so the lookup is repeated on every call until
            // a value appears.
            currentDomain = (String) request.getObject("DomainName");
        }
        return currentDomain;
    }

    /**
     * Get the name of the domain of this <code>URLPipelineAction</code>.
     * If the domain name is not explicitly set, this method looks up the
     * current domain in the request context as name.
     *
     * @return The name of the domain to which this action belongs.
     */
    public String getDomain()
    {
        // This is filled lazily from the request, so the first call fixes the domain for the
        // action's lifetime.
        if (domain == null)
        {
            domain = getCurrentDomain();
        }
        return domain;
    }

    /**
     * Get the name of the locale of this <code>URLPipelineAction</code>.
     * If the locale is not explicitly set, this method looks up the
     * current locale in the request context as name.
     *
     * @return The locale name of the current pipeline.
     */
    public String getLocale()
    {
        if (locale == null)
        {
            locale = request.getURLLanguageID();
        }
        return locale;
    }



    /**
     * Get the main pipeline name of this <code>URLPipelineAction</code>.
     *
     * @return The main name of the pipeline to execute
     */
    public String getPipeline()
    {
        return pipeline;
    }
    
    /**
	 * Get the pipeline dictionary ID of this <code>URLPipelineAction</code>.
	 *
	 * @return The dictionary ID of the current sessions pipeline dictionary. 
	 */
    public String getPipelineDictionaryID()
    {
		PipelineDictionaryImpl pd = (PipelineDictionaryImpl)request.getPipelineDictionary();
		String startName = pd.getCallState().getContinueStartName();
		// The ID is returned only in a storefront session whose continue start name equals this
		// pipeline; in every other case it is null.
		if (request.getSession() instanceof StorefrontSession
				&& startName != null && startName.equals(pipeline))
		{
			return String.valueOf(pd.getPipelineDictionaryID());
		}
		return null;
    }
    

    // overrides URLAction.toStringBuffer()
    public StringBuilder toStringBuffer(StringBuilder outputBuffer)
    {
        // Start stop character to indicate new URL part
        outputBuffer.append('/');

        // Add domain and locale name to URL
        HTTPUtils.encodePathInfo(getDomain(), outputBuffer);
        // Without a pipeline, only an explicitly set locale is written; the request locale is not
        // pulled in. That gives "/domain" or "/domain/locale".
        if (pipeline == null)
        {
            if (locale != null)
            {
                outputBuffer.append('/');
                HTTPUtils.encodePathInfo(locale, outputBuffer);

                // there is no option to encode a currency right now
            }
        }
        else
        {
            // With a pipeline, the locale falls back to the request locale, giving for example
            // "/Org-Shop-Site/en_US/Home-Show".
            outputBuffer.append('/');
            HTTPUtils.encodePathInfo(getLocale(), outputBuffer);
            outputBuffer.append('/');

            // Add pipeline name to URL
            HTTPUtils.encodePathInfo(pipeline, outputBuffer);
            
            // NOTE: if this flag is not set the return URL is not present. 
            if (continueUrl) {
	            // The continue ID is appended without encoding; it is always "C" plus digits.
	            outputBuffer.append('/');
	            outputBuffer.append(getContinueURLID());    		
            }
        }
        return outputBuffer;
    }

    // internal
    private final Request request;

    private String currentDomain;
    // Members to specify domain, locale, and currency
    private String domain;
    private String locale;
    /**
     * The currency is stored but never written into the URL.
     */
    private String currency;

    // Name of pipeline to execute
    private String pipeline;
    // Flag if the URL ends with a continue URL ID for calling the pipeline
    // dictionary as restore session.
    private boolean continueUrl = false;

    public static final String CONTINUE_ID_PREFIX = "C";
    public static final char CONTINUE_ID_PREFIX_CHAR = 'C';
}
