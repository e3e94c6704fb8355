/*
 * Keeps a table of the application servers in the cluster, fed by registration events on the
 * "registration" channel and by the local server's own info. Once the manager is ready, one
 * scheduled task broadcasts the local server's registration at a configurable interval and another
 * runs expireServers every 60 seconds. servers, sorted by ID, holds current registrations, and
 * expirations holds each remote server's last contact time; every change to either happens while
 * holding the servers lock. A remote server not heard from within the expiration time is dropped
 * from servers, and its expirations entry is discarded after the removal time. setLocalServerInfo
 * must run before any register or unregister call, since those read localServer.
 */
package com.dralelor.beehive.core.internal.registration;

import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.common.CoreManagerImpl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.foundation.util.FilterIterator;
import com.dralelor.kernel.ActivityExecutors;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ServerRegistrationMgrImpl extends CoreManagerImpl
    implements ServerRegistrationMgr, EventHandler {

    /**
     * Milliseconds after a remote server's last registration before expireServers treats it as
     * gone; this default is replaced in onReadyHook.
     */
    private int expirationTime = 30000;
    /**
     * Milliseconds after a remote server's last contact before its expirations entry is discarded
     * altogether, 30 minutes by default.
     */
    private int removalTime = 1800000;

    public static final String REGISTRATION_CHANNEL = "registration";
    /**
     * Created lazily by getInstance, whose class-level lock keeps concurrent first calls from
     * building two managers.
     */
    private static ServerRegistrationMgr instance;

    private ServerInformation localServer;
    private final Map<String, ServerInformation> servers;
    private final Map<String, ServerInformation> expirations;
    private final ScheduledExecutorService service;

    protected ServerRegistrationMgrImpl() {
        // The TreeMap keeps entries ordered by server ID, which is the order
        // createServerInfoIterator returns; this wrapper's lock is also held around every change
        // to expirations.
        servers = Collections.synchronizedMap(new TreeMap<String, ServerInformation>());
        expirations = Collections.synchronizedMap(new HashMap<String, ServerInformation>());
        // Two threads, one for each repeating task scheduled in onReadyHook.
        service = ActivityExecutors.newScheduledThreadPool("ServerRegistration", 2);
    }

    public static synchronized ServerRegistrationMgr getInstance() {
        if(instance == null) {
            instance = new ServerRegistrationMgrImpl();
        }
        return instance;
    }

    @Override
    public void onReadyHook() {
        EventMgrImpl.getInstance().registerEventHandler(this, REGISTRATION_CHANNEL);

        // Each property is given in seconds and multiplied by 1000, so "15" becomes 15000 ms; a
        // value that is not an integer is ignored and the default stays.
        int registrationTime = 10000;
        String prop = ServerEnvironment.getInstance().getProperty("dralelor.registration.registrationTime");
        if(prop != null) {
            try {
                registrationTime = Integer.parseInt(prop) * 1000;
            } catch (NumberFormatException nex) {}
        }

        expirationTime = 30000;
        prop = ServerEnvironment.getInstance().getProperty("dralelor.registration.expirationTime");
        if(prop != null) {
            try {
                expirationTime = Integer.parseInt(prop) * 1000;
            } catch (NumberFormatException nex) {}
        }

        removalTime = 1800000;
        prop = ServerEnvironment.getInstance().getProperty("dralelor.registration.removalTime");
        if(prop != null) {
            try {
                removalTime = Integer.parseInt(prop) * 1000;
            } catch (NumberFormatException nex) {}
        }

        // The expiration timeout must be at least twice the broadcast interval, otherwise it is
        // raised to three intervals: with a 20 s interval and a 30 s timeout, 40000 > 30000, so
        // the timeout becomes 60 s.
        if((registrationTime * 2) > expirationTime) {
            expirationTime = registrationTime * 3;
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Problem in server registration configuration. Server expiration timeout is smaller than registration interval. Adjusted expiration timeout to " + expirationTime/1000 + " seconds.");
        }

        // Both tasks start at once; the registration task sends nothing until the local status
        // allows it, as checked in connect.
        service.scheduleAtFixedRate(new ServerRegistrationTimer(this), 0L, registrationTime, TimeUnit.MILLISECONDS);
        // The sweep runs every 60 s whatever the timeout, but createServerInfoIterator also sweeps
        // before every listing.
        service.scheduleAtFixedRate(new ServerExpirationTimer(this), 0L, 60L, TimeUnit.SECONDS);

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "ServerRegistrationMgr started.");
    }

    @Override
    public void onShutdownHook() {
        if (service != null) {
            // shutdownNow interrupts running tasks; the wait is bounded to 30 s and an interrupt
            // during it is swallowed.
            service.shutdownNow();
            try {
                service.awaitTermination(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                //ignore
            }
        }
    }

    public void setLocalServerInfo(ServerInformation info) {
        localServer = info;
        // The local info is stored in servers but never in expirations, so it never expires.
        registerServer(localServer);
    }

    public ServerInformation getLocalServerInfo() {
        return localServer;
    }

    public String getAdminServerURL() {
        ServerInformation info = localServer;
        if (info == null) {
            return null;
        }
        return info.getProtocol() + "://" + info.getHost() + ":" + info.getPort() + info.getPath();
    }

    public void connect() {
        // Broadcasts only while the local status is "running" or "handling jobs"; with no local
        // info nothing is sent.
        if (localServer == null || (!"running".equals(localServer.getStatus()) && !"handling jobs".equals(localServer.getStatus()))) {
            return;
        }
        ServerRegistrationEvent event = new ServerRegistrationEvent(localServer, ServerRegistrationEvent.REGISTER_SERVER);
        try {
            EventMgrImpl.getInstance().distributeEvent(event, REGISTRATION_CHANNEL);
        } catch (IOException io) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
        }
    }

    public void disconnect() {
        // Unlike connect, the unregistration goes out whatever the local status is.
        if(localServer != null) {
            ServerRegistrationEvent event = new ServerRegistrationEvent(localServer, ServerRegistrationEvent.UNREGISTER_SERVER);

            try {
                EventMgrImpl.getInstance().distributeEvent(event, REGISTRATION_CHANNEL);
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Unregistration event sent for server ." + localServer.getName() + "@" + localServer.getHost() + "-" + localServer.getAppserverID());
            } catch(IOException io) {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
            }
        }
    }

    public void handleEvent(Serializable event, String channel) {
        if(!(event instanceof ServerRegistrationEvent)) {
            return;
        }

        ServerRegistrationEvent e = (ServerRegistrationEvent)event;
        ServerInformation info = e.getServerInfo();
        // Any type other than REGISTER_SERVER, including UNREGISTER_SERVER from disconnect, unregisters.
        if(e.getType() == ServerRegistrationEvent.REGISTER_SERVER) {
            registerServer(info);
        } else {
            unregisterServer(info);
        }
    }

    /**
     * Requires localServer to be set, since it is read for the ID comparison and the log line; an
     * info without an ID is dropped.
     */
    public void registerServer(ServerInformation info) {
        String serverID = info.getServerID();
        if(serverID == null) {
            return;
        }
        synchronized(servers) {
            if(!serverID.equals(localServer.getServerID())) {
                // Each remote registration refreshes the last-contact time that expireServers
                // measures against.
                info.setLastConnect(Long.valueOf(System.currentTimeMillis()));
                expirations.put(serverID, info);
            }
            ServerInformation existing = servers.get(serverID);
            // A first registration is always stored, as equals on null is false by contract; an
            // unchanged re-broadcast stores and logs nothing.
            if(!info.equals(existing)) {
                servers.put(serverID, info);
                Logger.log(LogScope.SYSEVENT, "core",  this,
                    "core.StdInfo1", "Server '" + info.getName() + "@" + info.getHost() + "-" + info.getAppserverID() + "' registered at '" + localServer.getName() + "@" + localServer.getHost() + "-" + localServer.getAppserverID() + "'.");
            }
        }
    }

    /**
     * The server leaves servers at once but keeps an expirations entry, so getExpiredServerInfos
     * still reports it until removalTime has passed since that entry's time.
     */
    public void unregisterServer(ServerInformation info) {
        String serverID = info.getServerID();
        if(serverID == null) {
            return;
        }
        if(serverID.equals(localServer.getServerID())) {
            return;
        }
        synchronized(servers) {
            servers.remove(serverID);
            // An existing entry keeps its older time, so removal counts from the last
            // registration, not from this call.
            if(!expirations.containsKey(serverID)) {
                info.setLastConnect(Long.valueOf(System.currentTimeMillis()));
                expirations.put(serverID, info);
            }

        }
        // Logged even when the server was not in servers.
        Logger.log(LogScope.SYSEVENT, "core",  this,
                              "core.StdInfo1", "Server '" + info.getName() + "@" + info.getHost() + "-" + info.getAppserverID() + "' unregistered at '" + localServer.getName() + "@" + localServer.getHost() + "-" + localServer.getAppserverID() + "'.");
    }

    /**
     * Worked case with defaults and lastConnect = now - 60000: expires = now - 30000 < now, so it
     * is stale; removal = now + 1740000 is not past, so the entry stays and the server, if still
     * listed, is unregistered. A null lastConnect counts as 0, so it is both stale and removed.
     */
    public void expireServers() {
        long now = System.currentTimeMillis();
        long expires = 0L;
        long removal = 0L;
        ServerInformation expInfo;
        synchronized(servers) {
            ArrayList<ServerInformation> list = new ArrayList<ServerInformation>();
            for(final Iterator<String> i = expirations.keySet().iterator(); i.hasNext();) {
                String name = i.next();
                expInfo = expirations.get(name);
                Long lastConnect = expInfo.getLastConnect();
                if(lastConnect != null) {
                    expires = lastConnect.longValue() + (long)expirationTime;
                    removal = lastConnect.longValue() + (long)removalTime;
                } else {
                    expires = 0L;
                    removal = 0L;
                }
                if(expires >= now) {
                    // registration is not expired yet
                    continue;
                }
                if(removal < now) {
                    // remove also for garbage collection
                    i.remove();
                }
                ServerInformation info = servers.get(name);
                if(info == null) {
                    // Already unregistered
                    continue;
                }
                // Only for out of date registration
                list.add(info);
                Logger.log(LogScope.DEBUG, "core",  this,
                                              "core.StdInfo1", "Server registration expired for appserver@" + info.getHost() + "-" + info.getAppserverID());
            }

            ServerInformation info;
            // Unregistering waits until after the walk because unregisterServer can put into
            // expirations; it re-enters the servers lock, which Java monitors allow.
            for(Iterator<ServerInformation> i = list.iterator(); i.hasNext(); unregisterServer(info)) {
                info = i.next();
            }

        }
    }

    /**
     * Returns a copy taken under the lock, so callers iterate without locking and later changes do
     * not show through.
     */
    public Iterator<ServerInformation> createServerInfoIterator() {
        expireServers();
        synchronized(servers) {
            return new ArrayList<ServerInformation>(servers.values()).iterator();
        }
    }

    public Iterator createServerInfoIteratorForCondition(String serverStatus){
        return new FilterIterator<ServerInformation>(createServerInfoIterator(), new ServerInfoFilterCondition(serverStatus));
    }

    /**
     * Holds every remote server that has registered or unregistered, including ones still
     * registered, until its removal time passes.
     */
    public List<ServerInformation> getExpiredServerInfos() {
        synchronized(servers) {
            return new ArrayList<ServerInformation>(expirations.values());
        }
    }
}
