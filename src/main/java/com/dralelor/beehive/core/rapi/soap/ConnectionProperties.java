package com.dralelor.beehive.core.rapi.soap;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where a SOAP stub sends its calls: the protocol, host, port and path of the server's SOAP
 * endpoint. A call of service <i>S</i> goes to <code>&lt;protocol&gt;://&lt;host&gt;:&lt;port&gt;&lt;path&gt;/S</code>.
 */
public class ConnectionProperties
{
    /** The path the server's SOAP endpoint is mapped to. */
    public static final String DEFAULT_PATH = "/servlet/SOAP";

    private final String protocol;
    private final String host;
    private final int port;
    private final String path;

    /**
     * Connection to the SOAP endpoint of a server over plain HTTP at the default path.
     *
     * @param host
     *            the server's host name
     * @param port
     *            the server's HTTP port
     */
    public ConnectionProperties(String host, int port)
    {
        // Only host and port vary; the protocol is always "http" and the path DEFAULT_PATH.
        this("http", host, port, DEFAULT_PATH);
    }

    /**
     * Connection to a SOAP endpoint.
     *
     * @param protocol
     *            "http" or "https"
     * @param host
     *            the server's host name
     * @param port
     *            the server's port
     * @param path
     *            the path the SOAP endpoint is mapped to, e.g. "/servlet/SOAP"
     */
    public ConnectionProperties(String protocol, String host, int port, String path)
    {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        // One trailing slash is dropped so getServiceURL does not produce a double slash:
        // "/servlet/SOAP/" becomes "/servlet/SOAP". Only one slash is removed, and a null path
        // throws NullPointerException here.
        this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Returns the URL the calls of the named service are sent to.
     *
     * @param serviceName
     *            the service name, e.g. "CartridgeMgmtService"
     * @return the service URL
     * @throws MalformedURLException
     *             if protocol, host or path do not form a URL
     */
    public URL getServiceURL(String serviceName) throws MalformedURLException
    {
        // Example: protocol "http", port 8080, path "/servlet/SOAP" and service
        // "PipelineServiceImpl" give the path "/servlet/SOAP/PipelineServiceImpl" on port 8080. A
        // port of -1 makes URL use the protocol's default port.
        return new URL(this.protocol, this.host, this.port, this.path + "/" + serviceName);
    }

    /**
     * Returns the endpoint address, for messages.
     */
    public String toString()
    {
        // Same parts as getServiceURL without the service name; the port is always printed, even
        // when it is the protocol default.
        return this.protocol + "://" + this.host + ":" + this.port + this.path;
    }
}
