package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Address;
import com.dralelor.beehive.core.capi.profile.AddressBook;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.DataSheet;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;

/**
 * 
 * This class is the core/internal implementation of the commerce API's
 * ProfileMgr.
 * 
 */
public class ProfileMgrImpl extends ManagerImpl implements ProfileMgr {
    /**
     * Created lazily by getInstance; all access goes through that synchronized method.
     */
    private static ProfileMgrImpl instance = null;

    /**
     * private constructor
     * 
     * @throws SystemException
     */
    private ProfileMgrImpl() throws SystemException {

    }

    /**
     * This static method returns the instance of the ProfileMgr.
     * 
     * @return the singleton instance
     */
    public static synchronized ProfileMgrImpl getInstance()
            throws SystemException {

        // The check and the assignment happen under the class lock, so concurrent callers always
        // get one shared instance.
        if (null == instance) {

            instance = new ProfileMgrImpl();
        }

        return instance;
    }

    /**
     * Creates a non-user profile
     * 
     * @param domain
     */
    public Profile createProfile(Domain domain) throws SystemException,
            CreateException {

        // Rejects a null domain before anything is persisted, so no orphan profile is left behind.
        if (domain == null) {

            throw new CreateException("Domain parameter is null");
        }

        //create the profile.
        BasicProfilePO profilePO = getProfileFactory().create(domain);

        // type code 1: non-user profile
        profilePO.setTypeCode(1);

        //create default address.
        createAddress(profilePO, "Default Address");

        // The profile already carries its default address, because the first address created
        // becomes the default.
        return profilePO;
    }

    /**
     * Creates user profile
     * 
     * @param user
     * @param domain
     */
    public Profile createProfile(User user, Domain domain)
            throws SystemException, CreateException {

        // Both are checked up front; the message includes both values so the caller can see which
        // one was null.
        if (user == null || domain == null) {

            throw new CreateException("One of these parameters is null (user=" + user + ", domain="
                    + domain + ")");
        }

        // The user's ID becomes the profile's primary key, which is how getProfile(User) finds
        // this profile again.
        String userID = user.getID();

        //create the profile
        BasicProfilePO profilePO = getProfileFactory().create(userID, domain.getUUID());
        // type code 0: user profile
        profilePO.setTypeCode(0);

        // No address is created here, unlike the non-user profile.
        return profilePO;
    }
    
    


    /**
     * Adds an address to an addressbook
     * 
     * @param addressBook
     *                the addressbook
     * @param id
     *                address id
     */
    public Address createAddress(AddressBook addressBook, String id)
            throws SystemException, CreateException {

        // The address book itself creates and stores the address; this method only handles the
        // default.
        Address newAddress = addressBook.createAddress(id);
        //If the default address is not set then set the default address since
        //the first address is by default the default address
        if(addressBook.getDefaultAddress()==null) {
            // Only the first address becomes the default; an existing default is never replaced.
            addressBook.setDefaultAddress(newAddress);
        }
        return newAddress;
   }

    /**
     * Creates credentials object
     * 
     * @param user
     * @param login
     * @return the new credentials
     */
    public Credentials createUserCredentials(User user, String login)
        throws SystemException, CreateException {
        if(user == null)
        {
            throw new CreateException("Could not create credential object: no valid user given.");
        }
        
        // Resolves the profile by the user's ID, so it exists only if createProfile(User, Domain)
        // ran first.
        Profile profile = getProfile(user);
        
        if(profile == null)
        {
            throw new CreateException("Could not create credential object: no user profile exists.");
        }
        
        Credentials creds = profile.getCredentials();
        
        // Each profile holds at most one credentials object; a second call fails instead of
        // replacing it.
        if(creds != null)
        {
            throw new CreateException("Could not create credential object: credentials already exist.");
        }
        
        UserMgr userMgr =
            (UserMgr) NamingMgr.getInstance()
                .lookupManager("UserMgr");
        
        Domain domain = profile.getDomain();
        
        // Login rules are checked against the profile's domain, not a domain passed by the caller.
        if(!userMgr.isAcceptableLogin(login, domain))
        {
            throw new CreateException("Could not create credential object: login " + login + " is not valid.");
        }
        
        // Logins must be unique within a domain; the same login may exist in other domains.
        User existingUser = userMgr.getUserByLogin(login, domain);

        if(existingUser != null)
        {
            throw new CreateException("Could not create credential object: login " + login + " already exists for another user in the domain.");
        }
        
        UUIDMgr uuidMgr = UUIDMgr.getInstance();
        String ID = uuidMgr.createUUIDString();

        // The cast holds because profiles resolved by this manager are BasicProfilePO instances.
        return getCredentialsFactory().create(ID, login, domain.getUUID(), (BasicProfilePO) profile);
    }

