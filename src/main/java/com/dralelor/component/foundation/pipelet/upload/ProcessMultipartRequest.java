/*
 * Parses the current multipart HTTP request, copies its ordinary form fields into the pipeline
 * dictionary as form values, and places uploaded files under a domain's unit directory, returning
 * Files and FileNames iterators. When UnitDomain is in the dictionary, the target directory is
 * known up front. Otherwise the request is parsed into a fresh temporary directory; after parsing,
 * the domain is looked up by the UnitDomainUUID form value, and moveFile copies each file item
 * there and then deletes it. Every target path is checked with isInDirectory so that an item name
 * cannot point outside the target directory. Failures set an ErrorCode value and return
 * PIPELET_ERROR.
 */
package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.component.foundation.capi.upload.FileUtil;
import com.dralelor.component.foundation.internal.upload.FNDDiskFileUpload;
import com.dralelor.component.foundation.internal.upload.FNDFileItemFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.lang3.StringUtils;

public class ProcessMultipartRequest extends Pipelet
{
    //iterator ID
    public static final String DN_FILES_ITERATOR                = "Files";
    public static final String CN_UNIT_DIRECTORY                = "UnitDirectory";
    public static final String DN_FILE_NAMES_ITERATOR           = "FileNames";
    public static final String CN_DEFAULT_DIRECTORY_PATH        = "DirectoryPath";
    public static final String DN_LOCALE                        = "Locale";
    public static final String DN_UNIT_DOMAINUUID               = "UnitDomainUUID";
    public static final String DN_UNIT_DOMAIN                   = "UnitDomain";
    public static final String CN_MAX_FILE_SIZE                 = "MaxFileSize";
    
    
    private String cfg_unitDirectory;
    private String cfg_directoryPath;
    /**
     * Maximum total request size in megabytes. The value 0, kept when MaxFileSize is missing or
     * not a number, makes execute use 10 MB.
     */
    private int cfg_maxFileSize = 0;

    public static final String ERROR_CODE     = "ErrorCode";

