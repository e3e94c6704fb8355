/*
 * Registers an XStream alias for each concrete class nested in the given outer classes, using the
 * simple name with its first letter lowercased, so GetSitesReq maps to the element getSitesReq.
 */
package com.dralelor.beehive.shared.studiosvc;

import java.lang.reflect.Modifier;

import com.thoughtworks.xstream.XStream;

import org.apache.commons.lang3.StringUtils;

public class XStreamUtils
{
    public static void aliasInnerClasses( XStream xstream, Class<?> ... outerClazzes )
    {
        for ( Class<?> outer : outerClazzes )
        {
            Class<?>[] innerClazzes = outer.getDeclaredClasses();

            for ( Class<?> inner : innerClazzes )
            {
                // Skips interfaces and abstract classes.
                if ( !inner.isInterface() && ( inner.getModifiers() & Modifier.ABSTRACT ) == 0 )
                {
                    String firstLower = StringUtils.uncapitalize( inner.getSimpleName() );
                    xstream.alias( firstLower, inner );
                }
            }
        }
    }
}
