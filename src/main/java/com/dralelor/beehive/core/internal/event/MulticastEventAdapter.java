/*
 * Carries events between cluster nodes over a multicast channel. start reads the event properties
 * from ServerEnvironment and, only when both channel and port are set, builds a
 * MulticastConfiguration, registers this adapter as handler and a MulticastDistributor with
 * MulticastEventMgr, and starts a listener. distributeEvent packs cluster id, process id and
 * channel as UTF strings, followed by the serialized event, into one datagram. receiveData reads
 * that same layout back, filters the classes and passes the event to EventMgrImpl. The config
 * field, set by start, decides whether stop and distributeEvent do anything.
 */
package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;

/**
 * EventAdapter implementation for node to node communication using server and
 * cluster local multicast communication channel.
 */
public class MulticastEventAdapter implements MulticastEventHandler
{
	/**
	 * The classes the nodes' events are made of (the program's event classes, strings, numbers,
	 * dates, collections); a received packet with any other class, or with an array longer than
	 * the packet has bytes, is refused.
	 */
	private static final String EVENT_CLASSES = "java.lang.*;java.util.*;java.math.*;com.dralelor.**;!*";

	/**
	 * Stays null until start finds both channel and port; it is the key under which handler and
	 * distributor are registered and unregistered.
	 */
	private MulticastConfiguration config = null;

	/** Starts this multicast event adapter. */
	public void start() throws IOException
	{
		String multicastChannel = null;
		String multicastPort = null;
		String multicastInterface = null;
		String multicastTTL = null;
		int noThreads = 1;

		// Only the exact string "false" disables multicast; a missing or any other value goes on
		// to read the properties.
		String enabled = ServerEnvironment.getInstance().getProperty("dralelor.event.enabled");
		if (! "false".equals(enabled)) {
				multicastChannel = ServerEnvironment.getInstance().getProperty(
						"dralelor.event.multicastChannel");
				// A missing channel or port is only logged here; the check after this block is
				// what actually disables multicast.
				if (multicastChannel == null) {
						Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
									"Property 'dralelor.event.multicastChannel' not found. Disabling server event multicast.");
				}

				multicastPort = ServerEnvironment.getInstance().getProperty("dralelor.event.multicastPort");
				if (multicastPort == null) {
						Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
									"Property 'dralelor.event.multicastPort' not found. Disabling server event multicast.");
				}

				// interface can be null
				// (by default)
				multicastInterface = ServerEnvironment.getInstance().getProperty(
						"dralelor.event.multicastInterface");

				// The TTL is handed on as a string without being parsed here.
				multicastTTL = ServerEnvironment.getInstance().getProperty(
						"dralelor.event.multicastTTL");

				// number of threads can be null
				// (by default)
				String threads = ServerEnvironment.getInstance().getProperty(
						"dralelor.event.handlerThreads");

				if (threads == null) {
						Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
									"Property 'dralelor.event.handlerThreads' not found. Using default value '"
										+ noThreads + "'.");
				}
				else {
						try {
								// For example "4" gives four handler threads, while "four" throws
								// and keeps the default of 1.
								noThreads = Integer.parseInt(threads);
						}
						catch (NumberFormatException ex) {
								Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
											 "Invalid property 'dralelor.event.handlerThreads' found. Using default value '"
												 + noThreads + "'.");
						}
				}
		}
	
		if ((multicastChannel != null) && (multicastPort != null))
		{
			Logger.log(LogScope.DEBUG, "core", this,
				"core.StdInfo1",
				"Initializing multicast event bus at "
					+ multicastChannel
					+ ':'
					+ multicastPort);

			String serverID = ServerEnvironment.getInstance().getProcessID();

			config = new MulticastConfiguration(
				multicastChannel,
				serverID,
				multicastPort,
				multicastInterface,
				multicastTTL);

			// Registrations use config as key, so stop must be given the same instance to undo
			// them.
			MulticastEventMgr.getInstance().registerEventHandler(config, this);
			MulticastEventMgr.getInstance().registerEventDistributor(
				config,
				new MulticastDistributor(config));

			// create listener for configuration
			MulticastListener listener = new MulticastListener(noThreads);
			listener.setMulticastConfiguration(config);
			listener.start();
		}
		else
		{
			Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Server event multicast disabled.");
		}
	}

	/** Stops this multicast event adapter. */
	public void stop()
	{
		if (config != null)
		{
			MulticastEventMgr.getInstance().unregisterEventHandler(config);
			MulticastEventMgr.getInstance().unregisterEventDistributor(config);
		}
	}

	/** Implements operation of interface MulticastEventHandler. */
	@Override
	public void receiveData(final DatagramPacket packet)
	{
		try
		{
			final ByteArrayInputStream bin = new ByteArrayInputStream(
					packet.getData(), packet.getOffset(), packet.getLength());
			final DataInputStream din = new DataInputStream(bin);

            // Both ids are read only to move the stream past them; the read order must match the
            // writes in distributeEvent.
            din.readUTF(); // cluster id
            din.readUTF(); // process id

            final String channel = din.readUTF();

			// Wraps bin itself, not din: DataInputStream does not buffer, so bin is positioned
			// exactly at the serialized object.
			final ObjectInputStream oin = new ObjectInputStream(bin);
			// The array limit follows the packet size; a 512-byte packet refuses any array longer
			// than 512 elements.
			oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(EVENT_CLASSES + ";maxarray=" + packet.getLength()));
			final Serializable event = (Serializable) oin.readObject();

			oin.close();
			din.close();

			// The finally block guarantees exit runs even when receiveEvent throws.
			ORMRunnable.enter();
			try
			{
				EventMgrImpl.getInstance().receiveEvent(event, channel);
			}
			finally
			{
				ORMRunnable.exit();
			}
		}
		catch (final IOException io)
		{
		    // Errors are logged and the packet is dropped; nothing is thrown back to the caller.
		    Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
		}
		catch (final ClassNotFoundException cex)
		{
		    Logger.log(LogScope.ERROR, "core", this, "core.Exception", cex);
		}
	}

	/** Sends the event on the given channel to the other cluster nodes. */
	public void distributeEvent(final Serializable event, final String channel) throws IOException
	{
		// Without a configuration the event is not sent and no error is raised.
		if (config != null)
		{
			try
			{
				// create byte stream
				final ByteArrayOutputStream bout = new ByteArrayOutputStream();
				final DataOutputStream dout = new DataOutputStream(bout);

				dout.writeUTF(ServerEnvironment.getInstance().getClusterID());
				dout.writeUTF(ServerEnvironment.getInstance().getProcessID());
				dout.writeUTF(channel);
				// Pushes the three header strings into bout before the object stream writes its
				// own stream header after them.
				dout.flush();

				// append object
				final ObjectOutputStream oout = new ObjectOutputStream(bout);
				oout.writeObject(event);
				oout.flush();

				// Closing the object stream completes the serialized data before bout is copied
				// out.
				oout.close();
				dout.close();

				// get data
				final byte[] data = bout.toByteArray();

				// create multicast packet
				final DatagramPacket packet = new DatagramPacket(
					data,
					data.length,
					config.getMulticastChannel(),
					config.getPort());

				MulticastEventMgr.getInstance().sendData(config, packet);
			}
			catch (final IOException io)
			{
			    Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
				// Unlike receiveData, the send path rethrows after logging so the caller sees the
				// failure.
				throw io;
			}
		}
	}
}
