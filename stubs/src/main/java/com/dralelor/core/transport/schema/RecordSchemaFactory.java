// Stand-in for the transport library of the platform's service clients: hands out the schemas of
// record interfaces, read once per interface.
package com.dralelor.core.transport.schema;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide store of record schemas.
 */
public class RecordSchemaFactory
{
    private static final ConcurrentMap<Class<?>, SchemaRecordType> SCHEMAS = new ConcurrentHashMap<Class<?>, SchemaRecordType>();

    private RecordSchemaFactory()
    {
    }

    /**
     * Returns the schema of the given record interface.
     *
     * @throws IllegalArgumentException if the class is not a record interface
     */
    public static SchemaRecordType schemaRecordType(Class<?> recordClass)
    {
        SchemaRecordType type = SCHEMAS.get(recordClass);
        if (type == null)
        {
            type = new SchemaRecordType(recordClass);
            SchemaRecordType known = SCHEMAS.putIfAbsent(recordClass, type);
            if (known != null)
            {
                type = known;
            }
        }
        return type;
    }
}
