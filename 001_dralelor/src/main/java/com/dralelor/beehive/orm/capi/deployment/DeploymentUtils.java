package com.dralelor.beehive.orm.capi.deployment;

import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * Deploys archives of persistent classes through the engine's deployment manager.
 */
public final class DeploymentUtils
{
    private DeploymentUtils()
    {
    }

    /**
     * Deploys archives.
     *
     * @param jarNames the archive names, e.g. "core.jar"
     * @throws ORMException if the engine is not initialized
     */
    public static void deploy(String[] jarNames)
    {
        DeploymentManager manager = ORMEngine.getInstance().getDeploymentManager();
        if (manager == null)
        {
            throw new ORMException("The ORM engine is not initialized");
        }
        for (String jar : jarNames)
        {
            manager.addDeployment(jar);
        }
    }
}
