/*
 * Publishes the server version string and the full version information object into the dictionary.
 * When the version has exactly four dot-separated parts, it also writes the major.minor and
 * major.minor.patch strings derived from it.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.InstallationRegistryHelper;

public class GetVersionInformation extends Pipelet
{

    public static final String DN_PRODUCT_NAME = "ProductName";

    public static final String DN_PRODUCT_ID = "ProductId";

    public static final String DN_PRODUCT_VERSION = "ProductVersion";
    
    public static final String DN_PRODUCT_MAJOR_MINOR_VERSION = "ProductMajorMinorVersion";
    
    public static final String DN_PRODUCT_YEAR = "ProductYear";
    
    public static final String DN_PRODUCT_MAJOR_MINOR_PATCH_VERSION = "ProductMajorMinorPatchVersion";
    
    public static final String DN_VERSION_INFORMATION = "VersionInformation";

    public int execute(PipelineDictionary dict)
    {
        ExtendedVersionInformation info = InstallationRegistryHelper.getServerVersion();
        
        String[] components = info.getVersion().split("\\.");
        
        dict.put(DN_PRODUCT_VERSION, info.getVersion());
        
        // Any other number of parts leaves both derived keys unset.
        if(components.length == 4){
        	// The char '.' follows a String, so it is appended as text: the example yields "7.10"
        	// and "7.10.3".
        	dict.put(DN_PRODUCT_MAJOR_MINOR_VERSION, components[0] + '.' + components[1]);
        	dict.put(DN_PRODUCT_MAJOR_MINOR_PATCH_VERSION, components[0] + '.' + components[1] + '.' + components[2]);
        }
        
        
        dict.put(DN_VERSION_INFORMATION, info);
        return PIPELET_NEXT;
    }
}
