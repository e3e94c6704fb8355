package com.dralelor.beehive.core.internal.resource;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * A resource read back from its stored string, as the job manager reads a schedule's resources and
 * the lock IDs left after a job.
 */
public class ResourceTest
{
    @Test
    public void storedResourceKeepsItsHierarchy()
    {
        Resource resource = new Resource(Arrays.asList("Jobs", "Import", "Catalog"));
        Resource stored = Resource.fromDBString(resource.toDBString());
        // Names are lower-cased, and the hierarchy lists each prefix joined by '/', from the top
        // level down.
        assertEquals(Arrays.asList("jobs", "jobs/import", "jobs/import/catalog"), stored.getResourceHierarchy());
        // The stored string keeps enough for the read-back resource to equal the original.
        assertEquals(resource, stored);
    }
}
