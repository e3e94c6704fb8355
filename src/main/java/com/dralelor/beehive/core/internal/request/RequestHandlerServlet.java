package com.dralelor.beehive.core.internal.request;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.abtest.ABTestServletRequest;
import com.dralelor.beehive.core.capi.abtest.ABTestVisitorTracker;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainAliasInfo;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.forms.Form;
import com.dralelor.beehive.core.capi.localization.LocaleHelper;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.redirect.RedirectURLUtils;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlBase;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;
import com.dralelor.beehive.core.capi.request.ClickStream;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Referrer;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.security.AuthorizationException;
import com.dralelor.beehive.core.capi.template.PageMetaData;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.acexp.AnalyticsRequestHandler;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.forms.FormsImpl;
import com.dralelor.beehive.core.internal.pagemarker.PageMarkerResponse;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.pipeline.PipelineResultImpl;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlLoopException;
import com.dralelor.beehive.core.internal.seo.SEOUrlData;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeDomainProvider;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeGroupPO;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeGroupPOFactory;
import com.dralelor.beehive.core.internal.url.ClearTextUrlEncoder;
import com.dralelor.beehive.core.internal.url.StorefrontUrlEncoder;
import com.dralelor.beehive.core.internal.url.URLEncoderImpBase;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.core.internal.util.ThreadName;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeInfo;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeRequestHandler;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeSessionMgr;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;
import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.core.locale.LocaleReference;
import com.dralelor.core.metric.MetricRegistryHolder;
import com.dralelor.core.trace.TraceAttributes;
import com.dralelor.core.trace.TraceType;
import com.dralelor.kernel.Kernel;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.MDC;
import org.springframework.context.ApplicationContext;

/**
 * The entry point for the multiple purpose generic request handler servlet. This controls the flow of the requests when called through http - it does
 * basically 3 things: gets request and session object instances from the corresponding managers, executes the corresponding pipeline for the specified
 * request settings (domain, pipelineName, startNode, pipelineDictionaryID), this may result in either the session ID from the previous session being used
 * again or a new session being created if no session exists. Corresponding registered OnRequest pipeline is called if no explicit start pipeline was
 * given.
 */
public class RequestHandlerServlet extends HttpServlet {

    private static final String FALSE = "false";

    private static final long serialVersionUID = 1946412097L;

    /**
     * Start node of the error pipeline for forbidden requests; the response status is set to 403.
     */
    private static final String ERROR_FORBIDDEN = "Forbidden";

    /**
     * Analytics tracking pipeline configuration.
     */
    public static final String ANALYTICS_TRACKING_PIPELINE = "__Analytics";

    static final String ANALYTICS_TRACKING_START_NODE = "Tracking";

    private boolean active;
    private boolean runFinalizationAfterEachRequest = false;
    private PipelineProcessor pipelineProcessor;
    private DomainMgr domainMgr;
    private OrganizationMgr orgMgr;
    private PreferenceMgr prefMgr;
    private LocaleMgr localeMgr;
    private RequestMgr requestMgr;
    private SessionMgr sessionMgr;
    private RedirectUrlMgr redirectUrlMgr;
    private CustomerMgr customerMgr;

    private SourceCodeRequestHandler sourceCodeRequestHandler;
    private EffectiveContextHttpParameterAdapter contextAdapter;
    private AnalyticsRequestHandler analyticsHandler;

    private final ClearTextUrlEncoder seoEncoder = new ClearTextUrlEncoder();

    private ABTestParticipationMgr abTestParticipationMgr;
    private ABTestVisitorTracker abTestVisitorTracker;
    private StorefrontURLMgr storefrontURLMgr;

    private boolean doEnhancedAnonymousCheck;

    private MetricRegistry metricRegistry;

    /**
     * Initializes the servlet, this looks up the managers and beans used for handling requests.
     */
    @Override
    public synchronized void init(ServletConfig aServletConfig) throws ServletException {
        super.init(aServletConfig);
        try {
            // RequestHandler not yet active.
            this.active = false;

            ServerEnvironment env = ServerEnvironment.getInstance();

            final String finalizationStrategy = env.getProperty("dralelor.runFinalizationAfterEachRequest");

            // Boolean.valueOf ignores case, so "TRUE" enables the enhanced check. The check is on
            // when the property is absent.
            doEnhancedAnonymousCheck = Boolean.valueOf(env.getProperty("dralelor.session.enhancedAnonymousCheck", "true"));

            // This uses a case-sensitive equals, so only the exact value "true" turns on
            // finalization after each request. "TRUE" does not.
            this.runFinalizationAfterEachRequest = finalizationStrategy != null && finalizationStrategy.equals("true");

            // Start the request handler
            this.startRequestHandler();

            ApplicationContext context = Kernel.getInstance().getApplicationContext();

            this.sourceCodeRequestHandler = (SourceCodeRequestHandler)context.getBean("sourceCodeRequestHandler");

            this.contextAdapter = (EffectiveContextHttpParameterAdapter)context.getBean("effectiveContextHttpParameterAdapter");
            this.contextAdapter.setSourceCodeRequestHandler(sourceCodeRequestHandler);

            this.analyticsHandler = (AnalyticsRequestHandler)context.getBean("analyticsRequestHandler");

            this.seoEncoder.init();

            this.metricRegistry = MetricRegistryHolder.getRegistry();
        } catch (Exception ex) {
            throw new ServletException("Could not initialize the request handler: " + ex.toString());
        }

    }

