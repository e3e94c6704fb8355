package com.dralelor.beehive.core.capi.event;

/**
 * The Abstract event handler implementation
 */
public abstract class AbstractEventHandlerImpl implements EventHandler
{
}
