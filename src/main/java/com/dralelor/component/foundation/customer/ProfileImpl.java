package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.crypt.EncryptedAttributeDisplayUtils;
import com.dralelor.beehive.core.capi.crypt.EncryptionException;
import com.dralelor.beehive.core.capi.crypt.EncryptionMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Persistent customer profile whose tax ID column holds ciphertext; ekId records the key serial
 * used to encrypt it, and -1 marks a tax ID replaced by its masked text.
 */
@ORMClass(tableName = "CUSTOMERPROFILE", factoryClass = ProfileImplFactory.class)
public class ProfileImpl extends ExtensibleObjectPO implements Profile
{
    public static AttributeAccessor <String>   salutation;
    public static AttributeAccessor <String>   title;
    public static AttributeAccessor <String>   jobTitle;
    public static AttributeAccessor <String>   companyName;
    public static AttributeAccessor <String>    firstName;
    public static AttributeAccessor <String>    secondName;
    public static AttributeAccessor <String>    lastName;
    public static AttributeAccessor <String>    suffix;
    public static AttributeAccessor <Integer>  gender;
    public static AttributeAccessor <Date>      birthday;
    public static AttributeAccessor <String>    email;

    @ORMAttribute(columnType="VARCHAR(32)")
    public static AttributeAccessor <String>    phoneHome;
    @ORMAttribute(columnType="VARCHAR(32)")
    public static AttributeAccessor <String>    phoneBusiness;
    @ORMAttribute(columnType="VARCHAR(32)")
    public static AttributeAccessor <String>    phoneMobile;
    @ORMAttribute(columnType="VARCHAR(32)")
    public static AttributeAccessor <String>    fax;

    @ORMAttribute(columnType="VARCHAR(28)")
    public static AttributeAccessor <String>    customerID;   // FK
    
    @ORMAttribute(columnType="VARCHAR(100)")
    public static AttributeAccessor <String>    customerNo;

    public static AttributeAccessor <Date>      lastLoginTime;
    public static AttributeAccessor <Date>      lastVisitTime;
    
    /**
     * Holds the encrypted tax ID rather than plain text; read and write it only through getTaxID
     * and setTaxID so the ekId stays in step.
     */
    public static AttributeAccessor <String>    taxID;
    
    /**
     * Upper bound on the stored ciphertext length; setTaxID refuses a longer value instead of
     * writing it.
     */
    private static final int MAX_LENGTH_ENCRYPTED_TAXID = 256;
    
    @ORMAttribute(columnType="VARCHAR(32)")
    public static AttributeAccessor <String>    taxIDType;
    
    /**
     * Key serial for the encrypted tax ID: null when no tax ID is stored, -1 once the tax ID has
     * been masked permanently.
     */
    public static AttributeAccessor <Integer>   ekId;
    
    @ORMRelation (
        inverse="profile",
        foreignKey=@ORMForeignKey (
            source="customerID",
            target="UUID"
        ),
        required=true
    )
    public static ToOneRelationAccessor <CustomerImpl> customer;

    /**
     * Reencrypts the customer profile data, but only if the customer profile is not permanently masked.
     * @return The key serial number of the active key used to encrypt the tax details.
     * @throws EncryptionException - if there is a problem with encryption.
     * @throws IllegalStateException - if this customer profile is has already been permanently masked. 
     */
    @Override
    public int reencrypt() throws EncryptionException
    {
        // A masked profile has no ciphertext left to decrypt, so reencrypting it would feed the
        // masked text to decryption.
        if (isPermanentlyMasked())
        {
            throw new IllegalStateException("Encrypted customer profile attributes are already masked permanently");
        }
        EncryptionMgr encryptionMgr = (EncryptionMgr) NamingMgr.getInstance().lookupManager("EncryptionMgr");
        int activeKey = encryptionMgr.getActiveKeySerialNr();
        // Decrypts with the stored key first and then encrypts with the active one; setEkId must
        // come after, or decryption would use the new key on old ciphertext.
        setTaxID(getTaxID(), activeKey);
        setEkId(activeKey);
        // Clears the key again when the profile has no tax ID, so an empty profile never claims a
        // key.
        setEkIdNullIfUnused();
        return activeKey;
    }
    
    /**
     * Returns the key to encrypt with, making sure the stored ciphertext is already under the
     * active key before a new value is written.
     */
    private Integer getCheckedKeySerial() throws EncryptionException
    {
        EncryptionMgr encryptionMgr = (EncryptionMgr) NamingMgr.getInstance().lookupManager("EncryptionMgr");

        Integer activeEkId = encryptionMgr.getActiveKeySerialNr();
        Integer ekId = getEkId();

        // if no ekId stored with the object, the new active ekId will be set
        if (ekId == null) 
        {
            setEkId(activeEkId);
            return activeEkId;
        }
        else
        {
            if (!ekId.equals(activeEkId))
            {
                // Moves the existing tax ID onto the active key first, so the ekId keeps matching
                // the ciphertext.
                return reencrypt();
            }
        }
        return ekId;
    }

