package com.dralelor.component.foundation.internal.upload;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;

/**
 * Creates {@link FNDFileItem}s for the parts of an upload: form fields are kept in memory, files
 * are written to the repository directory under their own name (without the client's directories).
 */
@SuppressWarnings("deprecation")
public class FNDFileItemFactory extends DefaultFileItemFactory
{
    /**
     * Creates an {@link FNDFileItem} in the repository of this factory.
     *
     * @see DefaultFileItemFactory#createItem(String, String, boolean, String)
     */
    @Override
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName)
    {
        // Only the part's own data and the repository reach the item; the factory's size threshold
        // is not passed on, and the repository is read anew on each call.
        return new FNDFileItem(fieldName, contentType, isFormField, fileName, getRepository());
    }
}
