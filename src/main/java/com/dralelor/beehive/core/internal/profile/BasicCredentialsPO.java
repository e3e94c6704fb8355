/*
 * Persistent login credentials tied to one profile and one domain. Its columns are described by
 * ORM annotations on static accessor fields. Each instance getter or setter hands this object to
 * the shared static accessor, so the accessors are shared while the values stay per object. The
 * record points to its profile through basicProfileID and to its domain through domainID. It also
 * adds a pair of password-answer methods that convert between the caller's plain text and the
 * stored encoded form.
 */
package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.foundation.util.Base64;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Primary keys are BasicCredentialsPOKey values wrapping uuid, and new rows are made by
 * BasicCredentialsPOFactory.
 */
@ORMClass(primaryKeyClass = BasicCredentialsPOKey.class,
          factoryClass = BasicCredentialsPOFactory.class)
public class BasicCredentialsPO extends ORMObject implements Credentials {

    // KEYS
    @ORMAttribute(
            columnType = "VARCHAR(28)",
            primaryKey = true,
            required = true
    )
    public static AttributeAccessor<String> uuid;


    // FIELDS
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> login;

    /**
     * Foreign key read by the domain lookup declared under LOOKUPS, sized like uuid at VARCHAR(28)
     * and marked required.
     */
    @ORMAttribute(
            columnType = "VARCHAR(28)",
            required = true
    )
    public static AttributeAccessor<String> domainID;

    /**
     * Source column of the basicProfile relation, matched against the profile's UUID;
     * BasicProfilePO declares the inverse basicCredentials relation on the same pair of columns.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> basicProfileID;

    /**
     * getOca unboxes this value into an int, so a null value there throws NullPointerException.
     */
    @ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Boolean> disabledFlag;

    /**
     * Set and read as given; this class applies no transformation to it.
     */
    public static AttributeAccessor<String> password;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Boolean> passwordChangeRequiredFlag;

    public static AttributeAccessor<String> passwordQuestion;

    /**
     * Holds the encoded form when written through setPasswordAnswer(String, Boolean) with
     * isEncrypt false; the one-argument accessors read and write it unchanged.
     */
    public static AttributeAccessor<String> passwordAnswer;

    public static AttributeAccessor<String> iPRange;

    public static AttributeAccessor<Date> passwordModificationDate;

    @ORMAttribute(columnType = "VARCHAR(4000)")
    public static AttributeAccessor<String> passwordHistory;

    /**
     * Read as an int through safeGet by getFailedLoginCount, or as the raw stored Integer by
     * getFailedLoginCountObj.
     */
    public static AttributeAccessor<Integer> failedLoginCount;

    public static AttributeAccessor<Date> accountLockedUntil;

    public static AttributeAccessor<Date> lastLoginDate;

    @ORMAttribute(lastModified = true)
    public static AttributeAccessor<Date> lastModified;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Boolean> externallyManagedFlag;

    // RELATIONS
    @ORMRelation(
            inverse = "basicCredentials",
            foreignKey = @ORMForeignKey(
                    source = "basicProfileID",
                    target = "UUID"),
            required = true
    )
    public static ToOneRelationAccessor<BasicProfilePO> basicProfile;

    // LOOKUPS
    @ORMLookup(foreignKeyName = "domainID")
    public static ToOneLookupAccessor<DomainPO> domain;

    //CAPI methods

    public void setPasswordAnswer(String aValue, Boolean isEncrypt){
        // With isEncrypt false, aValue is plain text and its UTF-8 bytes go through Base64.encode
        // before storing; for example, an answer "blue" is stored encoded, and
        // getPasswordAnswer(false) returns "blue" again. isEncrypt is unboxed, so it must not be
        // null, and in this branch aValue must not be null either.
        if(!isEncrypt){
            setPasswordAnswer(Base64.encode(aValue.getBytes(StandardCharsets.UTF_8)));
        }else{
            // With isEncrypt true, aValue is taken to be already in stored form and is written
            // unchanged.
            setPasswordAnswer(aValue);
        }

    }
    /**
     * Mirrors the two-argument setter: true returns the stored form, and false decodes it back to
     * text.
     */
    public String getPasswordAnswer(Boolean isEncrypt){
        if(isEncrypt){
            return LegacyUtils.safeGet(getPasswordAnswer());
        }else{
            String encodeAnswer = LegacyUtils.safeGet(getPasswordAnswer());
            try{
                // Decodes the stored string and reads the bytes as UTF-8; an
                // UnsupportedEncodingException or an IllegalArgumentException raised here is
                // caught, and the method falls through to return null.
                return new String(Base64.decode(encodeAnswer),  "UTF8");
            }catch(UnsupportedEncodingException e){
            }catch(IllegalArgumentException iae){
            }
        }
        // Reached only after one of the two exceptions above was caught.
        return null;
    }
    @Override
    public boolean isEnabled() {
        // The Credentials view of the flag: enabled is simply the negation of disabledFlag.
        return !isDisabled();
    }

