package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility that logs URL violations to the warn log and to syslog, once for every
 * FLUSH_COUNT occurrences of the same category and host.
 */
public class URLViolationLogger
  {
    private static Map<String, Integer> logcache = new ConcurrentHashMap<String, Integer>();

    private static Integer FLUSH_COUNT = 100;

    public static void logViolation(String category, String host, String message)
      {
        int occurrence;
        // One counter per category and host pair; entries are never removed, so the map grows with
        // every new pair.
        String key = "CATETORY:" + category + " HOST:" + host;

        occurrence = logcache.containsKey(key) ? logcache.get(key) : 0;
        // The counter runs 1 to FLUSH_COUNT and then back to 1, so occurrences 1, 101, 201 are
        // logged; the read and update are not atomic, so concurrent calls may skip or repeat a
        // count.
        occurrence = occurrence == FLUSH_COUNT ? 1 : occurrence + 1;
        logcache.put(key, occurrence);
        if (1 == occurrence)
          {
            Logger.log(LogScope.WARN, category, null, message);
            Logger.log(LogScope.SYSLOG, category, null, message);
          }
      }
  }
