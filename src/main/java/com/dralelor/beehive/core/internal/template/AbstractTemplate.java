package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.acexp.AcExprMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.objectpath.ExtensibleObjectLookup;
import com.dralelor.beehive.core.internal.objectpath.FallbackLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.LegacyReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.MapLookup;
import com.dralelor.beehive.core.internal.objectpath.ObjectPathMgrImpl;
import com.dralelor.beehive.core.internal.objectpath.PositionLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.ReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.SessionDictionaryLookup;
import com.dralelor.beehive.core.internal.pagemarker.ISMLPageMarkerContext;
import com.dralelor.beehive.core.internal.pagemarker.ISObjectPageMarkerEvent;
import com.dralelor.beehive.core.internal.pagemarker.LocalIncludePageMarkerEvent;
import com.dralelor.beehive.core.internal.pagemarker.PageMarkerMgr;
import com.dralelor.beehive.core.internal.pagemarker.PageMarkerUtils;
import com.dralelor.beehive.core.internal.pagemarker.SlotPageMarkerEvent;
import com.dralelor.beehive.core.internal.performance.PerformanceMgrImpl;
import com.dralelor.beehive.core.internal.performance.PerformanceSensor;
import com.dralelor.beehive.core.internal.request.LimitedSizeCharArrayWriter;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.foundation.util.StringUtils;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.core.script.capi.EvalScope;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.mozilla.javascript.RhinoException;

/**
 * Abstract Template superclass. Performs generic processing on ISML template expressions in order to execute
 * templates. Generic processing include loop handling, formatting, encoding or decoding specific template variable
 * values,route dynamic template include elements or even process specific template elements itself.
 *
 */
public abstract class AbstractTemplate extends TemplateLoopHandling implements Template {
	/** SVUID declaration */
	private static final long serialVersionUID = 3406253838425848786L;

	/** mandatory attribute "pipeline" name */
	public static final String ISCOMPONENT_ATTR_PIPELINE = "pipeline";

	/** optional attribute "locale" name */
	public static final String ISCOMPONENT_ATTR_LOCALE = "locale";

	/** possible attribute of truncate ISPRINT element attribute "mode" */
	public static final String TRUNCATE_CHAR = "char";
	/** possible attribute of truncate ISPRINT element attribute "mode" */
	public static final String TRUNCATE_WORD = "word";
	/** possible attribute of truncate ISPRINT element attribute "mode" */
	public static final String TRUNCATE_SENTENCE = "sentence";

	/** possible attribute of the ISSET element "scope" attribute */
	public static final String SESSION = "SESSION";
	/** possible attribute of the ISSET element "scope" attribute */
	public static final String REQUEST = "REQUEST";
	/** possible attribute of the ISSET element "scope" attribute */
	public static final String PAGE = "PAGE";
	/** possible attribute of the ISSET element "scope" attribute */
	public static final String PDICT = "PDICT";

	public static final String PAGEMARKER_LINCLUDE = "linclude";
	public static final String PAGEMARKER_DECORATOR = "decorator";

	/**
	 * Zero constants
	 */

	private static final Integer ZERO = new Integer(0);
	private static final Double DZERO = new Double(0d);
	private static final String EMPTY_STRING = "";

	/**
	 * Static but set in every constructor from server configuration, so all templates share the
	 * last value read.
	 */
	private static int maxIncludeDepth = 10;

	/**
	 * Object path lookup strategy for templates. The head of an object path is looked up in the loop identifiers of
	 * the loop stack, the pipeline dictionary, the page variables, the request attributes and the session dictionary.
	 * The remaining part of the object path is resolved by "get" method reflection, legacy reflection, extensible
	 * object lookup, "is" method reflection and finally as a map lookup.
	 */
	public static final PositionLookupStrategy templateStrategy;

	private boolean markerEnabled = false;
	private boolean analyticsInjectionEnabled = true;

	static {

		// the base set of fallback methods
		FallbackLookupStrategy base = new FallbackLookupStrategy(1);
		base.addFallbackMethod(new TemplateLoopStackLookup());
		base.addFallbackMethod(new TemplatePipelineDictionaryLookup(TemplatePipelineDictionaryLookup.USE_CURRENT_NAME));
		base.addFallbackMethod(new PageVariableLookup());
		base.addFallbackMethod(new RequestAttributeLookup());
		base.addFallbackMethod(new SessionDictionaryLookup());

		// the main set of fallback methods
		FallbackLookupStrategy middle = new FallbackLookupStrategy(0);
		middle.addFallbackMethod(new ReflectionLookup("get", null)); // reflected methods should calculate the
																			// return type
		middle.addFallbackMethod(new LegacyReflectionLookup());
		middle.addFallbackMethod(new ExtensibleObjectLookup(0));
		middle.addFallbackMethod(new ReflectionLookup("is", null));
		middle.addFallbackMethod(new MapLookup());

		// create the strategy
		templateStrategy = new PositionLookupStrategy();
		templateStrategy.setHeadStrategy(base);
		templateStrategy.setBodyStrategy(middle);
	}

	public AbstractTemplate() {
		try {
			String value = ServerEnvironment.getInstance().getProperty("dralelor.template.MaxIncludeDepth", "10");

			// A non-numeric property falls back to the default depth of 10.
			maxIncludeDepth = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// continue with default
			maxIncludeDepth = 10;
		}

		String enabledStr = PropertyMgr.getInstance().getProperty("dralelor.pagemarker.enabled", "false");
		markerEnabled = Boolean.valueOf(enabledStr);
		analyticsInjectionEnabled = Boolean.valueOf(PropertyMgr.getInstance()
				.getProperty("dralelor.template.AnalyticsInjection", "true"));
	}

	@Override
	public String getValue(String anIdentifier) {
		// retrieve the value from the object tree
		Object resultObject = getObject(anIdentifier);

		// format the object value
		return this.getFormattedValue(resultObject, null);
	}

	@Override
	public String getValue(String anIdentifier, int aStyle) {
		// retrieve the value from the object tree
		Object resultObject = getObject(anIdentifier);

		// format the object value
		return this.getFormattedValue(resultObject, new Integer(aStyle));
	}

