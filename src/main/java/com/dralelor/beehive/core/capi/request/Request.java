package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.request.BackofficeSession;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.component.foundation.customer.Customer;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * A <code>Request</code> is an abstraction for a servlet
 * request.<br>
 * It is possible to access the original <code>ServletRequest</code> object.<br>
 * Additionally the <code>Request</code> contains a reference to the
 * <code>ServletResponse</code> and the <code>Session</code> of the request.<br>
 * <code>Services</code> can add arbitrary information to a <code>Request</code> by using a
 * key-value pair container object.
 *
 */
public class Request {

    /**
     * The name of the HTTP header attribute <code>"X-IS-REMOTE_ADDR"</code> carrying the client's
     * IP address.
     */
    private static final String REMOTE_ADDR = "X-IS-REMOTE_ADDR";

    /**
     * Additional attributes that can be attached to request
     */
    private static final String CUSTOM_ATTRIBUTES = "__customattributes";
    
    /**
     * Flag to detect if this is an OCAPI request
     */
    private boolean isOCAPIRequest = false;

    /**
     * Template attribute for decorating content.
     */
    public static final String DECORATE_CONTENT_ATTR = "__decoratecontent";

    /** The session object of the request */
    private Session session;

    /** The servlet request */
    private final ServletRequest servletRequest;

    /** The servlet response object. Can be replaced for including it's output */
    private ServletResponse servletResponse;

    /** The locale */
    private LocaleInformation locale;

    /** The language id in the URL. */
    private String urlLanguageID;

    /** the mail servlet response */
    private ServletResponse mailServletResponse;

    /** An attribute dictionary for the request. */
    private HashMap<String, Object> dictionary;

    /** The pipeline dictionary object */
    private PipelineDictionary pipelineDictionary;

    /** The name of the directory where the templates are located. */
    private String templateDirectory;

    /** The ID of the current request */
    private String requestID;

    /** The LocaleMgr */
    private static LocaleMgr localeMgr;

    /**
     * Constructor
     * 
     * @param aServletRequest
     *            the original ServletRequest object
     * @param aServletResponse
     *            the original ServletResponse object
     */
    public Request(final ServletRequest aServletRequest, final ServletResponse aServletResponse) {
        // The request ID is always set here, so getSimpleReqestID and getRequestLevel can rely on
        // it unless setRequestID later passes null.
        super();

        // Assign request and response
        servletRequest = aServletRequest;
        
        if (servletRequest != null) {
            // Creating the custom map here registers it in the request dictionary, so the servlet
            // request and this request share the same map instance.
            servletRequest.setCustom(getCustom());
        }
        servletResponse = aServletResponse;

        // Assign unique request ID
        requestID = UUIDMgr.getInstance().createUUIDString();
    }

    /**
     * @return whether this request comes from OCAPI
     */
    public boolean isOCAPIRequest() {
        return isOCAPIRequest;
    }

    /**
     * Marks whether this request comes from OCAPI.
     */
    public void setOCAPIRequest(final boolean isOCAPIRequest) {
        this.isOCAPIRequest = isOCAPIRequest;
    }

    /**
     * Assign an session to this request
     * 
     * @param aSession
     *            the session which handles the request
     */
    public void setSession(final Session aSession) {
        session = aSession;
    }

    /**
     * Returns the ServletRequest object
     * 
     * @return the ServletRequest
     */
    public ServletRequest getServletRequest() {
        return servletRequest;
    }

    /**
     * Return the ServletResponse object
     * 
     * @return the original ServletResponse
     */
    public ServletResponse getServletResponse() {
        return servletResponse;
    }

    /**
     * Exchange the ServletResponse to a new one.
     *
     * @param servletResponse
     *            the new response
     */
    public void setServletResponse(final ServletResponse servletResponse) {
        this.servletResponse = servletResponse;
    }

    /**
     * Sets the mail servlet response object
     * 
     * @param servletResponse
     */
    public void setMailServletResponse(final ServletResponse servletResponse) {
        this.mailServletResponse = servletResponse;
    }

    /**
     * Return the mail ServletResponse object
     * 
     * @return the mail ServletResponse
     */
    public ServletResponse getMailServletResponse() {
        return mailServletResponse;
    }

