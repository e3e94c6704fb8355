package com.dralelor.component.foundation.internal.upload;

import org.apache.commons.fileupload.DiskFileUpload;

/**
 * Parses multipart/form-data requests into {@link FNDFileItem}s: the upload starts with an
 * {@link FNDFileItemFactory}, whose repository directory {@link #setRepositoryPath(String)} sets.
 */
@SuppressWarnings("deprecation")
public class FNDDiskFileUpload extends DiskFileUpload
{
    /**
     * Creates an upload with an {@link FNDFileItemFactory}.
     */
    public FNDDiskFileUpload()
    {
        // Every part of a parsed request becomes an FNDFileItem created by this factory.
        super(new FNDFileItemFactory());
    }
}
