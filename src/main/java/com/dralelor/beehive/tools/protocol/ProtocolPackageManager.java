package com.dralelor.beehive.tools.protocol;

/** Manages Registration of the "classpath:" protocol handler */
public class ProtocolPackageManager {
    public static final String protocolProperty = "java.protocol.handler.pkgs";

    /**
     * This is the name of the package in which the "classpath:" protocol
     * handler is to be found.
     */
    private static final String protocolPkg = "com.dralelor.beehive.tools.protocol" ;

    /** Registers the classpath protocol handler in the system */
    public static synchronized void install() {
        addProtocolPackage(protocolPkg);
    }

    /** Adds a package to the protocol package list */
    public static synchronized void addProtocolPackage(String protocolPackage) {
        // Returning early keeps repeated calls from appending the same package twice to the
        // property.
        if (protocolPackageDefined(protocolPackage))
            return ;
        String newProtocolPkgs = null ;
        String currentProtocolPkgs = System.getProperty(protocolProperty);
        if (currentProtocolPkgs == null)
            newProtocolPkgs = protocolPackage;
        else
            newProtocolPkgs = currentProtocolPkgs + '|' + protocolPackage ;
        System.setProperty(protocolProperty, newProtocolPkgs);
    }

    /**
     * Checks whether a specified package is registered in the
     * "java.protocol.handler.pkgs" property
     */
    public static synchronized boolean protocolPackageDefined(String protocolPackage) {
        String propertyContent = System.getProperty(protocolProperty);
        if (propertyContent == null)
            return false;
        final int length = propertyContent.length() ;
        int pkgbeg = 0 ;
        int pkgend ;
        while (pkgbeg < length) {
            // Each entry runs up to the next '|' or to the end of the string, and is compared
            // whole, so "a.b" does not match "a.bc".
            pkgend = propertyContent.indexOf('|', pkgbeg);
            if (pkgend == -1)
                pkgend = length ;
            if (protocolPackage.equals(propertyContent.substring(pkgbeg, pkgend)))
                return true ;
            // Skipping past the separator also steps over an empty entry left by "||" or a leading
            // '|'.
            pkgbeg = pkgend + 1 ;
        }
        return false ;
    }
}
