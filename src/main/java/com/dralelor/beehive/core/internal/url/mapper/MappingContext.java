/*
 * Holds the parts of one request URL and answers lookups on them during mapping. The constructor
 * joins protocol, host and path into the absolute URL and keeps everything after the first '?' as
 * the query string. notifyCaseSensitiveMatch may then swap the stored URLs, and possibly the query
 * string, for lower-case copies, which changes what the getters return afterwards. setMatcher must
 * run before getMatch can return regex groups, and parameter values are decoded with the
 * configured encoding, falling back to UTF-8.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import com.dralelor.beehive.foundation.url.URLCoder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.regex.Matcher;

/**
 * <p>
 * <code>MappingContext</code> holds the data of the original request URL, such as the 
 * values of protocol, host and relative URL.
 * </p>
 */
public class MappingContext 
{
	private String originalProtocol = null;
	private String originalHost     = null;
	private String originalRelativeURL  = null;
	private String originalRelativeURLlower = null;
	private String originalAbsoluteURL  = null;
	private String originalAbsoluteURLlower = null;
	/**
	 * Starts as "" rather than null so getOriginalParameter can search it when the path has no
	 * '?'.
	 */
	private String originalQueryString = "";
	
	private String requestSite = null;
	
	private Matcher matcher = null;
	
	private String characterEncoding;
	
	// -- INITIALISATION 
	public MappingContext(final String protocol, final String host, final String site, final String locale, final String path)
	{
		originalProtocol = protocol;
		originalHost     = host;
		originalRelativeURL  = path;
		requestSite = site;
		originalAbsoluteURL  = originalProtocol + "://" +  originalHost + originalRelativeURL;
		
		int ques = originalRelativeURL.indexOf('?');
		if (ques!=-1)
		{
			originalQueryString = originalRelativeURL.substring(ques+1);
		}
	}

	/**
	 * In any mode other than MATCH_CASE_SENSITIVE, the URL getters return lower-case text after
	 * this call.
	 */
	public void notifyCaseSensitiveMatch(final int caseMode)
	{
		if (caseMode != URLPattern.MATCH_CASE_SENSITIVE)
		{
			// The lower-case caches are filled from the current values before they are
			// overwritten, so later cache reads stay equal to the new fields.
			originalAbsoluteURL = getLowerCaseOriginalAbsoluteURL();
			originalRelativeURL = getLowerCaseOriginalRelativeURL();

			// Only this mode lowers the stored query string, so with MATCH_CASE_INSENSITIVE
			// getOriginalParameter still returns values in their request case.
			if (caseMode == URLPattern.MATCH_CASE_INSENSITIVE_QUERYSTRING)
			{
				originalQueryString = originalQueryString.toLowerCase();
			}
		}

	}
	
	public String getOriginalProtocol()
	{
		return originalProtocol;
	}

	public String getOriginalHost()
	{
		return originalHost;
	}

	public String getOriginalRelativeURL()
	{
		return originalRelativeURL;
	}

	public String getOriginalAbsoluteURL()
	{
		return originalAbsoluteURL;
	}
		
	public String getLowerCaseOriginalRelativeURL()
	{
		if (originalRelativeURLlower == null)
		{
			originalRelativeURLlower = originalRelativeURL.toLowerCase();
		}
		return originalRelativeURLlower;
	}

	public String getLowerCaseOriginalAbsoluteURL()
	{
		if (originalAbsoluteURLlower == null)
		{
			originalAbsoluteURLlower = originalAbsoluteURL.toLowerCase();
		}
		return originalAbsoluteURLlower;
	}

	public String getOriginalPath()
	{
		// return the first part of the relative URL without the request parameters
		int ques = originalRelativeURL.indexOf('?');
		if (ques!=-1)
		{
			return originalRelativeURL.substring(0,ques);
		}
		else
		{
			return originalRelativeURL;
		}
	}

	/**
	 * Recomputed from the relative URL rather than read from the stored field, so after
	 * notifyCaseSensitiveMatch in MATCH_CASE_INSENSITIVE mode this returns lower-case text even
	 * though the stored query string keeps its case.
	 */
	public String getOriginalQueryString()
	{
		// return the second part of the relative URL (request parameters)
		int ques = originalRelativeURL.indexOf('?');
		if (ques!=-1)
		{
			return originalRelativeURL.substring(ques+1);
		}
		else
		{
			return "";
		}
	}

	public String getOriginalParameter(final String param)
	{
		String paramValue = "";
		
		// The name only matches at the start of the query string or right after an '&'.
		int start = originalQueryString.indexOf(param + "=");
		// Skips hits where the name is only a suffix of a longer name. Example: query "xa=1&a=2"
		// and param "a" first finds index 1, preceded by 'x', then index 5, preceded by '&',
		// giving "2". A hit at 0 or a miss (-1) ends the loop.
		while (start > 0 && originalQueryString.charAt(start - 1) != '&')
		{
			start = originalQueryString.indexOf(param + "=", start + 1);
		}
		if (start!=-1)
		{
			// Searching from start finds the '&' that ends this pair; with none, the value runs to
			// the end of the query string.
			int end = originalQueryString.indexOf('&', start);
			
			if (end!=-1)
			{
				paramValue = originalQueryString.substring(start + param.length()+1, end);
			}
			else
			{
				paramValue = originalQueryString.substring(start + param.length()+1);
			}
			
			paramValue = urlDecode(paramValue);
		}
		
		return paramValue;
	}

	
	/**
	 * An unsupported encoding returns the raw text undecoded instead of failing the lookup.
	 */
	public String urlDecode(String paramValue)
	{
		try
		{
			return URLCoder.decode(paramValue, getCharacterEncoding());
		}
		catch (UnsupportedEncodingException unsupportedEncodingEx)
		{
			//fallback in case of unsupported character encoding
			return paramValue;
		}
	}
	
	public String getRequestSite()
	{
		return requestSite;
	}
	public void setMatcher(Matcher matcher)
	{
		this.matcher = matcher;
	}
	
	/**
	 * mappingID is a regex group index; without a matcher the result is "".
	 */
	public String getMatch(int mappingID)
	{
		if (matcher!=null)
		{
			return matcher.group(mappingID);
		}
		else
		{
			return "";
		}
	}
	
	public final String getCharacterEncoding()
	{
		return characterEncoding == null ? "UTF-8" : characterEncoding;
	}

	/**
	 * Check if encoding supported by jvm, otherwise throw exception
	 * 
	 * @param characterEncoding
	 * @throws UnsupportedEncodingException
	 * @throws IllegalCharsetNameException
	 */
	public void setCharacterEncoding(String characterEncoding)
			throws UnsupportedEncodingException, IllegalCharsetNameException
	{
		// On failure the previous encoding stays in place.
		if (Charset.isSupported(characterEncoding))
		{
			this.characterEncoding = characterEncoding;
		} 
		else
		{
			throw new UnsupportedEncodingException(
					"Unsupported character encoding: " + characterEncoding);
		}
	}
	
}
