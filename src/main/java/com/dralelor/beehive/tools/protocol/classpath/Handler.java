package com.dralelor.beehive.tools.protocol.classpath;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * To make if easier to use the classpath resource as a URL, this handler
 * is provided that assumes the URL is a classpath resource whose form is
 * given by <code>classpath:/path/to/resource.ext</code> and is able to return
 * an InputStream over this resource
 */
public class Handler extends URLStreamHandler {
    /**
     * The JDK creates the handler reflectively as <package>.classpath.Handler, so it needs a
     * public no-argument constructor.
     */
    public Handler() {}
    
    /**
     * Dissects the url to get a path element and constructs a suitable
     * ClasspathURLConnection out of it. The path file is assumed to start 
     * with a "/", i.e. it is always an absolute path in the classpath
     */
    public URLConnection openConnection(URL url) throws IOException {
        String file = url.getFile();
        // Relative paths are refused here because ClasspathURLConnection unconditionally strips
        // the first character as the leading slash.
        if (!file.startsWith("/"))
            throw new IOException("classpath protocol url path must be an absolute path beginning with a forward slash");
        return new ClasspathURLConnection(url);
    }
}
