package com.dralelor.beehive.core.capi.audit;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.audit.ClassNameResolver;
import com.dralelor.beehive.orm.capi.common.ORMObject;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * API to record audit events and to access the audit history.
 * <p>
 * Events are recorded for changes of ORM objects ({@link #createEvent(ORMObject, AuditAction, AuditRecords)})
 * and as custom events ({@link #createCustomEvent(List, AuditAction, Map)}). A custom event is described by a
 * list of {@link AuditPath} instances provided by the caller.
 * <p>
 * The recording is directed by the following settings:
 * <ul>
 * 	 <li> <b>{@link #isAuditingEnabled()} </b> -
 * 	      Global auditing switch. </li>
 * 	 <li> <b>{@link #isAuditCategoryEnabled(int)} </b> - 
 * 	      Switch for every auditing category separately.	 </li>
 * </ul>
 * <p>
 * The audit history aggregates the recorded events; it can be refreshed or rebuilt and provides statistics
 * about the recorded events.
 */
public interface AuditMgr extends Manager {
    /**
     * Key under which this manager is registered and looked up.
     */
    public static final String REGISTRY_NAME = "AuditMgr";

    /**
     * Global auditing switch.
     */
    boolean isAuditingEnabled();

    /**
     * Tells whether the given audit category is enabled. 
     */
    boolean isAuditCategoryEnabled(int category);

    /**
     * Returns the enabled categories packed into one int; isAuditCategoryEnabled answers for a
     * single category.
     */
    int getEnabledCategories();

    void resetAuditingSettings();

    /**
     * Gets the class name resolver used by the audit manager.
     *
     * @return the {@link ClassNameResolver} instance used by the audit manager.
     */
    ClassNameResolver getClassNameResolver();

    /**
     * Returns the stored detail content for the given ID; the flag selects the technical form
     * instead of the display form.
     */
    String getDetailContentByID(int detailID, boolean technical);

    /**
     * Retrieves the audit history for a specific object.
     *
     * @param result            output parameter.
     * @param allModifiedOldObjectValues
     *                          the old ORM objects of a transaction.
     * @param object            the object for which the audit history should be calculated.
     * @param minDay            the minimum date from which entries should be returned
     * @param maxDay            the maximum date up to which entries should be returned
     * @param maxEntries        the maximum number of entries to return
     */
    boolean getAuditHistory(
            List<AuditHistoryEntry> result,
    		Collection<ORMObject> allModifiedOldObjectValues,
    		ORMObject object,
    		Date minDay,
    		Date maxDay,
    		Integer maxEntries);

    /**
     * Retrieves the audit history for a specific object. 
     *
     * @param result            the output parameter
     * @param objectID the object id
     * @param minDay            the minimum date from which entries should be returned
     * @param maxDay            the maximum date up to which entries should be returned
     * @param maxEntries        the maximum number of entries to return
     */
    boolean getAuditHistory(
            List<AuditHistoryEntry> result,
    		String objectID,
    		Date minDay,
    		Date maxDay,
    		Integer maxEntries);

	/**
	 * Updates the audit history with the events recorded since the last update.
	 *
	 * @return <code>true</code> if the update succeeds <code>false</code> otherwise.
	 */
	boolean refreshAuditHistory();

	/**
	 * Rebuilds the audit history from all events.
	 *
	 * @return <code>true</code> if the update succeeds <code>false</code> otherwise.
	 */
	boolean rebuildAuditHistory();

	/**
	 * Creates an ORM event for the given parameters based on the given operation.
	 *
	 * @param changedObject the object that will be created / updated / deleted.
	 * @param op the operation that will be performed
	 * @param changes the attributes / associations that are changed for the object.
	 * 
	 * @return true if the operation succeeds, false otherwise.
	 */
	boolean createEvent(
			ORMObject changedObject, 
			AuditAction op, 
			AuditRecords changes);

	/**
	 * Creates a custom event for the given parameters.
	 *  
	 * @param namespacePaths the namespace paths to log.
	 * @param op the operation that will be performed
	 * @param details the details of the event.  
	 * 
	 * @return true if the operation succeeds, false otherwise.
	 */
	boolean createCustomEvent(
			List<AuditPath> namespacePaths, 
			AuditAction op, 
			Map<String, Object> details);


    /**
     * Filter values are boxed, so a null filter can be passed in place of a value.
     */
    List<AuditEvent> getAuditHistoryEvents(
    		Integer namespaceType,
    		String namespaceID,
    		Integer objectType,
    		String objectID,
    		Integer detailType,
    		String detailValue,
    		Integer category,
    		Integer offset,
    		Integer count);

    /**
     * Like getAuditHistory, results go into the given list and the boolean reports success;
     * maxResults caps how many are added.
     */
    boolean searchAuditHistory(
            List<AuditHistoryEntry> result,
    		Integer namespaceType,
    		String namespaceID,
    		Integer objectType,
    		String objectID,
    		String userID,
    		Integer detailType,
    		Date startDate,
    		Date endDate,
    		Integer maxResults);

    
    // -------- STATISTICS --------

	/**
	 * Get the number of events known by the AuditMgr.
	 * 
	 * @return the number of events known from the last audit history update.
	 */
	Integer getStatisticEventCount();
	
	/**
	 * @return number of entries in the audit history. 
	 */
	Integer getStatisticEntryCount();
	
	/**
	 *  Returns the event count for the given category.
	 *  
	 *  @return the number of events for that category.
	 */
	Integer getStatisticEventCountByCategory(Integer category);
	
	/**
	 * Get the date of the last statistics refresh.
	 * 
	 * @return the date of the last refresh.
	 */
	Date getStatisticLastRefresh();

	
	/**
	 * Get the date of the last archive.
	 *
	 * @return the date of the last archive
	 */
	Date getStatisticLastArchive();
}
