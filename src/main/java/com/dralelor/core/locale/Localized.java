package com.dralelor.core.locale;

import java.util.LinkedHashMap;

/**
 * The values of a localizable attribute, keyed by locale ID, in the order they were put.
 *
 * @param <T> the value type
 */
public class Localized<T> extends LinkedHashMap<String, T> implements ContextSpecific<T>
{
    /**
     * Fixed so that serialized maps can still be read after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;
}
