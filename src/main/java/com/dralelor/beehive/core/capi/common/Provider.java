package com.dralelor.beehive.core.capi.common;

/**
 * Base interface for all provider definitions.
 */
public interface Provider
{
}
