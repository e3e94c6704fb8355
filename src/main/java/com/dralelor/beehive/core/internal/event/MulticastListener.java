package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Manages a MulticastSocket connection, which receives UDP packets and decides if to forward
 * these to the selected event handler. Also see EventMgr and
 * {@link ListenerThread#run()}.
 */
public class MulticastListener implements ShutdownListener {
	/** Maximum size of an incoming packet. */
	public static final int MAX_PACKET_SIZE = 65300;

	private MulticastConfiguration config = null;
	private int listenerCount = 0;

	/**
	 * Shared by all ListenerThreads started below.
	 */
	private MulticastSocket socket = null;

	/**
	 * Initializes this adapter and sets the listener count.
	 *
	 * @param lCount the listener count.
	 */
	public MulticastListener(int lCount) {
		this.listenerCount = lCount;
	}

	/**
	 * Sets the multicast configuration. This is required before calling start().
	 *
	 * @param aConfig the configuration.
	 */
	public void setMulticastConfiguration(MulticastConfiguration aConfig) {
		if (aConfig == null) {
			throw new NullPointerException("Configuration is null.");
		}

		this.config = aConfig;
	}

	/** Starts this multicast listener. */
	public void start() {
		// register for server shutdown to stop threads
		ServerEnvironment.getInstance().registerShutdownListener(this);

		InetAddress address = null;

		try {
			// Throws NullPointerException if setMulticastConfiguration was not called first.
			address = config.getMulticastChannel();

			// create new socket and join group
			socket = new MulticastSocket(config.getPort());
			
			if (config.getOutgoingInterface() != null) {
				socket.setInterface(config.getOutgoingInterface());
			}
			
			if (config.getTTL() >= 0) {
			    socket.setTimeToLive(config.getTTL());
			}
			
			socket.joinGroup(address);

			// set buffer size
			socket.setReceiveBufferSize(MAX_PACKET_SIZE);
		}
		catch (final IOException ex) {
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
						 "Cannot initialize multicast listener: ",
						 ex.getMessage());
			Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);

			// On failure no threads start, but the shutdown registration above stays.
			return;
		}

		// start forwarding threads
		for (int i = 0; i < listenerCount; i++) {
				// All threads read from this one socket, and each datagram goes to only one of
				// them. A count of 0 or less starts none.
				final Thread t = new ListenerThread(config, socket);
				t.start();
		}
	}

	/** @see com.dralelor.beehive.core.capi.cartridge.ShutdownListener#onShutdown() */
	@Override
	public void onShutdown() {
		// ListenerThreads close the same socket on shutdown, so the isClosed check skips repeat
		// closes.
		if ((socket != null) && !socket.isClosed()) {
			socket.close();
		}
	}
}
