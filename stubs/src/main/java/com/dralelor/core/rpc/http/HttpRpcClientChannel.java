// Stand-in for the RPC client channel to another platform service over HTTP: the other services
// cannot be had here, so each protocol is served inside this process by the implementation that
// the protocol's stand-in registers as a java.util.ServiceLoader provider.
package com.dralelor.core.rpc.http;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A channel to one named service. {@link #createStub(Class)} returns the channel's single
 * in-process implementation of a protocol, so all stubs of one channel share the service's state.
 */
public class HttpRpcClientChannel
{
    private static final Logger log = Logger.getLogger(HttpRpcClientChannel.class);

    private final String serviceName;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * Creates a channel to the named service.
     */
    public HttpRpcClientChannel(String serviceName)
    {
        this.serviceName = serviceName;
    }

    /**
     * Returns the name of the service this channel talks to.
     */
    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * Returns the stub of the given protocol on this channel.
     *
     * @throws IllegalStateException if no implementation of the protocol is on the class path
     */
    public <T> T createStub(Class<T> protocol)
    {
        return protocol.cast(services.computeIfAbsent(protocol, p -> {
            Iterator<T> found = ServiceLoader.load(protocol, protocol.getClassLoader()).iterator();
            if (!found.hasNext())
            {
                throw new IllegalStateException("No in-process implementation of " + protocol.getName()
                                + " for service '" + serviceName + "'");
            }
            T service = found.next();
            log.info("RPC channel '" + serviceName + "': " + protocol.getName() + " served in process by "
                            + service.getClass().getName());
            return service;
        }));
    }
}
