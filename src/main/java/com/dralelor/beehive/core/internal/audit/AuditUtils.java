/*
 * Static helpers for audit logging: they resolve the acting user for the current session or
 * thread, classify and shorten domain names, diff two JSON object states, build AuditPath lists,
 * and collect each persistent class's audited attributes and relations. The audited-member getters
 * share five static caches keyed by simple persistent class name. A miss in any of them runs
 * analyzeClass, which walks the superclass chain and fills all five for that class at once. The
 * user-ID lookup keeps its own session-keyed cache, and the session manager is looked up lazily.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeWithUnitAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.RelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.core.util.LRUHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Utility functions for the audit log
 *
 */
public class AuditUtils {

    /**
     * Filled on first use by getSessionMgr; read it through that method.
     */
    private static SessionMgr sessionMgr;
    private static ObjectMapper objectJSONMapper = new ObjectMapper();
    /**
     * Exact, case-sensitive names that isGlobalDomain treats as global and getDomainType maps to
     * ORGANIZATION.
     */
    private static final List<String> SYSTEM_SITE_NAMES = Arrays.asList(new String[]{"root", "system", "Sites", "Sites-Site"});

    /**
     * Affixes stripped by getSiteName; only CUSTOMER_PREFIX also affects getDomainType.
     */
    private static final String CUSTOMER_PREFIX = "Customer-";
    private static final String SITES_PREFIX = "Sites-";
    private static final String SITE_SUFFFIX = "-Site";
    /**
     * Maps a session ID to the user ID resolved for it; the synchronized wrapper serializes single
     * get and put calls from concurrent request threads.
     */
    private static final Map<String, String> userIDBySessionCache = Collections.synchronizedMap(new LRUHashMap(18));

    /**
     * If a session is active, return the active session's user-name, otherwise
     * "system" is returned. For the "system" user the name is derived from the
     * current thread name where possible.
     *
     * @return the active user
     */
    public static String getCurrentUserID() {
        String sessionID = null;
        Session session = getSessionMgr().getCurrentSession();
        if (session != null) {
            sessionID = session.getSessionID();
            // A cache hit skips all later logic, so the user resolved on a session's first call,
            // including a thread-derived name, is returned for that session from then on.
            String userID = userIDBySessionCache.get(sessionID);
            if (userID != null) {
                userIDBySessionCache.put(sessionID, userID);
                return userID;
            }
        }
        // Without a session, or for a session whose user name is "system", the name is taken from
        // the thread name below.
        String userID = (session == null) ? "system" : session.getUserName();
        if (userID.equals("system")) {
            String threadName = Thread.currentThread().getName();
            if (threadName.contains("|")) {
                // The pipe is escaped because split takes a regular expression; trailing empty
                // tokens are dropped, so "a|b|c|" yields three tokens and falls back to "system".
                String[] tokens = threadName.split("\\|");
                if (tokens != null && tokens.length > 3) {
                    // The first token loses its last six characters and the fourth token is
                    // appended, so "PoolThread123456|x|y|Import" becomes "PoolThread: Import".
                    userID = tokens[0].substring(0, tokens[0].length() - 6) + ": " + tokens[3];
                } else {
                    Logger.log(LogScope.DEBUG, "auditing", AuditUtils.class, "ISH-CORE-3621", threadName);
                    userID = "system";
                }
            } else {
                Logger.log(LogScope.DEBUG, "auditing", AuditUtils.class, "ISH-CORE-3622", threadName);
                userID = "system";
            }
        }
        // Only session-bound results are cached; sessionless calls repeat the thread-name parsing
        // every time.
        if (sessionID != null) {
            userIDBySessionCache.put(sessionID, userID);
        }
        return userID;
    }

    /**
     * Is the passed domain-name a global domain
     *
     * @param domainName
     * @return true if the passed domain name is a global domain (root, system
     *         etc.)
     */
    public static boolean isGlobalDomain(String domainName) {
        // Only exact list entries match, so "Sites" is global but "Sites-shop-Site" is not; null
        // gives false.
        return SYSTEM_SITE_NAMES.contains(domainName);
    }

