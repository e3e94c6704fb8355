package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.currency.StaticMoneyFormat;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.localization.TimeZoneType;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.beehive.core.internal.scripting2.TemplateNamespace;
import com.dralelor.beehive.core.internal.url.URLCompositionAdapter;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;
import com.dralelor.beehive.foundation.quantity.StaticQuantityFormat;
import com.dralelor.core.script.capi.EvalScope;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

import javax.servlet.jsp.JspContext;

/**
 * Holds configuration data needed to render a template instance
 */
public class TemplateExecutionConfig
{
    private static final String EMPTY_STRING = "";

    private LoopStack loopStack;
    private final URLCompositionAdapter urlCompositionAdapter;
    private LocaleInformation locale, defaultLocale;
    private Session currentSession;

    private String templateName;
    private EvalScope scriptScope;

    private TemplateIdentifier templateIdentifier;

    // Stack of the JspContext objects currently rendering.
    private Stack<JspContext> jspContextStack;

    /**
     * simple check to determine within a template execution whether the template is considered an interaction node or
     * a non-interaction node.  default is true.
     */
    private boolean isInteractionNode = true;

    /**
     * The stack of decorator elements of the current template, each item is a DecoratorStackEntry
     */
    private Stack<DecoratorStackEntry> decoratorStack;

    // Used to get current related location of an exception
    private TemplateElement currentElement;

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * Instantiate a configuration for the execution of a template
     */
    public TemplateExecutionConfig()
    {
        this( null );
    }

    /**
     * Instantiate a configuration for the execution of a template
     *
     * @param aLoopStack
     *            the current loop stack
     */
    protected TemplateExecutionConfig( final LoopStack aLoopStack )
    {
        loopStack = aLoopStack;
        urlCompositionAdapter = new URLCompositionAdapter( );

        final Request request = getRequest();
        // Registers this instance on the servlet request so code that only holds the request can
        // find the active config. This runs inside the constructor, so it must come after the URL
        // composition adapter exists, because getRequest() reads through it.
        request.getServletRequest().setAttribute( "com.dralelor.beehive.core.internal.template.TemplateExecutionConfig", this );

        // Also publishes this instance through AbstractTemplate. Pair every construction with
        // removeTemplateExecutionConfig() so a later render does not pick up this config.
        AbstractTemplate.setTemplateExecutionConfig( this );
    }

    public void removeTemplateExecutionConfig() {
        AbstractTemplate.removeTemplateExecutionConfig();
    }

    public void pushJspContext(final JspContext jspContext) {
        if (jspContext == null) {
            throw new NullPointerException();
        }

        if (jspContextStack == null) {
            jspContextStack = new Stack<>();
        }
        jspContextStack.push(jspContext);
    }

    public JspContext popJspContext() {
        // Calling this before any push fails, because the stack is created lazily in
        // pushJspContext(). An unbalanced pop throws EmptyStackException.
        JspContext jcs = jspContextStack.pop();
        // The script scope is closed only when the outermost JSP context is popped, so nested
        // elements share one scope. After closing, the field is cleared, and
        // getScriptScope() will build a new scope on its next call.
        if (jspContextStack.isEmpty() && scriptScope != null) {
            scriptScope.close();
            scriptScope = null;
        }
        return jcs;
    }

    /**
     * @return the JSP context of the currently rendering jsp element,
     *         or <code>null</code> if no element is currently rendering
     */
    public JspContext getJspContext() {
        JspContext ctx = null;
        // The stack is created lazily, so calling this before the first pushJspContext() returns null.
        if ( jspContextStack != null && !jspContextStack.isEmpty() ) {
            ctx = jspContextStack.peek();
        }
        return ctx;
    }

    /**
     * Throws an error when it is a custom template
     *
     * @throws IllegalStateException
     */
    public void checkInlineJava() {
        // This checks TemplateIdentifier.isSystem(), not isSystemTemplate(). A system cartridge
        // that is treated as custom can still pass here if isSystem() says so.
        if( !getTemplateIdentifier().isSystem() ) {
            throw new IllegalStateException( "Inline Java is disallowed in the custom template" );
        }
    }

    /**
     * @return the current loop stack
     */
    public LoopStack getLoopStack()
    {
        return loopStack;
    }

    /**
     * Set the current loop stack
     *
     * @param aLoopStack
     */
    public void setLoopStack( final LoopStack aLoopStack )
    {
        loopStack = aLoopStack;
    }

    /**
     * @return the current typed-request
     */
    public Request getRequest()
    {
        return urlCompositionAdapter.getRequest();
    }

