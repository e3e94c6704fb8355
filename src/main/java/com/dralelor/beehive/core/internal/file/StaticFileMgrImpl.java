/*
 * Finds a cartridge's static, template or pipeline root by asking the CartridgeMgr registered in
 * NamingMgr for the cartridge's main directory, then checking that the subdirectory for the given
 * type exists.
 */
package com.dralelor.beehive.core.internal.file;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.File;

/**
 * Implementation of {@link StaticFileMgr} on the main directories of the loaded cartridges.
 */
public class StaticFileMgrImpl extends ManagerImpl implements StaticFileMgr
{
    /** directory names of the root types, indexed by type */
    private static final String[] ROOT_DIRECTORIES = { null, "static", "templates", "pipelines" };

    /**
     * @see StaticFileMgr#getCartridgeRoot(String, int)
     */
    @Override
    public DirectoryNode getCartridgeRoot(String cartridgeName, int type) throws NodeNotFoundException, StaticFileException
    {
        // ROOT_DIRECTORIES holds null at index 0, so types 1 to 3 index it directly; type 0 or 4
        // is rejected here before the array is read.
        if (type < STATIC || type >= ROOT_DIRECTORIES.length)
        {
            throw new StaticFileException("Unknown static file root type: " + type);
        }
        CartridgeMgr cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
        // A null name skips the lookup and, like a null main directory, is reported as a missing
        // cartridge.
        String mainDirectory = cartridgeName == null ? null : cartridgeMgr.getCartridgeMainDirectory(cartridgeName);
        if (mainDirectory == null)
        {
            throw new NodeNotFoundException("No cartridge '" + cartridgeName + "'");
        }
        File root = new File(mainDirectory, ROOT_DIRECTORIES[type]);
        // A cartridge without, say, a "pipelines" directory gets NodeNotFoundException instead of
        // a node on a missing path.
        if (!root.isDirectory())
        {
            throw new NodeNotFoundException("No directory " + root);
        }
        return new DirectoryNode(root);
    }
}
