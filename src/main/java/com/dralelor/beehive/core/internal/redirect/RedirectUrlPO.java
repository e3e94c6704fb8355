package com.dralelor.beehive.core.internal.redirect;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Every attribute below is audited, so any change to it produces an audit entry under the ID and
 * path built in this class.
 */
@ORMClass(factoryClass = RedirectUrlPOFactory.class, audited = true)
public class RedirectUrlPO extends PersistentObjectPO implements RedirectUrl {
    
    @ORMAttribute(audited = true)
    public static AttributeAccessor<Integer> redirecttype;
    @ORMAttribute(columnType = "VARCHAR(2048)", audited = true)
    public static AttributeAccessor<String> uri;
    @ORMAttribute(columnType = "VARCHAR(256)", audited = true)
    public static AttributeAccessor<String> sourceid;
    @ORMAttribute(audited = true)
    public static AttributeAccessor<Integer> sourcetype;
    @ORMAttribute(columnType = "VARCHAR(256)", audited = true)
    public static AttributeAccessor<String> destinationid;
    @ORMAttribute(audited = true)
    public static AttributeAccessor<Integer> destinationtype;
    @ORMAttribute(columnType = "VARCHAR(2048)", audited = true)
    public static AttributeAccessor<String> destinationurl;
    @ORMAttribute(defaultValue = "301", audited = true)
    public static AttributeAccessor<Integer> statuscode;
    @ORMAttribute(defaultValue = "1", audited = true)
    public static AttributeAccessor<Boolean> enabled;
    @ORMAttribute(audited = true)
    public static AttributeAccessor<Integer> priority;
    @ORMAttribute(columnType = "VARCHAR(256)", audited = true)
    public static AttributeAccessor<String> productcategoryid;
    @ORMAttribute(columnType = "VARCHAR(2048)", audited = true)
    public static AttributeAccessor<String> additionalparams;
    /**
     * createdBy and lastModifiedBy have no ORMAttribute annotation, unlike the fields above.
     */
    public static AttributeAccessor<String> createdBy;
    public static AttributeAccessor<String> lastModifiedBy;

