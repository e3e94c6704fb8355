/*
 * Holds the multicast address, port, process id and the optional outgoing interface and TTL that
 * MulticastListener and MulticastDistributor use to set up their sockets. The class does not
 * override equals, so MulticastEventMgr's tables find handlers and distributors only through the
 * same instance they were registered with.
 */
package com.dralelor.beehive.core.internal.event;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Holds configuration information about MulticastSocket connection to run on.
 */
public class MulticastConfiguration
{
	private InetAddress multicastChannel = null;
	private InetAddress outgoingInterface = null;

	private String serverProcessID = null;
	
	private int port = 0;
	/**
	 * The value -1 means unset; the listener and the distributor call setTimeToLive only when the
	 * value is 0 or more.
	 */
	private int ttl = -1;

	public MulticastConfiguration(
		String aChannel,
		String aProcessID,
		String aPort)
		throws UnknownHostException, IllegalArgumentException
	{
		this.multicastChannel = InetAddress.getByName(aChannel);
		this.serverProcessID = aProcessID;

		try
		{
			this.port = Integer.valueOf(aPort).intValue();
		}
		catch (NumberFormatException ex)
		{}

		// A port that fails to parse stays 0 and is rejected here, so "abc" and "70000" both raise
		// IllegalArgumentException.
		if ((this.port < 1) || (this.port > 65535))
		{
			throw new IllegalArgumentException("Illegal port number: " + aPort);
		}
	}

	public MulticastConfiguration(
		String aChannel, String aProcessID, String aPort, String anInterface, String aTTL)
		throws UnknownHostException, IllegalArgumentException
	{
		this(aChannel, aProcessID, aPort);

		// A null or blank interface leaves outgoingInterface null, so the sockets keep their
		// default interface.
		if (anInterface != null && !anInterface.trim().equals(""))
		{
			outgoingInterface = InetAddress.getByName(anInterface.trim());
		}
		
		if (aTTL != null && aTTL.trim().length() > 0)
		{
			ttl = Integer.parseInt(aTTL);
		}
	}

	public InetAddress getMulticastChannel()
	{
		return multicastChannel;
	}

	public String getServerProcessID()
	{
		return serverProcessID;
	}

	public int getPort()
	{
		return port;
	}
	
	public int getTTL()
	{
		return ttl;
	}

	public InetAddress getOutgoingInterface()
	{
		return outgoingInterface;
	}
}
