/*
 * Builds an HTTP RPC client channel to "omssvc" through the injected MakiChannelBuilder, creates a
 * HealthReportProtocol stub on it, and registers an OMSHealthSensor.
 */
package com.dralelor.beehive.core;

import com.dralelor.component.foundation.internal.health.OMSHealthSensor;
import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.core.rpc.routing.MakiChannelBuilder;
import com.dralelor.oms.client.health.HealthReportProtocol;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
   public class cfgOmsRpcChannel {

    @Autowired
    MakiChannelBuilder channelBuilder;

        @Bean
        public HttpRpcClientChannel channel() {
            return channelBuilder.http("omssvc");
        }

        @Bean
        public HealthReportProtocol healthReportProtocol() {
            // In a @Configuration class Spring routes this channel() call to the container's bean,
            // so the stub uses the single registered channel instead of building a second one.
            return channel().createStub(HealthReportProtocol.class);
        }

        @Bean
        public OMSHealthSensor omsHealthSensor() {
            return new OMSHealthSensor("OMS Sensor", "oms-sensor");
        }
}
