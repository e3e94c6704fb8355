/*
 * Writes warnings to the API log about API usage violations: pipeline dictionary access and puts,
 * pipelets, pipeline calls, templates, object paths, scripting, session puts and reads from a
 * ResettableIterator buffer. Each public log method builds a lookup string from a category prefix
 * and its arguments, then passes it to isNew, which checks for that key in one shared static Guava
 * cache and records it when it is absent. A warning is written only when isNew returns true, so a
 * repeated violation stays silent while its key is cached. Keys drop out after 24 hours, when the
 * cache grows past its maximum size, or all at once through reset, and the same violation is then
 * reported again.
 */
package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.ClickStreamEntry;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.pipeline.PipelineCallState;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

/**
 * API violation logger utility class.<br/>
 * Each distinct violation is logged once; logged violations are remembered in a
 * cache whose entries expire 24 hours after being written and which holds at
 * most 10000 entries.
 * 
 * 
 */
public class APIViolationLogger {

    /**
     * Every log method shares this cache, and keys start with a prefix such as PDICT, PIPELET or
     * TEMPLATE. The Boolean value is only a marker that the key was seen. Initial capacity 100
     * only sizes the table. The 10000-entry limit and the 24-hour expiry after write decide when a
     * violation can be logged again.
     */
    private static Cache<String, Boolean> logCache = CacheBuilder
            .newBuilder()
            .initialCapacity(100)
            .maximumSize(10000)
            .expireAfterWrite(24, TimeUnit.HOURS).build();

    /**
     * Determines if API logging is enabled.
     * 
     * @return true if logging is enabled otherwise false.
     */
    public static boolean isEnabled()
    {
        // This asks the API log whether log4j's Level.ALL is enabled. None of the log methods in
        // this class call it, so they record keys and warn whatever it returns.
        return KernelLogger.getAPILog("").isEnabledFor(Level.ALL);
    }

    /**
     * Logs a non-specific pipeline dictionary violation.
     * 
     * @param pipelet
     * @param message
     */
    public static void logPipelineDictionaryViolation(final String pipelet,
            final String message)
    {
        // A null key is concatenated as the text null by the three-argument form. This call and an
        // explicit null key therefore share one cache entry, and both take the shorter message
        // without KEY.
        logPipelineDictionaryViolation(pipelet, message, null);
    }