    /**
     * {@inheritDoc}
     * <p>
     * The audit ID is the URI if one is set, otherwise it is built from the source type and the source ID.
     */
    protected String createAuditID() {
        StringBuilder sb = new StringBuilder(64);
        String uri = getUri();
        // A blank URI, meaning null, empty or whitespace only, selects the source-based ID, for
        // example source type 1 with source ID "abc" gives "Product-abc".
        if (StringUtils.isBlank(uri)) {
            // build audit ID for specific rule redirect URLs
            switch (getSourceType()) {
                case 0: { sb.append("Category"); break; }
                case 1: { sb.append("Product"); break; }
                case 2: { sb.append("Content"); break; }
                // Source types other than 0, 1 and 2 still yield an ID, prefixed "Unknown", so the
                // audit ID is never built from the source ID alone.
                default: { sb.append("Unknown"); break; }
            }
            // A null source ID is appended as the text "null".
            sb.append('-').append(getSourceId());
        } else {
            sb.append(uri);
        }
        return sb.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    protected List<AuditPath> createAuditPaths() {
        Domain d = getDomain();
        // Without a domain no site name can be resolved, so the object is audited with an empty
        // path list.
        if (d != null) {
            String siteid = AuditUtils.getSiteName(d.getDomainName());
            // The numbers pair with the site ID, the fixed "Storefront" label and this object's
            // audit ID to form the path levels.
            return AuditUtils.createAuditPath(1200, siteid, 1800, "Storefront", 1804, getAuditID());
        }
        return AuditUtils.createEmptyAuditPathList();
    }

    /**
     * Returns the type of redirect the rule holds.
     *
     * @return the redirect type
     */
    public int getRedirectType() {
        Integer val = redirecttype.get(this);
        // A missing redirect type is reported as 0, as a missing destination type is.
        return val != null ? val.intValue() : 0;
    }

    /**
     * Sets the type of redirect the rule holds.
     *
     * @param aRedirectType
     *            the redirect type to set
     */
    public void setRedirectType(int aRedirectType) {
        redirecttype.set(this, aRedirectType);
    }

    /**
     * @return the ID of the destination
     */
    public String getDestinationId() {
        return destinationid.get(this);
    }

    /**
     * @param aValue
     *            the destination ID to set
     */
    public void setDestinationId(String aValue) {
        destinationid.set(this, aValue);
    }

    
    /**
     * Returns the destination of redirects as catalog object type
     *
     * @return the destination type
     */
    public int getDestinationType() {
        Integer val = destinationtype.get(this);
        // A missing destination type is reported as 0.
        return val != null ? val.intValue() : 0;
    }
    
    /**
     * @return the destination URL
     */
    public String getDestinationUrl() {
        return destinationurl.get(this);
    }

    /**
     * @param aValue
     *            the destination URL to set
     */
    public void setDestinationUrl(String aValue) {
        destinationurl.set(this, aValue);
    }
    
    /**
     * @return the status code to be returned by HTTP request
     */
    public int getStatusCode() {
        // Unboxing throws a NullPointerException if no status code is stored.
        return statuscode.get(this);
    }

    /**
     * @param aValue
     *            the status code to be returned by HTTP request
     */
    public void setStatusCode(int aValue) {
        statuscode.set(this, aValue);
    }

    /**
     * Sets the destination of redirects as catalog object type
     *
     * @param aValue
     *            the destination type
     */
    public void setDestinationType(int aValue) {
        destinationtype.set(this, aValue);
    }

    
    /**
     *  @return the ID of the source object
     */
    public String getSourceId() {
        return sourceid.get(this);
    }

    /**
     * @param aValue
     *            the source ID to set
     */
    public void setSourceId(String aValue) {
        sourceid.set(this, aValue);
    }

    /**
     * Type of the source item - can be category, product or content
     *
     * @return the type of the source item
     */
    public int getSourceType() {
        // Unboxing throws a NullPointerException if no source type is stored, as with URI-based
        // rules that never set one.
        return sourcetype.get(this);
    }

    /**
     * Type of the source item - can be category, product or content
     *
     * @param aValue
     *            the type of source item
     */
    public void setSourceType(int aValue) {
        sourcetype.set(this, aValue);
    }

    
    /**
     * @return the URL that can be addressed directly
     */
    public String getUri() {
        return uri.get(this);
    }

    /**
     * @param aValue
     *            the external URL to set
     */
    public void setUri(String aValue) {
        uri.set(this, aValue);
    }

    /**
     * @return <code>True</code> if this rule is enabled, or <code>False</code> otherwise
     */
    public boolean isEnabled() {
        // The column defaults to 1, so a rule created without an explicit flag reads back as
        // enabled.
        return enabled.get(this);
    }

    /**
     * @param aValue
     *            the enabled flag to set
     */
    public void setEnabled(boolean aValue) {
        enabled.set(this, aValue);
    }

    /**
     * @return the priority of this rule, or -1 if none is set.
     */
    public int getPriority() {
        Integer val = priority.get(this);
        // A missing priority is reported as -1, which distinguishes it from an explicit 0.
        return val != null ? val.intValue() : -1;
    }

    /**
     * @param aValue
     *            the priority to set
     */
    public void setPriority(int aValue) {
        priority.set(this, aValue);
    }

    /**
     * @return the product category id related to this rule.
     */
    public String getProductCategoryId() {
        return productcategoryid.get(this);
    }

    /**
     * @param aValue
     *            the product category ID to set
     */
    public void setProductCategoryId(String aValue) {
        productcategoryid.set(this, aValue);
    }

    /**
     * @return the additional attributes of this rule.
     */
    public String getAdditionalParams() {
        return additionalparams.get(this);
    }

    /**
     * @param pAdditionalParams
     *            the additional parameters to set
     */
    public void setAdditionalParams(String pAdditionalParams) {
        additionalparams.set(this, pAdditionalParams);
    }

    /**
     * Returns the name of the person who was the last to modify this redirect rule.
     *
     * @return the name of the person who was the last to modify this redirect rule.
     */
    public String getLastModifiedBy() {
        return lastModifiedBy.get(this);
    }

    /**
     * Sets the name of the person who was the last to modify this redirect rule.
     *
     * @param aValue
     *            the name of the person who was the last to modify this redirect rule.
     */
    public void setLastModifiedBy(String aValue) {
        lastModifiedBy.set(this, aValue);
    }

    /**
     * Returns the name of the person who created this redirect rule.
     *
     * @return the name of the person who created this redirect rule.
     */
    public String getCreatedBy() {
        return createdBy.get(this);
    }

    /**
     * Sets the name of the person who created this redirect rule.
     *
     * @param aValue
     *            the name of the person who created this redirect rule.
     */
    public void setCreatedBy(String aValue) {
        createdBy.set(this, aValue);
    }
}
