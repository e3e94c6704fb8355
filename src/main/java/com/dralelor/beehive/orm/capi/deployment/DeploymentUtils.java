package com.dralelor.beehive.orm.capi.deployment;

import java.io.IOException;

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
     * @throws ORMException if the engine is not initialized or a class list cannot be read
     */
    public static void deploy(String[] jarNames)
    {
        DeploymentManager manager = ORMEngine.getInstance().getDeploymentManager();
        // Checked before the loop, so with no manager nothing at all is deployed.
        if (manager == null)
        {
            throw new ORMException("The ORM engine is not initialized");
        }
        for (String jar : jarNames)
        {
            try
            {
                manager.addDeployment(jar);
            }
            catch (IOException ex)
            {
                // The first archive that fails stops the loop; archives deployed before it are not
                // undone here.
                throw new ORMException("Deploying " + jar + " failed: " + ex.getMessage(), ex);
            }
        }
    }
}
