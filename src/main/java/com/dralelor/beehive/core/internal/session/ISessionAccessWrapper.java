package com.dralelor.beehive.core.internal.session;

import java.io.Serializable;

/**
 * Interface for access wrappers.
 * 
 */
public interface ISessionAccessWrapper extends Serializable
{
    // Marker interface
}
