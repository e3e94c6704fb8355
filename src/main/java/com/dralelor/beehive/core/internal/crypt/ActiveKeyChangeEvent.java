package com.dralelor.beehive.core.internal.crypt;

import java.io.Serializable;

/**
 * Cluster event sent when a server activated a new encryption key; the other servers refresh
 * their key history until they see the same active key.
 */
public class ActiveKeyChangeEvent implements Serializable
{
    /**
     * The event travels serialized between servers, so every server must load a compatible form of
     * this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Receivers treat this as a lower bound: they wait until their own active serial is at least
     * this value.
     */
    private final int activeKeySerial;

    /**
     * @param activeKeySerial serial number of the newly activated key
     */
    public ActiveKeyChangeEvent(int activeKeySerial)
    {
        this.activeKeySerial = activeKeySerial;
    }

    /**
     * @return serial number of the newly activated key
     */
    public int getActiveKeySerial()
    {
        return activeKeySerial;
    }

    @Override
    public String toString()
    {
        return "ActiveKeyChangeEvent(" + activeKeySerial + ")";
    }
}
