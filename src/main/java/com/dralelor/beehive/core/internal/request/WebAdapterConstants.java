package com.dralelor.beehive.core.internal.request;

/**
 * Constants for web adapter (WA).
 *
 */
public interface WebAdapterConstants {
    /**
     * Header carrying the path info.
     */
    String WA_PATH_INFO = "x-is-path_info";

    /**
     * Header indicating binary content.
     */
    String WA_BINARY = "X-IS-BINARY";

    /**
     * Header carrying the name of the server.
     */
    String WA_SERVER_NAME = "x-is-server_name";

    /**
     * Header carrying the server protocol.
     */
    String WA_SERVER_PROTOCOL = "x-is-server_protocol";

    /**
     * Header carrying the IP address of the client that sent the request.
     */
    String WA_REMOTE_ADDR = "x-is-remote_addr";

    /**
     * Header indicating whether the secure server port is used.
     */
    String WA_SERVER_PORT_SECURE = "x-is-server_port_secure";

}
