/*
 * Represents one element of a Resource path: it stores its own id and its parent's id, both
 * lower-cased, and renders itself as its own id. Resource joins these elements with
 * PATH_SEPARATOR.
 */
package com.dralelor.beehive.core.internal.resource;

public class ResourcePathNode {
    protected static final String PATH_SEPARATOR = "/";

    private String parentResourceId;
    private String resourceId;

    public ResourcePathNode(String resourceId, String parentId) {
        // A null id stays null instead of being lower-cased.
        if (parentId != null) {
            this.parentResourceId = parentId.toLowerCase();
        }
        if (resourceId != null) {
            this.resourceId = resourceId.toLowerCase();
        }
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getParentResourceId() {
        return parentResourceId;
    }

    public String toResourcePathElement() {
        return getResourceId();
    }

    public String toDBString() {
        final StringBuilder dbResourcePathNodeString = new StringBuilder();
        return dbResourcePathNodeString.toString();
    }
}
