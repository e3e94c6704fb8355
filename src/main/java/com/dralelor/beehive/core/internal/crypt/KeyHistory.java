/*
 * Contract for a serial-numbered history of key ids: lookup by id or serial, sorted listing,
 * newest entry, adding a key, and reloading from storage.
 */
package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.crypt.KeyId;

import java.util.List;

public interface KeyHistory {

    int getSerialNr(String identifier);

    boolean containsKeyId(String keyIdentifier);

    String getKeyIdentifier(int serialNr);

    int getMaxSerialNr();

    List<KeyId> getKeyIds();

    KeyId getKeyId(String keyIdentifier);

    KeyId getNewestKeyId();

    void setActiveKeyId(KeyId newKeyId);

    boolean refresh();
}