    public int execute(PipelineDictionary dict)
    throws PipeletExecutionException, SystemException
    {
        File dir = null;
        
        // Stays true only when no UnitDomain was given. It decides both where file items are
        // collected and whether the temporary directory is removed at the end.
        boolean bUsingTmpDir = true;
        Domain unitDomain = (Domain)dict.get(DN_UNIT_DOMAIN);
        
        if ( unitDomain!= null ) {
            //we are uploading into a real domain taken from the pipeline dictionary
            dir = getUnitDirectory(dict, unitDomain);
            bUsingTmpDir = false;
        }
        else {
            //we are uploading into a temp dir first because we don't know the domain yet.
            
            String uuid = UUIDMgr.getInstance().createUUIDString();
            
            // A new UUID for each call gives every request its own temporary directory, so
            // parallel uploads do not share one.
            String tmpDir = FileUtils.getDirectoryFromLocalDataAsString("TEMP_DIR_ENTITY") + File.separator + uuid;
            dir = new File(tmpDir);
            dir.mkdirs();
        }
        
        HttpServletRequest req = Request.getCurrent().getServletRequest();
        
        // A non-multipart request ends here with ErrorCode InvalidContentType before any parsing.
        if (!FileUpload.isMultipartContent(req))
        {
            dict.put(ERROR_CODE, "InvalidContentType");
            return PIPELET_ERROR;
        }

        List<File> files = new ArrayList<File>();
        List<String> fileNames = new ArrayList<String>();
        
        // Collects all values for each field name in arrival order, so repeated fields, such as
        // two inputs named tag, stay together and are later set as one array.
        Map<String, List<String>> formValues = new HashMap<String, List<String>>();
        
        FNDDiskFileUpload upload = new FNDDiskFileUpload();
        
        // map the file uploading component to our file factory
        upload.setFileItemFactory(new FNDFileItemFactory());

        // With MaxFileSize 5, the limit is 5 * 1024 * 1024 = 5242880 bytes. It applies to the
        // whole request, not to each file.
        upload.setSizeMax((cfg_maxFileSize > 0 ? cfg_maxFileSize : 10) * 1024 * 1024); // maximum total upload size, configured in MB

        upload.setRepositoryPath(dir.getAbsolutePath());

        try
        {
            Vector<FileItem> fileItems = new Vector<FileItem>();
            
            Iterator iter = upload.parseRequest(req).iterator();
            while (iter.hasNext())
            {
                FileItem item = (FileItem)iter.next();

                if (item.isFormField())
                {
                    String key = item.getFieldName();
                    // Field values are decoded as UTF-8; an unsupported encoding ends in the
                    // UnsupportedEncodingException handler below.
                    String value = item.getString("UTF-8");

                    if (formValues.containsKey(key))
                    {
                        List<String> lst = formValues.get(key);
                        lst.add(value);
                    } else {
                        List<String> lst = new ArrayList<String>();
                        lst.add(value);
                        formValues.put(key, lst);
                    }
                }
                else
                {
                    // A file input left empty in the form arrives with no name; its item is
                    // deleted and adds nothing to the result lists.
                    if (StringUtils.isEmpty(item.getName()))
                    {
                        item.delete();
                    }
                    else if (bUsingTmpDir)
                    {
                        // The domain is not known yet, so the item is only kept here. It is copied
                        // and recorded after the loop, once UnitDomainUUID has been read from the
                        // form values.
                        fileItems.add(item);
                    }
                    else
                    {
                        File uploadedFile = new File(dir, item.getName());
                        // A name such as ../x resolves outside dir and aborts the whole request
                        // through the IOException handler with ErrorCode FileIOError; the lists
                        // built so far are then not put into the dictionary.
                        if (!isInDirectory(dir, uploadedFile))
                        {
                            item.delete();
                            throw new IOException("file name is not valid: " + item.getName());
                        }
                        // Only the path and the name are recorded here; unlike the
                        // temporary-directory branch, no copy step runs.
                        files.add(uploadedFile);
                        fileNames.add(item.getName());
                    }
                }
            }


            Iterator<String> iter1 = formValues.keySet().iterator();
            while (iter1.hasNext())
            {
                String key = iter1.next();
                List<String> values = formValues.get(key);
                // A field sent once becomes a single form value, and a field sent twice or more
                // becomes an array set through setFormValues.
                if (values.size() > 1)
                    dict.setFormValues(key, values.toArray(new String[0]));
                else
                    dict.setFormValue(key, values.get(0));
            }
            
            
            int iSize = fileItems.size();
            
            // fileItems only fills when bUsingTmpDir is true, so this block runs only for uploads
            // into the temporary directory.
            if (iSize > 0)
            {
                //there are file items to move to the new domain.
                //UnitDomainUUID must've been set.
                String unitDomainUUID = dict.getFormValue(DN_UNIT_DOMAINUUID);
                
                if (unitDomainUUID == null)
                {
                    throw new PipeletExecutionException("Mandatory input parameter '" + DN_UNIT_DOMAIN + "' not available in pipeline dictionary.");
                }

                DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
                
                // The domain found here goes straight into getUnitDirectory, which throws
                // PipeletExecutionException if it is null.
                unitDomain = domainMgr.getDomainByUUID(unitDomainUUID);
                
                File actualDestDir = getUnitDirectory(dict, unitDomain);
                
                for (int i = 0; i < iSize; i++)
                {
                    FileItem currentFileItem = fileItems.get(i);

                    moveFile(currentFileItem, actualDestDir);
                   
                    // Files are appended in the order the parser returned them, and each path
                    // matches where moveFile wrote the item.
                    files.add(new File(actualDestDir, currentFileItem.getName()));
                    fileNames.add(currentFileItem.getName());
                }
            }
        }
        catch (FileUploadBase.InvalidContentTypeException ictx)
        {
            // Handlers run from specific to general: the FileUploadBase exceptions come before
            // FileUploadException, and UnsupportedEncodingException comes before its superclass
            // IOException. Each maps to its own ErrorCode.
            dict.put(ERROR_CODE, "InvalidContentType");
            return PIPELET_ERROR;
        }
        catch (FileUploadBase.SizeLimitExceededException slex)
        {
            dict.put(ERROR_CODE, "SizeLimitExceeded");
            return PIPELET_ERROR;
        }
        catch (FileUploadBase.UnknownSizeException usx)
        {
            dict.put(ERROR_CODE, "UnknownSize");
            return PIPELET_ERROR;
        }
        catch (FileUploadException fux)
        {
            dict.put(ERROR_CODE, "FileUploadError");
            return PIPELET_ERROR;
        }
        catch (UnsupportedEncodingException usex)
        {
            dict.put(ERROR_CODE, "UnsopportedEncoding");
            return PIPELET_ERROR;
        }
        catch (IOException iox)
        {
            dict.put(ERROR_CODE, "FileIOError");
            return PIPELET_ERROR;
        }

        // File.delete removes a directory only when it is empty, so this succeeds only if nothing
        // is left in the temporary directory.
        if ( bUsingTmpDir ) {
            dir.delete();
        }

        // Both iterators run in the same order, so the n-th file and the n-th name belong to the
        // same uploaded item.
        dict.put(DN_FILES_ITERATOR, files.iterator());
        dict.put(DN_FILE_NAMES_ITERATOR, fileNames.iterator());
        
        return PIPELET_NEXT;
    }