	@Override
	public String getValue(String anIdentifier, String aPattern) {
		// retrieve the value from the object tree
		Object resultObject = getObject(anIdentifier);

		// format the object value
		return this.getFormattedValue(resultObject, aPattern);
	}

	@Override
	public String getFormattedValue(Object anObject, Object aCustomizer) {
		return this.getTemplateExecutionConfig().getFormattedValue(anObject, aCustomizer);
	}

	@Override
	public Object getObject(String anIdentifier) {
		// handle deprecation of implicit format usage
		if (!this.getTemplateExecutionConfig().isSystemTemplate()) {
			KernelLogger.getDeprecationLog().reportObjectExprDeprecation(anIdentifier);
		}

		// use the manager to resolve the object expression using the given array of strategies
		return ObjectPathMgrImpl.getInstance().lookupObject(this, templateStrategy, anIdentifier);
	}

	@Override
	public void setEncodingType(String type) {

		TemplatePageConfig tpc = getTemplatePageConfig();

		tpc.setEncodingType(type);
	}

	/**
	 * Provides a shorthand to locate localised messages given a key.
	 * 
	 * @param aKey
	 * 
	 * @return the localised message; never return <code>null</code>.
	 */
	public static String msg(String aKey) {
		return msg(aKey, null);
	}

	/**
	 * Provides a shorthand to locate localised messages given a key.
	 * 
	 * @param aKey
	 * @param aDefaultMessage
	 * 
	 * @return the localised message or returns <code>aDefaultMessage</code> if no message matching key available
	 */
	public static String msg(String aKey, String aDefaultMessage) {
		return msg(aKey, "message", aDefaultMessage);
	}

	/**
	 * Provides a shorthand to locate the message for the given message key in the named message file.
	 * 
	 * @param aKey
	 *            the key of the message to render.
	 * @param aName
	 *            the base name of the message file.
	 * @param aDefaultMessage
	 *            the message to render if no message for the given key can be found.
	 * 
	 * @return the message; never return <code>null</code>.
	 */
	public static String msg(String aKey, String aName, String aDefaultMessage) {
		// input validation
		if (aKey == null) {
			// A missing message falls back to the default, then to the key itself, so the result
			// is never null.
			throw new NullPointerException("Message key cannot be null");
		}

		// resolve the file for the message
		if (aName == null) {
			aName = "message";
		}

		// set the response message variable
		String message = null;

		// get defaults from the current request and session
		Request request = Request.getCurrent();
		Locale locale = request.getLocale().getJavaLocale();
		Session session = AbstractTemplate.getSessionMgr().getCurrentSession();

		// loop over the cartridge names to find the message
		for (String cartridge : AbstractTemplate.getDomainMgr().getCartridgeNames(
				AbstractTemplate.getDomainMgr().getDomainByUUID(session.getDomainID()))) {

			// look for the message using the resource bundle manager
			message = AbstractTemplate.getTemplateMgr().getResourceBundleMgr()
					.getString(cartridge, aName, locale, aKey);

			// break out of the look if a message was found
			if (message != null) {
				break;
			}
		}

		// no message found perform default processing
		if (message == null) {
			// render the default message
			if (aDefaultMessage != null) {
				message = aDefaultMessage;
			}

			// render simply the key
			else {
				message = aKey;
			}
		}

		// return the message
		return message;
	}

	// Template Element processing

	/**
	 * Version of isdecorate which makes use of the JspContext.pushBody API to create content writer to receive the result
	 * of the decoration process.
	 *
	 * @param template
	 * @return
	 * @throws Exception
	 */
	protected JspWriter isdecorateStart(String template) throws Exception {

		if (template == null) {
			throw new NullPointerException("Decorator template cannot be null");
		}

		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();

		// create writer for template and push the newly created writer
		CharArrayWriter writer = new LimitedSizeCharArrayWriter(0);
		ServletResponse servletResponse = this.getServletResponse();
		servletResponse.pushWriter(writer);

		tec.getDecoratorStack().push(new DecoratorStackEntry(writer, template));

		JspContext context = tec.getJspContext();
		// still push a new body to allow isreplace calls support
		JspWriter out = context.pushBody(writer);
		printMarker(template, PAGEMARKER_DECORATOR);

		// no eval scope needs to be created for a decorator template's

		return out;
	}

	private void printMarker(String template, String type) throws Exception {

		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();
		ServletResponse servletResponse = this.getServletResponse();

		// Markers are written only in interaction nodes with markers enabled and an HTML content
		// type; Business Manager sites never get them.
		if (tec.isInteractionNode() && markerEnabled && servletResponse.getContentType() != null
				&& servletResponse.getContentType().startsWith("text/html")) {

			TemplateIdentifier tid = new TemplateIdentifier(template);
			this.getTemplateMgr().determineServlet(tid);

			Session session = AbstractTemplate.getSessionMgr().getCurrentSession();
			Domain siteDomain = AbstractTemplate.getDomainMgr().getDomainByUUID(session.getDomainID());

			if (!PageMarkerUtils.isBackofficeSite(siteDomain)) {

				PageMarkerMgr mgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");

				if (mgr.storefrontToolkitIsEnabled(siteDomain)) {
					// Any type other than linclude is reported as a decorate event.
					ISMLPageMarkerContext.Type eventType = PAGEMARKER_LINCLUDE.equals(type) ? ISMLPageMarkerContext.Type.LOCAL_INCLUDE
							: ISMLPageMarkerContext.Type.DECORATE;
					mgr.mark(new LocalIncludePageMarkerEvent(eventType, tid), servletResponse.getWriter());
				}
			}
		}
	}

