/*
 * Looks up the encryption manager and asks it to remove every key whose serial number is neither
 * in use nor the active one. It then writes two security log entries that list the removed and
 * kept keys as "serial(id)". Any exception is logged and the error exit is returned.
 */
package com.dralelor.beehive.core.pipelet.crypt;

import com.dralelor.beehive.core.capi.crypt.EncryptionMgr;
import com.dralelor.beehive.core.capi.crypt.KeyId;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.log.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoveUnusedEncryptionKeys extends Pipelet
{
    @Override
    public int execute( PipelineDictionary dict )
    {
        EncryptionMgr encryptionMgr = (EncryptionMgr)NamingMgr.getInstance().lookupManager( "EncryptionMgr" );
        try
        {
            Set<KeyId> availableKeys = encryptionMgr.getKeyIds();

            Collection<Integer> usedKeys = encryptionMgr.getUsedKeySerialNumbers();
            // Maps key id to serial number. It is used only for logging. A repeated id keeps the
            // last serial seen.
            Map<String, Integer> keyId2SerialMap = new HashMap<String, Integer>();
            
            // determine the unused AND non-active keys (serial numbers)
            Set<Integer> keysToRemove = new HashSet<Integer>();
        
            for ( KeyId key : availableKeys )
            {   
                keyId2SerialMap.put( key.getId(), key.getSerialNumber() );
                // For example, take keys A=1, B=2 and C=3, with used serials {1} and active serial
                // 3. Only serial 2 qualifies for removal.
                if ( ! usedKeys.contains( key.getSerialNumber() ) && 
                     encryptionMgr.getActiveKeySerialNr() != key.getSerialNumber() )
                {
                    keysToRemove.add( key.getSerialNumber() );
                }
            }
        
            // The ids returned here, not keysToRemove, decide below which keys count as removed. A
            // key the manager did not remove is therefore logged as kept.
            Collection<String> removedKeyIDs = encryptionMgr.removeKeys( keysToRemove );

            // log the removed and the kept keys
            String removedKeys = "";
            String keptKeys = "";

            // HashMap iteration order is unspecified, so the order of keys in the log lines can
            // vary between runs.
            for ( String keyId : keyId2SerialMap.keySet() )
            {
                if ( removedKeyIDs.contains( keyId ) )
                {
                    // A separator is added only when the string is already non-empty, so there is
                    // no leading comma. The result looks like "2(B), 5(E)".
                    removedKeys = removedKeys + ( removedKeys.length() > 0 ? ", " : "" ) + 
                                  keyId2SerialMap.get( keyId ) + "(" + keyId + ")";
                }
                else
                {
                    keptKeys = keptKeys + ( keptKeys.length() > 0 ? ", " : "" ) +
                               keyId2SerialMap.get( keyId ) + "(" + keyId + ")";
                }
            }

            // Either list that ends up empty is logged as "none".
            Util.logSecurity( "KEYSTATUS", "Removed encryption keys: " +
                              ( removedKeys.length() > 0 ? removedKeys : "none" ) );
            Util.logSecurity( "KEYSTATUS", "Kept encryption keys: " +
                              ( keptKeys.length() > 0 ? keptKeys : "none" ) );
            return PIPELET_NEXT;
        }
        catch (Exception e)
        {
            String msg = "Error deleting obsolete encryption keys: " + e;
            Logger.log( LogScope.ERROR, "core.pipelet", this, msg, e );
            return PIPELET_ERROR;
        }
    }
}
