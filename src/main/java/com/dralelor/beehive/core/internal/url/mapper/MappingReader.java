/*
 * Loads a site's "urlmap" direct mappings and "urlrules" pattern rules into a fresh
 * MappingContainer and publishes it through the volatile container field only after both files are
 * parsed. isUpToDate decides whether a reload is needed and, as a side effect, creates the file
 * handles that every read path then uses. The two parsers share a quoting rule: text between the
 * first and last double quote may hold spaces and ends up as the last field. The validate methods
 * parse one file into a throwaway container and report bad lines as a sorted map from line number
 * to error offset.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.file.cache.FileHandle;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * <code>MappingReader</code> reads the site specific URL mapping files.
 * </p>
 */
public class MappingReader
{
	/**
	 * Marks a quoted template that may contain spaces.
	 */
	private static final String DOUBLE_QUOTE = "\"";

	// -- INITIALISATION

	private volatile FileHandle urlmapHandle;
	private volatile FileHandle urlrulesHandle;

	/**
	 * Replaced as a whole by readMappingRules, never filled in place, so callers holding an older
	 * container keep a complete one.
	 */
	public volatile MappingContainer container;

	// unique identifier for detecting site changes
	private String lastSiteDir;

	public MappingReader()
	{
	}

	// -- GET MAPPING RULES
	public MappingContainer readMappingRules(String siteName, boolean ignoreFileHandles)
	{
		// Sites without an active base directory get null rather than a container.
		String siteDir = FileUtils.getActiveSiteBaseDirectory(siteName);
		if (siteDir == null)
		{
			return null;
		}
		else
		{
			// isUpToDate is evaluated first even when ignoreFileHandles is true, which guarantees
			// the handles used below exist for this site.
			if (!isUpToDate(siteDir) || ignoreFileHandles)
			{
				MappingContainer tempContainer = new MappingContainer();
				
				// read urlmap and urlrules configs (store in new container)
				readDirectFile(urlmapHandle.toFile(),  tempContainer);
				// The returned error maps are ignored here, so a file that fails to read still
				// leaves a published container with whatever was parsed, plus the home-page rule.
				readPatternFile(urlrulesHandle.toFile(), tempContainer);
						
				// everything has been read, switch to new container
				container = tempContainer;
			}
			return container;
		}
	}

	public Map<Integer,Integer> validateDirectRulesFile(String siteName)
	{
		String siteDir = FileUtils.getActiveSiteBaseDirectory(siteName);
		if (siteDir == null)
		{
			return null;
		}
		else
		{
			// Called only to bind the handles to this site; the freshness result is not needed.
			isUpToDate(siteDir);
			// Parsing into an unused container means validation never changes the live mappings.
			return readDirectFile(urlmapHandle.toFile(), new MappingContainer());
		}
	}

	public Map<Integer,Integer> validateMappingRules(String siteName)
	{
		String siteDir = FileUtils.getActiveSiteBaseDirectory(siteName);
		if (siteDir == null)
		{
			return null;
		}
		else
		{
			isUpToDate(siteDir);
			return readPatternFile(urlrulesHandle.toFile(), new MappingContainer());
		}
	}

