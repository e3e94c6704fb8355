package com.dralelor.beehive.core.internal.slot;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.foundation.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.htmlparser.Tag;

/**
 * The slot engine manager. Slot configurations (which content a slot shows in which context) are edited in the
 * business manager and published with the site's content; this server holds none, so every slot evaluates to no
 * configuration with the default cache time, a slot needs no render call and no slot is defined.
 */
public class SlotEngineMgrImpl implements SlotEngineMgr
{
    /**
     * @return an evaluation with the default cache time and one entry per configuration of the slot: none
     */
    @Override
    public SlotEvaluation evaluate(Domain domain, String slotID, String context, String viewData)
    {
        // The evaluation has no entries, so createSlotRenderURL returns null for it.
        return new SlotEvaluation(SlotConstants.SLOT_DEFAULT_CACHE_TIME);
    }

    @Override
    public String createSlotRenderPipelineURL(Request request)
    {
        // The URL of the SLOT_RENDER pipeline for the given request.
        return URLUtils.url(request, new URLPipelineAction(SlotConstants.SLOT_RENDER), null).toString();
    }

    /**
     * @return the URL with the UUIDs and contents of the evaluated configurations as query parameters, null if the
     *         evaluation has no configuration (nothing to render)
     */
    @Override
    public String createSlotRenderURL(String url, SlotEvaluation slotEvaluation)
    {
        List<SlotEvaluation.Entry> entries = slotEvaluation.getEntries();
        if (entries.isEmpty())
        {
            return null;
        }
        List<String> uuids = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        for (SlotEvaluation.Entry entry : entries)
        {
            uuids.add(entry.getSlotConfigurationUUID());
            // A null content becomes an empty string, so both joined lists keep the same count and
            // order. Contents "a", null, "b" give "a,,b".
            contents.add(entry.getContent() != null ? entry.getContent() : "");
        }
        try
        {
            // A URL that already has a query gets "&", otherwise "?". The comma-joined lists are
            // URL-encoded as a whole, so uuids "u1","u2" appear as "u1%2Cu2".
            return url + (url.contains("?") ? "&" : "?") + SlotConstants.QUERY_PARAMETER_SLOT_CONFIGURATION_UUID + "="
                            + URLEncoder.encode(String.join(",", uuids), "UTF-8") + "&" + SlotConstants.QUERY_PARAMETER_SLOT_CONTENT_IDS
                            + "=" + URLEncoder.encode(String.join(",", contents), "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // UTF-8 is supported by every JVM, so this is not expected to happen.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return null: no configuration of that UUID exists, so there is no template to render
     */
    @Override
    public String renderSlotConfiguration(String slotConfigUUID, String context, LocaleInformation localeInformation)
    {
        return null;
    }

    @Override
    public void refreshSlots(Domain siteDomain)
    {
        // no slot configurations to refresh
    }

    @Override
    public void refreshSlots(Domain pageDomain, ArrayList<Tag> tags, ArrayList slotMap, HashMap attributeMap, ArrayList slotList,
                    Collection ids, ArrayList<String> slotids)
    {
        // no slot configurations to refresh
    }

    @Override
    public int getSlotConfigurationCount(String slotID, String context)
    {
        // Matches the empty evaluation: no slot has a configuration.
        return 0;
    }

    /**
     * @return all the given IDs: no global slot is defined
     */
    @Override
    public Collection<String> getUndefinedGlobalSlotIDs(Domain viewDomain, Collection<String> slotIDs)
    {
        // A new list, so the caller may change it without touching slotIDs. A null slotIDs throws
        // NullPointerException.
        return new ArrayList<>(slotIDs);
    }

    /**
     * @return all the given IDs: no category slot is defined
     */
    @Override
    public Collection<String> getUndefinedCategorySlotsIDs(Domain viewDomain, Collection<String> slotIDs)
    {
        // A new list, as in getUndefinedGlobalSlotIDs.
        return new ArrayList<>(slotIDs);
    }
}
