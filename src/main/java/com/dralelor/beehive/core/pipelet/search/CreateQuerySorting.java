package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.SortingConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Create Query Sorting
 * </p>
 * 
 */
public class CreateQuerySorting extends Pipelet
{
	// input / output keys
	public static final String DN_QUERY_OBJECT = "QueryObject";
	public static final String DN_ATTRIBUTE_NAME = "AttributeName";
	public static final String DN_ATTRIBUTE_CATEGORY = "AttributeCategory";
	public static final String DN_ATTRIBUTE_TYPE = "AttributeType";
	public static final String DN_SORTING_DIRECTION = "SortingDirection";
	public static final String DN_LOCALIZED_FLAG = "LocalizedFlag";
	
	// configuration keys
	public static final String CN_DEFAULT_ATTRIBUTE_NAME = "DefaultAttributeName";
	public static final String CN_DEFAULT_ATTRIBUTE_CATEGORY = "Location";
	public static final String CN_DEFAULT_ATTRIBUTE_TYPE = "Type";
	public static final String CN_DEFAULT_SORTING_DIRECTION = "Direction";
	public static final String CN_DEFAULT_LOCALIZED_FLAG = "Localized";
	
	// default settings
	private String cfg_defaultAttributeName;
	private int  cfg_defaultAttributeCategory;
	private int  cfg_defaultAttributeType;
	private int  cfg_defaultSortingDirection;
	private boolean cfg_defaultLocalizedFlag;

	// constants maps for querytask
	public static final HashMap<String, Integer> attributeCategoryMap = new HashMap<String, Integer>(2);
	public static final HashMap<String, Integer> attributeTypeMap = new HashMap<String, Integer>(4);
	public static final HashMap<String, Integer> sortingDirectionMap = new HashMap<String, Integer>(2);
	
	static
	{
		// querytask categories: 1 = native, 0 = custom
		attributeCategoryMap.put("Native Attribute", new Integer(1));
		attributeCategoryMap.put("Custom Attribute", new Integer(0));

		// querytask types
		attributeTypeMap.put("Text", 3);
		attributeTypeMap.put("Integer", 1);
		attributeTypeMap.put("Float", 2);
		attributeTypeMap.put("Date", 6);

		// querytask directions: 2 = ascending, 1 = descending
		sortingDirectionMap.put("Ascending", new Integer(SortingConstants.ASCEND));
		sortingDirectionMap.put("Descending", new Integer(SortingConstants.DESCEND));
		sortingDirectionMap.put("Asc", new Integer(SortingConstants.ASCEND));
		sortingDirectionMap.put("Desc", new Integer(SortingConstants.DESCEND));
		sortingDirectionMap.put("ASC", new Integer(SortingConstants.ASCEND));
		sortingDirectionMap.put("DESC", new Integer(SortingConstants.DESCEND));
	}

	/** 
	 * Called once at pipelet initialization time.
	 */
	@SuppressWarnings("unchecked")
	public void init()
	{
		// get configuration from pipelet descriptor
		Map config = getConfiguration();
		
		// get default attribute name
		cfg_defaultAttributeName = getAttributeName((String)config.get(CN_DEFAULT_ATTRIBUTE_NAME), "");
		
		// get default location (attribute category)
		cfg_defaultAttributeCategory = getAttributeCategory((String)config.get(CN_DEFAULT_ATTRIBUTE_CATEGORY),
				1);
		
		// get default attribute type
		cfg_defaultAttributeType = getAttributeType((String)config.get(CN_DEFAULT_ATTRIBUTE_TYPE),
				3);
		
		// get default sorting direction 
		cfg_defaultSortingDirection = getSortingDirection((String)config.get(CN_DEFAULT_SORTING_DIRECTION),
				SortingConstants.ASCEND);
		
		// get default localized flag
		cfg_defaultLocalizedFlag = getLocalizedFlag((String)config.get(CN_DEFAULT_LOCALIZED_FLAG), true);
	}

