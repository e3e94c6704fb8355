package com.dralelor.beehive.core.internal.request;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Special output stream which limits the size of the byte array.
 * If the limit is exceeded then a runtime exception is thrown and the whole content will be erased. 
 */
public class LimitedSizeByteArrayOutputStream extends ByteArrayOutputStream {
	
    /** Defines how many bytes are there in one mega byte (1kb * 1kb). */
    public static final long ONE_MEGA_BYTE = 1024L * 1024L;

    /** By default limits the output to max 10 MBs. */
    private long limit = ONE_MEGA_BYTE * 10;

    /**
     * Creates a new output stream with a specified limit.
     * @param limit Maximum amount of bytes in the byte writer.
     */
    public LimitedSizeByteArrayOutputStream(final long limit) {
        super();
        // A zero or negative limit is ignored and the 10 MB default stays in effect.
        if (limit > 0) {
            this.limit = limit;
        }
    }
    
    @Override
    public synchronized void write(int b) {
      // Checked before writing, so the buffer never exceeds the limit; on overflow all buffered
      // content is discarded, not only the rejected byte.
      if (super.size() + 1 > limit) {
        super.reset();
        // The MB figure uses integer division, so a limit under 1 MB is reported as "0 MB".
        throw new RuntimeException("Page size limit of " + Math.abs(limit / ONE_MEGA_BYTE) + " MB exceeded!");
      }
      super.write(b);    	
    }
    
    @Override
    public synchronized void write(byte[] b, int off, int len) {
      // Overflow discards everything already buffered, so the stream is empty after the exception,
      // not holding a partial page.
      if (super.size() + len > limit) {
        super.reset();
        throw new RuntimeException("Page size limit of " + Math.abs(limit / ONE_MEGA_BYTE) + " MB exceeded!");
      }
      super.write(b, off, len);  
    }
}
