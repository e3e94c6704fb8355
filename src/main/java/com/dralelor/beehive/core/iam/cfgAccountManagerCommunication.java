package com.dralelor.beehive.core.iam;

import com.dralelor.am.protocols.cfgAccountManagerRpcChannel;
import com.dralelor.am.protocols.token.cfgTokenService;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.iam.protocols.ecom.cfgUserAuthenticator;
import com.dralelor.iam.protocols.ocapi.cfgClientIdentityValidator;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The configuration of the Account Manager authentication sub components.
 */
@Configuration
@Import({cfgAccountManagerRpcChannel.class, cfgUserAuthenticator.class, cfgClientIdentityValidator.class, cfgTokenService.class })
public class cfgAccountManagerCommunication
{
    /**
     * Property with the path to the keystore file.
     */
    private static final String KEYSTORE_PROP = "dralelor.rpc.ssl.keyStore";
    /**
     * Property with the password for the keystore file.
     */
    private static final String PW_PROP = "dralelor.rpc.ssl.keyStorePassword";
    /**
     * Property with the account manager endpoint address.
     */
    private static final String AMSVC_URL_PROP = "soa.rpc.amsvc";
    /**
     * Default keystore file - if no keystore file is configured, we default to this file.
     */
    private static final String DEFAULT_KEYSTORE_FILE = "core-rpc.jks";
    /**
     * The fallback directory of the pod certificates.
     */
    private static final String POD_CERT_DIR = "/build/certificates";

    /**
     * Creates the AccountManager endpoint address.
     *
     * @return the bean.
     */
    @Bean(name="amsvc.url")
    public String getAccountManagerUrl()
    {
        return ServerEnvironment.getInstance().getProperty(AMSVC_URL_PROP);
    }

    /**
     * Creates the KeyStore password.
     *
     * @return the bean.
     */
    @Bean(name="amsvc.keystorePassword")
    public String getKeyStorePassword()
    {
        String keystorePassword = ServerEnvironment.getInstance().getProperty(PW_PROP);

        // A blank password yields a null bean value after logging; consumers of this bean must
        // accept null.
        if (StringUtils.isBlank(keystorePassword)) {
            Logger.log(LogScope.ERROR, "core", this, "core.MissingKeyStorePassword", PW_PROP);
            return null;
        }
        return keystorePassword;
    }

    /**
     * Creates the KeyStore file path bean.
     *
     * @return the bean.
     */
    @Bean(name="amsvc.keystoreFile")
    public String getKeyStoreFile()
    {
        File certDir, keyStoreFile;
        
        String keystoreName = ServerEnvironment.getInstance().getProperty(KEYSTORE_PROP);
        // A missing property falls back to the default file name but is still logged as an error.
        if (StringUtils.isBlank(keystoreName)) {
            Logger.log(LogScope.ERROR, "core", this, "core.MissingKeyStoreFileName", KEYSTORE_PROP, DEFAULT_KEYSTORE_FILE);
            keystoreName = DEFAULT_KEYSTORE_FILE;
        }

        certDir = FileUtils.getDirectoryFromShareDataAsFile("CERTIFICATES_DIR_ENTITY");
        keyStoreFile = new File(certDir, keystoreName);

        // Lookup order is the shared certificates directory first, then the fixed pod directory; a
        // directory with the same name does not count as a keystore.
        if (!keyStoreFile.exists() || !keyStoreFile.isFile()) {
            Logger.log(LogScope.INFO, "core", this, "core.MissingKeyStoreFileFallback", keystoreName, certDir.getAbsolutePath());
            certDir = new File(POD_CERT_DIR);
            keyStoreFile = new File(certDir, keystoreName);

            if (!keyStoreFile.exists() || !keyStoreFile.isFile()) {
                Logger.log(LogScope.ERROR, "core", this, "core.MissingKeyStoreFile", keystoreName, certDir.getAbsolutePath());
                // Null is returned when the file exists in neither place, so the bean value can be
                // null.
                return null;
            }
        }
        return keyStoreFile.getAbsolutePath();
    }
}
