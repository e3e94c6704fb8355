/*
 * Resolves a request to a target URL for one site, using the rule container that the reader
 * returns for that site, and tries keyed lookups before regex patterns. The lookups run in a fixed
 * order: exact match with and without host, then prefix match with and without host, then suffix
 * match on the reversed relative URL, then the exact and suffix lookups again with the query
 * string cut off, and last each rule pattern in list order; the first hit wins. Every stage tries
 * the case-sensitive map before the case-insensitive one. The chosen mapping's template then
 * builds either a pipeline URL from generated parameters or a static path under the site's static
 * prefix.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.url.URLCompositionAdapter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.TreeMap;

/**
 * Applies URL mapping rules of a site to the request information of a mapping context and
 * returns the resulting target URL.
 */
public final class URLMapper
{
    private final String siteName;
    /**
     * Each mapper owns its reader, and match asks it for the site's container on every call rather
     * than keeping the container in a field.
     */
    private final MappingReader reader = new MappingReader();

    /**
     * Shared by every URLMapper rather than held per site; it is passed to the reader on each
     * match call, so a change affects the next lookup of all mappers.
     */
    private static boolean checkAlways = false;

    /**
     * INTERNAL USE ONLY
     */
    public static void __setCheckAlways( boolean flag )
    {
        checkAlways = flag; 
    }

    /**
     * Construct a URLMapper for the specified site. The site context is important because mapping rules are defined per site
     * and each site receives a unique set of rules.
     */
    public URLMapper( String siteName )
    {
        this.siteName = siteName;
    }

    /**
     * Attempt to match the information in the specified mapping context against all available mapping rules. First, the method
     * applies a set of mapping heuristics to the specified request parameters. If a match cannot be identified, the method
     * applies all available rules to the request parameters.
     *
     * @return String The target URL or <tt>null</tt> if no match was found.
     */
    public String match( MappingContext context )
    {
        // Fetched anew per call; the container supplies all the keyed maps and the parallel
        // pattern and mapping lists used below.
        MappingContainer container = reader.readMappingRules (this.siteName, checkAlways);

        URLMapping urlMapping = null;

        // The lower-case variants are used only against the case-insensitive maps, so a key stored
        // there with any upper-case letter can never be hit.
        String origAbsURL = context.getOriginalAbsoluteURL();
        String lowerOrigAbsURL = context.getLowerCaseOriginalAbsoluteURL();
        String origRelURL = context.getOriginalRelativeURL();
        String lowerOrigRelURL = context.getLowerCaseOriginalRelativeURL();

        /**
         * Request contains the host name, e.g. http://www.mysite.example/test?id=1234
         */

        // 1.1. /HashMap<String,URLMapping>/ match with host name
        urlMapping = container.getAbsoluteMap().getCaseSensitiveMap().get( origAbsURL );
        if ( urlMapping == null )
        {
            urlMapping = container.getAbsoluteMap().getCaseInsensitiveMap().get( lowerOrigAbsURL );
            // A case-insensitive hit in any stage 1 lookup reports
            // MATCH_CASE_INSENSITIVE_QUERYSTRING, the query-string-ignored stages below report
            // MATCH_CASE_INSENSITIVE, and case-sensitive hits report nothing.
            if ( urlMapping != null )
                context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING );
        }

