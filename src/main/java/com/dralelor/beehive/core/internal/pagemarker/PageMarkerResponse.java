/*
 * Wraps a servlet response so that HTML output can be captured in memory, rewritten by a marking
 * processor, and sent with an exact content length, while other output goes straight to the
 * wrapped response. getOutputStream decides whether to buffer, and processAndSendResponse must be
 * called once the servlet has finished writing so the captured bytes are processed and emitted.
 * During processing the processor calls back into this object for markers describing the page,
 * includes, links and forms, and for text to inject at head, script, link and title positions.
 * Toolkit injection and the date and test parts of the title prefix depend on a BookmarkletContext
 * that prepareRequest stores as a request attribute. Headers passed to addHeader are also recorded
 * locally so the page-cache expiry header can be read back when the page marker is built.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr.ABTestPreviewStatus;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeMgr;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeSpecification;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.pagemarker.MarkingProcessor.PARENT_TAG;
import com.dralelor.beehive.core.internal.request.LimitedSizeByteArrayOutputStream;
import com.dralelor.beehive.core.internal.template.CharacterSetMappings;
import com.dralelor.beehive.core.internal.template.TemplateExecutionConfig;
import com.dralelor.beehive.core.internal.url.URLEncoderImpBase;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;
import com.dralelor.kernel.Kernel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.htmlparser.lexer.Page;
import org.springframework.context.ApplicationContext;

/**
 * One instance serves one request and response pair: the wrapper keeps request state (host,
 * creation time, buffer, recorded headers) that the marker callbacks read later.
 */
public class PageMarkerResponse extends HttpServletResponseWrapper implements MarkerCallback {

    /**
     * prepareRequest writes the context under this key and bookmarkletContext reads it back, so
     * both must use the same key.
     */
    private final static String CONTEXT_ATTRIBUTE_KEY = "__bookmarkletContext";
    /**
     * Returned instead of toolkit markup when the site names cannot be taken from the path info;
     * being an HTML comment, it leaves the page markup intact.
     */
    private final static String sfToolkitErrorComment = "<!-- ERROR: Couldn't generate Merchant Toolkit references -->";

    /**
     * Collects the body when getOutputStream chose buffering; reset and resetBuffer empty it, and
     * processAndSendResponse reads it in both branches.
     */
    private final BufferedServletOutputStream bufStream;
    private final HttpServletResponse origResp;
    /**
     * -1 means setContentLength was never called; getOutputStream forwards the value as it is,
     * while processAndSendResponse forwards it only when it is zero or more.
     */
    private int origContentLength = -1;
    private final HttpServletRequest origReq;
	/**
	 * Only addHeader fills this table, with values kept in call order per name; setHeader is not
	 * overridden here, so headers set that way are not recorded.
	 */
	private final Hashtable<String, ArrayList<String>> headers = new Hashtable<String, ArrayList<String>>();
    /**
     * Read from the x-is-server_name request header; it feeds URL parsing in the marker methods
     * and the edit URL in appendSFToolkitScript.
     */
    private final String host;
    /**
     * textForTitlePrefix uses this only when it is non-empty and the site name matches
     * siteNamePattern.
     */
    private String titlePrefix;
    /**
     * Stays SC_OK until one of the sendError overloads records a code.
     */
    private int errorCode = HttpServletResponse.SC_OK;
    /**
     * matches() needs the whole name to fit, so a name must end in "-Site" with another hyphen
     * before it: "Shop-EU-Site" matches, "Shop-Site" does not.
     */
    private static final Pattern siteNamePattern = Pattern.compile(".*-.*-Site");
    /**
     * Set on each getOutputStream call and false if it is never called; it picks the branch taken
     * in processAndSendResponse.
     */
    private boolean isBuffered = false;
	/**
	 * markerForPage subtracts this from the current time to report processing time in
	 * milliseconds.
	 */
	private final long creationTime;

    /**
     * Creates a new instance of dralelor storefront servlet respnse
     *
     * @param response the servlet response to be wrapped
     * @param request  the servlet original request
     */
    public PageMarkerResponse(HttpServletRequest request, HttpServletResponse response) {
        super(response);
        origReq = request;
        origResp = response;
        // Created eagerly, so the buffer exists even when the response ends up unbuffered.
        bufStream = new BufferedServletOutputStream();
        this.host = request.getHeader("x-is-server_name");
        creationTime = System.currentTimeMillis();
    }

