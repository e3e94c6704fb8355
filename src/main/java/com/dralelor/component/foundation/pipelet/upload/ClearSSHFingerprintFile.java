/*
 * Leaves an empty known_hosts file in the shared SSH fingerprint directory, creating the directory
 * and file when missing. An existing file is deleted and recreated while the named resource lock
 * is held, discarding its entries; a missing file is just created. Any IOException or failed
 * create or delete yields PIPELET_ERROR, and the finally block releases the lock on every return
 * path.
 */
package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.crypt.SimpleResourceLock;
import com.dralelor.beehive.core.internal.resource.NamedResources;

import java.io.File;
import java.io.IOException;

public class ClearSSHFingerprintFile extends Pipelet {

    @Override
    public int execute(PipelineDictionary dict) {

        // create lock
        SimpleResourceLock knownHostFileLock = new SimpleResourceLock(NamedResources.SSH_FINGERPRINT,
                "knownHostFileLock");

        try {
            // get fingerprint directory create it if it does not exist
            File knownHostDir = FileUtils.getDirectoryFromShareDataAsFile("SSH_FINGERPRINT_DIR_ENTITY");

            if (!knownHostDir.exists()) {
                knownHostDir.mkdir();
            }

            // get fingerprint file create it if it does not exists
            File knownHostFile = new File(knownHostDir, "known_hosts");

            if (!knownHostFile.exists()) {
                // createNewFile returns false if the file appeared meanwhile, which is reported as
                // an error rather than cleared.
                if (!knownHostFile.createNewFile()) {
                    return PIPELET_ERROR;
                }
                else {
                    return PIPELET_NEXT;
                }
            }
            else {
                knownHostFileLock.acquireLock();

                // A failed delete leaves the old entries in place and ends in PIPELET_ERROR.
                if (knownHostFile.delete()) {
                    if (knownHostFile.createNewFile()) {
                        return PIPELET_NEXT;
                    }
                    else {
                        return PIPELET_ERROR;
                    }
                }
                else {
                    return PIPELET_ERROR;
                }
            }
        }
        catch (IOException ex) {
            // An I/O failure is reported as failure with exit code 2.
            return PIPELET_ERROR;
        }
        finally {
            knownHostFileLock.releaseLock();
        }

    }

}
