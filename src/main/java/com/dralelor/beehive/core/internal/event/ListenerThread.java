/*
 * Worker thread that blocks on a shared multicast socket and forwards packets to
 * MulticastEventMgr.receiveData together with its configuration. Each packet starts with two UTF
 * strings, a cluster id and a process id. Packets from another cluster are dropped with a warning.
 * Packets sent by this same process are dropped silently. The thread registers itself for server
 * shutdown, and onShutdown ends the loop by setting the stop flag and closing the socket, which
 * unblocks receive.
 */
package com.dralelor.beehive.core.internal.event;

import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * Listens in separate thread for data-gram packets coming in to a socket.
 */
class ListenerThread extends Thread implements ShutdownListener
{
	private MulticastSocket socket = null;
	private MulticastConfiguration config = null;

	private String clusterID;
	private String serverID;

	/**
	 * Set by onShutdown from another thread; on its own it cannot interrupt a blocked receive, so
	 * the socket close does that.
	 */
	private boolean stopped = false;

	public ListenerThread(MulticastConfiguration aConfig, MulticastSocket aSocket)
	{
		this.socket = aSocket;
		this.config = aConfig;

		// A null cluster id fails construction, because every packet is checked against it.
		clusterID = ServerEnvironment.getInstance().getClusterID();
		if (clusterID == null)
		{
			throw new RuntimeException("ClusterID is null.");
		}

		serverID = ServerEnvironment.getInstance().getProcessID();

		setName("MulticastListener" + hashCode());
		ServerEnvironment.getInstance().registerShutdownListener(this);
	}

	/** @see java.lang.Runnable#run() */
	@Override
	public void run()
	{
		DatagramPacket packet;
		// One receive buffer is reused for every packet this thread reads.
		byte[] data = new byte[MulticastListener.MAX_PACKET_SIZE];

		while (!stopped)
		{
			try
			{
				// create packet and set buffer
				packet = new DatagramPacket(data, data.length);

				// receive from server
				socket.receive(packet);

				// read cluster + server id
				final int offset = packet.getOffset();
				final int length = packet.getLength();
				final ByteArrayInputStream byteStream =
					new ByteArrayInputStream(packet.getData(), offset, length);
				final DataInputStream din = new DataInputStream(byteStream);

				// check cluster id
				final String cID = din.readUTF();
				// A cluster mismatch means another cluster shares the multicast address and port,
				// so the packet is logged and skipped.
				if (!clusterID.equals(cID))
				{
					Logger.log(
						LogScope.WARN,
						"core",
						this,
						"core.StdInfo1",
						"Received message from a foreign cluster ("
							+ packet.getAddress() + "). "
							+ "Check your multicast settings and ensure a "
							+ "unique channel for each cluster!");
					continue;
				}

				// check server id
				final String processID = din.readUTF();
				// The sending process already delivered the event to its own handlers, as
				// EventMgrImpl.distributeEvent does locally, so dispatching it again would handle
				// it twice.
				if (serverID.equals(processID))
				{
					// we already have that message locally
					// and do not need to re-dispatch it
					continue;
				}

				// copy the received bytes into a separate buffer
				final byte[] buffer = new byte[length - offset];
				System.arraycopy(data, offset, buffer, 0, length);
				// The packet gets its own array so the next receive into the shared buffer cannot
				// overwrite data a handler still reads.
				packet.setData(buffer);

				// receive packet
				MulticastEventMgr.getInstance().receiveData(
					config,
					packet);
			}
			catch (SocketException ex)
			{
				// Closing the socket in onShutdown raises this exception; after shutdown the
				// thread exits without logging.
				if (!stopped)
				{
					Logger.log(
						LogScope.DEBUG,
						"core",
						this,
						"core.StdInfo1",
						"Terminating Multicast Listener due to socket exception: "
							+ ex.getMessage());
					Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);
				}

				return;
			}
			catch (Exception ex)
			{
				// Any other failure, such as a malformed header, is logged at DEBUG and the loop
				// goes on with the next packet.
				if (!stopped)
				{
					Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);
				}
			}
		}
	}

	/** @see ShutdownListener */
	@Override
	public void onShutdown()
	{
		stopped = true;

		// Several ListenerThreads and the MulticastListener share this socket, so the first close
		// stops all of them; the isClosed check keeps later calls from closing it again.
		if ((socket != null) && !socket.isClosed())
		{
			socket.close();
		}
	}
}
