/*
 * Applies a log configuration through CustomLogConfigHandler twice and reads the overrides it
 * leaves in EcomLoggerLevels. The first pass enables the category shop, which shows up as the
 * override custom.shop. The second pass disables it and must leave no override at all. Anonymous
 * subclasses of the two persistent objects supply fixed data.
 */
package com.dralelor.beehive.core.internal.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

/**
 * Applies stored custom log categories to the custom loggers' levels.
 */
public class CustomLogConfigHandlerTest
{
    @Test
    public void disablingEveryCategoryRemovesTheOverridesItApplied()
    {
        CustomLogConfigHandler handler = new CustomLogConfigHandler(InstanceType.DEVELOPMENT);
        handler.apply(config(category("shop", true)));
        assertEquals("[custom.shop]", EcomLoggerLevels.getCustomOverrides().keySet().toString());

        // the admin disables the only category, then the refresh event applies the configuration again
        handler.apply(config(category("shop", false)));
        assertTrue(EcomLoggerLevels.getCustomOverrides().isEmpty());
    }

    /**
     * Every stub category has level WARN; only its id and its enabled flag vary.
     */
    private static LogCategoryPO category(final String name, final boolean on)
    {
        return new LogCategoryPO()
        {
            @Override public String getId() { return name; }
            @Override public String getLogLevel() { return "WARN"; }
            @Override public boolean isEnabled() { return on; }
        };
    }

    /**
     * The categories are returned as a fixed-size list view over the varargs array.
     */
    private static LogConfigPO config(final LogCategoryPO... categories)
    {
        return new LogConfigPO()
        {
            @Override public Collection<LogCategoryPO> getLogCategoryPOs() { return Arrays.asList(categories); }
            @Override public Boolean isDebugToFile() { return Boolean.FALSE; }
            @Override public Boolean isInfoToFile() { return Boolean.FALSE; }
        };
    }
}
