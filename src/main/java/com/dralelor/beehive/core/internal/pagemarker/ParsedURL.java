/*
 * Splits a storefront URL or bare path into host, site name, pipeline and start node, then looks
 * up the pipeline set that the site's pipeline belongs to. It can also build a studio link from
 * those parts. parseURL fills the fields and returns true only when the pipeline set was found.
 * Fields are not cleared between calls, so a failed parse can leave values from an earlier one.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgr;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses storefront URLs into site, pipeline and start node and resolves the pipeline set.
 */
public class ParsedURL {

    /**
     * Group 1 is the first segment, which is the site. Group 3 is the second segment, which
     * parseURL ignores. Group 5 is the third segment up to a hyphen, which is the pipeline. Group
     * 7 is the text after that hyphen, which is the start node. Segments stop at '/', ';' or '?',
     * and the classes also exclude '^'. For example, "/Sites-Foo-Site/default/Product-Show" gives
     * the site "Sites-Foo-Site", the pipeline "Product" and the start node "Show".
     */
    private static final String PATTERNSTR
        = "/([^/^;^?]*)(/([^/^;^?]*))?(/([^/^;^?^-]*)(-([^/^;^?]*))?)?";
    private static final Pattern pathPattern = Pattern.compile(PATTERNSTR);
    /**
     * Full URLs must have their path under /on/dralelor.store before the site segment.
     */
    private static final Pattern urlPattern = Pattern.compile("/on/dralelor.store" + PATTERNSTR);

    public static final String DWSTUDIO_PROTOCOL = "http";
    public static final String DWSTUDIO_PROTOCOL_PORT_TARGET = "60606/target=";

    private final PipelineMgr pipelineMgr;
    private final DomainMgr domainMgr;
    private final String defaultHost;
    private String host = null;
    private String serverGroup = null;
    private String siteName = null;
    private String pipeline = null;
    private String startNode = null;
    private String setName = null;


    public ParsedURL( String defaultHost )
    {
        this.defaultHost = defaultHost;
        pipelineMgr = ( PipelineMgr )NamingMgr.getInstance().lookupManager( "PipelineMgr" );
        domainMgr = ( DomainMgr )NamingMgr.getInstance().lookupManager( "DomainMgr" );
    }

    public boolean parseURL( String urlStr, boolean pathOnly )
    {
        Matcher matcher;

        if ( !pathOnly )
        {
            try
            {
                URL url = new URL( urlStr );
                host = url.getHost();
                if ( host == null )
                {
                    host = defaultHost;
                }
                // Only the URL's path is matched, so the query string never reaches the pattern.
                matcher = urlPattern.matcher( url.getPath() );
            }
            catch ( MalformedURLException exc )
            {
                return false;
            }
        }
        else
        {
            matcher = pathPattern.matcher( urlStr );
            host = defaultHost;
        }

        // find is not anchored, so the match begins at the first place the pattern fits rather
        // than at the string's start.
        if ( matcher.find() )
        {
            siteName = matcher.group( 1 );
            pipeline = matcher.group( 5 );
            // For example, "/Sites-Foo-Site" on its own leaves groups 5 and 7 null, which gives
            // the pipeline "Default" and the start node "Start".
            if ( pipeline == null || pipeline.length() == 0 )
            {
                pipeline = "Default";
            }

            startNode = matcher.group( 7 );
            if ( startNode == null || startNode.length() == 0 )
            {
                startNode = "Start";
            }

            // A pattern match alone is not success: the site and pipeline must also resolve to a
            // pipeline set.
            return determineSource();
        }
        else
        {
            return false;
        }
    }

    public String dwstudioURL()
    {
        try
        {
            StringBuilder out = new StringBuilder( 200 );
            out.append( DWSTUDIO_PROTOCOL );
            out.append( "://");
            out.append( "localhost:" );
            out.append( DWSTUDIO_PROTOCOL_PORT_TARGET );
            out.append( "/c/" );
            out.append( setName );
            out.append( "/p/");
            out.append( URLEncoder.encode(pipeline, "UTF-8") );
            out.append( "-" );
            out.append( URLEncoder.encode(startNode, "UTF-8" ) );
            return out.toString();
        }

        catch( UnsupportedEncodingException ex )
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException( "UTF-8 encoding not supported on this system" );
        }
    }

    public String getHost()
    {
        return host;
    }

    public String getPipeline()
    {
        return pipeline;
    }

    public String getPipelineSetName()
    {
        return setName;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getStartNode()
    {
        return startNode;
    }

    private boolean determineSource()
    {
        // The lookup chain runs from domain by site name, to pipeline info in that domain, to set
        // identifier. A null at any step returns false and leaves setName unchanged.
        Domain domain = domainMgr.getDomainByName( siteName );
        if ( domain != null )
        {
            DPipelineInfo pipelineInfo = pipelineMgr.lookupPipelineInfo( domain, pipeline );
            if ( pipelineInfo != null )
            {
                DPipelineSetIdentifier setIdentifier = null;
                setIdentifier = pipelineInfo.getPipelineIdentifier().getPipelineSetIdentifier();
                if ( setIdentifier != null )
                {
                    setName = setIdentifier.getId();
                    return true;
                }
            }
        }
        return false;
    }

    public String toString()
    {
        return "ParsedURL["+ host + "," + serverGroup + "," + siteName + "," + pipeline
            + "," + startNode + " | " + setName + "," + true + "]";
    }

}
