package com.dralelor.component.foundation.capi.clipboard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The <code>ClipBoard</code> is a storage mechanism that temporarily stores data associated to a user session which can be retrieved by other third services when needed. Only String UUIDs and
 * arrays of reported form data can be stored.
 */

public class Clipboard implements Serializable {

    private static final long serialVersionUID = 4584218394072406424L;

    // stores all object (as String UUIDs) that are part of the clipboard
    private final HashMap<String, String> uuidHashMap = new HashMap<String, String>();

    // stores form values reported from the browser for storing
    // fields that are not stored in a intermediate data storage
    // but transferred from form to next pipeline invocation only.
    private final HashMap<String, String[]> formValueHashMap = new HashMap<String, String[]>();

    /**
     * Updates the clipboard contents by removing first all elements from the first iterator and adding then all elements of the second iterator.
     *
     * @param anAllObjectUUIDs
     * @param aSelectedObjectUUIDs
     */
    public void update(final Iterator<?> anAllObjectUUIDs, final Iterator<?> aSelectedObjectUUIDs) {
        // Entries are cast to String, so a non-String element in either iterator throws
        // ClassCastException partway through, leaving earlier changes applied.
        String uuid;

        // remove first all ids if desired
        while ((anAllObjectUUIDs != null) && anAllObjectUUIDs.hasNext()) {
            uuid = (String)anAllObjectUUIDs.next();
            removeObjectUUID(uuid);
        }

        // add objects now
        while ((aSelectedObjectUUIDs != null) && aSelectedObjectUUIDs.hasNext()) {
            uuid = (String)aSelectedObjectUUIDs.next();
            addObjectUUID(uuid);
        }
    }

    public void addObjectUUID(final String aUUID) {
        uuidHashMap.put(aUUID, aUUID);
    }

    public boolean contains(final String aUUID) {
        // Searches the values, a linear scan; since keys and values are always equal here it gives
        // the same answer as isInObjectUUIDs.
        return uuidHashMap.containsValue(aUUID);
    }

    /**
     * Same result as contains.
     */
    public boolean getcontains(final String aUUID) {
        return uuidHashMap.containsValue(aUUID);
    }

    /**
     * @deprecated Redundant, doesn't make sense to look up the UUID using itself as key, use isInObjectUUIDs() instead
     * @param aUUID
     * @return
     */
    @Deprecated
    public String getObjectUUID(final String aUUID) {
        return uuidHashMap.get(aUUID);
    }

    /**
     * Constant-time key lookup; prefer this over contains.
     */
    public boolean isInObjectUUIDs(final String aUUID) {
        return uuidHashMap.containsKey(aUUID);
    }

    public void removeObjectUUID(final String aUUID) {
        uuidHashMap.remove(aUUID);
    }

    /**
     * Backed by the live map, so modifying the clipboard while iterating throws
     * ConcurrentModificationException.
     */
    public Iterator<?> createObjectUUIDsIterator() {
        return uuidHashMap.values().iterator();
    }

    /**
     * <b>int getObjectUUIDsCount()</b> returns the number of selected objects in the clipboard. this is only the NUMBER of objects NOT the identifiers.
     */
    public int getObjectUUIDsCount() {
        return uuidHashMap.size();
    }

    /**
     * Stores the array reference as given; a later put under the same key replaces it, and null
     * values are allowed.
     */
    public void addFormValues(String aFormKey, String[] aFormValue) {
        formValueHashMap.put(aFormKey, aFormValue);
    }

    public String[] getFormValues(String aFormKey) {
        return formValueHashMap.get(aFormKey);
    }

    public Iterator<?> createFormKeyIterator() {
        return formValueHashMap.keySet().iterator();
    }
}
