package com.dralelor.beehive.core.internal.request;

import au.com.bytecode.opencsv.CSVReader;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeDomainProvider;
import com.dralelor.beehive.core.web.sourcecode.CodeNotFoundException;
import com.dralelor.beehive.core.web.sourcecode.InactiveCodeException;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeRequestHandler;
import com.dralelor.beehive.foundation.crypt.EncryptionUtils;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Adapter reading information from the {@link HttpServletRequest} for the
 * {@link EffectiveContext}.
 */
public class EffectiveContextHttpParameterAdapter
{
    /** date format for site date modifier */
    public static final String               DATE_FORMAT_PATTERN             = "yyyyMMddHHmm";

    /** Unique bean name. */
    public static final String               BEAN_ID                         = "effectiveContextHttpParameterAdapter";

    /** HTTP parameter name for the site date. */
    public static final String               SITE_DATE_PARAMETER_NAME        = "__siteDate";

    /** HTTP parameter name for the preview ID. */
    public static final String               PREVIEW_ID_PARAMETER_NAME       = "__previewID";

    /** HTTP parameter name for the source code. */
    public static final String               SOURCE_CODE_PARAMETER_NAME      = "__sourceCode";

    /** HTTP parameter name for the customergoup. */
    public static final String               CUSTOMER_GROUP_PARAMETER_NAME   = "__customerGroup";

    /** HTTP parameter name for the ab test id. */
    public static final String               ABTEST_PARAMETER_NAME           = "__abTest";

    /** HTTP parameter name for the ab test segment id. */
    public static final String               ABTEST_GROUP_PARAMETER_NAME     = "__abTestSegment";

    /** The all available preview type keys and their link to the context keys. */
    private static final HashMap<String, EffectiveContext.Key> PARAMETER_KEY_MAP = createParameterKeyMap();

    /** Array of chars used as obfuscation key */
    private static final char[]              OBFUSCATION_KEY_CHARS           = "OBFUSCATION_KEY_PLACEHOLDER"
                                                                                     .toCharArray();

    /** Algorithm used for obfuscation */
    private static final String              OBFUSCATION_ALGORITHM           = "PBEWithMD5AndTripleDES";

    /** the source code handler */
    private SourceCodeRequestHandler         sourceCodeHandler;

    /**
     * Sets the source code handler.
     */
    public void setSourceCodeRequestHandler(SourceCodeRequestHandler aHandler)
    {
        sourceCodeHandler = aHandler;
    }

    /**
     * Reads the HTTP request for parameters affectiong the Effective Context.
     * 
     * @param aRequest
     *            The current HTTP request.
     * @param aResponse
     *            The current HTTP response.
     * @param session
     *            the session to store information into.
     * @param context
     *            the context to store information into.
     * @param parameters
     *            the parameter values from the currently parsed HTTP request.
     */
    public void handleRequest(HttpServletRequest aRequest,
                              HttpServletResponse aResponse,
                              Session session,
                              EffectiveContext context,
                              HashMap<String, Object> parameters)
    {
        ABTestGroupIdentifier abTestGroupIdentifier = new ABTestGroupIdentifier();

        for (String name : orderParameterNames(aRequest))
        {
            String value = aRequest.getParameter(name);

            boolean handled = handleParameter(name, value, session, context, aResponse, abTestGroupIdentifier);
            // Recognized parameters are removed from the caller's map, so later processing does
            // not see them. Unknown names stay.
            if (handled)
                parameters.remove(name);
        }
        // The AB test ID and segment may arrive in either order. The loop only collects them, and
        // they are evaluated together once all parameters are read.
        handleABTestPreview(session, context, aResponse, abTestGroupIdentifier);
    }

    /**
     * Creates an order the parameter names will be handled in. The
     * {@link #SITE_DATE_PARAMETER_NAME} value always comes first.
     * 
     * @param request
     *            request holding parameters
     * @return parameter name list
     */
    private List<String> orderParameterNames( HttpServletRequest request )
    {
        LinkedList<String> orderedNames = new LinkedList<String>();

        for ( Enumeration e = request.getParameterNames();e.hasMoreElements();)
        {
            orderedNames.add((String) e.nextElement());
        }

        // The site date moves to the front so it reaches the context before any other known
        // parameter. The remaining names keep the container's order.
        if ( orderedNames.remove(SITE_DATE_PARAMETER_NAME) )
        {
            orderedNames.addFirst(SITE_DATE_PARAMETER_NAME);
        }

        return orderedNames;

    }

