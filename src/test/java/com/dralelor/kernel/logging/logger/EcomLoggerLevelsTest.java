/*
 * Tests how EcomLoggerLevels applies overrides. A custom override under "custom" sets the level at
 * which script logging through StandardLogCallBack is written. An expired override is ignored, so
 * the logger falls back to the instance default. A root override wins over the instance default
 * while it lasts. The test appender records "LEVEL message" lines on the custom root logger;
 * tearDown removes it, clears all three overrides and restores the saved root level, since this
 * state is static.
 */
package com.dralelor.kernel.logging.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.scripting2.StandardLogCallBack;
import com.dralelor.kernel.logging.CustomLoggers;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels.LevelOverride;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EcomLoggerLevelsTest
{
    private final List<String> lines = new ArrayList<String>();

    private Level rootLevel;

    private final AppenderSkeleton capture = new AppenderSkeleton()
    {
        @Override
        protected void append(LoggingEvent event)
        {
            // The level's string form is its name, which gives lines such as "DEBUG written".
            lines.add(event.getLevel() + " " + event.getRenderedMessage());
        }

        @Override
        public void close()
        {
            lines.clear();
        }

        @Override
        public boolean requiresLayout()
        {
            return false;
        }
    };

    @Before
    public void setUp()
    {
        // Saved because the overrides below change the root logger's level.
        this.rootLevel = LogManager.getRootLogger().getLevel();
        CustomLoggers.getCustomRootLogger().addAppender(this.capture);
    }

    @After
    public void tearDown()
    {
        CustomLoggers.getCustomRootLogger().removeAppender(this.capture);
        EcomLoggerLevels.setCustomOverrides(null);
        EcomLoggerLevels.setRootLoggerOverride(null);
        EcomLoggerLevels.setInstanceDefault(null);
        LogManager.getRootLogger().setLevel(this.rootLevel);
    }

    @Test
    public void customOverrideSetsTheLevelScriptLoggingIsWrittenAt()
    {
        StandardLogCallBack callBack = new StandardLogCallBack(false);

        EcomLoggerLevels.setCustomOverrides(Collections.singletonMap("custom", new LevelOverride(Level.DEBUG)));
        assertTrue(callBack.isDebugEnabled());
        // With the DEBUG override in place, this line is written.
        callBack.debug("written");

        // Replacing the map with a WARN override drops the debug and info lines that follow and
        // keeps only the warning.
        EcomLoggerLevels.setCustomOverrides(Collections.singletonMap("custom", new LevelOverride(Level.WARN)));
        assertFalse(callBack.isDebugEnabled());
        callBack.debug("dropped");
        callBack.info("dropped too");
        callBack.warn("warned");

        // Exactly two lines are expected: one from the DEBUG phase and one from the WARN phase.
        assertEquals(java.util.Arrays.asList("DEBUG written", "WARN warned"), this.lines);
    }

    @Test
    public void removedOrExpiredOverrideLeavesTheLoggerToInherit()
    {
        // The instance default of ERROR is what the custom root inherits when no override applies.
        EcomLoggerLevels.setInstanceDefault(Level.ERROR);
        EcomLoggerLevels.setCustomOverrides(Collections.singletonMap("custom", new LevelOverride(Level.DEBUG)));
        assertEquals(Level.DEBUG, CustomLoggers.getCustomRootLogger().getEffectiveLevel());

        EcomLoggerLevels.setCustomOverrides(Collections.singletonMap("custom",
                        new LevelOverride(Level.DEBUG, System.currentTimeMillis() - 1)));
        assertEquals(Level.ERROR, CustomLoggers.getCustomRootLogger().getEffectiveLevel());
    }

    @Test
    public void rootOverrideWinsOverTheInstanceDefaultWhileItLasts()
    {
        EcomLoggerLevels.setInstanceDefault(Level.WARN);
        // The expiry is a minute ahead, so the override stays active through the assertions.
        EcomLoggerLevels.setRootLoggerOverride(new LevelOverride(Level.DEBUG, System.currentTimeMillis() + 60000));
        assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());

        EcomLoggerLevels.setRootLoggerOverride(null);
        // Once the root override is cleared, the root level returns to the instance default, WARN.
        assertEquals(Level.WARN, LogManager.getRootLogger().getLevel());
    }
}
