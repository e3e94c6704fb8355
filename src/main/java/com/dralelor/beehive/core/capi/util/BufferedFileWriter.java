/*
 * Writes characters to a file through a buffered byte stream, encoding them with the given
 * charset, or UTF-8 when none is given. The constructors differ only in the charset and in whether
 * the file is appended to or truncated. writeLine adds the platform line separator after each
 * string, and buffered data may not reach the file until the writer is flushed or closed.
 */
package com.dralelor.beehive.core.capi.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class BufferedFileWriter extends OutputStreamWriter {

    private final static String DEFAULT_ENCODING = "UTF-8";
    /**
     * Read once at class load, so lines end with the host's separator, such as "\r\n" on Windows.
     */
    private final static String lineSeparator = System.getProperty("line.separator");

    public BufferedFileWriter(File fileName, String encoding) throws UnsupportedEncodingException, FileNotFoundException {
        super(new BufferedOutputStream(new FileOutputStream(fileName)), encoding);
    }


    public BufferedFileWriter(File fileName) throws UnsupportedEncodingException, FileNotFoundException {
        super(new BufferedOutputStream(new FileOutputStream(fileName)), DEFAULT_ENCODING);
    }


    public BufferedFileWriter(File fileName, boolean append) throws UnsupportedEncodingException, FileNotFoundException {
        super(new BufferedOutputStream(new FileOutputStream(fileName, append)), DEFAULT_ENCODING);
    }

    public BufferedFileWriter(File fileName, boolean append, String encoding) throws UnsupportedEncodingException, FileNotFoundException {
        super(new BufferedOutputStream(new FileOutputStream(fileName, append)), encoding);
    }

    @Override
    public void write(String str) throws IOException {
        super.write(str);
    }
    public void writeLine(String line) throws IOException {
        this.write(line);
        this.write(lineSeparator);
    }
}