    /**
     * Logs a Template pipeline dictionary violation.
     * 
     * @param template
     * @param name
     */
    public static void logTemplatePipelineDictionaryViolation(final String template,
            final String name)
    {

        KernelLogger LOG = KernelLogger.getAPILog("");

        // For example, template a.isml and name Foo give the key TEMPLATE:a.isml KEY: Foo. That
        // same text is what the warning shows.
        String lookup = "TEMPLATE:" + template + " KEY: " + name;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "PipelineDictionary usage violation: {}",
                    lookup));
        }
    }

    /**
     * Logs a pipelet access to pipeline dictionary by name or key.
     * 
     * @param pipelet
     * @param message
     * @param key
     */
    public static void logPipelineDictionaryViolation(final String pipelet,
            final String message, final String key)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // Any null argument becomes the text null inside the key. For example, pipelet P, message
        // m and no key give PDICT:P:m:null.
        final String lookup = "PDICT:" + pipelet + ":" + message + ":" + key;
        if (isNew(lookup))
        {
            // Log the message.
            if (key != null)
            {
                LOG.warn(Format.format(
                        "PipelineDictionary usage violation: {} PIPELET: {} KEY: {}",
                        message,
                        pipelet,
                        key));
            } else
            {
                // Without a key, the KEY part is left out of the warning, while the cache key
                // still ends in :null.
                LOG.warn(Format.format(
                        "PipelineDictionary usage violation: {} PIPELET: {}",
                        message,
                        pipelet));
            }
        }
    }

    /**
     * Logs any usage of the scripting context.
     * 
     * @param msg The message to log.
     */
    public static void logScriptingViolation(final String msg)
    {
        final KernelLogger LOG = KernelLogger.getAPILog("");

        // Only the message text identifies a scripting violation, so two identical messages
        // produce one warning per cache entry.
        final String lookup = "SCRIPT:" + msg;
        if (isNew(lookup))
        {
            LOG.warn(Format.format("Scripting API violation: {}", msg));
        }
    }

    /**
     * Pipelet violation.
     * 
     * @param pipelet
     * @param message
     * @param pipelineName
     */
    public static void logPipeletViolation(final String pipelet,
            final String message, final String pipelineName)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // The pipeline name is part of the key, so the same pipelet and message used in two
        // pipelines gives two warnings.
        final String lookup = "PIPELET:" + pipelet + ":" + message + ":"
                + pipelineName;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Pipelet usage violation: {} PIPELET: {} PIPELINE: {}",
                    message,
                    pipelet,
                    pipelineName));
        }
    }

    /**
     * Pipeline call violation.
     * 
     * @param calledPipelineName
     * @param message
     * @param pipelineName
     */
    public static void logPipelineCallViolation(final String pipelineName,
            final String message, final String calledPipelineName)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // Key order is caller, message, then callee. A call from A to B and one from B to A are
        // therefore separate entries.
        final String lookup = "PIPELINE:" + pipelineName + ":" + message + ":"
                + calledPipelineName;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Pipeline usage violation: {} PIPELINE: {} CALLED PIPELINE: {}",
                    message,
                    pipelineName,
                    calledPipelineName));
        }
    }

    /**
     * Top pipeline call violation.
     * 
     * @param pipelineName
     * @param message
     * @param site
     */
    public static void logPipelineTopCallViolation(final String pipelineName,
            final String message, final String site)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // The site takes the place of the called pipeline in the key, so one pipeline reported
        // against three sites gives three warnings.
        final String lookup = "PIPELINE:" + pipelineName + ":" + message + ":"
                + site;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Pipeline usage violation: {} PIPELINE: {} SITE: {}",
                    message,
                    pipelineName,
                    site));
        }
    }
    
    /**
     * Template names listed here are never reported by logTemplateViolation. The match by contains
     * is exact and case-sensitive, and Arrays.asList gives a fixed-size list.
     */
    private static final List<String> TEMPLATE_EXCEPTION = Arrays.asList("report_tag");

    /**
     * Template call violation.
     * 
     * @param templateName
     * @param message
     * @param site
     */
    public static void logTemplateViolation(final String templateName,
            final String message, final String site)
    {

        // The exclusion check runs before isNew, so an excluded template never takes a cache
        // entry.
        if(TEMPLATE_EXCEPTION.contains(templateName)) {
            return;
        }
        
        final KernelLogger LOG = KernelLogger.getAPILog("");

        final String lookup = "TEMPLATE:" + templateName + ":" + message + ":"
                + site;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Template usage violation: {} TEMPLATE: {} SITE: {}",
                    message,
                    templateName,
                    site));
        }
    }

    /**
     * Pipeline object access violation.
     * 
     * @param cartridgeName
     * @param pipelineName
     * @param className
     * @param path
     */
    public static void logPipelineObjectAccessViolation(
            final String cartridgeName, final String pipelineName,
            final String className, final String path)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // Cartridge, pipeline, class and path together form the key, so each distinct object path
        // is reported once per cache entry.
        final String lookup = "OBJACCESS:CARTRIDGE:" + cartridgeName
                + "PIPELINE:" + pipelineName + ":CLASS:" + className + ":PATH:"
                + path;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Object access violation: CARTRIDGE: {} PIPELINE: {} CLASS: {} PATH: {}",
                    cartridgeName,
                    pipelineName,
                    className,
                    path));
        }
    }

    /**
     * Pipeline dynamic property not supported violation.
     * 
     * @param cartridgeName
     * @param pipelineName
     * @param className
     * @param path
     */
    public static void logObjPathDynamicPropertyNotSupported(
            final String cartridgeName, final String pipelineName,
            final String className, final String path)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // The DYNPROP prefix keeps these keys apart from object access keys built from the same
        // four arguments.
        final String lookup = "DYNPROP:CARTRIDGE:" + cartridgeName
                + ":PIPELINE:" + pipelineName + ":CLASS:" + className + ":PATH:"
                + path;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Dynamic property not supported: CARTRIDGE: {} PIPELINE: {} CLASS: {} PATH: {}",
                    cartridgeName,
                    pipelineName,
                    className,
                    path));
        }
    }

    /**
     * Pipeline method access violation.
     * 
     * @param cartridgeName
     * @param pipelineName
     * @param className
     * @param path
     * @param method
     */
    public static void logPipelineMethodAccessViolation(
            final String cartridgeName, final String pipelineName,
            final String className, final String path, final String method)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        final String lookup = "CARTRIDGE:" + cartridgeName + "PIPELINE:"
                + pipelineName + ":CLASS:" + className + ":METHOD:" + method;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Method access violation: CARTRIDGE: {} PIPELINE: {} CLASS: {} METHOD: {} PATH: {}",
                    cartridgeName,
                    pipelineName,
                    className,
                    method,
                    path));
        }
    }

    /**
     * Logs a custom template path usage.
     * 
     * @param template
     * @param path
     */
    public static void logCustomTemplateObjectPathUsage(final String template,
            final String path)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // This key is also the text passed into the warning, so the message and the dedup key
        // always match.
        final String lookup = "TEMPLATE:" + template + " PATH: " + path;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Custom template object path usage: {}",
                    lookup));
        }
    }

    /**
     * Logs a custom pipeline path usage.
     * 
     * @param cartridge
     * @param pipeline
     * @param path
     */
    public static void logCustomPipelineObjectPathUsage(final String cartridge,
            final String pipeline, final String path)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // As with the template variant, the key string is what the warning prints.
        final String lookup = "CARTRIDGE: " + cartridge + " PIPELINE: "
                + pipeline + " PATH: " + path;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Custom pipeline object path usage: {}",
                    lookup));
        }
    }

    /**
     * Logs when we detect a possible sharing of ORMObjects.
     * 
     * @param dictKey
     * @param uri
     */
    public static void logORMObjectSharingSessionDictionary(
            final String dictKey, final String uri)
    {

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // Only the dictionary key is cached, not the URI. When the same key is later added under
        // another request URI, no further warning appears, so the log shows the first URI only.
        final String lookup = "DICTIONARY KEY: " + dictKey;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Possible sharing of ORMObject: Added ORMObject to session dictionary: Key '{}' Request URI: {}",
                    dictKey,
                    uri));
        }
    }

    /**
     * Log a read from a ResettableIterator buffer.
     */
    public static void logResettableIteratorReadFromBuffer()
    {
        logResettableIteratorReadFromBuffer(null);
    }

    /**
     * Log a read from a ResettableIterator buffer in a storefront request.
     * 
     */
    public static void logResettableIteratorReadFromBuffer(String msg)
    {

        // The request manager is looked up by name and cast. The current request is then read from
        // it, and that request may be null.
        final RequestMgr mgr = (RequestMgr) NamingMgr.getInstance()
                .lookupManager(
                        "RequestMgr");
        final Request request = mgr.getRequest();

        // Without a request, a session, or a storefront site, the method returns before touching
        // the cache. Reads in those contexts are never recorded.
        if (request == null)
        {
            return;
        }

        final Session session = request.getSession();
        if (session == null)
        {
            return;
        }

        if (!DomainProvider.getInstance().isStorefrontSite())
        {
            return;
        }

        // The last click stream entry supplies the pipeline name. When there is none, the name is
        // taken from the servlet request through RequestInformation instead.
        final ClickStreamEntry clickStreamEntry = session.getClickStream()
                .getLast();

        String pipelineName;
        if (clickStreamEntry != null)
        {
            pipelineName = session.getClickStream().getLast()
                    .getPipelineName();
        } else
        {
            final RequestInformation info = new RequestInformation(
                    request.getServletRequest());

            pipelineName = info.getPipelineName();
        }

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // The msg argument is not part of the key. Only the first message seen for a pipeline is
        // logged until that key leaves the cache.
        final String lookup = "RESETTABLEITERATORBUFFER:PIPELINE:"
                + pipelineName;
        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "Read from ResettableIterator buffer in {} {}",
                    pipelineName,
                    (msg != null) ? msg : ""));
        }
    }

    /**
     * Log a PipelineDictionary Put
     * 
     * @param msg msg
     */
    public static void logPipelineDictionaryPut(String msg)
    {

        final RequestMgr mgr = (RequestMgr) NamingMgr.getInstance()
                .lookupManager(
                        "RequestMgr");
        final Request request = mgr.getRequest();

        if (request == null)
        {
            return;
        }

        final Session session = request.getSession();
        if (session == null)
        {
            return;
        }

        // The pipeline name is found the same way as for iterator buffer reads. Unlike that
        // method, no storefront check is made here, so puts from any site are reported.
        final ClickStreamEntry clickStreamEntry = session.getClickStream()
                .getLast();

        String pipelineName;
        if (clickStreamEntry != null)
        {
            pipelineName = session.getClickStream().getLast()
                    .getPipelineName();
        } else
        {
            final RequestInformation info = new RequestInformation(
                    request.getServletRequest());

            pipelineName = info.getPipelineName();
        }
        
        // In a job session, a null name or the text null-null is replaced from the dictionary's
        // call state. The last stateless pipeline and its start node are joined with a hyphen, so
        // pipeline P and node Start give P-Start.
        if(session instanceof JobSession && (pipelineName == null || pipelineName.equals("null-null")))
        {
            // Any Throwable while reading the call state is swallowed, which leaves the earlier
            // name in place so the warning is still written.
            try
            {
                final PipelineDictionary pd = request.getPipelineDictionary();
                if(pd != null && pd instanceof PipelineDictionaryImpl)
                {
                    final PipelineCallState callState = ((PipelineDictionaryImpl)pd).getCallState();
                    pipelineName = callState.getLastStatelessPipeline() + "-" + callState.getLastStatelessStartNode();
                }
            }
            catch(Throwable t)
            {
                //do nothing, looking for extra info
            }
            
        }

        final KernelLogger LOG = KernelLogger.getAPILog("");

        // As for buffer reads, msg stays out of the key, so one warning is logged per pipeline
        // name.
        final String lookup = "PIPELINE:DICTIONARY:PUT:" + pipelineName;

        if (isNew(lookup))
        {
            LOG.warn(Format.format(
                    "PipelineDictionary usage violation: {} PIPELINE: {}",
                    msg,
                    pipelineName));
        }

    }

    /**
     * Log access of the Session PipelineDictionary.
     * 
     * @param obj object being placed in the HttpSession.
     */
    public static void logSessionPutViolation(final Object obj)
    {
        final KernelLogger LOG = KernelLogger.getAPILog("");

        // A null obj throws NullPointerException here. getCanonicalName returns null for anonymous
        // and local classes, and String.format renders that as null, so all such classes share one
        // key.
        final String className = obj.getClass().getCanonicalName();

        if (isNew(String.format("SESSION:DICTIONARY:PUT:%s", className)))
        {
            LOG.warn(Format.format(
                    "SessionDictionary usage violation: '{}' placed into session.",
                    className));
        }
    }

    /*
     * Check to see if the cache already has an entry for the given key (thus
     * meaning the log msg has previously been logged). Records the key if not.
     */
    private static boolean isNew(final String key)
    {
        // The check and the put are separate cache calls. The method returns true only when the
        // key was absent, and it records the key so the next call with the same key returns false.
        if (logCache.getIfPresent(key) == null)
        {
            logCache.put(key, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * Reset the local cache effectively allowing logging previously recorded
     * events again (if loggers are enabled).
     */
    public static void reset()
    {
        // After this call, every violation is treated as new and logged again on its next
        // occurrence.
        logCache.invalidateAll();
    }
}
