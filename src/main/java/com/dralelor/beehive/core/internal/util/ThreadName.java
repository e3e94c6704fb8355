package com.dralelor.beehive.core.internal.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

/**
 * Similar to the way in which a {@link org.slf4j.MDC} works, but for thread names in adaptation with {@code beehive}
 * request handling.
 * <p>
 * Request handling in {@code beehive} is generally designed to be executed against a single thread for the duration
 * of the request, switching of threads or spawning of sub threads to process portions of a request are the exception
 * and not the rule, making it possible to cleanly display the request data on a thread based dump (Ctrl+Break)
 * <p>
 * Example use:
 * <p>
 * <pre>
 * ThreadName tname = ThreadName.append(request.getRequestID(), request.getURL());
 * try {
 *     // Do request work
 * }
 * finally {
 *     tname.restore();
 * }
 *
 * // Or leverage its use of AutoCloseable and Try w/ resources
 *
 * try ( ThreadName tname = ThreadName.append(request.getRequestID(), request.getURI())) {
 *     // Do request work
 * }
 * </pre>
 *
 */
public class ThreadName implements AutoCloseable {
    private final Thread thread;
    private final String originalName;
    private final String baseName;
    /**
     * Elements are separated by '|' and a null element is written as "-", so append("r1", null) on
     * thread "main" gives "main|r1|-".
     */
    private static Joiner joiner = Joiner.on('|').useForNull("-");

    /**
     * Construct instance and set the given name on the current thread
     *
     * @param name the name to set, must not be null
     */
    private ThreadName(String name) {
        baseName = Preconditions.checkNotNull(name, "Thread name must not be null");
        // The thread is captured once, so add, set and restore rename this thread even when they
        // are called from another one.
        thread = Thread.currentThread();
        // Read before the rename below, so restore puts back the name the thread had before this
        // instance.
        originalName = thread.getName();
        thread.setName(name);
    }

    /**
     * Replace the current thread name with {@code objsToConcat} joined by a pipe character
     *
     * @param objsToConcat the set of words to use to concat the name with
     * @return the instance that can be used to restore the original thread name
     */
    public static ThreadName replace(Object... objsToConcat) {
        // A null or empty array is rejected with IllegalArgumentException, but null elements are
        // allowed and become "-".
        Preconditions.checkArgument(objsToConcat != null && objsToConcat.length > 0);
        return new ThreadName(joiner.join(objsToConcat));
    }

    /**
     * Append the {@code objsToConcat} words to the current thread name using a pipe character to seperate the words
     *
     * @param objsToConcat the set of words to use to concat the name with
     * @return the instance that can be used to restore the original thread name
     */
    public static ThreadName append(Object... objsToConcat) {
        Preconditions.checkArgument(objsToConcat != null && objsToConcat.length > 0);
        // The current name becomes the first word, e.g. "main" plus ("42", "/x") gives
        // "main|42|/x", and that whole string is the base name for set.
        return new ThreadName(joiner.join(Lists.asList(Thread.currentThread().getName(), objsToConcat)));
    }

    /**
     * Add more words to the object. This is intended to be used on the returned instance, and not just in the scope
     * defined by the the thread name instance.
     *
     * @param objsToConcat the set of words to use to concat the name with
     * @return this
     */
    public ThreadName add(Object... objsToConcat) {
        Preconditions.checkArgument(objsToConcat != null && objsToConcat.length > 0);
        // Builds on the thread's present name, so repeated calls keep growing it: "main|42" plus
        // "a", then "b", gives "main|42|a|b".
        thread.setName(joiner.join(Lists.asList(thread.getName(), objsToConcat)));
        return this;
    }

    /**
     * Set new words joined to the initial base name set. This is intended to be used on the returned instance, and not
     * just in the scope defined by the the thread name instance.
     *
     * @param objsToConcat the set of words to use to concat the name with
     * @return this
     */
    public ThreadName set(Object... objsToConcat) {
        Preconditions.checkArgument(objsToConcat != null && objsToConcat.length > 0);
        // Rebuilds from the name set at construction, so repeated calls replace each other instead
        // of piling up.
        thread.setName(joiner.join(Lists.asList(baseName, objsToConcat)));
        return this;
    }

    /**
     * Restore the original thread name that was on the thread prior to the instantiation of this object.
     * @return the instance for chaining.
     */
    public ThreadName restore() {
        // Nested instances must be restored innermost first; restoring an outer one before an
        // inner one leaves the inner instance's starting name on the thread.
        thread.setName(originalName);
        return this;
    }

    /**
     * Public interface exposure that for AutoClosable, is the same as restoring the original name on the thread.
     * Useful to allow this class to be used in a try statement leveraging the ARM feature of the language in
     * try w/ resources
     *
     * @throws Exception should never happen since just restoring the name on the thread for this thread instance
     * @see #restore()
     */
    @Override
    public void close() throws Exception {
        restore();
    }
}
