/*
 * Holds one cartridge's name, directory, display name and flags, and drives it through lifecycle
 * hooks. onInitHook must run after setName, because it reads properties under a prefix built from
 * the name and sets the directory. onStartupHook loads the ORM class list, and
 * getPipeletClassNames loads pipelet names each time it is called. Both go through
 * loadResourceFile, which tries the class loader first and then falls back to a file under the
 * cartridge directory, so they depend on onInitHook having set that directory. Equality and
 * hashing use the name alone.
 */
package com.dralelor.beehive.core.capi.cartridge;

import com.dralelor.beehive.core.capi.cache.CacheListenerException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.dbinit.capi.DBInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class Cartridge 
{

    private String name;
    private String cartridgeDir;
    private String displayName;
    
    /**
     * Set by onStartupHook, so getORMClasses returns null before that hook has run and an empty
     * list when no ORM resource is found.
     */
    private List<String> orms;
    
    private boolean isSystem = false;
    private boolean treatAsCustom = false;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String aName)
    {
        name = aName;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public boolean isSystemCartridge()
    {
        return isSystem;
    }
    
    public void setSystemCartridge(boolean flag)
    {
        isSystem = flag;
    }
    
    public boolean treatAsCustomCartridge()
    {
    	return treatAsCustom;
    }
    
    public String getCartridgeDirectory()
    {
        return cartridgeDir;
    }
    
	/**
	* Returns the ORM class names stored in a java resource named 
	* "orm/orm.resource". The orm.resource resource contains a new
	* line separated list of class names.
	*/
    public List<String> getORMClasses()
    {
    	return orms;
    }
    
	/**
	* Returns a short version of this cartridge describing it.
	*/
	public String getShortCartridgeDesc()
	{
		return "[name=" + displayName + "]";
	}
	
	/**
	 * Returns new a collection with class names of the pipelet classes found
	 * in a resource "pipeline/pipelets.resource". The pipelets.resource resource
	 * contains a new line separated list of pipelet classes.
	 * 
	 * The returned collection is empty if no such resource exists.
	 * 
	 */


    public Collection<String> getPipeletClassNames()
    {
        // For a cartridge named "core" this reads "resources/core/pipeline/pipelets.resource". The
        // list is loaded fresh on every call and not kept on the object.
        String fileName = "resources/" + name + "/pipeline/pipelets.resource";
        List<String> pipelets = loadResourceFile(fileName);  
        if( pipelets.isEmpty() )
        {
            Logger.logDebug("core", this, "No pipelets found for cartridge '" + name + "'.");
        }
        return pipelets;
        
    }

    /**
     * Reads the display name, the treatAsCustom flag and the required directory from the
     * properties. A missing properties object, or a directory that is missing or blank after
     * trimming, throws LifecycleListenerException.
     */
    public void onInitHook(Properties theProperties) throws LifecycleListenerException
    {
        Logger.logDebug("core", this, "Cartridge.onInitHook begins: " + getName());

        String sValue;

        if (theProperties == null)
        {
            throw new LifecycleListenerException("onInitHook was called with an empty properties parameter.");
        }

        // Keys look like "dralelor.cartridges.<name>.displayname". The name must be set before
        // this hook runs, otherwise the prefix contains "null".
        String prefix = "dralelor.cartridges." + getName() + ".";
        
        this.displayName = theProperties.getProperty(prefix + "displayname");
        sValue = theProperties.getProperty(prefix + "treatAsCustom");
        // Only the exact string "true" sets the flag, so "TRUE" or " true" leave it as it was. The
        // flag is never set back to false here.
        if (sValue != null)
        {
        	if ("true".equals(sValue)) {
            	this.treatAsCustom = true;
            	
        	}

        }
        String directory = theProperties.getProperty(prefix + "directory");
        // Trimming happens before the emptiness check, so a directory value of "   " is rejected
        // like a missing one.
        this.cartridgeDir = directory == null ? null : directory.trim();
    	if (this.cartridgeDir == null || this.cartridgeDir.length() == 0)
    	{
    		throw new LifecycleListenerException("Either no or an illegal value specified for the property: directory.");
    	}

        Logger.logDebug("core", this, "Cartridge.onInitHook ends: " + getName());
    }


    public void onStartupHook() throws LifecycleListenerException
    {
        Logger.logDebug("core", this, "Cartridge.onStartupHook begins: " + getName());        

        // Each call re-reads the resource and replaces the previous ORM list.
        String rfile = "resources/" + name + "/orm/orm.resource";
        orms = loadResourceFile(rfile);
        
        Logger.logDebug("core", this, "Cartridge.onStartupHook ends: " + getName());
    }

    public void onReadyHook() throws LifecycleListenerException
    {
        Logger.logDebug("core", this, "Cartridge.onReadyHook begins: " + getName());
        Logger.logDebug("core", this, "Cartridge.onReadyHook ends: " + getName());
    }

    public void onPreloadCacheHook() throws CacheListenerException
    {
        Logger.logDebug("core", this, "Cartridge.onPreloadCache: " + getName());
    }


    public void onFlushCacheHook() throws CacheListenerException
    {
        Logger.logDebug("core", this, "Cartridge.onFlushCacheHook: " + getName());
    }


    public void onPreShutdownHook() throws LifecycleListenerException
    {
    }


    public void onShutdownHook() throws LifecycleListenerException
    {
    }
    
    public boolean onDBInit(DBInit aDBInit)
    {
    	Logger.logDebug("core", this, "Cartridge.onDBInit(): " + getName());
    	// The result is whatever DBInit.prepareCartridge returns for this cartridge.
    	return aDBInit.prepareCartridge(this);
    }

    /**
     * Compares names only, which matches hashCode. Two cartridges with the same name but different
     * directories are therefore equal.
     */
    public boolean equals(final Object other)
    {
        if (other instanceof Cartridge)
        {
            return getName().equals(((Cartridge)other).getName());
        }
        return false;
    }

    public int hashCode()
    {
        return name.hashCode();
    }
    
    private InputStream getResourceStream(String name)
    {
        // Uses the class loader that loaded Cartridge, so only resources visible to it are found
        // on the first attempt.
        ClassLoader classLoader = getClass().getClassLoader();
        return classLoader.getResourceAsStream(name);

    }
    
	/**
	 * Returns the trimmed, non-blank lines of a resource that do not start with '#'. It returns an
	 * empty list when the resource is found neither through the class loader nor as a readable
	 * file.
	 */
	private List<String> loadResourceFile(String resourceName) 
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			InputStream in = getResourceStream(resourceName);
		
			if (in == null)
			{
				// Fallback path: with directory "/opt/c" and resource
				// "resources/core/orm/orm.resource", the file read is
				// "/opt/c/release/lib/resources/core/orm/orm.resource".
				File resFile = new File(this.cartridgeDir + "/release/lib/" + resourceName);
				if (resFile.exists() && resFile.canRead())
				{
					in = new FileInputStream(resFile);
				}
			}

			if (in != null)
			{
				Logger.logDebug("core", this, "Loading resource file '" + resourceName + "' for the cartridge '" + name + "'.");
				
				InputStreamReader inputStreamReader = new InputStreamReader(in);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				String rname = null;
				while((rname = bufferedReader.readLine()) != null)
				{
					rname = rname.trim();
					// Lines are trimmed before the test, so "  # note" is skipped as a comment.
					// "a.B # x" is kept whole, because only a leading '#' marks a comment.
					if (rname.length() > 0 && rname.charAt(0) != '#')
						lines.add(rname);
				}
				bufferedReader.close();
			}
			else
			{
				Logger.logDebug("core", this, "The resource file '" + resourceName + "' for the cartridge '" + name + "' was not found or is empty.");
			}
		}
		catch (IOException io)
		{
			// Read failures are rethrown as the unchecked SystemException, so callers of the hooks
			// do not see an IOException.
			throw new SystemException(io);
		}
		
		return lines;
	}
}
