/*
 * Captures everything a servlet writes in an in-memory byte buffer instead of sending it, so the
 * content can be read back later as bytes, text or an input stream. The three write overloads pass
 * straight to the buffer, and reset discards what was collected. The non-blocking servlet API is
 * answered as always ready.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.internal.request.LimitedSizeByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Servlet output stream that holds all written content in an in-memory buffer.
 * 
 */
public class BufferedServletOutputStream
	extends ServletOutputStream {
    
    /**
     * Every write and read method goes through this single buffer, so reset clears what all of
     * them see.
     */
    private ByteArrayOutputStream byteOut = 
            new LimitedSizeByteArrayOutputStream( 0L );

    @Override
    public void write( byte[] b )
    	throws IOException {
        
        byteOut.write( b );
    }

    @Override
    public void write( byte[] b, int off, int len )
    	throws IOException {
        
        byteOut.write( b, off, len );
    }
    
    @Override
    public void write( int b ) 
    	throws IOException {

        byteOut.write( b );
    }

    public void reset() {
        byteOut.reset();
    }
    
    public byte[] toByteArray() {
        return byteOut.toByteArray();
    }
    
    public String toString( 
                    final String javaEnc ) {

		String result;

		// Decoding falls back in two steps: first the requested encoding, then UTF-8 if that name
		// is unsupported, then the platform default if UTF-8 also fails.
		try {
			result = byteOut.toString( javaEnc );
		} catch( final UnsupportedEncodingException exc1 ) {
			try {
				result = byteOut.toString( "UTF-8" ); //$NON-NLS-1$
			} catch( final UnsupportedEncodingException exc2 ) {
				result = byteOut.toString();
			}
		}

		return result;
	}
	
    public InputStream toInputStream() {
        return new ByteArrayInputStream( byteOut.toByteArray() );
    }
    /**
     * The buffer takes writes at any time.
     * @see javax.servlet.ServletOutputStream#isReady()
     */
    public boolean isReady() {
        return true;
    }

    /**
     * The buffer never blocks, so the listener is told at once that it may write.
     * @see javax.servlet.ServletOutputStream#setWriteListener(javax.servlet.WriteListener)
     */
    public void setWriteListener( javax.servlet.WriteListener writeListener ) {
        // onWritePossible runs at once on the caller's thread, and an IOException it throws is
        // passed to onError instead of being propagated.
        try {
            writeListener.onWritePossible();
        } catch ( java.io.IOException e ) {
            writeListener.onError( e );
        }
    }
}
