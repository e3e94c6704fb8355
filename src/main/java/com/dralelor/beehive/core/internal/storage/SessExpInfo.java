/*
 * Holds the expiry and removal time that one batched update writes for a session.
 */
package com.dralelor.beehive.core.internal.storage;

public class SessExpInfo
{
    public final long expires;
    public final long removal;

    SessExpInfo(long exp, long rmvl)
    {
        this.expires = exp;
        this.removal = rmvl;
    }
}
