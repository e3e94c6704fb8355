package com.dralelor.beehive.orm.internal.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.deployment.DeploymentManager;

/**
 * Deploys persistent classes into the description manager. A mapping resource name "a/b/X.orm"
 * stands for the class a.b.X. An archive name "x.jar" stands for the
 * class list in the classpath resource "resources/x/orm/orm.resource" (one class name per line, #
 * for comments); a list that is not there deploys nothing. A listed class that cannot be loaded or
 * described is logged and skipped.
 */
public class DeploymentManagerImpl implements DeploymentManager
{
    private static final Logger LOG = Logger.getLogger(DeploymentManagerImpl.class);

    private final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public DeploymentManagerImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    @Override
    public void addDeployment(String deployment) throws IOException
    {
        // "a/b/X.orm" becomes "a.b.X": the four-character suffix is cut off and slashes turn into
        // dots.
        if (deployment.endsWith(".orm"))
        {
            deployClass(deployment.substring(0, deployment.length() - 4).replace('/', '.'));
            return;
        }
        // Any other name that is not a ".jar" is taken to be a class name as it stands.
        if (!deployment.endsWith(".jar"))
        {
            deployClass(deployment);
            return;
        }
        String name = deployment.substring(0, deployment.length() - 4);
        // Only the file name counts: "lib/x.jar" gives "x" and so the resource
        // "resources/x/orm/orm.resource".
        name = name.substring(name.lastIndexOf('/') + 1);
        String resource = "resources/" + name + "/orm/orm.resource";
        // The thread's context class loader is preferred; this class's own loader is used only
        // when it is null.
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
            ? Thread.currentThread().getContextClassLoader() : getClass().getClassLoader();
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null)
        {
            LOG.debug("No class list " + resource + " for " + deployment);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                // Lines are trimmed first, so blank lines and lines whose first non-blank
                // character is # are skipped.
                if (line.length() > 0 && line.charAt(0) != '#')
                {
                    deployClass(line);
                }
            }
        }
    }

    private void deployClass(String className)
    {
        try
        {
            // Deploying a class means looking up its description. A null result means it is not
            // persistent, and that is only logged.
            if (engine.getDescriptionManager().getClassDescription(className) == null)
            {
                LOG.error("Not deployed, no persistent class: " + className);
            }
        }
        catch (ORMException | LinkageError ex)
        {
            // Failures are logged rather than thrown, so one bad entry does not stop the rest of
            // the list.
            LOG.error("Not deployed: " + className + ": " + ex.getMessage());
        }
    }
}
