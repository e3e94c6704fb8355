/*
 * Checks which instance types count as primary, in the order getPrimaryInstanceTypes returns them,
 * and which are staging targets.
 */
package com.dralelor.beehive.core.capi.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which instance types have preference values of their own and which receive staged data.
 */
public class InstanceTypeTest
{
    @Test
    public void sandboxIsNoPrimaryInstanceAndStagingNoStagingTarget()
    {
        // The sandbox type is left out of the primary types, and assertArrayEquals also checks the
        // order.
        assertArrayEquals(new InstanceType[] { InstanceType.DEVELOPMENT, InstanceType.STAGING, InstanceType.PRODUCTION },
                          InstanceType.getPrimaryInstanceTypes());
        assertTrue(InstanceType.PRODUCTION.isStagingTarget());
        assertTrue(InstanceType.DEVELOPMENT.isStagingTarget());
        // Staging is primary yet not a staging target, and the sandbox is neither.
        assertFalse(InstanceType.STAGING.isStagingTarget());
        assertFalse(InstanceType.SANDBOX.isStagingTarget());
    }
}
