package com.dralelor.beehive.core.common;

import java.io.Serializable;

/**
 * <p>
 * Base class for data-type objects.</p>
 *
 */
public abstract class DObject implements Serializable
{
}
