// Stand-in for the RPC library's description of one operation of a protocol, as passed to
// server call interceptors.
package com.dralelor.core.rpc.schema;

import java.lang.reflect.Method;

/**
 * One operation (method) of an RPC protocol.
 */
public class SchemaOperation
{
    private final Class<?> protocol;
    private final Method method;

    /**
     * Describes the given method of the given protocol.
     */
    public SchemaOperation(Class<?> protocol, Method method)
    {
        this.protocol = protocol;
        this.method = method;
    }

    /**
     * Returns the protocol interface.
     */
    public Class<?> getProtocol()
    {
        return protocol;
    }

    /**
     * Returns the operation's name.
     */
    public String getName()
    {
        return method.getName();
    }

    /**
     * Returns the method that implements the operation.
     */
    public Method getMethod()
    {
        return method;
    }

    @Override
    public String toString()
    {
        return protocol.getName() + "#" + method.getName();
    }
}
