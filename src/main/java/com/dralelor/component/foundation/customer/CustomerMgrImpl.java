/*
 * Manages storefront customer accounts: it creates registered and anonymous customers, finds them
 * by login, customer number, UUID, cookie, external ID or reset token, cleans or removes them, and
 * maintains their addresses. Login calls the lookups, checks the disabled and lockout state,
 * verifies the password through the security manager, marks the session logged in, sets or deletes
 * a per-site customer cookie, and then updates the lockout counters through handleValidLogin or
 * handleFailedLogin. Password policy, hashing, history and lockout settings come from the
 * SecurityMgrImpl held by the singleton. Other managers and factories are looked up by name on
 * each call. Password reset tokens are random hex plus a salted SHA-256 checksum, and only the
 * token's salted digest and an expiry date are stored on the credentials.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.common.CloningException;
import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.crypt.EncryptionMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;
import com.dralelor.beehive.core.capi.user.AuthenticationException;
import com.dralelor.beehive.core.capi.user.InvalidLoginException;
import com.dralelor.beehive.core.capi.user.InvalidPasswordException;
import com.dralelor.beehive.core.capi.user.LoginNotUniqueException;
import com.dralelor.beehive.core.capi.user.PasswordFormatException;
import com.dralelor.beehive.core.capi.util.RandomHelper;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.request.CookieDomain;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.core.internal.search.MappingSequence;
import com.dralelor.beehive.core.internal.search.sql.JDBCBeanMapper;
import com.dralelor.beehive.core.internal.search.sql.SQLMappingException;
import com.dralelor.beehive.core.internal.user.PasswordHistory;
import com.dralelor.beehive.core.internal.user.SecurityMgrImpl;
import com.dralelor.beehive.foundation.crypt.MD5;
import com.dralelor.component.foundation.customer.group.CustomerGroupAssignment;
import com.dralelor.component.foundation.customer.list.CustomerList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class CustomerMgrImpl extends ManagerImpl implements CustomerMgr
{
    /**
     * Singleton created lazily by getInstance. The constructor is private, so this is the only way
     * to get an instance.
     */
    private static CustomerMgrImpl instance;

    /**
     * Every password and lockout decision in this class is delegated to this security manager:
     * syntax, history, hashing, lockout settings and lock dates.
     */
    private SecurityMgrImpl securityMgr = null;

    /**
     * Read only by isAcceptableCustomerNo.
     */
    private CustomerNumberValidator customerNumberValidator = null;

    /**
     * Filled by registerDeletionHandler. removeCustomer and cleanCustomer call the handlers in
     * registration order before any data is removed.
     */
    private List<CustomerDeletionHandler> deletionHandlers = null;

    /**
     * Filled by registerAddressHandler. removeAddress, removeAddresses and onAddressChanged notify
     * these handlers, but silentRemoveAddresses does not.
     */
    private List<CustomerAddressHandler> addressHandlers = null;

    /**
     * Handed to the EncryptionMgr in onReadyHook. It is created in the constructor, so it exists
     * before that hook runs.
     */
    private final CustomerProfileEncryptionHandler profileEncryptionHandler;

    /**
     * Size of random part of a password reset token. I.e. before hex encoding.
     */
    public static final int RESET_PASSWORD_TOKEN_NUM_BYTES = 20;

    /**
     * Length of the checksum part of a password reset token.
     */
    public static final int RESET_PASSWORD_TOKEN_CHECKSUM_LENGTH = 6;

    /**
     * Length of a password reset token.
     */
    public static final int RESET_PASSWORD_TOKEN_LENGTH = RESET_PASSWORD_TOKEN_NUM_BYTES * 2
                    + RESET_PASSWORD_TOKEN_CHECKSUM_LENGTH;

    /**
     * RegExp pattern a password reset token must match when interpreted as a string.
     */
    public static final Pattern RESET_PASSWORD_TOKEN_PATTERN = Pattern.compile("[0-9a-f]{" + RESET_PASSWORD_TOKEN_LENGTH + "}");

    /**
     * Generator of random values. The instance of the class SecureRandom is thread-safe.
     */
    private static final SecureRandom randomizer = new SecureRandom();

    /**
     * The single parameter is the customer list's domain ID. getCustomers maps each returned UUID
     * to a customer object.
     */
    private static final String CUSTOMER_SQL = "SELECT UUID FROM CUSTOMER WHERE DOMAINID = ?";

    /**
     * Builds the collaborators once. The handler lists start empty and only grow through the
     * register methods.
     */
    private CustomerMgrImpl() throws SystemException
    {
        this.securityMgr = SecurityMgrImpl.getInstance();
        this.customerNumberValidator = new CustomerNumberValidator();
        this.deletionHandlers = new ArrayList<CustomerDeletionHandler>();
        this.addressHandlers = new ArrayList<CustomerAddressHandler>();
        this.profileEncryptionHandler = new CustomerProfileEncryptionHandler();
    }

    /**
     * The method is synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized CustomerMgrImpl getInstance() throws SystemException
    {
        if (instance == null)
        {
            instance = new CustomerMgrImpl();
        }

        return instance;
    }

    /**
     * Called when the environment is ready. It looks up the EncryptionMgr by name and registers
     * the profile encryption handler with it as an encrypted object DAO.
     */
    public void onReadyHook() throws LifecycleListenerException
    {
        // register encrypted object dao
        EncryptionMgr encryptionMgr = (EncryptionMgr) NamingMgr.getInstance().lookupManager("EncryptionMgr");
        encryptionMgr.registerEncryptedObjectDAO(profileEncryptionHandler);
    }

    /**
     * Uses a generated customer number and rejects case-only login duplicates.
     */
    public Customer createCustomer(String login, CustomerList customerList) throws SystemException, InvalidLoginException,
                    LoginNotUniqueException
    {
        return createCustomer(login, customerList, false);
    }

    /**
     * Draws a customer number from the number series, then delegates to the four-argument variant.
     * A series failure and a clash between the generated number and an existing customer are both
     * rethrown as CreateException. Callers therefore only see login errors beyond that.
     */
    public Customer createCustomer(String login, CustomerList customerList, boolean allowDuplicateLogins) throws SystemException,
                    InvalidLoginException, LoginNotUniqueException
    {
        String customerNo = null;

        try
        {
            customerNo = getUniqueCustomerNumber(customerList);
        }
        catch (SeriesNumberException ex)
        {
            throw new CreateException("Couldn't retrieve customer sequence number.", ex);
        }

        try
        {
            // CustomerNumberNotUniqueException can only come from here, when the generated number
            // is already used in the list's domain.
            return createCustomer(login, customerNo, customerList, allowDuplicateLogins);
        }
        catch (CustomerNumberNotUniqueException ex)
        {
            throw new CreateException("Calculated customer sequence number is not unique.", ex);
        }
    }

    public Customer createCustomer(String login, String customerNo, CustomerList customerList) throws SystemException,
                    InvalidLoginException, LoginNotUniqueException, CustomerNumberNotUniqueException
    {
        return createCustomer(login, customerNo, customerList, false);
    }

    /**
     * Checks run in a fixed order: login uniqueness, login syntax, customer number uniqueness, and
     * only then creation. Because of this order, a duplicate login is reported even when the login
     * is also syntactically invalid.
     */
    public Customer createCustomer(String login, String customerNo, CustomerList customerList, boolean allowDuplicateLogins)
                    throws SystemException, InvalidLoginException, LoginNotUniqueException, CustomerNumberNotUniqueException
    {
        Domain domain = customerList.getCustomerListDomain();

        // getCustomerByLogin returns either an exact match or the single case-insensitive match.
        // If two or more case variants exist and none matches exactly, it returns null, so this
        // check does not reject the login.
        Customer existing = getCustomerByLogin(login, customerList);
        if (existing != null)
        {
            boolean isExactMatch = existing.getCredentials().getLogin().equals(login);
            // An exact match always rejects. A case-only match rejects unless duplicates are
            // allowed. Example: with "Anna" stored, creating "anna" fails when
            // allowDuplicateLogins is false and succeeds when it is true.
            if (isExactMatch || !allowDuplicateLogins)
            {
                throw new LoginNotUniqueException("Could not create customer since a customer with login '" + login
                                + "' already exists in domain '" + domain.getDomainName() + "'.");
            }
        }

        if (!isAcceptableLogin(login))
        {
            throw new InvalidLoginException("Could not create customer since login " + login + " is not valid.");
        }

        if (getCustomerByCustomerNo(customerNo, customerList) != null)
        {
            throw new CustomerNumberNotUniqueException("Customer number '" + customerNo + "' already exists in domain '"
                            + domain.getDomainName() + "'.");
        }

        // The customer is created first, then the profile is created for it. The customer number
        // is written through customer.getProfile(), so the profile must exist before the number
        // can be set.
        CustomerImpl customer = getCustomerFactory().create(domain, login);
        getProfileFactory().create(domain, customer);
        customer.getProfile().setCustomerNo(customerNo);
        return customer;
    }

    /**
     * The anonymous customer is only an in-memory object and is not created through a factory.
     */
    public Customer createAnonymousCustomer()
    {
        return new AnonymousCustomerImpl();
    }

    /**
     * A null or empty UUID gives the same result as the no-argument variant. Any other string,
     * even whitespace, becomes the anonymous customer's ID.
     */
    public Customer createAnonymousCustomer(String uuid)
    {
        if (uuid == null || uuid.isEmpty())
            return new AnonymousCustomerImpl();
        return new AnonymousCustomerImpl(uuid);
    }

    /**
     * Null or unregistered customers are ignored. Handlers run before the record is removed so
     * they can still read its data. An exception from a handler ends the loop before remove() is
     * reached.
     */
    public void removeCustomer(Customer customer) throws SystemException
    {
        if (customer == null || !customer.isRegistered())
        {
            return;
        }

        for (CustomerDeletionHandler handler : this.deletionHandlers)
        {
            handler.onDeleteCustomer(customer);
        }

        ((CustomerImpl) customer).remove();
    }

    /**
     * Keeps the customer record but strips its personal data. Deletion handlers are notified as
     * for a removal, group assignments and addresses are removed, and credential and profile
     * fields are reset to null or false. Finally all custom profile attributes are dropped. Login
     * and customer number are not touched, so the record can still be found by them.
     */
    public void cleanCustomer(Customer customer) throws SystemException
    {
        if (customer != null && customer.isRegistered())
        {
            for (CustomerDeletionHandler handler : this.deletionHandlers)
            {
                handler.onDeleteCustomer(customer);
            }

            // The casts to CustomerImpl and AddressImpl mean only customers backed by this
            // module's implementation can be cleaned.
            for (CustomerGroupAssignment assignment : ((CustomerImpl) customer).getAssignments())
            {
                assignment.remove();
            }

            for (AddressImpl address : ((CustomerImpl) customer).getAddresses())
            {
                address.remove();
            }

            customer.setNote(null);

            customer.setPreferredLocale(null);

            ((CustomerImpl) customer).setAccountLockedUntil(null);
            ((CustomerImpl) customer).setDefaultAddressID(null);
            ((CustomerImpl) customer).setDisabled(false);
            ((CustomerImpl) customer).setFailedLoginCount(null);
            ((CustomerImpl) customer).setLastFailedLoginDate(null);
            ((CustomerImpl) customer).setPassword(null);
            ((CustomerImpl) customer).setPasswordAnswer(null);
            ((CustomerImpl) customer).setPasswordChangeRequired(false);
            ((CustomerImpl) customer).setPasswordHistory(null);
            ((CustomerImpl) customer).setPasswordModificationDate(null);
            ((CustomerImpl) customer).setPasswordQuestion(null);
            ((CustomerImpl) customer).setPasswordResetKey(null);
            ((CustomerImpl) customer).setPasswordResetKeyExpireDate(null);

            // The profile is needed as ProfileImpl because only that type exposes
            // removeAllAttributes.
            ProfileImpl profile = ((ProfileImpl) customer.getProfile());

            profile.setBirthday(null);
            profile.setCompanyName(null);
            profile.setEkId(null);
            profile.setEmail(null);
            profile.setFax(null);
            profile.setFirstName(null);
            profile.setGender(null);
            profile.setJobTitle(null);
            profile.setLastLoginTime(null);
            profile.setLastName(null);
            profile.setLastVisitTime(null);
            profile.setPhoneBusiness(null);
            profile.setPhoneHome(null);
            profile.setPhoneMobile(null);
            profile.setSalutation(null);
            profile.setSecondName(null);
            profile.setSuffix(null);
            try
            {
                // Any exception from clearing the tax ID is caught, so the remaining profile
                // fields below are still cleared.
                profile.setTaxID(null);
            }
            catch (Exception e)
            {
            }
            ;

            profile.setTaxIDType(null);
            profile.setTitle(null);
            // Runs last so custom attributes are gone after the standard fields are reset.
            profile.removeAllAttributes();
        }
    }

    /**
     * Returns null instead of throwing when the customer is unregistered or already has an address
     * with this name. The name is stored as the address ID. Example: a customer without addresses
     * gets "home" as the default; a later "work" address leaves the default unchanged.
     */
    public Address createAddress(Customer customer, String addressName) throws SystemException, CreateException
    {
        if (!customer.isRegistered())
        {
            return null;
        }

        if (customer.getAddressByName(addressName) != null)
        {
            return null;
        }

        AddressImpl address = null;
        try
        {
            address = getAddressFactory().create(customer.getDomain(), (CustomerImpl) customer);
            address.setID(addressName);

        }
        catch (CreateException ce)
        {
            // The factory's CreateException is wrapped in a SystemException that keeps the same
            // message.
            throw new SystemException(ce.getMessage(), ce);
        }

        // The first address created becomes the default, so a registered customer with addresses
        // has a default after this call.
        if (customer.getDefaultAddress() == null)
        {
            customer.setDefaultAddress(address);
        }

        return address;
    }

    /**
     * Removes the address only if the customer owns an address with the same UUID. Otherwise, or
     * for null input, it returns silently.
     */
    public void removeAddress(Customer customer, Address adr) throws SystemException, RemoveException
    {
        if (customer == null || adr == null)
        {
            return;
        }

        Address address = customer.getAddressByID(adr.getUUID());
        if (address == null)
        {
            return;
        }

        // The caller's object is removed, not the instance found by UUID. The UUID lookup only
        // establishes ownership.
        removeAddress(adr);
    }

    /**
     * Every address handler is told about the owning customer and the address before deletion. A
     * handler that throws stops the removal.
     */
    public void removeAddress(Address adr) throws SystemException, RemoveException
    {
        if (adr == null)
        {
            return;
        }

        AddressImpl impl = (AddressImpl) adr;
        for (CustomerAddressHandler handler : this.addressHandlers)
        {
            handler.onDeleteCustomerAddress(impl.getAddressBook(), adr);
        }

        impl.remove();
    }

    /**
     * Address handlers receive one bulk notification for the customer, not one per address, before
     * each address is removed.
     */
    public void removeAddresses(Customer customer) throws SystemException, RemoveException
    {
        if (customer == null)
        {
            return;
        }

        for (CustomerAddressHandler handler : this.addressHandlers)
        {
            handler.onDeleteAllCustomerAddresses(customer);
        }

        for (AddressImpl a : ((CustomerImpl) customer).getAddresses())
        {
            a.remove();
        }
    }

    /**
     * Removes the same addresses as removeAddresses but notifies no address handler.
     */
    public void silentRemoveAddresses(Customer customer) throws SystemException, RemoveException
    {
        if (customer == null)
        {
            return;
        }

        for (AddressImpl a : ((CustomerImpl) customer).getAddresses())
        {
            a.remove();
        }
    }

    /**
     * Copies every standard field from source to target, including the ID (address name), so the
     * target takes the source's name. Custom attributes are copied only when both objects are
     * ExtensibleObjectPO. A cloning failure is logged at error level, and the standard fields
     * already copied stay in place.
     */
    public void copy(Address source, Address target) throws SystemException
    {
        if (source == null || target == null)
        {
            return;
        }

        target.setAddress1(LegacyUtils.safeGet(source.getAddress1()));
        target.setAddress2(LegacyUtils.safeGet(source.getAddress2()));
        target.setCity(LegacyUtils.safeGet(source.getCity()));
        target.setCompanyName(LegacyUtils.safeGet(source.getCompanyName()));
        target.setCountryCode(LegacyUtils.safeGet(source.getCountryCode()));
        target.setFirstName(LegacyUtils.safeGet(source.getFirstName()));
        target.setID(LegacyUtils.safeGet(source.getID()));
        target.setJobTitle(LegacyUtils.safeGet(source.getJobTitle()));
        target.setLastName(LegacyUtils.safeGet(source.getLastName()));
        target.setPhone(LegacyUtils.safeGet(source.getPhone()));
        target.setPostalCode(LegacyUtils.safeGet(source.getPostalCode()));
        target.setPostBox(LegacyUtils.safeGet(source.getPostBox()));
        target.setSalutation(LegacyUtils.safeGet(source.getSalutation()));
        target.setSecondName(LegacyUtils.safeGet(source.getSecondName()));
        target.setStateCode(LegacyUtils.safeGet(source.getStateCode()));
        target.setSuffix(LegacyUtils.safeGet(source.getSuffix()));
        target.setSuite(LegacyUtils.safeGet(source.getSuite()));
        target.setTitle(LegacyUtils.safeGet(source.getTitle()));

        try
        {
            if (source instanceof ExtensibleObjectPO && target instanceof ExtensibleObjectPO)
            {
                ((ExtensibleObjectPO) source).copyInto((ExtensibleObjectPO) target);
            }
        }
        catch (CloningException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
        }
    }

    /**
     * The database compares logins case-insensitively within the list's domain, then this loop
     * prefers an exact match. Example: with "Bob" and "BOB" stored, "BOB" returns BOB and "bob"
     * returns null because it is ambiguous. With only "Bob" stored, "bob" returns Bob.
     */
    public Customer getCustomerByLogin(String login, CustomerList customerList) throws SystemException
    {
        Collection<? extends Customer> iter = getCustomerFactory().getObjectsBySQLWhere("domainID=? AND upper(login)=upper(?) ",
                        new String[] { customerList.getCustomerListDomain().getUUID(), login });

        Customer ret = null;
        int inexactMatches = 0;

        for (Customer customer : iter)
        {
            String storedLogin = customer.getCredentials().getLogin();

            // The query above matches case-insensitively.
            // Compare login strings to deliver the exactly matching customer.
            if (storedLogin.equals(login))
            {
                // return the exactly matching customer instance.
                return customer;
            }
            else
            {
                // return a customer instance upper-case-matching the login 
                // only if it is the single upper-case-matching customer.
                ret = customer;
                // Counts case-only matches so an ambiguous result can be rejected after the loop.
                inexactMatches++;
            }
        }

        // Two or more case-only matches and no exact one returns null, because none of them can be
        // picked reliably.
        if (ret != null && inexactMatches > 1)
        {
            return null;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Returns the customer holding the login in this customer's list only when it is a different
     * customer. Example: the customer "Anna" asking for "anna" finds itself and gets null, so
     * changing only the case of a login is not a clash.
     */
    public Customer getOtherCustomerByLogin(String login, Customer customer)
    {
        Customer existing = getCustomerByLogin(login, customer.getCustomerList());
        if (existing != null && !existing.equals(customer))
        {
            return existing;
        }
        return null;
    }

    /**
     * A null list returns null. Otherwise the list is reduced to its domain ID for the lookup.
     */
    public Customer getCustomerByCustomerNo(String no, CustomerList customerList) throws SystemException
    {
        if (customerList == null)
        {
            return null;
        }

        return getCustomerByCustomerNo(no, customerList.getCustomerListDomain().getDomainID());
    }

    /**
     * A blank number or domain ID returns null without a query. The lookup goes through the
     * profile, keyed by domain and customer number, and back to its customer.
     */
    public Customer getCustomerByCustomerNo(String no, String customerListDomainID) throws SystemException
    {
        if (StringUtils.isBlank(no) || StringUtils.isBlank(customerListDomainID))
        {
            return null;
        }

        Profile profile = (Profile) getProfileFactory().getObjectBySecondaryKey("domainid=? AND CustomerNo=?",
                        new String[] { customerListDomainID, no });
        return profile == null ? null : profile.getCustomer();

    }

    /**
     * A blank UUID returns null without a query. Otherwise the customer is looked up by primary
     * key.
     */
    public Customer getCustomerByUUID(String uuid)
    {
        if (uuid == null || uuid.trim().length() == 0)
        {
            return null;
        }

        return getCustomerFactory().getObjectByPrimaryKey(uuid);
    }

    /**
     * For any non-blank UUID the result is never null. When no registered customer exists, the
     * UUID is wrapped in an anonymous customer, so the same ID keeps identifying the visitor.
     */
    public Customer obtainCustomer(String uuid)
    {
        if (uuid == null || uuid.trim().length() == 0)
        {
            return null;
        }

        Customer customer = getCustomerByUUID(uuid);
        if (customer == null)
        {
            customer = createAnonymousCustomer(uuid);
        }

        return customer;
    }

    /**
     * Runs CUSTOMER_SQL for the list's domain and wraps the result in a MappingSequence. The
     * mapper turns each row's UUID into a customer through the customer factory. Query or mapping
     * errors are logged and null is returned, so callers must handle null.
     */
    public MappingSequence getCustomers(CustomerList customerList)
    {
        Object[] args = { customerList.getCustomerListDomainID() };

        try
        {
            Map<String, String> keyMap = new HashMap<String, String>(1);
            // Tells the bean mapper that the key "uuid" is read from the result column "UUID".
            keyMap.put("uuid", "UUID");
            JDBCBeanMapper beanMapper = new JDBCBeanMapper(getCustomerFactory(), keyMap);

            return new MappingSequence(getJDBCQueryMgr().executeQuery(CUSTOMER_SQL, Arrays.asList(args)), beanMapper);
        }
        catch (QueryException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
        catch (SQLMappingException sqlex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", sqlex);
        }

        return null;
    }

    /**
     * Only registered customers are changed. Anonymous ones are left as they are.
     */
    public void enableCustomer(Customer customer) throws SystemException
    {
        if (customer.isRegistered())
        {
            customer.getCredentials().setDisabled(false);
        }
    }

    /**
     * Same guard as enableCustomer. The disabled flag is what loginCustomer and
     * loginExternallyAuthenticatedCustomer check.
     */
    public void disableCustomer(Customer customer) throws SystemException
    {
        if (customer.isRegistered())
        {
            customer.getCredentials().setDisabled(true);
        }
    }

    /**
     * The login is passed along with the plain password. setNewPassword uses this method to
     * produce the value stored as the credentials password.
     */
    public String encryptPassword(String login, String password)
    {
        return securityMgr.encryptPassword(login, password);
    }

    /**
     * A null domain returns null. Otherwise the per-site cookie's UUID is looked up. If the cookie
     * is missing or names no registered customer, an anonymous customer is built from the session
     * manager's anonymous ID cookie, or a fresh one when that ID is null or empty.
     */
    public Customer getCustomerFromCookie(Domain domain)
    {
        if (domain == null)
        {
            return null;
        }
        Cookie customerCookie = getCustomerCookie(domain);
        if (customerCookie != null)
        {
            Customer customer = getCustomerByUUID(customerCookie.getValue());
            if (customer != null)
            {
                Logger.logDebug("core", this, "Customer" + LegacyUtils.safeGet(customer.getProfile().getCustomerNo()) + " read from cookie at domain " + domain);
                return customer;
            }
        }
        return createAnonymousCustomer(getSessionMgr().getAnonymousIDFromCookie(domain));
    }

    /**
     * Chooses the series domain from the current DomainProvider. It uses the customer domain when
     * there is one, otherwise the organization domain. The preference EnableSiteCustomerNumbers
     * set to "false" (any case) forces the organization domain. Example: a site with its own
     * customer domain and the preference "FALSE" numbers from the organization series.
     */
    public String getUniqueCustomerNumber(CustomerList list) throws SeriesNumberException
    {
        PreferenceMgr prefMgr = getPreferenceMgr();
        SeriesNumberMgr seriesMgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");
        DomainProvider domainProvider = DomainProvider.getInstance();
        Domain customerDomain = domainProvider.getCustomerDomain();
        // a site without a customer list of its own takes the series of its organization
        Domain seriesDomain = customerDomain == null ? domainProvider.getOrganizationDomain() : customerDomain;
        try
        {
            // A failing preference lookup is ignored and the domain chosen above is kept.
            if ("false".equalsIgnoreCase(prefMgr.getStringPreference("EnableSiteCustomerNumbers", customerDomain)))
            {
                seriesDomain = domainProvider.getOrganizationDomain();
            }
        }
        catch (Exception ex)
        {

        }

        return seriesMgr.generateSeriesNumber(seriesDomain, "CustomerNumberSeries");
    }

    /**
     * The length is the larger of the policy minimum and the request. Example: minimum 8 and
     * length 6 gives 8. Only the digit requirement is passed to the generator, and any other rule
     * is left to isAcceptablePassword. That is why up to 50 candidates are tried before null is
     * returned.
     */
    public String getValidCustomerPassword(CustomerList list, CustomerMgr.LetterCasing casing, int length)
    {
        // try to find acceptable password
        int minLength = Math.max(getMinPasswordLength(list), length);

        boolean numericNeeded = passwordMustContainNumeric(list);

        // try 50 times to find a valid password randomly
        for (int i = 1; i <= 50; i++)
        {
            String password = generateRandomPassword(casing, minLength, numericNeeded);

            if (isAcceptablePassword(password, list))
            {
                return password;
            }
        }

        return null;
    }

    /**
     * The minimum length is read from the security manager for the list's domain.
     */
    public int getMinPasswordLength(CustomerList list)
    {
        return securityMgr.getMinPasswordLength(list.getCustomerListDomain());
    }

    /**
     * Delegates to the static UsernameValidator, the same check createCustomer and setNewLogin
     * apply.
     */
    public boolean isAcceptableLogin(String login)
    {
        return UsernameValidator.validate(login);
    }

    public boolean isAcceptableCustomerNo(String customerNo)
    {
        return customerNumberValidator.validate(customerNo);
    }

    /**
     * False for a null customer, a null password or an unregistered customer. Otherwise the
     * password must pass the list's syntax check and must not appear in the customer's stored
     * password history, as judged by the security manager.
     */
    public boolean isAcceptablePassword(String password, Customer customer)
    {
        if (customer == null || password == null || !customer.isRegistered())
        {
            return false;
        }

        if (!isAcceptablePassword(password, customer.getCustomerList()))
        {
            return false;
        }
        boolean pwused = securityMgr.wasPasswordUsedBefore(customer.getCredentials().getLogin(), password, LegacyUtils.safeGet(customer.getCredentials()
                        .getPasswordHistory()), customer.getDomain());
        if (pwused)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks syntax only, against the list's domain rules, without any history check. Generated
     * passwords and setNewLogin's weak test use it.
     */
    public boolean isAcceptablePassword(String password, CustomerList customerList)
    {
        return this.securityMgr.isCorrectCustomerPasswordSyntax(password, customerList.getCustomerListDomain());
    }

    /**
     * False when lockout is disabled for the customer's list or the customer is unregistered.
     * Otherwise the security manager decides from the accountLockedUntil date.
     */
    public boolean isLockedCustomer(Customer customer)
    {

        if (!getLockoutEnabled(customer.getCustomerList()))
        {
            return false;
        }

        if (!customer.isRegistered())
        {
            return false;
        }

        return securityMgr.isUserLockedOut(customer.getCredentials().getAccountLockedUntil());
    }

    /**
     * Lockout settings are kept per customer list domain by the security manager. This getter and
     * the accessors below only translate the list to its domain, and the setters pass on whatever
     * the security manager throws.
     */
    public boolean getLockoutEnabled(CustomerList customerList)
    {
        return securityMgr.getLockoutEnabled(customerList.getCustomerListDomain());
    }

    public void setLockoutEnabled(CustomerList customerList, boolean value) throws Exception
    {
        securityMgr.setLockoutEnabled(customerList.getCustomerListDomain(), value);
    }

    public int getMaxLoginAttempts(CustomerList customerList)
    {
        return securityMgr.getMaxLoginAttempts(customerList.getCustomerListDomain());
    }

    public void setMaxLoginAttempts(CustomerList customerList, int value) throws Exception
    {
        securityMgr.setMaxLoginAttempts(customerList.getCustomerListDomain(), value);
    }

    /**
     * calculateFailedLoginResetTime adds this value as minutes to the last failed login date.
     */
    public int getLoginAttemptResetTime(CustomerList customerList)
    {
        return securityMgr.getLoginAttemptResetTime(customerList.getCustomerListDomain());
    }

    public void setLoginAttemptResetTime(CustomerList customerList, int value) throws Exception
    {
        securityMgr.setLoginAttemptResetTime(customerList.getCustomerListDomain(), value);
    }

    /**
     * Maps to the security manager's getLockoutMinutes for the list's domain.
     */
    public int getLockoutTime(CustomerList customerList)
    {
        return securityMgr.getLockoutMinutes(customerList.getCustomerListDomain());
    }

    public void setLockoutTime(CustomerList customerList, int value) throws Exception
    {
        securityMgr.setLockoutMinutes(customerList.getCustomerListDomain(), value);
    }

    /**
     * Returns -1 when no limit applies (lockout disabled or maximum not positive) and 0 when
     * locked. Otherwise it returns the maximum minus the failed count clamped to the range
     * 0..maximum. Example: maximum 5 with 3 failures gives 2, with 7 gives 0, with -1 gives 5. An
     * elapsed reset interval is not applied here; only handleFailedLogin resets the count.
     */
    public int getRemainingLoginCount(Customer customer)
    {
        if (!getLockoutEnabled(customer.getCustomerList()))
        {
            return -1;
        }

        if (isLockedCustomer(customer))
        {
            return 0;
        }

        int maxAttempts = getMaxLoginAttempts(customer.getCustomerList());
        if (maxAttempts <= 0)
        {
            return -1;
        }

        int attempts = customer.getCredentials().getFailedLoginCount();
        if (attempts < 0)
        {
            attempts = 0;
        }
        else if (attempts > maxAttempts)
        {
            attempts = maxAttempts;
        }

        return maxAttempts - attempts;
    }

    /**
     * Rejects an unknown login, a disabled or locked account and a missing stored password, each
     * with a null result. On a valid password it logs the customer in, handles the cookie, updates
     * the login times, clears personalization data and resets the lockout state. A wrong password
     * returns null and counts toward lockout.
     */
    public Customer loginCustomer(String login, String password, Boolean rememberMe, Session session, boolean includeABTest)
    {
        DomainProvider domainProvider = DomainProvider.getInstance();
        // The customer list comes from the current request's DomainProvider, not from the session.
        CustomerList list = domainProvider.getCustomerList();

        // Because the lookup accepts a single case-insensitive match, login is case-tolerant
        // unless several case variants exist.
        Customer customer = getCustomerByLogin(login, list);
        if (customer == null)
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because could not find customer by login.", login);
            return null;
        }

        if (customer.getCredentials().isDisabled())
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because customer account is disabled.", login);
            return null;
        }

        // Check if locking is enabled and if yes check the locked out status.
        // A locked out customer cannot log in.
        if (this.isLockedCustomer(customer))
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because customer account is currently locked.", login);
            return null;
        }

        // A missing stored password is logged at error level and returns null without counting a
        // failed attempt.
        String storedPassword = customer.getCredentials().getPassword();
        if (storedPassword == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "Login failed because could not find password for login.", login);
            return null;
        }
        String storedLogin = customer.getCredentials().getLogin();
        // Captured before setCustomerLoggedIn replaces the session's customer, so the A/B test
        // branch can compare the old and new customer.
        Customer previousCustomer = session.getCustomer();
        Domain siteDomain = domainProvider.getSiteDomain();

        // The entered password is compared with the stored hash by the security manager. Only this
        // branch counts as a valid login.
        if (isPasswordValid(password, storedPassword, storedLogin))
        {
            setCustomerLoggedIn(customer, session);

            // Remember-me sets a cookie lasting about 180 days. For an OCAPI request a max age of
            // -1 makes a cookie that is not persisted beyond the browser session. Otherwise a max
            // age of 0 deletes any existing cookie.
            if (rememberMe)
            {
                setCustomerCookie(customer, siteDomain);
            }
            else if (Request.getCurrent().isOCAPIRequest())
            {
                setCustomerCookie(customer.getUUID(), siteDomain, -1);
            }
            else
            {
                removeCustomerCookie(customer, siteDomain);
            }

            // set instance attributes on storefront session and
            // update login statistics for customer
            // NOTE: The last-login-timestamp and last-visit-timestamp profile attributes must always 
            // have the same value.
            if (session instanceof StorefrontSession)
            {
                StorefrontSession sfSession = (StorefrontSession) session;
                Profile profile = customer.getProfile();
                // The old times are copied to the session before being overwritten, so the
                // previous visit stays available for this session.
                sfSession.setCustomerPreviousLoginTime(profile.getLastLoginTime());
                sfSession.setCustomerPreviousVisitTime(profile.getLastVisitTime());
                // A single Date is used for both timestamps to keep them equal, as the NOTE above
                // requires.
                Date now = new Date();
                profile.setLastLoginTime(now);
                profile.setLastVisitTime(now);
            }

            Logger.log(LogScope.DEBUG, "core", this, "Login of customer succeeded", login);

            //Personalization Data Upon Login
            session.clearPersonalizationData();

            // A/B cookie work is needed only when the session already held a different customer,
            // which means the customer was recognized in another browser.
            if (includeABTest)
            {
                // if login caused recognition of customer in a different browser
                // make sure to store a cookie with AB Test group information
                // for this customer in that browser, if customer is part of one or
                // more active a/b test for that site
                if (previousCustomer != null && !customer.getUUID().equals(previousCustomer.getUUID()))
                {
                    ServletResponse response = Request.getCurrent().getServletResponse();
                    getABTestParticipationMgr().customerRecognized(session, Request.getCurrent().getServletRequest(), response, siteDomain);
                }
            }

            // Clears the lock date, failed count and last failure date after a success.
            handleValidLogin(customer);
            return customer;
        }
        else
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because password didn't match stored password.", login);
            // Increments the failed count and may lock the account.
            handleFailedLogin(customer);
            return null;
        }
    }

    /**
     * Compares entered password against the stored password for the given login.
     * 
     * @param password entered password which should be checked
     * @param storedPassword password saved in database
     * @param storedLogin login for the registered customer
     * @return true if the password matches
     */
    private boolean isPasswordValid(String password, String storedPassword, String storedLogin)
    {
        // Note the argument order passed on: login, entered password, stored password.
        return securityMgr.isPasswordValid(storedLogin, password, storedPassword);
    }

    /**
     * Follows loginCustomer's flow without a password check. The customer is found by provider ID
     * and external ID in the current customer domain, and a missing, disabled or locked customer
     * returns null. No path here counts a failed login.
     */
    public Customer loginExternallyAuthenticatedCustomer(String authenticationProviderId, String externalId, Boolean rememberMe, Session session,
                    boolean includeABTest)
    {
        Customer customer = getExternallyAuthenticatedCustomer(authenticationProviderId, externalId);
        if (customer == null)
        {
            Logger.log(LogScope.DEBUG, "core", this, "NULL customer passed.");
            return null;
        }

        Domain siteDomain = DomainProvider.getInstance().getSiteDomain();

        if (customer.getCredentials().isDisabled())
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because customer account is disabled.");
            return null;
        }

        // Check if locking is enabled and if yes check the locked out status.
        // A locked out customer cannot log in.
        if (this.isLockedCustomer(customer))
        {
            Logger.log(LogScope.DEBUG, "core", this, "Login failed because customer account is currently locked.");
            return null;
        }

        // Read before setCustomerLoggedIn replaces it, for the same A/B comparison as in
        // loginCustomer.
        Customer previousCustomer = session.getCustomer();
        setCustomerLoggedIn(customer, session);

        if (rememberMe)
        {
            setCustomerCookie(customer, siteDomain);
        }
        else if (Request.getCurrent().isOCAPIRequest())
        {
            setCustomerCookie(customer.getUUID(), siteDomain, -1);
        }
        else
        {
            removeCustomerCookie(customer, siteDomain);
        }

        // set instance attributes on storefront session and
        // update login statistics for customer
        // NOTE: The last-login-timestamp and last-visit-timestamp profile attributes must always 
        // have the same value.
        if (session instanceof StorefrontSession)
        {
            StorefrontSession sfSession = (StorefrontSession) session;
            Profile profile = customer.getProfile();
            sfSession.setCustomerPreviousLoginTime(profile.getLastLoginTime());
            sfSession.setCustomerPreviousVisitTime(profile.getLastVisitTime());
            Date now = new Date();
            profile.setLastLoginTime(now);
            profile.setLastVisitTime(now);
        }

        Logger.log(LogScope.DEBUG, "core", this, "Login of external customer succeeded.");

        //Personalization Data Upon Login
        session.clearPersonalizationData();

        if (includeABTest)
        {
            // if login caused recognition of customer in a different browser
            // make sure to store a cookie with AB Test group information
            // for this customer in that browser, if customer is part of one or
            // more active a/b test for that site
            if (previousCustomer != null && !customer.getUUID().equals(previousCustomer.getUUID()))
            {
                ServletResponse response = Request.getCurrent().getServletResponse();
                getABTestParticipationMgr().customerRecognized(session, Request.getCurrent().getServletRequest(), response, siteDomain);
            }
        }

        handleValidLogin(customer);
        return customer;
    }

    /**
     * Always marks the session logged out and drops the previous times, basket reference, secure
     * token and personalization data. With rememberMe true, or for a Business Manager session, it
     * returns null and keeps the rest of the session. Otherwise it clears the session, installs a
     * new anonymous customer and removes the customer cookie, optionally with the A/B cookie, and
     * returns the new customer and any new session.
     */
    public LogoutResultContainer logoutCustomer(Boolean rememberMe, boolean includeABTest)
    {
        Session session = getSessionMgr().getCurrentSession();

        Customer authenticatedCustomer = session.getCustomer();
        Domain siteDomain = DomainProvider.getInstance().getSiteDomain();

        session.setCustomerLoggedIn(false);
        if (session instanceof StorefrontSession)
        {
            StorefrontSession sfSession = (StorefrontSession) session;
            sfSession.setCustomerPreviousLoginTime(null);
            sfSession.setCustomerPreviousVisitTime(null);
        }

        // Drops the basket reference stored under "BasketUUID", so the next request in this
        // session has no basket from the logged-out customer.
        session.removeObject("BasketUUID");
        getRequestMgr().removeSecureToken(siteDomain);

        session.clearPersonalizationData();

        if (!(rememberMe))
        {
            StorefrontSession newSession = null;

            // When no user is logged in on the session, a new session ID cookie is issued and a
            // new storefront session is created, so the old session is abandoned. Otherwise the
            // current session stays and newSession remains null.
            if (!session.isUserLoggedIn())
            {
                // Create a new session id, that means the previous session
                // will be abandoned.
                Request currentRequest = Request.getCurrent();
                ServletRequest servletRequest = currentRequest.getServletRequest();
                ServletResponse servletResponse = currentRequest.getServletResponse();
                String newSID = getSessionMgr().setNewSessionIDCookie(servletRequest, servletResponse, currentRequest.getSession().getSessionID());
                newSession = ((SessionMgrImpl) getSessionMgr()).createStorefrontSession(newSID, session.getDomainID());

                // Add legacy SID cookie
                getSessionMgr().setLegacySIDCookie(newSID, servletRequest, servletResponse);

                // Keep the storefront access flag in the new session
                StorefrontSession storefrontSession = (StorefrontSession) session;

                // Carries the storefront access flag into the new session so access does not have
                // to be granted again.
                if (storefrontSession.isStorefrontAccessAllowed())
                {
                    newSession.setStorefrontAccessAllowed(true);
                }
            }

            // BM logout keeps the session's custom attributes
            if (!((StorefrontSession) session).isBusinessManagerSession())
            {
                // clearAll runs before the new customer is set, so the new customer survives the
                // clearing.
                session.clearAll();
                Customer newCustomer = null;
                // The new session's customer is used when a new session was created; otherwise a
                // fresh anonymous customer is used.
                if (newSession != null)
                {
                    newCustomer = newSession.getCustomer();
                }
                else
                {
                    newCustomer = createAnonymousCustomer();
                }

                session.setCustomer(newCustomer);
                // Refreshes the anonymous ID cookie through the session manager after the
                // anonymous customer is installed.
                getSessionMgr().setAnonymousIDCookie(true);
                if (null != authenticatedCustomer)
                {
                    removeCustomerCookie(authenticatedCustomer, siteDomain);

                    // remove any AB Test Group cookie for the customer that logged
                    // out as it may hold any number of AB Test Groups
                    if (includeABTest)
                    {
                        getABTestParticipationMgr().clearABTestGroupsCookie(Request.getCurrent().getServletRequest(),
                                        Request.getCurrent().getServletResponse(), siteDomain);
                    }
                }

                return new LogoutResultContainer(newCustomer, newSession);
            }
        }

        // Reached for remember-me logouts and Business Manager sessions, where no new customer is
        // installed.
        return null;
    }

    /**
     * Does nothing when the customer has no credentials. Otherwise unlockCustomer clears the lock
     * date, failed count and last failure date, but only for registered customers.
     */
    public void handleValidLogin(Customer customer)
    {
        // Make sure we have a credentials object.
        Credentials credentials = customer.getCredentials();

        if (credentials == null)
        {
            return;
        }

        // Reset the locked flag.
        unlockCustomer(customer);
    }

    /**
     * Returns early when lockout is disabled, credentials are missing or the account is already
     * locked, so failures during a lock are not counted. Example: maximum 3, reset 30 minutes.
     * Failures at 10:00 and 10:10 give a count of 2. A failure at 10:50 passes the 10:40 reset
     * time and counts as 1. Three failures within the window lock the account.
     */
    public void handleFailedLogin(Customer customer)
    {

        CustomerList customerList = customer.getCustomerList();

        // Make sure the locking feature is enabled.
        if (!getLockoutEnabled(customerList))
        {
            return;
        }

        // Make sure we have a credentials object.
        Credentials credentials = customer.getCredentials();

        if (credentials == null)
        {
            return;
        }

        // Return immediately, if the customer has already been locked out.
        if (isLockedCustomer(customer))
        {
            return;
        }

        // Make sure the locked flag is reset to false.
        credentials.setAccountLockedUntil(null);

        // If the number of failed login attempts reaches the configured
        // maximum, then we lock the account.
        // Get the number of times since the last successful login attempt.
        int failedLoginCount = credentials.getFailedLoginCount();

        // Check if we might have to reset the count. This depends on a pref.
        // interval. Failed login attempts which occurred older than that
        // interval imply a reset of the counter.
        Date resetTime = calculateFailedLoginResetTime(credentials);
        // One timestamp is used for both the reset comparison and the stored failure date.
        Date now = new Date();
        if (resetTime != null && now.after(resetTime))
        {
            failedLoginCount = 0;
        }

        // increase count to current number
        failedLoginCount++;
        // The count and date are stored even when the lock step below does not run.
        credentials.setFailedLoginCount(failedLoginCount);
        credentials.setLastFailedLoginDate(now);

        // Lockout logic.
        // Determine maximum # of allowed login attempts.
        int maxLoginAttempts = getMaxLoginAttempts(customerList);

        // If we cannot retrieve a valid max, don't lock.
        if (maxLoginAttempts <= 0)
        {
            // A maximum of zero or less records the failure but never locks.
            return;
        }

        // If we reach or exceed the max # of failed login attempts, then lock
        // the account.
        if (failedLoginCount >= maxLoginAttempts)
        {
            // The lock date comes from the security manager, so how long the lock lasts is decided
            // there.
            lockCustomer(customer);
        }
    }

    /**
     * Helper method to encapsulate the logic for deciding whether the failed login count should be reset and applied automatically when a new failed
     * login attempt is going to be logged on a customer.
     */
    private Date calculateFailedLoginResetTime(Credentials credentials)
    {

        // Returns null, meaning no reset, when there was no earlier failure or the reset interval
        // is not positive.
        Date lastFailedLoginDate = credentials.getLastFailedLoginDate();

        if (lastFailedLoginDate == null)
        {
            return null;
        }

        // Get the reset interval in minutes.
        int loginAttemptResetTime = getLoginAttemptResetTime(credentials.getCustomer().getCustomerList());

        if (loginAttemptResetTime <= 0)
        {
            return null;
        }

        // Calculate the reset time by adding the interval in minutes to
        // the last failed login date.

        Calendar calendar = Calendar.getInstance();
        // The interval is added to the last failure, not the first. Example: last failure 10:10
        // with 30 minutes gives 10:40.
        calendar.setTime(lastFailedLoginDate);
        calendar.add(Calendar.MINUTE, loginAttemptResetTime);

        return calendar.getTime();
    }

    /**
     * Unregistered customers get false. A customer without a stored password gets true, so any
     * input counts as the current password. Otherwise the input is checked against the stored hash
     * with the customer's login.
     */
    public boolean isCustomersCurrentPassword(Customer customer, String password) throws SystemException
    {
        if (!customer.isRegistered())
        {
            return false;
        }

        String login = customer.getCredentials().getLogin();

        String ori_password = customer.getCredentials().getPassword();

        if (ori_password == null)
        {
            Logger.logDebug("core", this, "CustomerMgrImpl.isValidPassword - No password for customer " + login);
            return true;
        }

        return isPasswordValid(password, ori_password, login);
    }

    /**
     * Sets the session's customer and login flag. It then switches the request locale to the
     * customer's preferred locale when one is set, differs from the current locale and is known to
     * the locale manager. An unknown locale ID is logged nowhere and ignored.
     */
    public void setCustomerLoggedIn(Customer customer, Session session)
    {
        session.setCustomer(customer);
        session.setCustomerLoggedIn(true);
        // set the customer's preferred locale (if defined) but only if differing to the current one
        String preferredLocaleID = LegacyUtils.safeGet(customer.getPreferredLocale());
        if (preferredLocaleID != null && !preferredLocaleID.equals(Request.getCurrent().getLocale().getLocaleID()))
        {
            LocaleInformation locale = getLocaleMgr().getLocaleByID(preferredLocaleID);
            if (locale != null)
            {
                Logger.log(LogScope.DEBUG, "bc_api", this, "Set preferred customer locale during login.", preferredLocaleID);
                Request.getCurrent().setLocale(locale);
            }
        }
    }

    /**
     * A true rememberMe sets the long-lived cookie for the current site domain. False leaves any
     * existing cookie untouched.
     */
    public void setCustomerLoggedIn(Customer customer, Session session, Boolean rememberMe)
    {
        setCustomerLoggedIn(customer, session);
        if (rememberMe)
        {
            setCustomerCookie(customer, DomainProvider.getInstance().getSiteDomain());
        }
    }

    /**
     * Only registered customers are locked. The end date is computed by the security manager for
     * the customer's domain.
     */
    public void lockCustomer(Customer customer)
    {

        if (customer.isRegistered())
        {
            Date lockedUntil = securityMgr.calculateAccountLockedUntil(customer.getDomain());
            customer.getCredentials().setAccountLockedUntil(lockedUntil);
        }
    }

    /**
     * Clears all three lockout fields together, so getRemainingLoginCount returns the full maximum
     * afterwards.
     */
    public void unlockCustomer(Customer customer)
    {
        if (customer.isRegistered())
        {
            customer.getCredentials().setAccountLockedUntil(null);
            customer.getCredentials().setFailedLoginCount(0);
            customer.getCredentials().setLastFailedLoginDate(null);
        }
    }

    /**
     * Delegates the alpha requirement for the list's domain to the security manager.
     */
    public boolean passwordMustContainAlpha(CustomerList list)
    {
        return securityMgr.getPasswordMustContainAlpha(list.getCustomerListDomain());
    }

    /**
     * getValidCustomerPassword uses this to ask the generator for a digit.
     */
    public boolean passwordMustContainNumeric(CustomerList list)
    {
        return securityMgr.getPasswordMustContainNumericCharacter(list.getCustomerListDomain());
    }

    /**
     * A blank or invalid login throws InvalidLoginException. An unregistered customer or an
     * unchanged login returns silently. A wrong current password throws InvalidPasswordException,
     * and a login held by another customer throws LoginNotUniqueException. The customer's own
     * login differing only in case is allowed.
     */
    public void setNewLogin(Customer customer, String newLogin, String oldPlainPassword) throws InvalidLoginException, InvalidPasswordException,
                    LoginNotUniqueException
    {
        if (newLogin == null || "".equals(newLogin.trim()))
        {
            throw new InvalidLoginException("Empty login for customer: " + LegacyUtils.safeGet(customer.getProfile().getCustomerNo()));
        }

        if (!isAcceptableLogin(newLogin))
        {
            throw new InvalidLoginException("Login not acceptible: " + newLogin);
        }

        if (!customer.isRegistered())
        {
            return;
        }

        String oldLogin = customer.getCredentials().getLogin();

        if (newLogin.equals(oldLogin))
        {
            return;
        }

        if (!isCustomersCurrentPassword(customer, oldPlainPassword))
        {
            throw new InvalidPasswordException("Wrong password for user: " + LegacyUtils.safeGet(customer.getProfile().getCustomerNo()));
        }

        Customer existing = getOtherCustomerByLogin(newLogin, customer);
        if (existing != null)
        {
            throw new LoginNotUniqueException("Could not set new login since a different customer with login '" + newLogin
                            + "' already exists.");
        }

        // The new login is set before the password is re-hashed, because encryptPassword takes the
        // login as an input.
        customer.getCredentials().setLogin(newLogin);

        try
        {
            // weakTestOnly skips the history check, which would reject the unchanged password. No
            // modification date is set, so the password's age is kept. Any failure restores the
            // old login and is rethrown as InvalidPasswordException.
            setNewPassword(customer, oldPlainPassword, true, false);
        }
        catch (Throwable e)
        {
            // wrong password -> reset to old login
            customer.getCredentials().setLogin(oldLogin);
            throw new InvalidPasswordException("Exception setting new password. " + e.getMessage());
        }
    }

    /**
     * Applies the full check including history, records the modification date and clears any reset
     * token. resetCustomerPasswordWithToken relies on this.
     */
    public void setPassword(Customer customer, String newPassword) throws SystemException, AuthenticationException
    {
        setNewPassword(customer, newPassword, false, true);
    }

    public void setCustomerCookie(Customer customer, Domain domain)
    {
        if (customer == null || domain == null)
        {
            return;
        }

        // 60 × 60 × 24 × 180 = 15,552,000 seconds.
        final int maxCookieSeconds = 60 * 60 * 24 * 180; // about 6 months
        setCustomerCookie(customer.getUUID(), domain, maxCookieSeconds);
    }

    /**
     * Deletes whatever customer cookie the current request carries for this domain, whichever
     * customer it names.
     */
    public void removeCustomerCookie(Domain domain)
    {
        if (domain == null)
        {
            return;
        }

        Cookie existingCookie = getCustomerCookie(domain);
        if (existingCookie != null)
        {
            removeCustomerCookie(existingCookie.getValue(), domain);
        }
    }

    public void removeCustomerCookie(Customer customer, Domain domain)
    {
        if (customer == null || domain == null)
        {
            return;
        }

        removeCustomerCookie(customer.getUUID(), domain);
    }

    /**
     * Deletion overwrites the cookie with the same name and a max age of 0. The name depends only
     * on the domain.
     */
    private void removeCustomerCookie(String customerId, Domain domain)
    {
        if (domain == null)
        {
            return;
        }

        setCustomerCookie(customerId, domain, 0);
    }

    /**
     * Handlers are appended without a duplicate check, so one added twice is notified twice.
     */
    public void registerDeletionHandler(CustomerDeletionHandler handler)
    {

        this.deletionHandlers.add(handler);
    }

    /**
     * Same behaviour as registerDeletionHandler. Address handlers run in registration order.
     */
    public void registerAddressHandler(CustomerAddressHandler handler)
    {

        this.addressHandlers.add(handler);
    }

    /**
     * Only notifies the address handlers with the owning customer; nothing is saved here.
     */
    public void onAddressChanged(Address address)
    {
        if (address == null)
        {
            return;
        }

        Customer owner = ((AddressImpl) address).getAddressBook();
        for (CustomerAddressHandler handler : this.addressHandlers)
        {
            handler.onAddressModified(owner, address);
        }
    }

    /**
     * Does nothing when the current request has no servlet response. Path "/" sends the cookie for
     * the whole site. CookieDomain applies any configured cookie domain. A SystemException is only
     * logged at debug level, so the caller is not told the cookie was not set.
     */
    private void setCustomerCookie(String customerID, Domain domain, int maxAge)
    {
        ServletResponse response = Request.getCurrent().getServletResponse();
        if (response != null)
        {
            try
            {
                String siteCookieName = getSiteCookieName(domain);
                Cookie cookie = new Cookie(siteCookieName, customerID);
                cookie.setComment("Dralelor customer cookie for site " + domain.getDisplayName());
                cookie.setMaxAge(maxAge);
                cookie.setPath("/");

                // Apply cookie domain if defined
                CookieDomain.applyCookieDomain(cookie);
                response.addCookie(cookie);
                Logger.logDebug("core", this, "Customer cookie set for customer '" + customerID + "' at domain '" + domain.getDisplayName() + "'");
            }
            catch (SystemException rex)
            {
                Logger.logDebug("core", this, rex);
            }
        }
    }

    /**
     * The name is a fixed prefix plus the MD5 hash of the domain name, so each site domain gets
     * its own cookie and reading and writing agree on the name.
     */
    private String getSiteCookieName(Domain domain)
    {
        String domainNameMD5 = MD5.hash(domain.getDomainName());
        StringBuilder cookieName = new StringBuilder("dwcustomer_");
        cookieName.append(domainNameMD5);
        return cookieName.toString();
    }

    /**
     * Returns the first cookie with the site's name. It returns null when there is no servlet
     * request, no cookies or no match.
     */
    private Cookie getCustomerCookie(Domain domain)
    {
        Cookie result = null;
        ServletRequest request = Request.getCurrent().getServletRequest();
        if (request != null)
        {
            String siteCookieName = getSiteCookieName(domain);
            Cookie[] cookies = request.getCookies();
            if (cookies != null)
            {
                for (Cookie cookie : cookies)
                {
                    if (siteCookieName.equals(cookie.getName()))
                    {
                        result = cookie;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Requires credentials and a login, otherwise it throws InvalidLoginException. weakTestOnly
     * selects a syntax-only check instead of syntax plus history. On success it stores the hash,
     * optionally the modification date, clears any reset token, unlocks a locked account and
     * appends the new hash to the password history.
     */
    private void setNewPassword(Customer customer, String newPassword, boolean weakTestOnly, boolean setModificationDate)
                    throws AuthenticationException
    {
        if (customer.getCredentials() == null)
        {
            throw new InvalidLoginException("Login not assigned.");
        }

        String login = customer.getCredentials().getLogin();

        if (login == null)
        {
            throw new InvalidLoginException("Login not assigned.");
        }

        Domain domain = customer.getDomain();

        boolean passwordIsAcceptible = false;
        if (weakTestOnly)
        {
            passwordIsAcceptible = isAcceptablePassword(newPassword, customer.getCustomerList());
        }
        else
        {
            passwordIsAcceptible = isAcceptablePassword(newPassword, customer);
        }

        if (!(passwordIsAcceptible))
        {
            // The message hides the password.
            throw new PasswordFormatException("Password ***** is not a valid password.");
        }

        String encrypted = encryptPassword(login, newPassword);

        customer.getCredentials().setPassword(encrypted);

        if (setModificationDate)
        {
            customer.getCredentials().setPasswordModificationDate(this.securityMgr.getNow().getTime());
        }

        // Clearing the key and its expiry makes any outstanding reset token stop working.
        customer.getCredentials().setPasswordResetKey(null);
        customer.getCredentials().setPasswordResetKeyExpireDate(null);

        if (isLockedCustomer(customer))
        {
            unlockCustomer(customer);
        }

        try
        {
            String history = LegacyUtils.safeGet(customer.getCredentials().getPasswordHistory());
            String newHistory = securityMgr.addEncryptedPasswordToHistory(encrypted, history, domain);
            customer.getCredentials().setPasswordHistory(newHistory);
        }
        catch (PasswordHistory.UnsupportedCharacterException e)
        {
            throw new PasswordFormatException("WRONG CHARACTER in password cipher" + e.getMessage());
        }
    }

    /**
     * Generate a random password with
     * 
     * @param casing - upper, lower, mixed
     * @param minLength - the minimum length
     * @param numericNeeded - whether a numeric character is needed
     * @return - a random password
     */
    private String generateRandomPassword(CustomerMgr.LetterCasing casing, int minLength, boolean numericNeeded)
    {
        // Each casing calls the matching RandomHelper method with the same length and digit
        // requirement. Any other casing returns null.
        RandomHelper random = RandomHelper.getInstance();
        switch (casing)
        {
            case LOWER:
                return random.createLowerCaseRandomString(minLength, numericNeeded);
            case UPPER:
                return random.createUpperCaseRandomString(minLength, numericNeeded);
            case MIXED:
                return random.createMixedCaseRandomString(minLength, numericNeeded);
            default:
                return null;
        }

    }

    /**
     * Rejects a null customer through NullArgumentException and a customer without credentials
     * with IllegalStateException. Only the salted digest and an expiry are stored; the plain token
     * is returned to the caller. A new token overwrites the previous key, so only the latest token
     * works.
     */
    public String generateResetPasswordTokenForCustomer(Customer customer)
    {
        NullArgumentException.assertArgs("CustomerMgrImpl.generateResetPasswordToken(Customer)", customer);

        Credentials credentials = customer.getCredentials();
        if (credentials == null)
        {
            throw new IllegalStateException("Login not assigned.");
        }

        // Generate a random reset-token.
        String token = generateResetPasswordToken();

        // Checks that the generator still produces what isValidResetPasswordToken accepts.
        if (!isValidResetPasswordToken(token))
        {
            throw new IllegalStateException("System generated invalid token for resetting a customer password.");
        }

        // Set the reset-token digest and reset-expire-date on the customer's credentials.
        credentials.setPasswordResetKey(computeDigest(token));
        credentials.setPasswordResetKeyExpireDate(getPasswordResetTokenExpireDate(customer));

        // Return the token.
        return token;
    }

    /**
     * Format and checksum are checked first, so malformed input never reaches the database. The
     * customer is then found by the token's digest, and the key and expiry are checked again. Any
     * failure returns null.
     */
    public Customer getCustomerByResetPasswordToken(String token)
    {
        NullArgumentException.assertArgs("CustomerMgrImpl.getCustomerByResetPasswordToken(String)", token);

        // Verify the valididty of the reset-token itself. If the token is invalid,
        // then no customer would be returned (i.e. this method will return null).
        if (!isValidResetPasswordToken(token))
        {
            return null;
        }

        // Verify the existence of a customer associated with the token.
        String digest = computeDigest(token);
        Customer customer = (Customer) getCustomerFactory().getObjectBySecondaryKey("passwordresetkey=?", new String[] { digest });
        if (customer == null)
        {
            return null;
        }

        // Verify that the customer's reset key matches the token and has not expired.
        if (!isValidResetPasswordTokenForCustomer(token, customer))
        {
            return null;
        }

        return customer;
    }

    /**
     * The token must be well formed, have a correct checksum, match the stored key and be
     * unexpired. The new password then goes through setPassword's full policy. Policy failures and
     * any other exception both return false after a debug log. On success the stored key is
     * cleared, so the token cannot be reused.
     */
    public boolean resetCustomerPasswordWithToken(Customer customer, String token, String newPassword)
    {
        NullArgumentException.assertArgs("CustomerMgrImpl.resetCustomerPasswordWithToken(Customer, String, String)", customer, token, newPassword);

        // Verify the valididty of the reset-token. If the token is invalid,
        // then the password of the customer cannot be reset.
        if (!isValidResetPasswordToken(token))
        {
            Logger.log(LogScope.DEBUG, "core", this, "Customer password could not be reset because reset-token was invalid.");
            return false;
        }
        if (!isValidResetPasswordTokenForCustomer(token, customer))
        {
            Logger.log(LogScope.DEBUG, "core", this, "Customer password could not be reset because reset-token was invalid.");
            return false;
        }

        try
        {
            // Set the new password.
            setPassword(customer, newPassword);
            return true;
        }
        catch (AuthenticationException e)
        {
            // The new password does not meet the basic criteria, return false.
            Logger.log(LogScope.DEBUG, "core",
                            this,
                            "Customer password could not be reset because passed passsword does not meet basic password criteria.",
                            e);
            return false;
        }
        catch (Exception e)
        {
            // Unknown error has occurred. Log a debug message and return false.
            Logger.log(LogScope.DEBUG, "core", this, "Customer password could not be reset for unknown reason.", e);
            return false;
        }
    }

    /**
     * Helper for generating a reset password token. If this method is modified, please doublecheck {@link #isValidResetPasswordToken(String)}.
     * 
     * @return Reset password token.
     */
    private String generateResetPasswordToken()
    {
        // Generate RESET_PASSWORD_TOKEN_NUM_BYTES random bytes.
        byte[] random = new byte[RESET_PASSWORD_TOKEN_NUM_BYTES];
        // 20 bytes become 40 hex characters. The 6-character checksum brings the token to the 46
        // characters the pattern requires.
        randomizer.nextBytes(random);

        // Encode the random bytes into their hexadecimal form.
        String token = hexEncode(random);

        // Create a checksum and add it to the token.
        token += generateResetPasswordTokenChecksum(token);

        return token;
    }

    /**
     * Helper for generating the password reset token's checksum. Within this implementation, the output of a SHA-256 call is encoded in it's
     * hexadecimal form and cut-off to RESET_PASSWORD_TOKEN_CHECKSUM_LENGTH characters.
     * 
     * @param token Token to generate the checksum for.
     * @return Checksum for the passed token.
     */
    private String generateResetPasswordTokenChecksum(String token)
    {
        // The checksum is the first 6 characters of the salted SHA-256 hex of the 40-character
        // base.
        String digest = computeDigest(token);
        return digest.substring(0, RESET_PASSWORD_TOKEN_CHECKSUM_LENGTH);
    }

    /**
     * Digests and checksums depend on this salt, so a token or stored key created under a
     * different cluster ID does not validate.
     */
    private String getHashSalt()
    {
        return ServerEnvironment.getInstance().getClusterID();
    }

    /**
     * Hashes the salt bytes and then the input bytes in the platform default charset, giving 64
     * hex characters. A new MessageDigest is created per call because MessageDigest instances are
     * not thread-safe.
     */
    private String computeDigest(String input)
    {
        MessageDigest sha;
        try
        {
            sha = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        {
            // SHA-256 must be supported as a default algorithm
            throw new RuntimeException(e);
        }
        sha.update(getHashSalt().getBytes());
        sha.update(input.getBytes());
        return hexEncode(sha.digest());
    }

    /**
     * Commons Codec writes two lowercase hex characters per byte, matching the lowercase-only
     * token pattern.
     */
    private String hexEncode(byte[] input)
    {
        return new String(Hex.encodeHex(input));
    }

    /**
     * The age is read in minutes from the list domain's preference. A failed lookup gives 30, zero
     * or less means no expiry (null), and values above 43,200 (30 days) are capped. Example: 90
     * expires 90 minutes after the effective site date; 100,000 becomes 43,200.
     */
    private Date getPasswordResetTokenExpireDate(Customer customer)
    {
        // Default reset-token age in minutes.
        final int defaultTokenAge = 30;
        // Maximum reset-token age in minutes.
        final int maxTokenAge = 60 * 24 * 30;

        // Retrieve the tokens maximum age.
        int tokenAge;
        try
        {
            tokenAge = getPreferenceMgr().getIntPreference("user.password.resetTokenMaxAge", customer.getCustomerList().getCustomerListDomain());
        }
        catch (Exception ex)
        {
            tokenAge = defaultTokenAge;
        }
        // If no positive token-age is returned, tokens won't have an expiration date.
        if (tokenAge <= 0)
        {
            return null;
        }
        // If the token-age exceeds the maximum token-age, set the token-age to the maximum age.
        if (tokenAge > maxTokenAge)
        {
            tokenAge = maxTokenAge;
        }

        // Retrieve the current date.
        Date now = getEffectiveSiteDate();
        // Set the calendar instance to the current site date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // Add the token's age to the current date.
        calendar.add(Calendar.MINUTE, tokenAge);
        return calendar.getTime();
    }

    /**
     * False when credentials or the stored key are missing, or when the token's digest differs
     * from the key. A null expiry never expires. Otherwise the token is valid only strictly before
     * the expiry, using the same site-date clock that set it.
     */
    private boolean isValidResetPasswordTokenForCustomer(String token, Customer customer)
    {
        NullArgumentException.assertArgs("CustomerMgrImpl.isValidResetPasswordToken(String, Customer)", token, customer);

        Credentials credentials = customer.getCredentials();
        if (credentials == null)
        {
            // Return false since we need to ensure that a customer  exists.
            return false;
        }

        String resetKey = credentials.getPasswordResetKey();
        if (resetKey == null)
        {
            return false;
        }
        String digest = computeDigest(token);
        if (!resetKey.equals(digest))
        {
            return false;
        }

        Date now = getEffectiveSiteDate();
        Date expireDate = credentials.getPasswordResetKeyExpireDate();
        if (expireDate == null)
        {
            return true;
        }
        if (expireDate.after(now))
        {
            return true;
        }

        return false;
    }

    /**
     * Helper for determining the validity of a reset password token.
     * 
     * @param token Token to verify.
     * @return True if the token is valid.
     */
    public boolean isValidResetPasswordToken(String token)
    {
        // Example: checksumIndex = 46 − 6 = 40. The first 40 characters are re-hashed and compared
        // with the last 6. This catches mistyped tokens without a database query but does not tie
        // the token to any customer.
        if (!isWellFormedResetPasswordToken(token))
        {
            return false;
        }

        int checksumIndex = RESET_PASSWORD_TOKEN_LENGTH - RESET_PASSWORD_TOKEN_CHECKSUM_LENGTH;
        String tokenBase = token.substring(0, checksumIndex);
        String checksum = token.substring(checksumIndex);
        String checksum2 = generateResetPasswordTokenChecksum(tokenBase);

        if (!(checksum.equals(checksum2)))
        {
            return false;
        }

        return true;
    }

    /**
     * Helper for determining if passed string is a well-formed password reset token. Checks the length and whether the string output of the passed
     * token matches a certain regular expression.
     * 
     * @param token Token to verify.
     * @return True if the passed string is well-formed.
     */
    public boolean isWellFormedResetPasswordToken(String token)
    {
        // Requires exactly 46 lowercase hex characters. Uppercase or any other length fails.
        return RESET_PASSWORD_TOKEN_PATTERN.matcher(token).matches();
    }

    /**
     * Helper for getting the effective site date, which should be used as the current date for the sites.
     * 
     * @return The effective site date.
     */
    private Date getEffectiveSiteDate()
    {
        // Taken from the current effective context. Both expiry creation and checking use it, so
        // they share one notion of "now".
        EffectiveContext context = getSessionMgr().getCurrentEffectiveContext();
        return context.getSiteDate();
    }

    /**
     * This and the following lookups are done by name on every call, not cached.
     */
    private ProfileImplFactory getProfileFactory()
    {
        return (ProfileImplFactory) NamingMgr.getInstance().lookupFactory(ProfileImpl.class);
    }

    private CustomerImplFactory getCustomerFactory()
    {
        return (CustomerImplFactory) NamingMgr.getInstance().lookupFactory(CustomerImpl.class);
    }

    private AddressImplFactory getAddressFactory()
    {
        return (AddressImplFactory) NamingMgr.getInstance().lookupFactory(AddressImpl.class);
    }

    private LocaleMgr getLocaleMgr()
    {
        return (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
    }

    private JDBCQueryMgr getJDBCQueryMgr()
    {
        return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }

    private SessionMgr getSessionMgr()
    {
        return (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
    }

    private PreferenceMgr getPreferenceMgr()
    {
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    }

    private RequestMgr getRequestMgr()
    {
        return (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
    }

    private ABTestParticipationMgr getABTestParticipationMgr()
    {
        return (ABTestParticipationMgr) NamingMgr.getInstance().lookupManager("ABTestParticipationMgr");
    }

    /**
     * Matches provider ID, external ID and the current request's customer domain UUID. It returns
     * null when nothing matches.
     */
    public Customer getExternallyAuthenticatedCustomer(String authenticationProviderId, String externalId)
    {
        Domain clDomain = DomainProvider.getInstance().getCustomerDomain();
        return (Customer) getCustomerFactory().getObjectBySecondaryKey("authenticationProviderId=? and externalId=? and domainId=?",
                        new String[] { authenticationProviderId, externalId, clDomain.getUUID() });
    }

}
