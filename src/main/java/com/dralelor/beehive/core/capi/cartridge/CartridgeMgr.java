/*
 * Contract for the manager that is registered under REGISTRY_NAME. It lists, loads and orders
 * cartridges, runs database initialization over a cartridge path and registers pipelets. It also
 * manages code versions, which are directories of cartridges, covering extracting, adding,
 * activating, renaming, deleting and rolling back versions, and it resolves their directories.
 */
package com.dralelor.beehive.core.capi.cartridge;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.dbinit.capi.DBInit;
import com.dralelor.kernel.version.Version;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface CartridgeMgr extends Manager
{
    /**
     * CodeVersion.isActive looks the manager up under this key through NamingMgr.
     */
    final public static String REGISTRY_NAME = "CartridgeMgr";

    Collection<String> getCartridgeNames();

	Collection<Cartridge> getCartridges();
	Collection<String> createCartridgesToLoadIterator();
	/**
	 * Returns those of the given cartridge names that are cartridges to load, in load order;
	 * unknown names are dropped.
	 */
	Iterator<String> createOrderedDependentCartridgeNamesIterator(Iterator<String> cartridgeNames);
    Cartridge getCartridge(String name);
    
    Cartridge loadCartridge(String name, List<String> parents);
    boolean onDBInit(DBInit aDBInit, List<String> aCartridgePath);
    
	void registerPipelets();

	List<String> getDBInitCartridgeNames();
	
    // version management
    
	Collection<CodeVersion>		getCodeVersions();
    CodeVersion                 getActiveCodeVersion();
    CodeVersion                 getCodeVersion(String id);
    Collection<Version>         getApplicableAPIVersions(CodeVersion version);

    File                        getActiveVersionDirectory();
    File                        getVersionDirectory(String id);

    boolean                     extractVersionArchiv(File archiv);
    String                      addVersionDirectory(File directory);
    String                      addVersionDirectory(String id);
    boolean                     deleteCodeVersion(String id);
    boolean                     activateCodeVersion(String id, boolean recycleJVM);
    boolean                     renameCodeVersion(String cv, String newID);
    boolean                     rollbackCodeVersion(boolean recycleJVM);
    
    String                      getCartridgeRootDirectory(String id);
    String                      getCartridgeMainDirectory(String id);
}