        // 1.2. /HashMap<String,URLMapping>/ match without host name
        if ( urlMapping == null )
        {
            // Tried only after both absolute lookups miss, so an absolute key wins over a relative
            // key for the same request.
            urlMapping = container.getRelativeMap().getCaseSensitiveMap().get( origRelURL );
            if ( urlMapping == null )
            {
                urlMapping = container.getRelativeMap().getCaseInsensitiveMap().get( lowerOrigRelURL );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING );
            }
        }

        // 1.3. /TreeMap<String,URLMapping>/ match with host name
        if ( urlMapping == null )
        {
            // These casts hold only because the wildcard caches are built with the TreeMap option;
            // floorKey is not available on a plain Map.
            TreeMap<String,URLMapping> cs = ( TreeMap<String,URLMapping> )container.getRightWcAbsoluteMap().getCaseSensitiveMap();
            TreeMap<String,URLMapping> cis = ( TreeMap<String,URLMapping> )container.getRightWcAbsoluteMap().getCaseInsensitiveMap();
            String s = cs.floorKey( origAbsURL );
            if ( s != null && origAbsURL.startsWith( s ) )
                urlMapping = cs.get( s );

            // 1.3.1. /TreeMap<String,URLMapping>/ ((match with host name) & (case-insensitive))
            if ( urlMapping == null )
            {
                s = cis.floorKey( lowerOrigAbsURL );
                if ( s != null && lowerOrigAbsURL.startsWith( s ) )
                    urlMapping = cis.get( s );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING );
            }
        }

        // 1.4. /TreeMap<String,URLMapping>/ match without host name
        if ( urlMapping == null )
        {
            TreeMap<String,URLMapping> cs = ( TreeMap<String,URLMapping> ) container.getRightWcRelativeMap().getCaseSensitiveMap();
            TreeMap<String,URLMapping> cis = ( TreeMap<String,URLMapping> ) container.getRightWcRelativeMap().getCaseInsensitiveMap();
            String s = cs.floorKey( origRelURL );
            if ( s != null && origRelURL.startsWith( s ) )
                urlMapping = cs.get( s );

            // 1.4.1. /TreeMap<String,URLMapping>/ ((match without host name) & (case-insensitive))
            if ( urlMapping == null )
            {
                s = cis.floorKey( lowerOrigRelURL );
                if ( s != null && lowerOrigRelURL.startsWith( s ) )
                    urlMapping = cis.get( s );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING );
            }
        }

        // 1.5. /TreeMap<String,URLMapping>/ match with leading wildcard (keys are stored reversed)
        if ( urlMapping == null )
        {
            TreeMap<String,URLMapping> cs = ( TreeMap<String,URLMapping> ) container.getLeftWcMap().getCaseSensitiveMap();
            TreeMap<String,URLMapping> cis = ( TreeMap<String,URLMapping> ) container.getLeftWcMap().getCaseInsensitiveMap();
            // Reversing turns a suffix test into a prefix test: the stored key lmth. is the floor
            // of lmth.egap/a/, the reverse of /a/page.html, and that string starts with it, so any
            // path ending in .html matches.
            String revOrigURL = new StringBuilder ( origRelURL ).reverse().toString();
            String revLowerOrigURL = new StringBuilder ( lowerOrigRelURL ).reverse().toString();
            String s = cs.floorKey( revOrigURL );
            if ( s != null &&  revOrigURL.startsWith( s ) )
                urlMapping = cs.get( s );

            // 1.5.1. /TreeMap<String,URLMapping>/ ((match with leading wildcard) & (case-insensitive))
            if ( urlMapping == null )
            {
                s = cis.floorKey( revLowerOrigURL );
                if ( s != null && revLowerOrigURL.startsWith( s ) )
                    urlMapping = cis.get( s );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING );
            }
        }

        // 2.1. /HashMap<String,URLMapping>/ query string ignored match with host name
        if ( urlMapping == null )
        {
            origAbsURL = origAbsURL.split("[?]+")[0];
            lowerOrigAbsURL = lowerOrigAbsURL.split("[?]+")[0];

            urlMapping = container.getAbsoluteQSIgnoreMap().getCaseSensitiveMap().get( origAbsURL );
            if ( urlMapping == null )
            {
                urlMapping = container.getAbsoluteQSIgnoreMap().getCaseInsensitiveMap().get( lowerOrigAbsURL );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE );
            }
        }

        // 2.2. /HashMap<String,URLMapping>/ query string ignored match without host name
        if ( urlMapping == null )
        {
            origRelURL = origRelURL.split("[?]+")[0];
            lowerOrigRelURL = lowerOrigRelURL.split("[?]+")[0];

            urlMapping = container.getRelativeQSIgnoreMap().getCaseSensitiveMap().get( origRelURL );
            if ( urlMapping == null )
            {
                urlMapping = container.getRelativeQSIgnoreMap().getCaseInsensitiveMap().get( lowerOrigRelURL );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE );
            }
        }

        // 3. /TreeMap<String,URLMapping>/ query string ignored match with leading wildcard
        if ( urlMapping == null )
        {
            // Reached only after stage 2.2 has already cut these strings, so splitting again
            // leaves them unchanged.
            origRelURL = origRelURL.split("[?]+")[0];
            lowerOrigRelURL = lowerOrigRelURL.split("[?]+")[0];

            TreeMap<String,URLMapping> cs = ( TreeMap<String,URLMapping> ) container.getLeftWcQSIgnoreMap().getCaseSensitiveMap();
            TreeMap<String,URLMapping> cis = ( TreeMap<String,URLMapping> ) container.getLeftWcQSIgnoreMap().getCaseInsensitiveMap();
            String revOrigURL = new StringBuilder ( origRelURL ).reverse().toString();
            String revLowerOrigURL = new StringBuilder ( lowerOrigRelURL ).reverse().toString();
            String s = cs.floorKey( revOrigURL );
            if ( s != null &&  revOrigURL.startsWith( s ) )
                urlMapping = cs.get( s );

            // 3.1. /TreeMap<String,URLMapping>/ ((query string ignored match with leading wildcard) & (case-insensitive))
            if ( urlMapping == null )
            {
                s = cis.floorKey( revLowerOrigURL );
                if ( s != null &&  revLowerOrigURL.startsWith( s ) )
                    urlMapping = cis.get( s );
                if ( urlMapping != null )
                    context.notifyCaseSensitiveMatch( URLPattern.MATCH_CASE_INSENSITIVE );
            }
        }

        if ( urlMapping == null )
        {
            // Patterns and mappings are parallel lists: the pattern at index i selects the mapping
            // at the same index, and the first pattern that matches wins, so list order sets
            // priority. Patterns read the URLs from the context, not from the cut locals, so they
            // still see the query string.
            for ( int i = 0; i < container.getRulePatterns().size(); ++i )
            {
                URLPattern pattern = container.getRulePatterns().get ( i );
                if ( pattern.match( context ) )
                {
                    urlMapping = container.getRuleMappings().get( i );
                    break;
                }
            }
        }

        if ( urlMapping != null )
        {
            URLTemplate template = urlMapping.getURLTemplate();

            // A named encoding is set on the context before the template is evaluated; an
            // unsupported or malformed name is only logged, and the URL is still built.
            if ( urlMapping.getMappingOptions().getCharacterEncoding() != null )
            {
                try
                {
                    context.setCharacterEncoding( urlMapping.getMappingOptions().getCharacterEncoding() );
                }
                catch ( UnsupportedEncodingException unsupportedEncodingEx )
                {
                    Logger.log( LogScope.WARN, "core", null, "unsupported encoding specified for URL mapping: " + unsupportedEncodingEx.getMessage() );
                }
                catch ( IllegalCharsetNameException illegalCharsetNameEx )
                {
                    Logger.log( LogScope.WARN, "core", null, "invalid encoding specified for URL mapping: " + illegalCharsetNameEx.getMessage() );
                }
            }

            if ( template.isDynamic() )
            {
                URLCompositionAdapter urlComp = new URLCompositionAdapter();
                // The parameter set is null when the template yields no named parameters.
                String url = urlComp.createURL( template.getProtocol(), template.getHost(), null, template.getAction(), template.generateParameterSet( context ) );
                String trailer = template.generateTrailingString( context );
                if ( trailer != null )
                {
                    // The trailer comes from the template's unnamed last field; it is joined with
                    // '&' if the URL already has a query string and starts one otherwise, e.g.
                    // /p?x=1 plus a=b gives /p?x=1&a=b.
                    if ( url.indexOf( '?' ) >= 0 )
                        url += '&' + trailer;
                    else
                        url += '?' + trailer;
                }

                return url;
            }
            else
            {
                StringBuilder result = new StringBuilder( 500 );

                // Scheme and host are written only if the template sets at least one of them, and
                // the missing one is taken from the original request; with neither set the result
                // is a host-relative path.
                if ( template.getProtocol() != null || template.getHost() != null )
                {
                    result.append( template.getProtocol() != null ? template.getProtocol() : context.getOriginalProtocol() );
                    result.append( "://" );
                    result.append( template.getHost() != null ? template.getHost() : context.getOriginalHost() );
                }

                // Static URLs take the form prefix/site/unit/locale/path, with '-' for a missing
                // unit or locale, e.g. /on/dralelor.static/Shop/-/en/img/a.png.
                result.append( "/on/dralelor.static/" ).append( context.getRequestSite() ).append( "/" );  // TODO encoding?
                if ( template.getUnit() == null )
                    result.append( "-" );
                else
                    result.append( template.getUnit() ); // TODO encoding?

                result.append( "/" );

                if ( template.getLocale() == null )
                    result.append( "-" );
                else
                    result.append( template.getLocale() ); // TODO encoding?

                result.append( template.generatePath( context ) );

                return result.toString();
            }
        }
        else
            return null;
    }
}