    /**
     * Handles a single request parameter.
     * 
     * @param parameterName
     *            the parameter name
     * @param parameterValue
     *            the value
     * @param session
     *            the session to store information into
     * @param context
     *            the context to store information into
     * @param response
     *            the HTTP response
     * @param abTestGroupIdentifier
     *            collects the AB test and AB test group IDs
     * @return <code>true</code> if the parameter was handled
     */
    private boolean handleParameter( String parameterName,
                                     String parameterValue,
                                     Session session,
                                     EffectiveContext context,
                                     HttpServletResponse response, ABTestGroupIdentifier abTestGroupIdentifier )
    {
        EffectiveContext.Key contextKey = contextKey(parameterName);
        if (contextKey == null)
        {
            return false;
        }

        // On production instances these parameters are reported as handled, so they are removed
        // from the parameter map. They never change the session or context there.
        if ( ServerEnvironment.getInstance().getInstanceType() == InstanceType.PRODUCTION )
        {
            return true;
        }

        if (EffectiveContext.Key.SITE_DATE.equals(contextKey))
        {
            handleSiteDate(parameterValue, session, context, response);
        }
        else if (EffectiveContext.Key.PREVIEW_ID.equals(contextKey))
        {
            handlePreviewID(parameterValue, session, context, response);
        }
        else if (EffectiveContext.Key.SOURCE_CODE.equals(contextKey))
        {
            handleSourceCode(parameterValue, session, context, response);
        }
        else if (EffectiveContext.Key.CUSTOMER_GROUP.equals(contextKey))
        {
            handleCustomerGroup(parameterValue, session, context, response);
        }
        else if (EffectiveContext.Key.ABTEST.equals(contextKey))
        {
            abTestGroupIdentifier.testID = parameterValue;
        }
        else if (EffectiveContext.Key.ABTEST_GROUP.equals(contextKey))
        {
            abTestGroupIdentifier.groupID = parameterValue;
        }
        return true;
    }

    /**
     * Returns the {@link EffectiveContext.Key} relying under the request
     * parameter name.
     * 
     * @param parameterName
     *            the HTTP request parameter name
     * @return the key or <code>null</code> if the parameter name is unknown
     */
    private EffectiveContext.Key contextKey( String parameterName )
    {
        return PARAMETER_KEY_MAP.get(parameterName);
    }

    /**
     * @param parameterValue
     *            the site date request parameter value
     * @param session
     *            the session to store information into
     * @param context
     *            the context to store information into
     * @param response
     *            the HTTP response
     */
    private void handleSiteDate( String parameterValue,
                                 Session session,
                                 EffectiveContext context,
                                 HttpServletResponse response )
    {
        Date siteDate;
        // An empty value clears the site date override. An unparseable value is logged and leaves
        // the context unchanged.
        if (StringUtils.isEmpty(parameterValue))
        {
            siteDate = null;
        }
        else
        {
            // The value must follow yyyyMMddHHmm and is read in the session's site time zone. A
            // new formatter is built per call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat format = new SimpleDateFormat( DATE_FORMAT_PATTERN);
            format.setTimeZone(session.getSiteTimeZone());

            try
            {
                siteDate = format.parse(parameterValue);
            }
            catch (ParseException ex)
            {
                Logger.log(LogScope.ERROR,
                           "core",
                           this,
                           "Error parsing override site date/time",
                           ex);
                return;
            }
        }
        context.setSiteDate(siteDate);
    }

