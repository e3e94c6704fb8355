/*
 * Asks the slot engine manager to evaluate a slot for the current site and context, turns that
 * evaluation into a render URL based on the current request, and places the URL and any cache time
 * in the pipeline dictionary. Both outputs are optional, so later steps must cope with either
 * being absent. The pipelet always continues with PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.slot;

import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.slot.SlotEngineMgr;
import com.dralelor.beehive.core.internal.slot.SlotEvaluation;

import org.apache.axis.utils.StringUtils;

public class SlotRequest extends Pipelet {
    // -------------------- Public fields --------------------

    public final static String DN_SLOT_ID = "SlotID";

    public final static String DN_CONTEXT = "Context";

    public final static String DN_CONTEXT_AUID = "ContextAUID";

    public final static String DN_SLOT_RENDER_URL = "SlotRenderURL";

    public final static String DN_CACHE_TIME = "CacheTime";

    public final static String DN_ERROR_CODE = "ErrorCode";

    // -------------------- Pipelet methods --------------------

    @Override
	public int execute(PipelineDictionary dict) {
    	String slotID = (String) dict.get(DN_SLOT_ID);
    	String context = (String) dict.get(DN_CONTEXT);
    	String contextAUID = (String) dict.get(DN_CONTEXT_AUID);

        SlotEngineMgr slotMgr = (SlotEngineMgr) NamingMgr.getInstance().lookupManager("SlotEngineMgr");
        // The evaluation is scoped to the site data domain from DomainProvider, and the slot ID,
        // context and context AUID are passed through as read, even when null.
        SlotEvaluation evaluation =
                slotMgr.evaluate(DomainProvider.getInstance().getSiteDataDomain(), slotID, context, contextAUID);
        String slotRenderPipelineURL = slotMgr.createSlotRenderPipelineURL(Request.getCurrent());
        // The render URL is built in two steps: a base pipeline URL from the current request, then
        // the evaluation applied to that base.
        String renderURL = slotMgr.createSlotRenderURL(slotRenderPipelineURL, evaluation);
        if (!StringUtils.isEmpty(renderURL)) {
            dict.put(DN_SLOT_RENDER_URL, renderURL);
        }
        // only if a cache time is set
        if (evaluation.getCacheTime() != null) {
            dict.put(DN_CACHE_TIME, evaluation.getCacheTime());
        }
 
        return PIPELET_NEXT;
    }
}
