/*
 * Builds diagnostic snapshots and stores each under its own dictionary key: the pipeline
 * dictionary, the current request, the session and its dictionary, the request parameters, the
 * most recent clicks and the request's in-memory log. All snapshots except the log are InfoMap
 * objects filled with InfoEntry values, built either from one string or from a summary and a
 * detail. The request comes from Request.getCurrent(), and the session from the SessionMgr found
 * through the naming manager. Execute catches every Throwable, so the pipelet continues even when
 * some snapshots could not be built.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.ClickStream;
import com.dralelor.beehive.core.capi.request.ClickStreamEntry;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.foundation.util.InfoEntry;
import com.dralelor.beehive.foundation.util.InfoMap;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.component.foundation.capi.common.ConcurrentSimpleDateFormat;
import com.dralelor.kernel.logging.MemoryLogStore;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Collects diagnostic information about the pipeline dictionary, the current
 * request, the session, the request parameters, the click stream and the
 * request log.
 */

public class GetErrorInformation extends Pipelet
{

    /**
     * Caps the click stream report at the ten most recent clicks.
     */
    private static int MAX_CLICKSTREAM = 10;

    /**
     * Time-only pattern with milliseconds and zone offset, used to key click entries.
     */
    private static ConcurrentSimpleDateFormat timeFormat = new ConcurrentSimpleDateFormat("HH:mm:ss.SSSZ");

    /**
     * Full date-time pattern with milliseconds and zone offset, used for the session creation and
     * last access times.
     */
    private static ConcurrentSimpleDateFormat dateFormat = new ConcurrentSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static final String DN_PIPELINE_DICTIONARY_INFO = "PipelineDictionaryInfo";

    public static final String DN_REQUEST_INFO = "RequestInfo";

    public static final String DN_SESSION_INFO = "SessionInfo";

    public static final String DN_CURRENT_HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";

    public static final String DN_REQUEST_PARAMETER_INFO = "RequestParameterInfo";

    public static final String DN_CLICK_STREAM_INFO = "ClickStreamInfo";

    public static final String DN_SESSION_DICTIONARY_INFO = "SessionDictionaryInfo";

    /**
     * Keys skipped in the dictionary snapshot: the parameter map, which is reported separately,
     * and this pipelet's InfoMap outputs, so a repeated run does not copy earlier snapshots into
     * the new one.
     */
    private static HashSet<String> dictFilter = new HashSet<String>();
    static
    {
        dictFilter.add(DN_CURRENT_HTTP_PARAMETER_MAP);
        dictFilter.add(DN_CLICK_STREAM_INFO);
        dictFilter.add(DN_PIPELINE_DICTIONARY_INFO);
        dictFilter.add(DN_REQUEST_INFO);
        dictFilter.add(DN_REQUEST_PARAMETER_INFO);
        dictFilter.add(DN_SESSION_DICTIONARY_INFO);
        dictFilter.add(DN_SESSION_INFO);
    };

    public static final String DN_REQUEST_LOG = "RequestLog";

    public int execute(PipelineDictionary dict)
    {
        HttpParameterMap currentHttpParameterMap = (HttpParameterMap) dict.get(DN_CURRENT_HTTP_PARAMETER_MAP);
        try
        {
            // The dictionary snapshot is taken first, before any output key is put, so it reflects
            // the dictionary as it was on entry.
            dict.put(DN_PIPELINE_DICTIONARY_INFO, getPipelineDictionaryInformation(dict));
            dict.put(DN_REQUEST_INFO, getRequestInformation());
            dict.put(DN_SESSION_INFO, getSessionInformation());
            dict.put(DN_REQUEST_PARAMETER_INFO, getRequestParameterInformation(currentHttpParameterMap));
            dict.put(DN_CLICK_STREAM_INFO, getClickStream());
            dict.put(DN_SESSION_DICTIONARY_INFO, getSessionDictionaryInformation());
            dict.put(DN_REQUEST_LOG, getRequestLog());
        }
        catch (Throwable ex)
        {
            // A failure in any step skips all later steps. Keys already put remain, and
            // PIPELET_NEXT is still returned.
            ex.printStackTrace();
        }
        return PIPELET_NEXT;
    }

    private InfoMap getRequestParameterInformation(HttpParameterMap parameters)
    {
        // With no parameter map the output key gets null rather than an empty map.
        if (parameters == null)
        {
            return null;
        }
        InfoMap map = new InfoMap(0);
        Iterator<String> keys = parameters.keySet().iterator();
        while (keys.hasNext())
        {
            String key = keys.next();
            HttpParameter param = parameters.get(key);
            // Keys without a parameter object, and parameters without string values, are left out
            // of the snapshot.
            if (param == null)
            {
                continue;
            }
            Collection<String> values = param.getStringValues();
            if (values == null || values.size() == 0)
                continue;

            // One value is shown as it is; several are shown through the collection's toString(),
            // e.g. "[a, b]" for a standard JDK list holding a and b.
            String strValue = values.size() > 1 ? values.toString() : values.iterator().next();

            map.put(key, new InfoEntry(strValue));
        }

        return map;
    }

