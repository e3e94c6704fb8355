/*
 * Spring configuration that builds the session storage and session redirect storage beans. Both
 * depend on the optional RPC channel: without it there is no redirect store, and sessions fall
 * back to ORM storage. With the channel, the primary store comes from a property, and a backup
 * store is added only when it is of the other kind, in which case both are wrapped in a
 * CompositeSessionStorage.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.internal.request.SharedSessionServlet;
import com.dralelor.core.rpc.http.HttpRpcClientChannel;
import com.dralelor.dg.session.protocol.SessionRedirects;
import com.dralelor.dg.session.protocol.SessionStore;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.session.store.KVSSessionDAO;
import com.dralelor.session.store.KVSSessionRedirectStorage;
import com.dralelor.session.store.KVSSessionStorage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Selects the SessionStorage implementation from the dralelor.session.primaryStore and
 * backupStore properties.
 */
@Configuration
public class cfgSessionStorage {

    private static final Logger log = KernelLogger.getSystemLogger(cfgSessionStorage.class);

    @Autowired
    private com.dralelor.kernel.Configuration dwConfig;

    /**
     * Stays null when no bean with this qualifier exists, because injection is not required.
     */
    @Autowired(required = false)
    @Qualifier("moceChannel")
    HttpRpcClientChannel moceChannel;

    @Bean
    public SharedSessionServlet.SessionRedirectStorage sessionRedirectStorage() {

        // Without the optional RPC channel no redirect store can be built, so none is provided.
        if (null == moceChannel) {
            return null;
        }
        SharedSessionServlet.SessionRedirectStorage primary = new KVSSessionRedirectStorage(moceChannel.createStub(SessionRedirects.class));
        log.info("session redirect store => redis");

        return primary;
    }

    @Bean
    public SessionStorage sessionStorage() {

        // Without the channel, both store properties are ignored.
        if (null == moceChannel) {
            return new ORMSessionStorage();
        }

        String stType = dwConfig.getProperty("dralelor.session.primaryStore");
        SessionStorage primary;

        // Any value other than "orm", including an unset property, selects the KVS store backed by
        // the channel's SessionStore stub.
        if ("orm".equals(stType)) {

            primary = new ORMSessionStorage();
            log.info("session store => orm");
        } else {
            primary = new KVSSessionStorage(new KVSSessionDAO(moceChannel.createStub(SessionStore.class)));
            log.info("session store => redis");
        }

        stType = dwConfig.getProperty("dralelor.session.backupStore");
        SessionStorage backup = null;

        // A backup of the same kind as the primary is dropped. Any value other than "orm" or
        // "redis" also leaves no backup, so the primary is returned alone.
        if ("orm".equals(stType)) {
            if (primary instanceof ORMSessionStorage) {
                backup = null;
            } else {
                backup = new ORMSessionStorage();
                log.info("session store: backup => orm");
            }
        } else if ("redis".equals(stType)) {
            if (primary instanceof KVSSessionStorage) {
                backup = null;
            } else {
                backup = new KVSSessionStorage(new KVSSessionDAO(moceChannel.createStub(SessionStore.class)));
                log.info("session store: backup => redis");
            }
        }

        if (null == backup) {
            return primary;
        } else {
            // For example, an unset primaryStore with backupStore "orm" gives
            // CompositeSessionStorage(KVS, ORM).
            return new CompositeSessionStorage(primary, backup);
        }
    }
}
