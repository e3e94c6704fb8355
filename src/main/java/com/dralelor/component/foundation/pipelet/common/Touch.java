package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Iterator;

/**
 * Pipelet that takes one or more persistent objects and initiates an update of the last modified
 * timestamp of these objects.
 *
 */
public class Touch extends Pipelet
{
    // Pipeline Dictionary constants
    /**
      * Object. Input parameter.
      * Name of the dictionary parameter referencing a single
      * object to be updated with a new last modified timestamp.
      */
    public static final String IO_OBJECT_NAME = "Object";

    /**
     * Objects. Input parameter.
     * Name of the dictionary parameter referencing an Iterator
     * of objects to be updated with a new last modified timestamp.
     */
    public static final String IO_OBJECTS_NAME = "Objects";

    /**
     * Executes the pipelet.
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // Either input, both, or neither may be set; with neither, the pipelet does nothing and
        // still returns 1.
        PersistentObject persistentObject = (PersistentObject) dict.get(IO_OBJECT_NAME);
        Iterator persistentObjects = (Iterator) dict.get(IO_OBJECTS_NAME);

        if (persistentObject != null)
        {
            touch(persistentObject);
        }

        if (persistentObjects != null)
        {
            while (persistentObjects.hasNext())
            {
                // Every element of the iterator must be a PersistentObject, or the cast fails
                // partway through, after earlier objects were already touched.
                touch((PersistentObject) persistentObjects.next());
            }
        }

        return PIPELET_NEXT;
    }
    /**
     * Touches an object by resetting the object's last modified attribute.
     *
     * @param persistentObject The object to 'touch'.
     * @throws SystemException When the object cannot be updated.
     */
    protected void touch(PersistentObject persistentObject) throws SystemException
    {
        // Passing null to setLastModified is what triggers the update of the timestamp here, not a
        // real timestamp value.
        persistentObject.setLastModified(null);
    }
}