    /**
     * @return the current normal servlet-request (possibly provided by Request).
     */
    public ServletRequest getServletRequest()
    {
        return getRequest().getServletRequest();
    }

    /**
     * Provide the servlet-response that applies to the current request. Will
     * emit an email-response if the current request is doing mail generation;
     * otherwise, the normal servlet-response will be provided.
     *
     * @return the current normal servlet response (possibly provided by Request).
     */
    public ServletResponse getServletResponse()
    {
        final Request request = getRequest();
        // A mail-generation response takes precedence, so template output goes into the mail and
        // not into the HTTP response.
        final ServletResponse servletMailResponse = request.getMailServletResponse();

        return ( servletMailResponse != null ) ? servletMailResponse : request.getServletResponse();
    }

    /**
     * @return a reference to the pipeline dictionary
     */
    public PipelineDictionary getPipelineDictionary()
    {
        return urlCompositionAdapter.getPipelineDictionary();
    }

    /**
     * Format the supplied value
     *
     * @param anObject
     *            the value to format
     * @param aCustomizer
     *            customizer if known, otherwise <code>null</code>
     * @return the formatted value as string
     *
     * @deprecated use {@link #getFormattedValue(Object, Object)}
     */
    @Deprecated
    public String getFormatedValue( final Object anObject, final Object aCustomizer )
    {
        return getFormattedValue( anObject, aCustomizer );
    }

    /**
     * Format the supplied value
     *
     * @param anObject
     *            the value to format
     * @param aCustomizer
     *            customizer if known, otherwise <code>null</code>
     * @return the formatted value as string
     *
     */
    public String getFormattedValue( final Object anObject, final Object aCustomizer )
    {
        return getFormattedValue(anObject, aCustomizer, null);
    }