	/**
	 * Version of isdecorate which makes use of the JspContext.popBody API to close isdecorate to receive the result of
	 * the decoration process.
	 *
	 * @return
	 * @throws Exception
	 */
	protected JspWriter isdecorateEnd() throws Exception {

		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();

		Request req = getRequest();

		// pop writer for template. The return value of popWriter call could be null.
		ServletResponse servletResponse = this.getServletResponse();
		servletResponse.popWriter();
		// Decorators may nest, so the entry pushed by the matching isdecorateStart is popped
		// last-in first-out; start and end calls must be balanced.
		DecoratorStackEntry entry = tec.getDecoratorStack().pop();
		CharArrayWriter writer = entry.getWriter();
		String template = entry.getTemplate();
		// The captured body is published on the request so that isreplace inside the decorator
		// template can print it.
		req.putObject("__decoratecontent", writer.toCharArray());

		CharArrayWriter decoratorWriter = new CharArrayWriter();
		servletResponse.pushWriter(decoratorWriter);

		JspWriter out = null; // set by the popBody call below
		try {
			// get decorator template
			this.processLocalInclude(servletResponse, template, "0", true, false);
		} finally {
			servletResponse.popWriter();
			// only clear content if this is the last decorator stack
			if (tec.getDecoratorStack().isEmpty()) {
				req.putObject("__decoratecontent", null);
			}
			// popBody restores the writer that was active before isdecorateStart, so the decorated
			// output goes to the enclosing page.
			out = tec.getJspContext().popBody();
		}
		out.write(decoratorWriter.toCharArray());
		return out;
	}

	/**
	 * Writes the content captured by the enclosing decorator to the current output.
	 *
	 * @throws Exception
	 */
	protected void isreplace() throws Exception {

		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();
		char[] content = (char[]) tec.getRequest().getObject("__decoratecontent");

		if (content != null) {
			// replace the output of the embedded templating element
			JspWriter out = tec.getJspContext().getOut();
			out.print(content);
		}
	}

	/**
	 * Template entry point for ISOBJECT processing.
	 * 
	 */
	protected void isobjectStart(Object object, String view) throws Exception {
		// validate inputs
		if (view == null) {
			throw new NullPointerException("View cannot be null");
		}

		// use the AcExprMgr to consume the object and view
		AcExprMgr acExprMgr = (AcExprMgr) NamingMgr.getInstance().lookupManager("AcExprMgr");
		String content = acExprMgr.evalObjectTag(object, view);

		// write the returned content to the writer
		if (content != null) {
			this.getTemplateExecutionConfig().getJspContext().getOut().print(content);
		}

		PrintWriter writer = new PrintWriter(this.getTemplateExecutionConfig().getJspContext().getOut());
		Session session = AbstractTemplate.getSessionMgr().getCurrentSession();
		Domain siteDomain = AbstractTemplate.getDomainMgr().getDomainByUUID(session.getDomainID());
		PageMarkerMgr mgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");

		if (mgr.storefrontToolkitIsEnabled(siteDomain)) {
			mgr.mark(new ISObjectPageMarkerEvent(object, view), writer);
		}

		writer.flush();

	}

	/**
	 * Template entry point for ISDATACONTEXT processing.
	 * 
	 * @throws Exception
	 */
	protected void isactivedatacontext(Object category) throws Exception {

		// use the AcExprMgr to consume the category
		AcExprMgr acExprMgr = (AcExprMgr) NamingMgr.getInstance().lookupManager("AcExprMgr");
		String content = acExprMgr.evalContextTag(category);

		// write the returned content to the writer
		if (content == null) {
			return;
		}

		this.getTemplateExecutionConfig().getJspContext().getOut().print(content);
	}

	/**
	 * Template entry point for ISACTIVEDATAHEAD processing.
	 * 
	 * @throws Exception
	 */

	protected void isactivedatahead() throws Exception {
		// use the AcExprMgr to handle the element processing
		AcExprMgr acExprMgr = (AcExprMgr) NamingMgr.getInstance().lookupManager("AcExprMgr");
		String content = acExprMgr.evalHeadTag();

		// write the returned content to the writer
		if (content == null) {
			return;
		}

		this.getTemplateExecutionConfig().getJspContext().getOut().print(content);
	}

	/**
	 * Internal entry point for iscomponent.
	 */

	protected void iscomponent(Map<String, Object> attrs) throws Exception {
		// input validation
		if (attrs == null) {
			throw new NullPointerException("Attribute map is null");
		}

		// verify mandatory 'pipeline' attribute is set
		if (!attrs.containsKey(ISCOMPONENT_ATTR_PIPELINE)) {
			// The pipeline attribute must be present and non-null; locale is optional, and other
			// attributes become URL parameters, with null values left out.
			throw new IllegalArgumentException("Mandatory attribute \"" + ISCOMPONENT_ATTR_PIPELINE + "\" is missing");
		}

		// verify the mandatory non-null pipeline attribute value
		String pipeline = (String) attrs.get(ISCOMPONENT_ATTR_PIPELINE);

		if (pipeline == null) {
			throw new IllegalArgumentException("Mandatory attribute \"" + ISCOMPONENT_ATTR_PIPELINE
					+ "\" value is null");
		}

		String locale = (String) attrs.get(ISCOMPONENT_ATTR_LOCALE);
		URLPipelineAction action = new URLPipelineAction(pipeline, null, null, locale);

		// loop through the attributes
		URLParameterSet paramSet = null;

		for (Map.Entry<String, Object> attr : attrs.entrySet()) {
			// skip if this is a known attribute ('pipeline', 'locale')
			if (attr.getKey().equals(ISCOMPONENT_ATTR_PIPELINE) || attr.getKey().equals(ISCOMPONENT_ATTR_LOCALE)) {
				continue;
			}

			// initialize the parameter set if needed
			if (paramSet == null) {
				paramSet = new URLParameterSet();
			}

			// skip null attributes
			if (attr.getValue() != null) {
				// Non-string attribute values throw ClassCastException here.
				paramSet.addURLParameter(attr.getKey(), (String) attr.getValue());
			}
		}

		String url = URLUtils.abs(this.getRequest(), action, paramSet).toString();

		this.processRemoteInclude(this.getServletResponse(), url, null);
	}

	// NOTE: Cache Processing

	@Deprecated
	protected void iscache(boolean safeProcessing, boolean isRelative, int hour, int minute) {
		this.iscache(safeProcessing, isRelative, hour, minute, null);
	}