    // INSTANCE METHODS

    public String getUuid() {
        return uuid.get(this);
    }

    public String getLogin() {
        return login.get(this);
    }

    public void setLogin(String aValue) {
        login.set(this, aValue);
    }

    public String getDomainID() {
        return domainID.get(this);
    }

    public void setDomainID(String aValue) {
        domainID.set(this, aValue);
    }

    public String getBasicProfileID() {
        return basicProfileID.get(this);
    }

    public void setBasicProfileID(String aValue) {
        basicProfileID.set(this, aValue);
    }

    public int getOca() {
        return oca.get(this);
    }

    public boolean isDisabled() {
        return disabledFlag.get(this);
    }

    public void setDisabled(boolean aFlag) {
        disabledFlag.set(this, aFlag);
    }

    public String getPassword() {
        return password.get(this);
    }

    public void setPassword(String aValue) {
        password.set(this, aValue);
    }

    public boolean isPasswordChangeRequired() {
        return passwordChangeRequiredFlag.get(this);
    }

    public void setPasswordChangeRequired(boolean aFlag) {
        passwordChangeRequiredFlag.set(this, aFlag);
    }

    public String getPasswordQuestion() {
        return passwordQuestion.get(this);
    }

    public void setPasswordQuestion(String aValue) {
        passwordQuestion.set(this, aValue);
    }

    public String getPasswordAnswer() {
        return passwordAnswer.get(this);
    }

    public void setPasswordAnswer(String aValue) {
        passwordAnswer.set(this, aValue);
    }

    public String getIPRange() {
        return iPRange.get(this);
    }

    public void setIPRange(String aValue) {
        iPRange.set(this, aValue);
    }

    public Date getPasswordModificationDate() {
        return passwordModificationDate.get(this);
    }

    public void setPasswordModificationDate(Date aValue) {
        passwordModificationDate.set(this, aValue);
    }

    public String getPasswordHistory() {
        return passwordHistory.get(this);
    }

    public void setPasswordHistory(String aValue) {
        passwordHistory.set(this, aValue);
    }

    public int getFailedLoginCount() {
        return failedLoginCount.safeGet(this);
    }

    public void setFailedLoginCount(Integer aValue) {
        failedLoginCount.set(this, aValue);
    }

    /**
     * Unlike getFailedLoginCount, this skips safeGet and returns the stored Integer itself.
     */
    public Integer getFailedLoginCountObj() {
        return failedLoginCount.get(this);
    }

    public Date getAccountLockedUntil() {
        return accountLockedUntil.get(this);
    }

    public void setAccountLockedUntil(Date aValue) {
        accountLockedUntil.set(this, aValue);
    }

    public Date getLastLoginDate() {
        return lastLoginDate.get(this);
    }

    public void setLastLoginDate(Date aValue) {
        lastLoginDate.set(this, aValue);
    }

    public Date getLastModified() {
        return lastModified.get(this);
    }

    public void setLastModified(Date aValue) {
        lastModified.set(this, aValue);
    }

    public boolean isExternallyManaged() {
        return externallyManagedFlag.get(this);
    }

    public void setExternallyManaged(boolean aFlag) {
        externallyManagedFlag.set(this, aFlag);
    }

    /**
     * Retrieves the value of this <code>basicProfile</code> attribute.
     *
     * @return  The current value of this <code>basicProfile</code> attribute.
     */
    public BasicProfilePO getBasicProfile() {
        return basicProfile.get(this);
    }

    /**
     * Sets a new value for this <code>basicProfile</code> attribute.
     *
     * @param   instance  The new value for this <code>basicProfile</code> attribute.
     */
    public void setBasicProfile(BasicProfilePO instance) {
        basicProfile.set(this, instance);
    }

    /**
     * Retrieves the value of this <code>domain</code> attribute.
     *
     * @return  The current value of this <code>domain</code> attribute.
     */
    public Domain getDomain() {
        return domain.get(this);
    }

    /**
     * Sets a new value for this <code>domain</code> attribute.
     *
     * @param val  The new value for this <code>domain</code> attribute.
     */
    public void setDomain(Domain val) {
        // The cast requires val to be a DomainPO or null; any other Domain implementation fails
        // with ClassCastException.
        domain.set(this, (DomainPO)val);
    }

}
