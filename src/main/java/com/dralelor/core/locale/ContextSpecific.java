package com.dralelor.core.locale;

import java.util.Map;

/**
 * The values of one attribute in several contexts, keyed by context: by locale ID
 * ({@link Localized}) or by site ID ({@link SiteSpecific}).
 *
 * @param <T> the value type
 */
public interface ContextSpecific<T> extends Map<String, T>
{
}