    /**
     * Returns the site-name that corresponds to the passed domain name. Domain
     * names might be Sites-site1-Site, site1-Site or site1
     *
     * @param domainName
     * @return the site name
     */
    public static String getSiteName(String domainName) {
        // Each affix is removed at most once, prefixes before the suffix:
        // "Customer-Sites-shop-Site" becomes "Sites-shop-Site", then "shop-Site", then "shop". A
        // name with no affix is returned unchanged; null is not accepted.
        if (domainName.startsWith(CUSTOMER_PREFIX)) {
            domainName = domainName.substring(CUSTOMER_PREFIX.length());
        }
        if (domainName.startsWith(SITES_PREFIX)) {
            domainName = domainName.substring(SITES_PREFIX.length());
        }
        if (domainName.endsWith(SITE_SUFFFIX)) {
            domainName = domainName.substring(0, domainName.length() - SITE_SUFFFIX.length());
        }
        return domainName;
    }

    /**
     * Resolve the passed domain to its audit object type
     *
     * @param domainName
     * @return ORGANIZATION, CUSTOMERLIST or SITE
     */
    public static AuditObjectType getDomainType(String domainName) {
        // Global names are checked first, so "Sites-Site" is ORGANIZATION; "Customer-x" is
        // CUSTOMERLIST and anything else, such as "shop-Site", falls to SITE.
        if (SYSTEM_SITE_NAMES.contains(domainName)) {
            return AuditObjectType.ORGANIZATION;
        } else if (domainName.startsWith(CUSTOMER_PREFIX)) {
            return AuditObjectType.CUSTOMERLIST;
        } else {
            return AuditObjectType.SITE;
        }
    }

    /**
     * Looked up by name from NamingMgr on the first call, then served from the static field.
     */
    private static SessionMgr getSessionMgr() {
        if (sessionMgr == null) {
            sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        }
        return sessionMgr;
    }

    /**
     * Returns the credentials' login, or null when the profile or its credentials are null.
     */
    static String getUserID(Profile profile) {
        if (profile != null) {
            Credentials credentials = profile.getCredentials();
            if (credentials != null) {
                return credentials.getLogin();
            }
        }
        return null;
    }

