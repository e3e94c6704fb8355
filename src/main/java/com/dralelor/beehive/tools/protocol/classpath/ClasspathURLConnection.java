package com.dralelor.beehive.tools.protocol.classpath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

/**
 * A subclass of URLConnection that assumes that the URL is of the format
 * <code>classpath:/path</code> and returns an input stream from which
 * it is possible to read the resource
 */
public class ClasspathURLConnection extends URLConnection {
    public ClasspathURLConnection(URL url) {
        super(url);
        // The connection is read-only; getOutputStream always throws.
        doInput = true;
        doOutput = false;
    }
    
    public void connect() {
        connected = true ;
    }
    
    /**
     * Dissects the URL and finds the resources as a classpath resource,
     * using the current class's classloader
     */
    public InputStream getInputStream() throws IOException {
        // For "classpath:/a/b.txt" getFile() returns "/a/b.txt", and dropping the first character
        // gives "a/b.txt", which is the form ClassLoader.getResourceAsStream expects.
        String file = url.getFile();    // file == path
        String path = file.substring(1); // make it relative
        
        // Search current class for a resource using this path
        ClassLoader loader = getClass().getClassLoader();
        // This uses the loader that loaded this class, not the thread context loader, so only
        // resources visible to that loader are found.
        InputStream result = loader.getResourceAsStream(path);
        // A missing resource becomes FileNotFoundException rather than a null stream, as
        // URL.openStream callers expect.
        if (result == null)
            throw new FileNotFoundException("classpath resource: " + url.getFile());
        return result ;
    }
    
    public OutputStream getOutputStream() throws IOException {
        throw new UnknownServiceException("classpath protocol does not support output");
    }
}
