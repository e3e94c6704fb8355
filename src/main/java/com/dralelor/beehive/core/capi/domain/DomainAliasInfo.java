package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.foundation.util.URLUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines a domain alias for a site or a unit. The alias holds its name, an optional host, user agent keys and the
 * default redirect target (path, or pipeline, node, locale and parameters).
 */
public class DomainAliasInfo
{

    // default DomainAliasInfo instance
    public static final DomainAliasInfo DEFAULT = new DomainAliasInfo( null, null, null, null );

    // The name of this alias.
    private final String name;

    // The hostname of this alias. This reference is used for the redirect URL.
    private final String host;

    // The array of user agent keys for this alias.
    private final String[] userAgentKeys;

    // The default locale of this alias.
    private String locale = null;

    // The default pipeline of this alias.
    private String pipeline = null;

    // The node of this alias.
    private String node = null;

    // The parameters of this alias.
    private final Map<String, String> params;

    // cached hashcode
    private int hashcode = 0;

    /**
     * Not part of equals or hashCode, so two aliases that differ only in path compare as equal.
     */
    private final String path;

    /**
     * Stores the given references as passed, including the userAgentKeys array and the params map.
     */
    public DomainAliasInfo( String name, String[] userAgentKeys,
                            String host, String pipeline,
                            String node, String locale,
                            Map<String, String> params, String path)
    {
        this.name = name;
        this.host = host;
        this.userAgentKeys = userAgentKeys;
        this.locale = locale;
        this.pipeline = pipeline;
        this.node = node;
        this.params = params;
        this.path = path;
    }

    public DomainAliasInfo( String locale, String pipeline,
                            String node, Map<String, String> params )
    {
        // Name, host, user agent keys and path stay null; buildRedirectURL returns null for such
        // an info because it has no host.
        this( null, null, null, pipeline, node, locale, params, null );
    }

    public static DomainAliasInfo createHostRedirect( String name,
                                                      String[] userAgentKeys, String host, String path )
    {
        // Path-only host redirect: pipeline stays null, so buildRedirectURL takes the path branch
        // when the path is non-empty.
        return new DomainAliasInfo( name, userAgentKeys, host, null, null, null, null, path );
    }

    public static DomainAliasInfo createHostRedirect( String name,
                                                      String[] userAgentKeys, String host, String pipeline,
                                                      String node, String locale, Map<String, String> params )
    {
        return new DomainAliasInfo( name, userAgentKeys, host, pipeline, node, locale,
                                    params, null );
    }

    public static DomainAliasInfo createLocalRedirect( String name,
                                                       String[] userAgentKeys, String path )
    {
        // Local redirect: host is null, so buildRedirectURL returns null and the redirect must be
        // resolved on the current host.
        return new DomainAliasInfo( name, userAgentKeys, null, null, null, null, null, path );
    }

    public static DomainAliasInfo createLocalRedirect( String name,
                                                       String[] userAgentKeys, String pipeline,
                                                       String node, String locale,
                                                       Map<String, String> params )
    {
        return new DomainAliasInfo( name, userAgentKeys, null, pipeline, node, locale,
                                    params, null );
    }

    /**
     * @return The alias name, can be null.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return Returns the host name, can be null.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @return Returns the user agent keys, can be null.
     */
    public String[] getUserAgentKeys()
    {
        return userAgentKeys;
    }

    /**
     * @return Returns the path, can be null.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * @return Returns the locale name, can be null.
     */
    public String getDefaultLocale()
    {
        return locale;
    }

    /**
     * @return Returns the pipeline name, can be null.
     */
    public String getDefaultPipeline()
    {
        return pipeline;
    }

    /**
     * @return Returns the node name, can be null.
     */
    public String getDefaultNode()
    {
        return node;
    }

    /**
     * @return Returns the map of parameters, can be null.
     */
    public Map<String, String> getDefaultParameter()
    {
        return params;
    }

    /**
     * Compares the contents of given alias with this.
     * @return true if equal, otherwise false.
     */
    @Override
    public boolean equals( Object obj )
    {
        // Only the DomainAliasInfo type is checked, so a subclass instance can equal a base
        // instance. userAgentKeys is compared element by element.
        if ( obj instanceof DomainAliasInfo )
        {
            DomainAliasInfo d = (DomainAliasInfo) obj;
            EqualsBuilder bldr = new EqualsBuilder();
            bldr.append( name, d.name );
            bldr.append( host, d.host );
            bldr.append( userAgentKeys, d.userAgentKeys );
            bldr.append( locale, d.locale );
            bldr.append( pipeline, d.pipeline );
            bldr.append( node, d.node );
            bldr.append( params, d.params );

            return bldr.isEquals();
        }
        return false;
    }

    /**
     * Computes a hashcode which matches the equals method.
     * @return The hashcode.
     */
    @Override
    public int hashCode()
    {
        // Zero means not yet computed. A real hash of 0 is recomputed on every call but stays
        // correct.
        if ( 0 == hashcode )
        {
            HashCodeBuilder bldr = new HashCodeBuilder();
            bldr.append( name );
            bldr.append( host );
            bldr.append( locale );
            bldr.append( pipeline );
            bldr.append( node );

            if ( null != params )
            {
                // The result depends on the map's entry order, so equal maps with different
                // iteration order can give different hashes.
                for (Map.Entry<String, String> e : params.entrySet())
                {
                    bldr.append( e.getKey() );
                    bldr.append( e.getValue() );
                }
            }

            if ( null != userAgentKeys )
            {
                for (int i = 0; i < userAgentKeys.length; i++)
                    bldr.append( userAgentKeys[i] );
            }

            // Cached once; fields it reads must not change after the first call.
            hashcode = bldr.hashCode();
        }
        return hashcode;
    }

    /**
     * Build a redirect URL from this info.
     * @param site
     * @return url or null
     */
    public String buildRedirectURL( String site )
    {
        // Redirect URLs always need a host; local redirects yield null.
        if ( null == getHost() )
            return null;

        if ( StringUtils.isEmpty( getDefaultPipeline() ) && !StringUtils.isEmpty( getPath() ) )
        {
            final StringBuilder url = new StringBuilder();
            url.append( "http://" ).append( getHost() );
            if ( !getPath().startsWith( "/" ) )
                url.append( "/" );
            url.append( getPath() );
            return url.toString();
        }

        String action;
        // No pipeline gives "Default-Start". Pipeline "Cart" with no node gives "Cart-Start"; with
        // node "Show" it gives "Cart-Show".
        if ( StringUtils.isEmpty( getDefaultPipeline() ) )
            action = "Default-Start";
        else
            action = getDefaultPipeline() + "-"
                     + ( StringUtils.isEmpty( getDefaultNode() ) ? "Start"
                         : getDefaultNode() );

        URLParameterSet params = null;
        // A null map means no parameters, while an empty map gives an empty parameter set.
        if ( null != getDefaultParameter() )
        {
            params = new URLParameterSet();
            for (Map.Entry<String, String> e : getDefaultParameter().entrySet())
                params.addURLParameter( e.getKey(), e.getValue() );
        }

        final String url = URLUtils.url( "http", getHost(), null,
            new URLPipelineAction( action, null, site, getDefaultLocale() ), params ).toString();
        return url;
    }
}
