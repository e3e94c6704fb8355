// Stand-in for the RPC routing client that resolves a service name to a channel: every service is
// reached through an in-process HttpRpcClientChannel.
package com.dralelor.core.rpc.routing;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds channels to services by name; one channel per name.
 */
public class MakiChannelBuilder
{
    private final Map<String, HttpRpcClientChannel> channels = new ConcurrentHashMap<String, HttpRpcClientChannel>();

    /**
     * Returns the HTTP channel to the named service.
     */
    public HttpRpcClientChannel http(String serviceName)
    {
        return channels.computeIfAbsent(serviceName, HttpRpcClientChannel::new);
    }
}