    /**
     * @param parameterValue
     *            the obfuscated preview request parameter value
     * @param session
     *            the session to store information into
     * @param context
     *            the context to store information into
     * @param response
     *            the HTTP response
     */
    private void handlePreviewID( String parameterValue,
                                  Session session,
                                  EffectiveContext context,
                                  HttpServletResponse response )
    {
        // A value that cannot be decrypted or split into 3 or 4 tokens gives null. It is logged,
        // and the context is not modified.
        Preview p = deobfuscatePreview(parameterValue);
        if ( p == null )
        {
            Logger.log(LogScope.WARN, "core", this, "Could not decrypt preview configuration: " + parameterValue);
            return;
        }

        if ( p.isDefaultDuration() )
        {
            context.setPreviewID(p.type, p.id);
        }
        else
        {
            context.setPreviewID(p.type, p.id, p.duration.intValue());
        }
    }

    /**
     * @param parameterValue
     *            the source code request parameter value
     * @param session
     *            the session to store information into
     * @param context
     *            the context to store information into
     * @param response
     *            the HTTP response
     */
    private void handleSourceCode( String parameterValue,
                                   Session session,
                                   EffectiveContext context,
                                   HttpServletResponse response )
    {
        // Source codes apply to storefront sites only. Elsewhere the parameter is consumed without
        // effect.
        if ( !DomainProvider.getInstance().isStorefrontSite() )
        {
            // nothing to do - that is storefront only
            return;
        }

        Domain domain = SourceCodeDomainProvider.getDomain();

        // An empty value removes the source code. sourceCodeHandler must be set through its setter
        // before any source code parameter arrives.
        if ( StringUtils.isEmpty(parameterValue) )
        {
            sourceCodeHandler.removeSourceCode(domain, response, session);
        }
        else
        {
            try
            {
                sourceCodeHandler.applySourceCode(domain, response, session, parameterValue);
            }
            catch (InactiveCodeException e)
            {
                // expected
            }
            catch ( CodeNotFoundException e )
            {
                // expected
            }
        }
    }

    /**
     * Handles customer group previewing.
     * <p>
     * Unrecognized CSV content, unknown customer group IDs or an empty
     * parameter value reset the preview customer groups.
     * </p>
     * 
     * @param parameterValue
     *            the customer group CSV content
     * @param session
     *            the session to store information into
     * @param context
     *            the context to store information into
     * @param response
     *            the HTTP response
     */
    private void handleCustomerGroup( String parameterValue,
                                      Session session,
                                      EffectiveContext context,
                                      HttpServletResponse response )
    {
        DomainProvider domainProvider = DomainProvider.getInstance();
        // Non-storefront sites return before the reset below, so the stored preview customer
        // groups stay as they were.
        if ( !domainProvider.isStorefrontSite() )
        {
            return;
        }

        String customerGroupIDs = null;

        if ( StringUtils.isNotEmpty(parameterValue) )
        {
            CSVReader csvReader = new CSVReader(new StringReader(parameterValue));
            try
            {
                // Only the first CSV record is read. For example "A,\"B C\"" yields the IDs A and
                // "B C".
                String[] decodedCustomerGroupIDs = csvReader.readNext();
                if ( decodedCustomerGroupIDs != null && decodedCustomerGroupIDs.length > 0 )
                {
                    Domain siteDataDomain = domainProvider.getSiteDataDomain();
                    CustomerGroupMgr cgMgr = (CustomerGroupMgr) NamingMgr.getInstance().lookupManager(
                                                                                                      "CustomerGroupMgr");
                    boolean missingGroup = false;
                    // Every ID must resolve in the site data domain. One unknown ID rejects the
                    // whole list, so "A,X" with X unknown resets the preview groups.
                    for ( String customerGroupID : decodedCustomerGroupIDs )
                    {
                        CustomerGroup cg = cgMgr.getCustomerGroup(customerGroupID, siteDataDomain);
                        missingGroup |= cg == null;
                    }
                    if ( !missingGroup )
                    {
                        // The raw parameter string is stored, not the parsed IDs, so the context
                        // holds the CSV text as received.
                        customerGroupIDs = parameterValue;
                    }
                }
            }
            catch ( IOException ignored )
            {
                // ignored - invalid customer group definition
            }
        }

        // Personalization data is cleared only when the stored value changes. The null-safe
        // comparison treats a repeated reset as no change.
        String lastPreviewCustomerGroupIDs = context.getPreviewCustomerGroupIDs();
        context.setPreviewCustomerGroupIDs(customerGroupIDs);
        if ( !ObjectUtils.equals(customerGroupIDs,
                                lastPreviewCustomerGroupIDs) )
        {
            session.clearPersonalizationData();
        }
    }

