/*
 * Declares the manager contract for file-system staging, registered under REGISTRY_NAME: resolving
 * an editing directory, synchronizing directory trees, aligning and cleaning live directories,
 * copying a code directory and creating unit or site folder structures. Callers get whichever
 * implementation the registry holds.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.io.IOException;

/**
 * Interface definition for File System staging management with the Content API.
 */
public interface StagingFileMgr extends Manager {
	/**
	 * Name of the manager registry entry for legacy support.
	 */
	public static final String REGISTRY_NAME = "StagingFileMgr";
	
	public String resolveEditingDirectory( Domain domainRef, StagingDirectory dirRef );    
    public String resolveEditingDirectory( String editingID );

	public void synchronizeFileSystem(String srcRootDirectory, String targetRootDirectory) throws IOException;
	
	public void synchronizeFileSystem(String targetRootDirectory) throws IOException;
	
	public void synchronizeEditingWithLiveDirectory(String targetLiveRoot, String targetEditingDomainName, StagingDirectory directoryPO, String editingDirPrefix) throws IOException;

	/**
	 * Unlike the synchronize and replicate methods, declares no checked IOException, so callers
	 * need no handler for it.
	 */
	public void cleanupLiveDirectory(String targetLiveRoot, String targetEditingDomainName, StagingDirectory directoryPO);
	
	public String replicateCodeDirectory( String tempDirName ) throws IOException;
	
	public boolean createUnitFileStructure( String rootDirectory, String unitName );
	public boolean createSiteFileStructure( String siteName );
}
