// Stand-in for the RPC library's server call interceptor: code run around each served operation.
package com.dralelor.core.rpc.server;

import com.dralelor.core.rpc.schema.SchemaOperation;

/**
 * Runs before and after each RPC operation the server invokes.
 */
public interface ServerCallInterceptor
{
    /**
     * Called before the operation runs, with its decoded arguments.
     */
    void beforeInvoke(ServerContext context, SchemaOperation operation, Object[] args);

    /**
     * Called after the operation returned, with its result.
     */
    void afterInvoke(ServerContext context, SchemaOperation operation, Object result);
}
