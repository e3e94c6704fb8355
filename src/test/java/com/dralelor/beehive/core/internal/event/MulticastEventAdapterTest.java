/*
 * Builds datagrams laid out as packets from another cluster node and hands them to
 * MulticastEventAdapter.receiveData. A handler registered on the packets' channel collects
 * whatever gets through. Of the two packets, only the CacheEvent may reach the handler; the File
 * must be dropped.
 */
package com.dralelor.beehive.core.internal.event;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.internal.cache.CacheEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Receives event packets as another cluster node sends them.
 */
public class MulticastEventAdapterTest
{
    /**
     * Three writeUTF strings, each with a 2-byte length prefix, come first. The ObjectOutputStream
     * then writes its own stream header and the object into the same buffer.
     */
    private static DatagramPacket packet(Serializable event) throws Exception
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeUTF("cluster");
        dout.writeUTF("process");
        // The third string equals the channel the handler registers on below.
        dout.writeUTF("multicasttest");
        dout.flush();
        ObjectOutputStream oout = new ObjectOutputStream(bout);
        oout.writeObject(event);
        oout.flush();
        byte[] data = bout.toByteArray();
        return new DatagramPacket(data, data.length);
    }

    @Test
    public void eventsPassAndOtherClassesAreRefused() throws Exception
    {
        final List<Serializable> received = new ArrayList<Serializable>();
        EventMgrImpl.getInstance().registerEventHandler(new EventHandler()
        {
            public void handleEvent(Serializable event, String channel)
            {
                received.add(event);
            }
        }, "multicasttest");
        MulticastEventAdapter adapter = new MulticastEventAdapter();

        // File is Serializable but is no event class, so this packet must not reach the handler.
        adapter.receiveData(packet(new File("events")));
        adapter.receiveData(packet(new CacheEvent(CacheEvent.INIT_CACHE, new String[] { "Product" })));

        assertEquals(1, received.size());
        assertEquals(CacheEvent.INIT_CACHE, ((CacheEvent)received.get(0)).getType());
    }
}
