package com.dralelor.beehive.core.internal.slot;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;

/**
 * The slot engine manager interface.
 */
public interface SlotEngineMgr extends Manager
{
	/** The name of this manager in the registry. */
	public static final String REGISTRY_NAME = "SlotEngineMgr";

	/**
	 * Evaluates the slot with the given ID in the given context and domain, returning the cache
	 * time and the content entries of the matching configurations.
	 */
	public SlotEvaluation evaluate(Domain domain, String slotID, String context, String viewData);

	/**
	 * Builds the URL of the slot render pipeline for the given request.
	 */
	public String createSlotRenderPipelineURL(Request request);

	/**
	 * Combines the given URL with the data of an evaluation, such as its configuration UUIDs, to
	 * form a render URL.
	 */
	public String createSlotRenderURL(String url, SlotEvaluation slotEvaluation);

	/**
	 * Renders a single slot configuration, identified by UUID, for a context and locale and
	 * returns the markup.
	 */
	public String renderSlotConfiguration(String slotConfigUUID, String context,
			LocaleInformation localeInformation);

	/**
	 * Refreshes all slots from the specified site domain.
	 * 
	 * @param siteDomain
	 *            The site domain to refresh the slots for.
	 * @throws ParserException
	 *             Thrown if a parser error occurs.
	 */
	public void refreshSlots(Domain siteDomain) throws ParserException;

	/**
	 * Refreshes the slots of the specified page.
	 * 
	 * @param pageDomain
	 *            The domain of the page.
	 * @param tags
	 *            The tag list.
	 * @param slotMap
	 *            The slot map.
	 * @param attributeMap
	 *            The attribute map.
	 * @param slotList
	 *            The list of slots to add the result to.
	 * @param ids
	 *            The slot IDs that must be present in the result slot list.
	 * @param slotids
	 *            The slotids to remove from the cache
	 * @throws ParserException
	 *             Thrown if a parser error occurs.
	 */
	public void refreshSlots(Domain pageDomain, ArrayList<Tag> tags, ArrayList slotMap, HashMap attributeMap,
			ArrayList slotList, Collection ids, ArrayList<String> slotids) throws ParserException;

	/**
	 * Returns the number of slot configurations for the context and slot.
	 * 
	 * @param slotID
	 *            The slot ID to get the configuration count for.
	 * @param context
	 *            The context to get the configuration count for.
	 * @return The number of slot configurations.
	 * @throws Exception
	 *             Thrown if an exception occurs.
	 */
	public int getSlotConfigurationCount(String slotID, String context) throws Exception;

	/**
	 * Returns those of the given slot IDs that have no global slot definition in the view domain.
	 */
	public Collection<String> getUndefinedGlobalSlotIDs(Domain viewDomain, Collection<String> slotIDs);

	/**
	 * Same as the global check, but for category slot definitions.
	 */
	public Collection<String> getUndefinedCategorySlotsIDs(Domain viewDomain, Collection<String> slotIDs);
}
