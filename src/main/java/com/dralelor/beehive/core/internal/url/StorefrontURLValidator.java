package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.foundation.url.URLCoder;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.DomainValidator;

/**
 *  Provide validation methods for Storefront URL alias, pipeline, locale values
 *
 */
public class StorefrontURLValidator {

	public static final String ALIAS_PATTERN = "\\w+";
    public static final String PIPELINE_PATTERN = "\\w+-\\w+";
    
    //	allow upper lower case, underbar, dash, "slash" (for identifying locale path)
    private static final String LOCALE_PATH_PATTERN = "[a-zA-Z_-][a-zA-Z_-]*/[a-zA-Z_-][a-zA-Z_-]*|[a-zA-Z_-]*";	
    // allow upper lower case, underbar, dash 
	private static final String LOCALE_PARAMETER_PATTERN = "[a-zA-Z_-]*";	

    public static final List<String> RESERVED_PIPELINES = Arrays.asList(new String[] {
            "ReportingEvent-Start"
    });
    
    public static final String SYSTEM_PIPELINE_PREFIX = "_";
    

    public static boolean areValidAliasValues(List<String> urlValues) {
    	return areValidAliasValues(urlValues, false);
    }
    
    public static boolean areValidAliasValues(List<String> urlValues, boolean decode) {
    	for (String urlValue : urlValues) {
    		// With decode set, percent-encoded values are decoded first, so validation applies to
    		// the decoded characters.
    		String valueToCheck = decode ? URLCoder.decode(urlValue, true):urlValue;
    		if (!isValidAliasValue(valueToCheck)) {
				return false;
			}
    	}
    	return true;
    }
    
    /**
     * Checks if given url is acceptable as url alias (all letters, digits,
     * dash and slash are allowed); any other symbol including other whitespaces is
     * forbidden!
     *
     * @param url
     * @return true if given url has a valid format, false otherwise
     */
    public static boolean isValidAliasValue(String url) {
        // Any Java letter or digit is allowed, including non-ASCII letters, but underscore and
        // whitespace are not, even though ALIAS_PATTERN would match underscore. Examples:
        // "men/shoes" passes, while "men//shoes", "/men" and "men/" fail.
        return CharMatcher.JAVA_LETTER_OR_DIGIT.or(CharMatcher.is('/')).or(CharMatcher.is('-')).matchesAllOf(url)
                && !url.contains("//")
                && !url.startsWith("/")
                && !url.endsWith("/")
                && !containsReservedKeyword(url);
    }

    /**
	 * Checks if an URL value contains any reserved keyword. Reserved keywords
	 * can use on first level or in-between the slashes
	 * 
	 * @param urlValue
	 *            The URL value to check.
	 * @return True if an reserved keyword is in the URL value, false otherwise.
	 */
    public static boolean containsReservedKeyword(String urlValue) {
        // A null or blank value never counts as containing a reserved keyword.
        if (StringUtils.isNotBlank(urlValue)) {
            // for split pieces starts with
            for(String prefix : URLConstants.RESERVED_URL_PREFIX) {
                // Pieces are trimmed and empty pieces dropped, so " Foo / bar " is checked as
                // "Foo" and "bar".
                for (String piece :
                        Splitter.on("/").trimResults().omitEmptyStrings().split(urlValue)) {
                    if (piece.startsWith(prefix + "/")) {
                        return true;
                    }
                    // The comparison ignores case, so a piece "S" matches a reserved prefix "s" at
                    // any level of the path.
                    if (piece.trim().equalsIgnoreCase(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    
    

	/**
	 * Checks if a value can be used as URL.
	 * 
	 * @param url
	 *            The URL to check
	 * @return true if the URL is valid, false if it is faulty.
	 */
	public static boolean isValidURLValue(String url) {
		return !containsReservedKeyword(url);
	}
	
	
	
	/**
	 * Checks if value can be stored (valid locale or host name) depending on the locale mapping type
	 * @param value to be checked
	 * @param localeMappingType value to determine the acceptable format of the value
	 */
	public static boolean isValidLocaleValue(String value, URLLocaleMappingTypeEnum localeMappingType) {
		switch (localeMappingType) {
		case NO_LOCALE_URL_HANDLING: 
			// Without locale URL handling, no locale value is storable.
			return false;
		case LOCALE_AS_URL_PARAMETER:
			return value.matches(LOCALE_PARAMETER_PATTERN);
		case LOCALE_FROM_HOST:
	        // Surrounding whitespace is ignored only for host names. The pattern-based cases match
	        // the raw value.
	        return DomainValidator.getInstance().isValid(value.trim());
		case LOCALE_IN_PATH: 
			return value.matches(LOCALE_PATH_PATTERN) && !containsReservedKeyword(value);
		}
		return false;
	}

	/**
	 * 
	 * 
	 * @param opPipeline the value to be checked if it can be stored (valid variable name)
	 * @return true if it matches the pattern  {@value #PIPELINE_PATTERN} and is neither
	 *         an internal nor a reserved pipeline
	 */
    public static boolean isValidPipelineValue(String opPipeline) {
        // \w permits a leading underscore, so the separate prefix check is what rejects system
        // pipelines such as "_Foo-Bar". "Home-Show" passes the pattern, while "Home" or
        // "Home-Show-X" do not.
        if (!opPipeline.matches(PIPELINE_PATTERN)
                || isInternalPipelineValue(opPipeline)
                ) {
            return false;
        }

        // An exact, case-sensitive match against RESERVED_PIPELINES, so "reportingevent-start" is
        // not rejected here.
        if (isReservedPipelineValue(opPipeline)) {
            return false;
        }

        return true;
    }

    /**
     * Check if a URL value refer to a reserved pipeline. 
     * 
     * @param urlValue A URL value referring to a reserved pipeline.
     * @return True if the URL value refers to a reserved pipeline, false if not.
     */
    public static boolean isReservedPipelineValue(String urlValue) {
        return RESERVED_PIPELINES.contains(urlValue);
    }
    
	/**
	 * 
	 * 
	 * @param urlValue a URL value checked for the prefix value {@link #SYSTEM_PIPELINE_PREFIX}
     * @return true if url value is internal, false if not.
	 */
    public static boolean isInternalPipelineValue(String urlValue) {
        return urlValue.startsWith(SYSTEM_PIPELINE_PREFIX);
    }
}
