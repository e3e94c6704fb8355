package com.dralelor.beehive.orm.capi.audit;

/**
 * Maps audited classes and namespaces to their numeric audit types and names.
 */
@SuppressWarnings("rawtypes")
public interface ClassNameResolver
{
    /**
     * @param clazz an audited class
     * @return its audit type name
     */
    String resolveToName(Class clazz);

    /**
     * @param clazz an audited class
     * @return its audit type ID
     */
    int resolveToID(Class clazz);

    /**
     * @param auditObjectTypeId an audit type ID
     * @return its name
     */
    String resolveToName(int auditObjectTypeId);

    /**
     * @param clazz a namespace class
     * @return its namespace name
     */
    String resolveNamespaceToName(Class clazz);

    /**
     * @param namespaceTypeId a namespace type ID
     * @return its name
     */
    String resolveNamespaceToName(int namespaceTypeId);

    /**
     * @param clazz a namespace class
     * @return its namespace type ID
     */
    int resolveNamespaceToID(Class clazz);
}
