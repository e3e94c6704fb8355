/*
 * Looks up the keystore manager by name through the naming manager, asks it to check the keystore,
 * then always returns the next-step result.
 */
package com.dralelor.beehive.core.pipelet.operations;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.ssl.KeystoreMgr;

public class CheckKeystore extends Pipelet
{
    @Override
    public int execute(PipelineDictionary dict)
    {
        // The cast throws ClassCastException if "KeystoreMgr" resolves to another type.
        KeystoreMgr mgr = (KeystoreMgr) NamingMgr.getInstance().lookupManager("KeystoreMgr");
        mgr.checkKeystore();
        return PIPELET_NEXT;
    }
}
