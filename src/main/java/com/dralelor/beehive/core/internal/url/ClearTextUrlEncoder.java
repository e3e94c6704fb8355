package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.url.ClearTextUrlCallback;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.foundation.url.HTTPUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * ClearTextUrlEncoder
 * <p/>
 * Encodes pipeline URLs as clear text URLs, following the rules configured in cleartexturl.properties.
 */
public class ClearTextUrlEncoder extends StandardURLEncoderImpl {

    /**
     * Rule keys are built from this prefix, an index and a suffix, e.g.
     * "dralelor.cleartexturl.1.extension".
     */
    private static final String PROPERTY_PREFIX = "dralelor.cleartexturl.";

    /**
     * Besides letters and digits, only these characters may appear in a parameter value; any other
     * character makes the rule skip.
     */
    private static final String paramAllowed = "-.,_#<>%$: '=";

    /**
     * Keyed by pipeline name; each list holds rules in index order, and encode uses the first rule
     * whose parameters all match.
     */
    private final HashMap<String, List<RewriteInfo>> mappings = new HashMap<String, List<RewriteInfo>>();

    /**
     * Used when the blank substitute preference is missing, has the wrong type or is empty.
     */
    public static final String DEFAULT_BLANK_SUBSTITUTE = "%20";

    // instantiate the encoder
    private static final SEOEncodingUtils urlEncoder = new SEOEncodingUtils();

    /**
     * Reads the rewrite rules from cleartexturl.properties.
     */
    public void init() {
        // delegate to superclass
        super.init();

        // read the properties
        try {
            // get the settings file
            String configPath = FileUtils.getFileFromSystemSettingsAsString("cleartexturl.properties");
            Properties properties = new Properties();
            properties.load(new FileInputStream(configPath));

            // read keys in order until its not available anymore
            for(int i = 0;;) {
                // next index
                ++i;
                // new rewrite
                RewriteInfo rewrite = new RewriteInfo();

                // fetch extension
                String ext = properties.getProperty(PROPERTY_PREFIX + i + ".extension");
                // Numbering starts at 1 and stops at the first index without an extension, so a
                // gap in the numbering ends reading and later rules are ignored.
                if(ext == null) break;
                 rewrite.extension = ext;
                // fetch params
                String params = properties.getProperty(PROPERTY_PREFIX + i + ".params");
                if(params != null) {
                    // Parameter names are separated by single whitespace characters.
                    rewrite.params = params.split("\\s");
                }
                else {
                    // A rule without params matches any parameter set for its pipeline.
                    rewrite.params = new String[0];
                }
                // fetch pipeline
                rewrite.pipeline = properties.getProperty(PROPERTY_PREFIX + i + ".pipeline");

                // fetch the class name of the callback
                String callback = properties.getProperty(PROPERTY_PREFIX + i + ".callback");
                // A rule without a pipeline or callback is logged and skipped, but reading
                // continues with the next index because its extension was present.
                if(rewrite.pipeline == null || callback == null) {
                    Logger.log(LogScope.ERROR, "core", this, "'pipeline' or 'callback' missing for clear text url '" + i + "'");
                    continue;
                }

                // resolve the class
                try {
                    // The callback class needs an accessible no-arg constructor; one instance is
                    // created here and shared by all encode calls.
                    Class callbackClass = Class.forName(callback);
                    // create the new callback
                    try {
                        rewrite.callback = (ClearTextUrlCallback) callbackClass.newInstance();

                        // insert the rule
                        List<RewriteInfo> list = mappings.get(rewrite.pipeline);
                        // The first rule for a pipeline creates its list; later rules for it are
                        // appended behind.
                        if(list == null) {
                            list = new ArrayList<RewriteInfo>();
                            mappings.put(rewrite.pipeline, list);
                        }
                        // append to list
                        list.add(rewrite);
                    }
                    catch(ClassCastException exc) {
                        Logger.log(LogScope.ERROR, "core", this, "callback class not a ClearTextUrlCallback interface for '" + i + "'");
                    }
                    catch(InstantiationException exc) {
                        Logger.log(LogScope.ERROR, "core", this, "error while instantiating '" + callback + "'");
                    }
                    catch(IllegalAccessException exc) {
                        Logger.log(LogScope.ERROR, "core", this, "illegal access while instantiating '" + callback + "'");
                    }
                }
                catch(ClassNotFoundException exc) {
                    Logger.log(LogScope.ERROR, "core", this, "callback class not found for clear text url '" + i + "'");
                }
            }

        }
        catch(IOException ignore) {
            // Rules loaded before the failure stay; with none loaded, every encode falls back to
            // the superclass.
            Logger.log(LogScope.ERROR, "core", this, "can't read cleartexturl.properties");
        }
    }