	protected void iscache(boolean safeProcessing, boolean isRelative, int hour, int minute, String persType) {
		// Expiry times are in seconds since the epoch.
		long time = System.currentTimeMillis() / 1000;
		if (safeProcessing) {
			// Personalized caching with no hour or minute given expires at the next full hour plus
			// 0 to 899 seconds, spreading expiry across instances; for example at 14:37 it may
			// expire at 15:09:12.
			if ((hour == -1) && (minute == -1) && (persType != null)) {
				// expire at the start of the next hour plus a random offset of up to 15 minutes
				int randomSecondes = (int) (Math.random() * (15 * 60));

				Calendar now = new GregorianCalendar();
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, randomSecondes);
				now.set(Calendar.MILLISECOND, 0);

				now.add(Calendar.HOUR_OF_DAY, 1);
				time = now.getTime().getTime() / 1000;
			} else if (!isRelative) {
				// Absolute expiry clamps hour to 0..23 and minute to 0..59, so 25:70 becomes
				// 23:59.
				if (minute < 0) {
					minute = 0;
				}
				if (minute > 59) {
					minute = 59;
				}
				if (hour < 0) {
					hour = 0;
				}
				if (hour > 23) {
					hour = 23;
				}

				GregorianCalendar calendar = new GregorianCalendar();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long expireTime = calendar.getTime().getTime() / 1000;
				// A time of day already past today moves to the same time tomorrow; at 18:00 a
				// setting of 06:00 expires at 06:00 next day.
				if (expireTime < time) {
					expireTime += 86400;
				}
				time = expireTime;
			}
			// relative expiry
			else {
				if (minute < 0) {
					minute = 0;
				}

				if (hour < 0) {
					hour = 0;
				}

				// Relative expiry adds hours and minutes in seconds; hour=1, minute=30 adds 5400
				// seconds. Negative values count as 0.
				long cacheTime = (60 * minute) + (60 * 60 * hour);
				time += cacheTime;
			}
		}

		ServletResponse response = this.getServletResponse();

