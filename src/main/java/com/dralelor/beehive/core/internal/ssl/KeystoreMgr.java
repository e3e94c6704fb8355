package com.dralelor.beehive.core.internal.ssl;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Watches the key stores in the shared certificates directory: {@link #checkKeystore()} reports
 * certificates that have expired or expire within {@link #WARNING_DAYS} days.
 */
public class KeystoreMgr extends ManagerImpl
{
    /** Name in the registry. */
    public static final String REGISTRY_NAME = "KeystoreMgr";

    /** days before the end of a certificate's validity from which on it is reported */
    public static final int WARNING_DAYS = 30;

    /**
     * Checks the certificates of all key stores (*.jks, *.keystore, *.p12, *.pfx) in the shared
     * certificates directory and logs an error for each expired and a warning for each soon
     * expiring certificate.
     *
     * @return the messages logged, one per problem found
     */
    public List<String> checkKeystore()
    {
        File dir = FileUtils.getDirectoryFromShareDataAsFile("CERTIFICATES_DIR_ENTITY");
        // A missing directory, or one that cannot be listed, gives an empty result and logs
        // nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
        {
            return Collections.emptyList();
        }
        List<String> problems = new ArrayList<String>();
        for (File file : files)
        {
            String type = storeType(file.getName());
            // Directories are skipped even if their names end like a key store. The type comes
            // from the extension only.
            if (file.isFile() && type != null)
            {
                checkStore(file, type, new Date(), problems);
            }
        }
        return problems;
    }

    /**
     * Checks the certificates of one key store; its entries are read without password.
     */
    void checkStore(File file, String type, Date now, List<String> problems)
    {
        try (InputStream in = new FileInputStream(file))
        {
            KeyStore store = KeyStore.getInstance(type);
            // A null password skips the store's integrity check. Only certificates are read here,
            // never keys.
            store.load(in, null);
            // The warning limit is 30 days ahead, which is 2,592,000,000 ms added to now.
            long warnFrom = now.getTime() + TimeUnit.DAYS.toMillis(WARNING_DAYS);
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
            {
                String alias = aliases.nextElement();
                Certificate cert = store.getCertificate(alias);
                if (!(cert instanceof X509Certificate))
                {
                    // Non-X.509 certificates are skipped, and so are aliases without a
                    // certificate, because a null fails instanceof.
                    continue;
                }
                Date notAfter = ((X509Certificate) cert).getNotAfter();
                // Expiry is checked first, so each certificate is reported at most once.
                if (notAfter.before(now))
                {
                    report(LogScope.ERROR, "Certificate '" + alias + "' in key store " + file + " expired on " + notAfter + ".", problems);
                }
                else if (notAfter.getTime() < warnFrom)
                {
                    // With now at day 0, a notAfter on day 29 is warned about. One exactly at day
                    // 30 is not reported.
                    report(LogScope.WARN, "Certificate '" + alias + "' in key store " + file + " expires on " + notAfter + ".", problems);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown format, a password requirement or an I/O error,
            // becomes one error for this store. The remaining stores are still checked.
            report(LogScope.ERROR, "Key store " + file + " cannot be read: " + e.getMessage(), problems);
        }
    }

    private void report(LogScope scope, String message, List<String> problems)
    {
        Logger.log(scope, "core.security", this, "core.StdInfo1", message);
        problems.add(message);
    }

    /**
     * @return the key store type of a file name, or null if it is no key store
     */
    static String storeType(String name)
    {
        // Case is ignored: "Server.P12" gives PKCS12.
        String lower = name.toLowerCase();
        if (lower.endsWith(".jks") || lower.endsWith(".keystore"))
        {
            return "JKS";
        }
        if (lower.endsWith(".p12") || lower.endsWith(".pfx"))
        {
            return "PKCS12";
        }
        return null;
    }
}
