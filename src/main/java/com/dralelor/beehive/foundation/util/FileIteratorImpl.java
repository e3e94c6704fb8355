package com.dralelor.beehive.foundation.util;

import com.dralelor.component.foundation.capi.upload.MVCFile;
import com.dralelor.component.foundation.internal.upload.MVCFileImpl;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An iterator over the plain files (not the subdirectories) of one directory of the content
 * file system, in the order of their names, as {@link MVCFile}s. The directory is listed when the
 * iterator is created; the files are wrapped one by one as they are read, and any of them can be
 * fetched by its index, so that a pageable can jump to a page.
 */
public class FileIteratorImpl implements Iterator<MVCFile>
{
    /**
     * The list is fixed when the iterator is made. Files created later are not seen, and files
     * deleted later stay in it.
     */
    private final List<File> files = new ArrayList<File>();
    private final String root;
    private final String path;
    private final String unitName;
    private final String unitDir;
    private int position = 0;

    /**
     * Create an iterator over the files of a directory.
     *
     * @param directory the directory; a missing or unreadable directory has no files
     * @param filter the filter the files must pass, or null for all files
     * @param root the root directory of the directory
     * @param path the path of the directory relative to the root
     * @param unitName the unit domain the directory belongs to
     * @param unitDir the unit directory within the unit domain
     */
    public FileIteratorImpl( File directory, FileFilter filter, String root, String path, String unitName, String unitDir )
    {
        this.root = root;
        this.path = path;
        this.unitName = unitName;
        this.unitDir = unitDir;
        // listFiles returns null when the directory is missing or cannot be read, which here gives
        // an empty list.
        File[] entries = directory.listFiles();
        if( entries != null )
        {
            // Sorting the File objects orders them by their path names, so indexes stay stable
            // between pages.
            Arrays.sort( entries );
            for( File entry : entries )
            {
                // isFile is tested first, so subdirectories are left out and the filter is only
                // asked about plain files.
                if( entry.isFile() && ( filter == null || filter.accept( entry ) ) )
                {
                    files.add( entry );
                }
            }
        }
    }

    /**
     * @return the number of files of the directory
     */
    public int getElementCount()
    {
        return files.size();
    }

    /**
     * @param index the index of a file, from 0
     * @return the file at that index
     * @throws IndexOutOfBoundsException if there is no file at that index
     */
    public MVCFile getFile( int index )
    {
        // A new wrapper is made on every call, so two calls with the same index give two distinct
        // objects.
        return new MVCFileImpl( files.get( index ), unitName, unitDir, root, path );
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // getFile does not move the position, so jumping to a page leaves this iteration where it
        // was.
        return position < files.size();
    }

    /**
     * @see java.util.Iterator#next()
     */
    @Override
    public MVCFile next()
    {
        if( !hasNext() )
        {
            throw new NoSuchElementException();
        }
        return getFile( position++ );
    }
}