	/** 
	 * Executes this pipelet on given pipeline dictionary.
	 * @param pd pipeline dictionary
	 * @return returns PIPELET_NEXT on success and PIPELET_ERROR on error
	 */
	public int execute(PipelineDictionary pd)
	{
		// get input parameters from pipeline dictionary
		QueryTask queryTask = (QueryTask)pd.get("QueryTask");
		if (queryTask == null)
		{
			Logger.log(LogScope.ERROR,"core",this,"ISH-CORE-1900");
			return PIPELET_ERROR;
		}
		QueryObject queryObject = (QueryObject)pd.get(DN_QUERY_OBJECT);
		if (queryObject == null)
		{
			Logger.log(LogScope.ERROR,"core",this,"ISH-CORE-1901");
			return PIPELET_ERROR;
		}
		
		// get attribute name from pipeline dictionary
		String attributeName = getAttributeName((String)pd.get(DN_ATTRIBUTE_NAME), cfg_defaultAttributeName);
		// The name is trimmed first, so a whitespace-only name is treated as missing.
		if (attributeName.length() == 0)
		{
			Logger.log(LogScope.ERROR,"core",this,"ISH-CORE-1902");
			return PIPELET_ERROR;
		}
		
		// get attribute category (location)
		int attributeCategory = getAttributeCategory((String)pd.get(DN_ATTRIBUTE_CATEGORY), cfg_defaultAttributeCategory);
		
		// get attribute type
		int attributeType = getAttributeType((String)pd.get(DN_ATTRIBUTE_TYPE), cfg_defaultAttributeType);
		
		// get sorting direction
		int sortingDirection = getSortingDirection((String)pd.get(DN_SORTING_DIRECTION), cfg_defaultSortingDirection);
		
		// get localized flag
		boolean localizedFlag = getLocalizedFlag((String)pd.get(DN_LOCALIZED_FLAG), cfg_defaultLocalizedFlag);

		// debugging output
		Logger.logDebug("core", this, "attributeName: '" + attributeName + "' (default: " +
				cfg_defaultAttributeName + ")");
		Logger.logDebug("core",this,"attributeType: " + attributeType + " (default: " +
				cfg_defaultAttributeType + ")");
		Logger.logDebug("core",this,"attributeCategory: " + attributeCategory + " (default: " +
				cfg_defaultAttributeCategory + ")");
		Logger.logDebug("core",this,"sortingDirection: " + sortingDirection + " (default: " +
				cfg_defaultSortingDirection + ")");
		Logger.logDebug("core",this,"localizedFlag: " + localizedFlag + " (default: " +
				cfg_defaultLocalizedFlag + ")");
		
		// create query sorting
		try
		{
			queryTask.createQuerySorting(queryObject, attributeName, attributeCategory, attributeType, sortingDirection, localizedFlag);
		}
		catch (QueryFormatException queryFormatException)
		{
			Logger.log(LogScope.ERROR,"core",this,"ISH-CORE-1903",queryFormatException);
			return PIPELET_ERROR;
		}

		// finally return PIPELET_NEXT
		return PIPELET_NEXT;
	}

	/**
	 * Gets the attribute name, either from the configuration or from the
	 * dictionary. If no name was found, the default value will be returned.
	 */
	private String getAttributeName(String searchName, String defaultName)
	{
		// start with default
		String attributeName = defaultName;

		// override with given value, if found
		if (searchName != null)
		{
			// A blank dictionary name does not fall back to the default; it trims to empty and is
			// rejected in execute.
			attributeName = new String(searchName.trim());
		}

		// return name
		return attributeName;
	}

	/**
	 * Gets the attribute category from the configuration. If the category
	 * was found this value will be returned, otherwise the default value.
	 */
	private int getAttributeCategory(String searchCategory, int defaultCategory)
	{
		// default value
		int attributeCategory = defaultCategory;
		
		// find category value or take default if not found
		if (searchCategory != null && attributeCategoryMap.containsKey(searchCategory))
		{
			attributeCategory = attributeCategoryMap.get(searchCategory).intValue();
		}
		
		// return category
		return attributeCategory;
	}

	/**
	 * Gets the attribute type from the configuration. If the type
	 * was found this value will be returned, otherwise the default value.
	 */
	private int getAttributeType(String searchType, int defaultType)
	{
		// default value
		int attributeType = defaultType;
		
		// find type value or take default if not found
		if (searchType != null && attributeTypeMap.containsKey(searchType))
		{
			attributeType = attributeTypeMap.get(searchType).intValue();
		}
		
		// return type
		return attributeType;
	}

	/**
	 * Gets the sorting direction from the configuration. If the direction
	 * was found this value will be returned, otherwise the default value.
	 */
	private int getSortingDirection(String searchDirection, int defaultDirection)
	{
		// default value
		int sortingDirection = defaultDirection;
		
		// find direction value or take default if not found
		if (searchDirection != null && sortingDirectionMap.containsKey(searchDirection))
		{
			sortingDirection = sortingDirectionMap.get(searchDirection).intValue();
		}
		
		// return direction
		return sortingDirection;
	}

	/**
	 * Gets the localized flag from the configuration. If the flag
	 * was found this value will be returned, otherwise the default value.
	 */
	private boolean getLocalizedFlag(String searchFlag, boolean defaultFlag)
	{
		// default value
		boolean localizedFlag = defaultFlag;
		
		// find localized value or take default if not found
		if (searchFlag != null && searchFlag.length() > 0)
		{
			// Boolean parsing treats anything but "true", in any case, as false, so "yes" or "1"
			// turns localization off.
			localizedFlag = new Boolean(searchFlag).booleanValue();
		}
		
		// return flag
		return localizedFlag;
	}

}
