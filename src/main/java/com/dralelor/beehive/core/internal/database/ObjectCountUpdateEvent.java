package com.dralelor.beehive.core.internal.database;

import java.io.Serializable;

/**
 * Carries no data; receiving it only signals listeners to reload the stored counts. It is
 * Serializable so it can be sent through the event distribution.
 */
public class ObjectCountUpdateEvent implements Serializable
{
    /**
     * Unique Serial Version UID for serializable class.
     */
    private static final long serialVersionUID = -3477436274813732377L;
}