    /**
     * Set a pipeline dictionary object
     * 
     * @param aDictionary
     *            the dictionary
     */
    public void setPipelineDictionary(final PipelineDictionary aDictionary) {
        pipelineDictionary = aDictionary;
    }

    /**
     * @return the pipeline dictionary
     */
    public PipelineDictionary getPipelineDictionary() {
        return pipelineDictionary;
    }

    /**
     * @return the current request from the request mgr.
     */
    public static Request getCurrent() {
        return RequestMgrImpl.getInstance().getRequest();
    }

    /**
     * setCurrent
     * 
     * @param request
     */
    public static void setCurrent(final Request request) {
        RequestMgrImpl.getInstance().attachRequest(request);
    }

    /**
     * @return the session of this request
     */
    public Session getSession() {
        return session;
    }

    /**
     * @return the locale of this request
     */
    public LocaleInformation getLocale() {
        // If no locale assigned ...
        if (locale == null) {
            try {
                // ... load default locale
                if (localeMgr == null) {
                    // The locale manager is cached statically on first use, so every Request
                    // shares it after the first lookup.
                    localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
                }

                // On a lookup failure the locale stays null, the failure is only logged at debug
                // level, and the next call tries again.
                setLocale(localeMgr.getDefaultLocale());
            } catch (final SystemException re) {
                Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1182", re);
            }
        }

        return locale;
    }

    /**
     * Set the locale to use
     * 
     * @param aLocale
     *            the locale
     */
    public void setLocale(final LocaleInformation aLocale) {
        try {
            if (aLocale != null) {
                // Re-setting the same locale ID is a no-op, so locale switches are tracked for the
                // session only when the locale really changes.
                if (locale == null || !aLocale.getLocaleID().equals(locale.getLocaleID())) {
                    locale = aLocale;

                    if (getSession() instanceof StorefrontSession) {
                        ((StorefrontSession) getSession()).trackLocaleSwitch(locale.getLocaleID());
                    }

                    if (localeMgr == null) {
                        localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
                    }

                    // The URL language ID comes from the manager's copy of the locale, not from
                    // the passed object.
                    urlLanguageID = localeMgr.getLocaleByID(locale.getLocaleID()).getLocaleID();
                }
            }
        } catch (final SystemException ex) {
            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1183", ex);
        }
    }

    /**
     * Returns the language id of the URL path section for the stored locale.
     * 
     * @return urlLanguageID
     */
    public String getURLLanguageID() {
        if (this.urlLanguageID == null) {
            // Loading the default locale has the side effect of filling urlLanguageID; it can
            // still be null if that load fails.
            getLocale();
        }
        return urlLanguageID;
    }

    /**
     * A service can add arbitrary information to a <code>Request</code> by using a key-value pair
     * container object. This method stores a key-value pair object in the request
     * 
     * @param anIdentifier
     *            the key-value pair key
     * @param anObject
     *            the key-value pair value
     */
    public void putObject(final String anIdentifier, final Object anObject) {
        if (dictionary == null) {
            // The dictionary is created lazily, so getObject must cope with it still being null.
            dictionary = new HashMap<String, Object>(10);
        }

        dictionary.put(anIdentifier, anObject);
    }

    /**
     * A service can add arbitrary information to a <code>Request</code> by using a key-value pair
     * container object.<br>
     * To access the stored information a service can use this method by using the identifier of the
     * stored key-value pair object.
     * 
     * @param anIdentifier
     *            the key-value pair key
     * @return the value assigned to the passed key
     */
    public Object getObject(final String anIdentifier) {
        return dictionary != null ? dictionary.get(anIdentifier) : null;
    }

    /**
     * Returns the map of additional attributes that can be attached to request
     */
    public HashMap<String, Object> getCustom() {
        // Whatever is stored under this key is expected to be a HashMap; storing any other type
        // there makes this cast fail.
        HashMap<String, Object> custom = (HashMap<String, Object>) getObject(CUSTOM_ATTRIBUTES);
        if (custom == null) {
            custom = new HashMap<String, Object>();
            putObject(CUSTOM_ATTRIBUTES, custom);
        }
        return custom;

    }

