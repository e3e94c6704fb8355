package com.dralelor.beehive.orm.capi.audit;

import java.util.ArrayList;
import java.util.List;

import com.dralelor.beehive.orm.capi.common.ORMObject;

/**
 * Where an audited object stands: a namespace (type and ID) and a path of elements (type and audit
 * ID) from the top-level object down to the object. Levels count from 1; a negative level counts
 * from the end (-1 is the last element). The detail path is the text form "type:id/type:id" of the
 * elements below the top level.
 */
public class AuditPath
{
    /**
     * parsePath splits the detail path on this character, so an audit ID below the top level must
     * not contain '/' if it is to read back as one element.
     */
    private static final char ELEMENT_SEPARATOR = '/';
    /**
     * Only the first ':' of an element separates type from ID, so an audit ID may itself contain
     * ':'.
     */
    private static final char TYPE_SEPARATOR = ':';

    private final int namespaceType;
    private final String namespaceID;
    /**
     * types and ids are parallel lists: the same index describes one element. Every add goes to
     * both lists, so their sizes always match.
     */
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<String> ids = new ArrayList<String>();
    private final ClassNameResolver resolver;

    /**
     * A path of one object in the namespace of another.
     *
     * @param resolver the type resolver
     * @param namespace the namespace object
     * @param element the top-level element
     */
    public AuditPath(ClassNameResolver resolver, ORMObject namespace, ORMObject element)
    {
        // The namespace type comes from the namespace object's class. The namespace ID is that
        // object's audit ID.
        this(resolver, resolver.resolveNamespaceToID(namespace.getClass()), namespace.getAuditID());
        append(element);
    }

    /**
     * A path extending a base path by an element, in another namespace.
     *
     * @param resolver the type resolver
     * @param namespace the namespace object
     * @param base the base path
     * @param element the element to append
     */
    public AuditPath(ClassNameResolver resolver, ORMObject namespace, AuditPath base, ORMObject element)
    {
        this(resolver, resolver.resolveNamespaceToID(namespace.getClass()), namespace.getAuditID());
        // Copies the base elements into this path's own lists, so appending here leaves the base
        // path unchanged.
        types.addAll(base.types);
        ids.addAll(base.ids);
        append(element);
    }

    /**
     * A path extending a base path by an element, in the base path's namespace.
     *
     * @param resolver the type resolver
     * @param base the base path
     * @param element the element to append
     */
    public AuditPath(ClassNameResolver resolver, AuditPath base, ORMObject element)
    {
        this(resolver, base.namespaceType, base.namespaceID);
        types.addAll(base.types);
        ids.addAll(base.ids);
        append(element);
    }

    /**
     * A path of one element given by type and audit ID in the namespace of an object.
     *
     * @param resolver the type resolver
     * @param namespace the namespace object
     * @param type the element class
     * @param auditID the element audit ID
     */
    @SuppressWarnings("rawtypes")
    public AuditPath(ClassNameResolver resolver, ORMObject namespace, Class type, String auditID)
    {
        this(resolver, resolver.resolveNamespaceToID(namespace.getClass()), namespace.getAuditID());
        types.add(Integer.valueOf(resolver.resolveToID(type)));
        ids.add(auditID);
    }

    /**
     * A path of one element given by IDs.
     *
     * @param resolver the type resolver
     * @param namespaceType the namespace type
     * @param namespaceID the namespace ID
     * @param type the element type
     * @param id the element audit ID
     */
    public AuditPath(ClassNameResolver resolver, int namespaceType, String namespaceID, int type, String id)
    {
        this(resolver, namespaceType, namespaceID);
        types.add(Integer.valueOf(type));
        ids.add(id);
    }

    /**
     * A path of two elements given by IDs.
     *
     * @param resolver the type resolver
     * @param namespaceType the namespace type
     * @param namespaceID the namespace ID
     * @param type1 the first element type
     * @param id1 the first element audit ID
     * @param type2 the second element type
     * @param id2 the second element audit ID
     */
    public AuditPath(ClassNameResolver resolver, int namespaceType, String namespaceID, int type1, String id1,
        int type2, String id2)
    {
        this(resolver, namespaceType, namespaceID, type1, id1);
        types.add(Integer.valueOf(type2));
        ids.add(id2);
    }

    /**
     * Starts with no elements. Every public constructor adds at least one, so only a path built
     * here is empty.
     */
    private AuditPath(ClassNameResolver resolver, int namespaceType, String namespaceID)
    {
        this.resolver = resolver;
        this.namespaceType = namespaceType;
        this.namespaceID = namespaceID;
    }

    /**
     * Appends an object as the next element.
     *
     * @param element the object
     * @return this path
     */
    public AuditPath append(ORMObject element)
    {
        types.add(Integer.valueOf(resolver.resolveToID(element.getClass())));
        ids.add(element.getAuditID());
        return this;
    }

    /** @return the namespace type */
    public int getNamespaceType()
    {
        return namespaceType;
    }