    @Override
    public void addHeader(String aHeader, String aValue) {
        // The header still reaches the wrapped response, which is what lets getOutputStream test
        // X-IS-BINARY through containsHeader.
        super.addHeader(aHeader, aValue);
        // Null names go to the wrapped response but are not recorded, since Hashtable rejects null
        // keys.
        if (aHeader != null) {
            ArrayList<String> values = headers.get(aHeader);
            if (values == null) {
                values = new ArrayList<String>();
            }
            values.add(aValue);
            // The put is needed for a freshly created list; for example addHeader("X-A","1") then
            // addHeader("X-A","2") leaves the list ["1","2"] under X-A.
            headers.put(aHeader, values);
        }
    }

    @Override
    public void setContentLength(int len) {
        // we need to know the content length but can't just pass it through
        // since we don't know yet whether we'll be buffering or not
        origContentLength = len;
    }

    @Override
    public void setContentType(String contentType) {
        // Passed straight through so that getOutputStream sees the type at once when deciding
        // whether to buffer; it must therefore be set before the stream is requested.
        getOriginalResponse().setContentType(contentType);
    }

    @Override
    public void flushBuffer() {
        // NOOP
        // TODO possibly flush bufStream here...
    }

    @Override
    public void reset() {
        // Besides the wrapped response, the local header record and the captured bytes are cleared
        // so none of them reach the processed output.
        super.reset();
        headers.clear();
        bufStream.reset();
    }

    @Override
    public void resetBuffer() {
        // Headers survive here, as resetBuffer only discards body content.
        super.resetBuffer();
        bufStream.reset();
    }

    /**
     * Returns the HTTP error code set by a call to sendError() if one exists,
     * otherwise returns SC_OK
     *
     * @return the HTTP error code set by a call to sendError() if one exists,
     *         otherwise returns SC_OK
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void sendError(int sc, String msg) throws IOException {
        // The error is forwarded first; if that throws, errorCode keeps its previous value.
        getOriginalResponse().sendError(sc, msg);
        errorCode = sc;
    }

    @Override
    public void sendError(int sc) throws IOException {
        // Same order as the two-argument overload: forward, then record.
        getOriginalResponse().sendError(sc);
        errorCode = sc;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Buffering happens only for responses without X-IS-BINARY whose content type starts with
        // "text/html": "text/html;charset=UTF-8" is buffered, while "application/json" or no type
        // at all goes direct.
        if (getOriginalResponse().containsHeader("X-IS-BINARY")
                || (getOriginalResponse().getContentType() == null || !(getOriginalResponse().getContentType()
                                                                                             .startsWith("text/html")))) {
            // no buffering required - pass the content length through and return the default ServletOutputStream
            getOriginalResponse().setContentLength(origContentLength);
            isBuffered = false;
            // Output now bypasses the wrapper, so the marking processor never sees it.
            return getOriginalResponse().getOutputStream();
        } else {
            // we have HTML content and must transform...
            isBuffered = true;
            // The servlet writes into memory; nothing reaches the client until
            // processAndSendResponse runs.
            return bufStream;
        }
    }

    /**
     * Must run after the servlet has written its body; it emits the response in one write.
     */
    public void processAndSendResponse() throws IOException {

        if (isBuffered) {
            // The processor is told whether the toolkit is enabled, which here means only that a
            // context attribute exists.
            MarkingProcessor docMarker = new MarkingProcessor(storefrontToolkitIsEnabled());
            // The same Java charset decodes the captured bytes and encodes the rewritten page, so
            // the mapping must match the response's declared encoding.
            String javaEnc = CharacterSetMappings
                    .mapHttpToCharset(getOriginalResponse().getCharacterEncoding());
            Page page = new Page(this.bufStream.toInputStream(), javaEnc);
            // Processed output is collected here first so its full size is known before anything
            // is sent.
            ByteArrayOutputStream encodeBuffer = new LimitedSizeByteArrayOutputStream(0L);

            // process content, ignore errors and send the bytes containing the correct data.
            // worst case will result in an useless response
            try {
                // Any Throwable, including Errors, is printed and swallowed; whatever reached
                // encodeBuffer before the failure is still sent, which may be partial or empty.
                docMarker.processHTML(page, this, encodeBuffer, javaEnc);
            } catch (Throwable th) {
                System.out.println(th);
                th.printStackTrace();
                // ignore...
            }

            // set accurate content length to avoid buffer issues within application server
            getOriginalResponse().setContentLength(encodeBuffer.size());

            // write embedded bytes
            getOriginalResponse().getOutputStream().write(encodeBuffer.toByteArray());

            // close the vehicle used for encoding
            encodeBuffer.close();
        } else {
            // Here only a length that was actually set is forwarded.
            if (origContentLength >= 0) {
                getOriginalResponse().setContentLength(origContentLength);
            }
            // Writes whatever the buffer holds to the wrapped response's stream.
            getOriginalResponse().getOutputStream().write(this.bufStream.toByteArray());
        }

    }

