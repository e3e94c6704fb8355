/*
 * Spring configuration that chooses the KeyedSettings bean: a remote stub over the optional
 * moceChannel channel, or EmptyKeyedSettings when it is absent.
 */
package com.dralelor.beehive.core.internal.log.dynamic;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.dg.settings.protocol.KeyedSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class cfgKeyedSettings {

    /**
     * With required = false, startup continues and this stays null when no such bean is defined.
     */
    @Autowired ( required = false )
    @Qualifier( "moceChannel" )
    private HttpRpcClientChannel moceChannel;

    @Bean
    public KeyedSettings keyedSettings()
    {
        // Without the channel, every settings lookup returns null.
        if( moceChannel != null )
            return moceChannel.createStub( KeyedSettings.class);
        else
            return new EmptyKeyedSettings();
    }
}