    /**
     * Format the supplied value
     *
     * Added only for date formatting.
     *
     * @param anObject
     *            the value to format
     * @param aCustomizer
     *            customizer if known, otherwise <code>null</code>
     * @param timeZone
     *            The time zone type for the date formatting; if the anObject is not a date or for a null, this param is ignored.
     * @return the formatted value as string
     *
     */
    public String getFormattedValue( final Object anObject, final Object aCustomizer, final String timeZone )
    {
        String resultString = null;

        if ( anObject == null )
        {
            return EMPTY_STRING;
        }

        // initialize locale
        final Session requestSession = getRequest().getSession();
        if ( requestSession != null )
        {
            currentSession = requestSession;
        }
        // The locale is resolved once and then cached for the life of this config. A later locale
        // change on the request is not seen.
        if ( locale == null )
        {
            try
            {
                if ( currentSession == null )
                {
                    // This is the fallback when the request has no session, so formatDate() still
                    // has a session to read time zones from. Any failure in this lookup is only
                    // logged at DEBUG level, and locale stays null.
                    currentSession = ( (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" ) ).getCurrentSession();
                }
                locale = getRequest().getLocale();
            }
            catch ( final Exception e )
            {
                Logger.log( LogScope.DEBUG, "core", this, "core.Exception", e );
            }
        }

        // try to format with identified locale
        try
        {
            if( locale != null )
            {
                // When a time zone is given, only Date values are formatted. Every other type goes
                // through toString(), so no number or money formatting is applied. For example, a
                // Money value with timeZone "UTC" comes back as Money.toString().
                if ( timeZone != null ) {
                    if ( anObject instanceof Date ) {
                        resultString = formatDate( locale, (Date) anObject, aCustomizer, timeZone );
                    } else {
                        resultString = anObject.toString();
                    }
                } else {
                    resultString = formatValue( locale, anObject, aCustomizer );
                }
            }
        }
        catch ( final Exception e )
        {
            // on format error try to format with default locale
            try
            {
                // The retry with the default locale happens only when the first attempt used a
                // non-default locale. If locale is null, or is already the default, the result
                // stays null and an empty string is returned.
                if ( !(locale == null) && !locale.isDefaultLocale() )
                {
                    // initialize the default locale
                    if ( defaultLocale == null )
                    {
                        final LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager( "LocaleMgr" );

                        if ( localeMgr != null )
                        {
                            defaultLocale = localeMgr.getDefaultLocale();
                        }
                    }

                    if ( null != defaultLocale )
                    {
                        if ( timeZone != null ) {
                            if ( anObject instanceof Date ) {
                                resultString = formatDate( defaultLocale, (Date) anObject, aCustomizer, timeZone );
                            } else {
                                resultString = anObject.toString();
                            }
                        } else {
                            resultString = formatValue( defaultLocale, anObject, aCustomizer );
                        }
                    }
                }
            }
            catch ( final Exception ex )
            {
                Logger.log( LogScope.DEBUG, "core", this, "core.Exception", ex );
                resultString = null;
            }
        }

        // Null input, an unresolved locale and a failed format all end up as an empty string.
        // Callers never receive null from this method.
        if ( resultString == null )
        {
            resultString = EMPTY_STRING;
        }

        return resultString;
    }

    /**
     * Formats date value by the given styler a specific time zone (see {@link TimeZoneType}).
     *
     * @param anObject
     *            The date value to format
     * @param aCustomizer
     *            Date styler object (see {@link LocaleInformation#getDateFormat(TimeZone)}.
     * @param timeZone
     *            The time zone type for the date formatting.
     * @return The formatted date value as string or empty string
     */
    public String getFormattedDate( final Object anObject, final Object aCustomizer, final String timeZone )
    {
        return getFormattedValue( anObject, aCustomizer, timeZone );
    }

    /**
     * Formats an object given the typed information
     *
     * @param locale
     *            the locale information
     * @param anObject
     *            the object to format
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @return the formatted object as string
     */
    protected String formatValue( final LocaleInformation locale, final Object anObject, final Object aCustomizer )
    {
        return formatValue( locale, anObject, aCustomizer, null );
    }

    /**
     * Formats an object given the typed information
     *
     * @param locale
     *            the locale information
     * @param anObject
     *            the object to format
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @param timezone
     *            optional timezone to use when formatting a date
     * @return the formatted object as string
     */
    protected String formatValue( final LocaleInformation locale, final Object anObject, final Object aCustomizer,
            final String timezone )
    {
        String resultString = null;

        try
        {
            // format money
            if ( anObject instanceof Money )
            {
                return formatMoney( locale, (Money) anObject, aCustomizer );
            }
            else if ( anObject instanceof Date )
            {
                return formatDate( locale, (Date) anObject, aCustomizer, timezone );
            }
            else if ( anObject instanceof Double || anObject instanceof Float || anObject instanceof BigDecimal
                    || anObject instanceof Byte || anObject instanceof Short || anObject instanceof Integer
                    || anObject instanceof Long || anObject instanceof BigInteger )
            {
                return formatNumber( locale, anObject, aCustomizer );
            }
            else if ( anObject instanceof Quantity )
            {
                return formatQuantity( locale, (Quantity) anObject, aCustomizer );
            }
            else
            {
                resultString = anObject.toString();
            }

        }
        catch ( final Exception e )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.TemplateFormatError", anObject.getClass().getName(), e );
            resultString = null;
        }
        catch ( final StackOverflowError soe )
        {
            // logged without the error itself, as adding its stack trace could overflow again
            Logger.log( LogScope.ERROR, "core", this, "ISH-CORE-2366", anObject.getClass().getName() );
        }

        if ( resultString == null )
        {
            resultString = EMPTY_STRING;
        }

        return resultString;
    }

    /**
     * Format the given money
     *
     * @param locale
     *            the locale to use
     * @param money
     *            the object to format considered of type money
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @return the formatted money object represented by a string
     */
    protected String formatMoney( final LocaleInformation locale, final Money money, final Object aCustomizer )
    {
        StaticMoneyFormat formater = null;

        if ( aCustomizer == null )
        {
            formater = locale.getMoneyFormat();
        }
        else if ( aCustomizer instanceof Integer )
        {
            formater = locale.getMoneyFormatForStyle( (Integer) aCustomizer );
        }
        else if ( aCustomizer instanceof String )
        {
            formater = locale.getMoneyFormatForPattern( (String) aCustomizer );
        }
        else
        {
            formater = locale.getMoneyFormat();
        }

        return formater.format( money );
    }

    /**
     * Format the given date
     *
     * @param locale
     *            the locale to use
     * @param date
     *            the object to format considered of type date
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @param timeZone
     *            The time zone type; may be {@code null}. If it's {@code null}, then the session's site time zone is
     *            selected as default (see {@link TimeZoneType#getType(String)}).
     * @return the formatted date represented by a string
     */
    @SuppressWarnings("null")
    protected String formatDate( final LocaleInformation locale, final Date date, final Object aCustomizer, final String timeZone )
    {
        // A null or unrecognized timeZone string maps to SITE here, as long as getType() returns
        // null for it. The default branch below is only reached for enum values that have no case.
        TimeZoneType tzt = TimeZoneType.getType( timeZone );
        if ( tzt == null ) {
            tzt = TimeZoneType.SITE;    // default if not set
        }

        TimeZone formatTimeZone = null;
        switch ( tzt ) {
            case INSTANCE:
                // INSTANCE and SITE read the time zone from currentSession. This throws a
                // NullPointerException if getFormattedValue() has not yet set currentSession,
                // which can happen when a subclass or the 3-argument overload calls this method
                // directly. UTC does not need a session.
                formatTimeZone = currentSession.getInstanceTimeZone();
                break;

            case UTC: {
                formatTimeZone = GMT;
                break;
            }

            case SITE:
                formatTimeZone = currentSession.getSiteTimeZone();
                break;

            default:
                throw new RuntimeException( "Unsupported time zone type '" + timeZone + "'." );
        }

        StaticDateFormat formater = null;

        // The customizer is read in the same way by every formatter. Null selects the locale
        // default, an Integer selects a style, a String selects a pattern, and any other type
        // falls back to the default.
        if ( aCustomizer == null )
        {
            formater = locale.getDateFormat( formatTimeZone );
        }
        else if ( aCustomizer instanceof Integer )
        {
            formater = locale.getDateFormatForStyle( (Integer) aCustomizer, formatTimeZone );
        }
        else if ( aCustomizer instanceof String )
        {
            formater = locale.getDateFormatForPattern( (String) aCustomizer, formatTimeZone );
        }
        else
        {
            formater = locale.getDateFormat( formatTimeZone );
        }

        return formater.format( date );
    }

    /**
     * Format the given date
     *
     * @param locale
     *            the locale to use
     * @param date
     *            the object to format considered of type date
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @return the formatted date represented by a string
     */
    protected String formatDate( final LocaleInformation locale, final Date date, final Object aCustomizer )
    {
        return formatDate( locale, date, aCustomizer, null );
    }

    /**
     * Format the given number
     *
     * @param locale
     *            the locale to use
     * @param anObject
     *            the object to format considered of a numeric type
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @return the formatted number represented by a string
     */
    protected String formatNumber( final LocaleInformation locale, final Object anObject, final Object aCustomizer )
    {
        String resultString = null;

        if ( anObject instanceof Double || anObject instanceof Float || anObject instanceof BigDecimal )
        {
            StaticDecimalFormat formater = null;

            if ( aCustomizer == null )
            {
                formater = locale.getDecimalFormat();
            }
            else if ( aCustomizer instanceof Integer )
            {
                formater = locale.getDecimalFormatForStyle( (Integer) aCustomizer );
            }
            else if ( aCustomizer instanceof String )
            {
                formater = locale.getDecimalFormatForPattern( (String) aCustomizer );
            }
            else
            {
                formater = locale.getDecimalFormat();
            }
            // All decimal kinds are converted to double before formatting. A BigDecimal with more
            // precision than a double can hold is rounded, for example 0.1000000000000000055
            // becomes 0.1.
            resultString = formater.format( ( (Number) anObject ).doubleValue() );
        }
        else if ( anObject instanceof Byte || anObject instanceof Short || anObject instanceof Integer
                || anObject instanceof Long || anObject instanceof BigInteger )
        {
            StaticDecimalFormat formater = null;

            if ( aCustomizer == null )
            {
                formater = locale.getIntegerFormat();
            }
            else if ( aCustomizer instanceof Integer )
            {
                formater = locale.getIntegerFormatForStyle( (Integer) aCustomizer );
            }
            else if ( aCustomizer instanceof String )
            {
                formater = locale.getIntegerFormatForPattern( (String) aCustomizer );
            }
            else
            {
                formater = locale.getIntegerFormat();
            }
            // All integral kinds are converted to long. A BigInteger beyond the long range keeps
            // only its low 64 bits, so 2^64 + 5 is formatted as 5.
            resultString = formater.format( ( (Number) anObject ).longValue() );
        }
        else
        {
            // This branch is only reached by direct callers, because formatValue() sends only the
            // listed numeric types here.
            resultString = EMPTY_STRING;
        }

        return resultString;
    }

    /**
     * Format the given quantity
     *
     * @param locale
     *            the locale to use
     * @param quantity
     *            the object to format considered of type quantity
     * @param aCustomizer
     *            used to determine the style to use while formatting
     * @return the formatted quantity represented by a string
     */
    protected String formatQuantity( final LocaleInformation locale, final Quantity quantity, final Object aCustomizer )
    {
        StaticQuantityFormat formater = null;

        if ( aCustomizer == null )
        {
            formater = locale.getQuantityFormat();
        }
        else if ( aCustomizer instanceof Integer )
        {
            formater = locale.getQuantityFormatForStyle( (Integer) aCustomizer );
        }
        else if ( aCustomizer instanceof String )
        {
            formater = locale.getQuantityFormatForPattern( (String) aCustomizer );
        }
        else
        {
            formater = locale.getQuantityFormat();
        }

        return formater.format( quantity );
    }

    /**
     * @return the current name of the template being rendered
     */
    public String getTemplateName()
    {
        return templateName;
    }

    /**
     * Set the current name of the template being rendered
     *
     * @param aTemplateName
     */
    public void setTemplateName( final String aTemplateName )
    {
        templateName = aTemplateName;
    }

    LocaleInformation getLocaleInformation() {
        // This follows the same lazy resolution as getFormattedValue() and shares the cached
        // locale. It can return null if resolution fails and no default locale applies.
        LocaleInformation aLocale = locale;
        if (aLocale == null) {
            try {
                if (currentSession == null) {
                    currentSession = ((SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr")).getCurrentSession();
                }
                locale = getRequest().getLocale();
                aLocale = locale;
            }
            catch (Exception e) {
                Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e);
                // This branch runs only after getRequest().getLocale() has thrown. At that point
                // locale is unchanged from its null entry value, so this check is always false and
                // the method returns null.
                if (!(locale == null) && !locale.isDefaultLocale()) {
                    // initialize the default locale
                    if (defaultLocale == null) {
                        final LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");

                        if (localeMgr != null) {
                            defaultLocale = localeMgr.getDefaultLocale();
                        }
                    }
                    aLocale = defaultLocale;
                }
            }
        }
        return aLocale;
    }

    void setTemplateIdentifier( final TemplateIdentifier templateIdentifier )
    {
        // The identifier must not be null (checked only when JVM assertions are enabled). A local
        // include sets the included template's identifier and then puts the including one back.
        assert templateIdentifier != null;
        this.templateIdentifier = templateIdentifier;
    }

    public TemplateIdentifier getTemplateIdentifier()
    {
        return templateIdentifier;
    }

    public boolean isSystemTemplate()
    {
        // Throws a NullPointerException if called before setTemplateIdentifier().
        final Cartridge cartridge = templateIdentifier.getCartridge();

        return cartridge != null && cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge();
    }

    public EvalScope getScriptScope( final AbstractTemplate template ) throws IOException {

       // The scope is built once, for the first template that asks, and is reused by all nested
       // templates. Its cartridge name and unrestricted flag therefore come from the template that
       // created it.
       if ( scriptScope == null ) {
            PrintWriter writer = getServletResponse().getScriptPrintWriter();
            TemplateNamespace ns = new TemplateNamespace(
                    getPipelineDictionary(),
                    getRequest().getObject( "slotcontent" ) );
            String cartridgeName = getTemplateIdentifier().getTemplateSource();
            StandardEnvCallBack callBack = new StandardEnvCallBack( cartridgeName );
            scriptScope = new EvalScope( ns, callBack );
            scriptScope.setCartridge( cartridgeName );
            // Scripts run unrestricted only for system templates. This is the same isSystem()
            // check that checkInlineJava() uses.
            scriptScope.setUnrestricted( templateIdentifier.isSystem() );
            scriptScope.put( "out", AdapterFactory.toAPI( writer ) );
            scriptScope.importClass( "dw.util.StringUtils" );
            scriptScope.importClass( "dw.web.URLUtils" );
            scriptScope.importClass( "dw.web.Resource" );
        }
        return scriptScope;
    }

    /**
     * Returns the stack of decorator elements of the current template, each item is a DecoratorStackEntry
     *
     * @return the decoratorStack
     */
    public Stack<DecoratorStackEntry> getDecoratorStack()
    {
        if ( decoratorStack == null )
        {
            decoratorStack = new Stack<>();
        }

        return decoratorStack;
    }

    /**
     * Sets the currently rendering template element
     *
     * @param element
     */
    public void setCurrentElement(final TemplateElement element) {
        currentElement = element;
    }

    /**
     * Gets the currently rendering template element
     */
    TemplateElement getCurrentElement() {
        return currentElement;
    }

    /**
     * Sets an indication whether the corresponding template is considered an interaction node or not.
     *
     * @param isInteractionNode
     *            True per default, otherwise manually set to true/false
     */
    public void setInteractionNode( final boolean isInteractionNode )
    {
        this.isInteractionNode = isInteractionNode;
    }

    /**
     * @return True if this template corresponds to an interaction node, otherwise false.
     * @see #setInteractionNode(boolean)
     */
    public boolean isInteractionNode()
    {
        return isInteractionNode;
    }

}