    /*
     * Takes the ABTest and ABTest Group (a.k.a. Segment) from the request and stores them into the
     * effective context to override the AB Test Group Assignment.
     * 
     * If neither is provided, the AB test preview is switched off. If only one of them is provided,
     * an error is logged and the context is left as is.
     */
    private void handleABTestPreview( Session session,
                                      EffectiveContext context,
                                      HttpServletResponse response,
                                      ABTestGroupIdentifier groupIdentifier )
    {

        boolean isPreviewABTestGroup = false;
        // If neither ID is given, the AB test preview is switched off and the stored identifier is
        // left untouched.
        if ( groupIdentifier.testID == null && groupIdentifier.groupID == null )
        {
            groupIdentifier = null;
        }
        else if ( groupIdentifier.testID == null || groupIdentifier.groupID == null )
        {
            Logger.log(LogScope.ERROR,
                       "core",
                       this,
                       String.format("Error getting override ab test information abTestName <%s> and abTestGroupName <%s>",
                                     groupIdentifier.testID,
                                     groupIdentifier.groupID));
            return;
        }
        else
        {
            isPreviewABTestGroup = true;
        }

        context.setPreviewABTest(isPreviewABTestGroup);
        if ( isPreviewABTestGroup )
        {
            ABTestGroupIdentifier lastPreviewABTestGroupIdentifier = context.getPreviewABTestGroupIdentifier();
            context.setPreviewABTestGroupIdentifier(groupIdentifier);
            // Personalization data is cleared only when the test and segment pair differs from the
            // one stored before.
            if ( !ObjectUtils.equals(groupIdentifier,
                                    lastPreviewABTestGroupIdentifier) )
            {
                session.clearPersonalizationData();
            }
        }

    }

    /**
     * Calls {@link #obfuscatePreview(String, String, Integer)} using default
     * setings.
     * 
     * @param type
     *            the preview type
     * @param id
     *            the preview ID
     * @return the obfuscated preview key representing the stored settings
     */
    public static String obfuscatePreview( String type, String id )
    {
        // No duration is encoded, which gives the three-token form.
        return obfuscatePreview(type, id, null);
    }

    /**
     * Obfuscates preview settings into a unique {@link String} representing the
     * settings.
     * <p>
     * Currently it simply <em>encrypts</em> the given settings using a
     * constant key and some additinal salt.
     * </p>
     * <p>
     * <b>As result, the method is <em>not</em> a valid security measurement and
     * security by obscurity!</b>
     * </p>
     * 
     * @param type
     *            the preview type
     * @param id
     *            the preview ID
     * @param duration
     *            the preview duration (optional)
     * @return the obfuscated preview key representing the stored settings
     */
    public static String obfuscatePreview( String type, String id, Integer duration )
    {
        // The salt is the clock's last four decimal digits, 0 to 9999. For example 1234567 ms
        // gives 4567. It only varies the encrypted key and is dropped again on decoding as token
        // 0.
        long salt = System.currentTimeMillis() % 10000;
        // The plain text is "salt|type|id" or "salt|type|id|duration", for example
        // "4567|page|42|30". Decoding accepts only 3 or 4 tokens, so a type or ID containing '|'
        // cannot be read back.
        String clearText = salt + "|" + type + "|" + id;

        if ( duration != null )
        {
            clearText += "|" + duration;
        }

        String encryptedPreview;
        try
        {
            // An encryption failure is logged and yields null instead of a key, so callers must
            // handle null.
            encryptedPreview = EncryptionUtils.encrypt(OBFUSCATION_KEY_CHARS, clearText, OBFUSCATION_ALGORITHM);
        }
        catch (GeneralSecurityException ex)
        {
            Logger.log(LogScope.ERROR,
                       "core",
                       EffectiveContextHttpParameterAdapter.class,
                       "Security error obfuscating preview",
                       ex);
            return null;
        }

        // Only the part after the first ':' of the encrypted value is returned. Without a ':' the
        // whole value is returned.
        int index = encryptedPreview.indexOf(":");

        return index == -1 ? encryptedPreview : encryptedPreview.substring(index + 1);
    }

