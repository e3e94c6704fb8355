package com.dralelor.beehive.core.common;

import java.io.Serializable;

/**
 * Base class for data-references.
 */
public abstract class DObjectRef extends DValue implements Serializable
{
}