	/**
	 * Synchronized because it replaces both handles and lastSiteDir together.
	 */
	private synchronized boolean isUpToDate(String siteDir)
	{
		boolean handleChange = false;
		// A different site directory rebinds both handles, so a switch of site always forces a
		// reload.
		if (urlmapHandle == null || urlrulesHandle == null || !siteDir.equals(lastSiteDir) )
		{
			// no FileHandle for this container yet -> create instances
			urlmapHandle = new FileHandle(new File(siteDir, "config/url/urlmap"));
			urlrulesHandle = new FileHandle(new File(siteDir, "config/url/urlrules"));
			handleChange = true;
			lastSiteDir = siteDir;
		}
		
		// With no container yet, or freshly created handles, there is nothing current to keep.
		if (container == null || handleChange)
		{
			return false;
		}
		else
		{
			// A change only triggers a reload when the file also exists; a file that has
			// disappeared leaves the old container in use.
			if (urlmapHandle.hasBeenModified() && urlmapHandle.exists())
			{
				return false;
			}
			else if (urlrulesHandle.hasBeenModified() && urlrulesHandle.exists())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	private Map<Integer,Integer> readDirectFile(final File config, final MappingContainer tempContainer)
	{
		// A TreeMap keeps the failures ordered by line number; values are the ParseException
		// offsets used as codes: 1 for too few fields, 2 for a bad template, 20 and 21 for option
		// errors.
		Map<Integer, Integer> errorLines = new TreeMap<Integer, Integer>();
		LineNumberReader reader = null;
		
		try 
		{
			reader = new LineNumberReader(new FileReader(config));
			
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				
				String helper = null;
				
				// Example: `/old i "a b"` gives helper "a b", the line becomes `/old i ab` for
				// splitting, and the last field is put back to "a b".
				if(line.contains(DOUBLE_QUOTE))
				{
					int beginIndex = line.indexOf(DOUBLE_QUOTE);
					int lastIndex = line.lastIndexOf(DOUBLE_QUOTE);
					
					// Such lines are logged and skipped, but they are not added to the returned
					// error map.
					if( beginIndex == lastIndex )
					{
						// log warning and skip this line
						Logger.log(LogScope.WARN, "core", null, "error parsing static mapping (only single double quote found in mapping): " + line);
						continue;
					}
					else
					{
						 helper = line.substring( beginIndex + 1, lastIndex);
						 
						 if( helper.contains(" ") )
						 {
							 // temporarily remove white spaces inside the quoted area
							 line = line.replace(helper, helper.replaceAll(" ", ""));
						 }
						 
						 line = line.replaceAll(DOUBLE_QUOTE, "");
					}
				}
				
				// skip empty lines and comments
				if (line.length() == 0 || line.charAt(0) == '#') continue;
				
				// split on whitespaces
				final String[] def = line.split("\\s+");
				
				
				// restore the white spaces of the quoted area
				if( helper != null )
				{
					// Only the last field is restored, so quoted text is meant to hold the
					// template.
					def[def.length-1] = def[def.length-1].replace(helper.replaceAll( " ", ""), helper);
				}
						
				MappingOptions mappingOptions;
				String templateDef;

				try 
				{
					// The first field is the source URL, the last is the template, and everything
					// between is parsed as options.
					if (def.length >= 2)
					{
						String from = def[0].trim();
						
						// With exactly two fields the range is empty and the defaults apply.
						mappingOptions =parseMappingOptions(Arrays.copyOfRange(def, 1, def.length-1, String[].class));
						
						// Only plain "i" selects the case-insensitive map; "I" entries go into the
						// case-sensitive map like the default.
						boolean insensitive = mappingOptions.getCaseMode() == URLPattern.MATCH_CASE_INSENSITIVE;
						
						templateDef = def[def.length-1].trim();
						final URLTemplate template = new URLTemplate();
						
						if (template.parse(templateDef, true))
						{
							boolean withQueryStringIgnore=false;
							boolean rightWildCard=false;
							
							// "?**" must be tested before "**" because it also ends with "**".
							// Example: "/shop?**" becomes "/shop" with the query string ignored,
							// and "/shop**" becomes "/shop" as a right wildcard.
							if (from.endsWith("?**"))
							{
								from = from.substring(0, from.length()-3);
								withQueryStringIgnore=true;
							}
							else if (from.endsWith("**"))
							{
								from = from.substring(0, from.length()-2);
								rightWildCard=true;
							}
							
							//do some wildcard transformations
							URLMappingCache targetMap;
							// Example: "**.html" is stored as the reversed key "lmth.", so a
							// suffix match can run as a prefix match on a reversed URL. A leading
							// wildcard picks the left maps even if a trailing "**" was also
							// stripped.
							if (from.startsWith("**"))
							{
								from = from.substring(2);
								//transform left wildcard into right wildcard for faster processing
								from = new StringBuilder(from).reverse().toString();
								if (withQueryStringIgnore)
									targetMap = tempContainer.getLeftWcQSIgnoreMap();
								else
									targetMap = tempContainer.getLeftWcMap();
							}
							else if (from.startsWith("/"))
							{
								// Keys starting with '/' are relative paths; the next branch takes
								// everything else as an absolute URL.
								if (withQueryStringIgnore)
									targetMap = tempContainer.getRelativeQSIgnoreMap();
								else if (rightWildCard)
									targetMap = tempContainer.getRightWcRelativeMap();
								else
									targetMap = tempContainer.getRelativeMap();
							}
							else
							{
								if (withQueryStringIgnore)
									targetMap = tempContainer.getAbsoluteQSIgnoreMap();
								else if (rightWildCard)
									targetMap = tempContainer.getRightWcAbsoluteMap();
								else
									targetMap = tempContainer.getAbsoluteMap();
							}
							
							if (insensitive)
							{
								targetMap.getCaseInsensitiveMap().put(from, new URLMapping(template, mappingOptions));
							}
							else
							{
								targetMap.getCaseSensitiveMap().put(from, new URLMapping(template, mappingOptions));
							}
						}
						else
						{
							throw new ParseException("Error parsing template definition: " + templateDef, 2);
						}
					}
					else
					{
						throw new ParseException("Wrong number of arguments (expected > 1) in line: " + line, 1);
					}
				}
				catch (ParseException parseException) 
				{
					// getLineNumber counts the lines read so far, which equals the 1-based number
					// of the current line.
					Logger.log(LogScope.WARN, "core", this, "error parsing direct mapping line " + reader.getLineNumber() + ": " + parseException.getMessage());
					errorLines.put(reader.getLineNumber(), parseException.getErrorOffset());
				}
			}
		}
		catch (IOException ioexc)
		{
			// An unreadable file returns null instead of a map, yet entries already added to
			// tempContainer stay there.
			Logger.log(LogScope.WARN, "core", ioexc, "error reading site 'urlmap'.");
			return null;
		}
		finally
		{
			// Failures while closing are ignored so they cannot replace the result.
			if (reader != null) 
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return errorLines;
	}
	
	/**
	 * Keeps the file's order: each rule adds one pattern and one mapping at the same index of the
	 * two parallel lists, which the container checks in order.
	 */
	private Map<Integer,Integer> readPatternFile(final File config, final MappingContainer tempContainer)
	{
		Map<Integer, Integer> errorLines = new TreeMap<Integer, Integer>();
		LineNumberReader reader = null;
		
		try 
		{
			reader = new LineNumberReader(new FileReader(config));
		
			String line;
			String templateDef;
			MappingOptions mappingOptions;
			String helper = null;
			
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				helper = null;
				
				if(line.contains(DOUBLE_QUOTE))
				{
					int beginIndex = line.indexOf(DOUBLE_QUOTE);
					int lastIndex = line.lastIndexOf(DOUBLE_QUOTE);
					
					if( beginIndex == lastIndex )
					{
						// log warning and skip this line
						Logger.log(LogScope.WARN, "core", null, "error parsing URL mapping rule (only single double quote found in rule): " + line);
						continue;
					}
					else
					{
						 helper = line.substring( beginIndex + 1, lastIndex);
						 
						 if( helper.contains(" ") )
						 {
							 // temporarily remove white spaces inside the quoted area
							 line = line.replace(helper, helper.replaceAll(" ", ""));
						 }
						 
						 line = line.replaceAll(DOUBLE_QUOTE, "");
					}
				}
				
				// skip empty lines and comments
				if (line.length() == 0 || line.charAt(0) == '#') continue;
				
				// split on whitespaces
				final String[] def = line.split("\\s+");
					
				// restore the white spaces of the quoted area
				if( helper != null )
				{
					def[def.length-1] = def[def.length-1].replace(helper.replaceAll( " ", ""), helper);
				}
				
				// add back quoted rule
				if( line.contains(DOUBLE_QUOTE) )
				{
					def[def.length-1] = helper;
				}
					
				try
				{
					if (def.length >= 2)
					{
						final String from = def[0].trim();
		
						mappingOptions = parseMappingOptions(Arrays.copyOfRange(def, 1, def.length-1, String[].class));
							
						templateDef = def[def.length-1].trim();
						
						final URLTemplate template = new URLTemplate();
						
						if (template.parse(templateDef, true))
						{
							// Both lists are appended in the same step so that an index into
							// rulePatterns also selects the matching entry in ruleMappings.
							tempContainer.getRulePatterns().add(new URLPattern(from, mappingOptions.getCaseMode()));
							tempContainer.getRuleMappings().add(new URLMapping(template, mappingOptions));
						}
						else
						{
							throw new ParseException("Error parsing template definition: " + templateDef, 2);
						}
						
					}
					else
					{
						throw new ParseException("Wrong number of arguments (expected > 1) in line: " + line, 1);
					}
				}
				catch (ParseException parseException)
				{
					Logger.log(LogScope.WARN, "core", this, "error parsing pattern mapping line " + reader.getLineNumber() + ": " + parseException.getMessage());
					errorLines.put(reader.getLineNumber(), parseException.getErrorOffset());
				}
				catch (Exception ex)
				{
					// Any other exception raised while building the pattern or mapping is recorded
					// with offset 2, the same code as a template error.
					Logger.log(LogScope.WARN, "core", this, "error parsing pattern mapping line " + reader.getLineNumber() + ": " + ex.getMessage());
					errorLines.put(reader.getLineNumber(), 2);
				}
			}

			// add the default mapping at the end -> lowest priority
			addHomePagePattern(tempContainer);
		}
		catch (IOException ioexc)
		{
			// The home-page rule is still added here, so the container never lacks the catch-all
			// even when urlrules cannot be read.
			Logger.log(LogScope.WARN, "core", ioexc, "error reading site 'urlrules'.");
			// add the default mapping at the end -> lowest priority
			addHomePagePattern(tempContainer);
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return errorLines;
	}

	/**
	 * Appended after every rule from the file, so the catch-all "/?**" pattern can only win when
	 * no earlier rule matched.
	 */
	private void addHomePagePattern(final MappingContainer tempContainer)
	{
		MappingOptions homeMappingOptions = new MappingOptions();
		URLTemplate homeMappingTemplate = new URLTemplate();
		homeMappingTemplate.parse("p,,,Default-Start,,{_querystring}", true);
		// Add mapping for empty URL using p template
		tempContainer.getRulePatterns().add(new URLPattern("/?**", homeMappingOptions.getCaseMode()));
		tempContainer.getRuleMappings().add(new URLMapping(homeMappingTemplate, homeMappingOptions));
	}

	/**
	 * Starts from case-sensitive mode; a later "i" or "I" overrides an earlier one, because each
	 * option simply sets the mode.
	 */
	private MappingOptions parseMappingOptions(String[] options) throws ParseException
	{
		MappingOptions mappingOptions = new MappingOptions();
		mappingOptions.setCaseMode(URLPattern.MATCH_CASE_SENSITIVE);
		
		//additional logic if there are any options
		int paramNumber = 0;
		for (String option : options)
		{
			paramNumber++;
			
			//split Key/Value on '='
			int payloadIdx = option.indexOf("=");
			// Example: "ie=ISO-8859-1" has '=' at index 2, giving key "ie" and value "ISO-8859-1";
			// "i=x" still counts as key "i" and its value is ignored.
			String optionKey = option.substring(0, payloadIdx >=0 ? payloadIdx : option.length());
			
			//value is null if there is no '=', empty if '=' has no payload
			final String optionValue = (payloadIdx >=0) ? 
				((option.length() > payloadIdx + 1) ? option.substring(payloadIdx + 1) : "") : null;
			
			if (optionKey.equals("i"))
			{
				//indicator for case-insensitive mapping
				mappingOptions.setCaseMode(URLPattern.MATCH_CASE_INSENSITIVE);
			} 
			else if (optionKey.equals("I"))
			{
				//special treatment of case insensitive query string parameters
				mappingOptions.setCaseMode(URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING);
			}
			else if (optionKey.equals("ie"))
			{
				//input character encoding
				if (StringUtils.isNotBlank(optionValue))
				{
					mappingOptions.setCharacterEncoding(optionValue);
				} 
				else
				{
					// Both "ie" (null value) and "ie=" (empty value) end up here.
					throw new ParseException("Missing input encoding", 21);
				}
			}
			else
			{
				// paramNumber is the 1-based position among the options, not among all fields of
				// the line.
				throw new ParseException("Unknown option " + paramNumber + ": '" + optionKey + "'", 20);
			}
			
		}
		
		return mappingOptions;
	}
	
}
