/*
 * Stores audit detail text as bytes and reads it back. On write, the text is gzip-compressed when
 * compression is enabled and the text is longer than a size threshold. On read, compressed data is
 * recognised by its first bytes, so both compressed and plain stored values come back as text.
 * Subclasses also get the current JDBC connection from the ORM engine and the JDBCQueryMgr from
 * the naming registry.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

abstract class AuditDAO
{
  // by default, compress data
  private static boolean COMPRESS_DATA = true;
  /**
   * Default threshold in bytes. Only data strictly longer than the effective threshold is
   * compressed, so 250 bytes stay plain and 251 bytes are compressed.
   */
  private static int MIN_COMPRESS_SIZE = 250 ;

  /**
   * Read once when the class is initialised. Boolean.valueOf yields false for any value other than
   * a case-insensitive "true", so any other setting turns compression off.
   */
  private static boolean compress_data = Boolean.valueOf(PropertyMgr.getInstance().getProperty("dralelor.auditing.compress",
                                                                                                    AuditDAO.COMPRESS_DATA+""));
  
  /**
   * Also read once at class initialisation. A non-numeric property value makes Integer.valueOf
   * throw, which fails initialisation of the class.
   */
  private static int min_compress_size = Integer.valueOf(PropertyMgr.getInstance().getProperty("dralelor.auditing.compress_size",
                                                                                                     MIN_COMPRESS_SIZE+""));

  /**
   * Compared with the first two bytes of stored data to decide whether to read it through a
   * GZIPInputStream.
   */
  private final byte[] GZIP_HEADER = new byte[] { (byte)0x1f, (byte)0x8b };

  protected byte[] compressDetails(String detailJson)
  {
    // Null or blank text is stored as an empty array and never compressed.
    if (StringUtils.isBlank(detailJson))
    {
      return new byte[0];
    }

    byte[] uncompressedBytes = detailJson.getBytes() ;

    // If the gzip step throws, the error is logged and execution falls through to the final
    // return, so the caller gets the plain bytes instead of nothing.
    if ((compress_data == true) && (uncompressedBytes.length > min_compress_size))
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream() ;

      GZIPOutputStream gzip = null ;
      try
      {
        gzip = new GZIPOutputStream(out) ;
        gzip.write(uncompressedBytes);
        // finish() writes the remaining compressed data and the gzip trailer into the buffer
        // before it is copied out; without it the returned bytes would be incomplete.
        gzip.finish();
        
        return out.toByteArray() ;
      }
      catch(IOException iox)
      {
        Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3611", iox, detailJson) ;
      }
      finally
      {
        IOUtils.closeQuietly(gzip);
        IOUtils.closeQuietly(out);
      }
    }

    return uncompressedBytes ;
  }

  protected String decompressDetails(InputStream blobData)
  {
    if (blobData != null)
    {
      GZIPInputStream gzip = null ;
      BufferedInputStream bufferedCompressedData = null ;
      
      try
      {
        bufferedCompressedData = new BufferedInputStream(blobData) ;
        // The mark lets reset() return to the first byte after the header peek, so the chosen
        // reader below receives the whole stream, header included.
        bufferedCompressedData.mark(2);
        byte[] streamHeader = new byte[2] ;
        // A stream with fewer than two bytes cannot match the header and is read as plain text.
        boolean compressed = (bufferedCompressedData.read(streamHeader) == 2) && (Arrays.equals(streamHeader, GZIP_HEADER)) ;
        bufferedCompressedData.reset(); // revert back to the beginning of the stream
        
        if (compressed)
        {
          gzip = new GZIPInputStream(bufferedCompressedData) ;
          
          return IOUtils.toString(gzip);
        }
        else
        {
          return IOUtils.toString(bufferedCompressedData) ;
        }
      }
      catch (IOException iox)
      {
        Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3612", iox) ;
      }
      finally
      {
        IOUtils.closeQuietly(gzip);
        IOUtils.closeQuietly(bufferedCompressedData);
      }
    }

    // Null is returned for null input and after any read or decompression failure.
    return null ;
  }


  protected Connection getConnection()
  {
    Connection con = null ;
    try
    {
      // A RuntimeException from the ORM engine is logged and turned into a null result, so callers
      // must handle a null connection.
      con = ORMEngine.getInstance().getJDBCManager().getCurrentConnection() ;
    }
    catch (RuntimeException e)
    {
      Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e);
    }
    return con ;
  }

  /**
   * Looks the manager up by its registry name on every call rather than caching it.
   */
  protected JDBCQueryMgr getJDBCQueryMgr()
  {
    return (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr") ;
  }
}