    /**
     * Service method that handles the inbound request in the context of an ORM transaction. It delegates the processRequest() method.
     */
    @Override
    public void service(final HttpServletRequest aRequest, final HttpServletResponse aResponse) {

        // The whole request runs inside ORMRunnable. Any Throwable is logged and answered with a
        // 500. If sending that also fails, for example because the response is already committed,
        // the second error is only printed.
        ORMRunnable.run(new Runnable() {
            @Override
            public void run() {
                try {
                    assertCharacterEncoding(aRequest);
                    processRequest(aRequest, aResponse);
                } catch (final Throwable error) {
                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2482", error);
                    try {
                        sendErrorMessage(aResponse, null);
                    } catch (final Throwable error2) {
                        error2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mainly processes the inbound storefront request. It sets Kernel activity context and provides "finally" clause to guarantee proper execution of the
     * the request in the servlet container.
     * 
     * @param aRequest
     *            - Http request
     * @param aResponse
     *            - Http response
     * @throws ServletException
     *             - throws exception from internal servlet processing
     * @throws java.io.IOException
     *             - throws exeption when error occurs while opening request/response stream
     * 
     */
    private void processRequest(final HttpServletRequest aRequest, final HttpServletResponse aResponse) throws ServletException, IOException {
        /*
         * This is a simple descriptive thread name prefix that follows for traceability.
         */
        final ThreadName threadName = ThreadName.replace("RequestHandlerServlet", Thread.currentThread().hashCode());

        try {
            // An inactive handler writes nothing to the response; the request is only logged.
            if (!this.active) {
                Logger.log(LogScope.ERROR, "core", this, "core.RHS_RequesthandlerInactive");
                return;
            }

            RequestInformation requestInfo = new RequestInformation(aRequest);
            ServletRequest servletRequest = new ServletRequest(aRequest, getServletContext(), getServletConfig(), requestInfo);
            ServletResponse servletResponse = new ServletResponse(aResponse);

            // check session id
            if (requestInfo.getSessionID() == null) {
                servletResponse.setErrorHeader();
                sendErrorMessage(servletResponse, "Invalid session ID.");
                servletResponse.sendResponse();
                return;
            }

            String requestType;
            if (servletRequest.isOnRequestCall()) {
                requestType = "OnRequest";
            } else {
                requestType = "PipelineCall";
            }
            // These defaults feed the thread name and the RedirectURL checks below. doOnRequest
            // and doPipelineCall resolve their own pipeline and start node.
            final String pipelineName = com.google.common.base.Objects.firstNonNull(requestInfo.getPipeline(), "Default");
            final String startNodeName = Objects.firstNonNull(requestInfo.getStartNode(), "Start");

            threadName.set(requestInfo.getDomainName(), String.format("%s-%s", pipelineName, startNodeName), requestType, requestInfo.getSessionID());

            String domainName = requestInfo.getDomainName();
            Domain domain = this.getDomain(domainName);
            if (domain == null) {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                        "Request domain '" + domainName + "' not found. Request URI: " + aRequest.getRequestURL().toString());
                servletResponse.setErrorHeader();
                sendErrorMessage(servletResponse, "Domain not found:" + domainName);
                servletResponse.sendResponse();
                return;
            } else {
                try {
                    // Every request for a known site gets the site status header. Failing to read
                    // the status ends the request with a 500.
                    servletResponse.setHeader("X-IS-SITESTATUS", getSiteStatus(domain));
                } catch (SystemException e) {
                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2274", e, e, domainName);
                    servletResponse.setErrorHeader();
                    sendErrorMessage(servletResponse, "Error getting site status for site '" + domainName + "'.");
                    servletResponse.sendResponse();
                    return;
                }
            }

            boolean traceFrameStarted = false;
            try {
                /*
                 * Retrieve session id from servlet request and look up request instance, if there is one which shall be restored.
                 */
                Map<String, Object> requestParameters = new HashMap<String, Object>();
                // Header parameters go in first, so the fixed keys below overwrite any header of
                // the same name. For example, a "DomainName" header is replaced by the resolved
                // domain name.
                requestParameters.putAll(requestInfo.getHeaderParameters());
                requestParameters.put("DomainName", domainName);
                requestParameters.put("_Language", requestInfo.getLanguage());
                requestParameters.put("_TemplateSet", requestInfo.getTemplateSet());

                Request request;
                try {
                    request = RequestMgrImpl.getInstance().createStorefrontRequest(servletRequest, servletResponse, domain.getUUID(), requestParameters);
                } catch (SystemException ex) {
                    Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
                    servletResponse.preventPageCaching();
                    sendErrorMessage(servletResponse, "Invalid request.");
                    servletResponse.sendResponse();
                    return;
                }

                // set serlvet context to storefront-session for new sessions (only)
                Session session = request.getSession();
                // The servlet context is attached only to new storefront sessions.
                if (session instanceof StorefrontSession) {
                    StorefrontSession storefrontSession = (StorefrontSession)session;
                    if (storefrontSession.isNew()) {
                        storefrontSession.setServletContext(getServletContext());
                    }
                }

                // cleanup cookies
                if (servletRequest.isOnRequestCall() && DomainProvider.isStorefrontSite(session, domain)
                        && session.getCustomer() != null) {
                    String anonymousId = sessionMgr.getAnonymousIDFromCookie(domain);
                    if (StringUtils.isBlank(anonymousId)) {
                        // set a new anonymous cookie if turn on anonymous tracking
                        sessionMgr.setAnonymousIDCookie(false);
                    } else if (doEnhancedAnonymousCheck) {
                        // replace the anonymous customer only if no basket is attached to the session
                        Customer customer = session.getCustomer();
                        String basketUUID = (String)session.getObject("BasketUUID");
                        // The anonymous customer is replaced only if it is anonymous, the session
                        // holds no BasketUUID, and the cookie ID differs from the customer UUID.
                        // For example, cookie "X" and customer UUID "Y" with no basket give a new
                        // anonymous customer created with ID "X".
                        if (customer.isAnonymous() && basketUUID == null && !anonymousId.equals(customer.getUUID())) {
                            session.setCustomer(customerMgr.createAnonymousCustomer(anonymousId));
                        }
                    }
                    // This runs after the possible replacement above, so it checks the customer
                    // that is now on the session.
                    if (session.getCustomer().isAnonymous()) {
                        // make sure to remove registered customer cookie
                        customerMgr.removeCustomerCookie(domain);
                    }

                }

                Activity activity = Kernel.getInstance().getCurrentActivity();
                activity.setExternalId(request.getRequestID());
                activity.setGroupId(request.getSimpleReqestID());
                activity.setSessionId(session.getSessionID());
                // The cast requires a StorefrontSession here, unlike the instanceof check above.
                // Any other Session type would throw ClassCastException, which service() logs
                // before answering with a 500.
                activity.setType(((StorefrontSession)session).isBusinessManagerSession() ? ActivityType.BUSINESS_MANAGER : ActivityType.STOREFRONT);

                MDC.put("type", activity.getType());
                MDC.put("sid", activity.getSessionId());
                MDC.put("eid", activity.getExternalId());

                TraceAttributes.frameStart(TraceType.HTTP, "ecom servlet");
                TraceAttributes.message("request entry");
                traceFrameStarted = true;

                // the dwsid cookie handler
                String dwsid = sessionMgr.getSessionCookieValue(servletRequest);
                // store in a secure handled dwsid cookie
                if (StringUtils.isNotEmpty(dwsid)) {
                    sessionMgr.setLegacySIDCookie(dwsid, servletRequest, servletResponse);
                }

                String hostName = (String)request.getObject("_HOST");

                String userAgent = request.getServletRequest().getHeader("user-agent");
                // This runs before request.getLocale() is read below.
                localeMgr.determineRequestLocale(domain, requestInfo.getLanguage(), hostName, userAgent);
                // pass the locale id to the data dictionary
                LocaleInformation locale = request.getLocale();
                String localeId = LocaleHelper.createXMLLocaleID(locale.getLocaleLanguageID(), locale.getLocaleCountryID());
                LocaleReference reference = new LocaleReference();

                reference.setDataLocaleId(localeId);

                // Check if pipeline call or onrequest call, and process accordingly:
                // Note that POST and other type of requests can be routed with URL parameters as well
                // Therefore don't check for GET requests only here !
                if (!servletRequest.isOnRequestCall()) {
                    // MetricRegistry.name joins its parts with dots, giving the timer
                    // "pipelines.pipeline-call".
                    Timer.Context time = this.metricRegistry.timer(MetricRegistry.name("pipelines", "pipeline-call")).time();
                    try {
                        doPipelineCall(aRequest, aResponse, servletRequest, servletResponse, requestInfo, session, request, domain);
                    } finally {
                        time.stop();
                    }
                    return;
                } else {

                    // check errors for storefront requests.
                    if (!this.checkForStorefrontProtection(aRequest, aResponse, session, domain, requestInfo.getPipeline())) {
                        return;
                    }

                    // check if a 'domain' alias redirect has to be made
                    // check if a 'site' alias redirect has to be made
                    if (!StringUtils.equals(pipelineName, "RedirectURL")) {
                        if (redirectHandling(request, aRequest, aResponse, servletResponse, domainName, domain)) {
                            return;
                        }
                    } else if ("RedirectURL".equals(pipelineName) && "Start".equals(startNodeName)) {
                        servletResponse.sendResponse();
                        return;
                    }

                    // if redirect path does not work also check if there are still storefront-url-valid rules that will
                    // map
                    // something to a path.
                    if (storefrontURLRedirectHandling(aRequest, aResponse, servletRequest, pipelineName, startNodeName, domain)) {
                        return;
                    }

                    Timer.Context time = this.metricRegistry.timer(MetricRegistry.name("pipelines", "onrequest-call")).time();
                    try {
                        doOnRequest(aRequest, aResponse, servletRequest, servletResponse, requestInfo, session, request, domain);
                    } finally {
                        time.stop();
                    }
                }
            } finally {

                // this always executes, so the trace frame must only be ended if it was started
                if (traceFrameStarted) {
                    TraceAttributes.frameEnd();
                }

                /*
                 * remove the request object from the thread local.
                 */
                RequestMgrImpl.getInstance().removeRequest();
                // run finalize after each servlet request
                if (this.runFinalizationAfterEachRequest) {
                    // This runs in the finally block, after the request object has been removed
                    // from the thread local.
                    System.runFinalization();
                }
            }
        } finally {
            threadName.restore();
        }
    }

    private boolean storefrontURLRedirectHandling(HttpServletRequest aRequest, HttpServletResponse aResponse, ServletRequest servletRequest,
            String pipelineName, String startNodeName, Domain domain) {

        Domain siteDataDomain = DomainProvider.getSiteDataDomain(domain);

        // A storefront URL redirect needs all of these: storefront URLs enabled for the site data
        // domain, a non-backoffice site, and an SEO pipeline and start node. In addition, the
        // request must either not be a storefront URL call or explicitly ask for the redirect.
        if (storefrontURLMgr.isStorefrontURLsEnabled(siteDataDomain) && !DomainProvider.isBackofficeSite(domain)
                && storefrontURLMgr.isSEOPipeline(siteDataDomain, pipelineName, startNodeName)
                && (!servletRequest.isStorefrontURLCall() || servletRequest.isStorefrontURLRedirectRequested())) {
            String storefrontURL = checkIfStorefrontURLRedirectRequired(aRequest, siteDataDomain);
            if (StringUtils.isNotBlank(storefrontURL)) {
                // The storefront URL is sent as a 301 Location without encodeRedirectURL, unlike
                // the redirects in redirectHandling.
                aResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                aResponse.setHeader("Location", storefrontURL);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the storefront redirect.
     * 
     * @param request
     * @param aRequest
     * @param aResponse
     * @param servletResponse
     * @param domainName
     * @param domain
     * @return true if the request needs to be redirected.
     */
    private boolean redirectHandling(Request request, HttpServletRequest aRequest, HttpServletResponse aResponse, ServletResponse servletResponse,
            String domainName, Domain domain) {

        RedirectUrlInfo redirectURL;
        try {
            redirectURL = checkIfRedirectRequired(request, domain);

            String currentOrgDomainId = DomainProvider.getInstance().getOrganizationDomain().getDomainName();

            // if no redirect was found try for
            // /on/dralelor.store/DOMAINNAME/ site redirects
            if (redirectURL == null && !domainName.equals(currentOrgDomainId + "-Site")) {
                redirectURL = checkIfResourceRedirectRequired(request, aRequest, aResponse, domain);
            }
        } catch (RedirectUrlLoopException e) {
            // On a redirect loop the request is answered with a 403 whose message is the path plus
            // "?" plus the query. The "?" is added even when there is no query.
            StringBuffer urlString = new StringBuffer();
            if (aRequest.getPathInfo() != null) {
                urlString.append(aRequest.getPathInfo());
            }
            urlString.append("?");
            if (aRequest.getQueryString() != null) {
                urlString.append(aRequest.getQueryString());
            }
            String msg = urlString.toString();
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3508", msg);
            servletResponse.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
            return true;
        }

        if (null != redirectURL) {
            aResponse.setStatus(redirectURL.getStatusCode());
            // Alias and resource redirects go through encodeRedirectURL, and use the status code
            // carried by the RedirectUrlInfo.
            aResponse.setHeader("Location", aResponse.encodeRedirectURL(redirectURL.getUrl()));
            return true;
        }
        return false;
    }

    /**
     * checks if a storefront URL redirect is required for the current request
     * 
     * @param request
     * @param domain
     * @return the storefront URL to redirect to, or null if no redirect is required
     */
    private String checkIfStorefrontURLRedirectRequired(HttpServletRequest request, Domain domain) {
        if (!storefrontURLMgr.isStorefrontURLsEnabled(domain)) {
            return null;
        }

        String pathInfo = request.getPathInfo();
        String host = request.getHeader("x-is-host");
        StorefrontUrlEncoder encoder = new StorefrontUrlEncoder();
        encoder.init();

        // Empty segments are dropped. For example, "/a/b/c" gives [a, b, c]: c is passed first to
        // URLPipelineAction, and a and b are passed last. Fewer than three segments means no
        // redirect.
        ArrayList<String> pathElements = Lists.newArrayList(Splitter.on("/").omitEmptyStrings().split(pathInfo));

        if (pathElements.size() < 3) {
            return null;
        }

        URLParameterSet params = new URLParameterSet();
        // getParameter returns only the first value of each parameter, so multi-valued parameters
        // keep just one value in the encoded URL.
        for (Object key : request.getParameterMap().keySet()) {
            String param = (String)key;
            params.addURLParameter(param, request.getParameter(param));
        }
        // The secure flag header value "1" selects https on port 443. Any other value, or no
        // header, selects http on port 80.
        String protocol = StringUtils.equalsIgnoreCase(request.getHeader("X-IS-SERVER_PORT_SECURE"), "1") ? "https" : "http";
        int port = StringUtils.equalsIgnoreCase(request.getHeader("X-IS-SERVER_PORT_SECURE"), "1") ? 443 : 80;

        String path = encoder.encode(protocol, host, port,
                new URLPipelineAction(pathElements.get(2), null, pathElements.get(0), pathElements.get(1)), params);

        // If the encoded URL already contains the current path, no redirect is made; otherwise the
        // request would be redirected to itself.
        if (path.contains(pathInfo)) {
            return null;
        }
        return path;
    }

    /**
     * checks if a redirect is required for the current request
     * 
     * @param request
     * @param aRequest
     * @param aResponse
     * @param site
     * @return the redirect url info, or null if no redirect is required
     * @throws RedirectUrlLoopException
     */
    RedirectUrlInfo checkIfResourceRedirectRequired(Request request, HttpServletRequest aRequest, HttpServletResponse aResponse, Domain site)
            throws RedirectUrlLoopException {

        String pathInfo = aRequest.getPathInfo();
        String queryString = aRequest.getQueryString();
        String seo = (String)aRequest.getAttribute(SEOUrlData.SEO_ATTR_NAME);
        String storefrontStuff = (String)aRequest.getAttribute("_isStorefrontURLPathInfo");

        String localeInternal = null;
        // SEO request?
        if (StringUtils.isNotBlank(seo)) {
            // The SEO attribute carries a prefix before the first '/', which is cut off here. For
            // example, "h/a/b" becomes "/a/b".
            pathInfo = seo.substring(seo.indexOf('/'));
        }
        // ISH URL request?
        else if (StringUtils.isNotBlank(storefrontStuff)) {
            // For storefront URL requests, the second path segment becomes the locale. For
            // example, "/s/en_US/x" gives "en_US". This needs at least two non-empty segments.
            localeInternal = Lists.newArrayList(Splitter.on("/").trimResults().omitEmptyStrings().split(pathInfo)).get(1);
            pathInfo = storefrontStuff.substring(storefrontStuff.indexOf('/'));
        } else // parse the URL and remove the app server and kind specific start context path
        {
            // if path info contains more than just the '/' character
            if (pathInfo != null && pathInfo.length() > 1) {
                // identify last separator, should be second since first
                // is leftmost character
                int index = pathInfo.indexOf('/', 1);
                if (index != -1) {
                    pathInfo = pathInfo.substring(index);
                }

            }
        }

        // the redirect url is determined site agnostic
        Domain dataDomain = DomainProvider.getInstance().getSiteDataDomain();
        // Without a site data domain no redirect is looked up.
        if (dataDomain == null) {
            return null;
        }
        
        RedirectUrlBase url = redirectUrlMgr.getUrlByUri(pathInfo, queryString, aRequest.getParameterMap(), dataDomain.getUUID(), seo!=null, storefrontStuff != null);
        if (url == null) {
            return null;
        }

        // an explicit destination URL is used as is
        if (!StringUtils.isBlank(url.getDestinationUrl())) {

            // if defined, add redirect parameters to the URL before redirect will be applied
            String destUrl = url.getDestinationUrl();
            if (!StringUtils.isBlank(url.getAdditionalParams())) {
                destUrl = RedirectURLUtils.ensureAdditionalRedirectUrlParams(destUrl, url);
            }
            return new RedirectUrlInfo(destUrl, url.getStatusCode());
        }

        // / use the on dralelor Software servlet url format for the redirect destination
        String urlString = "/on/dralelor.store/" + site.getDomainName() + "/";

        // determine the locale
        String locale = "default";
        // The locale is the first segment of the stripped path. For example, "/en_US/x" gives
        // "en_US", while "/x" has no second '/' and keeps "default".
        if (seo == null) {
            if (storefrontStuff == null) {
                // parse the URL and extract the locale
                if (pathInfo.length() > 1) {
                    int sindex = pathInfo.indexOf('/');
                    if (sindex != -1) {
                        int eindex = pathInfo.indexOf('/', sindex + 1);
                        if (eindex > sindex) {
                            locale = pathInfo.substring(sindex + 1, eindex);
                        }
                    }
                }
            } else {
                locale = localeInternal;
            }
            urlString = urlString + locale + "/";
        }

        // Only category, product and content destinations produce a redirect. Any other
        // destination type returns null.
        if (seo == null) {
            switch (url.getDestinationType()) {
            case RedirectUrlBase.CATEGORY: // category
                urlString = urlString + "Search-Show?cgid=";
                break;
            case RedirectUrlBase.PRODUCT: // product
                urlString = urlString + "Product-Show?pid=";
                break;
            case RedirectUrlBase.CONTENT: // content
                urlString = urlString + "Page-Show?cid=";
                break;
            default:
                return null;
            }
            urlString = urlString + url.getDestinationId();
            if (url.getDestinationType() == RedirectUrlBase.PRODUCT) {
                String pcid = url.getProductCategoryId();
                // A product redirect with a category appends "&cgid=" and the category ID.
                urlString = urlString + ((pcid != null) ? ("&cgid=" + pcid) : ""); // add category?
            }
        } else // SEO redirect
        {
            // we can reuse the protocol and host info from the destination URL
            SEOUrlData urlData = SEOUrlData.parse(seo, request.getReferrerString());
            // The prefix is kept, then the destination ID appears twice, then the locale. For
            // example, prefix "h", ID "42" and locale "en" give "h/42/42,en," before the suffix is
            // added.
            urlString = seo.substring(0, seo.indexOf('/')) + '/' + url.getDestinationId() + '/' + url.getDestinationId() + ',' + urlData.getLocale() + ',';
            String query = null;
            switch (url.getDestinationType()) {
            case RedirectUrlBase.CATEGORY: // category
                urlString = urlString + "sc.html";
                break;
            case RedirectUrlBase.PRODUCT: // product
                urlString = urlString + "pd.html";
                if (!StringUtils.isBlank(url.getProductCategoryId())) {
                    query = "cgid=" + url.getProductCategoryId();
                }
                break;
            case RedirectUrlBase.CONTENT: // content
                urlString = urlString + "pg.html";
                break;
            default:
                return null;
            }

            // requires a simple encoding operation of the "last part"
            urlData = SEOUrlData.parse(urlString, request.getReferrerString());
            urlString = urlData.encode(this.seoEncoder, site, URLUtils.getRequestProtocol(request));

            if (query != null && !(query.trim().length() == 0)) {
                // The category query is joined with "?" or "&", depending on whether the encoded
                // URL already has a query.
                urlString = urlString + ((urlString.indexOf('?') == -1) ? "?" : "&");
                urlString = urlString + query;
            }
        }

        // if defined, add redirect parameters to the URL before redirect will be applied
        urlString = RedirectURLUtils.ensureAdditionalRedirectUrlParams(urlString, url);
        return new RedirectUrlInfo(urlString, url.getStatusCode());
    }

    /**
     * 
     * Determines if a redirect is required based on the request parameters
     * 
     * @param request
     * @param website
     * @return the redirect url info
     */
    private RedirectUrlInfo checkIfRedirectRequired(Request request, Domain website) {
        ServletRequest servletRequest = request.getServletRequest();
        String seo = (String)servletRequest.getAttribute(SEOUrlData.SEO_ATTR_NAME);
        String host = servletRequest.getHeader("x-is-host");
        String userAgent = servletRequest.getHeader("user-agent");

        // The alias rule is chosen by the x-is-host header and the user agent.
        DomainAliasInfo hostRule = website.getInfoForDomainAlias(host, userAgent);
        // Without an alias rule or alias host, the only possible redirect is SEO canonicalization.
        if ((null == hostRule) || (null == hostRule.getHost())) {
            if (null != seo) {
                // determine if redirect is required due to SEO rules
                SEOUrlData urlData = SEOUrlData.parse(seo, request.getReferrerString());

                String redirectURL = null;
                redirectURL = urlData.encode(this.seoEncoder, website, URLUtils.getRequestProtocol(request));

                // A 301 is sent only when the encoder produced an SEO URL that is not equivalent
                // to the requested one. Otherwise null is returned.
                if (SEOUrlData.isSEO(redirectURL) && !urlData.isEquivalent(redirectURL)) {
                    String query = urlData.filterQueryString(servletRequest.getQueryString());
                    if (0 != query.length()) {
                        redirectURL = redirectURL + '?' + query;
                    }
                    return new RedirectUrlInfo(redirectURL, 301);
                }
            }
            return null;
        } else {
            // we have a 'domain' redirect, determine pieces for the new redirect
            String path;
            String query;
            if (null != seo) {
                SEOUrlData urlData = SEOUrlData.parse(seo, request.getReferrerString());
                path = urlData.getPathInfo();
                query = urlData.filterQueryString(servletRequest.getQueryString());
            } else {
                path = servletRequest.getPathInfo();
                query = servletRequest.getQueryString();
                // With no query and a single-segment path such as "/Foo", the alias default URL is
                // built from "Foo".
                if ((null == query) && (-1 == path.indexOf('/', 1))) {
                    // take default URL into account
                    return new RedirectUrlInfo(hostRule.buildRedirectURL(path.substring(1)), 301);
                }

                // Other plain paths get the default store path prepended before being put on the
                // alias host.
                path = URLEncoderImpBase.getDefaultStorePath() + path;
            }
            String redirectUrl = URLUtils.getRequestProtocol(request) + "://" + hostRule.getHost() + path;
            if ((null != query) && (query.length() > 0)) {
                redirectUrl = redirectUrl + '?' + query;
            }

            // redirect with special status code to indicate new
            // address is active
            return new RedirectUrlInfo(redirectUrl, 301);
        }
    }

    /**
     * @param aRequest
     * @param aResponse
     * @param servletRequest
     * @param servletResponse
     * @param requestInfo
     * @param session
     * @param request
     * @param domain
     */
    public void doOnRequest(HttpServletRequest aRequest, HttpServletResponse aResponse, ServletRequest servletRequest, ServletResponse servletResponse,
            RequestInformation requestInfo, Session session, Request request, Domain domain) {

        HashMap<String, Object> dictValues = new HashMap<String, Object>();
        // store already parsed request parameters into the default dictionary

        // parse the parameters into the dictionary and ensure it is available in the
        // DRALELOR_SERVLET_REQUEST key for serialization purposes
        HttpParameterMap httpParameter = new HttpParameterMap(servletRequest, request.getLocale());
        dictValues.put("CurrentHttpParameterMap", httpParameter);

        String pipelineName = requestInfo.getPipeline();
        String startNodeName = requestInfo.getStartNode();
        // Without a pipeline, the alias default pipeline, start node and default parameters are
        // used. The default parameters are merged into the HTTP parameter map. "Default" and
        // "Start" fill anything still missing.
        if (pipelineName == null) {
            // check if there is a default pipeline assigned
            // to the requested host (site) in its preferences.
            DomainAliasInfo aliasInfo = domain.getInfoForDomainAlias((String)request.getObject("_HOST"), aRequest.getHeader("user-agent"));
            if (aliasInfo != null && aliasInfo.getDefaultPipeline() != null) {
                pipelineName = aliasInfo.getDefaultPipeline();
                startNodeName = aliasInfo.getDefaultNode();

                // add any default parameters that are defined
                if (aliasInfo.getDefaultParameter() != null) {
                    httpParameter.putAll(aliasInfo.getDefaultParameter());
                }
            }

            // if incoming host doesnt have default pipeline, use the default pipeline
            if (null == pipelineName) {
                pipelineName = "Default";
            }
            if (null == startNodeName) {
                startNodeName = "Start";
            }
        } else {
            // if startNode is still undefined, use default start node
            if (startNodeName == null) {
                startNodeName = "Start";
            }
        }

        // get organization
        String siteNameParts[] = domain.getDomainName().split("-");
        if (siteNameParts != null && siteNameParts.length > 0) {
            Organization org = this.orgMgr.getOrganizationByID(siteNameParts[0]);
            if (org != null) {
                dictValues.put("CurrentOrganization", org);
                dictValues.put("__CurrentOrganization", org);
            }
        }

        // check for secure tokens
        String scheme = (String)request.getObject("_SCHEME");

        // determine and validate the secure token for the request
        String requestSecureToken = cutTrailingCharacters(requestMgr.determineSecureTokenValue(domain), "=");

        // secure requests
        boolean sendNewSecureTokenCookie = false;
        // Both sides are compared without their trailing '=' characters, so "abc==" in the session
        // matches "abc" from the request.
        if ("https".equalsIgnoreCase(scheme)) {
            String secureTokenRequestID = (String)session.getObject("secTokenReq");
            String sessionSecureToken = (String)session.getObject("secToken");

            if ((sessionSecureToken != null)) {
                sessionSecureToken = cutTrailingCharacters(sessionSecureToken, "=");
            }

            // the token is checked unless the current request id starts with the stored secure token request id
            if ((secureTokenRequestID != null && !request.getRequestID().startsWith(secureTokenRequestID)) || (secureTokenRequestID == null)) {
                /*
                 * Now we are sure that we are processing a separate GET request. Session fixation or hijacking? Compare the value of the cookie given in
                 * the request with the 'real' secure token (stored in memory in the belonging server session).
                 */
                if (sessionSecureToken == null) {
                    // The session has no token yet. A new one is set only at the end of this
                    // method, and only if OnRequest left the response without an error code.
                    sendNewSecureTokenCookie = true;
                } else if (!sessionSecureToken.equals(requestSecureToken)) {
                    // log an approriate message
                    StringBuilder sb = new StringBuilder(200);
                    sb.append("RequestID: ");
                    sb.append(request.getRequestID() + ", ");

                    sb.append("SessionID: ");
                    sb.append(session.getSessionID() + ", ");

                    sb.append("Domain: ");
                    sb.append(domain.getDomainName() + ", ");

                    sb.append("PathInfo: ");
                    sb.append(servletRequest.getPathInfo() + ", ");

                    sb.append("Details: ");
                    sb.append("A user tries to hijack this session!");
                    Logger.log(LogScope.SECURITY, "core", this, "[DW-SEC] : " + sb.toString());
                    // Remove the logged in user
                    session.setUser(new User());
                    session.setCustomerAuthenticationState(0);

                    executeErrorPipeline(domain, pipelineName, null, null, dictValues, servletResponse, ERROR_FORBIDDEN);
                    return;
                }
            }
        } else if ("http".equalsIgnoreCase(scheme)) {
            // A plain http request that still carries a secure token loses both the token and the
            // logged-in user.
            if (requestSecureToken != null) {
                // if there was a token, remove it.
                requestMgr.removeSecureToken(domain);
                // Remove the logged in user
                session.setUser(new User());
                session.setCustomerAuthenticationState(0);
            }
        }

        // assure referrer is grabbed
        // this instantiates the click stream
        ClickStream clickStream = session.getClickStream();
        // This must be read before the clickStream.add call below. It decides whether OnSession
        // runs, whether source code session restore is tried, and whether sessionCreated is sent
        // to the A/B test manager.
        boolean newSession = (clickStream.getFirst() == null);

        // check if system pipeline is called - no need to track it in this case
        Pipeline p = pipelineProcessor.getPipeline(domain, pipelineName);
        // Unknown pipelines (p == null) and system pipelines are not recorded in the click stream.
        if (p != null && !p.isSystemPipeline()) {
            clickStream.add(servletRequest, pipelineName, startNodeName);
        }

        // source code and analytics request handling
        Domain sourceCodeDomain = SourceCodeDomainProvider.getDomain();

        if (sourceCodeDomain != null) {
            try {
                if (!this.sourceCodeRequestHandler.handleRequest(sourceCodeDomain, request.getServletRequest(), request.getServletResponse(),
                        request.getSession())) {
                    // if no explicit source code group was given, try session restore
                    if (newSession) {
                        this.sourceCodeRequestHandler.handleSessionRestore(sourceCodeDomain, request.getServletRequest(), request.getServletResponse(),
                                request.getSession());
                    }
                }
            } catch (Exception e) {
                Logger.log(LogScope.ERROR, "sourcecode", this, "core.Exception", e);
                // continue
            }
        }

        // ab test participation logic
        try {
            // OnRequest should be considered as page call here
            if (!newSession && ((session instanceof StorefrontSession) && !((StorefrontSession)session).isBusinessManagerSession())) {
                getABTestParticipationMgr().pipelineCalled(session, new ABTestServletRequest(servletRequest, pipelineName, startNodeName,
                        aRequest.getParameterMap()), servletResponse, domain);
            }
        } catch (RuntimeException ex) {
            // Catch potential runtime exceptions here in analytics experience (avoid overall exception)
            Logger.log(LogScope.DEBUG, "core", this, "Error computing AB test participation", ex);
        }

        try {
            this.analyticsHandler.handleRequest(aRequest, aResponse, session, domain);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }

        // handle session verify mechanism
        try {
            maybeVerifySession(session, pipelineName, startNodeName, this.abTestVisitorTracker);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }

        // Referrer -OnRequest
        if (session instanceof StorefrontSession && !((StorefrontSession)session).isBusinessManagerSession()) {
            if (StringUtils.isNotBlank(request.getReferrerString())) {
                Referrer referrer = Referrer.parse(request.getReferrerString());
                ((SessionImpl)session).setReferrer(referrer);
            } else {
                ((SessionImpl)session).setReferrer(null);
            }
        }
        // call OnSession (for new sessions) and OnRequest pipelines
        try {
            if (newSession) {
                // OnSession always runs before OnRequest, both with start node "Do" and dictionary
                // ID 0. A failure in either one does not stop the response from being sent below.
                pipelineProcessor.executePipeline(domain, "OnSession", "Do", 0, dictValues, null, true);
            }

            pipelineProcessor.executePipeline(domain, "OnRequest", "Do", 0, dictValues, null, true);
        } catch (Exception exc) {
        }

        try {
            // notify the AB test participation of the new session
            if (newSession) {
                try {
                    this.getABTestParticipationMgr().sessionCreated(session, servletRequest, servletResponse, domain);
                } catch (RuntimeException ex) {
                    // Catch potential runtime exceptions here in analytics experience (avoid overall exception)
                    Logger.log(LogScope.DEBUG, "core", this, "Error computing AB test participation for new session", ex);
                }
            }
        } finally {
            // set new secure token if requested and no error occurred in OnRequest
            if (sendNewSecureTokenCookie && (servletResponse.getError() == -1)) {
                requestMgr.setNewSecureToken(domain, true);
            }

            // This runs in the finally block, so the response is marked uncacheable and sent even
            // if sessionCreated throws.
            servletResponse.preventPageCaching();
            servletResponse.sendResponse();
        }
    }

    /**
     * @param aRequest
     * @param aResponse
     * @param servletRequest
     * @param servletResponse
     * @param requestInfo
     * @param session
     * @param request
     * @param domain
     */
    public void doPipelineCall(HttpServletRequest aRequest, HttpServletResponse aResponse, ServletRequest servletRequest, ServletResponse servletResponse,
            RequestInformation requestInfo, Session session, Request request, Domain domain) {

        HashMap<String, Object> dictValues = new HashMap<String, Object>();
        // store already parsed request parameters into the default dictionary
        HashMap<String, Object> parameters = new HashMap<String, Object>(servletRequest.getParameterMap());
        // parse the parameters into the dictionary and ensure it is available in the
        // DRALELOR_SERVLET_REQUEST key for serialization purposes
        HttpParameterMap httpParameter = new HttpParameterMap(servletRequest, request.getLocale());
        dictValues.put("CurrentHttpParameterMap", httpParameter);

        // apply the request parameters to the current effective context
        final SessionMgr sessionMgr = (SessionMgr)NamingMgr.getInstance().lookupManager("SessionMgr");
        final EffectiveContext context = sessionMgr.getCurrentEffectiveContext();
        contextAdapter.handleRequest(aRequest, aResponse, session, context, parameters);
        if (context.isPreviewABTest()) {
            // now preview potential ABtest
            String testID = context.getPreviewABTestGroupIdentifier().testID;
            String testGroupID = context.getPreviewABTestGroupIdentifier().groupID;
            ABTestParticipationMgr.ABTestPreviewStatus previewABTestStatus = this.getABTestParticipationMgr().previewABTest(session, aRequest, aResponse,
                    domain, testID, testGroupID, context.getSiteDate());
            context.setABTestPreviewStatus(previewABTestStatus);
        }

        try {
            this.analyticsHandler.handleRequest(aRequest, aResponse, session, domain);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }

        // The toolkit is never enabled on PRODUCTION instances. On other instances it is enabled
        // unless the preference is "false", and it stays enabled if the preference cannot be read.
        if (storefrontToolkitIsEnabled(domain)) {
            String[] datePatterns = getLocaleDatePatterns(request);
            // setup request parameters for frontend toolkit
            PageMarkerResponse.prepareRequest(aRequest, context.createIndependentCopy(), session.getSiteTimeZone(),
                    DomainProvider.getInstance().isStorefrontSite(), getCurrentSourceCode(session), datePatterns[0], datePatterns[1],
                    getLocaleDateFormat(request), domain);
        }

        // add current page markup
        dictValues.put("CurrentPageMetaData", new PageMetaData(domain));

        // Don't process form data in case this is a Redirect-Start.
        if (!"RedirectURL".equals(requestInfo.getPipeline())
                || !"Start".equals(requestInfo.getStartNode())) {
            // add forms
            FormsImpl forms = FormsImpl.getForms(session);
            dictValues.put("CurrentForms", forms);

            // apply request parameters to form data
            Form triggered = null;
            try {
                triggered = forms.updateFromRequest(servletRequest, parameters);
            } catch (AuthorizationException ae) {
                // log an approriate message
                StringBuilder sb = new StringBuilder(200);
                sb.append("RequestID: ");
                sb.append(request.getRequestID() + ", ");

                sb.append("SessionID: ");
                sb.append(session.getSessionID() + ", ");

                sb.append("Domain: ");
                sb.append(domain.getDomainName() + ", ");

                sb.append("PathInfo: ");
                sb.append(servletRequest.getPathInfo() + ", ");

                sb.append("Details: ");
                sb.append("Secure Form validation failed! " + ae.getLocalizedMessage());
                Logger.log(LogScope.SECURITY, "core", this, "[DW-SEC] : " + sb.toString());

                // Remove the logged in user
                session.setUser(new User());
                session.setCustomerAuthenticationState(0);
                // A failed secure form check logs the user out and runs the Forbidden error
                // pipeline without a pipeline name.
                executeErrorPipeline(domain, null, null, null, dictValues, servletResponse, ERROR_FORBIDDEN);
                return;
            }
            if (triggered != null) {
                dictValues.put("TriggeredForm", triggered);
                dictValues.put("TriggeredAction", triggered.getTriggeredAction());
            } else {
                dictValues.put("TriggeredForm", null);
                dictValues.put("TriggeredAction", null);
            }
        }

        // add organization
        String siteNameParts[] = domain.getDomainName().split("-");
        if (siteNameParts != null && siteNameParts.length > 0) {
            Organization org = this.orgMgr.getOrganizationByID(siteNameParts[0]);
            if (org != null) {
                dictValues.put("CurrentOrganization", org);
                dictValues.put("__CurrentOrganization", org);
            }
        }

        String pipelineName;
        String startNodeName;
        int domainStatus;
        try {
            domainStatus = this.domainMgr.getDomainStatus(domain);
        } catch (SystemException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            domainStatus = DomainConstants.STATUS_DISABLED; // treat as disabled
        }

        // A disabled domain, or one whose status cannot be read, always goes to Default-Offline.
        // Because pipelineName is then non-null, the alias defaults below are not applied.
        if (domainStatus != DomainConstants.STATUS_DISABLED) {
            pipelineName = requestInfo.getPipeline();
            startNodeName = requestInfo.getStartNode();
        } else {
            // if domain is disabled, call offline pipeline/node
            pipelineName = "Default";
            startNodeName = "Offline";
        }

        if (pipelineName == null) {
            // check if there is a default pipeline assigned
            // to the requested host (site) in its preferences.
            DomainAliasInfo aliasInfo = domain.getInfoForDomainAlias((String)request.getObject("_HOST"), aRequest.getHeader("user-agent"));
            if (aliasInfo != null && aliasInfo.getDefaultPipeline() != null) {
                pipelineName = aliasInfo.getDefaultPipeline();
                startNodeName = aliasInfo.getDefaultNode();

                // add any default parameters that are defined
                if (aliasInfo.getDefaultParameter() != null) {
                    httpParameter.putAll(aliasInfo.getDefaultParameter());
                }
            }

            // if incoming host doesnt have default pipeline, use the default pipeline
            if (null == pipelineName) {
                pipelineName = "Default";
            }
            if (null == startNodeName) {
                startNodeName = "Start";
            }
        } else {
            // if startNode is undefined for a final requested pipeline, it is treated as invalid start node
            if (startNodeName == null) {
                Logger.logError("core", this, "core.INVALID_START_NODE", pipelineName);
                executeErrorPipeline(domain, pipelineName, new PipelineExecutionException("No start node specified for pipeline (" + pipelineName + ") call."), null,
                        dictValues, servletResponse, null);
                return;
            }
        }

        PipelineResultImpl pipelineResult = null;
        try {
            // execute the requested pipeline
            pipelineResult = (PipelineResultImpl)pipelineProcessor.executePipeline(domain, pipelineName, startNodeName,
                    requestInfo.getPipelineDictionaryID(), dictValues, parameters, false);

            // first check, if this served content is allowed to be cached
            if (pipelineResult.isPageCachingDisabled()) {
                servletResponse.preventPageCaching();
            }

            // Only an interaction node sends the response here. An exception or an end node is
            // thrown into the catch below, which runs the error pipeline.
            if (pipelineResult.hasFinishedWithException()) {
                Logger.log(LogScope.DEBUG, "core", this, "core.PIPELINE_FINISH_EXCEPTION");
                throw pipelineResult.getException();
            } else if (pipelineResult.hasFinishedWithInteraction()) {
                servletResponse.sendResponse();
            } else if (pipelineResult.hasFinishedWithEnd()) {
                Logger.logError("core", this, "core.PIPELINE_FINISH_ENDNODE", pipelineName);
                throw new PipelineExecutionException("Pipeline '" + pipelineName + "' finished with end node. Interaction node expected.");
            }
        } catch (Throwable t) {
            // The dictionary of the failed run is passed on when the pipeline produced a result.
            executeErrorPipeline(domain, pipelineName, t, (pipelineResult != null) ? pipelineResult.getPipelineDictionary() : null, dictValues, servletResponse,
                    null);
        }
    }

    /**
     * This executes an error pipeline and/or sends the exception as error message via the servlet response.
     * 
     * @param aDomain
     *            The site in which context this execution occurs.
     * @param aPipelineName
     *            The pipeline after which the error handler gets called.
     * @param aDictionary
     *            The pipeline dictionary of the request.
     * @param aThrowable
     *            The exception which causes a pipeline abortion.
     * @param dictValues
     *            A map of parameters to be used by the error pipeline.
     * @param aResponse
     *            The servlet response for the current request.
     * @param startNodeName
     */
    public void executeErrorPipeline(Domain aDomain, String aPipelineName, Throwable aThrowable, PipelineDictionary aDictionary, HashMap dictValues,
            ServletResponse aResponse, String startNodeName) {
        try // to execute error pipeline
        {
            // clear any elements stored in the response in the meantime
            if (!aResponse.isCommitted()) {
                // Only an uncommitted response is cleared; output that is already committed stays.
                aResponse.resetBuffer();
            }

            // add the name of the pipeline to process
            if (aPipelineName != null) {
                dictValues.put("PipelineName", aPipelineName);
            }

            if (aThrowable != null) {
                // unwrap the cause of a pipeline execution exception
                Throwable realCause = aThrowable;
                // A PipelineExecutionException is replaced by its cause, if it has one, and is not
                // logged here. Every other throwable is logged. ErrorText becomes "" when the
                // message is null.
                if (aThrowable instanceof PipelineExecutionException) {

                    Throwable nested = aThrowable.getCause();
                    if (nested != null) {
                        realCause = nested;
                    }
                } else {
                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2351", realCause);
                }

                String errorText = realCause.getMessage();
                if (errorText == null) {
                    errorText = "";
                }

                dictValues.put("ErrorText", errorText);
            }

            // call error start node (use 'Start', since there must be always a 'Start'
            if (startNodeName == null) {
                startNodeName = "Start";
            } else if (ERROR_FORBIDDEN.equals(startNodeName)) {
                sessionMgr.removeSessionIDCookie();
                requestMgr.removeSecureToken(aDomain);
                aResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }

            PipelineResult pipelineResult;
            try {
                // A null domain falls back to the root site.
                if (aDomain == null) {
                    aDomain = domainMgr.getRootSite();
                }

                pipelineResult = pipelineProcessor.executeErrorPipeline(aDomain, startNodeName, aDictionary, dictValues);
            } catch (SystemException e) {
                // A SystemException becomes a result carrying the exception, so it takes the
                // rethrow path below.
                pipelineResult = new PipelineResultImpl(aDictionary, e);
            }

            // The error header is set whatever the outcome of the error pipeline.
            aResponse.setErrorHeader();
            if (pipelineResult.hasFinishedWithInteraction()) {
                aResponse.sendResponse();
            } else if (pipelineResult.hasFinishedWithException()) {
                Logger.log(LogScope.DEBUG, "core", this, "core.PIPELINE_FINISH_EXCEPTION");
                throw pipelineResult.getException();
            } else if (pipelineResult.hasFinishedWithEnd()) {
                Logger.logError("core", this, "core.PIPELINE_FINISH_ENDNODE", aPipelineName);
                throw new PipelineExecutionException("Pipeline '" + aPipelineName + "' finished with end node. Interaction node expected.");
            }
        } catch (Throwable t) {
            // The end-node case has already been logged above, so PipelineExecutionExceptions are
            // not logged a second time.
            if (!(t instanceof PipelineExecutionException)) {
                Logger.log(LogScope.ERROR, "core", this, "core.RequestProcessing_Error", t);
            }

            // This is the last fallback: the buffer is reset and a 500 with "Internal server
            // error." is sent.
            aResponse.resetBuffer();
            sendErrorMessage(aResponse, "Internal server error.");
            aResponse.sendResponse();
        }
    }

    /**
     * Destroys the servlet instance.
     */
    @Override
    public void destroy() {
        // This only marks the handler inactive; requests already inside processRequest run to the
        // end.
        this.stopRequestHandler();
        super.destroy();
    }

    public void startRequestHandler() {
        // look up the managers that will handle the requests
        try {
            // The handler becomes active only after every lookup succeeded. On failure, only three
            // managers are cleared and active stays false.
            NamingMgr registry = NamingMgr.getInstance();
            pipelineProcessor = (PipelineProcessor)registry.lookupManager("PipelineProcessor");
            localeMgr = (LocaleMgr)registry.lookupManager("LocaleMgr");
            domainMgr = (DomainMgr)registry.lookupManager("DomainMgr");
            prefMgr = (PreferenceMgr)registry.lookupManager("PreferenceMgr");
            orgMgr = (OrganizationMgr)registry.lookupManager("OrganizationMgr");
            requestMgr = (RequestMgr)registry.lookupManager("RequestMgr");
            sessionMgr = (SessionMgr)registry.lookupManager("SessionMgr");
            this.abTestVisitorTracker = (ABTestVisitorTracker)registry.lookupManager("ABTestVisitorTracker");
            redirectUrlMgr = (RedirectUrlMgr)registry.lookupManager("RedirectUrlMgr");
            customerMgr = (CustomerMgr)registry.lookupManager("CustomerMgr");
            // The A/B test participation manager is not looked up here; getABTestParticipationMgr
            // fetches it lazily.
            storefrontURLMgr = (StorefrontURLMgr)NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
            // RequestHandler is now active.
            this.active = true;
        } catch (SystemException e) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
            this.pipelineProcessor = null;
            this.localeMgr = null;
            this.domainMgr = null;
        }
    }

    public void stopRequestHandler() {
        // RequestHandler is not anymore active.
        this.active = false;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Helper method to determine the site for the given request. Returns null if the domain does not exist or is not a site.
     */
    private Domain getDomain(String aDomainName) {
        Domain domain = null;
        try {
            domain = domainMgr.getDomainByName(aDomainName);
            // A domain that is not a site is treated as not found. A lookup exception also yields
            // null, which the caller answers with "Domain not found".
            if ((domain != null) && !domain.isSite()) {
                Logger.log(LogScope.DEBUG, "core", this, "core.DOMAIN_NOT_A_SITE", aDomainName);
                domain = null;
            }
        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
        }
        return domain;
    }

    public void sendErrorMessage(HttpServletResponse servletResponse, String message) {
        sendErrorMessage(servletResponse, this, -1, message);
    }

    /**
     * sends an error in the given servlet response. If the code is -1 we return an internal server error.
     */
    public static void sendErrorMessage(HttpServletResponse servletResponse, Object reference, int errorCode, String message) {
        // send http status code
        try {
            // The error code -1 is mapped to 500. A failure to send is only logged as a warning.
            servletResponse.sendError((errorCode == -1) ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : errorCode, message);
        } catch (IOException io) {
            Logger.log(LogScope.WARN, "core", reference, "core.SEND_ERROR_MESSAGE");
        }

        if (message != null) {
            Logger.log(LogScope.DEBUG, "core", reference, "Internal server error: ", message);
        }
    }

    /**
     * Helper class to supply URL / status code
     */
    private static class RedirectUrlInfo {

        /**
         * The redirect url
         */
        private String mUrl = null;

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String pUrl) {
            mUrl = pUrl;
        }

        /**
         * The constructor always overwrites this 301 default.
         */
        private int mStatusCode = HttpServletResponse.SC_MOVED_PERMANENTLY;

        public int getStatusCode() {
            return mStatusCode;
        }

        public void setStatusCode(int pStatusCode) {
            mStatusCode = pStatusCode;
        }

        RedirectUrlInfo(String pUrl, int pStatusCode) {
            setUrl(pUrl);
            setStatusCode(pStatusCode);
        }
    }

    private static String getSiteStatus(Domain site) throws SystemException {
        // A site without a status object, or with any other status value, gets an empty status
        // header.
        if (site.getStatusObj() != null) {
            switch (site.getStatus()) {
            case DomainConstants.STATUS_LIVE:
                return "live";
            case DomainConstants.STATUS_MAINTENANCE:
                return "maintenance";
            case DomainConstants.STATUS_DISABLED:
                return "disabled";
            }
        }
        return "";
    }

    /**
     * Prevent access to storefront URL's if Storefront Protection is enabled for the site.
     * 
     * @param aRequest
     * @param aResponse
     * @param session
     * @param domain
     * @param pipeline
     * @return true if access is allowed, false if an unauthorized error was sent
     */
    private boolean checkForStorefrontProtection(HttpServletRequest aRequest, HttpServletResponse aResponse, Session session, Domain domain, String pipeline) {

        /*
         * This only applies if the site is a storefront domain.
         */
        DomainProvider domainProvider = DomainProvider.getInstance();
        if (!domainProvider.isStorefrontSite()) {
            return true;
        }

        /*
         * Always allow requests to test pipelines.
         */
        if (pipeline != null && pipeline.toLowerCase().startsWith("test")) {
            return true;
        }

        /*
         * Check if the session storefront access allowed flag has been set (from a previous OnRequest/Page/etc).
         */
        StorefrontSession storefrontSession = (StorefrontSession)session;
        // The flag is set only after a successful credential check. Later requests of the same
        // session skip the header parsing.
        if (storefrontSession.isStorefrontAccessAllowed()) {
            return true;
        }

        /*
         * If the "StorefrontProtectionEnabled" preference value is false for the site (or cannot be read), return.
         */
        try {
            String enabled = prefMgr.getStringPreference("StorefrontProtectionEnabled", domain, ServerEnvironment.getInstance().getInstanceType());
            // If the preference lookup throws, access is allowed. A null preference value also
            // ends in the catch below and allows access.
            if (enabled.equalsIgnoreCase(FALSE)) {
                return true;
            }
        } catch (Exception ex) {
            return true;
        }

        String authorization = aRequest.getHeader("authorization");
        if (authorization != null && authorization.toLowerCase().startsWith("basic ")) {
            // The "basic " prefix is checked case-insensitively and is six characters long, so
            // substring(6) leaves only the encoded credentials.
            authorization = authorization.substring(6);
            byte credentialBytes[] = Base64.decodeBase64(authorization.getBytes());
            String userpass = new String(credentialBytes);
            int colon = userpass.indexOf(':');
            // credentials without a separator are treated as missing
            String userName = colon >= 0 ? userpass.substring(0, colon) : null;
            String password = colon >= 0 ? userpass.substring(colon + 1) : null;
            if (userName != null) {
                try {
                    // The user name "storefront", in any case, is checked against the site's
                    // StorefrontProtectionPassword preference. Any other name must authenticate
                    // against the organization domain and must also be a support user.
                    if (userName.equalsIgnoreCase("storefront")) {
                        String storedPassword = prefMgr.getStringPreference("StorefrontProtectionPassword", domain, ServerEnvironment.getInstance()
                                .getInstanceType());
                        if (storedPassword != null && storedPassword.equals(password)) {
                            storefrontSession.setStorefrontAccessAllowed(true);
                            return true;
                        }
                    } else {
                        Domain registrationDomain = domainProvider.getOrganizationDomain();
                        UserMgr userMgr = (UserMgr)NamingMgr.getInstance().lookupManager("UserMgr");

                        AuthenticationStatus stat = userMgr.authenticate(registrationDomain, userName, password);

                        if (AuthenticationStatus.SUCCESS == stat) {
                            User user = userMgr.getUserByLogin(userName, registrationDomain);
                            if (user.isSupportUser()) {
                                userMgr.login(registrationDomain, userName);
                                storefrontSession.setStorefrontAccessAllowed(true);
                                return true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Ignored.
                }
            }
        }

        try {
            // This is reached when no credential path returned true. The caller then returns
            // without running any pipeline.
            aResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (IOException ioexe) {
            // Ignored.
        }

        return false;
    }

    /**
     * Gets the current source code for the session, or null if the session has no active source code.
     */
    private String getCurrentSourceCode(Session session) {
        SourceCodeSessionMgr sourceCodeSessionMgr = new SourceCodeSessionMgr();
        sourceCodeSessionMgr.setSourceCodeGroupRepository((SourceCodeGroupPOFactory)NamingMgr.getInstance().lookupFactory(SourceCodeGroupPO.class));
        SourceCodeInfo sessionSourceCodeInfo = sourceCodeSessionMgr.getActiveSourceCodeInfo(session);
        if (sessionSourceCodeInfo == null) {
            return null;
        }
        return sessionSourceCodeInfo.getCode();
    }

    /**
     * Determines the date patterns matching the current locale, i.e. the pattern used to format user input.
     * 
     * @param request
     *            Current request.
     * @return An array containing pattern for date and time conversion. Both time fields might possibly contain <code>null</code> if the specific
     *         application has no matching patterns defined.
     */
    private String[] getLocaleDatePatterns(Request request) {
        LocaleInformation locale = request.getLocale();
        String dateInputPattern = locale.getRegionalAttribute("inputDatePattern");
        String timeInputPattern = locale.getRegionalAttribute("inputTimePattern");

        return new String[] { dateInputPattern, timeInputPattern };
    }

    private String cutTrailingCharacters(String str, String endChar) {
        if (str != null) {
            String result = str;
            // One character is removed per match, so endChar is expected to be a single character.
            // For example, "ab==" with "=" gives "ab". A null input is returned as null.
            while (result.endsWith(endChar)) {
                result = result.substring(0, result.length() - 1);
            }

            return result;
        }
        return str;
    }

    private StaticDateFormat getLocaleDateFormat(Request request) {
        return request.getLocale().getDateFormatForStyle(5, request.getSession().getSiteTimeZone());
    }

    private boolean storefrontToolkitIsEnabled(Domain siteDomain) {
        InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();

        if (InstanceType.PRODUCTION.equals(instanceType)) {
            return false;
        } else {
            Domain siteDataDomain = DomainProvider.getSiteDataDomain(siteDomain);
            try {
                return !FALSE.equals(prefMgr.getStringPreference("StorefrontToolkitEnabled", siteDataDomain, instanceType));
            } catch (ValueTypeViolationException ex) {
                Logger.log(LogScope.ERROR, "core", this, "Error getting storefront toolkit enabled preference", ex);
            } catch (PreferenceNotFoundException ex) {
                Logger.log(LogScope.ERROR, "core", this, "Error getting storefront toolkit enabled preference", ex);
            }
        }
        return true;
    }

    /**
     * Marks the session as verified on the first analytics tracking call and notifies the visitor tracker.
     * 
     * @param session
     * @param pipelineName
     * @param startNodeName
     * @param abTestVisitorTracker
     */
    /* pkg */void maybeVerifySession(final Session session, final String pipelineName, final String startNodeName,
            final ABTestVisitorTracker abTestVisitorTracker) {
        NullArgumentException.assertArgs(RequestHandlerServlet.class.getSimpleName() + ".maybeVerifySession", session, pipelineName, startNodeName,
                abTestVisitorTracker);

        // if the session was verified prior, retain previous behavior
        if (session.isVerified()) {
            return;
        } else {
            if (ANALYTICS_TRACKING_PIPELINE.equals(pipelineName) && ANALYTICS_TRACKING_START_NODE.equals(startNodeName)) {
                // mark the session verified and notify the tracker
                session.setVerified();
                abTestVisitorTracker.handleSessionVerified(session);
            }
        }
    }

    /**
     * Get the ABTestParticipationMgr via the NamingMgr, if it has not already been retrieved previously.
     * 
     * @return The ABTestParticipationMgr, obtained via the NamingMgr on first use, or null if the lookup failed.
     */
    private ABTestParticipationMgr getABTestParticipationMgr() {
        // A failed lookup leaves the field null, so the lookup is tried again on the next call. In
        // that case callers receive null.
        if (this.abTestParticipationMgr == null) {
            try {
                this.abTestParticipationMgr = (ABTestParticipationMgr)NamingMgr.getInstance().lookupManager("ABTestParticipationMgr");
            } catch (SystemException ex) {
                Logger.log(LogScope.ERROR, "core", this, "ABTestParticipationMgr could not be determined from NamingMgr.");
            }
        }
        return this.abTestParticipationMgr;
    }

    /**
     * The UTF-8 default is applied only when the client declared no encoding. It has to happen
     * before any parameter is read, because the servlet API ignores a character encoding set after
     * parameters have been parsed.
     */
    private void assertCharacterEncoding(HttpServletRequest aRequest) {
        if (aRequest.getCharacterEncoding() == null) {
            try {
                aRequest.setCharacterEncoding("UTF-8");
            } catch (UnsupportedEncodingException unsupportedEncodingEx) {
                // ignored
            }
        }
    }

}
