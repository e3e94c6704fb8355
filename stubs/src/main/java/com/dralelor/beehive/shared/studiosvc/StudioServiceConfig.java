// Stand-in for the studio tool's connection settings for the studio service client: which server
// and organization to call, and as whom.
package com.dralelor.beehive.shared.studiosvc;

import org.apache.commons.httpclient.HttpClient;

/**
 * Connection settings of a {@link StudioServiceClient}.
 */
public class StudioServiceConfig
{
    private final String hostName;
    private final String orgName;
    private final String username;
    private final String password;
    private final HttpClient httpClient;

    /**
     * Settings for calls with basic authentication through a client of their own.
     *
     * @param hostName the server's host name (and port)
     * @param orgName the organization whose studio service is called
     * @param username the user, or null for calls without authentication
     * @param password the user's password
     */
    public StudioServiceConfig(String hostName, String orgName, String username, String password)
    {
        this(hostName, orgName, username, password, null);
    }

    /**
     * Settings for calls through the given HTTP client, which then carries any credentials.
     */
    public StudioServiceConfig(String hostName, String orgName, HttpClient httpClient)
    {
        this(hostName, orgName, null, null, httpClient);
    }

    private StudioServiceConfig(String hostName, String orgName, String username, String password, HttpClient httpClient)
    {
        this.hostName = hostName;
        this.orgName = orgName;
        this.username = username;
        this.password = password;
        this.httpClient = httpClient;
    }

    /**
     * Returns the server's host name.
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * Returns the organization name.
     */
    public String getOrgName()
    {
        return orgName;
    }

    /**
     * Returns the user name, or null.
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Returns the password, or null.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the HTTP client to use, or null to let the client make one.
     */
    public HttpClient getHttpClient()
    {
        return httpClient;
    }
}