    private InfoMap getPipelineDictionaryInformation(PipelineDictionary dict)
    {
        InfoMap map = new InfoMap(0);
        Iterator keys = dict.createKeyIterator();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            // Filtered keys are skipped; every other entry goes through getInfoEntry.
            if (dictFilter.contains(key))
                continue;

            Object value = dict.uncheckedGet(key);
            map.put(key, getInfoEntry(value));
        }
        return map;
    }

    private InfoMap getSessionDictionaryInformation()
    {
        // The session dictionary is copied without any filter.
        Map dict = getCurrentSession().getDictionary();
        InfoMap map = new InfoMap(0);
        Iterator keys = dict.keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            Object value = dict.get(key);
            map.put(key, getInfoEntry(value));
        }
        return map;
    }

    private String getRequestLog()
    {
        // Log messages are looked up by session ID together with the simple request ID.
        String sessionID = Request.getCurrent().getSession().getSessionID();
        String reuqestID = Request.getCurrent().getSimpleReqestID();
        MemoryLogStore logStore = MemoryLogStore.getInstance();
        return logStore.getMessages(sessionID, reuqestID);
    }

    /**
     * Summary is the value's class name. The detail is the identity data for persistent objects
     * and toString() for anything else. Null becomes "<null>".
     */
    private InfoEntry getInfoEntry(Object object)
    {
        if (object == null)
        {
            return new InfoEntry("<null>");
        }
        String summary = object.getClass().getName();
        String detail = null;

        try
        {
            if (object instanceof PersistentObject)
            {
                PersistentObject obj = (PersistentObject) object;
                // An ORMException thrown while reading these values, or from toString(), turns the
                // detail into "<object deleted>". Other exceptions propagate to execute's catch.
                detail = "UUID=" + obj.getUUID() + "; AID=" + obj.getAlternativeUID() + "; Domain="
                                + obj.getDomain().getDomainName();
            }
            else
            {
                detail = object.toString();
            }
        }
        catch (ORMException ex)
        {
            detail = "<object deleted>";
        }
        return new InfoEntry(summary, detail);
    }

    private InfoMap getRequestInformation()
    {
        InfoMap requestMap = new InfoMap(1);
        Request request = Request.getCurrent();
        requestMap.put("Request ID", new InfoEntry(request.getRequestID()));
        // Servlet values are passed as they are, so a request without a content type or auth type
        // yields an entry built from null.
        requestMap.put("Protocol", new InfoEntry(request.getServletRequest().getProtocol()));
        requestMap.put("Method", new InfoEntry(request.getServletRequest().getMethod()));
        requestMap.put("Content Type", new InfoEntry(request.getServletRequest().getContentType()));
        requestMap.put("Character Encoding", new InfoEntry(request.getServletRequest().getCharacterEncoding()));
        requestMap.put("Authenticatin Type", new InfoEntry(request.getServletRequest().getAuthType()));
        requestMap.put("Request Language", new InfoEntry(request.getURLLanguageID()));
        return requestMap;
    }

    private InfoMap getSessionInformation()
    {
        InfoMap map = new InfoMap(1);

        Session session = getCurrentSession();
        map.put("Session ID", new InfoEntry(session.getSessionID()));
        map.put("Instance Timezone", new InfoEntry(format(session.getInstanceTimeZone())));
        map.put("Site Timezone", new InfoEntry(format(session.getSiteTimeZone())));
        map.put("Session Type", new InfoEntry(session.getClass().getName()));

        // Creation time is available only through StorefrontSession, so both timestamps are shown
        // only for that session type.
        if (session instanceof StorefrontSession)
        {
            StorefrontSession storefrontSession = (StorefrontSession) session;
            map.put("Creation Time", new InfoEntry(formatDate(storefrontSession.getCreationTime())));
            map.put("Last Access Time", new InfoEntry(formatDate(session.getLastAccessedTime())));
        }
        return map;
    }

    private InfoMap getClickStream()
    {
        ClickStream clickStream = getCurrentSession().getClickStream();
        if (clickStream == null)
        {
            return null;
        }

        InfoMap map = new InfoMap(1);
        List<ClickStreamEntry> clicks = clickStream.getClicks();
        // Starts at most ten entries from the end. With 25 clicks the index is 15, giving clicks
        // 15 to 24; with 4 clicks max() yields 0 and all four are listed.
        int index = Math.max(0, clicks.size() - MAX_CLICKSTREAM);
        Iterator<ClickStreamEntry> lastClicks = clicks.listIterator(index);
        while (lastClicks.hasNext())
        {
            ClickStreamEntry click = lastClicks.next();
            InfoEntry info = new InfoEntry(click.getPipelineName(), click.getQueryString());
            // Each entry is keyed by the click time, with pipeline name as summary and query
            // string as detail.
            map.put(formatTime(click.getTimestamp()), info);
        }

        return map;
    }

    private Session getCurrentSession()
    {
        // The manager is looked up by name on every call, and execute calls this method up to
        // three times.
        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");

        return sessionMgr.getCurrentSession();
    }

    private String formatDate(long timestamp)
    {
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    private String format(TimeZone timezone)
    {
        // A missing zone is shown as an empty string.
        if (timezone == null)
        {
            return "";
        }
        // The long display name is requested with daylight set to true.
        return timezone.getDisplayName(true, TimeZone.LONG);
    }

    private String formatTime(long timestamp)
    {
        Date date = new Date(timestamp);
        return timeFormat.format(date);
    }

}
