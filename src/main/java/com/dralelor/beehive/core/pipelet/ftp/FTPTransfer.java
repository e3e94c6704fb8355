package com.dralelor.beehive.core.pipelet.ftp;

import com.dralelor.beehive.core.capi.file.FileDirectoryPaths;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Pipelet transfer a dataFeed or a file by Ftp.
 */
public class FTPTransfer extends Pipelet
{
    public static final String DN_HOST = "host";
    public static final String DN_USERNAME = "username";
    public static final String DN_PASSWORD = "password";
    public static final String DN_REMOTEFILENAME = "remotefilename";
    public static final String DN_LOCALFILENAME = "localfilename";
    public static final String DN_DATA_FEED = "dataFeed";

    /**
     * Either the data feed string or the local file is uploaded, with the data feed taking
     * precedence. Login failure is only logged, and the method still returns 1.
     */
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        // preconditions
        String dataFeed = (String)dict.get( DN_DATA_FEED );

        String localfilename = (String)dict.get( DN_LOCALFILENAME );

        String remotefilename = (String)dict.get( DN_REMOTEFILENAME );
        if (null == remotefilename)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REMOTEFILENAME + "' not available in pipeline dictionary.");
        }

        String password = (String)dict.get( DN_PASSWORD );
        if (null == password)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_PASSWORD + "' not available in pipeline dictionary.");
        }

        String username = (String)dict.get( DN_USERNAME );
        if (null == username)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_USERNAME + "' not available in pipeline dictionary.");
        }

        String host = (String)dict.get( DN_HOST );
        if (null == host)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_HOST + "' not available in pipeline dictionary.");
        }
        if (null == dataFeed && null == localfilename)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DATA_FEED + "' or '" + DN_LOCALFILENAME
                            + "' not available in pipeline dictionary.");
        }

        // The file name is resolved under the local data directory, so callers pass a relative
        // name.
        File localFilePath = new File( FileDirectoryPaths.getLocaldataDirectoryAsFile() + File.separator + localfilename );

        // login and send file
        FTPClient ftp = new FTPClient();
        // The client is only disconnected in the finally block when connect succeeded. On failure,
        // connect closes the session itself.
        if (connect(ftp, host, username, password))
        {
            try
            {
                if (dataFeed != null)
                {
                    // Content is written as ISO-8859-1. Characters outside that charset cannot be
                    // encoded exactly.
                    if (!put(ftp, remotefilename, dataFeed,  "ISO-8859-1"))
                    {
                        throw new IOException( "FTP upload was not completed." );
                    }
                } else
                {
                    if (!putFile(ftp, remotefilename, localFilePath,  "ISO-8859-1"))
                    {
                        throw new IOException( "FTP upload was not completed." );
                    }
                }
            } catch (IOException ioexc)
            {
                // Transfer I/O errors become pipelet failures. The finally block still closes the
                // session.
                throw new PipeletExecutionException("error during ftp transfer", ioexc);
            } finally
            {
                disconnect(ftp);
            }
        } else
        {
            Logger.log( LogScope.ERROR, "core", this, "FTPTransfer: Login failed to ftp-host: '"
                            + host + "' with username: '" + username + "'" );
        }

        return PIPELET_NEXT;
    }

    /**
     * Logs in to the specified host with the provided user name and password
     * using ftp.
     * 
     * @param host
     *            The host to connect to.
     * @param user
     *            The name of the user to login with.
     * @param password
     *            The password to login with.
     * @return whether the login was successful
     */
    private boolean connect(FTPClient ftp, String host, String user, String password)
    {
        // A session only counts as usable once the server greets positively, login succeeds and
        // binary mode is set. Any failed step leaves the client disconnected.
        try
        {
            ftp.connect( host );

            if (FTPReply.isPositiveCompletion( ftp.getReplyCode() ))
            {

                // Passive mode makes the client open the data connections, which is needed when it
                // sits behind a firewall or NAT.
                ftp.enterLocalPassiveMode();

                if (ftp.login( user, password ))
                {
                    // Binary type keeps the encoded bytes unaltered. ASCII mode could rewrite line
                    // endings in transit.
                    if (ftp.setFileType( FTPClient.BINARY_FILE_TYPE ))
                    {
                        return true;
                    } else
                    {
                        ftp.logout();
                        // treat as unsuccessful because we cannot upload
                    }
                }
                // login failed - disconnect now
                ftp.disconnect();
            }
            return false;

        } catch (IOException ioexc)
        {
            // An exception can arrive after the socket opened, so the connection is closed before
            // giving up.
            if (ftp.isConnected())
            {
                try
                {
                    ftp.disconnect();
                } catch (IOException exc)
                {
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Disconnects from the currently connected host.
     */
    private void disconnect(FTPClient ftp)
    {
        if (ftp.isConnected())
        {
            try
            {
                // Logout and disconnect errors are ignored, because the transfer outcome has
                // already been decided.
                ftp.logout();
                ftp.disconnect();

            } catch (IOException ioexc)
            {
            }
        }
    }

    /**
     * Opens the specified remote file and writes the given content to it.
     * 
     * @param path
     *            The file to write to. Relative to the current path on the
     *            host.
     * @param content
     *            The text to write.
     * @return 'true' = success, 'false' = failed
     */
    private boolean put(FTPClient ftp, String path, String content, String encoding)
                    throws IOException
    {
        if (ftp.isConnected())
        {
            OutputStream out = null;

            try
            {
                out = ftp.storeFileStream( path );
                if (out == null)
                {
                    throw new IOException( "Can't open FTP output stream." );
                }
                
                // The writer must be closed before completePendingCommand. The server only sends
                // the final reply once the data stream ends.
                Writer writer = new OutputStreamWriter( out, encoding );
                writer.write(content);
                writer.close();
                
                out.close();

                // Confirms that the server stored the file. False means the server rejected the
                // upload.
                return ftp.completePendingCommand();
            } catch (IOException ioexc)
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    } catch (IOException ioexc2)
                    {
                    }
                }

                throw ioexc;
            }
        }

        return false;
    }

    /**
     * Opens the specified remote file and writes the content of the local file to it.
     * 
     * @param path
     *            The file to write to. Relative to the current path on the
     *            host.
     * @param localFilePath
     *            The local file whose content is transferred.
     * @return 'true' = success, 'false' = failed
     */
    private boolean putFile(FTPClient ftp, String path, File localFilePath, String encoding )
                    throws IOException
    {
        if (ftp.isConnected())
        {
            OutputStream out = null;
            // The local file is read before the data connection opens, so a read problem cannot
            // leave a pending store command.
            String content = readTextFile(localFilePath);
            if (content == null)
            {
                throw new IOException( "Can't read local file." );
            }

            try
            {
                out = ftp.storeFileStream( path );
                if (out == null)
                {
                    throw new IOException( "Can't open FTP output stream." );
                }
                
                Writer writer = new OutputStreamWriter( out, encoding );
                writer.write(content);
                writer.close();
                out.close();

                return ftp.completePendingCommand();
            } catch (IOException ioexc)
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    } catch (IOException ioexc2)
                    {
                    }
                }

                throw ioexc;
            }
        }

        return false;
    }
    /**
     * Reads the content of a text file.
     * 
     * @param file
     *            The file to read.
     * @return The content of the file.
     */
    private String readTextFile( File file )
    {
        String content = "";

        try
        {
            // Stream to read file
            FileInputStream fin 
	            = new FileInputStream(file);
            
            // The whole file is decoded at once with the platform default charset.
            content = IOUtils.toString(fin, Charset.defaultCharset());

            fin.close();

        } catch (IOException ioexc)
        {
            // A read failure is logged and yields null, so the caller does not upload the file.
            Logger.log( LogScope.ERROR, "core", this, "FTPTransfer: File not found: '"
                            + file + "'. : "+ ioexc );
            return null;
        }

        return content;
    }
}
