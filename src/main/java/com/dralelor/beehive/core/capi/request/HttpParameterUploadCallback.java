package com.dralelor.beehive.core.capi.request;

import java.io.File;

/**
 * Encapsulates a callback to decide at runtime if a file is processed. In detail it means that you can
 * decide where the file is finally located by just returning the appropriate file. When returning a file
 * those file will be the working file of Beehive processing and the file will not ge changed until the
 * end of the current request. 
 * <p>
 * If a file should be rejected the <code>uploadCallback</code> should return null. The file will be
 * just read and then skipped.
 * 
 */
public interface HttpParameterUploadCallback
{
    /**
     * Callback for the definition on how to handle the uploaded file. 
     * 
     * @param fieldName name of the form field for this file as defined in the form
     * @param contentType the content type of the transferred file as defined by the browser. This value is not validated and may not based on a 
     * content detection. It may not be available and may contain no valid information.
     * @param fileName file name of the file provided by the browser
     * @return the file where the passed content should be stored or null if the file transfer should be rejected
     */
    public File uploadCallback(String fieldName, String contentType, String fileName);
}
