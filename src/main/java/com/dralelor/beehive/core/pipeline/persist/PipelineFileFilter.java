package com.dralelor.beehive.core.pipeline.persist;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>
 * Filter adapter class to use for selecting Pipeline xml files from a directory.</p>
 *
 */
public class PipelineFileFilter implements FilenameFilter
{

    /*
     * (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File dir, String name)
    {
        if (!name.endsWith(".xml"))
        {
            return false;
        }

        // skip names carrying a "-xx_yy.xml" style suffix
        int nameLen = name.length();
        if (nameLen >= 10 && name.charAt(nameLen - 10) == '-' && name.charAt(nameLen - 7) == '_')
        {
            return false;
        }

        return true;
    }

}
