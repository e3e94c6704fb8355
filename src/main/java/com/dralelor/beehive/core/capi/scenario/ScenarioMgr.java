package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;

import java.util.Collection;
import java.util.Date;

/**
 * The scenario manager maintains all scenarios and their assignments to {@link ScenarioAssignee} instances. It is
 * responsible for loading and storing scenarios and evaluating domains based on a site's or inventory lists applicable
 * scenarios.
 */
public interface ScenarioMgr extends Manager
{
    /**
     * This is the name under which the manager is registered for lookup.
     */
    String REGISTRY_NAME = "ScenarioMgr";

    /**
     * Assigns the default scenario to the provided assignee.
     * @param assignee {ScenarioAssignee}
     */
    public void assignDefaultScenario(ScenarioAssignee assignee);

    /**
     * Returns all items of a {@link PersistentObjectPO} implementation which are applicable during the given period of
     * time. This method is only applicable for objects which can be assigned to scenarios using assignees.
     * <p>
     *
     * WARNING: This method is checking the tables for constraints based on the assignees and scenarios which only
     * return a valid result if the attribute/constraints provided by the method arguments do not use the attributes of
     * the assignee or scenario as well! The join is used to optimize query performance but might violate set
     * scope/context. If the constraints used in the arguments relate to the assignee or scenario fields, write an own
     * query.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain
     * assigned.
     *
     * @param <T> the type of the relevant object
     * @param factory the factory used to resolve the relevant object type, mandatory
     * @param domain the domain, mandatory
     * @param fromTime time where the TP starts {@link Date}, mandatory
     * @param toTime time where the TP ends {@link Date}, mandatory
     * @param whereClause optional constraints without "WHERE", e.g. <code>value = ?</code> or
     *            <code>value = ? AND myID = ?</code>, optional
     * @param whereClauseParamArray parameters for the query (null, if not needed)
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     */
    public <T extends PersistentObjectPO> Collection<T> getAllApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date fromTime, Date toTime, String whereClause, Object[] whereClauseParamArray);

    /**
     * Returns all persistent objects which are applicable to the provided date and domain.
     * <p>
     *
     * Returns all items of a {@link PersistentObjectPO} implementation which are applicable at the given date. This
     * method is only applicable for objects which can be assigned to scenarios using assignees. Please refer to the
     * general documentation of the module for details on the assignment of entities to scenarios.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     *
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory, must not be null
     * @param date the date {@link Date}, mandatory, must not be null
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     */
    public <T extends PersistentObjectPO> Collection<T> getAllApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date date);

    /**
     * Returns all items of a {@link PersistentObjectPO} implementation which are applicable at the given date and to
     * the provided context (for instance, a customer group). This method is only applicable for objects which can be
     * assigned to scenarios using assignees. Please refer to the general documentation of the module for details on
     * the assignment of entities to scenarios.
     * <p>
     *
     * WARNING: The result provided considers both assignees in the domain and assignees which have no domain assigned.
     *
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory
     * @param date the date {@link Date}, mandatory, must not be null
     * @param context the content, mandatory, must not be null
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     * @see com.dralelor.beehive.core.capi.scenario.Context
     */
    public <T extends PersistentObjectPO> Collection<T> getApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date date, Context context);

    /**
     * Returns all items of a {@link PersistentObjectPO} implementation which are applicable at the given date and to
     * the provided context (for instance, a customer group). This method is only applicable for objects which can be
     * assigned to scenarios using assignees. Please refer to the general documentation of the module for details on
     * the assignment of entities to scenarios.
     * <p>
     *
     * WARNING: This method is checking the tables for constraints based on the assignees and scenarios which only
     * return a valid result if the attribute/constraints provided by the method arguments do not use the attributes of
     * the assignee or scenario as well! The join is used to optimize query performance but might violate set
     * scope/context. If the constraints used in the arguments relate to the assignee or scenario fields, write an own
     * query.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     *
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory
     * @param date the date {@link Date}, mandatory, must not be null
     * @param context the context, mandatory, must not be null
     * @param whereClause optional constraints without "WHERE", e.g. <code>value = ?</code> or
     *            <code>value = ? AND myID = ?</code>, optional
     * @param whereClauseParamArray parameters for the query (null, if not needed)
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     * @see com.dralelor.beehive.core.capi.scenario.Context
     */
    public <T extends PersistentObjectPO> Collection<T> getApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date date, Context context, String whereClause,
                    Object[] whereClauseParamArray);

    /**
     * Returns all items of a {@link PersistentObjectPO} implementation which are applicable at the given date. This
     * method is only applicable for objects which can be assigned to scenarios using assignees. Please refer to the
     * general documentation of the module for details on the assignment of entities to scenarios.
     * <p>
     *
     * WARNING: This method is checking the tables for constraints based on the assignees and scenarios which only
     * return a valid result if the attribute/constraints provided by the method arguments do not use the attributes of
     * the assignee or scenario as well! The join is used to optimize query performance but might violate set
     * scope/context. If the constraints used in the arguments relate to the assignee or scenario fields, write an own
     * query.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     *
     * @param <T> the type of the relevant object
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory
     * @param date the date {@link Date}, mandatory, must not be null
     * @param whereClause optional constraints without "WHERE", e.g. <code>value = ?</code> or
     *            <code>value = ? AND myID = ?</code>, optional
     * @param whereClauseParamArray parameters for the query (null, if not needed)
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     */
    public <T extends PersistentObjectPO> Collection<T> getAllApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date date, String whereClause, Object[] whereClauseParamArray);

    /**
     * Return all items of a {@link PersistentObjectPO} implementation which are applicable during the given period of
     * time and to the provided context. Context can be a single customer group or the site assigned customer group
     * objects. This method is only applicable for objects which can be assigned to scenarios using assignees. Please
     * refer to the general documentation of the module for details on the assignment of entities to scenarios.
     * <p>
     *
     * WARNING: This method is checking the tables for constraints based on the assignees and scenarios which only
     * return a valid result if the attribute/constraints provided by the method arguments do not use the attributes of
     * the assignee or scenario as well! The join is used to optimize query performance but might violate set
     * scope/context. If the constraints used in the arguments relate to the assignee or scenario fields, write an own
     * query.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     *
     * @param <T> the type of the relevant object
     * @param factory the factory used to resolve the relevant object type, mandatory
     * @param domain the domain, mandatory
     * @param fromTime time where the TP starts {@link Date}, mandatory
     * @param toTime time where the TP ends {@link Date}, mandatory
     * @param context the context, mandatory
     * @param whereClause optional constraints without "WHERE", e.g. <code>value = ?</code> or
     *            <code>value = ? AND myID = ?</code>, optional
     * @param whereClauseParamArray parameters for the query (null, if not needed)
     * @return all found objects or an empty collection if no objects could be found
     *
     * @see com.dralelor.beehive.core.capi.domain.Domain
     * @see com.dralelor.beehive.core.capi.scenario.Context
     */
    public <T extends PersistentObjectPO> Collection<T> getApplicableObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date fromTime, Date toTime, Context context, String whereClause,
                    Object[] whereClauseParamArray);

    /**
     * Returns all upcoming objects between two dates, considering active periods of scenarios and assignees. This is
     * useful when in order to display upcoming dates in a calendar or something similar. Basically it does what
     * isUpcoming does on basis of TimePeriods, but returns a collection.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     *
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory
     * @param fromDate time where the TP starts {@link Date}, mandatory, must not be null
     * @param toDate time where the TP ends {@link Date}, mandatory, must not be null
     * @return all found objects or an empty collection if no objects could be found
     */
    public <T extends PersistentObjectPO> Collection<T> getAllUpcomingObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date fromDate, Date toDate);

    /**
     * Returns all upcoming objects between two dates and relative to context, considering active periods of scenarios
     * and assignees. This is useful when in order to display upcoming dates in a calendar or something similar.
     * Basically it does what isUpcoming does on basis of TimePeriods, but returns a collection and is context aware.
     * Context can be a single customer group or the site assigned customer group objects.
     * <p>
     *
     * WARNING: The result provided considers both assignees in one domain and assignees which have no domain assigned.
     * <p>
     *
     * @param <T> the type of the relevant object
     * @param factory the factory used to resolve the relevant object type, mandatory, must not be null
     * @param domain the domain, mandatory
     * @param fromDate time where the TP starts {@link Date}, mandatory, must not be null
     * @param toDate time where the TP ends {@link Date}, mandatory, must not be null
     * @param context the context, mandatory
     * @return all found objects or an empty collection if no objects could be found
     */
    public <T extends PersistentObjectPO> Collection<T> getUpcomingObjects(PersistentObjectPOFactory<T> factory,
                    Domain domain, Date fromDate, Date toDate, Context context);
}