    /**
     * Resolves the target directory from the domain, the configured unit directory, the optional
     * Locale from the dictionary and the configured DirectoryPath, and creates the directory if it
     * is missing.
     */
    private File getUnitDirectory(PipelineDictionary dict, Domain unitDomain) throws PipeletExecutionException
    {
        File retDir = null;
        if ( null == unitDomain ) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_UNIT_DOMAIN + "' not available in pipeline dictionary.");
        }
        
        LocaleInformation locale = (LocaleInformation)dict.get(DN_LOCALE);
        
        // if directory path is not configured, the final directory path will be empty
        String path = ( ( ( cfg_directoryPath != null ) && ( !cfg_directoryPath.trim().equals( "" ) ) ) ? cfg_directoryPath : "" );
        
        // get a reference to the destination directory
        if (locale != null)
        {
            retDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, locale.getLocaleID(), path);
        }
        else
        {
            retDir = FileUtil.resolveFile(unitDomain, cfg_unitDirectory, path);
        }
        
        // create the destination directory on disk
        if ( !retDir.isDirectory() && !retDir.mkdirs() )
        {
                // Only the dictionary is marked here; the directory is still returned and execute
                // carries on with it.
                dict.put(ERROR_CODE, "InvalidUploadRepository");
        }
        return retDir;
    }

    /**
     * Copies one item's data from its input stream into destDir in 10 KB chunks, under the item's
     * own name, then closes both streams and deletes the item.
     */
    private void moveFile( FileItem fileItem, File destDir ) throws IOException
    {
        byte[] srcData = new byte[1024*10];
        InputStream srcFileInputStream = fileItem.getInputStream();
        String currentFileName = fileItem.getName();
        
             
        // get reference to the destination file in the domain directory
        File destFile = new File(destDir, currentFileName);
        // The path is checked before the output file is opened, so a name resolving outside
        // destDir creates nothing; the input stream is closed before the IOException is thrown.
        if (!isInDirectory(destDir, destFile))
        {
            srcFileInputStream.close();
            throw new IOException("file name is not valid: " + currentFileName);
        }
        // FileOutputStream replaces an existing file of the same name in destDir.
        FileOutputStream destFileOutputStream = new FileOutputStream(destFile);
        
        int iDataRead = srcFileInputStream.read(srcData);
        
        // loop while there is still data to read
        while ( iDataRead != -1 )
        {
            destFileOutputStream.write(srcData,0,iDataRead);
            iDataRead = srcFileInputStream.read(srcData);
        }
        
        // close my streams and related resources
        destFileOutputStream.close();
        srcFileInputStream.close();
        
        // delete the uploaded file from the tmp folder on disk
        fileItem.delete();
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended to the base so that a sibling with the same prefix is refused: with
     * dir /u/a, the file /u/ab/f does not start with /u/a/, while /u/a/f does. dir itself is
     * refused too.
     */
    private static boolean isInDirectory(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    public void init()
        throws PipelineInitializationException, SystemException
    {
        try
        {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric value; the
            // catches below swallow it and cfg_maxFileSize keeps 0.
            cfg_maxFileSize = Integer.valueOf((String)getConfiguration().get(CN_MAX_FILE_SIZE));
        }
        catch (NullPointerException npx) {}
        catch (NumberFormatException nfx) {}
        
        // May be null or blank; getUnitDirectory then uses the empty sub-path.
        cfg_directoryPath = (String)getConfiguration().get(CN_DEFAULT_DIRECTORY_PATH);

        cfg_unitDirectory = (String)getConfiguration().get(CN_UNIT_DIRECTORY);
        
        if( StringUtils.isBlank(cfg_unitDirectory))
        {
            throw new PipelineInitializationException("Mandatory attribute 'UnitDirectory' was not found in pipelet configuration.");
        }

        // The resolved value is what getUnitDirectory passes to FileUtil.resolveFile.
        cfg_unitDirectory = FileUtil.resolveSiteDirectoryID(cfg_unitDirectory);
    }
}
