/*
 * Declares an empty final class, which can be instantiated but never subclassed.
 */
package com.dralelor.beehive.core.bos.util;

public final class BOSUtils
{
}