    /**
     * removes the profile
     * 
     * @param aProfile
     *                the profile
     */
    public void removeProfile(Profile aProfile) throws SystemException,
            RemoveException {

        // Removing null is a no-op rather than an error.
        if (aProfile == null)
            return;

        if ( aProfile instanceof BasicProfilePO )
        {
            ((BasicProfilePO)aProfile).remove();
        }
        else
        {
            // Other Profile implementations are resolved to their persistent object by ID; if none
            // exists, nothing is removed.
            String profileID = aProfile.getProfileID();
    
            BasicProfilePO profilePO = resolveBasicProfileFromID(profileID);
    
            if (null == profilePO) {
    
                return;
            }
    
            profilePO.remove();
        }
    }

    /**
     * removes the user profile corresponding to the given user
     * 
     * @param user
     */
    public void removeProfile(User user) throws SystemException,
            RemoveException {

        if (user == null) {

            return;

        }

        // Silently does nothing when the user has no profile.
        BasicProfilePO profile = (BasicProfilePO) getProfile(user);

        if (null == profile) {

            return;
        }

        profile.remove();
    }

    /**
     * removes the address from the addressbook
     * 
     * @param addressBook
     * @param address
     */
    public void removeAddress(AddressBook addressBook, Address address)
            throws SystemException {

        // Looks up the address inside the given book, so an address belonging to another book is
        // not removed.
        BasicAddressPO addressPO = (BasicAddressPO) addressBook
                .getAddressByID(address.getAddressID());

        if (addressPO == null) {

            return;
        }

        addressPO.remove();
    }

    public void removeCredentials(User user) { 
        // The user's ID is matched against basicprofileid because user profiles use the user's ID
        // as their key; every matching credentials row is removed.
        ORMQueryCollection<BasicCredentialsPO> credentialsList = getCredentialsFactory().getObjectsBySQLWhere("basicprofileid=?", new String[] {user.getID()});
        for(BasicCredentialsPO credential: credentialsList) {
            getCredentialsFactory().remove(new BasicCredentialsPOKey(credential.getUuid()));
        }
    }

    
    /**
     * gets the profile corresponding to the given user
     * 
     * @param user
     */
    public Profile getProfile(User user) throws SystemException {

        // A user profile shares its ID with its user, so the user ID is the profile key.
        return resolveProfileFromID(user.getID());
    }

    /**
     * gets the profile corresponding to the given domain
     * 
     * @param aDomain
     */
    public Profile getProfile(Domain aDomain) throws SystemException {

        // The domain's profile ID goes through LegacyUtils.safeGet before the lookup.
        String profileID = LegacyUtils.safeGet(aDomain.getProfileID());

        return resolveProfileFromID(profileID);
    }

    /**
     * gets the profile by first searching for a credential set that uses the
     * given login.
     * @param login
     * @param domain
     */
    public Profile getProfileByLogin(String login, Domain domain) throws SystemException
    {
        // The login is looked up only within the given domain, matching the per-domain uniqueness
        // enforced at creation.
        BasicCredentialsPO credential = getCredentialsFactory().getObjectBySecondaryKey("login=? AND domainID=?", new String[] {login, domain.getUUID()});

        if(credential != null)
        {
            return credential.getBasicProfile();
        }
        
        return null;
    }

