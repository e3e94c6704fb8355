// Stand-in for the account manager client's Spring configuration of user authentication: the
// authenticator is the stub of the account manager channel, served in this process.
package com.dralelor.iam.protocols.ecom;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Publishes the bean "amsvc.userAuthenticator".
 */
@Configuration
public class cfgUserAuthenticator
{
    /**
     * The user authenticator, a stub of the account manager channel.
     */
    @Bean(name = "amsvc.userAuthenticator")
    public UserAuthenticator userAuthenticator(@Qualifier("amsvc.channel") HttpRpcClientChannel channel)
    {
        return channel.createStub(UserAuthenticator.class);
    }
}
