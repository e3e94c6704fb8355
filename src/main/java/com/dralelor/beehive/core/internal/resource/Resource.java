/*
 * Identifies a lockable resource by a lower-cased, "/"-separated path: resource type names first,
 * then the alternative UIDs of owning objects, then optionally an instance UUID. Each constructor
 * checks its arguments and hands them to buildResourcePath, which builds the ResourcePathNode list
 * and caches the joined string. equals and hashCode compare that cached string, so two resources
 * with the same path count as the same. fromDBString rebuilds a resource from a stored path, and
 * lock type, lock policy, owner and steal flag are mutable settings with defaults TRANSIENT,
 * READLOCK and true.
 */
package com.dralelor.beehive.core.internal.resource;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.lockmanager.Policy;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class Resource {
    /**
     * Return values of getResourceTypeNature: the name was found in SystemResources, in
     * NamedResources, or in neither.
     */
    public static final int RESOURCE_TYPE_SYSTEM = 1;
    public static final int RESOURCE_TYPE_NAMED = 2;
    public static final int RESOURCE_TYPE_CUSTOM = 3;

    /**
     * Nodes in path order; each node also records the id of the node before it.
     */
    private ArrayList<ResourcePathNode> resourcePath;

    /**
     * Cached joined path, set at the end of buildResourcePath and in fromDBString. equals and
     * hashCode rely on it.
     */
    private String resourcePathString = null;
    /**
     * Only set when an instance is given; it holds the instance's alternative UID as returned, not
     * lower-cased.
     */
    private String resourceName = null;
    private String resourceOwner = null;
    private String resourceOwnerDomainID = null;

    private boolean stealResource = true;

    private LockType resourceLockType = LockType.TRANSIENT;
    private Policy resourceLockPolicy = Policy.READLOCK;

    /**
     * Leaves resourcePath null, which makes toResourcePath return null, so fromDBString fills in
     * both the path and the cache right after.
     */
    private Resource() {
        // used by fromDBString.
    }

    /**
     * Build a resource.
     */
    public Resource(Resources resourceType, Organization organization)
            throws IllegalArgumentException {
        if (organization == null || resourceType == null) {
            throw new IllegalArgumentException("org or resourceType argument is null!");
        }
        // The type goes first and the organization second; METADATA with an organization UID
        // "Org1" gives "metadata/org1".
        final ArrayList<ExtensibleObject> resources = new ArrayList<ExtensibleObject>(1);
        resources.add(organization);
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceType.name());
        buildResourcePath(resources, resourceTypes, null);
    }

    /**
     * Build a resource.
     */
    public Resource(Resources resourceType, Domain site) throws IllegalArgumentException {
        if (site == null || resourceType == null) {
            throw new IllegalArgumentException("site or resourceType is null!");
        }
        // Path is type, organization, site; a site without an organization is rejected rather than
        // given a shorter path.
        final Organization org = site.getOrganization();
        if (org == null) {
            throw new IllegalArgumentException("organization is null!");
        }
        final ArrayList<ExtensibleObject> resources = new ArrayList<ExtensibleObject>(2);
        resources.add(org);
        resources.add(site);
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceType.name());
        buildResourcePath(resources, resourceTypes, null);
    }

    /**
     * Build a resource.
     * 
     * @param resourceType will be converted to a string with resourceType.name().
     */
    public Resource(Resources resourceType) throws IllegalArgumentException {
        if (resourceType == null) {
            throw new IllegalArgumentException("resourceType argument is null!");
        }
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceType.name());
        // Single-node path, for example TAX gives "tax".
        buildResourcePath(null, resourceTypes, null);
    }

    /**
     * Build a resource.
     * Resource type is derived from the object type definition class id.
     * if object is not known via type manager, use the class name.
     */
    public Resource(ExtensibleObject instance) throws IllegalArgumentException {
        if (instance == null) {
            throw new IllegalArgumentException("instance is null!");
        }
        final ArrayList<ExtensibleObject> resources = new ArrayList<ExtensibleObject>(2);
        // The organization is optional, but the domain is always added, and buildResourcePath
        // calls getAlternativeUID on it, so the instance's domain must be non-null.
        final Organization org = instance.getOrganization();
        if (org != null) {
            resources.add(org);
        }
        resources.add(instance.getDomain());
        final ObjectTypeDefinition objectTypeDefinition = instance.getObjectTypeDefinition();
        String resourceType = null;
        if (objectTypeDefinition != null) {
            // Uses the object class from the type definition when there is one, otherwise the Java
            // class name, which the nodes lower-case, so "com.x.Foo" becomes "com.x.foo".
            resourceType = LegacyUtils.safeGet(objectTypeDefinition.getObjectClass());
        } else {
            resourceType = instance.getClass().getName();
        }
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceType);
        buildResourcePath(resources, resourceTypes, instance);
    }

    /**
     * Build a resource.
     * Resource type is derived from the object type definition class id.
     * if object is not known via type manager, use the class name.
     */
    public Resource(Domain site, ExtensibleObject instance) throws IllegalArgumentException {
        if (site == null || instance == null) {
            throw new IllegalArgumentException("site or instance is null!");
        }
        final Organization siteOrg = site.getOrganization();
        final Organization org = instance.getOrganization();
        // The mismatch check only applies when the instance has an organization; if it has none,
        // neither organization is added and the path holds only the type, the site and the
        // instance UUID.
        if (org != null && !org.equals(siteOrg)) {
            throw new IllegalArgumentException(
                    "site organization is not the same as instance organization!");
        }
        final ArrayList<ExtensibleObject> resources = new ArrayList<ExtensibleObject>(2);
        if (org != null) {
            resources.add(org);
        }
        resources.add(site);
        final ObjectTypeDefinition objectTypeDefinition = instance.getObjectTypeDefinition();
        String resourceType = null;
        if (objectTypeDefinition != null) {
            resourceType = LegacyUtils.safeGet(objectTypeDefinition.getObjectClass());
        } else {
            resourceType = instance.getClass().getName();
        }
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceType);
        buildResourcePath(resources, resourceTypes, instance);
    }

    /**
     * Build a resource.
     * Resource type is taken from the resourceType argument if not null.
     * If resourceType is null, then the resource type is derived from the
     * object type definition class id. If the object is not known via
     * type manager, use the class name.
     */
    public Resource(SystemResources resourceType, ExtensibleObject instance) {
        if (instance == null) {
            throw new IllegalArgumentException("instance is null!");
        }
        final ArrayList<ExtensibleObject> resources = new ArrayList<ExtensibleObject>(2);
        final Organization org = instance.getOrganization();
        if (org != null) {
            resources.add(org);
        }
        resources.add(instance.getDomain());
        String resourceTypeName = null;
        // An explicit system resource type wins; the type is only derived from the instance when
        // resourceType is null.
        if (resourceType != null) {
            resourceTypeName = resourceType.name();
        } else {
            final ObjectTypeDefinition objectTypeDefinition = instance.getObjectTypeDefinition();
            if (objectTypeDefinition != null) {
                resourceTypeName = LegacyUtils.safeGet(objectTypeDefinition.getObjectClass());
            } else {
                resourceTypeName = instance.getClass().getName();
            }
        }
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        resourceTypes.add(resourceTypeName);
        buildResourcePath(resources, resourceTypes, instance);
    }

    /**
     * Build a system wide resource.
     * 
     * @param namedResource a named resource
     * @throws IllegalArgumentException if namedResource is null
     */
    public Resource(String namedResource) throws IllegalArgumentException {
        if (namedResource == null) {
            throw new IllegalArgumentException("namedResource argument is null!");
        }

        // building up resource hierarchy.
        final ArrayList<String> resourceTypes = new ArrayList<String>(1);
        // The whole string becomes one node, so a value containing "/" stays a single element here
        // but would be split by fromDBString on a round trip.
        resourceTypes.add(namedResource);
        buildResourcePath(null, resourceTypes, null);
    }

    /**
     * General resource constructor.
     * @param pathElements the path segments
     * @throws IllegalArgumentException
     */
    public Resource(List<String> pathElements) throws IllegalArgumentException {
        if (pathElements == null || pathElements.isEmpty()) {
            throw new IllegalArgumentException("pathElements argument is null or empty!");
        }
        // Each element becomes one node in list order, with no objects and no instance.
        buildResourcePath(null, pathElements, null);
    }

    /**
     * General resource constructor.
     * @param resources the resources
     * @param pathElements the path segments
     * @throws IllegalArgumentException
     */
    public Resource(List<ExtensibleObject> resources, List<String> pathElements)
            throws IllegalArgumentException {
        if (resources == null || resources.isEmpty()) {
            throw new IllegalArgumentException("resources argument is null or empty!");
        }
        if (pathElements == null || pathElements.isEmpty()) {
            throw new IllegalArgumentException("pathElements argument is null or empty!");
        }
        // The path elements come first and the objects' alternative UIDs follow them, matching the
        // order of the other constructors.
        buildResourcePath(resources, pathElements, null);
    }

    /**
     * Returns every prefix of the path, shortest first; nodes tax, org1, site1 give ["tax",
     * "tax/org1", "tax/org1/site1"].
     */
    public List<String> getResourceHierarchy() {
        final ArrayList<String> resourceStrings = new ArrayList<String>();
        final StringBuilder resourceString = new StringBuilder();
        for (final Iterator<ResourcePathNode> iterator = resourcePath.iterator(); iterator.hasNext();) {
            final ResourcePathNode pathElement = iterator.next();
            resourceString.append(pathElement.toResourcePathElement());
            resourceStrings.add(resourceString.toString());
            if (iterator.hasNext()) {
                resourceString.append(getResourcePathSeparator());
            }
        }
        return resourceStrings;
    }

    /**
     * Returns the cached string when set, otherwise joins the node ids with the separator.
     */
    public String toResourcePath() {
        if (resourcePath == null) {
            return null;
        }
        if (resourcePathString != null) {
            return resourcePathString;
        }
        final StringBuilder path = new StringBuilder();
        for (final Iterator<ResourcePathNode> iterator = resourcePath.iterator(); iterator.hasNext();) {
            final ResourcePathNode pathElement = iterator.next();
            path.append(pathElement.toResourcePathElement());
            if (iterator.hasNext()) {
                path.append(getResourcePathSeparator());
            }
        }
        return path.toString();
    }

    public String toDBString() {
        return toResourcePath();
    }

    public static Resource fromDBString(String dbString) {

        final Resource resource = new Resource();

        // Pattern.quote makes the separator match literally. String.split drops trailing empty
        // strings, so "tax/org1/" gives two nodes, while a leading "/" gives an empty first node.
        final String[] pathElements = dbString.split(Pattern.quote(getResourcePathSeparator()));
        String previousId = null;
        resource.resourcePath = new ArrayList<ResourcePathNode>();
        for (String pathElement : pathElements) {
            // The node constructor lower-cases each id, so a stored "Tax/Org1" reads back as
            // "tax/org1".
            resource.resourcePath.add(new ResourcePathNode(pathElement, previousId));
            previousId = pathElement;
        }

        // Sets the cache so equals and hashCode behave as they do for constructed resources.
        resource.resourcePathString = resource.toResourcePath();

        return resource;
    }

    public static final String getResourcePathSeparator() {
        return ResourcePathNode.PATH_SEPARATOR;
    }

    private void buildResourcePath(List<ExtensibleObject> resources, List<String> resourceTypes,
            ExtensibleObject instance) throws IllegalArgumentException {
        // Types go in before objects and the instance UUID goes last; previousId carries the raw
        // id of the last node added, and the node lower-cases it as its parent.
        resourcePath = new ArrayList<ResourcePathNode>();
        String previousId = null;
        if (resourceTypes != null && !resourceTypes.isEmpty()) {
            for (String resourceType : resourceTypes) {
                resourcePath.add(new ResourcePathNode(resourceType, previousId));
                previousId = resourceType;
            }
        }
        if (resources != null && !resources.isEmpty()) {
            for (ExtensibleObject resource : resources) {
                resourcePath.add(new ResourcePathNode(resource.getAlternativeUID(), previousId));
                previousId = resource.getAlternativeUID();
            }
        }
        if (instance != null) {
            final ResourcePathNode rpn = new ResourcePathNode(instance.getUUID(), previousId);
            resourcePath.add(rpn);
            // The path node uses the instance's UUID, while resourceName keeps its alternative
            // UID.
            resourceName = instance.getAlternativeUID();
        }
        // The cache is still null on this freshly built object, so this call computes the join
        // rather than returning a stale value.
        resourcePathString = this.toResourcePath();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof Resource)) {
            return false;
        }
        final Resource otherResource = (Resource) obj;
        // Paths are lower-cased, so resources built from "Tax" and "tax" are equal. With no cached
        // path, the object falls back to identity, and hashCode follows the same split, so the two
        // stay consistent.
        if (resourcePathString != null) {
            return resourcePathString.equals(otherResource.resourcePathString);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        if (resourcePathString != null) {
            return resourcePathString.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public String toString() {
        return toResourcePath();
    }

    public String getResourcePath() {
        return toResourcePath();
    }

    public String getResourceOwner() {
        return resourceOwner;
    }

    public void setResourceOwner(String resourceOwner) {
        this.resourceOwner = resourceOwner;
    }

    public LockType getResourceLockType() {
        return resourceLockType;
    }

    public void setResourceLockType(LockType resourceLockType) {
        this.resourceLockType = resourceLockType;
    }

    public Policy getResourceLockPolicy() {
        return resourceLockPolicy;
    }

    public void setResourceLockPolicy(Policy resourceLockPolicy) {
        this.resourceLockPolicy = resourceLockPolicy;
    }

    public String getResourceOwnerDomainID() {
        return resourceOwnerDomainID;
    }

    public void setResourceOwnerDomainID(String resourceOwnerDomainID) {
        this.resourceOwnerDomainID = resourceOwnerDomainID;
    }

    /**
     * Tries SystemResources first, then NamedResources. Enum.valueOf is case-sensitive, so a name
     * in neither enum, including one in the wrong case, gives CUSTOM. A null name makes valueOf
     * throw NullPointerException, which is not caught here.
     */
    public static int getResourceTypeNature(String resourceTypeName) {
        try {
            SystemResources.valueOf(resourceTypeName);
        } catch (IllegalArgumentException e) {
            try {
                NamedResources.valueOf(resourceTypeName);
            } catch (IllegalArgumentException e1) {
                return RESOURCE_TYPE_CUSTOM;
            }
            return RESOURCE_TYPE_NAMED;
        }
        return RESOURCE_TYPE_SYSTEM;
    }

    /**
     * Returns null for custom types; the name is looked up a second time to get the enum constant
     * itself.
     */
    public static Resources getResourceType(String resourceTypeName) {
        final int resourceTypeNature = getResourceTypeNature(resourceTypeName);
        if (resourceTypeNature == RESOURCE_TYPE_SYSTEM) {
            return SystemResources.valueOf(resourceTypeName);
        } else if (resourceTypeNature == RESOURCE_TYPE_NAMED) {
            return NamedResources.valueOf(resourceTypeName);
        }
        return null;
    }

    public String getResourceName() {
        return resourceName;
    }

    public boolean stealResource() {
        return stealResource;
    }

    public void setStealResource(boolean stealResource) {
        this.stealResource = stealResource;
    }

}