    /**
     * Will mask the tax ID of this customer profile permanently. Sets the ekId to -1.
     * @throws EncryptionException if there is a problem that prevents masking the tax ID.
     */
    @Override
    public void maskPermanently() throws EncryptionException
    {
        if (isPermanentlyMasked())
        {
            return; // already masked 
        }
        // mask it, then set ekId to -1 to indicate its masked
        // set the masked string without the ekId, setEncryptedTaxID does not touch the ekId and therefore going via setTaxID()
        // needs to be avoided.
        setEncryptedTaxID(EncryptedAttributeDisplayUtils.mask(getTaxID(), 4));
        setEkId(-1);
    }

    /**
     * Return true if gender of the customer is male
     */
    @Override
    public boolean isMale() {

        // getGender turns a null column into a default through safeGet, so a null gender never
        // throws here.
        return getGender().intValue() == GENDER_MALE;
    }

    /**
     * Return true if gender of the customer is female
     */
    @Override
    public boolean isFemale() {

        return getGender().intValue() == GENDER_FEMALE;
    }

    /**
     * Returns the preferred locale of the customer
     *
     * @return the locale
     */
    @Override
    public String getPreferredLocale()
    {
        return getCustomer().getPreferredLocale();
    }

    /**
     * Sets the preferred locale of the customer
     * @param localeId the locale
     */
    @Override
    public void setPreferredLocale(String localeId)
    {
        getCustomer().setPreferredLocale(localeId);
    }

