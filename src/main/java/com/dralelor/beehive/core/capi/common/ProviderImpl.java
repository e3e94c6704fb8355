package com.dralelor.beehive.core.capi.common;

/**
 * Implementation of {@link Provider} interface.
 * 
 */
public abstract class ProviderImpl implements Provider
{

}
