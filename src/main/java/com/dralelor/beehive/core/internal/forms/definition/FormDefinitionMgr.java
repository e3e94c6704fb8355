package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.file.cache.LocalizedDomainFileHandle;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Form definition manager. Load form definitions from disk and cache
 * them in memory.
 * <p>
 */
public class FormDefinitionMgr
{
    private static final ConcurrentHashMap<String, FormDefinition> cache = new ConcurrentHashMap<String, FormDefinition>();

    /**
     * Returns the form definition for the form with the specified name. Caches
     * and returns an existing form definition if available. Loads the specified form
     * description from the file system otherwise.
     *
     * @param domain the associated domain.
     * @param locale the locale e.g. <code>en-US</code>
     * @param name     the form name.
     *
     * @return the form definition, or <code>null</code> if the form definition
     *         file was not found or could not be loaded.
     */
    public static FormDefinition getFormDefinition(Domain domain, String locale, String name)
    {
        StringBuilder keySB = new StringBuilder(100);
        // The cache key is domain UUID, locale and form name joined by colons, e.g.
        // "uuid:en-US:address".
        keySB.append(domain.getUUID());
        keySB.append(":");
        keySB.append(locale);
        keySB.append(":");
        keySB.append(name);
        String key = keySB.toString();

        // The lock-free read serves the common case; the second lookup under the lock keeps two
        // threads from loading the same file twice.
        FormDefinition formDef = cache.get(key);

        if (null == formDef)
        {
            // double synchronize

            synchronized(cache)
            {
                formDef = cache.get(key);

                if (null == formDef)
                {
                    LocalizedDomainFileHandle fileHandle = new LocalizedDomainFileHandle(domain, true, "forms", locale, name + ".xml");
                    if (!fileHandle.exists())
                    {
                        // Missing files and load failures are not cached, so every request for
                        // them retries the disk.
                        return null;
                    }
                    formDef = new FormDefinition(name, fileHandle);
                    StringBuilder log = new StringBuilder(100);
                    if (!formDef.loadFromFile(log))
                    {
                        Logger.log(LogScope.ERROR, "core", null,
                                                        new StringBuilder()
                                                            .append("Error while loading form definition '").append(name).append("'. ")
                                                            .append("Error was: ")
                                                            .append(log)
                                                            .toString());
                        return null;
                    }
                    cache.put(key, formDef);
                    return formDef;
                }
            }
        }

        // check for updates

        synchronized(formDef)
        {
            if (formDef.hasBeenModified())
            {
                StringBuilder log = new StringBuilder(100);
                // The reload happens in place on the shared object, so callers that already hold
                // it see its new content.
                if (!formDef.loadFromFile(log))
                {
                    Logger.log(LogScope.ERROR, "core", null,
                                                    new StringBuilder()
                                                        .append("Error while re-loading form definition '").append(name).append("'. ")
                                                        .append("Error was: ")
                                                        .append(log)
                                                        .toString());
                    // A failed reload removes the entry, so the next request builds a fresh
                    // definition from scratch.
                    cache.remove(key);
                    return null;
                }
                cache.put(key, formDef);
            }

            return formDef;
        }
    }

    /**
     * Validates that the provided form definition is still up to date.
     *
     * @param formDef the form definition to validate.
     *
     * @return <code>true</code> if the provided form definition is still up to date
     *          and mappped to its according key entry; otherwise <code>false</code>.
     */
    public static boolean validateFormDefinition(FormDefinition formDef)
    {
        // containsValue scans every cache entry; definitions already removed are reported as out
        // of date.
        if (!cache.containsValue(formDef))
        {
            return false;
        }

        synchronized(formDef)
        {
            if (formDef.hasBeenModified())
            {
                Iterator<Map.Entry<String,FormDefinition>> iterator = cache.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, FormDefinition> entry = iterator.next();
                    if (entry.getValue() == formDef)
                    {
                        // The two-argument remove deletes the entry only if it still maps to this
                        // exact object.
                        cache.remove(entry.getKey(), entry.getValue());
                        break;
                    }
                }

                // A modified definition is always reported as stale here and is not reloaded; the
                // next getFormDefinition call loads it again.
                return false;
            }
            return true;
        }
    }
}
