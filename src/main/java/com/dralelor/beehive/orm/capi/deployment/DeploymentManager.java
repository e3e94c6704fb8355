package com.dralelor.beehive.orm.capi.deployment;

import java.io.IOException;

/**
 * Deploys persistent classes.
 */
public interface DeploymentManager
{
    /**
     * Deploys a unit: a persistent class, given by name or as its mapping resource name
     * ("a/b/Order.orm"), or an archive ("core.jar") whose classes are listed, one per line, in the
     * classpath resource "resources/&lt;name&gt;/orm/orm.resource".
     *
     * @param deployment the class, mapping resource or archive name
     * @throws IOException if the class list of an archive cannot be read
     */
    void addDeployment(String deployment) throws IOException;
}