    /**
     * Keys only in the first object keep the first value, keys in both appear with the second
     * value when they differ, and keys only in the second keep the second value. Example:
     * {"a":1,"b":2} and {"b":3,"c":4} give {"a":1,"b":3,"c":4}; equal inputs give "{}". Output
     * keys are sorted because the result is a TreeMap. Any parse or write failure is logged with
     * both inputs and null is returned.
     */
    static String diff(String firstJson, String secondJson) {
        String result = null;
        try {
            TreeMap<String, Object> map1 = (TreeMap<String, Object>) objectJSONMapper.readValue(firstJson, TreeMap.class);
            Map<String, Object> map2 = objectJSONMapper.readValue(secondJson, Map.class);

            Map<String, Object> diff = new TreeMap<String, Object>();
            for (String key : map1.keySet()) {
                Object val1 = map1.get(key);
                if (!map2.containsKey(key)) {
                    diff.put(key, map1.get(key));
                } else {
                    // Values are Jackson's parsed maps, lists and scalars, so a nested object that
                    // differs anywhere is reported whole with its second value.
                    Object val2 = map2.get(key);
                    diff(key, val1, val2, diff);
                }
            }
            for (String key : map2.keySet()) {
                if (!map1.containsKey(key)) {
                    diff.put(key, map2.get(key));
                }
            }
            result = objectJSONMapper.writeValueAsString(diff);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "auditing", AuditUtils.class, "ISH-CORE-3623", ex, firstJson, secondJson);
        }
        return result;
    }

    /**
     * Numbers keep their parsed Java type, so 1 and 1.0 are unequal and reported.
     */
    private static void diff(String key, Object value1, Object value2, Map<String, Object> diff) {
        // A key whose value is null on both sides is left out of the diff; a key null on only one
        // side takes the second value.
        if (value1 == null || value2 == null) {
            if (value1 != value2) {
                diff.put(key, value2);
            }
            return;
        }
        if (value1.equals(value2)) {
            return;
        }
        diff.put(key, value2);
    }

    /**
     * Returns a new mutable list on every call.
     */
    public static List<AuditPath> createEmptyAuditPathList() {
        return new ArrayList<AuditPath>();
    }

    /**
     * Appends in place and returns the same list so creation and insertion fit in one expression.
     */
    private static List<AuditPath> addAuditPath(List<AuditPath> pathList, AuditPath pathToAppend) {
        pathList.add(pathToAppend);
        return pathList;
    }

    public static List<AuditPath> createAuditPath(ORMObject namespace, ORMObject topLevelElement) {
        return addAuditPath(createEmptyAuditPathList(), new AuditPath(
                AuditMgrImpl.classNameResolver,
                namespace, topLevelElement));
    }

    /**
     * Creates one new path per audit path of every base object, extending that path with
     * elementToAppend under the given namespace; bases with two and one paths give three entries,
     * in base order. Empty varargs give an empty list; a null base throws
     * IllegalArgumentException, discarding paths already built.
     */
    public static List<AuditPath> createAuditPaths(ORMObject namespace, ORMObject elementToAppend, ORMObject... baseObjects) {
        List<AuditPath> mergedPaths = createEmptyAuditPathList();
        for (ORMObject baseObject : baseObjects) {
            if (baseObject == null) {
                throw new IllegalArgumentException("Base ORMObject must not be null");
            }
            List<AuditPath> baseAuditPaths = baseObject.getAuditPaths();
            for (AuditPath baseAuditPath : baseAuditPaths) {
                addAuditPath(mergedPaths,
                        new AuditPath(
                                AuditMgrImpl.classNameResolver, namespace,
                                baseAuditPath, elementToAppend));
            }
        }
        return mergedPaths;
    }

    /**
     * Same fan-out as createAuditPaths, but the AuditPath constructor gets only the base path and
     * the element, with no namespace argument.
     */
    public static List<AuditPath> createAuditPathsKeepNamespace(ORMObject elementToAppend, ORMObject... baseObjects) {
        List<AuditPath> mergedPaths = createEmptyAuditPathList();
        for (ORMObject baseObject : baseObjects) {
            if (baseObject == null) {
                throw new IllegalArgumentException("Base ORMObject must not be null");
            }
            List<AuditPath> baseAuditPaths = baseObject.getAuditPaths();
            for (AuditPath baseAuditPath : baseAuditPaths) {
                addAuditPath(mergedPaths,
                        new AuditPath(
                                AuditMgrImpl.classNameResolver,
                                baseAuditPath, elementToAppend));
            }
        }
        return mergedPaths;
    }

    /**
     * Extends each given base path by elementToAppend; the entries are not checked for null.
     */
    public static List<AuditPath> createAuditPathsKeepNamespace(ORMObject elementToAppend, List<AuditPath> basePaths) {
        List<AuditPath> mergedPaths = createEmptyAuditPathList();
        for (AuditPath baseAuditPath : basePaths) {
            addAuditPath(mergedPaths,
                    new AuditPath(
                            AuditMgrImpl.classNameResolver,
                            baseAuditPath, elementToAppend));
        }
        return mergedPaths;
    }

    /**
     * Starts from the namespace and a base element known only by class and audit ID; the list
     * holds the path returned by append.
     */
    public static List<AuditPath> createAuditPath(ORMObject namespace, ORMObject elementToAppend, Class<?> basePathType, String basePathAuditID) {
        return addAuditPath(createEmptyAuditPathList(),
                new AuditPath(
                        AuditMgrImpl.classNameResolver, namespace,
                        (Class) basePathType, basePathAuditID).append(elementToAppend));
    }

    /**
     * Builds a path purely from numeric type IDs and string object IDs, without ORMObject
     * instances.
     */
    public static List<AuditPath> createAuditPath(int namespaceType, String namespaceID, int firstElementType, String firstElementID) {
        return addAuditPath(createEmptyAuditPathList(),
                new AuditPath(
                        AuditMgrImpl.classNameResolver, namespaceType, namespaceID,
                        firstElementType, firstElementID));
    }

    public static List<AuditPath> createAuditPath(int namespaceType, String namespaceID,
            int firstElementType, String firstElementID, int secondElementType, String secondElementID) 
    {
        return addAuditPath(createEmptyAuditPathList(),
                new AuditPath(AuditMgrImpl.classNameResolver, namespaceType,
                        namespaceID, firstElementType, firstElementID, secondElementType,
                        secondElementID));
    }

    // Reflection specific fields, we perform one-time reflection for each class
    private static Map<String, List<AttributeDescription>> classAuditedAttributeAccessorCache =
            Collections.synchronizedMap(new HashMap<String, List<AttributeDescription>>(64));

    /**
     * Returns the audited attribute descriptions, superclass entries first. Classes sharing a
     * simple persistent name share one entry. A miss runs analyzeClass, which fills all five
     * caches, so the sibling getters then hit for this class.
     */
    static List<AttributeDescription> getAuditedAttributeAccessor(ClassDescription classDescription) throws Exception {
        String className = classDescription.getSimplePersistentClassName();
        // containsKey rather than a null check makes a cached empty list, as for a non-audited
        // class, count as a hit.
        if (classAuditedAttributeAccessorCache.containsKey(className)) {
            return classAuditedAttributeAccessorCache.get(className);
        } else {
            analyzeClass(classDescription);
            return classAuditedAttributeAccessorCache.get(className);
        }
    }

    /**
     * Holds the accessors themselves, not their descriptions.
     */
    private static Map<String, List<AttributeWithUnitAccessor<?>>> classAuditedAttributeWithUnitAccessorCache =
            Collections.synchronizedMap(new HashMap<String, List<AttributeWithUnitAccessor<?>>>(64));

    static List<AttributeWithUnitAccessor<?>> getAuditedAttributeWithUnitAccessor(ClassDescription classDescription)
            throws Exception {
        String className = classDescription.getSimplePersistentClassName();
        if (classAuditedAttributeWithUnitAccessorCache.containsKey(className)) {
            return classAuditedAttributeWithUnitAccessorCache.get(className);
        } else {
            analyzeClass(classDescription);
            return classAuditedAttributeWithUnitAccessorCache.get(className);
        }
    }

    /**
     * Holds lookup accessors whose own isAudited flag is set.
     */
    private static Map<String, List<ToOneLookupAccessor<?>>> classAuditedToOneLookupAccessorCache =
            Collections.synchronizedMap(new HashMap<String, List<ToOneLookupAccessor<?>>>(64));

    static List<ToOneLookupAccessor<?>> getAuditedToOneLookupAccessor(ClassDescription classDescription) throws Exception {
        String className = classDescription.getSimplePersistentClassName();
        if (classAuditedToOneLookupAccessorCache.containsKey(className)) {
            return classAuditedToOneLookupAccessorCache.get(className);
        } else {
            analyzeClass(classDescription);
            return classAuditedToOneLookupAccessorCache.get(className);
        }
    }

    private static Map<String, List<RelationDescription>> classAuditedToOneRelationAccessorCache =
            Collections.synchronizedMap(new HashMap<String, List<RelationDescription>>(64));

    static List<RelationDescription> getAuditedToOneRelationAccessor(ClassDescription classDescription)
            throws Exception {
        String className = classDescription.getSimplePersistentClassName();
        if (classAuditedToOneRelationAccessorCache.containsKey(className)) {
            return classAuditedToOneRelationAccessorCache.get(className);
        } else {
            analyzeClass(classDescription);
            return classAuditedToOneRelationAccessorCache.get(className);
        }
    }

    /**
     * Kept apart from the to-one list because the declared field type decides the bucket.
     */
    private static Map<String, List<RelationDescription>> classAuditedToManyRelationAccessorCache =
            Collections.synchronizedMap(new HashMap<String, List<RelationDescription>>(64));

    static List<RelationDescription> getAuditedToManyRelationAccessor(ClassDescription classDescription)
            throws Exception {
        String className = classDescription.getSimplePersistentClassName();
        // Like the other getters, a miss here triggers analysis of the class.
        if (classAuditedToManyRelationAccessorCache.containsKey(className)) {
            return classAuditedToManyRelationAccessorCache.get(className);
        } else {
            analyzeClass(classDescription);
            return classAuditedToManyRelationAccessorCache.get(className);
        }
    }

    /**
     * 
     * Retrieve the audit fields and attributes of the given class description
     * and add their members to the cache
     * 
     * @param classDescription
     * @throws Exception
     */
    private static void analyzeClass(ClassDescription classDescription) throws Exception {
        List<AttributeDescription> auditedAttributeAccessors;
        List<AttributeWithUnitAccessor<?>> auditedAttributeWithUnitAccessors;
        List<ToOneLookupAccessor<?>> auditedToOneLookupAccessors;
        List<RelationDescription> auditedToOneRelationAccessors;
        List<RelationDescription> auditedToManyRelationAccessors;

        // Inherit parents audit attributes from superclass class description
        ClassDescription superClassDescription = classDescription.getSuperclassDescription();
        // The superclass is analyzed first, recursively up the chain even when already cached, and
        // its lists are copied so members added here never change the superclass's cached lists.
        if (superClassDescription != null) {
            analyzeClass(superClassDescription);
            String superClassName = superClassDescription.getSimplePersistentClassName();
            auditedAttributeAccessors = new ArrayList<AttributeDescription>(classAuditedAttributeAccessorCache.get(superClassName));
            auditedAttributeWithUnitAccessors = new ArrayList<AttributeWithUnitAccessor<?>>(classAuditedAttributeWithUnitAccessorCache.get(superClassName));
            auditedToOneLookupAccessors = new ArrayList<ToOneLookupAccessor<?>>(classAuditedToOneLookupAccessorCache.get(superClassName));
            auditedToOneRelationAccessors = new ArrayList<RelationDescription>(classAuditedToOneRelationAccessorCache.get(superClassName));
            auditedToManyRelationAccessors = new ArrayList<RelationDescription>(classAuditedToManyRelationAccessorCache.get(superClassName));
        } else {
            // A root class starts from empty lists.
            auditedAttributeAccessors = new ArrayList<AttributeDescription>();
            auditedAttributeWithUnitAccessors = new ArrayList<AttributeWithUnitAccessor<?>>();
            auditedToOneLookupAccessors = new ArrayList<ToOneLookupAccessor<?>>();
            auditedToOneRelationAccessors = new ArrayList<RelationDescription>();
            auditedToManyRelationAccessors = new ArrayList<RelationDescription>();
        }
        // If we are within an audited class ...
        if (classDescription.isAudited()) {
            // ... we retrieve all audited members via reflection
            Class<?> clazz = classDescription.getPersistentClass();
            // Only fields declared on this class are scanned; inherited members arrive through the
            // copied lists. getDeclaredFields guarantees no order, so member order within one
            // class is not fixed.
            for (Field field : clazz.getDeclaredFields()) {
                // Types are matched with ==, so a field declared as a subtype of an accessor type
                // is skipped.
                if (field.getType() == AttributeAccessor.class) {
                    // Field.get ignores its argument for static fields, so accessors must be
                    // static and accessible; otherwise the call throws and the analysis aborts.
                    AttributeAccessor<?> aa = (AttributeAccessor<?>) field.get(clazz);
                    AttributeDescription ad = aa.getAttributeDescription();
                    if (ad.isAudited()) {
                        auditedAttributeAccessors.add(ad);
                    }
                } else if (field.getType() == ToOneRelationAccessor.class) {
                    // Both relation kinds are read through RelationAccessor and sorted into lists
                    // by the declared field type.
                    RelationAccessor ra = (RelationAccessor) field.get(clazz);
                    RelationDescription rd = ra.getRelationDescription();
                    if (rd.isAudited()) {
                        auditedToOneRelationAccessors.add(rd);
                    }
                } else if (field.getType() == ToManyRelationAccessor.class) {
                    RelationAccessor ra = (RelationAccessor) field.get(clazz);
                    RelationDescription rd = ra.getRelationDescription();
                    if (rd.isAudited()) {
                        auditedToManyRelationAccessors.add(rd);
                    }
                } else if (field.getType() == ToOneLookupAccessor.class) {
                    // Lookup accessors carry their own audit flag instead of a description.
                    ToOneLookupAccessor<?> la = (ToOneLookupAccessor<?>) field.get(clazz);
                    if (la.isAudited()) {
                        auditedToOneLookupAccessors.add(la);
                    }
                } else if (field.getType() == AttributeWithUnitAccessor.class) {
                    // Unlike plain attributes, the accessor itself is kept, though the flag comes
                    // from its description.
                    AttributeWithUnitAccessor<?> aa = (AttributeWithUnitAccessor<?>) field.get(clazz);
                    AttributeDescription ad = aa.getAttributeDescription();
                    if (ad.isAudited()) {
                        auditedAttributeWithUnitAccessors.add(aa);
                    }
                }
            }
        }
        // store all reflectively retrieved information in the cache
        String className = classDescription.getSimplePersistentClassName();
        // All five entries are written even for a non-audited class, which keeps its inherited
        // lists, so later getters hit the cache instead of repeating reflection.
        classAuditedAttributeAccessorCache.put(className, auditedAttributeAccessors);
        classAuditedAttributeWithUnitAccessorCache.put(className, auditedAttributeWithUnitAccessors);
        classAuditedToOneLookupAccessorCache.put(className, auditedToOneLookupAccessors);
        classAuditedToOneRelationAccessorCache.put(className, auditedToOneRelationAccessors);
        classAuditedToManyRelationAccessorCache.put(className, auditedToManyRelationAccessors);
    }
}
