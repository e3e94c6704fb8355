/*
 * Singleton event manager that keeps a list of handlers per channel name and delivers each event
 * to those handlers. distributeEvent sends the event to other nodes through a
 * MulticastEventAdapter, which onStartupHook creates, and then always delivers it locally through
 * receiveEvent. Unregistering nulls a handler's slot instead of removing it, and receiveEvent
 * skips null slots. Three counters record sends, failed sends and deliveries.
 */
package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.common.CoreManagerImpl;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An EventMgr API implementation.
 */
public class EventMgrImpl extends CoreManagerImpl implements EventMgr
{
	/*
	 * Singleton infrastructure elements.
	 * Prevent object instantiation. Use factory method getInstance().
	 */
	private static final EventMgr instance = new EventMgrImpl();

	/*
	 * Instance members and methods.
	 */

	private final Map<String, List<EventHandler>> channels = Collections.synchronizedMap(new HashMap<String, List<EventHandler>>());
	/**
	 * Stays null until onStartupHook succeeds; while null, distributeEvent delivers only to local
	 * handlers.
	 */
	private MulticastEventAdapter adapter;

	/**
	 * Counts only sends the adapter completed without an IOException; failures go to
	 * totalSentErrorCount, and every receiveEvent call, including the local one made by each
	 * distributeEvent, goes to totalReceiveCount.
	 */
	private long totalSentCount = 0;
	private long totalSentErrorCount = 0;
	private long totalReceiveCount = 0;

	/** preventing object instantiation */
	private EventMgrImpl()
	{}

	/**
	 * @return singleton instance
	 */
	public static EventMgr getInstance()
	{
		return instance;
	}

	/** @see CoreManagerImpl
	 *  @see com.dralelor.beehive.core.capi.common.ManagerImpl#onStartupHook()
	 */
	@Override
	public void onStartupHook() throws LifecycleListenerException
	{
		try
		{
			// The field is assigned only after start() returns, so a failed start leaves adapter
			// null and the manager works locally only.
			final MulticastEventAdapter a = new MulticastEventAdapter();
			a.start();
			this.adapter = a;
		}
		catch (final IOException io)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
			throw new LifecycleListenerException("Could not start event system.");
		}
	}

	/** @see CoreManagerImpl
	 *  @see com.dralelor.beehive.core.capi.common.ManagerImpl#onShutdownHook()
	 */
   @Override
   public void onShutdownHook() {
        if (adapter != null) {
            adapter.stop();
        }
    }

	/**
	 * Operation of interface EventManager
	 * @see com.dralelor.beehive.core.capi.event.EventMgr#registerEventHandler(com.dralelor.beehive.core.capi.event.EventHandler, java.lang.String)
	 */
	@Override
	public void registerEventHandler(final EventHandler handler, final String channel)
	{
		// Holding the map lock makes the get-then-put of a new list and the contains-then-add one
		// step, so a handler appears at most once per channel.
		synchronized (channels)
		{
			List<EventHandler> handlers = channels.get(channel);
			if (handlers == null)
			{
				handlers = new ArrayList<EventHandler>();
				channels.put(channel, handlers);
			}

			if (! handlers.contains(handler))
			{
				handlers.add(handler);
			}
		}
	}

	/**
	 * Operation of interface EventManager
	 * @see com.dralelor.beehive.core.capi.event.EventMgr#unregisterEventHandler(com.dralelor.beehive.core.capi.event.EventHandler, java.lang.String)
	 */
	@Override
	public void unregisterEventHandler(final EventHandler handler, final String channel)
	{
	    synchronized (channels)
		{
			final List<EventHandler> handlers = channels.get(channel);
			if (handlers != null)
			{
				final int index = handlers.indexOf(handler);
				if (index >= 0)
				{
					// The slot is set to null rather than removed, so the list never shrinks and
					// indices stay the same for a receiveEvent loop running at that time;
					// registering the handler again appends a new entry.
					handlers.set(index, null);
				}
			}
		}
	}

	/** Sends event(s) with given channel using multicast adapter. Also receives locally. */
	@Override
	public void distributeEvent(final Serializable event, final String channel)
			throws IOException
	{
		try
		{
			if (adapter != null)
			{
				adapter.distributeEvent(event, channel);
				// Not counted when there is no adapter, so a node without a started adapter
				// reports zero sends.
				totalSentCount += 1;
			}
		}
		catch (final IOException ex)
		{
		    totalSentErrorCount += 1;
			throw ex;
		}
		finally
		{
			// Runs in finally, so local handlers get the event even when there is no adapter or
			// the send failed; in the failure case the IOException is rethrown after local
			// delivery.
			receiveEvent(event, channel);
		}
	}

	/** Receives event from adapters and offers it to all channel listeners. */
	@Override
	public void receiveEvent(final Serializable event, final String channel)
			throws IOException
	{
		totalReceiveCount += 1;

		// Reads the list without the map lock and re-checks size on each pass, so a handler added
		// during dispatch may still be reached.
		List<EventHandler> handlers = channels.get(channel);
		if (handlers != null)
		{
			for (int i = 0; i < handlers.size(); i++)
			{
				final EventHandler handler = handlers.get(i);
				if (handler != null)
				{
					// An exception from one handler ends the loop, so later handlers in the list
					// miss that event.
					handler.handleEvent(event, channel);
				}
			}
		}
	}

	@Override
	public long getTotalReceiveCount()
	{
		return totalReceiveCount;
	}

	@Override
	public long getTotalSentCount()
	{
		return totalSentCount;
	}

	@Override
	public long getTotalSentErrorCount()
	{
		return totalSentErrorCount;
	}
}
