package com.dralelor.core.script.capi.debugger;

/**
 * A position in a script: cartridge, script file, function and line.
 */
public class ScriptLocation
{
    private final String cartridgeName;
    private final String fileName;
    private final String functionName;
    private final int lineNumber;

    /**
     * @param cartridgeName the cartridge of the script, "" if unknown
     * @param fileName the script file name, relative to the cartridge's script directory
     * @param functionName the function, "" for the script's top level
     * @param lineNumber the line
     */
    public ScriptLocation(String cartridgeName, String fileName, String functionName, int lineNumber)
    {
        this.cartridgeName = cartridgeName;
        this.fileName = fileName;
        this.functionName = functionName;
        this.lineNumber = lineNumber;
    }

    /**
     * Splits a script source name of the form "cartridge:file" into a location.
     *
     * @param sourceName the source name
     * @param functionName the function, "" for the top level
     * @param lineNumber the line
     * @return the location
     */
    public static ScriptLocation fromSourceName(String sourceName, String functionName, int lineNumber)
    {
        // A null source name gives a location with an empty cartridge and an empty file name.
        String name = sourceName == null ? "" : sourceName;
        int colon = name.indexOf(':');
        // A name starting with "[" or with nothing before the colon gets an empty cartridge. For
        // example, "app:scripts/a.js" gives cartridge "app" and file "scripts/a.js", while ":a.js"
        // stays whole as the file name.
        if (colon > 0 && !name.startsWith("["))
        {
            // Splits at the first colon, so any later colons stay in the file name.
            return new ScriptLocation(name.substring(0, colon), name.substring(colon + 1), functionName, lineNumber);
        }
        return new ScriptLocation("", name, functionName, lineNumber);
    }

    /**
     * @return the cartridge of the script, "" if unknown
     */
    public String getCartridgeName()
    {
        return cartridgeName;
    }

    /**
     * @return the script file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * @return the function, "" for the script's top level
     */
    public String getFunctionName()
    {
        return functionName;
    }

    /**
     * @return the line
     */
    public int getLineNumber()
    {
        return lineNumber;
    }

    @Override
    public String toString()
    {
        return cartridgeName + ":" + fileName + "#" + lineNumber + (functionName.isEmpty() ? "" : " (" + functionName + ")");
    }
}
