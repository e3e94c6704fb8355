/*
 * Translates ORM classes, by their simple name, and numeric type IDs into audit object-type and
 * namespace-type names and IDs through the AuditObjectType and AuditNamespaceType lookups.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditNamespaceType;
import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.orm.capi.audit.ClassNameResolver;

/**
 * Class name resolver that resolves ORM classes to AuditObjectTypes and AuditNamespaceTypes
 *
 */
public class SimpleClassNameResolver implements ClassNameResolver {
    
    /**
     * Only the simple name is used, so same-named classes in different packages resolve to the
     * same type.
     */
    public String resolveToName(Class clazz) {
        return AuditObjectType.getByClassName(clazz.getSimpleName()).getName();
    }

    public int resolveToID(Class clazz) {
        return AuditObjectType.getByClassName(clazz.getSimpleName()).getID();
    }

    public String resolveToName(int auditObjectTypeId) {
        return AuditObjectType.getByID(auditObjectTypeId).getName();
    }
    
    public String resolveNamespaceToName(Class clazz) {
        return AuditNamespaceType.getByClassName(clazz.getSimpleName()).getName();
    }

    public String resolveNamespaceToName(int namespaceTypeId) {
        return AuditNamespaceType.getByID(namespaceTypeId).getName();
    }

    public int resolveNamespaceToID(Class clazz) {
        return AuditNamespaceType.getByClassName(clazz.getSimpleName()).getID();
    }
    
}
