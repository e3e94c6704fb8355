package com.dralelor.beehive.core.capi.scenario;

/**
 * This interface represents an object that has a default enabled/disabled state.
 */
public interface EnableDisable
{
    /**
     * Returns true, if the object has a default state of being enabled, false otherwise.
     *
     * @return
     */
    public boolean isEnabled();
}