    /**
     * Deobfuscates previews key into a settings.
     * <p>
     * <b>As result, the method is <em>not</em> a valid security measurement and
     * security by obscurity!</b>
     * </p>
     * 
     * @param obfuscatedPreview
     *            the obfuscated preview
     * @return the settings or <code>null</code> on error
     */
    private static Preview deobfuscatePreview( String obfuscatedPreview )
    {
        if ( obfuscatedPreview == null )
        {
            return null;
        }

        String clearText;
        try
        {
            clearText = EncryptionUtils.decrypt(OBFUSCATION_KEY_CHARS, obfuscatedPreview, OBFUSCATION_ALGORITHM);
        }
        catch (GeneralSecurityException ex)
        {
            Logger.log(LogScope.ERROR,
                       "core",
                       EffectiveContextHttpParameterAdapter.class,
                       "Security error obfuscating preview",
                       ex);
            return null;
        }

        // String.split drops trailing empty tokens, so "4567|page|" gives two tokens and yields
        // null.
        String[] tokens = clearText.split("\\|");
        if (tokens == null)
        {
            return null;
        }

        // Token 0 is the salt and is ignored. Three tokens mean the default duration, four mean an
        // explicit one, and any other count yields null.
        if (tokens.length == 3)
        {
            return new Preview(tokens[1], tokens[2]);
        }
        else if (tokens.length == 4)
        {
            // A non-numeric duration, such as "4567|page|42|abc", is logged and the whole preview
            // is rejected.
            try
            {
                return new Preview(tokens[1], tokens[2], Integer.valueOf(Integer.parseInt(tokens[3])));
            }
            catch (RuntimeException ex)
            {
                Logger.log(LogScope.WARN,
                           "core",
                           EffectiveContextHttpParameterAdapter.class,
                           "Error parsing preview duration: " + tokens[3]);
                return null;
            }
        }

        return null;
    }

    /**
     * Builds the HTTP request parameter -> {@link EffectiveContext.Key} map.
     * 
     * @see #PARAMETER_KEY_MAP
     */
    private static HashMap<String, EffectiveContext.Key> createParameterKeyMap()
    {
        // Only names in this map are treated as context parameters. All other request parameters
        // are left to the caller.
        HashMap<String, EffectiveContext.Key> map = new HashMap<String, EffectiveContext.Key>();
        map.put(SITE_DATE_PARAMETER_NAME, EffectiveContext.Key.SITE_DATE);
        map.put(PREVIEW_ID_PARAMETER_NAME, EffectiveContext.Key.PREVIEW_ID);
        map.put(SOURCE_CODE_PARAMETER_NAME, EffectiveContext.Key.SOURCE_CODE);
        map.put(CUSTOMER_GROUP_PARAMETER_NAME, EffectiveContext.Key.CUSTOMER_GROUP);
        map.put(ABTEST_PARAMETER_NAME, EffectiveContext.Key.ABTEST);
        map.put(ABTEST_GROUP_PARAMETER_NAME, EffectiveContext.Key.ABTEST_GROUP);

        return map;
    }

    /**
     * Preview settings
     */
    private static class Preview
    {
        private String  type;

        private String  id;

        private Integer duration;

        public Preview( String type, String id )
        {
            this(type, id, null);
        }

        public Preview( String type, String id, Integer duration )
        {
            setType(type);
            setID(id);
            setDuration(duration);
        }

        public void setType( String newType )
        {
            if ( newType == null )
            {
                // Type and ID are mandatory, while duration may be null.
                throw new IllegalArgumentException("Preview type is null");
            }

            this.type = newType;
        }

        public void setID( String newID )
        {
            if ( newID == null )
            {
                throw new IllegalArgumentException("Preview ID is null");
            }

            this.id = newID;
        }

        public void setDuration( Integer newDuration )
        {
            this.duration = newDuration;
        }

        /**
         * A null duration means none was encoded, so the two-argument preview setter is used.
         */
        public boolean isDefaultDuration()
        {
            return duration == null;
        }
    }
}
