package com.dralelor.beehive.core.internal.url.mapper;

import java.util.ArrayList;

/**
* <p>
* <code>MappingContainer</code> is used to manage the different site 
* specific mappings.
* </p>
*/
public class MappingContainer 
{
	// -- MAPPING CACHES 
	// direct mappings
	private final URLMappingCache absoluteMap                  = new URLMappingCache(false);
	/**
	 * Relative keys are the path part starting with "/"; absolute keys carry no leading "/" and
	 * are filled by MappingReader from lines that do not start with it.
	 */
	private final URLMappingCache relativeMap                  = new URLMappingCache(false);
	/**
	 * Right-wildcard maps are built with true, as are all three left-wildcard maps; the
	 * exact-match maps use false.
	 */
	private final URLMappingCache rightWcAbsoluteMap           = new URLMappingCache(true);
	private final URLMappingCache rightWcRelativeMap           = new URLMappingCache(true);
	/**
	 * Keys here are stored reversed, so a left wildcard can be matched as a right wildcard on the
	 * reversed URL.
	 */
	private final URLMappingCache leftWcMap                    = new URLMappingCache(true);
	
	/**
	 * Holds entries written as "from?**"; the "?**" suffix is cut before the key is stored.
	 */
	private final URLMappingCache absoluteQSIgnoreMap          = new URLMappingCache(false);
	private final URLMappingCache relativeQSIgnoreMap          = new URLMappingCache(false);
	/**
	 * Keys are reversed like leftWcMap and also had their "?**" suffix cut.
	 */
	private final URLMappingCache leftWcQSIgnoreMap            = new URLMappingCache(true);
	
	// mapping rules - will be checked in order
	final private ArrayList<URLPattern>       rulePatterns = new ArrayList<URLPattern>();
	/**
	 * Kept parallel to rulePatterns: index i of one belongs to index i of the other, so both must
	 * always be added to together.
	 */
	final private ArrayList<URLMapping>       ruleMappings = new ArrayList<URLMapping>();

	/*
	 * absolute direct mappings
	 */
	protected URLMappingCache getAbsoluteMap()
	{
		return absoluteMap;
	}

	/*
	 * relative direct mappings
	 */
	protected URLMappingCache getRelativeMap()
	{
		return relativeMap;
	}

	/*
	 * absolute direct mapping with trailing right side wildcard
	 */
	protected URLMappingCache getRightWcAbsoluteMap()
	{
		return rightWcAbsoluteMap;
	}
	
	/*
	 * relative direct mapping with trailing right side wildcard
	 */
	protected URLMappingCache getRightWcRelativeMap()
	{
		return rightWcRelativeMap;
	}

	/*
	 * direct map with preceding left side wildcard
	 */
	protected URLMappingCache getLeftWcMap()
	{
		return leftWcMap;
	}
	
	/*
	 * absolute direct mapping ignoring the query string
	 */
	protected URLMappingCache getAbsoluteQSIgnoreMap()
	{
		return absoluteQSIgnoreMap;
	}

	/*
	 * relative direct mapping ignoring the query string
	 */
	protected URLMappingCache getRelativeQSIgnoreMap()
	{
		return relativeQSIgnoreMap;
	}

	/*
	 * direct map with preceding left side wildcard
	 * and ignoring the query string
	 */
	protected URLMappingCache getLeftWcQSIgnoreMap()
	{
		return leftWcQSIgnoreMap;
	}

	/*
	 * mapping rule patterns - will be checked in order
	 */
	protected ArrayList<URLPattern> getRulePatterns()
	{
		return rulePatterns;
	}

	/*
	 * mapping rules definitions - will be checked in order
	 */
	protected ArrayList<URLMapping> getRuleMappings()
	{
		// Returns the live list; callers that add here must add the matching pattern at the same
		// index.
		return ruleMappings;
	}

}
