package com.dralelor.beehive.core.capi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.dralelor.beehive.foundation.util.Base64;

/**
 * The form and uniqueness of UUIDs, on which keys, compound keys ("uuid_uuid") and the salt check
 * of the encryption manager rest.
 */
public class UUIDMgrTest
{
    @Test
    public void uuidsAre26CharactersWithoutSeparatorAndNeverRepeat()
    {
        UUIDMgr mgr = UUIDMgr.getInstance();
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 20000; i++)
        {
            // The two generators alternate, so both are held to one form and never collide with
            // each other.
            String uuid = i % 2 == 0 ? mgr.createUUIDString() : mgr.createSecureRandomUUIDString();
            // No underscore or other separator can occur, so a compound key "uuid_uuid" splits at
            // its single "_".
            assertTrue(uuid, uuid.matches("[a-z2-7]{26}"));
            assertTrue(Base64.inCharacterSet(uuid));
            assertTrue("repeated: " + uuid, seen.add(uuid));
        }
        assertEquals(20000, seen.size());
    }
}
