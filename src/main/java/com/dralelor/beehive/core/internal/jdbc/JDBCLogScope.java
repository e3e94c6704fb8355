/*
 * Defines a single shared LogScope constant named "jdbc", created once when the class loads.
 */
package com.dralelor.beehive.core.internal.jdbc;

import com.dralelor.beehive.core.capi.log.LogScope;

public class JDBCLogScope {
    public static final LogScope JDBC = new LogScope("jdbc");
}
