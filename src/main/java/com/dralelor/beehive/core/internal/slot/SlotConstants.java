package com.dralelor.beehive.core.internal.slot;

/**
 * Contains various slot- and slot rendering-related constants.
 */
public interface SlotConstants
{
	// various pipeline names

	/** The slot pipeline name. */
	public static final String SLOT_PIPELINE = "__SYSTEM__Slot";

	/** The slot render pipeline name. */
	public static final String SLOT_RENDER = "__SYSTEM__Slot-Render";

	/** The slot request pipeline name. */
	public static final String SLOT_REQUEST = "__SYSTEM__Slot-Request";


	// slot content meta tag command

	/** The slot content meta tag command name. */
	public static final String SLOT_CONTENT = "slotcontent";


	// slot attribute names

	/** The slot indicator tag name. */
	public static final String SLOT_TAG = "ISSLOT";

	/** The slot ID attribute name. */
	public static final String ATTRIBUTE_SLOT_ID = "id";

	/** The slot description attribute name. */
	public static final String ATTRIBUTE_SLOT_DESCRIPTION = "description";

	/** The slot context attribute name. */
	public static final String ATTRIBUTE_SLOT_CONTEXT = "context";

	/** The slot preview URL attribute name. */
	public static final String ATTRIBUTE_SLOT_PREVIEW_URL = "preview-url";

	/** The slot template attribute name. */
	public static final String ATTRIBUTE_SLOT_TEMPLATE = "template";


	// slot content attribute names

	/** The slot content type attribute name. */
	public static final String SLOT_CONTENT_TYPE = "contenttype";


	// slot result keys

	/** The slot cache time result key. */
	public static final String SLOT_CACHE_TIME = "CacheTime";

	/** The slot query string result key. */
	public static final String SLOT_QUERY_STRING = "QueryString";


	// default configuration values

	/** The slot default cache time. */
	public static final int SLOT_DEFAULT_CACHE_TIME = 59;


	// slot render prefixes

	/** The slot render prefix for logic filter configurations. */
	public static final String SLOT_RENDER_WA_IFCG = "ifcg.";

	/** The slot render prefix for URL filter configurations. */
	public static final String SLOT_RENDER_WA_URL = "url.";

	/**
	 * Query parameter names read from slot render requests. "context" shares its literal with
	 * ATTRIBUTE_SLOT_CONTEXT, so renaming one of the two constants does not rename the other.
	 */
	public static final String QUERY_PARAMETER_SLOT_CONFIGURATION_UUID = "slotConfigurationUUID";
	public static final String QUERY_PARAMETER_SLOT_CONTENT_IDS = "contentIDs";
	public static final String QUERY_PARAMETER_SLOT_ID = "slotid";
	public static final String QUERY_PARAMETER_CONTEXT = "context";
	public static final String QUERY_PARAMETER_CONTEXT_AUID = "contextauid";
	public static final String QUERY_PARAMETER_UUID = "uuid";

}
