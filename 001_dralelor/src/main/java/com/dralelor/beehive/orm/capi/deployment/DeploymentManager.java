package com.dralelor.beehive.orm.capi.deployment;

/**
 * Deploys persistent classes.
 */
public interface DeploymentManager
{
    /**
     * Deploys a unit: a persistent class name, or an archive name ("core.jar") whose classes are
     * listed, one per line, in the classpath resource "resources/&lt;name&gt;/orm/orm.resource".
     *
     * @param deployment the class or archive name
     */
    void addDeployment(String deployment);
}