		if (safeProcessing) {
			if ("price_promotion".equalsIgnoreCase(persType)) {
				response.setHeader("X-IS-VARYBY", "pricepromotion");
			}
			// Only personalization type price_promotion adds the vary header; comparison ignores
			// case.
			response.cachePage(time);
		} else {
			response.preventPageCaching();
		}
	}

	// NOTE: Loop Processing

	/**
	 * Moves the iterator associated with the last pushed Loop Stack Entry forward.
	 */
	protected boolean isnext() throws Exception {
		boolean isContinue = false;

		// get the top of the loop stack
		LoopStackEntry stackEntry = this.getLoopStack().peek();

		// get the iterator of the LoopStackEntry
		Iterator<Object> iter = stackEntry.getIterator();

		// does the iterotor contain further elements
		if (iter.hasNext()) {
			Object obj = iter.next();
			stackEntry.setLoopObject(obj);

			String itemName = stackEntry.getLoopItemIdentifier();
			TemplateExecutionConfig tec = this.getTemplateExecutionConfig();
			EvalScope scope = tec.getScriptScope(this);

			// Only a loop variable already declared in the script scope is updated; a missing name
			// is not created.
			if (scope.has(itemName)) {
				scope.put(itemName, obj);
			}
		}
		// no more elements in the iterator
		else {
			// Returns true when the loop has ended, not when it should continue.
			isContinue = true;
		}

		// indicates if a loop end was reached
		return isContinue;
	}

	/**
	 * Template entry point for <code>isif</code> processing.
	 * <p>
	 * Implemented as an if operator, such that any non-null object validates true unless that object is a boolean
	 * object. If the object is a boolean object than it returns its inherent boolean value.
	 *
	 */
	protected boolean isif(Object result) {
		// evaluate the provided object
		return (result == null) ? false : !(result instanceof Boolean) ? Boolean.TRUE : ((Boolean) result).booleanValue();
	}

	/**
	 * Encodes a given string to be used within a given context. This method applies the string encoding configurated on
	 * pipeline scope to the provided string.
	 * 
	 * @param aString
	 *            string to be encoded
	 * 
	 * @return the encoded string
	 */
	@Override
	public String encodeStringForScript(String aString) {
		int type = getTemplatePageConfig().getEncodingTypeIndex();

		// Encoding type index 0 uses HTML4 escaping; any other index uses the configured string
		// encoding.
		if (type == 0) {
			return StringEscapeUtils.escapeHtml4(aString);
		}

		return encodeString(aString);
	}

	@Override
	public String encodeString(String aString) {
		return StringUtils.encodeString(aString, this.getTemplatePageConfig().getEncodingTypeIndex());
	}

	@Override
	public String stringToHtml(String aString) {
		return StringUtils.stringToHtml(aString);
	}

	@Override
	public String stringToJson(String aString) {
		return StringUtils.stringToJSON(aString);
	}

	@Override
	public String stringToXml(String aString) {
		return StringUtils.stringToXml(aString);
	}

	@Override
	public String stringToWml(String aString) {
		return StringUtils.stringToWml(aString);
	}

	@Override
	public String toString(Object value) {
		if (value == null) {
			return AbstractTemplate.EMPTY_STRING;
		}

		String str = null; // the string to be encoded

		// handle the BigDecimal case making sure that there isn't an exponential but simple string representation of a
		// number
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 prints as 1000.
			str = ((BigDecimal) value).toPlainString();
		}
		// handle all other cases, for other Object-subsets the toString method is applied.
		else {
			str = value.toString();
		}

		// apply the encoding to the string
		return this.encodeString(str);
	}

	@Override
	public String pad(String aString, int aPaddingWidth) {
		return StringUtils.pad(aString, aPaddingWidth);
	}

	@Override
	public Double val(String aString) {
		// input validation
		if (null == aString) {
			// Null or unparsable input yields 0.0 rather than an error.
			return DZERO;
		}

		try {
			Double result = new Double(aString);

			return result;
		} catch (NumberFormatException e) {
			return DZERO;
		}
	}

	/**
	 * <code>garble</code> method
	 * 
	 */
	public String garble(String aString, String replaceChar, int aSuffixLength) {
		return StringUtils.garble(aString, replaceChar, aSuffixLength);
	}

	/**
	 * <code>truncate</code> method
	 * 
	 */
	public String truncate(String aString, int aMaxLength, String mode, String suffix) {
		return StringUtils.truncate(aString, aMaxLength, mode, suffix);
	}

	/**
	 * Enables error messages for the current page and returns whether the given object is not <code>null</code>.
	 * 
	 */
	@Override
	public Boolean isDefined(Object anObject) {
		TemplatePageConfig tpc = getTemplatePageConfig();

		// Calling isDefined also turns on error messages for the whole current page.
		tpc.setShowErrorMessage(true);

		return anObject != null ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public String getCookieValue(HttpServletRequest aRequest, String aName) {
		String value = null;
		Cookie[] array = aRequest.getCookies();

		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// The value is kept only when the name matches; otherwise it is reset, so null is
				// returned when no cookie matches, and the first match wins on duplicates.
				value = array[i].getValue();

				if (array[i].getName().equals(aName)) {
					break;
				} else {
					value = null;
				}
			}
		}

		return value;
	}

	/**
	 * The isset Code Element lets you create custom variables and store values into one of the following scopes:
	 * "session", "request", "page" and "pipeline". "session" - persisted for the life of the user's session "request" -
	 * persisted only during the current request "page" - persisted for the life of the current ISML template
	 * "pipeline"/"PDICT" - persisted for the life of the current pipeline and for all templates that are invoked from the
	 * pipeline (valid in the scope of the current request only)
	 */
	protected void isset(String aName, Object aValue, String aType) throws Exception {
		// input validation
		if (aName == null) {
			return;
		}

		// calculate the formatted value based on the provided view-type if the value is a number or string
		if (!PDICT.equals(aType)) {
			// Outside PDICT scope numbers are stored as Double and strings are run through the
			// formatter; PDICT keeps the value unchanged.
			if (aValue instanceof Number) {
				aValue = new Double(((Number) aValue).doubleValue());
			} else if (aValue instanceof String) {
				aValue = this.getFormattedValue(aValue, null);
			}
		}

		// handle a session scope request
		if (SESSION.equals(aType)) {
			Session currentSession = this.getRequest().getSession();

			// The request may not carry a session, in which case the session manager's current
			// session is used.
			if (currentSession == null) {
				currentSession = AbstractTemplate.getSessionMgr().getCurrentSession();
			}

			currentSession.getCustom().put(aName, aValue);
		}
		// handle a request scope request
		else if (REQUEST.equals(aType)) {
			this.getTemplateExecutionConfig().getRequest().getCustom().put(aName, aValue);

			// set the request attribute T_<name> to have the ISML variable visible to any JSP included from the template
			this.getTemplateExecutionConfig().getRequest().getServletRequest().setAttribute(new StringBuilder().append("T_").append(aName).toString(), aValue);
		}
		// handle a page var request
		else if (PAGE.equals(aType)) {
			// always set in the scope of the running template
			this.getTemplateExecutionConfig().getScriptScope(this).put(aName, aValue);
		}
		// handle a pdict scope request
		else if (PDICT.equals(aType)) {
			if (APIViolationLogger.isEnabled()) {
				APIViolationLogger.logTemplatePipelineDictionaryViolation(this.getTemplateExecutionConfig()
						.getTemplateIdentifier().toString(), aName);
			}
			this.getTemplateExecutionConfig().getPipelineDictionary().put(aName, aValue);
		}
	}

	/**
	 * The rmvar Code Element lets you remove custom variables stored into one of the following scopes: "session",
	 * "request", "page" and "pipeline". "session" - persisted for the life of the user's session "request" - persisted
	 * only during the current request "page" - persisted for the life of the current ISML template "pipeline"/"PDICT" -
	 * persisted for the life of the current pipeline and for all templates that are invoked from the pipeline (valid in
	 * the scope of the current request only)
	 */
	public void removeUserVariable(String aName, String aType) throws Exception {
		// handle a session scope request
		if (SESSION.equals(aType)) {
			Session currentSession = this.getRequest().getSession();

			if (currentSession == null) {
				currentSession = AbstractTemplate.getSessionMgr().getCurrentSession();
			}

			currentSession.getCustom().remove(aName);
		}
		// handle a request scope request
		else if (REQUEST.equals(aType)) {
			this.getTemplateExecutionConfig().getRequest().getCustom().remove(aName);
		}
		// handle a page var request
		else if (PAGE.equals(aType)) {
			this.getTemplateExecutionConfig().getScriptScope(this).remove(aName);
		}
		// handle a pdict scope request
		else if (PDICT.equals(aType)) {
			this.getTemplateExecutionConfig().getPipelineDictionary().remove(aName);
		}
	}

	@Override
	public int getMaxIncludeDepth() {
		return AbstractTemplate.maxIncludeDepth;
	}

	@Override
	public Boolean isSSSenabled() {
		return Boolean.TRUE;
	}

	/**
	 * Set to ignore all error message within a request
	 */
	public AbstractTemplate disableErrorMessages() {
		TemplatePageConfig tpc = getTemplatePageConfig();

		tpc.setShowErrorMessage(false);

		return this;
	}

	/**
	 * Returns an instance of the TemplateMgrImpl manager.
	 * 
	 * @return the singleton instance for the TemplateMgrImpl; never return <code>null</code>.
	 */
	private static TemplateMgrImpl getTemplateMgr() {
		return (TemplateMgrImpl) NamingMgr.getInstance().lookupManager("TemplateMgr");
	}

	/**
	 * Returns an instance of the DomainMgr manager.
	 * 
	 * @return the singleton instance for the DomainMgr; never return <code>null</code>.
	 */
	private static DomainMgr getDomainMgr() {
		return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	}

	/**
	 * Returns an instance of the SessionMgr manager.
	 * 
	 * @return the singleton instance for the SessionMgr; never return <code>null</code>.
	 */
	private static SessionMgr getSessionMgr() {
		return (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
	}

	/**
	 * Processes a local include by applying all subsequent processing steps.
	 * 
	 * @param response
	 * @param aName
	 *            local include name
	 * @param aTagline
	 * 
	 * @throws ServletException
	 */
	public void processLocalIncludeByServer(ServletResponse response, String aName, String aTagline)
			throws ServletException {
		processLocalIncludeByServer(response, aName, aTagline, false);
	}

	/**
	 * Processes a local include by applying all subsequent processing steps.
	 * 
	 * @param response
	 * @param aName
	 *            local include name
	 * @param aTagline
	 * @param storefrontToolkitOff
	 *            indicates if the SF toolkit is not to be used
	 * 
	 * @throws ServletException
	 */
	public void processLocalIncludeByServer(ServletResponse response, String aName, String aTagline,
			boolean storefrontToolkitOff) throws ServletException {
		processLocalInclude(response, aName, aTagline, false, storefrontToolkitOff);
	}

	/**
	 * Processes a local include by applying all subsequent processing steps.
	 * 
	 * @param response
	 * @param aName
	 *            local include name
	 * @param aTagline
	 * @param isDecorator
	 *            indicates if this include is in a decoration step
	 * @param storefrontToolkitOff
	 *            indicates if the SF toolkit is not to be used
	 * 
	 * @throws ServletException
	 */
	private void processLocalInclude(ServletResponse response, String aName, String aTagline, boolean isDecorator,
			boolean storefrontToolkitOff) throws ServletException {
		TemplateIdentifier tid = new TemplateIdentifier(aName);

		Request fwRequest = getRequest();

		tid.setLanguage(fwRequest.getTemplateDirectory());

		TemplateMgrImpl templateMgr = getTemplateMgr();
		// Include depth lives in the pipeline dictionary, so nested includes share one counter for
		// the request; a missing entry counts as depth 0.
		Integer currentDepth = (Integer) getPipelineDictionary().get("ISML_Template_Include_Depth");
		if (currentDepth == null) {
			currentDepth = ZERO;
		}
		// avoid endless local include recursion
		if (currentDepth.intValue() >= getMaxIncludeDepth()) {
			response.preventPageCaching();
			getPipelineDictionary().put("ISML_Template_Include_Depth", ZERO); // re-init variable before throwing
																				// exception
			throw new ServletAbortException("Template " + aName + " has not been included " + "(line " + aTagline
					+ ") because the maximum include " + "depth has been reached.");
		}
		try {
			// The depth is raised before the child template runs and put back to the caller's
			// value in the finally block, so siblings at one level each see the same depth whether
			// a child succeeded or threw.
			getPipelineDictionary().put("ISML_Template_Include_Depth", new Integer(currentDepth.intValue() + 1));

			ServletRequest request = getRequest().getServletRequest();

			response.setDefaultContentType(response.getContentType());

			TemplateExecutionConfig tec = (TemplateExecutionConfig) request.getAttribute("com.dralelor.beehive.core.internal.template.TemplateExecutionConfig");

			if (tec == null) {
				tec = new TemplateExecutionConfig();
			}

			// remember current template identifier
			TemplateIdentifier curIdentifier = tec.getTemplateIdentifier();

			if (!isDecorator && !storefrontToolkitOff) {
				printMarker(aName, PAGEMARKER_LINCLUDE);
			}

			final String INCLUDE_TIMING = "Includes";

			// track performance
			long nodeStartTime = 0L;
			boolean profilingEnabled = PerformanceMgrImpl.getInstance().isProfilingMode(1);
			nodeStartTime = System.currentTimeMillis();
			if (profilingEnabled) {
				ServletRequest servletRequest = fwRequest.getServletRequest();
				String templatePath = (String) servletRequest.getAttribute("com.dralelor.pipelineProfiler.templatePath");
				servletRequest.setAttribute("com.dralelor.pipelineProfiler.templatePath",
						new StringBuilder().append(templatePath).append(":").append(aName).toString());
			}

			tid = new TemplateIdentifier(aName);

			tid.setLanguage(fwRequest.getTemplateDirectory());

			templateMgr.executeTemplate(tid, request, response, tec);

			long nodeEndTime = 0;
			if (nodeStartTime > 0) {
				nodeEndTime = System.currentTimeMillis();
			}

			// log MCP performance statistics for this template
			Logger.logPerformance("pipeline.interaction", this, "core.PERF_InteractionNode", nodeEndTime
					- nodeStartTime, tid);

			// collect pipeline profiling data for include statements
			if (profilingEnabled) {
				ServletRequest servletRequest = fwRequest.getServletRequest();
				String contextName = (String) servletRequest.getAttribute("com.dralelor.pipelineProfiler.contextName");
				String pipelineName = (String) servletRequest.getAttribute("com.dralelor.pipelineProfiler.pipelineName");
				String nodeId = (String) servletRequest.getAttribute("com.dralelor.pipelineProfiler.nodeId");
				String templatePath = (String) servletRequest.getAttribute("com.dralelor.pipelineProfiler.templatePath");
				PerformanceSensor sensor = PerformanceMgrImpl.getInstance().getPerformanceSensor(curIdentifier.getDomainName(), contextName, pipelineName, nodeId, INCLUDE_TIMING, aName);
				
				Map<Integer, Long> childTimingMap = (Map<Integer, Long>) servletRequest.getAttribute("com.dralelor.pipelineProfiler.childTiming");
				if (childTimingMap == null) {
					childTimingMap = new HashMap<Integer, Long>(11);
					servletRequest.setAttribute("com.dralelor.pipelineProfiler.childTiming", childTimingMap);
				}
				// Timing that deeper includes stored under depth+1 is taken out here, so it is
				// subtracted once from this include and is not carried over to a later sibling.
				Long childTiming = childTimingMap.remove(new Integer(currentDepth.intValue() + 1));

				// accumulate this timing with the current depth
				if (currentDepth.intValue() > 0) {
					long currentTime = nodeEndTime - nodeStartTime;
					Long currentDepthTiming = childTimingMap.get(currentDepth);
					childTimingMap.put(currentDepth, new Long(currentDepthTiming == null ? currentTime
							: (currentDepthTiming.longValue() + currentTime)));
				}

				if (childTiming != null) {
					// Subtracting child time makes the sensor record self time only; for example
					// 120 ms total with 80 ms in nested includes records 40 ms.
					nodeEndTime -= childTiming;
				}

				sensor.addValue(fwRequest.getRequestID(), nodeStartTime, nodeEndTime);

				// restore previous template path
				int index = templatePath.lastIndexOf(58);
				if (index >= 0) {
					templatePath = templatePath.substring(0, index);
				}
				servletRequest.setAttribute("com.dralelor.pipelineProfiler.templatePath", templatePath);

				// update tracked includes
				List<String> pathsToInclude = sensor.getPathsToInclude();
				if (!pathsToInclude.contains(templatePath)) {
					pathsToInclude.add(templatePath);
				}
			}

			// restore original template identifier
			tec.setTemplateIdentifier(curIdentifier);
			// Jsp context is in a parallel stack so we don't need to handle that here.

		} catch (ServletException sx) {
			// Unencapsulate the already wrapped include error
			response.preventPageCaching();
			throw sx;
		} catch (Exception e) {
			response.preventPageCaching();
			Logger.log(LogScope.ERROR, "core", this, "core.ISML_ISINCLUDEIO", aTagline, e.getMessage(), e.getClass()
					.getName());
			throw new ServletException(e);
		} finally {
			getPipelineDictionary().put("ISML_Template_Include_Depth", currentDepth);
		}
	}

	/**
	 * Processes a remote include by inserting an appropriate WebAdapter specific include tag of the following format:
	 * <code>
	 *   &lt;wainclude url="www.example.com"/&gt;
	 * </code>
	 * in the output stream. Removed the username and password.
	 * 
	 * @param response
	 *            the servlet response from which to obtain the writer
	 * @param aUrl
	 *            the url to include
	 * @param aTagline
	 *            the error line trace for this URL
	 */
	@Deprecated
	public void processRemoteInclude(ServletResponse response, String aUrl, String anUserName, String aPassword,
			String aTagline) {
		processRemoteInclude(response, aUrl, aTagline);
	}

	/**
	 * Processes a remote include by inserting an appropriate WebAdapter specific include tag of the following format:
	 * <code>
	 *   &lt;wainclude url="www.example.com"/&gt;
	 * </code>
	 * in the output stream.
	 * 
	 * @param response
	 *            the servlet response from which to obtain the writer
	 * @param aUrl
	 *            the url to include
	 * @param aTagline
	 *            the error line trace for this URL
	 */
	public void processRemoteInclude(ServletResponse response, String aUrl, String aTagline) {
		// input validation
		if (aUrl == null) {
			return;
		}

		String url = aUrl;

		if (url.contains("://")) {
			url = url.substring(url.indexOf("://") + "://".length());
			url = url.substring(url.indexOf("/"));
		}

		try {
			Writer out = response.getWriter();

			out.write("<wainclude url=\"");
			out.write(url);
			// The tag is left open with no closing slash or end tag.
			out.write('"');
			out.write('>');
		} catch (IOException e) {
			Logger.log(LogScope.ERROR, "core", this, "core.ISML_ISINCLUDEIO", aTagline, e.getMessage(), e.getClass()
					.getName());

			response.setErrorHeader();
		}
	}

	/**
	 * processes an ISSLOT tag
	 * 
	 * @param response
	 *            response
	 * @param aId
	 *            id of the content asset
	 * @param aContext
	 *            slot context
	 * @param aContextObject
	 *            optional slot context object.
	 * @param aDescription
	 * @param aTagline
	 * 
	 * @throws ServletException
	 */
	public void processSlot(ServletResponse response, String aId, String aContext, Object aContextObject,
			String aDescription, String aTagline) throws ServletException {
		// get the current request
		Request request = this.getRequest();
		String url = URLUtils.url(request, new URLPipelineAction("__SYSTEM__Slot-Request"), null).toString();

		if (url.contains("://")) {
			url = url.substring(url.indexOf("://") + "://".length());
			url = url.substring(url.indexOf("/"));
		}

		try {
			Writer out = response.getWriter();
			PersistentObject persistentObject = null;

			if (aContextObject != null) {
				// A context object that is not a PersistentObject throws ClassCastException here.
				persistentObject = (PersistentObject) aContextObject;
			}

			try {
				// The slot id is URL-encoded before it is put into both the query string and the
				// page marker event.
				aId = URLEncoder.encode(aId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// if exception occurred use unencoded id for backwards compatibility
			}

			String params = "?slotid=" + aId + "&context=" + aContext;
			SlotPageMarkerEvent slotEvent = new SlotPageMarkerEvent(aId, aContext);

			if (persistentObject != null) {
				String auid = persistentObject.getAlternativeUID();

				try {
					auid = URLEncoder.encode(auid, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// if exception occurred use unencoded id for backwards compatibility
				}

				// The context object's alternative UID is added only when a context object is
				// given.
				params += "&contextauid=" + auid;
				slotEvent.setSlotContextID(auid);

			}

			Session session = AbstractTemplate.getSessionMgr().getCurrentSession();
			Domain siteDomain = AbstractTemplate.getDomainMgr().getDomainByUUID(session.getDomainID());
			PageMarkerMgr mgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");

			if (mgr.storefrontToolkitIsEnabled(siteDomain)) {
				mgr.mark(slotEvent, out);
			}

			out.write("<wainclude url=\"");
			out.write(url + params);
			out.write('"');
			out.write('>');

		} catch (IOException e) {
			Logger.log(LogScope.ERROR, "core", this, "core.ISML_ISSLOT", aTagline, e.getMessage(), e.getClass()
					.getName());

			response.setErrorHeader();
		}
	}

	public void processClosingBodyTag() {

		JspWriter out = this.getTemplateExecutionConfig().getJspContext().getOut();

		// first do the tracking
		Request request = this.getRequest();
		Session session = request.getSession();

		try {
			// Analytics script is written only for storefront sessions that are not Business
			// Manager sessions, with injection enabled both globally and for this page, and in an
			// interaction node; the closing body tag is always written.
			if (session instanceof StorefrontSession) {

				StorefrontSession sfSession = (StorefrontSession) session;

				// verify that the session is not a BM session
				if (!sfSession.isBusinessManagerSession()) {

					// verify analytics injection is turned on
					if (analyticsInjectionEnabled) {

						// verify tracking is enabled for the current page
						if (this.getTemplatePageConfig().doAnalyticsInjection()) {

							// verify that it's either full page mode or the including dwmarker tag
							if (getTemplateExecutionConfig().isInteractionNode()) {

								// construct tracking urls
								String analyticsJsURL = URLUtils.staticURL(request, null, "internal/jscript/dwanalytics.js").toString();
								String analyticsTrackingURL = URLUtils.abs(request,
										new URLPipelineAction("__Analytics-Tracking"), null).toString();

								out.write("<!-- Dralelor Analytics code 1.0 -->");

								out.write("<script type=\"text/javascript\" src=\"");
								out.write(analyticsJsURL);
								out.write("\"></script>");

								out.write("<script type=\"text/javascript\">");

								out.write("//<!--\n");
								out.write("/* <![CDATA[ */\n");
								out.write("try{\n");

								out.write("  var trackingUrl = \"" + analyticsTrackingURL + "\";\n");
								out.write("  var dwAnalytics = dw.__dwAnalytics.getTracker(trackingUrl);\n");
								out.write("  if (typeof dw.ac == \"undefined\") { \n");
								out.write("     dwAnalytics.trackPageView();\n");
								out.write("  } else {        \n");
								out.write("     dw.ac.setDWAnalytics(dwAnalytics);\n");
								out.write("  } \n");
								// Script errors in the tracking block are caught so they cannot
								// break the rest of the page.
								out.write("}catch(err) {};\n");

								out.write("/* ]]> */\n");
								out.write("// -->\n");
								out.write("</script>");
							}
						}
					}
				}
			}

			out.write("</body>");

		} catch (IOException ex) {
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
		}
	}

    /**
     *  During execution of the template somebody might wan to turn Off the processClosingBodyTag 
     *  execution. Calling this method makes his execution a NOP operation.
     */
    public void setAnalyticsInjectionOff() {
        getTemplatePageConfig().setAnalyticsInjectionOff();
    }

    /**
     * Returns the TemplatePageConfig pushed to the top of the stack on the request, suitable for the current template.
     * 
     */

    protected TemplatePageConfig getTemplatePageConfig() {
        ServletRequest servletRequest = this.getRequest().getServletRequest();
        /* there is always one and only one TemplatePageConfig object pushed onto this stack per an ISML template. 
         * Every time an ISML template ends its execution the object is popped.
         */
        Stack tpcStack = (Stack) servletRequest.getAttribute("com.dralelor.beehive.core.internal.template.TemplatePageConfigStack");
        // Throws if no template has run startRequest on this request, since the stack attribute is
        // then absent.
        TemplatePageConfig tpc = (TemplatePageConfig) tpcStack.peek();

        return tpc;
    }

	protected void startRequest(JspContext jspContext) {
		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();
		tec.pushJspContext(jspContext);

		HttpServletRequest servletRequest = tec.getServletRequest();
		Stack<TemplatePageConfig> tpcStack = (Stack<TemplatePageConfig>) servletRequest
				.getAttribute("com.dralelor.beehive.core.internal.template.TemplatePageConfigStack");
		if (tpcStack == null) {
			tpcStack = new Stack<TemplatePageConfig>();
			servletRequest.setAttribute("com.dralelor.beehive.core.internal.template.TemplatePageConfigStack", tpcStack);
		}
		tpcStack.push(new TemplatePageConfig());
	}

	protected void endRequest() {
		TemplateExecutionConfig tec = this.getTemplateExecutionConfig();

		tec.popJspContext();

		// When the last JSP context is popped the outermost template has ended and the execution
		// config is dropped.
		if (tec.getJspContext() == null) {
			removeTemplateExecutionConfig();
		}

        ServletRequest servletRequest = tec.getServletRequest();

        /** The casting to Stack works as there only Stacks pushed as the TemplatePageConfig Objects to the request attribute */
        try {
            Stack<TemplatePageConfig> tpcStack = (Stack<TemplatePageConfig>) servletRequest
                    .getAttribute("com.dralelor.beehive.core.internal.template.TemplatePageConfigStack");
            // Each template pushes exactly one page config in startRequest and pops it here; an
            // unbalanced pop is logged instead of thrown.
            tpcStack.pop();
        }
        catch (EmptyStackException esex) {
        	Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1105", esex);
        }
    }

    protected void handleException(Exception e) throws ServletAbortException {
        TemplateExecutionConfig tec = this.getTemplateExecutionConfig();

        TemplateElement elem = tec.getCurrentElement();

        ServletResponse res = this.getServletResponse();

        JspContext jspCtx = tec.getJspContext();

        // pop potential dangling writers
        while (res.popWriter() != null) {
            jspCtx.popBody();
        }

        String template = tec.getTemplateIdentifier().toString();
        String msg = null;
        String rootCause = e.getMessage();

        // An exception with no or only blank message falls back to its class name so the root
        // cause is never empty.
        if (rootCause == null || rootCause.trim().length() == 0) {
            rootCause = e.getClass().toString();
        }

        if (elem != null) {
            msg = new StringBuilder().append("Template runtime error, template: ").append(template).append(
                    ", source: ").append(elem.getContent()).append(", line: ").append(elem.getLine()).append(
                    ", column: ").append(elem.getColumn()).append(", root cause: ").append(rootCause).toString();

            if (e instanceof RhinoException) {
                RhinoException ee = (RhinoException) e;
                msg = new StringBuilder().append(msg).append(".").append(" Script error details, line: ").append(ee
                        .lineNumber()).append(", column: ").append(ee.columnNumber()).append(", line source: ").append(
                        ee.lineSource()).toString();
            }
        } else {
            msg = new StringBuilder().append("Runtime template error, template: ").append(template).append(
                    ", root cause: ").append(rootCause).toString();
        }

        throw new ServletAbortException(msg, e);

    }
}
