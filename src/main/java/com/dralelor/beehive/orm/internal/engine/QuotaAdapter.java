package com.dralelor.beehive.orm.internal.engine;

import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.kernel.quota.QuotaExceededException;

/**
 * Checks the object counts of measured classes against their limits. The counts are kept in the
 * shared cache (set from the database by the object count manager and counted up by inserts); a
 * limit comes from the engine property "dralelor.orm.quota.&lt;simple class name&gt;".
 */
public class QuotaAdapter
{
    private final ORMEngineImpl engine;

    /**
     * Creates the adapter.
     *
     * @param engine the engine
     */
    public QuotaAdapter(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * Checks the object count of a class against its limit.
     *
     * @param cd the class
     * @throws QuotaExceededException if the count exceeds the limit
     */
    public void checkObjectCount(ClassDescription cd)
    {
        // Without the property the class has no limit and nothing is checked. This method does not
        // look at isMeasured.
        String limit = engine.getProperty("dralelor.orm.quota." + cd.getSimplePersistentClassName());
        if (limit == null)
        {
            return;
        }
        // The count is looked up by the full class name, while the limit is looked up by the
        // simple name.
        int count = engine.getCacheManager().getObjectCounts().get(cd.getPersistentClassName());
        // Blanks around the limit are allowed. A value that is not a number throws
        // NumberFormatException.
        long max = Long.parseLong(limit.trim());
        // A count equal to the limit passes. With limit 100, a count of 100 is accepted and 101
        // throws.
        if (count > max)
        {
            throw new QuotaExceededException("object." + cd.getSimplePersistentClassName(), max, count);
        }
    }

    /**
     * Counts a new object of a measured class and checks the limit.
     *
     * @param cd the class
     * @throws QuotaExceededException if the count would exceed the limit
     */
    public void checkCreate(ClassDescription cd)
    {
        if (!cd.isMeasured())
        {
            return;
        }
        String name = cd.getPersistentClassName();
        // The count is raised before the check and stays raised when the check throws.
        engine.getCacheManager().getObjectCounts().set(name, engine.getCacheManager().getObjectCounts().get(name) + 1);
        checkObjectCount(cd);
    }
}
