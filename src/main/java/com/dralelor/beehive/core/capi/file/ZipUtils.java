package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * Utility class to handle archive files. 
 * <p>
 * This class is used to zip and gzip multiple archives. Note that the current implementation
 * assumes a 'flat' directory structure in the sense that there is a single top level folder.
 * If more top level folders exists, the 'baseDirectory', needs to be adjusted.
 * 
 * <p>
 *	Simple Example:
 * <pre>
 * 	// create a zip file. 
 *  File zipFile = new File(TMP_PATH, "testZip2.zip");
    File zipSource = new File(TMP_PATH, "zipSource");
    new File(zipSource, "dir.1/dir.2").mkdirs();
    new File(zipSource, "file1.txt").createNewFile();
    new File(zipSource, "dir.1/file2.txt").createNewFile();
    new File(zipSource, "dir.1/dir.2/file3.txt").createNewFile();
    
    ZipUtils.zip(zipFile, zipSource);
    //
    // It zips all files in the 'zipSource', keeping the folder itself as top level entry path:
    // 	+ zipSource
    // 		+ dir.1
    //           + dir.2
    //              + file3.txt
    //           + file2.txt
    //      + file1.txt
 * </pre>
 */
public class ZipUtils
{
    /** Used to build output path for zip entries. */
    private static final char zipEntrySeparator = '/';

    
    /** The single character encoding used by ZIP archives */
    private static final Charset cp437 = Charset.forName("CP437");
   
    
    /**
     * Creates a new zip file <code>zipFile</code> for the specified <code>root</code>.
     *
     * @param zipFile the result zip file, which stores the content of <code>root</code> recursively.
     * @param root directory or file to ZIP
     * 
     * @throws IOException
     */
    public static void zip(File zipFile, File root) throws IOException
    {
    	// Both arguments must be non-null. The root must exist.
    	NullArgumentException.assertArgs("ZipUtils.zip()", zipFile, root);

        if (!root.exists())
            throw new IllegalArgumentException("File does not exist: " + root.getAbsolutePath());
       	
        // holds a reference to the archive output stream. 
        FileOutputStream fout = null;
        ZipOutputStream zipOut = null;
        
        // if zipping a folder, remember the path entry name will always have to be 
        // relative to that path and not the file system root.
        try
        {
	        // The base directory decides how much of each path is stripped from entry names (see
	        // calculateBaseDirectory).
	        File baseDir = calculateBaseDirectory(root);
	        
	        // create the output directory
	        zipFile.getAbsoluteFile().getParentFile().mkdirs();
	
	        // get ready for writing
	        fout = new FileOutputStream(zipFile);
	        zipOut = new ZipOutputStream(new BufferedOutputStream(fout));
	        // DEFLATED means entries need no precomputed size or CRC, which STORED would require.
	        zipOut.setMethod(ZipEntry.DEFLATED);
	        
	        // zip selection as requested
	        if (root.isDirectory())
	        {
	            // zip directory recursively
	            zipDirectory(root, zipOut, baseDir);
	        }
	        else
	        {
	            // zip single file
	            zipFile(root, zipOut, baseDir);
	        }
	        zipOut.close();
	        zipOut = null;
        }
        finally
        {
            // release resources: NO FLUSH PLEASE!
        	// flush already done by ZIP / GIZP close.
            if (zipOut != null)
            {
                try
                {
                    // Closing the zip stream writes the central directory and closes fout, so no
                    // separate flush is needed. The later fout.close() is a harmless second close.
                    zipOut.close();
                    zipOut = null;
                }
                catch (IOException ignore) { }
            }
            if (fout != null)
            {
                try
                {
                    fout.close();
                    fout = null;
                }
                catch (IOException ignore) { }
            }
        }
        
    }
    
