package com.dralelor.beehive.core.capi.request;

import java.util.ArrayList;
import java.util.List;

/**
 * ClickStream is added to the session to keep of track of minimal
 * information needed for the analytics feeds for a session.  It keeps the entry
 * and the exit point of a session, in addition to the a max number of intermediate states.
 */
public class ClickStream
{

   /**
    * Once the list holds more than 50 entries the oldest is dropped on each add, so it settles at
    * 52 entries: the check runs before the add and uses a strict greater-than.
    */
   private static final int MAX_CLICKS = 50;
	
	private ClickStreamEntry first;
	private final List<ClickStreamEntry> clicks = new ArrayList<>();
	private boolean partial;

	/**
	 * Adds entry to the clickstream list based on the current request.
	 * @param req request to add.
	 * @param pipelineName name of the pipeline to add.
	 * @param startnode name of the startnode to add.
	 */
	public synchronized void add(final ServletRequest req, final String pipelineName, final String startnode)
	{
        // The pipeline is stored as "name-startnode", for example "Cart-Show".
        String pipelineArg = new StringBuilder(40).append(pipelineName).append("-").append(startnode).toString();
	    
		ClickStreamEntry entry = new ClickStreamEntry();
		// Storefront URL calls get a fixed path prefix. Other requests take their prefix from the
		// x-is-script_name header, which gives the text "null" in the path if that header is
		// absent.
		if(req.isStorefrontURLCall())
		{
           entry.setPath("/on/dralelor.store" + req.getPathInfo());
		}
		else
		{
	       entry.setPath(req.getHeader("x-is-script_name") + req.getPathInfo());
		}
		entry.setQueryString(req.getQueryString());
		entry.setReferer(req.getHeader("referer"));
		entry.setLocale(req.getLocale().toString());
		entry.setPipelineName(pipelineArg);
		
		final String userAgent = req.getHeader("user-agent");

		final String remoteAddr = req.getHeader("x-is-remote_addr");
		final String host = req.getHeader("x-is-host");

		// When a value equals the one in the first entry, the first entry's String instance is
		// reused, so repeated clicks share one copy of the remote address, user agent and host.
		if (first != null && areEqual(first.getRemoteAddress(), remoteAddr))
		{
			entry.setRemoteAddress(first.getRemoteAddress());
		}
		else
		{
			entry.setRemoteAddress(remoteAddr);
		}

		if (first != null && areEqual(first.getUserAgent(), userAgent))
		{
			entry.setUserAgent(first.getUserAgent());
		}
		else
		{
			entry.setUserAgent(userAgent);
		}

		if (first != null && areEqual(first.getHost(), host))
		{
			entry.setHost(first.getHost());
		}
		else 
		{
			entry.setHost(host);
		}
		
		// The first entry is recorded only while the list is empty. It is kept in first even after
		// the trimming below removes it from clicks, so the entry point of the session survives.
		if (clicks.size() == 0)
		{
			first = entry;
		}
		else if (clicks.size() > MAX_CLICKS)
		{
			partial = true;
			clicks.remove(0);
		}

		clicks.add(entry);
	}

	/**
	 * Returns first entry of the clickstream.
	 */
	public synchronized ClickStreamEntry getFirst()
	{
		return first;
	}

	/**
	 * Returns last entry of the clickstream.
	 */
	public synchronized ClickStreamEntry getLast()
	{
		if (clicks.size() > 0)
		{
			return clicks.get(clicks.size() - 1);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns list of ClickStreamEntry objects.
	 */
	public synchronized List<ClickStreamEntry> getClicks()
	{
		// A copy is returned so callers can iterate without holding the lock and cannot change the
		// stored list.
		return new ArrayList<>(clicks);
	}

	/**
	 * Returns true if entries have been dropped from the clickstream because it grew past MAX_CLICKS.
	 */
	public synchronized boolean isPartial()
	{
		return partial;
	}

	/**
	 * Clears the clickstream.
	 */
	public synchronized void clear()
	{
		first = null;
		clicks.clear();
		partial = false;
	}

	/**
	 * Null-safe check if the two strings are equal. Null strings are considered
	 * as equal with other null strings but not with not null string (nor empty string).
	 * 
	 * @param s1 - the first string
	 * @param s2 - the second string
	 * @return true if and only if both strings are null or are equal
	 */
	private boolean areEqual(String s1, String s2)
	{
		if (s1 == null)
		{
			return s2 == null;
		}
		
		return s1.equals(s2);
	}
}
