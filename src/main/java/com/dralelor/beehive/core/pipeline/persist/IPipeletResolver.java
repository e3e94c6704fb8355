package com.dralelor.beehive.core.pipeline.persist;

import com.dralelor.beehive.core.rapi.pipeline.DPipelet;

/**
 * <p>
 * Facility to resolve pipelets by name.  Implementors can resolve against
 * various sources (including in-memory).</p>
 *
 */
public interface IPipeletResolver
{

    /**
     * <p>
     * returns a pipelet instance, if found matching the given name;
     * otherwise null is returned.</p>
     *
     * @param pipeletGroup
     * @param pipeletName
     */
    public DPipelet findDPipelet(String pipeletGroup, String pipeletName);
}
