package com.dralelor.component.foundation.internal.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.foundation.capi.upload.Directory;
import com.dralelor.component.foundation.capi.upload.FileUtil;
import com.dralelor.component.foundation.capi.upload.MVCFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility for zipping a directory (or the files up in a zip file)
 */
public class Zip
{
    /** stores the file */
    private MVCFile srcFile = null;
    /** stores the directory to zip up */
    private Directory srcDir = null;

    /** output zip target */
    private MVCFile destFile = null;

    /**
     * When true, entries are written DEFLATED at best compression; when false the stream's own
     * default method and level apply.
     */
    private boolean compress = false;

    /** remove this root path -optional-*/
    private String rootPath = null;

    /**
     * constructor
     * @param dir directory to be zipped
     * @param targetFile target zip file
     * @param compress true if compression is wanted
     */
    public Zip(Directory dir, MVCFile targetFile, boolean compress) {
        this.srcDir = dir;
        this.destFile = targetFile;
        this.compress = compress;
    }
    
    /**
     * constructor
     * @param file file to be zipped
     * @param targetFile target zip file
     * @param compress true if compression is wanted
     */
    public Zip(MVCFile file, MVCFile targetFile, boolean compress) {
        this.srcFile = file;
        this.destFile = targetFile;
        this.compress = compress;
    }
    
    /**
     * Starts the zip command.
     * @throws SystemException
     */
    public void start()
    throws SystemException
    {
        // An empty source directory is logged and skipped, so no zip file is created at all for
        // it.
        if (this.srcDir != null) {
            if ( (!this.srcDir.getDirectories().hasNext())
                    &&
                 (!this.srcDir.getFiles().hasNext())
            )
            {
                Logger.log(LogScope.ERROR, "core", this, "Source dir is empty: "+srcDir.getPath());
                return;
            }
        }
        // The target domain is resolved by name; if it is missing nothing is written and the call
        // returns without an exception.
        Domain unit = ((DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName(destFile.getUnitDomainName());
        if(unit == null) {
            Logger.log(LogScope.ERROR, "core", this, "Couldn't write zip file. Target domain '" + destFile.getUnitDomainName() + " does not exist.");
            return;
        }
        File destDir = FileUtil.resolveFile(unit, destFile.getUnitDirectory(), destFile.getDirectoryPath());
        // The target directory is created on demand; the result of mkdirs is not checked, so a
        // failure surfaces later as an IOException on opening the stream.
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        ZipOutputStream zos = null;
        try {
            // An existing file of the same name in the target directory is overwritten.
            zos = new ZipOutputStream(new FileOutputStream(new File(destDir, destFile.getFullName())));
            if (this.compress) {
                zos.setMethod(ZipOutputStream.DEFLATED);
                zos.setLevel(Deflater.BEST_COMPRESSION);
            }

            // The directory source wins when set; otherwise the single file is written as the only
            // top-level entry.
            if (this.srcDir != null) {
                zipDirectory(this.srcDir, zos);
            }
            else {
                zipFile(this.srcFile, zos, false);
            }
            // Closing the stream also writes the zip central directory, so its failure is a write error too.
            zos.close();
        }
        catch(IOException iox) {
            // Write errors are logged and rethrown, so callers cannot take a partial zip for a
            // complete one.
            Logger.log(LogScope.ERROR, "core", this, "could not write zip file: "+iox.getMessage());
            throw new SystemException("could not write zip file: "+iox.getMessage(), iox);
        }
        finally {
            // After a failure the stream is closed here; that close failure is swallowed.
            if (zos != null) {
                try {
                    zos.close();
                }
                catch(IOException ignore) {}
            }
        }
    }

    /**
     * zips a directory.
     *
     * @param dir
     *            the directory to be zipped.
     * @param zos
     *            the ZipOutputStream which will be used to write the files to.
     * @throws IOException
     */
    private void zipDirectory(Directory dir, ZipOutputStream zos)
    throws IOException
    {
        // zip up the files
        for (Iterator files = dir.getFiles(); files.hasNext();) {
            MVCFile file = (MVCFile) files.next();
            this.zipFile(file, zos, true);
        }
        // go through the sub directories and zip them up, too
        for (Iterator directories = dir.getDirectories(); directories.hasNext();) {
            Directory directory = (Directory) directories.next();
            this.zipDirectory(directory, zos);
        }
    }

    /**
     * zips a file.
     *
     * @param file the file to be zipped
     * @param zos the ZipOutputStream to use for zipping
     * @param encodePath true if path should be included in the filename
     * @throws IOException
     */
    private void zipFile(MVCFile file, ZipOutputStream zos, boolean encodePath)
    throws IOException
    {
        FileInputStream fis = null;
        try {
            // The cast requires every MVCFile passed in to be an MVCFileImpl; any other
            // implementation fails with a ClassCastException.
            fis = new FileInputStream(((MVCFileImpl)file).file.getAbsolutePath());
            ZipEntry zipEntry = null;
            if (encodePath) {
                // The entry name is the file's directory path, a '/' separator and the file
                // name; a file at the root gets the bare file name.
                String dirPath = file.getDirectoryPath();
                zipEntry = new ZipEntry(
                        (dirPath == null || dirPath.length() == 0 ? "" : dirPath.replace('\\', '/') + "/") +
                        file.getFullName());
            }
            else {
                // write as the only top level file
                zipEntry = new ZipEntry(file.getFullName());
            }
            zos.putNextEntry(zipEntry);
            byte[] buffer = new byte[8192];
            int cnt = 0;
            // read returns -1 only at end of stream; a 0-byte read just writes nothing and loops
            // again.
            while ((cnt = fis.read(buffer, 0, buffer.length)) > -1) {
                zos.write(buffer, 0, cnt);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch(IOException ignore) {}
            }
        }
    }

}
