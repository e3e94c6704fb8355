/*
 * Generates a UUID string through the UUIDMgr singleton on each execute and stores it under UUID;
 * init needs no configuration.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Creates a new universally unique id (UUID) and returns
 * it as a String object.
 */
public class CreateUUID extends Pipelet
{

    public static final String IO_UUID_NAME = "UUID";

    public void init() throws PipelineInitializationException, SystemException {
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        UUIDMgr mgr = UUIDMgr.getInstance();
        // A null manager instance aborts execution with an exception rather than writing a null
        // UUID.
        if(mgr == null) {
            throw new PipeletExecutionException("UUIDMgr not found.");
        }

        // Each execute asks for a new UUID string, so repeated runs do not reuse an earlier value.
        String uuid = mgr.createUUIDString();
        dict.put(IO_UUID_NAME, uuid);

        return PIPELET_NEXT;

    }


}