    /**
     * Returns a string containing important information about the request, which can be used to log
     * the cause of an error or exception.
     * 
     * @return text String
     */
    public String getRequestLogInformation() {
        // The summary is built once and cached in the dictionary; later changes to the session or
        // parameters are not reflected in it.
        String text = (String) getObject("LoggerInfo");
        if (text == null) {
            final StringBuilder buf = new StringBuilder(1024);

            // request ID
            buf.append("System Information\n------------------\nRequestID: ");
            buf.append(requestID);
            buf.append("\n");

            // session type
            if (session instanceof BackofficeSession) {
                buf.append("SessionType: BACKOFFICE\n");
            } else if (session instanceof StorefrontSession) {
                buf.append("SessionType: STOREFRONT\n");
            } else if (session instanceof JobSession) {
                buf.append("SessionType: JOB\n");
            } else {
                buf.append("SessionType: UNKNOWN\n");
            }

            // session ID
            try {
                if (session != null) {
                    String aString = session.getSessionID();

                    if (aString != null) {
                        buf.append("SessionID: ");
                        buf.append(aString);
                        buf.append('\n');
                    }
                    if (session.getCustomer() != null) {
                        // The customer branch casts to StorefrontSession, so any other session
                        // type that returns a customer makes this throw, which the catch below
                        // turns into a placeholder line.
                        Customer c = ((StorefrontSession) session).getCustomer();
                        if (c.getProfile() != null) {
                            aString = LegacyUtils.safeGet(c.getProfile().getLastName());
                            if (aString != null) {
                                buf.append("Customer: ");
                                buf.append(aString);
                                buf.append('\n');
                            }
                        }
                        if (c.getCredentials() != null) {
                            aString = c.getCredentials().getLogin();
                            if (aString != null) {
                                buf.append("login: ");
                                buf.append(aString);
                                buf.append('\n');
                            }
                        }

                    } else {
                        User user = session.getUser();
                        // Non-customer sessions are described through the profile of the session
                        // user instead.
                        ProfileMgr profileMgr = (ProfileMgr) NamingMgr.getInstance().lookupManager("ProfileMgr");
                        Profile profile = profileMgr.getProfile(user);
                        if (profile != null) {
                            // user name
                            aString = LegacyUtils.safeGet(profile.getDataSheet().getLastName());
                            if (aString != null) {
                                buf.append("User: ");
                                buf.append(aString);
                                buf.append('\n');
                            }

                            // login of identity
                            Credentials credentials = profile.getCredentials();
                            if (credentials != null) {
                                aString = credentials.getLogin();

                                if (aString != null) {
                                    buf.append("login: ");
                                    buf.append(aString);
                                    buf.append('\n');
                                }
                            }
                        }
                    }
                }

            } catch (final Throwable e) {
                // Any failure while resolving the user is caught here so that log building never
                // fails, and the rest of the summary is still written.
                buf.append("User/login could not be determined\n");
            }

            // system information
            if (servletRequest != null) {
                String aString = servletRequest.getServerName();
                if (aString != null) {
                    buf.append("ServerName: ");
                    buf.append(aString);
                    buf.append('\n');
                }

                int anInt = servletRequest.getServerPort();
                // A port of 0 is treated as unknown and left out.
                if (anInt != 0) {
                    buf.append("ServerPort: ");
                    buf.append(anInt);
                    buf.append('\n');
                }

                // request specific information

                buf.append("\nRequest Information\n-------------------\n");

                aString = servletRequest.getRequestURI();
                if (aString != null) {
                    buf.append("URI: ");
                    buf.append(aString);
                    buf.append('\n');
                }

                aString = servletRequest.getMethod();
                if (aString != null) {
                    buf.append("Method: ");
                    buf.append(aString);
                    buf.append('\n');
                }

                aString = servletRequest.getPathInfo();
                if (aString != null) {
                    buf.append("PathInfo: ");
                    buf.append(aString);
                    buf.append('\n');
                }
                aString = servletRequest.getQueryString();
                if (aString != null) {
                    buf.append("QueryString: ");
                    buf.append(aString);
                    buf.append('\n');
                }
                aString = servletRequest.getHeader(REMOTE_ADDR);
                if (aString != null) {
                    buf.append("Remote Address: ");
                    buf.append(aString);
                    buf.append('\n');
                }
                aString = servletRequest.getRemoteUser();
                if (aString != null) {
                    buf.append("Remote User: ");
                    buf.append(aString);
                    buf.append('\n');
                }

                // logging parameters

                try {
                    buf.append("\nRequest Parameters\n------------------\n");
                    final Enumeration parameter = servletRequest.getParameterNames();
                    while (parameter.hasMoreElements()) {
                        aString = (String) parameter.nextElement();
                        buf.append(aString);
                        buf.append('=');

                        // log all parameters but passwords and credit card information
                        if ((aString.toLowerCase().indexOf("passw") > -1) || (aString.toLowerCase().indexOf("creditcard") > -1)) {
                            aString = "_PROVIDED_";
                        } else {
                            aString = servletRequest.getParameter(aString);
                        }

                        buf.append(aString);
                        buf.append('\n');
                    }
                } catch (final NullPointerException nullEx) {
                    // ignore
                }
            }

            text = buf.toString();
            putObject("LoggerInfo", text);
        }

        return text;
    }

