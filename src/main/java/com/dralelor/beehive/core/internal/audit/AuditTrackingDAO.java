/*
 * Stores audit events in one of two ways: when a records collection is given, each event is turned
 * into an AuditRecord and appended to it; otherwise all events are written to AUDITEVENT as one
 * JDBC batch insert. Both paths take namespace and object data from the event's audit path and
 * compress non-null detail content with compressDetails. A SQLException is logged and reported as
 * false, and the prepared statement is closed in finally.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditEvent;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.audit.AuditRecord;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.util.Assert;

/**
 * The audit event tracking persistence management.
 */
class AuditTrackingDAO extends AuditDAO {

    /**
     * EVENTID comes from the sequence, so the eight placeholders map in order to USERID through
     * DETAILS, and the setObject indices 1 to 8 below must follow this column list.
     */
    private static final String STMT_INSERT_EVENT = "INSERT INTO AUDITEVENT(EVENTID,USERID,ACTION,NAMESPACETYPE,NAMESPACEID,OBJECTTYPE,OBJECTID,DETAILPATH,DETAILS)VALUES(SEQAUDITEVENTID.NEXTVAL,?,?,?,?,?,?,?,?)";

    /**
     * Tracks the given audit events. It either directly stores them if no
     * records are given or it adds audit records to the given record
     * collection.
     *
     * @param auditEvents the audit events, must not be null
     * @param records the audit records, may be null.
     * @return false if storing the events failed
     */
    boolean trackEvents(List<AuditEvent> auditEvents, AuditRecords records) {

        Assert.notNull(auditEvents, "Audit events must not be null");

        // Declared outside the try so that finally can close it; it stays null on the records
        // path, where no statement is prepared.
        PreparedStatement eventStatement = null;

        try {
            // With a records collection the database is not touched: events are only converted and
            // appended, and the method returns true without running any SQL.
            if (records != null) {
                for (AuditEvent auditEvent : auditEvents) {
                    String detailsContent = auditEvent.getDetailContent();
                    // Only non-null details are compressed; null details stay null in the record.
                    if (detailsContent != null) {
                        // Object type and id are read from level 1 of the audit path, the same
                        // level the history queries read for OBJECTTYPE and OBJECTID.
                        AuditRecord rec = new AuditRecord(auditEvent.getUserID(), auditEvent.getAuditAction().getID(), auditEvent.getAuditPath()
                                .getNamespaceType(), auditEvent.getAuditPath().getNamespaceID(), auditEvent.getAuditPath().getType(1),
                                auditEvent.getAuditPath().getAuditID(1), auditEvent.getAuditPath().getDetailPath(), compressDetails(detailsContent));
                        records.addRecord(rec);
                    } else {
                        AuditRecord rec = new AuditRecord(auditEvent.getUserID(), auditEvent.getAuditAction().getID(), auditEvent.getAuditPath()
                                .getNamespaceType(), auditEvent.getAuditPath().getNamespaceID(), auditEvent.getAuditPath().getType(1),
                                auditEvent.getAuditPath().getAuditID(1), auditEvent.getAuditPath().getDetailPath(), null);
                        records.addRecord(rec);
                    }
                }
                // records are only collected, there is no need to call executeBatch()
            } else {

                Connection con = getConnection();

                // The statement is reused for every event: each event's bindings overwrite the
                // previous ones before addBatch queues that row.
                eventStatement = con.prepareStatement(STMT_INSERT_EVENT);

                for (AuditEvent auditEvent : auditEvents) {
                    String detailsContent = auditEvent.getDetailContent();
                    if (detailsContent != null) {
                        eventStatement.setObject(1, auditEvent.getUserID());
                        eventStatement.setObject(2, auditEvent.getAuditAction().getID());                        
                        eventStatement.setObject(3, auditEvent.getAuditPath().getNamespaceType());
                        eventStatement.setObject(4, auditEvent.getAuditPath().getNamespaceID());
                        eventStatement.setObject(5, auditEvent.getAuditPath().getType(1));
                        eventStatement.setObject(6, auditEvent.getAuditPath().getAuditID(1));
                        eventStatement.setObject(7, auditEvent.getAuditPath().getDetailPath());                        
                        eventStatement.setObject(8, compressDetails(detailsContent));
                        eventStatement.addBatch();
                    } else {
                        eventStatement.setObject(1, auditEvent.getUserID());
                        eventStatement.setObject(2, auditEvent.getAuditAction().getID());
                        eventStatement.setObject(3, auditEvent.getAuditPath().getNamespaceType());
                        eventStatement.setObject(4, auditEvent.getAuditPath().getNamespaceID());
                        eventStatement.setObject(5, auditEvent.getAuditPath().getType(1));
                        eventStatement.setObject(6, auditEvent.getAuditPath().getAuditID(1));
                        eventStatement.setObject(7, auditEvent.getAuditPath().getDetailPath());
                        // Null details are stored as SQL NULL instead of compressed content.
                        eventStatement.setObject(8, null);
                        eventStatement.addBatch();
                    }                                    
                }
                // All queued rows are sent to the database together in this single call.
                eventStatement.executeBatch();
            }
            return true;
        } catch (SQLException sqlException) {
            // A SQLException from preparing, binding or executing ends up here and yields false;
            // other exception types are not caught by this block.
            Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3619", sqlException);
            return false;
        } finally {
            // Errors on close are swallowed, so they cannot replace the return value already
            // chosen or the exception in flight.
            if (eventStatement != null) {
                try {
                    eventStatement.close();
                } catch (SQLException e) {
                    // ignored
                }
            }

        }
    }
}
