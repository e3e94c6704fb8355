/*
 * Checks that generated form keys are stable for equal input, 64 characters long, and change when
 * the session, the form name or the time value changes.
 */
package com.dralelor.beehive.core.internal.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class FormSecureUtilsTest
{
    @Test
    public void keysBelongToSessionFormAndTimeWindow()
    {
        String key = FormSecureUtils.generateKey("session-1", "login", 100);
        assertEquals(key, FormSecureUtils.generateKey("session-1", "login", 100));
        assertEquals(64, key.length());
        assertNotEquals(key, FormSecureUtils.generateKey("session-2", "login", 100));
        assertNotEquals(key, FormSecureUtils.generateKey("session-1", "profile", 100));
        assertNotEquals(key, FormSecureUtils.generateKey("session-1", "login", 101));
    }
}
