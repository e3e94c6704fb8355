package com.dralelor.beehive.core.capi.common;

/**
 * Base interface for all manager definitions.
 */
public interface Manager
{
}
