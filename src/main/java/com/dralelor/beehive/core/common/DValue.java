package com.dralelor.beehive.core.common;

import java.io.Serializable;

/**
 * <p>
 * Base class for defined values.</p>
 *
 */
public abstract class DValue implements Serializable
{
}
