package com.dralelor.component.foundation.internal.upload;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;

/**
 * A read-only FileItem for one multipart part: form fields are buffered in memory, file fields are
 * written to a file named after the upload.
 */
public class FNDFileItem implements FileItem {

    /** the name of the field */
    private final String fieldName;
    /** the content type of the file */
    private final String contentType;
    /** indicates whether this instance represents a file or not */
    private final boolean isFormField;
    /** the file name */
    private String fileName;
    /** the repository */
    private final File repository;
    /** this will be a byte array in case this field item represents a simple form field */
    private byte[] content = null;
    /** the output file for file fields */
    private File outputFile = null;
    /** the output stream */
    private OutputStream os = null;

    /**
     * Constructor.
     * 
     * @param fieldName
     *            the field name of this field item
     * @param contentType
     *            the content type of this field item
     * @param isFormField
     *            indicates whether the field item represents a form field or file field
     * @param fileName
     *            the original file name of the field item
     * @param repository
     *            the file repository of the field item
     */
    /* package */FNDFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
            File repository) {
        this.fieldName = fieldName;
        this.contentType = contentType;
        this.isFormField = isFormField;
        this.repository = repository;

        if (fileName != null && !fileName.trim().equals("")) {
            // strip any directory part in front of the file name
            int pos = -1;
            // The last separator of either kind is used, e.g. "C:\\x\\a.txt" gives "a.txt".
            pos = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
            this.fileName = pos >= 0 ? fileName.substring(pos + 1) : fileName;

            // re-decode the name's bytes in the default encoding as UTF-8
            try {
                // Using getBytes() with no argument makes the result depend on the JVM default
                // charset.
                this.fileName = new String(this.fileName.getBytes(), "UTF-8");
            } catch (java.io.UnsupportedEncodingException usex) {
                ;
            }

            // determine output file
            this.outputFile = (repository != null) ? new File(repository, this.fileName) : new File(
                    FileUtils.getDirectoryFromLocalDataAsFile("TEMP_DIR_ENTITY"), this.fileName);
        }
    }

    /**
     * Returns an InputStream which may be used to read the items content.
     * The behaviour of this method depends on whether this field item represents a simple form of a
     * file field.
     * <ul>
     * <li>
     * <strong>Simple form field:</strong> a simple form field returns an input stream for retrieving
     * the byte content of this item.
     * </li>
     * <li>
     * <strong>File field:</strong> a file field returns an input stream for retrieving the file which
     * has been uploaded with the file item.
     * </li>
     * </ul>
     * 
     * @return The input stream providing the content of this field item.
     * 
     * @throws IOException
     *             thrown if the input stream cannot be opened.
     */
    @Override
    public InputStream getInputStream() throws IOException {

        if (this.isFormField) {
            if (this.content == null) {
                // The buffer is read here only if it was never read before; if getOutputStream was
                // not called first, os is null and the cast fails.
                this.content = ((ByteArrayOutputStream) this.os).toByteArray();
            }

            return new ByteArrayInputStream(this.content);
        } else {
            return new FileInputStream(this.outputFile);
        }
    }

    /**
     * Returns the content type of the file uploaded with this field item.
     * 
     * @return The content type of the file.
     */
    @Override
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Returns the file name of this field item without any directory part, or null if not known.
     * 
     * @return the file name of this field item, or {@code null}
     */
    @Override
    public String getName() {
        return this.fileName;
    }

    /**
     * Returns whether this field item is located in memory or in a file on disk.
     * 
     * @return <code>true</code> for simple form fields, whose content is kept in memory; <code>false</code> for
     *         file fields.
     */
    @Override
    public boolean isInMemory() {
        return this.isFormField;
    }

    /**
     * Returns the content length of this field item.
     * 
     * @return The content length.
     */
    @Override
    public long getSize() {
        // For a form field, the cached content is used if set, otherwise the size of the buffer
        // written so far.
        return (this.isFormField) ? (this.content != null ? this.content.length
                : ((ByteArrayOutputStream) this.os).size()) : this.outputFile.length();
    }

    /**
     * Returns the content of this field item as a byte array.
     * 
     * @return The content of the field item as a byte array.
     */
    @Override
    public byte[] get() {
        // form field
        if (this.isFormField) {
            if (this.content == null) {
                try {
                    this.content = ((ByteArrayOutputStream) getOutputStream()).toByteArray();
                } catch (IOException iox) {
                    // just log
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", iox.getMessage());
                }
            }
            return this.content;
        }
        // file field
        else {
            FileInputStream fis = null;
            // The cast truncates sizes above Integer.MAX_VALUE. A single read call may fill only
            // part of the array.
            byte[] fileData = new byte[(int) getSize()];
            try {
                fis = new FileInputStream(this.outputFile);
                fis.read(fileData);
            } catch (IOException iox) {
                // just log
                fileData = null;
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", iox.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            return fileData;
        }
    }

    /**
     * Returns the contents of this field item as a string using the specified encoding.
     * 
     * @param encoding
     *            the encoding to be used for reading the contents stored in the field item.
     * 
     * @return The content of the field item as a string using the specified encoding.
     * 
     * @throws UnsupportedEncodingException
     *             thrown if the requested character encoding is not available.
     */
    @Override
    public String getString(String encoding) throws UnsupportedEncodingException {
        return new String(get(), encoding);
    }

    /**
     * Returns the contents of this field item as a string using the JVMs default encoding.
     * 
     * @return The content of the field item as a string using the default encoding.
     */
    @Override
    public String getString() {
        // Decodes with the JVM default charset.
        return new String(get());
    }

    /**
     * Writes the content of a simple form field item into the given file; file field items are not written.
     * 
     * @param file
     *            The <code>File</code> into which the uploaded item should be stored.
     * 
     * @throws Exception
     *             if an error occurs.
     */
    @Override
    public void write(File file) throws Exception {
        // form field
        if (this.isFormField) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(get());
            } catch (IOException iox) {
                // just log
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", iox.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Deletes the underlying storage for a file item, including deleting
     * any associated temporary disk file.
     */
    @Override
    public void delete() {
        // just reset
        this.content = null;
        // Only the file is deleted; os stays set, so a later get() on a form field returns the old
        // buffer again.
        if (this.outputFile != null && this.outputFile.exists() && !this.outputFile.delete()) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                    "could not delete file " + this.outputFile.getAbsolutePath());
        }
    }

    /**
     * Returns the name of the field in the multipart form corresponding to
     * this file item.
     *
     * @return The name of the form field.
     *
     * @see #setFieldName(String)
     *
     */
    @Override
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * Sets the field name used to reference this file item.
     *
     * @param fieldName
     *            The name of the form field.
     *
     * @see #getFieldName()
     *
     */
    @Override
    public void setFieldName(String fieldName) {
        // this impl is readonly
    }

    /**
     * Determines whether or not a <code>FileItem</code> instance represents
     * a simple form field.
     *
     * @return <code>true</code> if the instance represents a simple form
     *         field; <code>false</code> if it represents an uploaded file.
     *
     * @see #setFormField(boolean)
     *
     */
    @Override
    public boolean isFormField() {
        return this.isFormField;
    }

    /**
     * Specifies whether or not a <code>FileItem</code> instance represents
     * a simple form field.
     *
     * @param state
     *            <code>true</code> if the instance represents a simple form
     *            field; <code>false</code> if it represents an uploaded file.
     *
     * @see #isFormField()
     *
     */
    @Override
    public void setFormField(boolean state) {
        // this impl is readonly
    }

    /**
     * Returns an {@link java.io.OutputStream OutputStream} that can
     * be used for storing the contents of the file.
     *
     * @return An {@link java.io.OutputStream OutputStream} that can be used
     *         for storing the contents of the file.
     *
     * @throws IOException
     *             if an error occurs.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        // already created before, just return
        if (this.os != null) {
            // The same stream is returned on every call, so all writes go into one buffer or one
            // file.
            return this.os;
        }
        // create output stream
        else {
            // form field
            if (this.isFormField) {
                this.os = new ByteArrayOutputStream();
            }
            // file field
            else if (this.outputFile != null) {
                // Creating the stream truncates any existing file of the same name in the
                // repository.
                this.os = new FileOutputStream(this.outputFile);
            }
            // return created output stream relevant to current item type
            return this.os;
        }
    }

}
