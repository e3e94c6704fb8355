/*
 * Copies the demo site setup archive from a system directory into the "instance" folder of the
 * domain's ImpexSource, unless a copy is already there and overwriting is off. The pipeline
 * framework calls init first, which reads the OverwriteExisting setting into a field. Each later
 * execute call reads the Domain from the pipeline dictionary and resolves the target file. It
 * checks the source file before copying and returns PIPELET_ERROR when the check or the copy
 * fails.
 */
package com.dralelor.component.foundation.demosite;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * This class prepares demosite setup instance configuration in Impex directory
 * 
 */
public class PrepareDemoSiteSetup extends Pipelet {

    /**
     * Key of the mandatory Domain input in the pipeline dictionary.
     */
    public static final String DN_DOMAIN = "Domain";

    /**
     * Configuration key read once in init.
     */
    public static final String CN_OVERWRITE_EXISTING = "OverwriteExisting";

    /**
     * Stays false unless init finds the string "true".
     */
    private boolean cfg_overwriteExisting = false;
    
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {

        // A value of a type other than Domain under this key fails the cast with a
        // ClassCastException.
        Domain domain = (Domain) dict.get(DN_DOMAIN);

        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
        }
        
        File shareDataImpexInstanceDir = FileUtil.resolveFile(domain, "ImpexSource",
                        null, "instance");
        File shareDataDemoZip = new File(shareDataImpexInstanceDir, "demosite-creation.zip");
        
        // check if file exists and if allowed to overwrite
        if (cfg_overwriteExisting || ! shareDataDemoZip.exists()) {
            // The source archive lives in the system directory registered as DEMOSITE_DIR_ENTITY,
            // under the same file name as the target.
            File systemDemoZip = new File(FileUtils.getDirectoryFromSystemAsFile("DEMOSITE_DIR_ENTITY"),
                            "demosite-creation.zip");
            
            // check integrity of the source
            if ( ! (systemDemoZip.exists() && systemDemoZip.isFile() && systemDemoZip.canRead() && systemDemoZip.length() != 0)) {
                // Reached when the source is missing, is not a regular file, cannot be read or is
                // empty. The target is left untouched in each case.
                Logger.log(LogScope.ERROR, "core", this, "core.Error", "Demo site instance setup 'demosite-creation.zip' is missing, installation seems to be broken. Please fix: " + systemDemoZip.getAbsolutePath());
                return PIPELET_ERROR;
            }
            
            //copy it
            try {
                // Runs only when overwriting is on or no target exists yet, so an existing target
                // is replaced only by choice.
                org.apache.commons.io.FileUtils.copyFile(systemDemoZip, shareDataDemoZip);
            }
            catch (IOException e) {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", "Unable to copy Demo site instance setup file 'demosite-creation.zip' from system resource to share data", e);
                return PIPELET_ERROR;
            }
        }

        // Returned both after a copy and when the copy was skipped because the target exists.
        return PIPELET_NEXT;
    }

    @Override
    public void init() {

        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing or
        // misspelled setting means no overwrite.
        cfg_overwriteExisting = Boolean.valueOf((String) getConfiguration().get(CN_OVERWRITE_EXISTING));
        
    }

}
