package com.dralelor.beehive.core.capi.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * DownloadDirAsZipHelper compresses directories into ZIP files and feeds them through an HttpServletResponse, which
 * makes them automatically downloadable to the Client. This class handles the creation of temporary files, streaming of
 * data to the output and deleting the temp file when completed.
 * 
 */
public class DownloadDirAsZipHelper
{
    /**
     * The helper writes into this response and does not close it.
     */
    private final HttpServletResponse response;
    private final File baseDir;
    private final String clientZipFileName;
    private final String serverTempFilePrefix;

    /**
     * Constructs a new DownloadDirAsZipHelper with the same file prefix on the client and server
     * 
     * @param response the response to write the zipped data to
     * @param baseDir the baseDir to zip
     * @param zipFileName the name of the zip file to have the downloaded file made be
     */
    public DownloadDirAsZipHelper(HttpServletResponse response, File baseDir, String zipFileName)
    {
        // The same name serves as the server temp-file prefix and as the client download name.
        this(response, baseDir, zipFileName, zipFileName);
    }

    /**
     * Constructs a new DownloadDirAsZipHelper
     * 
     * @param response the response to write the zipped data to
     * @param baseDir the baseDir to zip
     * @param serverTempFilePrefix the filename prefix to create temp files on the server with
     * @param clientZipFileName the name of the zip file to have the downloaded file made be
     */
    public DownloadDirAsZipHelper(HttpServletResponse response, File baseDir, String serverTempFilePrefix,
                    String clientZipFileName)
    {
        this.response = response;
        this.baseDir = baseDir;
        this.serverTempFilePrefix = serverTempFilePrefix;
        this.clientZipFileName = clientZipFileName;
    }

    /**
     * Performs the download process described above
     * 
     * @throws IOException
     */
    public void download() throws IOException
    {
        // Declared outside try so the finally block can release whatever was created before a
        // failure.
        File zipFile = null;
        FileInputStream fis = null;
        try
        {
            // createTempFile requires a prefix of at least three characters and fails on a shorter
            // one.
            zipFile = File.createTempFile(serverTempFilePrefix, ".zip");
            ZipUtils.zip(zipFile, baseDir);
            fis = new FileInputStream(zipFile);

            response.setContentType("application/zip");
            // The cast to int is exact only below 2 GB; a larger zip gives a wrong length header.
            response.setContentLength((int) zipFile.length());

            // ".zip" is appended here, so the client name has to be given without an extension.
            response.setHeader("Content-Disposition", "attachment; filename=\"" + clientZipFileName + ".zip\"");

            IOUtils.copy(fis, response.getOutputStream());
        }
        finally
        {
            // The stream is closed before the delete, because an open stream can block deletion on
            // some platforms.
            if (fis != null)
            {
                IOUtils.closeQuietly(fis);
            }

            if (zipFile != null)
            {
                // The temp file is deleted on success and on failure alike.
                org.apache.commons.io.FileUtils.deleteQuietly(zipFile);
            }
        }
    }
}
