/*
 * Answers configuration polls from a web adapter with a plain-text document whose first line is a
 * status code. The document is built from three sections: the sorted webadapter.properties
 * settings, one line per running server, and one line per site and site alias. service sets up the
 * ORM context and thread name, then calls the synchronized getConfiguration, which regenerates all
 * three sections, compares them with the last copies and advances a shared configID when any
 * changed. A caller that sends back the current configID gets only the status line; any other
 * caller gets the full document, including freshness data from CachedDomainDataProvider.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.domain.DomainAliasNames;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.registration.ServerInformation;
import com.dralelor.beehive.core.internal.registration.ServerRegistrationMgrImpl;
import com.dralelor.beehive.core.internal.util.ThreadName;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * This servlet queries and provides configuration information for the calling server (WebAdapter)
 */
public class ConfigurationServlet extends HttpServlet
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Maps status codes to the words sent in site lines; any other status yields an empty field.
     */
    private static final Map<Integer, String> siteStatusMap= new HashMap<Integer, String>();
    private static final MessageFormat MASTER_SERVER_RESPONSE_LONG;
    private static final MessageFormat MASTER_SERVER_RESPONSE_SHORT;

    public static final String DEFAULT_SERVER_GROUP = "WFS";
    
    static
    {
        siteStatusMap.put(new Integer(DomainConstants.STATUS_DISABLED), "disabled");
        siteStatusMap.put(new Integer(DomainConstants.STATUS_LIVE), "live");
        siteStatusMap.put(new Integer(DomainConstants.STATUS_MAINTENANCE), "maintenance");

        
        // Placeholders: {0} configID, {1} seconds the domain poll is overdue, {2} last poll error
        // flag, {3} webadapter properties, {4} server lines, {5} site lines.
        MASTER_SERVER_RESPONSE_LONG = new MessageFormat(
                    "# status [isMaster [configID [host port path]]]\n" +
                    "0 1 {0}\n" +
                    "\n" +
                    "# global properties\n" +
                    "configpoll.lastGoodPollSecs={1}\n" +
                    "configpoll.lastPollError={2}\n" +
                    "{3}\n" +
                    "# servers\n" +
                    "# host&port&group\n" +
                    "{4}\n" +
                    "# sites\n" +
                    "# name&pageCacheCT&updateInterval&pageCacheEnabled&staticContentCacheCT&status&&&cDomainLevel\n" +
                    "{5}");

        MASTER_SERVER_RESPONSE_SHORT = new MessageFormat(
                "# status [isMaster [configID [host port path]]]\n" +
                "0 1 {0}\n");
    }

    /**
     * Query parameter in which the caller echoes the configID it last received.
     */
    private static final String CONFIGURATION_ID = "configID";
    private static final String CLUSTER_ID = "cluster.key";
    private static final String SERVER_GROUPS = "server.groups";

    /**
     * Shared across all requests to this servlet instance; updated while holding the servlet's lock.
     */
    private long   configID = 0;
    /**
     * Resolved once in init; its modification time is kept in waFileLastModified to decide when to
     * reread.
     */
    private String waFileName  = null;
    private long   waFileLastModified = 0;

    /**
     * Last emitted text of each section, compared in getConfiguration to decide whether configID
     * changes; all null at first, so the first call always counts as a change.
     */
    private String    cachedWebAdapterConfiguration;
    private String    cachedServerConfiguration;
    private String    cachedSiteConfiguration;

    private boolean   staticContentMaxAgeCorrection;

    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        super.init( config );
        waFileName = FileUtils.getFileFromShareDataAsString("webadapter.properties");


        // Boolean.valueOf gives true only for "true" in any case, so any other configured value
        // turns the max age correction off; it is on by default.
        this.staticContentMaxAgeCorrection=
            Boolean.valueOf(PropertyMgr.getInstance().getProperty("dralelor.fileservlet.staticContentMaxAgeCorrection.enabled","true")).booleanValue();
    }

    @Override
    public void service(HttpServletRequest aReq,
                        HttpServletResponse aResp) throws IOException {

        String serverGroups = DEFAULT_SERVER_GROUP;
        String waVersion = aReq.getHeader("X-WA-VERSION");
        // callers without a version header also get the BOS group
        if (StringUtils.isEmpty(waVersion)) {
            serverGroups += ",BOS";
        }

        // Thread name and ORM context are set up before the try and undone in finally in reverse
        // order.
        ThreadName threadName = ThreadName.replace("ConfigurationServlet", Thread.currentThread().hashCode());

        ORMEngine.getInstance().getContextManager().enter();
        try
        {

            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-2223", aReq.getQueryString());

            // check status
            String result = "1";
            // Starts as "1" and is replaced by the configuration or a "1 - reason" line; since
            // every exception is caught here, the caller always gets a text/plain body.
            try
            {
                if(ServerEnvironment.getInstance().isReady())
                {
                    // parse the request
                    String args = aReq.getQueryString();
                    // HttpUtils.parseQueryString maps each name to a String array of values and
                    // throws IllegalArgumentException for a request without a query string, which
                    // becomes a "1 - ..." answer.
                    Hashtable<String, Object> arguments = new Hashtable<String, Object>(HttpUtils.parseQueryString(args));
                    result = getConfiguration(arguments, serverGroups);
                }
                else
                {
                    Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-2224");
                    result = "1 - Server not ready.";
                }
            }
            catch(Exception ex)
            {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2233", ex);
                result = "1 - " + ex.toString();
            }

            // write back the response
            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-2228", result);
            aResp.setContentType("text/plain");
            PrintWriter  out = aResp.getWriter();
            out.println(result);
            out.flush();

        } finally {
            ORMEngine.getInstance().getContextManager().exit();
            threadName.restore();

        }
    }

    /**
     * Generates the whole system configuration (containing the sections
     * global, servers and sites).
     * @return the system configuration.
     * @throws IOException
     * @throws FinderException
     * @throws SystemException
     */
    private synchronized String getConfiguration( Hashtable<String, Object> args, String serverGroups ) throws SystemException, FinderException, IOException
    {
        // Cache webadapter, server and site configuration separately,
        // but change overall configID whenever either one of the configs changed.

        String result = null;

        // read old configID
        String oldConfigID = null;
        // Only the first value counts if configID is repeated; when it is absent, oldConfigID
        // stays null, never matches, and the full document is sent.
        String[] values = (String[]) args.get(CONFIGURATION_ID);
        if (values != null) {
            oldConfigID  = values[0];
        }

        // retrieve new sections
        String webAdapterConfiguration = getWebAdapterConfiguration(serverGroups);
        String siteConfiguration = getSiteConfiguration();
        String serverConfiguration = getServerConfiguration(serverGroups);

        // has webadapter, server or site configuration changed?
        if (!siteConfiguration.equals(cachedSiteConfiguration) ||
            !serverConfiguration.equals(cachedServerConfiguration) ||
            !webAdapterConfiguration.equals(cachedWebAdapterConfiguration))
        {
            // getWebAdapterConfiguration runs before this and, when it rereads the file, has
            // already set configID to the current time, so the increment adds one to that.
            // Example: on the first request, with the file read at time T, every cached section is
            // null and configID becomes T+1.
            configID++;
            // update cached sections
            cachedSiteConfiguration = siteConfiguration;
            cachedServerConfiguration = serverConfiguration;
            cachedWebAdapterConfiguration = webAdapterConfiguration;
        }
        String currentConfigID = String.valueOf(configID);

        // Example: a caller sends configID=42 and nothing changed, so only "0 1 42" goes back;
        // after any change the ID moves on and the next poll with 42 gets the full document.
        if (currentConfigID.equals(oldConfigID)) {
            Object args2[] = {currentConfigID};
            result = MASTER_SERVER_RESPONSE_SHORT.format(args2);
        } else {
            // retrieve additional cached data from the data provider
            CachedDomainDataProvider provider = CachedDomainDataProvider.getInstance();
            // Seconds by which the last successful domain refresh is older than one poll interval;
            // this is negative right after a refresh. Example: 45 s ago gives (45000 - 30000) /
            // 1000 = 15, and 10 s ago gives -20.
            long pollSecs = (System.currentTimeMillis() - provider.lastPollTimeStamp() - CachedDomainDataProvider.POLL_INTERVAL) / 1000;
            String pollError = (provider.lastPollErrorStatus() ? "true" : "false");

            // generate the configuration response
            Object args2[] = {currentConfigID, new Long(pollSecs), pollError,
                    webAdapterConfiguration, serverConfiguration, siteConfiguration};

            result = MASTER_SERVER_RESPONSE_LONG.format(args2);
        }
        return result;
    }
    
    /**
     * Gets a list of the running servers.
     * @return a list of the running servers.
     */
    private String getServerConfiguration(String serverGroups)
    {
        StringBuilder buffer= new StringBuilder();
        // Each running server yields host&port&groups with the same group string on every line.
        // Example: host app1, port 8080 and groups WFS,BOS give app1&8080&WFS,BOS.
        Iterator<?>   servers= ServerRegistrationMgrImpl.getInstance().createServerInfoIteratorForCondition("running");
        
        while(servers.hasNext())
        {
            ServerInformation info= (ServerInformation) servers.next();
            buffer.append(info.getHost()).append('&').
                   append(info.getPort()).append('&').
                   append(serverGroups).append('\n');
        }

        return buffer.toString();
    }

    /**
     * Gets a list of all sites and corresponding aliases.
     * 
     * @return a list of all sites and corresponding aliases.
     * @throws SystemException
     */
    private String getSiteConfiguration() throws SystemException
    {
        StringBuilder              buffer= new StringBuilder();
        CachedDomainDataProvider   provider= CachedDomainDataProvider.getInstance();
        // Names come from one snapshot while getDomainData reads the current map, so a refresh
        // between the two calls can remove a name; such sites are skipped.
        Collection<String>         siteNames= provider.getSites();

        for(String siteName : siteNames)
        {
            CachedDomainDataProvider.Data siteData= provider.getDomainData(siteName);
            if(siteData == null){
                continue;
            }
            String siteStatus = siteStatusMap.get(new Integer(siteData.status));
            
            int staticContentMaxAge = siteData.staticContentMaxAge;

            if(this.staticContentMaxAgeCorrection)
        {
                // Example with the correction on: a max age of 0 or -5 becomes 1, while 3600 is
                // kept.
                staticContentMaxAge = Math.max(1, siteData.staticContentMaxAge);
            
        }

            // The site's own line repeats its name, then gives page cache, max age, 1 or 0 for
            // page caching, static content cache, status word, two empty fields and the cookie
            // domain level; alias lines reuse these fields with the alias first.
            buffer.append(siteData.domainName).append('&').
                   append(siteData.domainName).append('&'). // same domain name for alias
                   append(siteData.pageCacheCT).append('&').
                   append(staticContentMaxAge).append('&').
                   append(siteData.pageCachingAllowed ? '1' : '0').append('&').
                   append(siteData.staticContentCacheCT).append('&').
                   append(siteStatus != null ? siteStatus : "").append('&').
                   append('&'). // empty field
                   append('&'). // empty field
                   append(siteData.cookieDomainLevel).append('\n');

            DomainAliasNames domainAliasNames= siteData.domainAliases;

            if(domainAliasNames == null)
            {
                continue;
            }

            // Example: site S with aliases a and b yields three lines starting S&S&, a&S& and
            // b&S&.
            String[] aliases = domainAliasNames.getDomainAliasNames();

            for(int i = 0; i < aliases.length; i++)
        {
                String locale= domainAliasNames.getInfoForDomainAlias(aliases[i], null).getDefaultLocale();

                if(locale == null)
            {
                    locale= "-";
            }

                buffer.append(aliases[i]).append('&').
                       append(siteData.domainName).append('&').
                       append(siteData.pageCacheCT).append('&').
                       append(staticContentMaxAge).append('&').
                       append(siteData.pageCachingAllowed ? '1' : '0').append('&').
                       append(siteData.staticContentCacheCT).append('&').
                       append(siteStatus != null ? siteStatus : "").append('&').
                       append('&'). // empty field
                       append('&'). // empty field
                       append(siteData.cookieDomainLevel).append('\n');
                }
            }

        return buffer.toString();
    }

    /**
     * Reads the webadapter.properties file, overwrites the server.groups
     * property and sets a default cluster.key if none is configured.
     * The server will only reread the file if the last modification
     * date of the file has changed since the last read, or if the cached
     * configuration carries other server groups.
     *
     * @param serverGroups
     * @return a list of webadapter settings.
     * @throws IOException
     */
    private String getWebAdapterConfiguration(String serverGroups) throws IOException
    {
        // If the file is missing, lastModified returns 0 and any read below throws
        // FileNotFoundException, which service turns into a "1 - ..." answer.
        File waFile = new File(waFileName);
        long currentFileLastModified = waFile.lastModified();

        // check if the file has new configuration.
        if (cachedWebAdapterConfiguration != null && currentFileLastModified == waFileLastModified
                && cachedWebAdapterConfiguration.contains(SERVER_GROUPS + "=" + serverGroups + "\n")) {
            // The cached copy is reused only when the file time is unchanged and it already
            // carries these groups. The trailing newline makes the test exact:
            // "server.groups=WFS,BOS\n" does not contain "server.groups=WFS\n", so callers that
            // alternate group sets force a reread each time.
            return cachedWebAdapterConfiguration;
        }

        // read the file
        Properties waProperties = new Properties();
        loadPropertyFile(waFileName, waProperties);

        // Recorded with the reread, after which configID moves to the current time in
        // milliseconds.
        waFileLastModified = currentFileLastModified;
        // force new ID
        configID = System.currentTimeMillis();

        // overwrite server group property
        waProperties.setProperty(SERVER_GROUPS, serverGroups);

        // set default cluster id
        String clusterID = waProperties.getProperty(CLUSTER_ID);
        // A missing or empty cluster.key is filled from ServerEnvironment, while server.groups is
        // always overwritten with the caller's groups.
        if(clusterID == null || clusterID.length() == 0) {
            waProperties.setProperty(CLUSTER_ID, ServerEnvironment.getInstance().getClusterID());
        }

        StringBuilder buffer = new StringBuilder(100);

        // iterate through sorted properties
        Map<String, String> map = new TreeMap(waProperties);
        // Sorted keys make the same settings always produce the same text, which the equality
        // checks against the cached section depend on.
        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String value = waProperties.getProperty(key);
            buffer.append(key).append('=').append(value).append('\n');
        }

        return buffer.toString();
    }

    /**
     * Loads properties from a file into a given properties object.
     * @param fileName the file name.
     * @param props the properties.
     * @throws IOException
     */
    private void loadPropertyFile(String fileName, Properties props)
        throws IOException
    {
        // Closed in finally even when load throws; a missing file throws before the try, so no
        // stream is open.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * test function
     * @return the site configuration
     * @throws SystemException
     */
    public String testSiteConfiguration() throws SystemException
    {
        // Builds the site section without taking the servlet's lock or touching configID and the
        // cached sections.
        return getSiteConfiguration();
    }
}
