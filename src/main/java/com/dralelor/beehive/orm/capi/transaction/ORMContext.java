package com.dralelor.beehive.orm.capi.transaction;

import java.util.List;

/**
 * The ORM context of a thread: its connection, transaction and loaded objects.
 */
public interface ORMContext
{
    /**
     * Called when the context is closed.
     */
    interface CloseHandler
    {
        /**
         * Releases what was bound to the context.
         */
        void onClose();
    }

    /**
     * Registers a handler that is called when the context is closed.
     *
     * @param handler the handler
     */
    void registerCloseHandler(CloseHandler handler);

    /**
     * Drops the loaded objects without pending changes, so that they are read again.
     */
    void refresh();

    /**
     * Returns the cartridge list names memorized for a domain in this context.
     *
     * @param domainUUID the domain
     * @return the names, or null when none are memorized
     */
    List<String> getCartridgeListNames(String domainUUID);
}