    /**
     * resolves the address
     * 
     * @param aID
     * @return the address, or null if not found
     */
    public Address resolveAddressFromID(String aID) throws SystemException {

        return getAddressFactory().getObjectByPrimaryKey(aID);
    }

    /**
     * resolves the credentials
     * 
     * @param uuid
     * @return the credentials, or null if not found
     */
    public Credentials resolveCredentialsFromID(String uuid) throws SystemException {

        return (Credentials) getCredentialsFactory().getObjectByPrimaryKey(new BasicCredentialsPOKey(uuid));
    }

    /**
     * resolves the profile from id
     * 
     * @param aID
     * @return the profile, or null if not found
     */
    public Profile resolveProfileFromID(String aID) throws SystemException {

        return resolveBasicProfileFromID(aID);
    }

    /**
     * resolves the datasheet from id
     * 
     * @param aID
     * @return the datasheet, or null if not found
     */
    public DataSheet resolveDataSheetFromID(String aID) throws SystemException {

        return resolveBasicProfileFromID(aID);
    }

    /**
     * resolve the addressbook
     * 
     * @param aID
     * @return the addressbook, or null if not found
     */
    public AddressBook resolveAddressBookFromID(String aID) throws SystemException {

        return resolveBasicProfileFromID(aID);
    }

    /**
     * resolve the basic profile from id
     * 
     * @param aID
     * @return the basic profile, or null if not found
     */
    private BasicProfilePO resolveBasicProfileFromID(String aID)
            throws SystemException {

        return getProfileFactory().getObjectByPrimaryKey(aID);
    }

    /**
     * copyIntoAddress
     * 
     * @param targetAddress
     * @param sourceAddress
     */
    public void copyIntoAddress(Address targetAddress, Address sourceAddress) throws SystemException
    {
        // A null on either side makes the copy a silent no-op.
        if(sourceAddress == null || targetAddress == null) return;

        targetAddress.setAddress1(LegacyUtils.safeGet(sourceAddress.getAddress1()));
        targetAddress.setAddress2(LegacyUtils.safeGet(sourceAddress.getAddress2()));
        targetAddress.setCity(LegacyUtils.safeGet(sourceAddress.getCity()));
        targetAddress.setCompanyName(LegacyUtils.safeGet(sourceAddress.getCompanyName()));
        targetAddress.setCountryCode(LegacyUtils.safeGet(sourceAddress.getCountryCode()));
        targetAddress.setFirstName(LegacyUtils.safeGet(sourceAddress.getFirstName()));
        // The ID is copied too, so the target ends up with the source's ID.
        targetAddress.setID(LegacyUtils.safeGet(sourceAddress.getID()));
        targetAddress.setJobTitle(LegacyUtils.safeGet(sourceAddress.getJobTitle()));
        targetAddress.setLastName(LegacyUtils.safeGet(sourceAddress.getLastName()));
        targetAddress.setPhone(LegacyUtils.safeGet(sourceAddress.getPhone()));
        targetAddress.setPostalCode(LegacyUtils.safeGet(sourceAddress.getPostalCode()));
        targetAddress.setPostBox(LegacyUtils.safeGet(sourceAddress.getPostBox()));
        targetAddress.setSalutation(LegacyUtils.safeGet(sourceAddress.getSalutation()));
        targetAddress.setSecondName(LegacyUtils.safeGet(sourceAddress.getSecondName()));
        targetAddress.setStateCode(LegacyUtils.safeGet(sourceAddress.getStateCode()));
        targetAddress.setSuffix(LegacyUtils.safeGet(sourceAddress.getSuffix()));
        targetAddress.setSuite(LegacyUtils.safeGet(sourceAddress.getSuite()));
        targetAddress.setTitle(LegacyUtils.safeGet(sourceAddress.getTitle()));

        //and now for the dynamic attributes ...
        Collection<String> attrNames = sourceAddress.getAttributeNames();

        // Only attributes with a non-null string value are copied; the target's other attributes
        // stay untouched.
        for(String attrName : attrNames)
        {
            String attrValue = sourceAddress.getString(attrName);
            
            if(attrValue!=null) {
                targetAddress.putString(attrName, attrValue);
            }
        }
    }