    /**
     * Set the name of the template directory for the request.
     *
     * @param aDirectoryName
     */
    public void setTemplateDirectory(final String aDirectoryName) {
        templateDirectory = aDirectoryName;
    }

    /**
     * Returns the name of the template directory for the request.
     * 
     * @return the name of the template directory
     */
    public String getTemplateDirectory() {
        return templateDirectory;
    }

    /**
     * Restores the session state through the session manager if the session requires
     * synchronization or restoring.
     */
    public void checkSessionRestore() {
        // Throws if no session has been assigned; restore failures are ignored, leaving the
        // session as it is.
        if ((this.session.getSynchronizationFlag()) || (this.session.isRestoringRequired())) {
            try {
                // get the session manager
                final SessionMgrImpl sessionMgrImpl = (SessionMgrImpl) NamingMgr.getInstance().lookupManager("SessionMgr");

                sessionMgrImpl.restoreSessionState(this.session);
            } catch (final SystemException exp) {

            }
        }
    }

    /**
     * @return the ID of the current <code>Request</code>
     */
    public String getRequestID() {
        return this.requestID;
    }

    /**
     * @return Simple Request ID. Cuts the ID at position 16 if a dash is found there.
     */
    public String getSimpleReqestID() {
        String simple = requestID;
        // Example: for a 20-character ID with '-' at index 16, only the first 16 characters are
        // kept; otherwise the ID is returned unchanged.
        if (simple.length() > 16) {
            if (simple.charAt(16) == '-') {
                simple = simple.substring(0, 16);
            }
        }
        return simple;
    }

    /**
     * Set the ID of the current <code>Request</code>
     * 
     * @param aRequestID
     *            the ID of the current request
     */
    public void setRequestID(final String aRequestID) {
        this.requestID = aRequestID;
    }

    /**
     * Returns whether this is a secure request, based on the "x-is-server_port_secure" header.
     * 
     * @return true if the header value is "1", false otherwise or without servlet request
     */
    public boolean isSecure() {
        // The servlet request may be null.
        if (servletRequest == null) {
            return false;
        }

        return "1".equals(servletRequest.getHeader("x-is-server_port_secure"));
    }

    /**
     * @return the number between the last two dashes of the request ID, or -1
     */
    public int getRequestLevel() {
        // Example: the ID "abc-7-x" gives 7; an ID with fewer than two dashes, or a non-numeric
        // section between them, gives -1.
        int returnValue = -1;
        if (this.requestID != null) {
            Logger.log(LogScope.DEBUG, "core", this, "REQUESTID: " + this.requestID);
            final int dash2 = this.requestID.lastIndexOf('-');
            if (dash2 > 0) {
                // Both dash1 and dash2 must be greater than 0, so a dash at the very start of the
                // ID is not counted as a boundary.
                final int dash1 = this.requestID.lastIndexOf('-', dash2 - 1);
                if (dash1 > 0) {
                    try {
                        returnValue = Integer.parseInt(this.requestID.substring(dash1 + 1, dash2));
                    } catch (final NumberFormatException exc) {
                        returnValue = -1; // make sure we return -1
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * @return the content of the HTTP referer header
     */
    public String getReferrerString() {
        // Throws if the request was created without a servlet request.
        return getServletRequest().getReferrer();
    }

}
