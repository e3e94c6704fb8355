package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This class is component that controls the number of concurrent requests per session.
 */
public class RequestThrottle {
    //Configuration - begin
    /**
     * This property indicates the maximum allowed number of concurrent requests.
     * By default, this property is not set which means will not throttle the number of requests per session.
     */
    public static final String MAX_REQUESTS_PROPERTY_NAME = "dralelor.concurrent.requests.max";
    /**
     * A value of zero or below disables throttling, so with this default processRequest runs every
     * handler without counting.
     */
    public static final int MAX_REQUESTS_DEFAULT = -1;
    /**
     * Boxed and unset until init runs; isThrottlingEnabled unboxes it, so calling any throttling
     * method before init throws a NullPointerException.
     */
    private Integer maxNumberConcurrentSessionRequests;

    /**
     * This property represents the HTTP error code that will be generated in the HTTP response
     * when the maximum number of concurrent requests has been reached.
     */
    public static final String ERROR_CODE_PROPERTY_NAME = "dralelor.concurrent.requests.error.code";
    public static final int ERROR_CODE_DEFAULT = 503;
    private int errorCode;

    /**
     * This indicates the error message that will be generated in the HTTP response
     * when the maximum number of concurrent requests has been reached.
     */
    public static final String ERROR_MESSAGE_PROPERTY_NAME = "dralelor.concurrent.requests.error.message";
    public static final String ERROR_MESSAGE_DEFAULT = "Exceeded max number of concurrent requests";
    private String errorMessage;
    //Configuration - end

    /**
     * Concurrent map that for each sessionId keeps a counter of how many for concurrent
     * requests belong to that session.
     */
    private ConcurrentMap<String, Counter> sessionCounters;

    /**
     * Simple couter class to track the number of concurrent requests for a session.
     */
    private static class Counter {
        /**
         * Not synchronized itself; every read and write happens while the caller holds this
         * Counter's monitor.
         */
        private int counter;

        Counter(final int initialCounter) {
            counter = initialCounter;
        }

        int get() {
            return counter;
        }

        int increment() {
            return ++counter;
        }

        int decrement() {
            return --counter;
        }
    }

    /*
     * Public methods for configuration management.
     */
    public int getMaxRequests() {
        return maxNumberConcurrentSessionRequests;
    }

    public void setMaxRequests(final int value) {
        maxNumberConcurrentSessionRequests = value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int value) {
        errorCode = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String value) {
        errorMessage = value;
    }

    /**
     * Reads all configuration properties and initializes the class state.
     * @param pmgr PropertyMgr instance to use to read the configuration properties.
     */
    public void init(final PropertyMgr pmgr) {
        maxNumberConcurrentSessionRequests = getIntProperty(MAX_REQUESTS_PROPERTY_NAME, MAX_REQUESTS_DEFAULT, pmgr);
        errorCode = getIntProperty(ERROR_CODE_PROPERTY_NAME, ERROR_CODE_DEFAULT, pmgr);

        errorMessage = pmgr.getProperty(ERROR_MESSAGE_PROPERTY_NAME, ERROR_MESSAGE_DEFAULT);

        sessionCounters = new ConcurrentHashMap<String, Counter>();

        Logger.log(LogScope.INFO, "core", this, "core.StdInfo1", "RequestThrottle has initialized. Request is enabled ["
                + isThrottlingEnabled() + "]");
    }

    /**
     * Cleans up the data structure that was used to keep track of request counts per session.
     */
    public void shutdown() {
        sessionCounters.clear();
        Logger.log(LogScope.INFO, "core", this, "core.StdInfo1", "RequestThrottle completed shutdown");
    }

    /**
     * Checks if this functionality is enabled.
     * @return true if this functionality is enabled.
     */
    private boolean isThrottlingEnabled() {
        // Only a strictly positive maximum enables throttling; a configured 0 behaves the same as
        // the default of -1.
        return maxNumberConcurrentSessionRequests.intValue() > 0;
    }

    /**
     * Determines if a request should be allowed or not according to the number of concurrent requests of a session.
     * @param sessionId Request sessionId.
     * @param requestURI Full request URI. This is used to track failures and logging only.
     * @return true if the request should be processed. Otherwise, false.
     */
    public boolean isRequestAcceptable(final String sessionId, final String requestURI) {
        // Callers must check the enabled state first; processRequest does so and skips this method
        // when throttling is off.
        Preconditions.checkState(isThrottlingEnabled(), "Method cannot be invoked when request throttling is disabled");

        final int MAX_ATTEMPTS = 5;
        int attempt = 0;
        boolean isAcceptable = false;
        Counter counter = null;
        // Created before the loop and offered to the map on every attempt, so the same fresh
        // Counter can be inserted on a later attempt if the session's entry was removed in
        // between.
        final Counter myCounter = new Counter(0);

        /**
         * Do a few attempts to obtain the Counter if it exists in the Map else add one.
         */
        while (attempt < MAX_ATTEMPTS) {
            // putIfAbsent returns the existing Counter, or null when myCounter was just inserted.
            counter = sessionCounters.putIfAbsent(sessionId, myCounter);
            counter = (counter == null) ? myCounter : counter;

            //Lock the Counter so we increment or ask for the current value of this Counter.
            synchronized (counter) {
                // Re-reading under the lock detects a Counter that requestCleanup removed after it
                // dropped to zero; incrementing an orphaned Counter would count a request the map
                // no longer tracks.
                final Counter currentCounter = sessionCounters.get(sessionId);
                if (currentCounter != counter) { // If the Counters are different then try again later since somebody remove our Counter.
                    attempt++;
                    continue;
                } else {
                    //We need to ask if we have not filled the allowed max number of concurrent requests.
                    if (counter.get() < maxNumberConcurrentSessionRequests.intValue()) {
                        counter.increment();
                        isAcceptable = true;
                    }
                }

                //Do a break for this while loop.
                break;
            } //End sync section.
        }

        /**
         * Returns if we were able to process the request of fail.
         */
        if (attempt == MAX_ATTEMPTS) {
            // Reached only when the Counter was replaced five times in a row; the request is then
            // admitted without being counted, so requestCleanup must not be called for it.
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "RequestThrottle failed to obtain Counter for session request. "
                    + "SessionId [" + sessionId + "]. Request URI [" + requestURI + "]. Number of attempts [" + MAX_ATTEMPTS + "]");

            //This is a severe error, however, we will allow the request to be processed.
            return true;
        }

