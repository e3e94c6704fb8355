// Stand-in for the account manager client's Spring configuration of its RPC channel: the channel
// to the account manager ("amsvc") is served in this process.
package com.dralelor.am.protocols;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Publishes the bean "amsvc.channel".
 */
@Configuration
public class cfgAccountManagerRpcChannel
{
    /**
     * The channel to the account manager service.
     */
    @Bean(name = "amsvc.channel")
    public HttpRpcClientChannel accountManagerChannel()
    {
        return new HttpRpcClientChannel("amsvc");
    }
}
