package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates the secure keys of forms, which a submitted form must carry back. A key belongs to the
 * current session, the form and a time window of {@link #WINDOW_MILLIS}; the key of the previous
 * window is accepted too, so a form rendered shortly before a window ends can still be sent.
 */
public final class FormSecureUtils
{
    /** length of the time window a key is made for */
    public static final long WINDOW_MILLIS = 60L * 60L * 1000L;

    /** the key given when there is no session to make a key for; never accepted */
    public static final String NO_KEY = "0";

    private FormSecureUtils()
    {
    }

    /**
     * Generates the secure key of a form for the current session.
     *
     * @param formID the id of the form
     * @param windowOffset 0 for the current time window, -1 for the previous one
     * @return the key as hex string, or {@link #NO_KEY} if there is no current session
     */
    public static String generateKey(String formID, int windowOffset)
    {
        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager(SessionMgr.REGISTRY_NAME);
        Session session = sessionMgr == null ? null : sessionMgr.getCurrentSession();
        if (session == null || session.getSessionID() == null)
        {
            return NO_KEY;
        }
        // The window is the number of whole windows since the epoch plus the offset. For example,
        // at 7,200,000 ms the window is 2, and an offset of -1 gives 1.
        return generateKey(session.getSessionID(), formID, System.currentTimeMillis() / WINDOW_MILLIS + windowOffset);
    }

    /**
     * HMAC-SHA256 of form id and window, keyed with the session id.
     */
    static String generateKey(String sessionID, String formID, long window)
    {
        try
        {
            // A new Mac is created per call because Mac instances are not thread-safe.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sessionID.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The message is the form id and the window joined by ':', for example "f1:2".
            byte[] digest = mac.doFinal((formID + ":" + window).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
                // characters. The 0xF masks drop the sign extension of negative bytes.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        catch (GeneralSecurityException e)
        {
            // The checked exception is wrapped, so callers of generateKey need not handle it.
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}
