package com.dralelor.beehive.core.internal.environment;

/**
 * Utility methods for handling java.lang.Thread instances.
 *
 */
public class ThreadUtils {

	/** Maximum allowed length for a thread name. */
	private static final int MAX_THREAD_NAME_LEN = 230;

	/**
	 * Creates a unique thread identifier for the current thread. The ID is composed of the thread name followed by the
	 * thread ID in brackets. The thread name gets shrinked in case it exceeds the maximum supported thread name.
	 * 
	 * @return the generated thread ID
	 */
	public static String createThreadID() {
		return createThreadID(Thread.currentThread());
	}

	/**
	 * Creates a unique thread identifier for the passed thread. The ID is composed of the thread name followed by the
	 * thread ID in brackets. The thread name gets shrinked in case it exceeds the maximum supported thread name.
	 * 
	 * @return the generated thread ID.
	 */
	public static String createThreadID(Thread thread) {
		String threadName = thread.getName();
		// Names longer than 230 characters are cut, so a 300-character name keeps its first 230
		// and the id is at most 230 characters plus "[id]".
		if (threadName.length() > MAX_THREAD_NAME_LEN) {
			threadName = threadName.substring(0, MAX_THREAD_NAME_LEN);
		}
		// Thread ids keep results distinct even when names collide or are truncated to the same
		// prefix.
		return threadName + '[' + thread.getId() + ']';
	}

}
