package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.upload.FileNameVerifier;

/**
 * Pipelet that checks a file or directory name with a FileNameVerifier and reports an error code
 * on the error exit.
 */
public class VerifyFileName extends Pipelet {

    private FileNameVerifier verifier = null;

    /** Configuration attribute: true if we need to validate a directory name */
    public static final String CN_IS_DIRECTORY_NAME = "IsDirectoryName";
    /**
     * Read once in init(); a missing or non-"true" configuration value yields false, so names are
     * checked as file names.
     */
    private boolean cfg_isDirectoryName = false;

    /** Dictionary attribute in: File name to verify. */
    public static final String DN_FILE_NAME = "FileName";

    /*
     * Dictionary attribute out: Error code identifying the known issue with the provided file name.
     */
    public static final String DN_ERROR_CODE = "ErrorCode";

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {

        // A value of another type in the dictionary makes this cast throw ClassCastException
        // rather than the pipelet exception below.
        String fileName = (String) dict.get(DN_FILE_NAME);

        if (fileName == null) {
            throw new PipeletExecutionException(
                            "Mandatory input parameter '" + DN_FILE_NAME + "' not available in pipeline dictionary.");
        }

        // Verify fileName
        FileNameVerifier.Status status = verifier.verify(fileName);

        // Invalid name: report the error code and take the error exit
        if (status != FileNameVerifier.Status.ISVALIDNAME) {
            dict.put(DN_ERROR_CODE, status.name);
            // Exit 2 is the error exit; the error code is written to the dictionary only on this
            // path.
            return PIPELET_ERROR;
        }

        // All is Ok.
        return PIPELET_NEXT;

    }

    @Override
    public void init() {
        // Boolean.valueOf returns false for null or any text other than "true" ignoring case.
        cfg_isDirectoryName = Boolean.valueOf((String) this.getConfiguration().get(CN_IS_DIRECTORY_NAME));
        // The verifier is built only here, so execute() must not run before init().
        verifier = new FileNameVerifier(cfg_isDirectoryName);
    }
}
