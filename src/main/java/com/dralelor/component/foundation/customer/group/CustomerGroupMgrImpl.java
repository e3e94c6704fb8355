package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.cache.CacheEvent;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerImpl;
import com.dralelor.component.foundation.customer.CustomerImplFactory;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;
import com.dralelor.component.foundation.rule.ConditionGroup;
import com.dralelor.component.foundation.rule.Rule;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the CustomerGroupMgr interface.
 */
public class CustomerGroupMgrImpl extends ManagerImpl
    implements CustomerGroupMgr
{
    // the singleton instance
    private static CustomerGroupMgrImpl instance;

    //the secondary key String to retrieve the customer group object,
    //it uses the customer group ID and the domain ID.
    private static String customerGrpSecondaryKey = "domainid=? AND id=?", // $NON-NLS-1$
            staticGroupsByDomain = "domainid=? AND RULETYPEIMPL='NO_RULE' ORDER BY id", // $NON-NLS-1$
            nonStaticGroupsByDomain = "domainid=? AND RULETYPEIMPL!='NO_RULE'", // $NON-NLS-1$
            dynamicGroupsByDomain = "domainid=? AND RULETYPEIMPL!='NO_RULE' AND FIXFLAG=0 ORDER BY id";
    // the secondary key to retrieve the assignment object,
    // it uses the customer uuid, the customer group's domain id, and the id.
    private static String customerSecondaryKey = "customerid=? AND domainid=? AND customergroupid=?"; // $NON-NLS-1$

    /** Column alias holding the number of customers assigned to a customer group */
    static final String NO_OF_CUSTOMERS = "NoOfCustomers";

    /** SQL statement to select the number of customer assigned to a customergroup */
    static final String customerCountForAssignedCustomerList = "select count(1) as " + NO_OF_CUSTOMERS //$NON-NLS-1$
            //--customergroupid domain customergroupid domain & customerdomain
            + " from customergroupassignment a join customer c on a.customerid=c.uuid where a.customergroupid=? AND a.domainid=? AND c.domainid=?"; //$NON-NLS-1$

    // search expressions to query the customers associated with a certain
    // customer
    // group
    private static String customersStmt = "this.uuid=a.customerid AND a.domainid=? AND a.customergroupid=?"; // $NON-NLS-1$
    /**
     * Parameters bind in this order: the customer list's domain ID (the customer's domain), then
     * the group's domain ID and the group ID, which match the assignment row.
     */
    private static String customersByCustomerListStmt = "this.domainid=? AND this.uuid=a.customerid AND a.domainid=? AND a.customergroupid=?"; // $NON-NLS-1$

    // rule implementations used for the system groups
    private static Map<CustomerGroup.RuleTypes, Rule> ruleInstances;

    /** Private constructor, sets up rule implementations. */
    private CustomerGroupMgrImpl() throws SystemException
    {
        // The rule map is static but filled here, so it is built once, when getInstance creates
        // the singleton. calculateCustomerGroupSet reads it and relies on that having happened.
        ruleInstances = new HashMap<CustomerGroup.RuleTypes, Rule>();

        // Each system rule is one include group holding one condition, so the rule matches exactly
        // when that condition matches.
        Rule everyoneRule = new Rule();
        ConditionGroup everyoneRuleGroup = new ConditionGroup();
        everyoneRule.getInclude().add(everyoneRuleGroup);
        everyoneRuleGroup.getConditions().add(new EveryoneCondition());

        Rule registeredRule = new Rule();
        ConditionGroup registeredRuleGroup = new ConditionGroup();
        registeredRule.getInclude().add(registeredRuleGroup);
        registeredRuleGroup.getConditions().add(new RegisteredCustomerCondition());

        Rule unregisteredRule = new Rule();
        ConditionGroup unregisteredRuleGroup = new ConditionGroup();
        unregisteredRule.getInclude().add(unregisteredRuleGroup);
        unregisteredRuleGroup.getConditions().add(new UnregisteredCustomerCondition());

        // Keys are the rule types of the three system groups. A system group with any other rule
        // type gets null from this map and is skipped during evaluation.
        ruleInstances.put(CustomerGroup.RuleTypes.EVERYONE, everyoneRule);
        ruleInstances.put(CustomerGroup.RuleTypes.REGISTERED_CUSTOMER, registeredRule);
        ruleInstances.put(CustomerGroup.RuleTypes.UNREGISTERED_CUSTOMER, unregisteredRule);
    }

    /**
     * Lookup the singleton instance.
     *
     * @return The instance.
     * @throws SystemException
     *             Unexpected situation - look into the log file.
     */
    public static synchronized CustomerGroupMgrImpl getInstance() throws SystemException
    {
        // Lazy creation runs inside the synchronized method, so concurrent callers all get the
        // same instance and the rule map is built only once.
        if (instance == null)
            instance = new CustomerGroupMgrImpl();

        return instance;
    }

    /**
     * Creates a customer group with ID <code>id</code> in the domain
     * <code>domain</code>.
     *
     * @param domain
     *            The domain where to create the customer group.
     * @param id
     *            The ID of the customer group.
     * @return The created customer group.
     * @throws CreateException
     *             if the ID is not valid or a customer group with the given ID exists already.
     */
    @Override
    public CustomerGroup createCustomerGroup(Domain domain, String id) throws CreateException
    {
        // A null domain is rejected here, before isUniqueCustomerGroupID, which would reject it
        // too.
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#createCustomerGroup: Passed domain is null");

        // A null, empty or blank ID fails the same way as a duplicate ID. Both give a
        // CreateException.
        if (!isUniqueCustomerGroupID(id, domain))
            throw new CreateException("Customer group ID '" + id + "' is not valid or already in use.");

        CustomerGroupImpl group = getGroupFactory().create(domain, id);

        // New groups start as non-system, NO_RULE groups. NO_RULE is what the static group query
        // selects on, so every group created here counts as static until its rule type is changed.
        group.setFix(false);
        group.setRuleType(CustomerGroup.RuleTypes.NO_RULE);
        group.setStatus(CustomerGroup.CustomerGroupStatus.ENABLED);

        return group;
    }

    /**
     * Removes the passed customer group, and all customer assignments related
     * to it.
     *
     * @param customerGroup
     *            The group to remove.
     */
    @Override
    public void removeCustomerGroup(CustomerGroup customerGroup)
    {
        if (customerGroup == null)
            throw new IllegalArgumentException("CustomerGroupMgr#removeCustomerGroup: Passed group is null");

        // call deletion procedure
        callCustomerGroupDeletionProcedure(customerGroup, new Integer(1));
    }

    /**
     * <P>
     * Calls the deletion procedure to either delete assignments only, or to delete the group itself.
     * Afterwards a cache init event is distributed for the affected beans.
     * </P>
     *
     * @param customerGroup
     *            The customer group to process.
     * @param deleteCustomerGroup
     *            An Integer either 1 == DELETE, or 0 == ASSIGNMENTS ONLY.
     */
    private void callCustomerGroupDeletionProcedure(CustomerGroup customerGroup, Integer deleteCustomerGroup)
    {
        // call procedure
        String resSignature = "DELETION.deleteCustomerGroup(?,?,?)";

        // execute
        StoredProcedureCallResult res = JDBCUtils.executeStoredProcedureWithDbmsOutput(resSignature, new Object[]
        {
                customerGroup.getID(), customerGroup.getDomainID(), deleteCustomerGroup
        });
        // The procedure's DBMS output is logged at debug level whether or not the call succeeded.
        res.log(LogScope.DEBUG, "core", "core.StdInfo");

        // failed?
        if (!res.isSuccess())
        {
            // A failed procedure is only logged, not thrown. The caller gets no signal, and no
            // audit delete entry is written.
            Logger.log(LogScope.ERROR, "bc_transaction", this, "core.Error",
                    "Error running delete procedure '" + resSignature + "' for customer group "
                            + customerGroup.getID());

        }
        else
        {
            // add audit trail.
            ((ORMObject) customerGroup).auditDelete(null);
        }

        // The cache event covers both the group and assignment beans, because the procedure may
        // remove rows of either kind outside the ORM cache.
        String[] beans =
        {
                CustomerGroup.class.getName(), CustomerGroupAssignment.class.getName()
        };
        // The cache init event is sent even when the procedure failed, so cached groups and
        // assignments are reloaded either way.
        EventMgr evtMgr = (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
        try
        {
            // An IOException while sending the event is swallowed, so removal never fails because
            // of event delivery.
            evtMgr.distributeEvent(new CacheEvent("initCache", beans), "cache");
        }
        catch (IOException ex)
        {
            // ignored
        }
    }

    /**
     * Create the default customer groups "Everyone", "Registered" and
     * "Unregistered".
     *
     * @param domain
     *            The domain for which to create the default system groups.
     */
    @Override
    public void createSystemCustomerGroups(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#createSystemCustomerGroups: Passed domain is null");

        try
        {
            // Groups are created in the order Registered, Unregistered, Everyone. If one creation
            // throws, the later ones are not created, while groups already created stay in place.
            CustomerGroup rg = createCustomerGroup(domain, "Registered");
            // Setting a rule type other than NO_RULE moves the group out of the static set.
            // Setting the fix flag then moves it out of the dynamic set, which requires FIXFLAG=0.
            rg.setRuleType(CustomerGroup.RuleTypes.REGISTERED_CUSTOMER);
            ((CustomerGroupImpl) rg).setFix(true);
            rg.setDescription("Represents all registered customers of the site.");
            rg = createCustomerGroup(domain, "Unregistered");
            rg.setRuleType(CustomerGroup.RuleTypes.UNREGISTERED_CUSTOMER);
            ((CustomerGroupImpl) rg).setFix(true);
            rg.setDescription("Represents all unregistered customers of the site.");
            rg = createCustomerGroup(domain, "Everyone");
            rg.setRuleType(CustomerGroup.RuleTypes.EVERYONE);
            ((CustomerGroupImpl) rg).setFix(true);
            rg.setDescription("Represents all customers of the site, both unregistered and registered.");
        }
        catch (CreateException cex)
        {
            // A CreateException, for example when the groups already exist, is only logged.
            // Calling this twice does not throw.
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "Creating system groups for domain '"
                    + domain.getDomainName() + "' failed!");
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", cex.toString());
        }
    }

    /**
     * Removes the default customer groups "Everyone", "Registered" and
     * "Unregistered".
     *
     * @param domain
     *            The domain for which to delete the default system groups.
     */
    @Override
    public void removeSystemCustomerGroups(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#removeSystemCustomerGroups: Passed domain is null");

        // Each system group is looked up by its fixed ID and removed only if present, so a domain
        // with some or none of them is handled without error.
        CustomerGroup cg = getCustomerGroup("Registered", domain);
        if (cg != null)
            removeCustomerGroup(cg);
        cg = getCustomerGroup("Unregistered", domain);
        if (cg != null)
            removeCustomerGroup(cg);
        cg = getCustomerGroup("Everyone", domain);
        if (cg != null)
            removeCustomerGroup(cg);
    }

    /**
     * Retrieves the customer group from the passed domain using the group ID.
     *
     * @param id
     *            The ID of the customer group.
     * @param domain
     *            The domain from which to retrieve the customer group.
     * @return The customer group, or null if none found.
     */
    @Override
    public CustomerGroup getCustomerGroup(String id, Domain domain)
    {
        // Both arguments are required here, unlike the UUID overload, which passes its argument
        // straight to the factory.
        if (id == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getCustomerGroup: Passed ID is null");
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getCustomerGroup:Passed domain is null");

        // Values bind in the order of customerGrpSecondaryKey, domain ID first and then group ID.
        return (CustomerGroup) getGroupFactory().getObjectBySecondaryKey(customerGrpSecondaryKey, new String[]
        {
                domain.getDomainID(), id
        });
    }

    /**
     * Returns a customer group by the UUID specified. Returns <code>null</code>
     * if no such
     * customer group exists.
     *
     * @param uuid
     *            The UUID of the customer Group.
     * @return The customer group for the UUID specified, or <code>null</code>.
     */
    @Override
    public CustomerGroup getCustomerGroup(String uuid)
    {
        return (CustomerGroup) getGroupFactory().getObjectByPrimaryKey(uuid);
    }

    /**
     * Retrieves all customer groups from a domain.
     *
     * @param domain
     *            The domain from which to retrieve the customer groups.
     * @return The collection of customer groups.
     */
    @Override
    public Collection< ? extends CustomerGroup> getCustomerGroups(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getCustomerGroup: Passed domain is null");

        return getGroupFactory().getObjectsByDomainID(domain.getDomainID());
    }

    /**
     * Retrieves all "Static" customer groups from a domain. "Static" customer groups are groups with no customer rule.
     *
     * @param domain
     *            The domain from which to retrieve the customer groups.
     * @return The collection of static customer groups.
     */
    @Override
    public Collection< ? extends CustomerGroup> getStaticCustomerGroups(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getStaticCustomerGroups: Passed domain is null");

        // Static groups are those with rule type NO_RULE, sorted by ID. System groups have rule
        // types of their own and are never returned.
        return getGroupFactory().getObjectsBySQLWhere(staticGroupsByDomain, new String[]
        {
                domain.getDomainID()
        });
    }

    /**
     * Retrieves all "dynamic" customer groups from a domain.
     * "Dynamic" customer groups are non-system groups that have a customer rule associated.
     *
     * @param domain
     *            The domain from which to retrieve the customer groups.
     *
     * @return The collection of dynamic customer groups.
     */
    @Override
    public Collection<CustomerGroupImpl> getDynamicCustomerGroups(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getDynamicCustomerGroups: Passed domain is null");

        // Dynamic groups have a rule type other than NO_RULE and a fix flag of 0. That excludes
        // the system groups, which are given the fix flag when they are created.
        return getGroupFactory().getObjectsBySQLWhere(dynamicGroupsByDomain, new String[]
        {
                domain.getDomainID()
        });
    }

    /**
     * Returns the number of customers associated with the passed customer
     * group.
     *
     * This methods uses the Customer List of the site of the passed customer
     * group.
     *
     * @param customerGroup
     *            The customer group for which to calculate the number of
     *            customers.
     * @return The number of customers of the passed customer group.
     */
    @Override
    public int getMemberCount(CustomerGroup customerGroup)
    {
        if (customerGroup == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getMemberCount: Passed group is null");
        // evaluate the count based on the set customer list
        int noOfCustomers = 0;
        // get the associated customer list, using it's site
        CustomerListMgr mgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager("CustomerListMgr");
        // The count is taken against the customer list of the group's site, not against the
        // group's own domain.
        CustomerList customerList = mgr.getSiteCustomerList(customerGroup.getDomain().getSite());

        if (customerList != null)
        {
            // The registered system group includes every customer in the list, so its size is the
            // count. The other system groups and all rule-based groups fall through and report 0.
            if (customerGroup.isSystemGroup() && customerGroup.getRuleType() == CustomerGroup.RuleTypes.REGISTERED_CUSTOMER)
            {
                // if the group is registered, only the count is required
                noOfCustomers = mgr.getCustomerCount(customerList);
            }
            else if (!customerGroup.isSystemGroup() && customerGroup.isStaticGroup())
            {
                try
                {
                    // determine the registered customers who have an assignment to that group
                    JDBCQueryMgr queryMgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");

                    //use the domain of the customerGroup for the assignment and the passed customer list for the customer.
                    JDBCRow result = queryMgr.executeSingleRowQuery(customerCountForAssignedCustomerList, new Object[]
                    {
                            customerGroup.getID(), customerGroup.getDomainID(), customerList.getDomainID()
                    });

                    // The count column is read as BigDecimal and narrowed to int.
                    noOfCustomers = ((BigDecimal) result.getObject(NO_OF_CUSTOMERS)).intValue();
                }
                catch (QueryException e)
                {
                    // A query failure is logged and the method returns 0 instead of throwing.
                    Logger.log(LogScope.ERROR, "core", this, "core.Debug", e.toString());
                }
            }
        }
        return noOfCustomers;
    }

    /**
     * Assigns the customer to the customer group.
     *
     * @param customer
     *            The customer to assign.
     * @param group
     *            The customer group to which the passed customer is assigned.
     */
    @Override
    public void assign(Customer customer, CustomerGroup group)
    {
        // Checks run in this order: null customer, null group, anonymous customer, group that is
        // not static. Each one aborts with a CreateException.
        if (customer == null)
            throw new CreateException("Passed customer is null");

        if (group == null)
            throw new CreateException("Passed customer group is null");

        // cannot assign anonymous customers to groups.
        if (customer.isAnonymous())
            throw new CreateException("Cannot assign anonymous customer to customer group " + group.getID());

        // Only static groups accept explicit assignments. Membership in rule-based groups is
        // computed in calculateCustomerGroupSet.
        if (!group.isStaticGroup())
            throw new CreateException("Customer group '" + group.getID() + "' does not allow explicit assignments!");

        CustomerGroupAssignment assi = getMembership(customer, group);

        // If the customer is already assigned, nothing happens, so repeated calls do not create
        // duplicate assignments.
        if (assi == null)
        {
            // The assignment is keyed by the group's domain and ID, not by the customer's domain.
            getAssignmentFactory().create(group.getDomain(), group.getID(), (CustomerImpl) customer);
        }
    }

    /**
     * Unassigns the customer from the customer group.
     *
     * @param customer
     *            The customer to unassign.
     * @param group
     *            The customer group from which the passed customer is
     *            unassigned.
     */
    @Override
    public void unassign(Customer customer, CustomerGroup group)
    {
        // Null arguments throw, while anonymous customers, groups that are not static and
        // customers with no assignment return quietly.
        if (customer == null)
            throw new RemoveException("Passed customer is null");

        if (group == null)
            throw new RemoveException("Passed customer group is null");

        //do not throw an exceptions for the following cases:
        //unassignment of an anonymous customer
        //or not assigned customers
        if (customer.isAnonymous())
            return;

        if (!group.isStaticGroup())
        {
            // calculated group, unassigning of a customer is not
            // possible
            return;
        }

        CustomerGroupAssignment assi = getMembership(customer, group);

        if (assi != null)
        {
            assi.remove();
        }

    }

    /**
     * Unassigns all customers from the passed customer group using the
     * deletion procedure instead of removing each assignment separately.
     *
     * @param customerGroup
     *            The customer group from which all customers are removed.
     */
    @Override
    public void unassignAllCustomers(CustomerGroup customerGroup)
    {
        if (customerGroup == null)
            throw new IllegalArgumentException("CustomerGroupMgr#unassignAllCustomers: Passed group is null");

        // Only static groups can hold explicit assignments, so other groups are left untouched.
        if (!customerGroup.isStaticGroup())
            return;

        // Mode 0 makes the procedure delete only the assignments and keep the group, and it still
        // sends the cache init event.
        callCustomerGroupDeletionProcedure(customerGroup, new Integer(0));
    }

    /**
     * Moves the group memberships of the source customer to the target
     * customer, if both are registered. Memberships to groups the target
     * customer already belongs to are left with the source customer.
     *
     * @param source
     *            The customer whose group memberships are moved.
     * @param target
     *            The customer receiving the group memberships.
     */
    @Override
    public void moveMembership(Customer source, Customer target)
    {
        // Both customers must be registered, or no membership moves. The method does not check for
        // null customers.
        if (!source.isRegistered() || !target.isRegistered())
            return;

        // we have here 2 registered customers
        // move all memberships from the source, where the target does
        // not have a membership
        CustomerImpl sourceImpl = (CustomerImpl) source;

        // An assignment moves by changing its customer ID. If the target is already in that group,
        // the source's assignment stays with the source, so the target never holds two assignments
        // to one group.
        for (CustomerGroupAssignment assign : sourceImpl.getAssignments())
        {
            // obtain the membership using the customer group domain id and id
            CustomerGroupAssignment targetAssignment = getMembership(target, assign.getDomainID(),
                    assign.getCustomerGroupID());

            // if the target does not belong to the customerGroup, just set the customer assignment to the
            // current one.
            if (targetAssignment == null)
                assign.setCustomerID(target.getUUID());
        }
    }

    /**
     * Returns a collection of <code>CustomerGroup</code> objects being
     * associated directly
     * with the <code>Customer</code> passed.
     * <p>
     * Only groups the customer is explicitly assigned to are added to the
     * list; calculated groups are not considered.
     *
     * @param customer
     *            The <code>Customer</code> for which to get the customer
     *            group.
     * @param domain
     *            Find the groups by this domain.
     * @return A collection with all <code>CustomerGroup</code> instances
     *         directly associated
     *         with this customer.
     */
    @Override
    public Collection<CustomerGroup> getAssignedStaticGroups(Customer customer, Domain domain)
    {
        // Only registered customers can hold assignments, so anonymous and unregistered customers
        // get an empty collection.
        if (customer == null)
            throw new IllegalArgumentException("CustomerGroupMgr#getAssignedCustomerGroups: Passed customer is null");

        Collection<CustomerGroup> groups = new ArrayList<CustomerGroup>();

        if (customer.isRegistered())
        {
            CustomerImpl customerImpl = (CustomerImpl) customer;

            // build up a collection, based on the passed domain
            for (CustomerGroupAssignment assi : customerImpl.getAssignments())
            {
                // Only assignments in the passed domain are kept. The domain is dereferenced only
                // when the customer has at least one assignment.
                if (assi.getDomainID().equals(domain.getDomainID()))
                {
                    CustomerGroup group = getCustomerGroup(assi.getCustomerGroupID(), domain);

                    // An assignment whose group cannot be found in the domain is skipped.
                    if (group != null)
                        groups.add(group);
                }
            }
        }
        return groups;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.component.foundation.customer.group.CustomerGroupMgr#isAssignedToStaticGroups(com.dralelor.component.foundation.customer.Customer, com.dralelor.component.foundation.customer.group.CustomerGroup)
     */
    @Override
    public boolean isAssignedToStaticGroups(Customer customer, CustomerGroup group)
    {
        // Returns false for an unregistered customer or a group that is not static, without
        // querying.
        if (!customer.isRegistered() || !group.isStaticGroup())
            return false;

        return getMembership(customer, group) != null;
    }

    /**
     * Returns the customer groups assigned to the passed customer. These are
     * the explicitly
     * assigned customer groups and all calculated customer groups, where the
     * rule-engine
     * defines the customer belonging to. The rules are evaluated in memory
     * against
     * the currently passed customer data set.
     * <p>
     *
     * @param customerData
     *            The customer data set for which to determine the customer
     *            group memberships.
     * @param domain
     *            Find the groups by this domain.
     * @return The calculated customer group set.
     */
    @Override
    public CustomerGroupSet calculateCustomerGroupSet(CustomerDataSet customerData, Domain domain)
    {
        // Both arguments must be non-null. Null arguments fail here, before any lookup.
        NullArgumentException.assertArgs("CustomerMgrImpl#calculateCustomerGroupSet", customerData, domain);

        List<CustomerGroup> result = new ArrayList<CustomerGroup>();

        // 1. get all explicitly (registered) assigned customer groups,
        // but only for the passed domain
        Collection<CustomerGroup> directGroups = getAssignedStaticGroups(customerData.getCustomer(), domain);

        // 2. add the explicitly assigned groups
        result.addAll(directGroups);

        // 3. add the calculated groups
        Collection<CustomerGroupImpl> rulebasedGroups = getNonStaticGroups(domain);
        // The rule variable is reassigned on every pass of the loop, so no rule from an earlier
        // group carries over.
        Rule rule = null;

        // create an evaluator, passing the customer data set
        CustomerGroupRuleEvaluator evaluator = new CustomerGroupRuleEvaluator(customerData, domain);

        // The non-static set covers the system groups and the user rule groups alike, since both
        // have a rule type other than NO_RULE.
        for (CustomerGroup group : rulebasedGroups)
        {
            // if the group is a system group, use internal rule implementations.
            if (group.isSystemGroup())
                rule = ruleInstances.get(group.getRuleType());
            else
                rule = group.getRule();

            // evaluate the rule
            if (rule != null)
            {
                // Each group is added at most once. Explicit and rule-based groups are disjoint,
                // because static groups have the NO_RULE type.
                if (rule.evaluate(evaluator))
                    result.add(group);
            }
        }

        // The result lists the assigned static groups first, then the matching rule-based groups
        // in query order.
        return new CustomerGroupSet(result);
    }

    /**
     * Returns a list with customers explicitly assigned to the given customer group.
     *
     * @param customerGroup
     *            The customer group for which all assigned customers have to be retrieved.
     * @return The list of customers belonging to this customer group.
     */
    @Override
    public Collection< ? extends Customer> getCustomers(CustomerGroup customerGroup)
    {
        // Values bind in the order of customersStmt, the group's domain ID and then its ID.
        // Customers from any domain that hold an assignment are returned.
        return getCustomerFactory().getObjectsBySQLJoin("CustomerGroupAssignment a", customersStmt, new String[]
        {
                customerGroup.getDomainID(), customerGroup.getID()
        });
    }

    /**
     * Returns a list with customers from the passed customerList, belonging to the customer group passed.
     *
     * @param customerGroup
     *            The customer group for which all assigned customers have to be retrieved.
     * @param list
     *            The customer list.
     *
     * @return The collection of <code>Customer</code> objects.
     */
    @Override
    public Collection< ? extends Customer> getCustomers(CustomerGroup customerGroup, CustomerList list)
    {
        // The first value restricts results to customers in the list's domain.
        return getCustomerFactory().getObjectsBySQLJoin("CustomerGroupAssignment a", customersByCustomerListStmt,
                new String[]
                {
                        list.getCustomerListDomain().getDomainID(), customerGroup.getDomainID(), customerGroup.getID()
                });
    }

    /**
     * Checks if the customer group ID is valid and not yet used in the given domain.
     *
     * @param id
     *            The id.
     * @param domain
     *            The domain to check.
     * @return <code>true</code> if the ID is not empty and not yet in use, <code>false</code> otherwise.
     * @throws SystemException
     *             Unexpected situation - look into the log file.
     */
    private boolean isUniqueCustomerGroupID(String id, Domain domain) throws SystemException
    {
        if (domain == null)
            throw new IllegalArgumentException("Domain may not be 'null'");

        // A blank ID such as three spaces counts as invalid, so no group lookup happens.
        if (id == null || id.trim().length() == 0)
            // no customer group id passed
            return false;

        // Uniqueness holds only within the domain, so the same ID may exist in other domains.
        return getCustomerGroup(id, domain) == null;
    }

    /**
     * Retrieves the non-static customer groups assigned to a given domain.
     *
     * @param domain
     *            The domain for which to retrieve the non static groups.
     * @return The collection of non-static customer groups.
     */
    private Collection<CustomerGroupImpl> getNonStaticGroups(Domain domain)
    {
        // Returns every group whose rule type is not NO_RULE, system groups included.
        return getGroupFactory().getObjectsBySQLWhere(nonStaticGroupsByDomain, new String[]
        {
                domain.getDomainID()
        }, true);
    }

    /**
     * Returns an assignment if the passed customer belongs to the passed
     * customer group.
     *
     * @param customer
     *            The customer for which to determine the membership.
     * @param group
     *            The group to check.
     *
     * @return The assignment, or <code>null</code>.
     */
    private CustomerGroupAssignment getMembership(Customer customer, CustomerGroup group)
    {
        // Membership is matched on the group's domain ID and ID, not on its UUID.
        return getMembership(customer, group.getDomainID(), group.getID());
    }

    /**
     * Returns an assignment if the passed customer belongs to the customer group with the
     * given domainID and id.
     *
     * @param customer
     *            The customer for which to determine the membership.
     * @param domainID
     *            The customer group's domain id for which to check the membership.
     * @param customerGroupID
     *            The customer group's id for which to check the membership.
     *
     * @return The assignment, or <code>null</code>.
     */
    private CustomerGroupAssignment getMembership(Customer customer, String domainID, String customerGroupID)
    {
        // create the values required to perform the secondary search, which uses the uuid,
        // domainid and the customer group ID.
        Object[] values = new Object[]
        {
                customer.getUUID(), domainID, customerGroupID
        };
        // perform the search and cast the result
        return getAssignmentFactory().getObjectBySecondaryKey(customerSecondaryKey, values);
    }

    /**
     * Returns the customer factory.
     *
     * @return The customer factory.
     */
    private CustomerImplFactory getCustomerFactory()
    {
        // The factory is looked up on each call and not stored in a field.
        return (CustomerImplFactory) NamingMgr.getInstance().lookupFactory(CustomerImpl.class);
    }

    /**
     * Returns the customer group factory.
     *
     * @return The customer group factory.
     */
    private CustomerGroupImplFactory getGroupFactory()
    {
        return (CustomerGroupImplFactory) NamingMgr.getInstance().lookupFactory(CustomerGroupImpl.class);
    }

    /**
     * Returns the customer group assignment factory.
     *
     * @return The customer group assignment factory.
     */
    private CustomerGroupAssignmentFactory getAssignmentFactory()
    {
        return (CustomerGroupAssignmentFactory) NamingMgr.getInstance().lookupFactory(CustomerGroupAssignment.class);
    }

}
