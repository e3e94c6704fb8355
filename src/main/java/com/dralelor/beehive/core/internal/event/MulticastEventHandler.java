package com.dralelor.beehive.core.internal.event;

import java.net.DatagramPacket;

/**
 * Called for each event in its channel. i.e. specific packet on a local multicast
 * address. Also see EventMgr for this.
 *
 */
public interface MulticastEventHandler
{
	/** Gets called from event dispatcher whenever a packet is received on stored channel. */
	public void receiveData(DatagramPacket data);
}