    /**
     * Creates a new gzip file with given root as single file (not a directory)
     *
     * @param gzipFile the result gzip file, which stores the content of <code>root</code>.
     * @param root file to GZIP
     * 
     * @throws java.io.IOException
     */
    public static void gzip(File gzipFile, File root) throws IOException
    {
    	NullArgumentException.assertArgs("ZipUtils.gzip()", gzipFile, root);

        if (!root.exists())
        {
        	throw new IllegalArgumentException("File does not exist: " + root.getAbsolutePath());
        }
        if (root.isDirectory())
        {
        	throw new IllegalArgumentException("gzip does not support zipping of directories (files only): " + root.getAbsolutePath());
        }
       	
        // holds a reference to the archive output stream. 
        FileOutputStream fout = null;
        GZIPOutputStream gzipOut = null;
        
        try
        {
	        // create the output directory
	        gzipFile.getAbsoluteFile().getParentFile().mkdirs();
	
	        // get ready for writing
	        fout = new FileOutputStream(gzipFile);
	        gzipOut = new GZIPOutputStream(new BufferedOutputStream(fout));
	        
	        // zip selection as requested
	        gzipFile(root, gzipOut);
	        gzipOut.close();
	        gzipOut = null;
        }
        finally
        {
            // release resources: NO FLUSH PLEASE!
        	// flush already done by ZIP / GZIP close.
            if (gzipOut != null)
            {
                try
                {
                    gzipOut.close();
                    gzipOut = null;
                }
                catch (IOException ignore) { }
            }
            if (fout != null)
            {
                try
                {
                    fout.close();
                    fout = null;
                }
                catch (IOException ignore) { }
            }
        }
        
    }

	/**
	 * Calculate the base directory used for entry name calculation. 
	 * This is important as we have to differentiate between:
	 * 
	 * 1) If zipping a single file: 
	 * 	Zip entry should only contain the file name, so the base path is it's parent
	 *  directory.
	 *
	 * 2) If zipping a directory:
	 * 	Zip entry should start with the directory name, so the base path is again dir parent
	 * 	except of a special case: if parent doesn't exist, it means the directory is
	 *  a file system root. In that case, we have to calculate the entry relative to
	 *  that directory. E.g. 'C:\dir1\file1' would be stored as 'dir1/file1' in the
	 *  archive. 
	 *  
	 * @param root
	 * @return
	 */
	private static File calculateBaseDirectory(File root) 
	{
		File baseDir = root;
		File parent = root.getAbsoluteFile().getParentFile();
		// && binds tighter than ||, so a file always uses its parent. A directory uses its parent
		// only when the parent exists. A filesystem root stays its own base, so its children are
		// stored without a top-level folder.
		if (root.isFile() || root.isDirectory() && parent != null && parent.exists())
		{
		     baseDir = parent;
		}
		return baseDir;
	}
    
    /**
     * Add directory entries recursively to a given zip stream. Only add files.
     * 
     * @param dir the directory that should be added recursive to the zip stream.
     * @param out zip stream must be created in advance.
     * 
     * @throws IOException
     * @see #zip(File, File)
     */
    private static void zipDirectory(File dir, ZipOutputStream out, File baseDir) throws IOException
    {
        // add all child files but not directories
        File[] files = dir.listFiles((FileFilter) FileFileFilter.FILE);
        // listFiles returns null if the directory cannot be read, which would make this loop throw
        // a NullPointerException.
        for (File file : files)
        {
            zipFile(file, out, baseDir);
        }
        files = null;

        // now zip all folders recursive, ignoring entries for directory structures
        File[] subdirs = dir.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
        for (File subdir : subdirs) 
        {
            zipDirectory(subdir, out, baseDir);
        }
        subdirs = null;
    }
    