    /** @return the namespace ID */
    public String getNamespaceID()
    {
        return namespaceID;
    }

    private int index(int level)
    {
        // Worked example for 3 elements: level 1 gives index 0, level 3 gives 2, level -1 gives 2
        // and level -3 gives 0. Level 0, 4 or -4 throws.
        int i = level < 0 ? types.size() + level : level - 1;
        if (i < 0 || i >= types.size())
        {
            throw new IndexOutOfBoundsException("Level " + level + " of a path of length " + types.size());
        }
        return i;
    }

    /**
     * @param level the level (1 = top; negative counts from the end)
     * @return the element type at the level
     */
    public int getType(int level)
    {
        return types.get(index(level)).intValue();
    }

    /**
     * @param level the level (1 = top; negative counts from the end)
     * @return the element audit ID at the level
     */
    public String getAuditID(int level)
    {
        return ids.get(index(level));
    }

    /**
     * @return the elements below the top level as "type:id/type:id", or null for a top-level path
     */
    public String getDetailPath()
    {
        // The top-level element is stored in its own columns (see parsePath), so only the elements
        // from index 1 form the detail path. An empty path also gives null.
        if (types.size() <= 1)
        {
            return null;
        }
        return elementsToString(1);
    }

    private String elementsToString(int from)
    {
        StringBuilder buf = new StringBuilder();
        for (int i = from; i < types.size(); i++)
        {
            if (buf.length() > 0)
            {
                buf.append(ELEMENT_SEPARATOR);
            }
            buf.append(types.get(i)).append(TYPE_SEPARATOR).append(ids.get(i));
        }
        return buf.toString();
    }

    /** @return whether the path has no elements */
    public boolean isEmpty()
    {
        return types.isEmpty();
    }

    /** @return the number of elements */
    public int length()
    {
        return types.size();
    }

    /** @return all elements as "type:id/type:id" */
    public String toPathOnlyString()
    {
        return elementsToString(0);
    }

    @Override
    public String toString()
    {
        // Example: namespace 3 "ns" with elements 12:a and 15:b gives "3:ns/12:a/15:b".
        return namespaceType + ":" + namespaceID + "/" + toPathOnlyString();
    }

    /**
     * Builds a path from stored audit event columns.
     *
     * @param resolver the type resolver
     * @param namespaceType the namespace type
     * @param namespaceID the namespace ID
     * @param objectType the top-level element type
     * @param objectID the top-level element audit ID
     * @param detailPath the detail path, may be null or empty
     * @return the path
     */
    public static AuditPath parsePath(ClassNameResolver resolver, int namespaceType, String namespaceID,
        int objectType, String objectID, String detailPath)
    {
        AuditPath path = new AuditPath(resolver, namespaceType, namespaceID, objectType, objectID);
        // A null or empty detail path yields a path with only the top-level element.
        if (detailPath != null && detailPath.length() > 0)
        {
            for (String element : detailPath.split(String.valueOf(ELEMENT_SEPARATOR)))
            {
                int colon = element.indexOf(TYPE_SEPARATOR);
                if (colon < 0)
                {
                    throw new IllegalArgumentException("Malformed detail path: " + detailPath);
                }
                // A type part that is not a decimal number makes Integer.valueOf throw
                // NumberFormatException.
                path.types.add(Integer.valueOf(element.substring(0, colon)));
                path.ids.add(element.substring(colon + 1));
            }
        }
        return path;
    }

    /**
     * Returns the detail path prefix of the objects of a class below a path.
     *
     * @param resolver the type resolver
     * @param path the path
     * @param type the class of the objects below it
     * @return the prefix, e.g. "12:a/15:"
     */
    public static String createDetailsQueryPath(ClassNameResolver resolver, AuditPath path, Class<?> type)
    {
        String detail = path.getDetailPath();
        // Example: a path with detail "12:a" and a type resolving to 15 gives "12:a/15:". A
        // top-level path gives "15:".
        return (detail == null ? "" : detail + ELEMENT_SEPARATOR) + resolver.resolveToID(type) + TYPE_SEPARATOR;
    }

    /**
     * Returns the detail path prefix of all objects of the type of a path's last element at its
     * place.
     *
     * @param path the path
     * @return the prefix, e.g. "12:a/15:"; empty for a top-level path
     */
    public static String createDetailsTypeQueryPath(AuditPath path)
    {
        if (path.types.size() <= 1)
        {
            return "";
        }
        // The parent is the detail path up to and including its last '/'. Example: elements top,
        // 12:a, 15:b give detail "12:a/15:b", parent "12:a/" and result "12:a/15:". With two
        // elements the parent is empty and the result is "15:".
        String parent = path.types.size() > 2 ? path.elementsToString(1).substring(0,
            path.elementsToString(1).lastIndexOf(ELEMENT_SEPARATOR) + 1) : "";
        return parent + path.types.get(path.types.size() - 1) + TYPE_SEPARATOR;
    }
}
