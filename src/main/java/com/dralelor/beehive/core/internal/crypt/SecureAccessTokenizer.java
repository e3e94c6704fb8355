package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Creates access tokens (for example for WebDAV download links) that tie a link to the session it
 * was created in: the token is the hex digest of the session's identity.
 */
public class SecureAccessTokenizer
{
    /**
     * The name is only checked when a token is created, so an unknown algorithm fails on every
     * call.
     */
    private final String algorithm;

    /**
     * @param algorithm message digest algorithm, e.g. "MD5"
     */
    public SecureAccessTokenizer(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * Creates a token from the current session: its session id, domain and user.
     *
     * @return the token as lower case hex string
     * @throws IllegalStateException if there is no current session
     */
    public String createTokenFromSessionInformation()
    {
        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager(SessionMgr.REGISTRY_NAME);
        // A missing session manager is treated the same as a missing session.
        Session session = sessionMgr == null ? null : sessionMgr.getCurrentSession();
        if (session == null)
        {
            throw new IllegalStateException("No current session to create an access token from.");
        }
        // The token is deterministic, so the same session, domain and user always give the same
        // token.
        return createToken(session.getSessionID() + ":" + session.getDomainID() + ":" + session.getUserName());
    }

    /**
     * Creates the hex digest of the given text.
     */
    private String createToken(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Masking with 0xF undoes sign extension and forDigit writes leading zeros, so
                // 0x0A gives "0a" and -1 gives "ff". MD5 gives 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new EncryptionKeyException("No such digest algorithm: " + algorithm, e);
        }
    }
}
