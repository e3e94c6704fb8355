package com.dralelor.beehive.core.internal.resource;

/**
 * An enum satisfies this through its built-in name() method.
 */
public interface Resources {
    /**
     * Returns the name of this enum constant, as contained in the declaration.
     * @return the name of this enum constant
     */
    String name();
}
