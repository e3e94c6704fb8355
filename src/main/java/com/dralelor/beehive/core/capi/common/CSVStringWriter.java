/*
 * Collects CSV rows in memory as UTF-8 bytes and returns them as one string. writeNext passes each
 * row through the CSV writer into a character encoder over a byte buffer. toString flushes the
 * encoder and decodes the buffer, and reset empties the buffer so that later rows start fresh.
 */
package com.dralelor.beehive.core.capi.common;

import au.com.bytecode.opencsv.CSVWriter;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class CSVStringWriter
{
    private static final Charset utf8 = Charset.forName( "UTF-8" );

    private ByteArrayOutputStream byteStream;
    private OutputStreamWriter streamWriter;
    private CSVWriter csvWriter;

    {
        byteStream = new ByteArrayOutputStream();
        streamWriter = new OutputStreamWriter( this.byteStream, utf8 );
        csvWriter = new CSVWriter( this.streamWriter );
    }

    public void writeNext( String[] line )
    {
        this.csvWriter.writeNext( line );
    }

    public void flush()
    {
        try
        {
            this.streamWriter.flush();
        }
        catch( IOException ex )
        {
            Logger.log( LogScope.ERROR, "bc_transaction", this, "bc_transaction.Exception", ex );
        }
    }

    public String toString()
    {
        // Flushing first moves characters still held by the encoder into byteStream; without it,
        // recent rows could be missing from the result.
        this.flush();

        String data = new String( this.byteStream.toByteArray(), utf8 );
        int index = data.lastIndexOf( '\n' );

        // Only the final line break is cut, so two written rows come back with the break between
        // them but none after the second.
        return (index == -1) ? data : data.substring( 0, index );
    }

    public void reset()
    {
        this.byteStream.reset();
    }
}
