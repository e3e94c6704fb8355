package com.dralelor.beehive.core.internal.file;

import com.dralelor.beehive.core.capi.common.Manager;

/**
 * Gives access to the static file trees of the cartridges: their static content, templates and
 * pipelines.
 */
public interface StaticFileMgr extends Manager
{
    /** Name in the registry. */
    public static final String REGISTRY_NAME = "StaticFileMgr";

    /** root type of the static content of a cartridge (directory "static") */
    public static final int STATIC = 1;

    /** root type of the templates of a cartridge (directory "templates") */
    public static final int TEMPLATES = 2;

    /** root type of the pipelines of a cartridge (directory "pipelines") */
    public static final int PIPELINES = 3;

    /**
     * Returns a root directory of a cartridge.
     *
     * @param cartridgeName the name of the cartridge
     * @param type {@link #STATIC}, {@link #TEMPLATES} or {@link #PIPELINES}
     * @return the root directory
     * @throws NodeNotFoundException if the cartridge or the directory does not exist
     * @throws StaticFileException if the type is unknown
     */
    public DirectoryNode getCartridgeRoot(String cartridgeName, int type) throws NodeNotFoundException, StaticFileException;
}
