package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.core.script.capi.EnvironmentCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation of the ScriptEnvironmentCallBack. 
 * 
 */
public class StandardEnvCallBack implements EnvironmentCallBack {
	
	StandardLogCallBack logCallBack	= null;
	private String defaultCartridgeName = null;
	
	
	/**
	 * A scripting environment that can record it's logs.
	 * 
	 * @param cartridgeName - default cartridge name
	 * @param recordLog - enables the recording of this script's log messages.
	 */
	public StandardEnvCallBack(String cartridgeName, boolean recordLog)
	{
		defaultCartridgeName = cartridgeName;
		logCallBack = new StandardLogCallBack(recordLog);
	}
	
	public StandardEnvCallBack()
	{
		this(null);
	}
	
	public StandardEnvCallBack(String defaultCartridgeName)
	{
		this.defaultCartridgeName = defaultCartridgeName;
		logCallBack = new StandardLogCallBack(false);
	}

	@Override
	public File getImportScriptFile(String cartridge, String scriptName)
	{
	    String filePath = null;
		// A null cartridge falls back to the default, which a prefix in scriptName can still
		// override.
		if (cartridge == null) {
		    cartridge = defaultCartridgeName;
		}

		int colon = scriptName.indexOf(':');
		// A colon at index 0 counts as no prefix, so ":x" is used whole as the path in the default
		// cartridge.
		if (colon <= 0) {
			// no colon found means the defaultCartridge is used.
			if (cartridge == null) {
				// Without an explicit or default cartridge, unprefixed names cannot be resolved.
				return null;
			}
			filePath = scriptName;
		} else {
			// cartridge: prefix
			cartridge = scriptName.substring(0, colon);
			// For "app_core:lib/util.ds" the cartridge is "app_core" and the path "lib/util.ds".
			filePath = scriptName.substring(colon + 1, scriptName.length());
		}

	    // verify cartridge name
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        Domain site = DomainProvider.getInstance().getCurrentSite();
        if (site != null)
        {
            // An unknown cartridge is only logged; the file is still resolved from that cartridge
            // below.
            if (!domainMgr.getCartridgeNames(site).contains(cartridge))
            {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3505", scriptName, cartridge, site.getDomainName());
            }
        }

		String dir = FileUtils.getCartridgeScriptDirectory(cartridge);
		return new File(dir, filePath);
	}
	
	
    @Override
    public String getImportScriptCartridgeName(String cartridge, String scriptName)
    {
        final String resultCartridgeName;
        if (cartridge == null) {
            cartridge = defaultCartridgeName;
        }

        int colon = scriptName.indexOf(':');
        // Same prefix rule as getImportScriptFile, but null is returned as is when no default
        // exists.
        if (colon <= 0) {
            // no colon found means the defaultCartridge is used.
            resultCartridgeName = cartridge;
        } else {
            // cartridge: prefix
            resultCartridgeName = scriptName.substring(0, colon);
        }
        
        return resultCartridgeName;
    }

	@Override
	public StandardLogCallBack getScriptLog() {
		return this.logCallBack;
	}
	
	/**
	 * Gets a directory as temp directory for this interpreter.
	 * 
	 * @return a temp directory.
	 */
	public File getWorkDirectory()
	{
        return FileUtils.getDirectoryFromLocalDataAsFile("TEMP_DIR_ENTITY");
	}
	
	@Override
	public File getWSDLForWebReference(String cartridgeName, String wsdlName)
	{
		String dir = FileUtils.getCartridgeWebReferencesDirectory(cartridgeName!=null?cartridgeName:defaultCartridgeName);
		return new File(dir, wsdlName + ".wsdl");
	}
	
	@Override
	public File getWSDLPropertiesForWebReference(String cartridgeName, String wsdlName)
	{
		String dir = FileUtils.getCartridgeWebReferencesDirectory(cartridgeName!=null?cartridgeName:defaultCartridgeName);
		return new File(dir, wsdlName + ".wsdl.properties");
	}

	@Override
	public List<String> getCartridgeList() {

	    // list of cartridge names for the current site domain (site)
        DomainMgr dmgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        Domain site = DomainProvider.getInstance().getCurrentSite();
        if (site != null) 
        {
            // A new list is returned, so callers may change it without affecting the domain's
            // cartridge names.
            ArrayList<String> list = new ArrayList<>();
            list.addAll(dmgr.getCartridgeNames(site));
            return list;
        } 
        	
        // With no current site the list is empty and immutable.
        return Collections.emptyList();
        
	}

}
