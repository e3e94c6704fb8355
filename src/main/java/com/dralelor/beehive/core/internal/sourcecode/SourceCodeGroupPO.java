/*
 * Persistent, audited source-code group that stores its id, description, enabled flag, online
 * window, two redirect specification strings and a cookie max age through static ORM accessors. It
 * also owns to-many relations to specification objects and price-book assignment objects.
 * contains() asks each specification whether it matches a code. isActive() combines the enabled
 * flag with the optional start and end times, checked against the current session's site date, and
 * getRedirectInfo() uses that result to choose the active or inactive redirect. Audit hooks record
 * the creating and modifying user and build an audit path from the domain's site name and the
 * group id.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.sourcecode.PriceBookAssignment;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeSpecification;
import com.dralelor.beehive.core.capi.sourcecode.redirect.SourceCodeRedirectInfo;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;

import java.util.Collection;
import java.util.Date;
import java.util.List;

@ORMClass(factoryClass = SourceCodeGroupPOFactory.class, audited = true)
public class SourceCodeGroupPO extends ExtensibleObjectPO implements SourceCodeGroup
{
    /**
     * The group id is limited to 28 characters and is required; createAuditID returns it, so it is
     * the label this group carries in audit records.
     */
    @ORMAttribute(columnType = "VARCHAR(28)", required = true, audited = true, auditID = "group-id")
    public static AttributeAccessor<String> id;
    @ORMAttribute(audited = true, auditID = "description")
    public static AttributeAccessor<String> description;
    @ORMAttribute(audited = true, auditID = "enabled-flag")
    public static AttributeAccessor<Boolean> enabledFlag;
    @ORMAttribute(audited = true, auditID = "online-from")
    public static AttributeAccessor<Date> startTime;
    @ORMAttribute(audited = true, auditID = "online-to")
    public static AttributeAccessor<Date> endTime;
    @ORMAttribute(audited = true, auditID = "active-redirect")
    public static AttributeAccessor<String> activeRedirectSpecification;
    @ORMAttribute(audited = true, auditID = "inactive-redirect")
    public static AttributeAccessor<String> inactiveRedirectSpecification;
    @ORMAttribute(audited = true, auditID = "cookie-max-age")
    public static AttributeAccessor<Integer> cookieMaxAgeInDays;

    /**
     * These two accessors have no ORM annotation here, so changes to them are not audited
     * attributes; they are filled by auditCreationUser and auditModificationUser.
     */
    public static AttributeAccessor<String> createdBy;
    public static AttributeAccessor<String> lastModifiedBy;

    /**
     * Both to-many relations join this group's UUID to the child's groupUUID column, and the child
     * declares the matching inverse relation, for example SourceCodeSpecificationPO.group for
     * specificationPOs.
     */
    @ORMRelation(inverse = "group", foreignKey = @ORMForeignKey(source = "UUID", target = "groupUUID"), audited = true, auditID = "pricebooks")
    public static ToManyRelationAccessor<PriceBookAssignmentPO> priceBookAssignmentPOs;

    @ORMRelation(inverse = "group", foreignKey = @ORMForeignKey(source = "UUID", target = "groupUUID"), audited = true, auditID = "code-specs")
    public static ToManyRelationAccessor<SourceCodeSpecificationPO> specificationPOs;

    /**
     * Scans the specifications in collection order and returns true at the first one whose
     * matches() accepts the code; a group with no specifications contains nothing.
     */
    @Override
    public boolean contains(String code)
    {
        for (SourceCodeSpecification specification : getSpecifications())
        {
            if (specification.matches(code))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Collection<SourceCodeSpecification> getSpecifications()
    {
        // Casts through Collection<?> because a Collection<SourceCodeSpecificationPO> cannot be
        // assigned directly to Collection<SourceCodeSpecification>; the object returned is the
        // same one getSpecificationPOs returns.
        return (Collection<SourceCodeSpecification>) (Collection<?>) getSpecificationPOs();
    }

    @Override
    public Collection<PriceBookAssignment> getPriceBookAssignments()
    {
        return (Collection<PriceBookAssignment>) (Collection<?>) getPriceBookAssignmentPOs();
    }

    /**
     * The window is inclusive because before() and after() are strict: with start 10:00 and end
     * 12:00, a date of 12:00 is active and 12:01 is not. A null start or end leaves that side
     * open, and date is only dereferenced when a bound is set.
     */
    public boolean isActive(Date date)
    {
        if (!isEnabled())
        {
            return false;
        }

        if (getStartTime() != null && date.before(getStartTime()))
        {
            return false;
        }

        if (getEndTime() != null && date.after(getEndTime()))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean isActive()
    {
        // Activity is judged at the site date of the current effective context rather than the
        // system clock, so a context with a different site date can see a different result for the
        // same group.
        return isActive(getEffectiveSiteDate());
    }

    private static Date getEffectiveSiteDate()
    {
        // SessionMgr is looked up on every call; a current effective context must exist or the
        // next line fails.
        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        EffectiveContext context = sessionMgr.getCurrentEffectiveContext();

        return context.getSiteDate();
    }

    @Override
    public SourceCodeRedirectInfo getActiveRedirectInfo()
    {
        // The stored string is parsed on every call and nothing is cached, so a value written
        // through the setter is seen by the next read.
        return SourceCodeRedirectInfo.parse(LegacyUtils.safeGet(getActiveRedirectSpecification()));
    }

    @Override
    public void setActiveRedirectInfo(SourceCodeRedirectInfo redirect)
    {
        // A null redirect clears the stored specification; otherwise the redirect is stored as its
        // toSpecification string, which the getter parses back.
        if (redirect == null)
        {
            setActiveRedirectSpecification(null);
        }
        else
        {
            setActiveRedirectSpecification(redirect.toSpecification());
        }
    }

    @Override
    public SourceCodeRedirectInfo getInactiveRedirectInfo()
    {
        return SourceCodeRedirectInfo.parse(LegacyUtils.safeGet(getInactiveRedirectSpecification()));
    }

    @Override
    public void setInactiveRedirectInfo(SourceCodeRedirectInfo redirect)
    {
        if (redirect == null)
        {
            setInactiveRedirectSpecification(null);
        }
        else
        {
            setInactiveRedirectSpecification(redirect.toSpecification());
        }
    }

    @Override
    public SourceCodeRedirectInfo getRedirectInfo()
    {
        // The choice is made on each call, so the same group returns a different redirect once the
        // site date passes its start or end time.
        return isActive() ? getActiveRedirectInfo() : getInactiveRedirectInfo();
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality is by UUID alone and accepts any SourceCodeGroup implementation, not only this
        // class.
        return other instanceof SourceCodeGroup && equals((SourceCodeGroup) other);
    }

    private boolean equals(SourceCodeGroup other)
    {
        return other.getUUID().equals(getUUID());
    }

    public void auditCreationUser()
    {
        // Only acts while createdBy is unset, so repeated calls keep the original creator; on that
        // first call lastModifiedBy is set to the same user.
        if (getCreatedBy() == null)
        {
            String userID = AuditUtils.getCurrentUserID();

            setCreatedBy(userID);
            setLastModifiedBy(userID);
        }
    }

    public void auditModificationUser()
    {
        // Unlike the creation hook, this overwrites lastModifiedBy on every call.
        setLastModifiedBy(AuditUtils.getCurrentUserID());
    }

    protected String createAuditID()
    {
        return getId();
    }

    protected List<AuditPath> createAuditPaths()
    {
        // Without a domain no site name can be derived, so an empty audit path list is returned.
        Domain domain = getDomain();

        if (domain != null)
        {
            // The path alternates the given numeric codes with values: the site name derived from
            // the domain name, then this group's audit ID.
            return AuditUtils.createAuditPath(
                1200,
                AuditUtils.getSiteName(domain.getDomainName()),
                1231,
                getAuditID()
            );
        }
        else
        {
            return AuditUtils.createEmptyAuditPathList();
        }
    }

    @Override
    public String getId()
    {
        return id.get(this);
    }

    public void setId(String aValue)
    {
        id.set(this, aValue);
    }

    @Override
    public String getDescription()
    {
        return description.get(this);
    }

    @Override
    public void setDescription(String aValue)
    {
        description.set(this, aValue);
    }

    @Override
    public boolean isEnabled()
    {
        // The stored Boolean is unboxed, so a null enabled flag makes this call throw
        // NullPointerException.
        return enabledFlag.get(this);
    }

    @Override
    public void setEnabled(boolean aFlag)
    {
        enabledFlag.set(this, aFlag);
    }

    @Override
    public Date getStartTime()
    {
        return startTime.get(this);
    }

    @Override
    public void setStartTime(Date aValue)
    {
        startTime.set(this, aValue);
    }

    @Override
    public Date getEndTime()
    {
        return endTime.get(this);
    }

    @Override
    public void setEndTime(Date aValue)
    {
        endTime.set(this, aValue);
    }

    public String getActiveRedirectSpecification()
    {
        return activeRedirectSpecification.get(this);
    }

    public void setActiveRedirectSpecification(String aValue)
    {
        activeRedirectSpecification.set(this, aValue);
    }

    public String getInactiveRedirectSpecification()
    {
        return inactiveRedirectSpecification.get(this);
    }

    public void setInactiveRedirectSpecification(String aValue)
    {
        inactiveRedirectSpecification.set(this, aValue);
    }

    public String getLastModifiedBy()
    {
        return lastModifiedBy.get(this);
    }

    public void setLastModifiedBy(String aValue)
    {
        lastModifiedBy.set(this, aValue);
    }

    public String getCreatedBy()
    {
        return createdBy.get(this);
    }

    public void setCreatedBy(String aValue)
    {
        createdBy.set(this, aValue);
    }

    /**
     * Retrieves PriceBookAssignmentPO instances related through the 'group' relationship.
     *
     * @return Collection of PriceBookAssignmentPO instances.
     */
    public Collection<PriceBookAssignmentPO> getPriceBookAssignmentPOs()
    {
        return priceBookAssignmentPOs.get(this);
    }

    /**
     * Retrieves SourceCodeSpecificationPO instances related through the 'group' relationship.
     *
     * @return Collection of SourceCodeSpecificationPO instances.
     */
    public Collection<SourceCodeSpecificationPO> getSpecificationPOs()
    {
        return specificationPOs.get(this);
    }

    @Override
    public Integer getCookieMaxAgeInDays()
    {
        // Returned as Integer, so an unset cookie age comes back as null rather than zero.
        return cookieMaxAgeInDays.get(this);
    }

    @Override
    public void setCookieMaxAgeInDays(Integer aValue)
    {
        cookieMaxAgeInDays.set(this, aValue);
    }

}