    /**
     * Returns the next birthday date of this customer.
     * The next birthday date is equals to customer's birthday date
     * in the next year - if his birthday date for current year
     * is already in past.
     * In other case next birthday date is equals to current birthday date.
     *
     * @return next birthday date
     */
    @Override
    public Date getNextBirthday() {
        if (getBirthday() != null) {
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar birthDay = new GregorianCalendar();
            birthDay.setTime(getBirthday());
            // Moves the birthday into the current year while keeping its time of day. A 29
            // February birthday becomes 1 March in a non-leap year.
            birthDay.set(GregorianCalendar.YEAR, today.get(GregorianCalendar.YEAR));
            // Today still counts as the next birthday even after the birthday's time of day has
            // passed; otherwise a birthday later this year is returned unchanged.
            if (DateUtils.isSameDay(today, birthDay) || !today.after(birthDay)) {
                return birthDay.getTime();
            } else {
                // For a birthday already past, returns the same date one year on, for example 10
                // March 2023 becoming 10 March 2024.
                return DateUtils.addYears(birthDay.getTime(), 1);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the customer's previous login time.
     *
     * @return the customer's previous login time.
     */
    @Override
    public Date getPreviousLoginTime() {

        // The session keeps the login time from before this visit; the profile column may already
        // hold the current login, so it is used only as a fallback.
        Session session = Request.getCurrent().getSession();

        if (session instanceof StorefrontSession) {

            StorefrontSession sfSession = (StorefrontSession)session;

            if (sfSession.getCustomerPreviousLoginTime() != null ) {

                return sfSession.getCustomerPreviousLoginTime();
            }
        }

        return getLastLoginTime();
    }

    /**
     * Returns the customer's previous visit time.
     *
     * @return the customer's previous visit time.
     */
    @Override
    public Date getPreviousVisitTime() {

        // Same fallback order as getPreviousLoginTime: the session value first, then the stored
        // column.
        Session session = Request.getCurrent().getSession();

        if (session instanceof StorefrontSession) {

            StorefrontSession sfSession =(StorefrontSession)session;

            if (sfSession.getCustomerPreviousVisitTime() != null ) {

                return sfSession.getCustomerPreviousVisitTime();
            }
        }

        return getLastVisitTime();
    }

    /**
     * Return the customer's decrypted tax id.
     */
    @Override
    public String getTaxID() throws EncryptionException
    {
        String encryptedTaxID = getEncryptedTaxID();
        Integer ekId = getEkId();
        // A null column means no tax ID is stored, so null is returned without touching the
        // encryption manager.
        if (null != encryptedTaxID)
        {
            if (null != ekId)
            {
                // A masked value is stored as plain masked text and comes back unchanged.
                if (isPermanentlyMasked())
                {
                     //if we have a -1 ekId then don't try and decrypt but just deliver the masked part
                     //present in the encrypted tax ID
                     return LegacyUtils.safeGet(encryptedTaxID);    
                }
                EncryptionMgr encryptionMgr = (EncryptionMgr) NamingMgr.getInstance().lookupManager("EncryptionMgr");
                return encryptionMgr.decryptWithKey(encryptedTaxID, ekId);
            }
            else
            {
                // Ciphertext without a key serial cannot be decrypted, so this is reported as an
                // error rather than returning null.
                throw new EncryptionException("No encryption key associated with this profile for customer: " + this.getCustomerID());
            }
        }
        return null;
    }

    /**
     * Returns a masked representation of the customer's tax ID using a mask length of 4.
     * @return The masked string of the plain text tax ID.
     * @throws EncryptionException in case there is an encryption related problem preventing the tax ID from being decrypted and then successfully serialized.
     */
    @Override
    public String getMaskedTaxID() throws EncryptionException
    {
        return EncryptedAttributeDisplayUtils.mask(getTaxID(), 4);
    }

    /**
     * Return the customer's encrypted tax id.
     */
    private String getEncryptedTaxID()
    {
        return taxID.get(this);
    }

    /**
     * Changes the encrypted tax id by encrypting the supplied string and persisting the encrypted string.
     */
    @Override
    public void setTaxID(String aTaxID) throws EncryptionException
    {
        setTaxID(aTaxID, null);
    }

    /**
     * Changes the encrypted value of the tax id by encrypting the supplied string with the given key serial number and persisting the encrypted string.
     */
    private void setTaxID(String aTaxID, Integer keySerialNr) throws EncryptionException
    {
        try
        {
            String encryptedTaxID;
            if (StringUtils.isNotBlank(aTaxID))
            {
                EncryptionMgr encryptionMgr = (EncryptionMgr) NamingMgr.getInstance().lookupManager("EncryptionMgr");
                encryptedTaxID = encryptionMgr.encryptWithKey(aTaxID, (keySerialNr != null) ? keySerialNr : getCheckedKeySerial());
            }
            else
            {
                encryptedTaxID = null;
            }
            // Checked after encryption because the column limit applies to the ciphertext, not to
            // the plain tax ID.
            if (encryptedTaxID != null && encryptedTaxID.length() > MAX_LENGTH_ENCRYPTED_TAXID)
            {
                throw new IllegalArgumentException("Encrypted number is too large to fit in database column.  Not setting the value.");
            }
            setEncryptedTaxID(encryptedTaxID);
        }
        finally
        {
            // Runs even when encryption or the length check throws, so the ekId is cleared
            // whenever no ciphertext is stored.
            setEkIdNullIfUnused();
        }
    }

    private void setEkIdNullIfUnused()
    {
        if (getEncryptedTaxID() == null)
        {
            setEkId(null);
        }
    }
    
    /**
     * Returns true if this customer profile has already been permanently masked.
     * @return True if this customer profile has already been permanently masked. False otherwise. 
     */
    @Override
    public boolean isPermanentlyMasked()
    {
        Integer ekId = getEkId();
        
        // Only the value -1 counts as masked; null and any real key serial return false.
        return (null == ekId) ? false : ((-1 == ekId) ? true : false);
    }

    /**
     * A profile change also marks the owning customer as modified.
     */
    @Override
    public void onUpdate () {
        super.onUpdate();

        // touch dependent customer object
        CustomerImpl customer = getCustomer();

        if (customer != null) {
            customer.touch();
        }
    }

    /**
     * Records changes by customer number; getCustomerNo may return null if it was never set.
     */
    @Override
    public void onChange () {
        super.onChange();
        CustomerReferenceHelper.trackChanges(getDomain(), getCustomerNo());
    }

    @Override
    public void onDelete () {
        super.onDelete();
        CustomerReferenceHelper.trackChanges(getDomain(), getCustomerNo());
    }

    @Override
    public String getSalutation() {
        return salutation.get(this);
    }
    @Override
    public void setSalutation(String aValue) {
        salutation.set(this, aValue);
    }
    @Override
    public String getTitle() {
        return title.get(this);
    }
    @Override
    public void setTitle(String aValue) {
        title.set(this, aValue);
    }
    @Override
    public String getJobTitle() {
        return jobTitle.get(this);
    }
    @Override
    public void setJobTitle(String aValue) {
        jobTitle.set(this, aValue);
    }
    @Override
    public String getCompanyName() {
        return companyName.get(this);
    }
    @Override
    public void setCompanyName(String aValue) {
        companyName.set(this, aValue);
    }
    @Override
    public String getFirstName() {
        return firstName.get(this);
    }
    @Override
    public void setFirstName(String aValue) {
        firstName.set(this, aValue);
    }
    @Override
    public String getSecondName() {
        return secondName.get(this);
    }
    @Override
    public void setSecondName(String aValue) {
        secondName.set(this, aValue);
    }
    @Override
    public String getLastName() {
        return lastName.get(this);
    }
    @Override
    public void setLastName(String aValue) {
        lastName.set(this, aValue);
    }
    @Override
    public String getSuffix() {
        return suffix.get(this);
    }
    @Override
    public void setSuffix(String aValue) {
        suffix.set(this, aValue);
    }
    @Override
    public Integer getGender()
    {
        // Uses safeGet, which returns a default instead of null; getGenderObj returns the raw
        // value, which may be null.
        return gender.safeGet(this);
    }
    @Override
    public void setGender(Integer aValue) {
        gender.set(this, aValue);
    }
    @Override
    public Integer getGenderObj()
    {
        return gender.get(this);
    }
    @Override
    public Date getBirthday() {
        return birthday.get(this);
    }
    @Override
    public void setBirthday(Date aValue) {
        birthday.set(this, aValue);
    }
    @Override
    public String getEmail() {
        return email.get(this);
    }
    @Override
    public void setEmail(String aValue) {
        email.set(this, aValue);
    }

    /**
     * @return the phoneHome
     */
    @Override
    public String getPhoneHome() {
        return phoneHome.get(this);
    }
    /**
     * @param aValue value to set
     */
    @Override
    public void setPhoneHome(String aValue) {
        phoneHome.set(this, aValue);
    }
    /**
     * @return the phoneBusiness
     */
    @Override
    public String getPhoneBusiness() {
        return phoneBusiness.get(this);
    }
    /**
     * @param aValue value to set
     */
    @Override
    public void setPhoneBusiness(String aValue) {
        phoneBusiness.set(this, aValue);
    }
    /**
     * @return the phonemobile
     */
    @Override
    public String getPhoneMobile() {
        return phoneMobile.get(this);
    }
    /**
     * @param aValue value to set
     */
    @Override
    public void setPhoneMobile(String aValue) {
        phoneMobile.set(this, aValue);
    }
    /**
     * @return the fax
     */
    @Override
    public String getFax() {
        return fax.get(this);
    }
    /**
     * @param aValue value to set
     */
    @Override
    public void setFax(String aValue) {
        fax.set(this, aValue);
    }
    /**
     * @return the customerID
     */
    public String getCustomerID() {
        return customerID.get(this);
    }
    /**
     * @param aValue value to set
     */
    public void setCustomerID(String aValue) {
        customerID.set(this, aValue);
    }
    /**
     * @return the customerNo
     */
    @Override
    public String getCustomerNo()
    {
        return customerNo.get(this);
    }
    /**
     * @param aValue value to set
     */
    @Override
    public void setCustomerNo(String aValue)
    {
        customerNo.set(this, aValue);
    }

    /**
     * @return the last login time
     */
    @Override
    public Date getLastLoginTime() {
        return lastLoginTime.get(this);
    }

    /**
     * @param aValue value to set
     */
    @Override
    public void setLastLoginTime(Date aValue) {
        lastLoginTime.set(this, aValue);
    }
    
    /**
     * @return the last visit time
     */
    @Override
    public Date getLastVisitTime() {
        return lastVisitTime.get(this);
    }

    /**
     * @param aValue value to set
     */
    @Override
    public void setLastVisitTime(Date aValue) {
        lastVisitTime.set(this, aValue);
    }

    /**
     * Writes the column without touching the ekId; callers keep the ekId consistent themselves.
     */
    private void setEncryptedTaxID(String encryptedTaxID)
    {
        taxID.set(this, encryptedTaxID);
    }
    
    /**
     * @return the tax ID type.
     */
    @Override
    public String getTaxIDType()
    {
        return taxIDType.get(this);
    }
    
    /**
     * @param aTaxIDType The tax ID type to set.
     */
    @Override
    public void setTaxIDType(String aTaxIDType)
    {
        taxIDType.set(this, aTaxIDType);
    }

    @Override
    public Integer getEkId() {
        return ekId.get(this);
    }

    /**
     * Public so the profile can be reencrypted or masked; this setter does no check against the
     * stored ciphertext.
     */
    public void setEkId(Integer aValue) {
        ekId.set(this, aValue);
    }

    @Override
    public CustomerImpl getCustomer()
    {
        return customer.get(this);
    }
    
    public void setCustomer(CustomerImpl instance)
    {
        customer.set(this, instance);
    }
}
