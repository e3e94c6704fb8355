/*
 * Enumerates the named resource types, each with a flag telling whether it must be present on an
 * instance for an initial export or re-stage to succeed. Only the three credit-card encryption
 * constants pass false; all others use the no-argument constructor and get true.
 * Resource.getResourceTypeNature and getResourceType look names up in this enum.
 */
package com.dralelor.beehive.core.internal.resource;

public enum NamedResources implements Resources {
    CREDIT_CARD_ENCRYPTION_KEYMGR(false),
    CREDIT_CARD_ENCRYPTION_KEYHISTORY(false),
    CREDIT_CARD_ENCRYPTION_KEYSTORAGE(false),
    METADATA,
    CUSTOMERGROUP,
    PAYMENTPROCESSOR,
    PAYMENTMETHOD,
    PREFERENCE,
    SEARCHINDEX,
    SHIPPINGMETHOD,
    SHORTLINK,
    JOBCONFIGURATION,
    TAX,
    TESTRESOURCE,
    SOURCECODE,
    RECOMMENDATION,
    FILESYSTEM,
    STAGING,
    SSH_FINGERPRINT,
    ACSERVERSIDEEVENTS,
    DOMAIN_DELETION,
    DOMAIN_IMPORT;

    /**
     * true if the resource needs to be present on instance for an initial export/re-stage to
     * succeed.
     */
    private boolean requiredForInitialStaging;

    private NamedResources(boolean requiredForInitialStaging) {
        this.requiredForInitialStaging = requiredForInitialStaging;
    }
    
    private NamedResources() {
        this(true);
    }

    public boolean isRequiredForInitialStaging() {
        return requiredForInitialStaging;
    }
}