    /**
     * Return the number of customers (registered users)
     * @param domain
     * @return the number of user profiles
     */
    public int getUserProfilesCount(Domain domain)
    {
        // Type code 0 marks user profiles, as set in createProfile(User, Domain).
        return getProfilesCount(domain, 0);
    }

    /**
     * Return the profile count
     * @param domain
     * @param typeCode
     * @return total profiles defined for the domain
     */
    private int getProfilesCount(Domain domain, int typeCode)
    {
        JDBCQueryMgr jdbcQueryMgr =
            (JDBCQueryMgr) NamingMgr.getInstance().lookupManager(
                "JDBCQueryMgr");

        StringBuilder query =
            new StringBuilder(
                "select count(1) as NoOfCustomers from basicprofile where domainid=? and typecode=?");

        // The filter uses domain.getDomainID(), while profiles are created with domain.getUUID().
        Object[] params =
            { domain.getDomainID(), new Integer(typeCode) };

        JDBCRow row;
        try
        {            
            row =
                jdbcQueryMgr.executeSingleRowQuery(query.toString(), params);

        }
        catch (QueryException e)
        {
            Logger
                .log(LogScope.ERROR, "core", this, "core.Debug",
                     e.toString());
            // A failed query is logged and reported as zero profiles rather than thrown.
            return 0;
        }

        // The count is read as a BigDecimal, which is how this driver returns it, then narrowed to
        // int.
        return ((BigDecimal)row.getObject("NoOfCustomers")).intValue();
    }
    
    /** 
     * Get the list of users in the local domain.  That is to say, the list of 
     * users who have credentials which are NOT externally managed.
     * @param domain
     * @return a list of local users
     */
    public Collection<User> getLocalUsers(Domain domain) 
    {   
        JDBCQueryMgr jdbcQueryMgr =
            (JDBCQueryMgr) NamingMgr.getInstance().lookupManager(
                "JDBCQueryMgr");

        // Only user profiles (type 0) with credentials whose externallymanagedflag is 0 are
        // returned.
        StringBuilder query =
            new StringBuilder(
                "SELECT p.uuid AS ProfileID FROM basicprofile p, basiccredentials c WHERE p.domainid=? AND p.typecode=? AND p.uuid=c.basicprofileID AND c.externallymanagedflag=0");

        Object[] params =
            { domain.getDomainID(), new Integer(0) };


        Collection<JDBCRow> rows;
        Collection<User> users = new LinkedList<User>();
        try
        {            
            rows =
                jdbcQueryMgr.executePrefetchedQuery(query.toString(), params);

        }
        catch (QueryException e)
        {
            Logger
                .log(LogScope.ERROR, "core", this, "core.Debug",
                     e.toString());
            // On query failure an empty list is returned after logging.
            return users;
        }
        
        BasicProfilePO profilePO = null;
        
        for(JDBCRow row : rows) {
            String profileID = (String)row.getObject("ProfileID");
            
            profilePO = resolveBasicProfileFromID(profileID);
            
            // Rows whose profile can no longer be resolved are skipped.
            if(profilePO != null) {
                users.add(profilePO.getUser());
            }
        }
        
        return users;
    }
    
    private BasicProfilePOFactory getProfileFactory() 
    {
        // The factory is looked up on every call rather than cached.
        return (BasicProfilePOFactory) NamingMgr.getInstance().lookupFactory(BasicProfilePO.class);
    }
    
    private BasicCredentialsPOFactory getCredentialsFactory() 
    {
        return (BasicCredentialsPOFactory) NamingMgr.getInstance().lookupFactory(BasicCredentialsPO.class);
    }

    private BasicAddressPOFactory getAddressFactory() 
    {
        return (BasicAddressPOFactory) NamingMgr.getInstance().lookupFactory(BasicAddressPO.class);
    }
}
