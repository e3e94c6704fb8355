/*
 * Hands out a StringSplitter configured in init with a separator and a split mode, and stores a
 * fresh one under Splitter on each execute. init rejects a missing or whitespace-only Separator
 * and any Mode other than the two accepted phrases, so execute can rely on both fields being set.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.common.StringSplitter;

/**
 * Creates a StringSplitter with an Separator string.
 */
public class CreateStringSplitter extends Pipelet {

    public static final String IO_SPLITTER_NAME = "Splitter";

    private String cfg_separator;
    private String cfg_mode;

    private int mode;

    @Override
    public void init() throws PipelineInitializationException, SystemException{
        cfg_separator = (String)getConfiguration().get("Separator");
        // The blank check trims, so a separator of a single space is rejected, while a separator
        // like " ; " passes and is kept untrimmed.
        if(cfg_separator == null || cfg_separator.trim().length() == 0) {
              throw new PipelineInitializationException("Mandatory attribute 'Separator' was not found in pipelet configuration.");
        }

        cfg_mode = (String)getConfiguration().get("Mode");
        if(cfg_mode == null || cfg_mode.trim().length() == 0) {
              throw new PipelineInitializationException("Mandatory attribute 'Mode' was not found in pipelet configuration.");
        }

        // Matching is exact and case-sensitive with no trimming, so "first occurrence" or "Last
        // Occurrence " fails initialization.
        if(!(cfg_mode.equals("First Occurrence") || cfg_mode.equals("Last Occurrence"))) {
              throw new PipelineInitializationException("Attribute 'Mode' has a wrong content. The attribut must eihter be 'First Occurrence' or 'Last Occurrence'.");
        }

        // 1 = split at first occurrence, 2 = split at last occurrence
        mode = (cfg_mode.equals("First Occurrence"))? 1 : 2;

    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        StringSplitter splitter = new StringSplitter(cfg_separator, mode);

        dict.put(IO_SPLITTER_NAME, splitter);

        return PIPELET_NEXT;

    }

}
