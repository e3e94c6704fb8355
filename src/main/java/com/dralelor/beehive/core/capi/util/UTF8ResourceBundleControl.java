/*
 * Loads properties bundles through a UTF-8 reader and hands every other format to the default
 * ResourceBundle.Control; one shared instance is given out through getInstance.
 */
package com.dralelor.beehive.core.capi.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A {@link ResourceBundle.Control} that reads properties bundles as UTF-8 instead of
 * ISO-8859-1. Class bundles are loaded as by the default control.
 */
public final class UTF8ResourceBundleControl extends ResourceBundle.Control
{
    private static final UTF8ResourceBundleControl INSTANCE = new UTF8ResourceBundleControl();

    private UTF8ResourceBundleControl()
    {
    }

    /**
     * @return the one control
     */
    public static UTF8ResourceBundleControl getInstance()
    {
        return INSTANCE;
    }

    /**
     * @see java.util.ResourceBundle.Control#newBundle(String, Locale, String, ClassLoader, boolean)
     */
    @Override
    public ResourceBundle newBundle( String baseName, Locale locale, String format, ClassLoader loader, boolean reload )
        throws IllegalAccessException, InstantiationException, IOException
    {
        // The default control asks for java.class before java.properties, so class bundles still
        // take the superclass path.
        if( !"java.properties".equals( format ) )
        {
            return super.newBundle( baseName, locale, format, loader, reload );
        }
        // For base name "com.x.msgs" and Locale.GERMANY this gives "com/x/msgs_de_DE.properties".
        String resourceName = toResourceName( toBundleName( baseName, locale ), "properties" );
        InputStream stream = null;
        // On reload the connection is opened with caching off, so an edited file is read again
        // rather than served from a cached copy.
        if( reload )
        {
            URL url = loader.getResource( resourceName );
            if( url != null )
            {
                URLConnection connection = url.openConnection();
                connection.setUseCaches( false );
                stream = connection.getInputStream();
            }
        }
        else
        {
            stream = loader.getResourceAsStream( resourceName );
        }
        if( stream == null )
        {
            // Null tells ResourceBundle that no bundle exists here, so it moves on to the next
            // candidate locale or format.
            return null;
        }
        // Try-with-resources closes the reader, and with it the stream, also when parsing fails.
        try( InputStreamReader reader = new InputStreamReader( stream, StandardCharsets.UTF_8 ) )
        {
            return new PropertyResourceBundle( reader );
        }
    }
}
