/*
 * Starts a Spring context from the RPC and OMS channel configurations and takes the health sensor
 * and the in-process health report bean from it. Groups are reported on the report and the sensor
 * is then asked to collectStatus. Each test gets a fresh context, which is closed afterwards, and
 * the second test reports twice within one context.
 */
package com.dralelor.component.foundation.internal.health;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.core.cfgOmsRpcChannel;
import com.dralelor.core.healthcheck.SensorState;
import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.oms.client.health.HealthReportProtocol;
import com.dralelor.oms.client.health.SensorResponseGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The OMS health sensor wired by cfgOmsRpcChannel to the OMS health report (served in process).
 */
public class OMSHealthSensorTest
{
    private AnnotationConfigApplicationContext context;
    private OMSHealthSensor sensor;
    private HealthReportProtocol.InProcess report;

    @Before
    public void setUp()
    {
        context = new AnnotationConfigApplicationContext(cfgRpc.class, cfgOmsRpcChannel.class);
        sensor = context.getBean(OMSHealthSensor.class);
        // The cast only works when the channel configuration serves the report in process; any
        // other implementation would fail here with a ClassCastException.
        report = (HealthReportProtocol.InProcess) context.getBean(HealthReportProtocol.class);
    }

    @After
    public void tearDown()
    {
        context.close();
    }

    @Test
    public void healthyGroupsGiveOkWithTheirNames()
    {
        report.report(new SensorResponseGroup("orders", SensorState.OK));

        // The result lands in the sensor's status field, which the assertions read directly.
        sensor.collectStatus();

        assertEquals(SensorStatus.OK, sensor.status.getSensorStatus());
        // The message lists the names of the groups that are in the resulting state.
        assertEquals("OMS Sensor - OK GROUPS: orders", sensor.status.getSensorStatusMessage());
    }

    @Test
    public void worstGroupDecidesAndOnlyItsGroupsAreNamed()
    {
        report.report(new SensorResponseGroup("orders", SensorState.OK));
        report.report(new SensorResponseGroup("inventory", SensorState.WARNING));
        sensor.collectStatus();
        // WARNING maps to WARN, and orders is not named because it is not in the worst state.
        assertEquals(SensorStatus.WARN, sensor.status.getSensorStatus());
        assertEquals("OMS Sensor - WARN GROUPS: inventory", sensor.status.getSensorStatusMessage());

        // orders is reported again, now FATAL, and FATAL maps to ERROR.
        report.report(new SensorResponseGroup("orders", SensorState.FATAL));
        report.report(new SensorResponseGroup("payments", SensorState.FATAL));
        sensor.collectStatus();
        assertEquals(SensorStatus.ERROR, sensor.status.getSensorStatus());
        String message = sensor.status.getSensorStatusMessage();
        // 27 is the length of the fixed prefix, and the names after it are counted rather than
        // compared, so their order does not matter.
        assertEquals("OMS Sensor - ERROR GROUPS: ", message.substring(0, 27));
        assertEquals(2, message.substring(27).split(", ").length);
    }
}
