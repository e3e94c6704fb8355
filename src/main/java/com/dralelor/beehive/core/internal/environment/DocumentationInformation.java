package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Holds the location where documentation is fetched, read from configured properties with defaults.
 * The location is conceptually composed of the following .
 * 
 * [protocol]://[host]/[path]
 *
 */
public class DocumentationInformation {

    /** Default host used to get documentation. */
    public static final String DEFAULT_DOCUMENTATION_HOST = "info.docs.example";

    /** Default protocol used to get documentation, defaults to https */
    public static final String DEFAULT_DOCUMENTATION_PROTOCOL = "https";

    /** Defaults to DOC2 when configured as a Sandbox. */
    public static final String DEFAULT_SIG_DOCUMENTATION_PATH = "DOC2";

    /** Defaults to DOC1 when configured as anything other than a Sandbox. */
    public static final String DEFAULT_PIG_DOCUMENTATION_PATH = "DOC1";

    /** Name of the property used to override the host from which the documentation is retrieved. */
    public static final String OVERRIDE_DOCUMENTATION_HOST_PROPERTY = "dralelor.documentation.host";

    /** Name of the property used to override the path at which the documentation is located. */
    public static final String OVERRIDE_DOCUMENTATION_PATH_PROPERTY = "dralelor.documentation.path";

    /** Singleton instance of this class. */
    private static final DocumentationInformation instance = new DocumentationInformation();

    /** Documentation protocol. e.g. http or https */
    private String documentationProtocol;

    /** Documentation host. */
    private String documentationHost;

    /** Documentation path. e.g. DOC1 or DOC2 */
    private String documentationPath;

    /**
     * Reads the host and path properties once; the values are then fixed for the lifetime of the
     * singleton.
     */
    DocumentationInformation() {
        try {

            // Init the protocol and host from host property.
            final URL host = new URL(getPropertyMgr().getProperty(OVERRIDE_DOCUMENTATION_HOST_PROPERTY));
            documentationProtocol = host.getProtocol();
            documentationHost = host.getHost();
        } catch (MalformedURLException e) {
            // Missing or invalid property. Defaulting.
            documentationProtocol = DEFAULT_DOCUMENTATION_PROTOCOL;
            documentationHost = DEFAULT_DOCUMENTATION_HOST;
        }

        // Initialize the path used to retrieve the documentation
        final String pathPropertyValue = getPropertyMgr().getProperty(OVERRIDE_DOCUMENTATION_PATH_PROPERTY);
        // When the path property is blank, sandboxes get DOC2 and every other instance type gets
        // DOC1.
        if (ServerEnvironment.getInstance().getInstanceType() == InstanceType.SANDBOX) {
            documentationPath = StringUtils.isBlank(pathPropertyValue) ? DEFAULT_SIG_DOCUMENTATION_PATH : pathPropertyValue;
        } else {
            documentationPath = StringUtils.isBlank(pathPropertyValue) ? DEFAULT_PIG_DOCUMENTATION_PATH : pathPropertyValue;
        }

    }

    /**
     * The instance is built when the class loads, so PropertyMgr and ServerEnvironment must be
     * usable by then.
     */
    public static DocumentationInformation getInstance() {
        return instance;
    }

    public String getDocumentationProtocol() {
        return this.documentationProtocol;
    }

    public String getDocumentationHost() {
        return this.documentationHost;
    }

    public String getDocumentationPath() {
        return this.documentationPath;
    }

    /**
     * The formatted URL where documentation can be found:
     * [protocol]://[host]/[path]
     *
     * @return a string containing the url.
     */
    public String getDocumentationURL() {
        // Any path in the host property URL is dropped; only its protocol and host are used.
        return documentationProtocol + "://" + documentationHost + "/" + documentationPath;
    }

    private PropertyMgr getPropertyMgr() {
        return PropertyMgr.getInstance();
    }
}
