package com.dralelor.beehive.core.internal.request;

import java.io.CharArrayWriter;

/**
 * Special char array writer which limits the size of the char array. If the
 * limit is exceeded then a runtime exception is thrown.
 */
public class LimitedSizeCharArrayWriter extends CharArrayWriter
{
    /** Defines how many bytes are there in one megabyte (1kb * 1kb). */
    public static final long ONE_MEGA_BYTE = 1024L * 1024L;

    /** Specifies the size limit which is set to default (10 MB). */
    private long limit = ONE_MEGA_BYTE * 10;

    /**
     * Creates a new char array writer with a specified limit.
     * @param limit Max number of chars.
     */
    public LimitedSizeCharArrayWriter(final long limit)
    {
        super();
        // A zero or negative limit is ignored and the 10 MB default is kept.
        if (limit > 0)
        {
            this.limit = limit;
        }
    }

    /**
     * Writes a single character. The character to be written is contained in
     * the 16 low-order bits of the given integer value; the 16 high-order bits
     * are ignored.
     * 
     * If limit is reached then a Runtime exception will bw thrown.
     * @param c The character.
     */
    @Override
    public void write(int c)
    {
        // Unlike the array and string overloads, this one writes first and checks afterwards, so
        // the content may end one char past the limit and is not erased when the exception is
        // thrown.
        super.write(c);

        // Compares chars against the limit even though the messages call it MB; a 10 MB limit
        // allows 10,485,760 chars, about 20 MB of memory.
        if (this.count > this.limit)
        {
            throw new RuntimeException("Char array limit of "
                            + Math.abs(this.limit / ONE_MEGA_BYTE) + " MB exceeded!");
        }
    }

    /**
     * Write characters from the specified array.
     * 
     * If limit is reached then a Runtime exception will bw thrown.
     * @param c Characters to write.
     * @param off Start position.
     * @param len Length of positions.
     */
    @Override
    public void write(char[] c, int off, int len)
    {
        // Checked before writing, so a rejected block leaves earlier content intact; unlike the
        // byte stream, nothing is reset.
        if ((this.count + len) > this.limit)
        {
            throw new RuntimeException("Char array limit of "
                            + Math.abs(this.limit / ONE_MEGA_BYTE) + " MB exceeded!");
        }
        super.write(c, off, len);
    }

    /**
     * Write characters from the specified string.
     * 
     * If limit is reached then a Runtime exception will bw thrown.
     * @param str String to use.
     * @param off Start position.
     * @param len Length of positions.
     */
    @Override
    public void write(String str, int off, int len)
    {
        // Same pre-check as the char array overload; the existing content stays as it was when the
        // exception is thrown.
        if ((this.count + len) > this.limit)
        {
            throw new RuntimeException("Char array limit of "
                            + Math.abs(this.limit / ONE_MEGA_BYTE) + " MB exceeded!");
        }
        super.write(str, off, len);
    }
}