    /**
     * Add zip entry for a file to output stream.
     * @param fileToZip
     * @param out
     * @param baseDir path that will be removed from the file system path for the entry name.
     * @throws IOException
     */
    private static void zipFile(File fileToZip, ZipOutputStream out, File baseDir) throws IOException
    {
        InputStream in = null;
        try
        {
            final byte[] buf = new byte[2048];
            in = new BufferedInputStream(new FileInputStream(fileToZip));
            // Only file entries are written, never directory entries, so empty directories are not
            // kept in the archive.
            final ZipEntry entry = new ZipEntry(calculateEntryName(fileToZip, baseDir));
            out.putNextEntry(entry);
            int count;
            while ((count = in.read(buf, 0, buf.length)) != -1)
            {
                out.write(buf, 0, count);
            }
            out.closeEntry();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                    in = null;
                }
                catch (IOException ignore) { }
            }
        }
    }
    
    
    /**
     * Write the content of a file to the gzip output stream.
     * @param fileToZip
     * @param gout
     * @throws IOException
     */
    private static void gzipFile(File fileToZip, GZIPOutputStream gout) throws IOException
    {
        InputStream in = null;
        try
        {
            final byte[] buf = new byte[2048];
            in = new BufferedInputStream(new FileInputStream(fileToZip));
            int count;
            while ((count = in.read(buf, 0, buf.length)) != -1)
            {
            	gout.write(buf, 0, count);
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                    in = null;
                }
                catch (IOException ignore) { }
            }
        }
    }
    
    
    /**
     * Internal helper: calculate entry name give the base path.
     * 
     * Case 1: zip '/dir/dir1/alpha.txt'	=> 'dir1/alpha.txt'		// path = '/dir'
     * Case 2: zip '/dir/beta.txt' 			=> 'beta.txt'			// path = '/dir'
     * Case 3: zip 'C:\alpha.txt' 			=> 'alpha.txt'			// path = 'C:\'
     * 
     * @param file
     * @param path the base path
     * @return
     */
    private static String calculateEntryName(File file, File path) throws IOException
    {
        String entryName = file.getName();
        // The loop walks up until it reaches the base directory, with paths compared in canonical
        // form. e.g. base /dir and file /dir/a/b.txt give "a/b.txt". A file outside the base makes
        // getParentFile() eventually return null and throw.
        while (!(file.getParentFile().getCanonicalPath().equals(path.getCanonicalPath())))
        {
            entryName = file.getParentFile().getName() + zipEntrySeparator + entryName;    
            file = file.getParentFile();
        }
        return entryName;        
    }
    
    /**
     * This function unzipping a zip File.
     *
     * @param zipStream input stream positioned at the entry
     * @param newFile output target file
     * 
     * @return number of bytes extracted (not number of files)
     *
     * @throws IOException
     */
    private static long unzipFile(ZipInputStream zipStream, File newFile) 
        throws IOException
    {
        // counter
        long result = 0L;
        
    	// read from input stream, write to output stream
        byte[] ioBuffer = new byte[5120];
        
        // prepare output stream
        File parent = newFile.getParentFile();
        if (parent != null)
        {
        	parent.mkdirs();
        }
        // An existing file at the target is truncated. The filter is the place that decides
        // whether to skip it.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
        try
        {
	        int len;
	        // write to the supplied OutputStream
	        while ((len = zipStream.read(ioBuffer)) >= 0)
	        {
	            out.write(ioBuffer, 0, len);
	            result += len;
	        }
        }
		finally
		{
			// be sure stream is closed, especially if writing to a file
			out.flush();
			out.close();
			out = null;
		}
        
        return result;
    }

    
    /**
     * Extracts an archive to the desired directory.
     *
     * The files and directories will be written relative to {@code outputDirectory}.
     *
     * @param sourceFile which needs to be unzipped
     * @param outputDirectory must have a directory scheme into which the files will be unzipped
     */
    public static void unzip(File sourceFile, File outputDirectory) throws IOException
    {
    	NullArgumentException.assertArgs("ZipUtils.unzip()", sourceFile, outputDirectory);
		unzip(sourceFile, outputDirectory, new ZipEntryFilter());
    }

    /**
     * Extracts an archive to the desired directory.
     *
     * The files and directories will be written relative to {@code outputDirectory}. 
     * A filter decides for each entry whether it is written to disk, e.g. whether
     * existing files are overwritten. Entries resolving outside of the output directory
     * are skipped. A truncated archive ends the extraction without an error.
     *
     * @param sourceFile which needs to be unzipped
     * @param outputDirectory must have a directory scheme into which the files will be unzipped
     * @param filter defines the way the unzip should work.
     */
    public static void unzip(File sourceFile, File outputDirectory, ZipEntryFilter filter) throws IOException
    {
    	NullArgumentException.assertArgs("ZipUtils.unzip()", sourceFile, outputDirectory);
		
        // initialize an input stream
        ZipInputStream in = getZipInputStream(sourceFile);
        ZipEntry ze;
        try
        {
	        // Both paths are canonical, so ".." segments and symlinks are resolved before the
	        // containment check.
	        String outputPath = outputDirectory.getCanonicalPath();
	        while ((ze = in.getNextEntry()) != null)
	        {
		        String fileName = FileUtil.adjustSeparator(ze.getName());
	
		        // assert file type (skip directories)
		        File f = new File(outputDirectory, fileName);
		        String targetPath = f.getCanonicalPath();
		        // Adding the separator to the prefix check stops a sibling such as "/out2" from
		        // passing as inside "/out".
		        if (!targetPath.equals(outputPath) && !targetPath.startsWith(outputPath + File.separator))
		        {
		        	continue; // entry points outside of the output directory
		        }
		        // The filter runs only after the path check, so filters never see entries that lie
		        // outside the output directory.
		        if (!filter.accept(ze, f))
		        {
		        	continue; // next one please
		        }

		        if (ze.isDirectory())
		        {
		        	// Parent folders of file entries are created in unzipFile, so archives with no
		        	// directory entries still extract correctly.
		        	f.mkdirs();
		        }
		        else
		        {
		            // create file and get data stream
		            unzipFile(in, f);
		        }
	        }
        }
        catch(java.io.EOFException eof)
        {
        	// truncated archive: stop extracting quietly
        }
        finally
        {
	        in.close();
        }
    }

    /**
     * Extracts a gzip file into the desired directory. The output file is named like the
     * source file without ".gz".
     *
     * @param sourceFile file to unzip
     * @param outputDirectory directory to write the extracted file to
     *
     * @throws IOException 
     */
    public static void gunzip(File sourceFile, File outputDirectory) throws IOException
    {
    	NullArgumentException.assertArgs("ZipUtils.gunzip()", sourceFile, outputDirectory);

    	GZIPInputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
        try
        {
        	// replace removes every ".gz", not only the suffix: "a.gz.gz" becomes "a".
        	String outFilePath = sourceFile.getName().replace(".gz", "");
        	File f = new File(outputDirectory, outFilePath);
        
        	OutputStream out = new FileOutputStream(f);
        
        	byte[] buf = new byte[5192];
        	int len;
        	// read returns -1 at the end of the stream. The output stream is not closed if an
        	// exception occurs.
        	while ((len = in.read(buf)) > 0)
        	{
        		out.write(buf, 0, len);
        	}
        	
        	// The input is closed again in finally. A second close on a GZIPInputStream has no
        	// effect.
        	in.close();
        	out.close();
		}
        catch(java.io.EOFException eof)
        {
        	// truncated archive: stop extracting quietly
        }
        finally
        {
	        in.close();
        }
    }
 
    
    /**
     * Simple file helper: remove a given extension from a filename (if it matches. If not, 
     * leave alone).
     * 
     * @param fileName
     * @param extension
     * @return
     */
    public static String removeExtension(String fileName, String extension)
    {
    	String ext = extension.toLowerCase();
    	if (fileName.toLowerCase().endsWith(ext))
    	{
    		// The match ignores case, and the original length is used to cut it off, so "A.ZIP"
    		// with ".zip" gives "A".
    		return fileName.substring(0, fileName.length()-extension.length());
    	}
    	return fileName;
    }

    /**
     * Helper method to create zip input streams. These kind of streams will expect valid ZIP files.
     * @param sourceFile
     * @return
     * @throws IOException 
     */
    public static ZipInputStream getZipInputStream(File sourceFile) throws IOException 
    {
        // Entry names are decoded as CP437, the default encoding of the ZIP format, instead of the
        // UTF-8 default of ZipInputStream. Names that are not valid UTF-8 therefore do not throw.
        return new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)), cp437);
    }

}