    /**
     * Template fields are filled only when a TemplateExecutionConfig request attribute exists,
     * pipeline fields come from the path info, and the whole result is null when the path info
     * does not parse, even if template fields were already set.
     */
    @Override
    public Marker markerForPage() {
        Marker marker = new Marker();
        marker.setType("page");

        // populate the template fields
        TemplateExecutionConfig tec = (TemplateExecutionConfig) getOriginalRequest().getAttribute(TemplateExecutionConfig.class.getName());
        if (tec != null) {
            TemplateIdentifier tid = tec.getPipelineDictionary().getTemplate();

            // For language "default", template "home" and source "cart" the title is
            // "/default/home.isml (cart)".
            String title = "/" + tid.getLanguage() + "/" + tid.getTemplateName() + ".isml (" + tid.getTemplateSource() + ")";
            String url = "http://localhost:60606/target=/c/" + tid.getTemplateSource() + "/t/" + tid.getLanguage() + "/" + tid.getTemplateName() + ".isml";
            // Only the first recorded value is used and is read as seconds, so "60" becomes 60000
            // milliseconds before formatting.
            if (headers.containsKey("X-IS-CACHEEXPIRE")) {
                ArrayList<String> list = headers.get("X-IS-CACHEEXPIRE");
                Date expireTime = null;
                if (list.size() > 0) {
                    String expireMillis = list.get(0);
                    expireTime = new Date(Long.parseLong(expireMillis) * 1000L);
                }
                BookmarkletContext context = bookmarkletContext();
                StaticDateFormat format;
                // The context's format is preferred; otherwise a SimpleDateFormat with a 12-hour
                // clock and zone offset, in the JVM default zone, is used.
                if (context != null) {
                    format = context.dateFormat;
                } else {
                    format = new StaticDateFormat(new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a Z"));
                }
                marker.setPagecacheExpires(format.format(expireTime));
            }
            // Time since the wrapper was created, in milliseconds.
            marker.setProcessingTime(System.currentTimeMillis() - creationTime);
            marker.setTemplateTitle(title);
            marker.setTemplateURL(url);
        }

        // populate the pipeline fields
        ParsedURL parsedURL = new ParsedURL(this.host);
        if (parsedURL.parseURL(getOriginalRequest().getPathInfo(), true)) {
            try {
                // Each part is URL-encoded, so spaces become '+'; pipeline "Home", start node
                // "Show" and set "App" give "Home-Show (App)".
                String title = URLEncoder.encode(parsedURL.getPipeline(), "UTF-8") + "-" + URLEncoder.encode(parsedURL.getStartNode(), "UTF-8") + " (" + URLEncoder.encode(parsedURL.getPipelineSetName(), "UTF-8") + ")";
                marker.setPipelineTitle(title);
                marker.setPipelineURL(parsedURL.dwstudioURL());
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 support is required on every Java platform, so this branch is not expected
                // to run.
                throw new RuntimeException("UTF-8 encoding not supported on this system");
            }
        } else {
            // we didn't get a valid path, we don't create the marker object in this case.
            return null;
        }

        return marker;
    }

    @Override
    public Marker markerForInclude() {
        // An include marker is the page marker with its type changed; null is passed through.
        Marker marker = markerForPage();
        if (marker != null) {
            marker.setType("rinclude");
        }
        return marker;
    }

    @Override
    public Marker markerForLink(String href) {
        ParsedURL parsedURL = new ParsedURL(this.host);
        // Unlike markerForPage, the href is parsed with the second argument false and no template
        // fields are added.
        if (parsedURL.parseURL(href, false)) {
            // populate the pipeline fields
            StringBuilder title = new StringBuilder(250);
            try {
                title.append(URLEncoder.encode(parsedURL.getPipeline(), "UTF-8"));
                title.append("-");
                title.append(URLEncoder.encode(parsedURL.getStartNode(), "UTF-8"));
                title.append(" (");
                title.append(URLEncoder.encode(parsedURL.getPipelineSetName(), "UTF-8"));
                title.append(")");
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException("UTF-8 encoding not supported on this system");
            }
            Marker marker = new Marker();
            marker.setType("link");
            marker.setPipelineTitle(title.toString());
            marker.setPipelineURL(parsedURL.dwstudioURL());
            return marker;
        } else {
            // we didn't get a valid target url for the hyperlink
            return null;
        }
    }

    @Override
    public Marker markerForForm(String href) {
        // A form marker is the link marker with its type changed; null is passed through.
        Marker marker = markerForLink(href);
        if (marker != null) {
            marker.setType("form");
        }
        return marker;
    }

    @Override
    public String textForHeadStart() {
        // Nothing is injected at the start of the head.
        return "";
    }

    @Override
    public String textForHeadEnd(int scriptTagCount, int linkTagCount) {
        // When both counts are above zero, nothing is added here; otherwise only the kind whose
        // count is zero is added below, matching textForScriptStart and textForLinkStart, which
        // inject only when their count is zero.
        if (scriptTagCount > 0 && linkTagCount > 0) {
            return "";
        }

        String boSiteName = PageMarkerUtils.extractBackofficeSiteName(getOriginalRequest().getPathInfo());
        String sfSite = PageMarkerUtils.extractSite(getOriginalRequest().getPathInfo());
        // Both names are required; when either is blank the error comment is returned even when no
        // context is present.
        if (StringUtils.isBlank(boSiteName) || StringUtils.isBlank(sfSite)) {
            return sfToolkitErrorComment;
        }

        StringBuilder out = new StringBuilder(500);
        BookmarkletContext context = bookmarkletContext();

        // Markup is produced only for a context flagged as a storefront site; otherwise the result
        // is an empty string.
        if (context != null && context.isStorefrontSite) {
            if (scriptTagCount == 0) {
                appendSFToolkitScript(out, context, boSiteName, sfSite);
            }
            if (linkTagCount == 0) {
                appendSFToolkitCSS(out, boSiteName);
            }
        }
        return out.toString();
    }

    @Override
    public String textForMetaTag() {
        // Fixed text with no per-request data.
        return "<meta name=\"rqid\" content=\"RRRRRRRRRRRRRRRR\"/>";
    }

    /**
     * Parts are prepended in order configured prefix, then date, then test, each joined with a
     * space; with date text "(X) ", test text "(Test:t;Segment:g) " and prefix "P" the result is
     * "(Test:t;Segment:g)  (X)  P", and null when no part applies.
     */
    @Override
    public String textForTitlePrefix() {
        String prefix = null;
        if (this.titlePrefix != null && this.titlePrefix.length() > 0) {
            String siteName = PageMarkerUtils.extractSiteName(getOriginalRequest().getPathInfo());
            if (siteName != null) {
                Matcher matcher = siteNamePattern.matcher(siteName);
                if (matcher.matches()) {
                    prefix = this.titlePrefix;
                }
            }
        }

        String dateText = textForSiteDateOverride();
        if (dateText != null) {
            prefix = (prefix == null ? dateText : dateText + " " + prefix);
        }

        String abTestPreviewtext = textForABTestPreview();
        if (abTestPreviewtext != null) {
            prefix = (prefix == null ? abTestPreviewtext : abTestPreviewtext + " " + prefix);
        }

        return (prefix);
    }


    /**
     * No action is taken for processed script tags.
     */
    @Override
    public void scriptTagProcessed(String src) {
    }

    @Override
    public String textForScriptStart(PARENT_TAG parentTag, int scriptTagCount) {
        // Only the first script tag in the head gets the toolkit scripts placed before it.
        if (parentTag != PARENT_TAG.HEAD || scriptTagCount > 0) {
            // we'll take care of injection prior to the other script tag so let's not do it twice
            return "";
        }
        String text = "";

        String boSiteName = PageMarkerUtils.extractBackofficeSiteName(getOriginalRequest().getPathInfo());
        //unified toolKit need the raw site name;
        String sfSite = PageMarkerUtils.extractSite(getOriginalRequest().getPathInfo());
        // Same site-name requirement as textForHeadEnd, returning the error comment when either
        // name is blank.
        if (StringUtils.isBlank(boSiteName) || StringUtils.isBlank(sfSite)) {
            return sfToolkitErrorComment;
        }

        StringBuilder out = new StringBuilder(500);
        BookmarkletContext context = bookmarkletContext();

        if (context != null && context.isStorefrontSite) {
            appendSFToolkitScript(out, context, boSiteName, sfSite);
        }
        text = out.toString();
        return text;
    }

    @Override
    public String textForLinkStart(PARENT_TAG parentTag, int linkTagCount) {
        if (parentTag != PARENT_TAG.HEAD || linkTagCount > 0) {
            // we'll take care of injection prior to the other link tag so let's not do it twice
            return "";
        }

        // CSS links need only the back-office site name, so the storefront site name is not
        // checked.
        String boSiteName = PageMarkerUtils.extractBackofficeSiteName(getOriginalRequest().getPathInfo());
        if (StringUtils.isBlank(boSiteName)) {
            return sfToolkitErrorComment;
        }

        StringBuilder out = new StringBuilder(500);
        BookmarkletContext context = bookmarkletContext();

        if (context != null && context.isStorefrontSite) {
            appendSFToolkitCSS(out, boSiteName);
        }

        return out.toString();
    }

    /**
     * instanceof also covers a missing attribute, which yields null.
     */
    protected BookmarkletContext bookmarkletContext() {
        Object possibleContext = getOriginalRequest().getAttribute(CONTEXT_ATTRIBUTE_KEY);
        if (possibleContext instanceof BookmarkletContext) {
            return (BookmarkletContext) possibleContext;
        } else {
            return null;
        }
    }

    /**
     * Enabled whenever a context is present, whether or not it is flagged as a storefront site.
     */
    private boolean storefrontToolkitIsEnabled() {
        return bookmarkletContext() != null;
    }

    /**
     * Returns "(formatted date) " with a trailing space only when a context exists and its
     * effective context reports an overridden site date.
     */
    private String textForSiteDateOverride() {
        BookmarkletContext context = bookmarkletContext();

        if (context == null) {
            return null;
        } else if (context.effectiveContext.isSiteDateOverridden() == false) {
            return null;
        }

        StringBuilder s = new StringBuilder("(");
        s.append(context.dateFormat.format(context.effectiveContext.getSiteDate()));
        s.append(") ");
        return s.toString();
    }

    private String textForABTestPreview() {
        BookmarkletContext context = bookmarkletContext();
        if (context == null) {
            return null;
        }
        // Text is produced only for VALID status with both test and group IDs non-empty.
        if (context.effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.VALID) {
            ABTestGroupIdentifier previewABTestGroupIdentifier = context.effectiveContext.getPreviewABTestGroupIdentifier();
            String testID = (previewABTestGroupIdentifier == null ? null : previewABTestGroupIdentifier.testID);
            String groupID = (previewABTestGroupIdentifier == null ? null : previewABTestGroupIdentifier.groupID);
            if (!StringUtils.isEmpty(testID) && !StringUtils.isEmpty(groupID)) {
                return (String.format("(Test:%s;Segment:%s) ", testID, groupID));
            }
        }
        return null;
    }

    /**
     * Emits three external script tags and then an inline init script when createJavascript
     * returns text.
     */
    private void appendSFToolkitScript(StringBuilder out, BookmarkletContext context, String boSiteName, String sfSite) {
        final String rootPath = "/on/dralelor.static";
        // Escaped for use inside an HTML attribute value.
        final String boSiteNameAttr = StringEscapeUtils.escapeHtml4(boSiteName);

        out.append("<script type=\"text/javascript\" src=\"");
        out.append(rootPath);
        out.append("/");
        out.append(boSiteNameAttr);
        out.append("/-/-/jscript/ext/adapter/ext/ext-base.js\"></script>");
        out.append("<script type=\"text/javascript\" src=\"");
        out.append(rootPath);
        out.append("/");
        out.append(boSiteNameAttr);
        out.append("/-/-/jscript/ext/ext-all.js\"></script>");
        out.append("<script type=\"text/javascript\" src=\"");
        out.append(rootPath);
        out.append("/");
        out.append(boSiteNameAttr);
        out.append("/-/-/internal/jscript/dwux-14.1.js\"></script>");

        // The unescaped name is used here because createJavascript applies ECMAScript escaping to
        // these URLs.
        String baseURL = rootPath + "/" + boSiteName + "/-/-/internal/";
        String editURL = "https://" + this.host + URLEncoderImpBase.getDefaultStorePath() + "/" + boSiteName + "/default/";

        String javascript = context.createJavascript(baseURL, editURL, sfSite);
        // The inline script tag is skipped when there is nothing to run.
        if (!StringUtils.isEmpty(javascript)) {
            out.append("<script type=\"text/javascript\">");
            out.append(javascript);
            out.append("</script>");
        }

    }

    /**
     * Emits two stylesheet links using the HTML-escaped back-office site name.
     */
    private void appendSFToolkitCSS(StringBuilder out, String boSiteName) {
        final String rootPath = "/on/dralelor.static";
        final String boSiteNameAttr = StringEscapeUtils.escapeHtml4(boSiteName);
        out.append("<link type=\"text/css\" href=\"");
        out.append(rootPath);
        out.append("/");
        out.append(boSiteNameAttr);
        out.append("/-/-/jscript/ext/resources/css/ext-all.css\" rel=\"stylesheet\"></link>");
        out.append("<link type=\"text/css\" href=\"");
        out.append(rootPath);
        out.append("/");
        out.append(boSiteNameAttr);
        out.append("/-/-/internal/css/dwux-12.1.css\" rel=\"stylesheet\"></link>");

    }

    /**
     * Stores the data about this page request and the business manager date and time zone
     * in a well-known request attribute for use by the storefront toolkit.
     *
     * @param request
     * @param effectiveContext
     * @param siteTimeZone
     * @param isStorefrontSite
     * @param sourceCode
     * @param dateInputPattern
     * @param timeInputPattern
     * @param dateFormat
     * @param domain
     */
    public static void prepareRequest(HttpServletRequest request, EffectiveContext effectiveContext, TimeZone siteTimeZone, boolean isStorefrontSite,
                                      String sourceCode, String dateInputPattern, String timeInputPattern, StaticDateFormat dateFormat, Domain domain) {
        // A later call for the same request replaces the earlier context.
        request.setAttribute(CONTEXT_ATTRIBUTE_KEY, new BookmarkletContext(effectiveContext, siteTimeZone,
                                                                           isStorefrontSite, sourceCode,
                                                                           dateInputPattern, timeInputPattern,
                                                                           dateFormat, domain));
    }

    protected HttpServletRequest getOriginalRequest() {
        return this.origReq;
    }

    protected HttpServletResponse getOriginalResponse() {
        return this.origResp;
    }




    /**
     * Mutable holder for the per-request toolkit settings, read through its public fields and used
     * to build the init script.
     */
    public static class BookmarkletContext {
        public EffectiveContext effectiveContext;
        public TimeZone siteTimeZone;
        public boolean isStorefrontSite;
        public String sourceCode;
        public String dateInputPattern;
        public String timeInputPattern;
        public StaticDateFormat dateFormat;
        public Domain domain;

        public BookmarkletContext(EffectiveContext effectiveContext, TimeZone siteTimeZone, boolean isStorefrontSite,
                                  String sourceCode, String dateInputPattern, String timeInputPattern,
                                  StaticDateFormat dateFormat, Domain domain) {
            this.effectiveContext = effectiveContext;
            this.siteTimeZone = siteTimeZone;
            this.isStorefrontSite = isStorefrontSite;
            this.sourceCode = sourceCode;
            this.dateInputPattern = dateInputPattern;
            this.timeInputPattern = timeInputPattern;
            this.dateFormat = dateFormat;
            this.domain = domain;
        }

        /**
         * Builds one init call whose object holds baseURL, editURL, site and a cp object; every cp
         * entry ends with a comma and removeLastComma strips the final one, giving for example
         * cp:{serverDateTimePattern: 'yyyyMMddHHmm'}.
         */
        public String createJavascript(String baseURL, String editURL, String sfSite) {
            StringBuilder javascript = new StringBuilder("dw.__ux.init({");
            javascript.append("baseURL:'").append(StringEscapeUtils.escapeEcmaScript(baseURL));
            javascript.append("',editURL:'").append(StringEscapeUtils.escapeEcmaScript(editURL));
            javascript.append("',site:'").append(StringEscapeUtils.escapeEcmaScript(sfSite));
            javascript.append("',cp:{");
            // the server date/time pattern is fixed
            javascript.append("serverDateTimePattern: '").append("yyyyMMddHHmm").append("',");
            if (this.dateInputPattern != null) {
                javascript.append("datePattern: '").append(this.dateInputPattern).append("',");
            }
            if (this.timeInputPattern != null) {
                javascript.append("timePattern: '").append(this.timeInputPattern).append("',");
            }

            if (effectiveContext != null && effectiveContext.isSiteDateOverridden()) {
                // formats the site date to minute precision in the site time zone
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                if (siteTimeZone != null) {
                    format.setTimeZone(siteTimeZone);
                }
                javascript.append("siteDateTime: '").append(format.format(effectiveContext.getSiteDate())).append("',");
            }
            if (sourceCode != null) {
                javascript.append("sourceCode: '")
                        .append(StringEscapeUtils.escapeEcmaScript(sourceCode))
                        .append("',");
            }
            if (effectiveContext != null && effectiveContext.isCustomerGroupOverridden()) {
                javascript.append("customerGroup: '" + StringEscapeUtils.escapeEcmaScript(effectiveContext.getPreviewCustomerGroupIDs()) + "',");
            }

            if (effectiveContext != null) {
                ABTestGroupIdentifier previewABTestGroupIdentifier = effectiveContext.getPreviewABTestGroupIdentifier();
                // escapeEcmaScript returns null for null input, so the null checks below still see
                // a missing test or group.
                String testID = StringEscapeUtils.escapeEcmaScript(previewABTestGroupIdentifier == null ? null : previewABTestGroupIdentifier.testID);
                String groupID = StringEscapeUtils.escapeEcmaScript(previewABTestGroupIdentifier == null ? null : previewABTestGroupIdentifier.groupID);
                // VALID emits both IDs, INVALID_TEST only the group, INVALID_GROUP only the test,
                // and DISABLED_TEST and INACTIVE_TEST put the status name in abTest plus the
                // group; any other status adds nothing.
                if (effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.VALID) {
                    if (testID != null) {
                        javascript.append("abTest: '" + testID + "',");
                    }
                    if (groupID != null) {
                        javascript.append("abTestGroup: '" + groupID + "',");
                    }
                } else if (effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.INVALID_TEST) {
                    if (groupID != null) {
                        javascript.append("abTestGroup: '" + groupID + "',");
                    }
                } else if (effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.INVALID_GROUP) {
                    if (testID != null) {
                        javascript.append("abTest: '" + testID + "',");
                    }
                } else if (effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.DISABLED_TEST) {
                    javascript.append("abTest: '" + ABTestPreviewStatus.DISABLED_TEST.toString() + "',");
                    if (groupID != null) {
                        javascript.append("abTestGroup: '" + groupID + "',");
                    }
                } else if (effectiveContext.getABTestPreviewStatus() == ABTestPreviewStatus.INACTIVE_TEST) {
                    javascript.append("abTest: '" + ABTestPreviewStatus.INACTIVE_TEST.toString() + "',");
                    if (groupID != null) {
                        javascript.append("abTestGroup: '" + groupID + "',");
                    }
                }
            }
            // Each helper ends its entry with a comma, so a single removeLastComma after all of
            // them closes the cp object correctly.
            appendEnabledSourceCodes(javascript);
            appendCustomerGroups(javascript);
            appendABTests(javascript);
            removeLastComma(javascript);
            javascript.append("}");

            javascript.append("});");
            return javascript.toString();
        }

        protected void appendEnabledSourceCodes(StringBuilder sb) {
            // TreeMap sorts by expression, and a repeated expression overwrites its earlier code.
            Map<String, String> expressionToCodeMap = new TreeMap<String, String>();
            SourceCodeMgr mgr = getSourceCodeMgr();

            Collection<? extends SourceCodeGroup> sourceCodeGroups = mgr
                    .findByDomain(DomainProvider.getSiteDataDomain(domain));

            for (SourceCodeGroup sourceCodeGroup : sourceCodeGroups) {

                if (sourceCodeGroup.isEnabled()) {
                    Collection<SourceCodeSpecification> specifications = sourceCodeGroup.getSpecifications();
                    for (SourceCodeSpecification spec : specifications) {
                        String expression = spec.getExpression();
                        // Offsets 0 to 61 are tried until the code differs from every stored
                        // value; if all 62 collide, the code for offset 61 is kept anyway.
                        String generatedCode = "";
                        // try successive offsets until the generated code is not a duplicate
                        // of one already generated; gives up after NUMBER_OF_CHARACTERS attempts
                        for (int offset = 0; offset < NUMBER_OF_CHARACTERS; offset++) {
                            generatedCode = generateCode(expression, offset);
                            // A linear scan of the values, repeated for each offset.
                            if (!expressionToCodeMap.values().contains(generatedCode)) {
                                break;
                            }
                        }
                        expressionToCodeMap.put(expression, generatedCode);
                    }
                }
            }

            // The key is written only when at least one enabled group has a specification.
            if (expressionToCodeMap.size() > 0) {
                sb.append("activeSourceCodes: [");
                for (Entry<String, String> entry : expressionToCodeMap.entrySet()) {
                    sb.append("{text:'" + StringEscapeUtils.escapeEcmaScript(entry.getKey()) + "',value:'"
                            + StringEscapeUtils.escapeEcmaScript(entry.getValue()) + "'},");
                }
                removeLastComma(sb);
                sb.append("],");
            }

        }

        protected void appendCustomerGroups(StringBuilder sb) {
            // TreeSet removes duplicate IDs and emits them in sorted order.
            Set<String> customerGroupIDs = new TreeSet<String>();
            CustomerGroupMgr mgr = getCustomerGroupMgr();
            Collection<? extends CustomerGroup> customerGroups = mgr
                    .getCustomerGroups(DomainProvider.getSiteDataDomain(this.domain));
            for (CustomerGroup group : customerGroups) {
                customerGroupIDs.add(group.getID());
            }
            if (customerGroupIDs.size() > 0) {
                sb.append("allCustomerGroups: [");
                for (String id : customerGroupIDs) {
                    sb.append("'" + StringEscapeUtils.escapeEcmaScript(id) + "',");
                }
                removeLastComma(sb);
                sb.append("],");
            }

        }

        protected void appendABTests(StringBuilder sb) {
            // inject active ab test information list into script
            final ABTestParticipationMgr abTestParticipationMgr = getABTestParticipationMgr();
            final Map<String, Set<String>> abTests = abTestParticipationMgr.getABTests(this.domain);
            // Each test is written with its group names, in the iteration order of the returned
            // map and sets.
            if (abTests.size() > 0) {
                sb.append("enabledABTests: [");
                for (Entry<String, Set<String>> test : abTests.entrySet()) {
                    sb.append("{id:'" + StringEscapeUtils.escapeEcmaScript(test.getKey()) + "', groups:[");
                    Set<String> listOfGroups = test.getValue();
                    for (String groupName : listOfGroups) {
                        sb.append("'" + StringEscapeUtils.escapeEcmaScript(groupName) + "',");
                    }
                    // For a test with no groups the last character is '[', so nothing is removed
                    // and "groups:[]" results.
                    removeLastComma(sb);
                    sb.append("]},");
                }
                removeLastComma(sb);
                sb.append("],");
            }
        }

        private CustomerGroupMgr getCustomerGroupMgr() {
            return ((CustomerGroupMgr) NamingMgr.getInstance().lookupManager(
                    "CustomerGroupMgr"));
        }

        /**
         * Removes at most one comma and reads the last character, so the builder must not be
         * empty.
         */
        private void removeLastComma(StringBuilder sb) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        /**
         * This manager comes from the application context bean "sourceCodeManager", unlike the
         * other two, which are looked up through NamingMgr.
         */
        private SourceCodeMgr getSourceCodeMgr() {
            ApplicationContext applicationContext = Kernel.getInstance().getApplicationContext();
            return (SourceCodeMgr) applicationContext.getBean("sourceCodeManager");
        }

        private ABTestParticipationMgr getABTestParticipationMgr() {
            return ((ABTestParticipationMgr) NamingMgr.getInstance().lookupManager(
                    "ABTestParticipationMgr"));
        }

        /**
         * 62 is 10 digits plus 26 upper-case and 26 lower-case letters, the range
         * getCharacterFromInteger accepts.
         */
        public static final int NUMBER_OF_CHARACTERS = 62;

        /**
         * Every '?' and '*' becomes the offset's character, then a "[start..end]" range becomes
         * start plus offset capped at end: "AB?[1..3]" at offset 2 gives "AB23", at offset 12
         * gives "ABC3".
         */
        public String generateCode(String expression, int offset) {
            char c = getCharacterFromInteger(offset);
            expression = expression.replace('?', c);
            expression = expression.replace('*', c);
            if (expression.indexOf("..") > 0) {
                // Non-numeric bounds make Integer.valueOf throw NumberFormatException.
                int start = Integer.valueOf(expression.substring(expression.indexOf("[") + 1, expression.indexOf("..")));
                int end = Integer.valueOf(expression.substring(expression.indexOf("..") + 2, expression.indexOf("]")));
                int appendix = (start + offset > end ? end : start + offset);
                // Replacement works only when the range text rebuilt from the parsed numbers
                // equals the original, as with "[1..3]".
                expression = expression.replace("[" + start + ".." + end + "]", Integer.toString(appendix));
            }
            return expression;
        }

        /**
         * 0 to 9 map to '0' to '9', 10 to 35 to 'A' to 'Z' (65 is 'A'), and 36 to 61 to 'a' to 'z'
         * (97 is 'a'); for example 10 gives 'A' and 61 gives 'z', and other values throw.
         */
        public char getCharacterFromInteger(int value) {
            if (value < 0 || value > 61) throw new IllegalArgumentException("offset must be between 0 and 61");

            char c;

            if (value <= 9)
                c = Character.forDigit(value, 10);
            else if (value <= 35)
                c = (char)(value-10 + 65);
            else
                c = (char)(value-36 + 97);

            return c;
        }
    }
}
