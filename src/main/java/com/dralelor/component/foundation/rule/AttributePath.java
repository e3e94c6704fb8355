package com.dralelor.component.foundation.rule;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.StatusItem;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import org.apache.commons.lang3.StringUtils;

/**
 * Superclass of all representations of object attribute paths.
 * <p>
 * It holds the raw path, the object type and the attribute it denotes, the attribute definition if known, and a
 * validation status collecting the errors found in the path.
 */
public abstract class AttributePath {

    /** The type name identifying custom attributes. */
    public static final String TYPE_CUSTOM = "custom";

    /** The path seperator character for object path attributes */
    public static final char PATH_SEPARATOR = '.';

    /** The constant for the value type of a yet-unknown attribute. */
    public static final int ATTR_TYPE_UNKNOWN = -1;

    /* Validation status collecting the errors found in the path. */
    private final Status validationStatus = new Status();

    /* Flag determining whether the attribute is custom. */
    private boolean isCustomAttribute = false;

    /* The exact lexical form of the path. */
    private String rawPath = null;

    /* The part of the rawPath describing the object type. */
    private String objectType = null;

    /* The part of the rawPath describing the target attribute. */
    private String attr = null;

    /* Value type of the attribute, used while no attribute definition is set. */
    private int attrType = ATTR_TYPE_UNKNOWN;

    /* The definition of the target attribute, null as long as it is not identified. */
    private ObjectAttributeDefinition attrDef = null;

    /**
     * Accessor returning a text-based (String) representation of the object path.
     * 
     * @return
     *         a text-based (String) representation of the object path
     */
    public abstract String getTextVersion();

    /**
     * Accessor that returns the raw path.
     * 
     * @return
     *         the raw path
     */
    public String getRawObjectPath() {
        return this.rawPath;
    }

    /**
     * Setter for the raw path value.
     * 
     * @param rawPath
     *            the raw path String
     */
    protected void setRawObjectPath(final String rawPath) {
        this.rawPath = rawPath;
    }

    /**
     * Accessor returning the portion of this object path describing the object type.
     * 
     * @return
     *         a String describing the objectType of this object path
     */
    public String getObjectType() {
        return this.objectType;
    }

    /**
     * Protected setter for the object type
     * 
     * @param objectType
     *            the String name of the object type.
     */
    protected void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    /**
     * Accessor returning the portion of this object path describing the target attribute.
     * 
     * @return
     *         a String describing the target attribute of this object path
     */
    public String getAttribute() {
        return this.attr;
    }

    /**
     * Setter for the attribute.
     * 
     * @param attr
     *            the String representation of the attribute.
     */
    protected void setAttribute(final String attr) {
        this.attr = attr;
    }

    /**
     * Simple accessor returning whether a custom attribute (<code>true</code>) is denoted by this path.
     * 
     * @return
     *         whether the target of this path is a custom attribute
     */
    public boolean isCustomAttribute() {
        return this.isCustomAttribute;
    }

    /**
     * Simple setter for the custom attribute flag.
     * 
     * @param customAttributeFlag
     *            information whether the attribute is a custom attribute.
     */
    protected void setCustomAttributeFlag(final boolean customAttributeFlag) {
        this.isCustomAttribute = customAttributeFlag;
    }

    /**
     * Accessor returning the object attribute definition of the target attribute.
     * 
     * @return
     *         the object attribute definition, or <code>null</code> if not set
     */
    public ObjectAttributeDefinition getObjectAttributeDef() {
        return this.attrDef;
    }

    /**
     * Setter for the object attribute definition.
     * 
     * @param attrDef
     *            the meta-data structure describing the target attribute.
     */
    protected void setObjectAttributeDef(final ObjectAttributeDefinition attrDef) {
        this.attrDef = attrDef;
    }

    /**
     * Accessor returning a constant describing the data type of the value for this attribute object path. Taken from
     * the attribute definition if one is set, otherwise the value given by {@link #setAttributeType(int)}.
     * 
     * @return
     *         a constant describing the data type of the value for this attribute object path
     */
    public int getAttributeType() {
        // An attached definition always wins, so a type given by setAttributeType is ignored once
        // a definition is set.
        return (this.attrDef != null) ? this.attrDef.getValueTypeCode() : this.attrType;
    }

    /**
     * Setter for the attribute type, used while no attribute definition is set.
     * 
     * @param attrType
     *            the attribute type.
     */
    public void setAttributeType(final int attrType) {
        this.attrType = attrType;
    }

    /**
     * Simple logical accessor telling whether no validation errors were recorded for this path.
     * 
     * @return
     *         <code>true</code> if the current object path string is valid.
     */
    public boolean isValid() {
        return this.validationStatus.isOK();
    }

    /**
     * Accessor of the status object containing all problems found in the object path.
     * 
     * @return
     *         the status object containing all problems found in the object path
     */
    public Status getValidationStatus() {

        return this.validationStatus;
    }

    /**
     * Adds an error to the {@link Status} instance returned by {@link #getValidationStatus()}.
     * 
     * @param msg
     *            the displayable message describing the occurred error.
     */
    protected void addError(final String msg) {
        // Every error makes isValid() false; errors are only added, never removed.
        this.validationStatus.addItem(new StatusItem(Status.ERROR, msg));
    }

    /*
     * Returns the stripped remainder of the raw path after the given prefix, or null if it is blank or contains a path
     * separator.
     */
    protected static final String extractAttribute(final AttributePath path, final String typeFragment) {

        // StringUtils.substring returns null for a null raw path and an empty string when the
        // prefix is longer than the path; both end up as null below.
        String rawAttr = StringUtils.substring(path.getRawObjectPath(), typeFragment.length());
        // Strip before testing so that a path like "custom. name " yields "name" rather than "
        // name ".
        rawAttr = StringUtils.strip(rawAttr);

        // Only a single remaining segment is accepted; for example a remainder "a.b" is rejected
        // as a nested path.
        if (StringUtils.isBlank(rawAttr) || StringUtils.contains(rawAttr, PATH_SEPARATOR)) {
            return null;
        }

        return rawAttr;
    }

}
