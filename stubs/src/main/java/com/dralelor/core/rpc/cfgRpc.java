// Stand-in for the RPC client library's Spring configuration: publishes the channel builder and
// the channel to the data grid service ("moce"), both served in this process.
package com.dralelor.core.rpc;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.core.rpc.routing.MakiChannelBuilder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RPC beans: the channel builder and the "moceChannel" to the data grid.
 */
@Configuration
public class cfgRpc
{
    /**
     * The builder of channels to other services.
     */
    @Bean
    public MakiChannelBuilder channelBuilder()
    {
        return new MakiChannelBuilder();
    }

    /**
     * The channel to the data grid (session store, shared session redirects, keyed settings,
     * geolocation, shared cache).
     */
    @Bean(name = "moceChannel")
    public HttpRpcClientChannel moceChannel()
    {
        return channelBuilder().http("moce");
    }
}
