package com.dralelor.beehive.core.capi.request;

/**
 * Abstract implementation of the SessionObserver interface. Used to override methods as
 * necessary when doing session state observation.
 */
public abstract class AbstractSessionObserverImpl implements SessionObserver
{
}
