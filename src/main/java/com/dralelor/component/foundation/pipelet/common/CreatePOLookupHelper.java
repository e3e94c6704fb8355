/*
 * Builds a POLookupHelper for a factory name and stores it under LookupHelper. The name comes from
 * the FactoryName dictionary entry or, when that entry is null, from the DefaultFactoryName
 * setting that init loads, so init must run before execute.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.common.POLookupHelper;

/**
 * Populates a POLookupHelper from the default factory name and a given factory
 * name.
 */
public class CreatePOLookupHelper extends Pipelet {

    public static final String IO_HOMENAME_NAME = "FactoryName";
    public static final String IO_LOOKUPHELPER_NAME = "LookupHelper";


    private String cfg_defaultHomeName;

    @Override
    public void init() throws PipelineInitializationException, SystemException{
        cfg_defaultHomeName = (String) getConfiguration().get("DefaultFactoryName");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        String homeName = (String)dict.get(IO_HOMENAME_NAME);
        // Any non-null dictionary value wins, even a blank one: a FactoryName of "  " is chosen
        // over a configured default and then rejected below instead of falling back.
        String name = (homeName != null)? homeName : cfg_defaultHomeName;

        if (name == null || name.trim().length() == 0) {
            throw new PipeletExecutionException("No PO factory name configured for the PO lookup mapper.");
        }

        dict.put(IO_LOOKUPHELPER_NAME, new POLookupHelper(name));

        return PIPELET_NEXT;

    }

}