        // A refused request did not increment the Counter, so it must not be followed by
        // requestCleanup.
        if (isAcceptable) {
            if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
                Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-3693",
                        toArray(new Integer(counter.get()), maxNumberConcurrentSessionRequests, sessionId, requestURI));
            }
            return true;
        }
        //Else we exceeded request count.
        else {
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3692",
                    toArray("Exceeded the max number [" + maxNumberConcurrentSessionRequests + "] of concurrent requests for session",
                            sessionId, requestURI));
            return false;
        }
    }

    /**
     * This MUST be executed at the end of each request that calls isRequestAcceptable() method.
     * When the last request of the session finishes, it also removes the sessionId from the map to avoid memory leak.
     * @param sessionId Session id that was used to invoke the isRequestAcceptable method.
     */
    public void requestCleanup(final String sessionId) {
        // Every accepted request must reach this exactly once; an extra call would decrement
        // another request's count.
        Preconditions.checkState(isThrottlingEnabled(), "Method cannot be invoked when request throttling is disabled");

        // The Counter is looked up without a lock; a concurrent remove is tolerated because the
        // decrement below happens under the Counter's monitor, the same lock isRequestAcceptable
        // re-checks under.
        final Counter counter = sessionCounters.get(sessionId);
        if (counter == null) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "Severe internal error. Request counter was supposed to exist for this session but it does not exist. "
                            + "Session id [" + sessionId + "]");

            //We cannot do anything more. 
            return;
        }

        //Do a lock on the Counter to remove it. In addition, we decrement here to get precisely knowledge of the number of requests for this counter.
        boolean wasRemoved = false;
        synchronized (counter) {
            // Removal happens inside the lock so that isRequestAcceptable, re-reading the map
            // under the same lock, sees the removal and retries with a new Counter.
            if (counter.decrement() == 0) {
                sessionCounters.remove(sessionId);
                wasRemoved = true;
            }
        }

        if (wasRemoved && Logger.isLogScopeEnabled(LogScope.DEBUG)) {
            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-3694",
                    toArray(sessionId, "0", maxNumberConcurrentSessionRequests));
        }
    }

    /**
     * This is a wrapper method to facilitate the way to exclude potential memory leaks when throttling concurrent
     * request per session is enabled. If this functionality is disabled, then it will just process the request
     * finishing in a synchronous and single way.
     * @param sessionId SessionId to check.
     * @param requestURL request URL to log. This should be enough unique and identifiable but not all the parameters must be used to make it less generic.
     * @param handler Method invoker.
     * @return true if the process was successful. Otherwise, false.
     * @throws Exception
     */
    public boolean processRequest(final String sessionId, final String requestURL, final RequestProcessor handler) throws Exception {
        // Disabled throttling runs the handler directly; isRequestAcceptable and requestCleanup
        // would throw in this state. A request without a session (a service call) is not counted.
        if (!isThrottlingEnabled() || sessionId == null) {
            handler.process();
            return true;
        }

        if (isRequestAcceptable(sessionId, requestURL)) {
            try {
                // The finally block releases the slot even when the handler throws; the exception
                // still propagates to the caller.
                handler.process();
            } finally {
                //Cleanup the counter for this sessionId.
                requestCleanup(sessionId);
            }

            return true;
        }

        // False means the handler was never run because the session already had the maximum number
        // of requests in flight.
        return false;
    }

    private Object[] toArray(Object... values) {
        return values;
    }

    /**
     * Reads a property value as an integer.
     * The value must be properly configured in a property file. Otherwise, the default value will be used instead.
     * @param propertyName Property name to read.
     * @return Value as integer or default value as integer.
     */
    private int getIntProperty(final String propertyName, final int defaultValue, final PropertyMgr pmgr) {
        int propValue = defaultValue;

        String prop = pmgr.getProperty(propertyName);
        if (prop != null) {
            try {
                // A value that does not parse falls back to the default and is logged only at
                // DEBUG level.
                propValue = Integer.parseInt(prop);
            } catch (Exception e) {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "Property has invalid value. We will use the default value. Property [" + propertyName + "]. "
                        + "Configured value [" + prop + "]. Default value [" + defaultValue + "]");
            }
        }

        return propValue;
    }

    /**
     * Simple interface for the caller provide the "handler" to process the request.
     */
    public static interface RequestProcessor {
        void process() throws Exception;
    }

}
