/*
 * Tests named quotas. The seekable iterator refuses to step past the query result size quota. A
 * custom action turns an enforced quota into a warning, checkWithoutException answers with a
 * boolean and counts each excess, and an undefined id is refused. tearDown empties the custom
 * action map, since CustomQuotaEnabler is a singleton shared by all tests.
 */
package com.dralelor.kernel.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.foundation.util.SeekableIteratorSurrogate;
import com.dralelor.kernel.quota.config.QuotaExceedAction;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class QuotaTest
{
    @After
    public void tearDown()
    {
        CustomQuotaEnabler.getInstance().setCustomActionMap(Collections.<String, QuotaExceedAction>emptyMap());
    }

    @Test
    public void queryResultIteratorIsRefusedPastTheResultSizeQuota()
    {
        // The limit is read from the quota, so the test follows whatever hard limit is configured.
        long limit = Quota.get("api.query.maxResultSize").getHardLimit();
        Iterator<Object> results = Arrays.<Object>asList("a", "b").iterator();
        // the iterator reports the elements a query iterated before
        SeekableIteratorSurrogate iterator = new SeekableIteratorSurrogate(results, (int) limit - 1, false);

        // Starting at limit - 1, the first next reaches the limit and is allowed; the second
        // reaches limit + 1 and is refused. With a limit of 1000, the count goes 999, 1000, 1001.
        assertEquals("a", iterator.next());
        try
        {
            iterator.next();
            fail("past the limit");
        }
        catch (QuotaExceededException e)
        {
            assertEquals("api.query.maxResultSize", e.getQuotaId());
            assertEquals(limit + 1, e.getValue());
            // getAsException wraps the quota exception as its cause.
            assertTrue(e.getAsException().getCause() == e);
        }
    }

    @Test
    public void customActionTurnsAnEnforcedQuotaIntoAWarning()
    {
        Quota quota = Quota.get("api.query.attrOrder");
        Map<String, QuotaExceedAction> actions = new HashMap<String, QuotaExceedAction>();
        actions.put("api.query.attrOrder", QuotaExceedAction.WARN);
        CustomQuotaEnabler.getInstance().setCustomActionMap(actions);

        // With the WARN action set, checking one above the hard limit returns without throwing.
        quota.check(quota.getHardLimit() + 1);
        assertEquals(QuotaExceedAction.WARN, quota.getAction());
    }

    @Test
    public void checkWithoutExceptionAnswersAndCountsWithoutThrowing()
    {
        Quota quota = Quota.get("api.session.maxSize");
        // The test reads the third statistic as the number of exceeded checks.
        long exceededBefore = quota.getStatistics()[2];

        // The hard limit itself passes; one above it returns false instead of throwing and raises
        // that count by one.
        assertTrue(quota.checkWithoutException(quota.getHardLimit()));
        assertFalse(quota.checkWithoutException(quota.getHardLimit() + 1));
        assertEquals(exceededBefore + 1, quota.getStatistics()[2]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void undefinedQuotaIsRefused()
    {
        Quota.get("api.no.such.quota");
    }
}
