package com.dralelor.core.script.capi;

import java.io.File;
import java.util.List;

/**
 * The environment a script runs in: it resolves the scripts a script imports, the web service
 * descriptions it references and the cartridges it can use, and receives its log.
 */
public interface EnvironmentCallBack
{
    /**
     * Resolves an imported script. The script name may start with "cartridge:".
     *
     * @param cartridge the cartridge of the importing script, null for the default
     * @param scriptName the name of the imported script
     * @return the script file, or null if it cannot be resolved
     */
    public File getImportScriptFile(String cartridge, String scriptName);

    /**
     * @param cartridge the cartridge of the importing script, null for the default
     * @param scriptName the name of the imported script
     * @return the name of the cartridge the imported script is in
     */
    public String getImportScriptCartridgeName(String cartridge, String scriptName);

    /**
     * @return the receiver of the script log
     */
    public LogCallBack getScriptLog();

    /**
     * @param cartridgeName the cartridge, null for the default
     * @param wsdlName the name of the web reference
     * @return the WSDL file of the web reference
     */
    public File getWSDLForWebReference(String cartridgeName, String wsdlName);

    /**
     * @param cartridgeName the cartridge, null for the default
     * @param wsdlName the name of the web reference
     * @return the properties file of the web reference
     */
    public File getWSDLPropertiesForWebReference(String cartridgeName, String wsdlName);

    /**
     * @return the names of the cartridges scripts can use, in lookup order
     */
    public List<String> getCartridgeList();
}
