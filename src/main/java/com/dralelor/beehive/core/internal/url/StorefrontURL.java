package com.dralelor.beehive.core.internal.url;

/**
 * POJO for containing the storefront url configuration changes.
 */
public class StorefrontURL {

    /**
     * Immutable; all fields are set once in the constructor and are not checked for null.
     */
    private final String key;
    private final String value;
    private final String locale;
    private final StorefrontURLType type;

    /**
     * Constructor
     *
     * @param key storefront url alias
     * @param value storefront real url.
     * @param locale locale of the url
     * @param type storefront url type (pipeline based or category based)
     */
    public StorefrontURL(String key, String value, String locale, StorefrontURLType type) {
        this.key = key;
        this.value = value;
        this.locale = locale;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLocale() {
        return locale;
    }

    public StorefrontURLType getType() {
        return type;
    }
}
