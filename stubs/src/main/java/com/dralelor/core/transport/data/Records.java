// Stand-in for the transport library of the platform's service clients: the factory of transport
// records (also published as a Spring bean).
package com.dralelor.core.transport.data;

/**
 * Creates transport records, objects implementing an interface annotated with
 * {@link com.dralelor.core.transport.annotations.Record}.
 */
public class Records
{
    /**
     * Creates an empty record of the given interface.
     */
    public static <T> T newRecord(Class<T> recordClass)
    {
        return RecordStubFactory.createRecord(recordClass);
    }

    /**
     * Creates an empty record of the given interface; the bean form of {@link #newRecord(Class)}.
     */
    public <T> T create(Class<T> recordClass)
    {
        return newRecord(recordClass);
    }
}