    public String encode(String protocol, String host, int port, URLAction action, URLParameterSet urlParams) {
        // only supported for pipeline actions
        if(!(action instanceof URLPipelineAction))
            return super.encode(protocol, host, port, action, urlParams);

        // pipeline related
        String pipeline = ((URLPipelineAction)action).getPipeline();
        String domain   = ((URLPipelineAction)action).getDomain();

        // get the domain
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        StorefrontURLMgr storefrontURLMgr = (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");

        // skip if storefront urls are enabled for the site data domain
        Domain siteDomain = domainMgr.getDomainByName(domain);
        Domain siteDataDomain = null;

        if (siteDomain != null) {
            siteDataDomain = DomainProvider.getSiteDataDomain(siteDomain);
        }

        // Storefront URLs take precedence over clear text URLs for the site.
        if (siteDataDomain != null && storefrontURLMgr.isStorefrontURLsEnabled(siteDataDomain)) {
            return super.encode(protocol, host, port, action, urlParams);
        }

        // skip if the host is not an alias of the domain
        if(!isHostInAliasesForDomain(domain, host)) {
            // Clear text URLs are only built for hosts registered as aliases of the action's
            // domain; a null domain or unknown host falls back.
            return super.encode(protocol, host, port, action, urlParams);
        }

        // fetch the parameters
        HashMap<String, String> paramMap = new HashMap<String, String>(5);
        // A later parameter with the same name overwrites an earlier one in paramMap.
        if(urlParams != null) {
            Iterator<URLParameter> iter = urlParams.getURLParameters();
            while (iter.hasNext()) {
                URLParameter urlParam = iter.next();
                paramMap.put(urlParam.getName(), urlParam.getValue());
            }
        }

        // check for pipeline
        List<RewriteInfo> list = mappings.get(pipeline);
        if(list == null) return super.encode(protocol, host, port, action, urlParams);

        // check all rules
        RewriteInfo rewrite = null;
        // Labeled so that a failed check abandons only the current rule and moves on to the next.
        next: for (RewriteInfo rewriteEntry : list) {
            // check that all parameter exist for the rewrite
            for(int i = 0; i < rewriteEntry.params.length; i++) {
                String name = rewriteEntry.params[i];
                // get parameter value
                String value = paramMap.get(name);
                // A missing parameter disqualifies the rule.
                if(value == null) {
                    continue next;
                }
                // assert valid characters
                for(int j = 0; j < value.length(); j++) {
                    char c = value.charAt(j);
                    if(!isAllowed(c, paramAllowed)) continue next;
                }
            }

            rewrite = rewriteEntry;
            break;
        }

        if(rewrite == null) return super.encode(protocol, host, port, action, urlParams);

        // get the clear text
        String urlText = rewrite.callback.getClearText(domain, pipeline, ((URLPipelineAction)action).getLocale(), paramMap);
        // The callback can decline a URL by returning null.
        if(urlText == null) return super.encode(protocol, host, port, action, urlParams);

        // build the url
        StringBuilder buffer = new StringBuilder(512);

        buffer.append(protocol);
        buffer.append("://");
        buffer.append(host);
        // The default port of the scheme is omitted; any other port is written out.
        if(("http".equals(protocol) && 80 == port) || ("https".equals(protocol) && 443 == port)) {
            // port standard
        }
        else {
            buffer.append(':');
            buffer.append(port);
        }
        buffer.append('/');

        // url encode the text
        String bs = getBlankSubstitute();
        // An empty preference value also falls back to "%20".
        buffer.append(urlEncoder.encodeFull(urlText, StringUtils.isEmpty(bs) ? DEFAULT_BLANK_SUBSTITUTE : bs));
        buffer.append('/');

        // append the parameters
        if(rewrite.params != null && urlParams != null) {
            // for any removal we need to clone the parameter set
            urlParams = urlParams.clone();

            // Values follow in rule order, each followed by a comma; consumed parameters are
            // removed from the clone so they are not repeated in the query, and the caller's set
            // is left unchanged.
            for(int i = 0; i < rewrite.params.length; i++) {
                String name = rewrite.params[i];
                // get parameter value
                String value = paramMap.get(name);

                // append to buffer
                HTTPUtils.encodePathInfo(value, buffer);
                buffer.append(',');

                // remove them from params
                urlParams.removeURLParameter(name);
            }
        }

        // locale
        buffer.append(((URLPipelineAction)action).getLocale());
        // The locale and extension are joined by a comma, and ".html" is appended.
        buffer.append(',');

        // extension
        buffer.append(rewrite.extension);
        buffer.append(".html");

        // remaining parameters
        if(urlParams != null && !urlParams.isEmpty()) {
            // Only parameters not consumed by the rule remain here.
            buffer.append('?');
            urlParams.toStringBuffer(buffer);
        }

        // done
        return buffer.toString();
    }

    /**
     * Asserts if the character is allowed. Valid characters are letters, digits and all entries of the
     * non alphanumerics string.
     *
     * @param c the character to check
     * @param nonAlphaAllowed list of allowed non alphanumeric characters
     * @return the character is valid
     */
    private static boolean isAllowed(char c, String nonAlphaAllowed) {
        // check for alpha numeric
        if(Character.isLetterOrDigit(c)) return true;
        // check against allowed listed
        return nonAlphaAllowed.indexOf(c) >= 0;
    }

    /**
     * returns the blank substitute !
     */
    public static String getBlankSubstitute() {
        // get the preference manager
        PreferenceMgr prefMgr = (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");
        // get the preference domain for the current scope
        Domain preferenceDomain = DomainProvider.getInstance().getSitePreferenceDomain();

        // get the preference
        try {
            // The stored value may be empty; encode replaces an empty value with the default.
            return prefMgr.getStringPreference("DefaultPageURLBlankSubstitute", preferenceDomain);
        }
        catch(PreferenceNotFoundException exc) {
            return DEFAULT_BLANK_SUBSTITUTE;
        }
        catch(ValueTypeViolationException exc) {
            return DEFAULT_BLANK_SUBSTITUTE;
        }
    }

    /**
     * Returns TRUE, if the hostName is registered as an alias of the given domain.
     *
     * @param domainId      the name of the domain
     * @param hostName      the name of the host to check against
     *
     * @return TRUE, if the specified host name is in use as a domain alias for the given domain
     */
    private boolean isHostInAliasesForDomain(String domainId, String hostName) {
        if(domainId == null) return false;

        // lookup the domain
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        Domain domain = domainMgr.getDomainByName(domainId);
        if(domain == null) return false;

        // check for aliases
        String[] aliases = domain.getDomainAliasNames();
        if(aliases == null || aliases.length <= 0) return false;

        // check for matching alias
        if(hostName == null || hostName.length() <= 0) return false;
        for(int i = 0; i < aliases.length; i++) {
            if(aliases[i] == null) continue;
            // Host names match aliases case-insensitively.
            if(aliases[i].equalsIgnoreCase(hostName)) return true;
        }

        // no alias matches
        return false;
    }

    /**
     * A single clear text rewrite rule.
     */
    static class RewriteInfo {
        String              pipeline;
        String[]            params;
        String              extension;
        ClearTextUrlCallback callback;
    }
}
