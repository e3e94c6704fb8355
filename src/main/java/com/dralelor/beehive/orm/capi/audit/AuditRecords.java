package com.dralelor.beehive.orm.capi.audit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audit records collected for one written object; the engine stores them with the write.
 */
public class AuditRecords
{
    private final List<AuditRecord> records = new ArrayList<AuditRecord>();

    /**
     * Adds a record.
     *
     * @param record the record
     */
    public void addRecord(AuditRecord record)
    {
        records.add(record);
    }

    /**
     * @return the records in the order they were added
     */
    public List<AuditRecord> getRecords()
    {
        // A read-only view that reflects records added later; records can only be added through
        // addRecord.
        return Collections.unmodifiableList(records);
    }
}
