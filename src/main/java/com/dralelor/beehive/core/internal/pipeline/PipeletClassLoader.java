package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PipeletClassLoader extends ClassLoader
{

    // set of loaded classes
    private Dictionary<String, ClassCacheEntry> cache = new Hashtable<String, ClassCacheEntry>();

    /* content of classpath used to find classes */
    private static List<File> repository = null; // filled lazily, only on first use

    /**
     * These caches are static and shared by every loader instance, so a reloaded loader reuses
     * package directories and origins found earlier.
     */
    private static HashMap<String, File> globalPackageDirCache = new HashMap<String, File>(100);
    private static HashMap<String, byte[]> globalClassDataCache = new HashMap<String, byte[]>(1000);  // for preload mode
    private static HashMap<String, File> globalOriginCache = new HashMap<String, File>(1000);  // for preload mode
    
    private static boolean preloadMode = false;
    
    /**
     * Switches the preload mode. While it is on, class data is taken from the global class data cache;
     * switching it off clears that cache.
     * 
     * @param aPreloadMode  set to true before preloading and false after preloading first time
     */
    public static void setPreloadMode(boolean aPreloadMode)
    {
    	preloadMode = aPreloadMode;
    	
    	// Replacing the map rather than clearing it drops the cached bytes; later loads read class
    	// files again.
    	if (!preloadMode) globalClassDataCache = new HashMap<String, byte[]>(1000); // free memory after preload
    }
    
    /**
     * Method to get classpath-repository instance - created only on first call.
     * 
     * @return the repository list
     */
    private static synchronized List getRepository()
    {
    	// Building the repository needs the system classpath, so it is done once on first use
    	// under the class lock.
    	if (repository == null)
    	{
    		repository = new ArrayList<File>();
        	prepareRepository();
    	}
        return repository;
    }

    // one cache entry per loaded class
    private static class ClassCacheEntry
    {
        Class loadedClass;
        File origin;          // jar or class file where class was loaded from
        long lastModified;
        boolean isSystem;     // class is shipped with the system
    }

    /**
     * Constructor for the PipeletClassLoader.
     *
     * @param parent The parent classloader of this PipeletClassLoader.
     */
    public PipeletClassLoader(ClassLoader parent)
    {
        super(parent);
    }

    /**
     * Constructor for the PipeletClassLoader.
     */
    public PipeletClassLoader()
    {
        this(PipeletClassLoader.class.getClassLoader());
    }

    private static File getFile(String aPath)
    {
        File file = null;
        try
        {
            file = new File(aPath);
            // Unreadable paths and non-archive files are logged at debug level and skipped rather
            // than failing repository setup.
            if (!(file.canRead()))
            {
                throw new Exception("path or file is not readable: " + aPath);
            }
            if (!(file.isDirectory() || LoadHelper.isZipOrJarArchive(file)))
            {
                throw new Exception("path or file is not a valid classpath element: " + aPath);
            }

        }
        catch (Exception e)
        {
            Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", "PipeletClassLoader:" + e.getMessage());
            file = null;
        }

        return file;
    }

    /**
     * Find out where to get classes (from JVM property java.class.path and the application class loader)
     */
    private static void prepareRepository()
    {
        File file = null;
        String classpath = System.getProperty("java.class.path");
        String separator = System.getProperty("path.separator");

        StringTokenizer parser = new StringTokenizer(classpath, separator);

        while (parser.hasMoreTokens())
        {
            file = getFile(parser.nextToken());
            if (file != null)
            {
                repository.add(file);
            }
        }
        // also add the URLs of the application class loader
        ClassLoader cl = PipeletClassLoader.class.getClassLoader();
        if (cl instanceof URLClassLoader)
        {
            URL[] urls = ((URLClassLoader) cl).getURLs();
            for (int i = 0; i < urls.length; i++)
            {
                file = getFile(urls[i].getFile());
                if (file != null)
                {
                    repository.add(file);
                }
            }
        }
    }

    /**
     * Check whether this classloader instance should be reloaded.
     * The check is accomplished by checking if the origin file of the loaded classes
     * have changed.
     *
     * @param	systemDevelopmentMode    whether classes from system classpath should be checked or not (whether
     *                                   we are in system development mode or not ... the latter one is the standard
     *                                   case)
     * @return  true if this classloader instance should be reloaded and false otherwise.
     */
    public synchronized boolean shouldReload(boolean systemDevelopmentMode)
    {
        ClassCacheEntry entry;
        Enumeration e = cache.elements();
        while (e.hasMoreElements())
        {
            entry = (ClassCacheEntry) e.nextElement();

            // in normal (i.e. non system development) mode we check only non system classes
            if (!systemDevelopmentMode && entry.isSystem)
            {
                continue;
            }

            // A deleted origin file counts as a change, forcing a reload just like a newer
            // timestamp.
            if (!entry.origin.exists())
            {
                return true;
            }
            else if (entry.origin.lastModified() != entry.lastModified)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Load a class that has ot yet been loaded either by this loader or by some parent one.
     *
     * @param   aClassname  class to load
     * @param   resolve     whether to resolve (link) the class
     * @return  Class       loaded class, not necessarily linked
     */
    protected Class<?> loadClass(String aClassname, boolean resolve) throws ClassNotFoundException
    {
        Class ret = null;

        // Check the class cache
        ClassCacheEntry entry = cache.get(aClassname);
        // This first lookup is unsynchronized; Hashtable methods are themselves synchronized, so a
        // hit needs no loader lock.
        if (entry != null)
        {
            ret = entry.loadedClass;
            return ret;
        }

        synchronized (this)
        {
            // check again, because multiple threads can be waiting for class to be loaded simultaneously
            entry = cache.get(aClassname);
            if (entry != null)
            {
                ret = entry.loadedClass;

                return ret;
            }

			// get the pipelet name
			int index = aClassname.indexOf('$');
						
			// and check if the current pipelet is a registered one
            if (!PipelineMgrImpl.getInstance().isPipeletRegistered(aClassname.substring(0, index < 0 ? aClassname.length() : index)))
            {
            	// not a registered pipelet => first try to load from the parent loader
                try
                {
                    // Unregistered classes go parent-first; registered pipelets skip the parent so
                    // this loader defines them and can reload them.
                    return super.loadClass(aClassname, resolve);
                }
                catch (NoClassDefFoundError e)
                {
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            // now continue with custom class loading
            ClassCacheEntry classCacheEntry = new ClassCacheEntry();

            byte[] classData = null;
            
            if (preloadMode) synchronized (PipeletClassLoader.class) { classData = globalClassDataCache.get(aClassname); }
            	
            // In preload mode the bytes and origin come from the global caches, skipping the file
            // system.
            if (classData != null) // preloading
            	synchronized (PipeletClassLoader.class) { classCacheEntry.origin = globalOriginCache.get(aClassname); }
            else // no preloading found
            {
	            // Try to load it from the repository.
	            String packageName = aClassname.substring(0, aClassname.lastIndexOf('.'));
	            // The directory or archive that held another class of the same package is tried
	            // first, before scanning the whole repository.
	            File file;
	            synchronized (PipeletClassLoader.class)
	            {
	                file = globalPackageDirCache.get(packageName);
	            }
	
	            if (file != null)
	            {
	                classData = loadClassData(file, aClassname, classCacheEntry);
	            }
	
	            if (classData == null)
	            {
	                Iterator repEnum = getRepository().iterator();
	
	                while (repEnum.hasNext() && (classData == null))
	                {
	                    file = (File) repEnum.next();
	                    classData = loadClassData(file, aClassname, classCacheEntry);
	                }
	            }
	
	            if (classData != null)
	            {
	                // After a repository scan, file is the element that held the class, so the
	                // package now maps to it.
	                synchronized (PipeletClassLoader.class)
	                {
	                    globalPackageDirCache.put(packageName, file);
	                    globalClassDataCache.put(aClassname, classData);
	                    globalOriginCache.put(aClassname, classCacheEntry.origin);
	                }
	            }
            }

            // Class could not be loaded, then give up.
            if (classData == null)
            {
            	throw new ClassNotFoundException(aClassname);
            }

            // Define the class.
            ret = defineClass(aClassname, classData, 0, classData.length);

            // Fill the cache and return with the defined class.
            classCacheEntry.loadedClass = ret;
            // The origin timestamp recorded here is what shouldReload compares against later.
            classCacheEntry.lastModified = classCacheEntry.origin.lastModified();
            // Classes from outside the shared entity directory count as system classes and are
            // ignored by shouldReload unless system development mode is on.
            classCacheEntry.isSystem =
                !(classCacheEntry.origin.toString().startsWith
                       (FileUtils.getDirectoryFromShareDataAsString("SHAREDATA_DIR_ENTITY")));

            cache.put(aClassname, classCacheEntry);

            if (resolve)
            {
                resolveClass(ret); // link class
            }

            return ret;
        }
    }

    /**
     * Checks if a class was defined by this classloader.
     *
     * @param	aClassname	Name of the class to check
     * @return	True, if this classloader defined the class
     */
    public boolean isDefinedClass(String aClassname)
    {
        return cache.get(aClassname) != null;
    }

    private byte[] loadClassFromDirectory(File aDir, String classFileName, ClassCacheEntry anEntry) throws IOException
    {
        File classFile = new File(aDir, classFileName);

        if (classFile.exists())
        {
            anEntry.origin = classFile;

            InputStream in = new FileInputStream(classFile);

            try
            {
                // Load the bytes from the file.
                return loadBytesFromStream(in, (int) classFile.length());
            }
            finally
            {
                // clean up the file I/O
                in.close();
            }
        }

        return null;
    }

    private byte[] loadClassFromZipfile(File aFile, String classZipName, ClassCacheEntry anEntry) throws IOException
    {
        ZipFile zipfile = new ZipFile(aFile);
        try
        {
            ZipEntry entry = zipfile.getEntry(classZipName);

            if (entry == null)
            {
                return null;
            }

            anEntry.origin = aFile;

            InputStream in = zipfile.getInputStream(entry);

            try
            {
                return loadBytesFromStream(in, (int) entry.getSize());
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            zipfile.close();
        }
    }

    private byte[] loadBytesFromStream(InputStream inStream, int aLength) throws IOException
    {
        BufferedInputStream bufStream = new BufferedInputStream(inStream, aLength);
        byte[] buf = new byte[aLength];

        int count = 0;
        int nRead = 0;

        // read may return fewer bytes than asked, so reading continues until the expected length
        // is filled or the stream ends.
        while (aLength > 0 && (nRead = bufStream.read(buf, count, aLength)) != -1)
        {
            count += nRead;
            aLength -= nRead;
        }

        return buf;
    }

    private byte[] loadClassData(File file, String aClassname, ClassCacheEntry classCacheEntry)
    {
        // create file name string
        String classFileName = (aClassname.replace('.', File.separatorChar)) + ".class";

        
        // drop all non java identifier characters
        if (!Character.isJavaIdentifierStart(classFileName.charAt(0)))
        {
            int start = 1;

            // Skips leading characters that cannot start a Java identifier, keeping the file name
            // relative to the directory.
            while (!Character.isJavaIdentifierStart(classFileName.charAt(start++)))
            {
            }

            classFileName = classFileName.substring(start);
        }

        // Zip entry names always use '/', whatever the platform's file separator.
        String classZipName = (aClassname.replace('.', '/')) + ".class";

        // read class
        byte[] classData = null;
        try
        {
            if (file.isDirectory())
            {
                classData = loadClassFromDirectory(file, classFileName, classCacheEntry);
            }
            else
            {
                classData = loadClassFromZipfile(file, classZipName, classCacheEntry);
            }
        }
        catch (IOException ioe)
        {
        }
        // Read errors yield null, so the caller moves on to the next repository element.
        return classData;
    }
}
