/*
 * Spring configuration that builds the DynamicSettings bean from the KeyedSettings bean defined by
 * the imported cfgKeyedSettings.
 */
package com.dralelor.beehive.core.internal.log.dynamic;

import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.dg.settings.protocol.KeyedSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import(cfgKeyedSettings.class)
@Configuration
public class cfgDynamicLogSettings {

    @Autowired
    private KeyedSettings keyedSettings;

    /**
     * Optional, so this stays null when no moceChannel bean exists.
     */
    @Autowired( required = false )
    @Qualifier( "moceChannel" )
    private HttpRpcClientChannel moceChannel;


    @Bean
    public DynamicSettings dynamicSettings()
    {
        // Polling is enabled only when moceChannel is present, the same condition under which
        // cfgKeyedSettings supplies a remote stub rather than EmptyKeyedSettings.
        return new DynamicSettings(keyedSettings,  moceChannel != null);
    }

}
