package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;

/**
 * Basic domain object, implements functionality common to all persistent domain
 * objects. To be specialized for each sub-class Domain object when inherit from
 * to provide the ORM meta-data needed to control the persistence mechanisms in
 * the framework.
 * 
 */
@ORMClass(primaryKeyClass = PersistentObjectPOKey.class, factoryClass = PersistentObjectPOFactory.class)
public abstract class PersistentObjectPO extends ORMObject implements PersistentObject
{

    /**
     * Universal Unique Identifier.
     * Alphanumeric string is utilized as primary key for each domain object
     */
    @ORMAttribute(columnType="VARCHAR(28)", primaryKey = true, required = true)
    public static AttributeAccessor<String> UUID;
    
    /**
     * Domain Id of the domain to which the object belongs
     */
    @ORMAttribute(columnType="VARCHAR(28)", required = true)
    public static AttributeAccessor<String> domainID;
    
    /**
     * Object Control Revision attributes
     */
    @ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;
    
    
    /**
     * Date of creation of object
     */
    @ORMAttribute
    public static AttributeAccessor<Date> creationDate;
    
    
    
    /**
     * Date of last modification of object
     */
    @ORMAttribute(lastModified = true)
    public static AttributeAccessor<Date> lastModified;
    
    /**
     * Domain object
     */
    @ORMLookup(foreignKeyName = "domainID")
    public static ToOneLookupAccessor<DomainPO> domain;  //the domain associated with the object
   
        
    /**
     * This method returns true if this object equals the passed object,
     * false otherwise.
     * 
     * @param anObject
     *            the object to be compared with.
     * @return true if this object equals the passed object, else
     *         false.
     */
    public boolean isIdenticalWith(PersistentObject anObject)
    {
        // Identity is decided by equals as inherited or overridden; this adds no check of its own.
        return this.equals(anObject);

    }
    
    
    
    
    /**
     * Copy method, does nothing by default; extending classes override it.
     * @param aObject - into object to copy into
     */
    public void copyInto(PersistentObjectPO aObject)
    {
        //extending persistent object classes need to implement this method
    }
    

    
    /**
     * returns the alternative key
     * 
     * @return the alternative key.
     */
    public String getAlternativeUID()
    {
        // The alternative key is the primary key unless a subclass overrides it.
        return this.getUUID();
    }
    
    /**
     * The organization manager is looked up by name on every call, so nothing is cached in the
     * object.
     */
    public Organization getOrganization() {
        OrganizationMgr organizationMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
        return organizationMgr.getOrganizationForObject(this);
    }

    /**
     * Every comment method looks up the comment manager anew and passes this object as the owner.
     */
    public Iterator createCommentIterator()
    {
        return this.getCommentMgr().getCommentsByObject(this);
    }

    public Iterator createCommentIterator(String authorID)
    {
        return this.getCommentMgr().getCommentsByAuthor(this, authorID);
    }

    public Iterator createCommentIterator(int typeCode)
    {
        return this.getCommentMgr().getCommentsByTypeCode(this, typeCode);
    }

    public Comment createComment(String authorID, String title, String text, int typeCode)
    {
        // The argument order differs from this method's: the manager takes typeCode before title
        // and text.
        return this.getCommentMgr().createComment(this, authorID, typeCode, title, text);
    }

    public void removeComment(Comment aComment)
    {
        // The comment is removed by the manager as given, with no check that it belongs to this
        // object.
        this.getCommentMgr().removeComment(aComment);
    }

    public Comment getComment(String UUID)
    {
        return this.getCommentMgr().getComment(UUID);
    }

    private CommentMgr getCommentMgr()
    {
        // A fresh naming lookup on each call; the cast fails if the registered manager is of
        // another type.
        return (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
    }

    /**
     * This method should be implemented in derived classes when auditing is required. It is called
     * every time when the persistence object has been created. Derived classes should call this
     * method at the end of their implementation.
     * 
     * @param audit
     *            auditing information holder
     */
    public void auditNew( AuditRecords audit )
    {
        // Subclasses that override this are expected to call it last, so the base audit event
        // follows their own records.
        Logger.logAuditEvent( this, AuditAction.CREATE, audit );
    }

    /**
     * This method should be implemented in derived classes when auditing is required. It is called
     * every time when the persistence object has been updated. Derived classes should call this
     * method at the end of their implementation.
     * 
     * @param audit
     *            auditing information holder
     */
    public void auditUpdate( AuditRecords audit )
    {
        Logger.logAuditEvent( this, AuditAction.UPDATE, audit );
    }

    /**
     * This method should be implemented in derived classes when auditing is required. It is called
     * every time when the persistence object has been deleted. Derived classes should call this
     * method at the end of their implementation.
     * 
     * @param audit
     *            auditing information holder
     */
    public void auditDelete( AuditRecords audit )
    {
        Logger.logAuditEvent( this, AuditAction.DELETE, audit );
    }

    /**
     * Final so that every persistent object gets a creation date after the ORM create step.
     */
    @Override
    public final void postCreate()
    {
        super.postCreate();

        // A creation date set before create is kept; only a missing one is filled with the current
        // time.
        if ( getCreationDate() == null )
        {
            setCreationDate( DateTime.now().toDate() );
        }
    }

    /**
     * The factory name is the concrete class name, so each subclass resolves to its own factory.
     */
    @Override
    public final String getFactoryName()
    {
        return this.getClass().getName();
    }
     

    /**
     * Getter method for UUID
     * @return UUID
     */
    public String getUUID()
    {
        return UUID.get(this);
    }
     
    

    /**
     * This method returns the Id of the domain associated with this object.
     * @return - Domain Id
     */
    public String getDomainID() {
        return domainID.get(this);
    }
    
    public void setDomainID(String domainID) {
        PersistentObjectPO.domainID.set(this, domainID);
    } 

    
    public int getOca() {
        // Unboxing throws a NullPointerException if the oca attribute has no value yet.
        return oca.get(this);
    }
    
    
    
    /**
     * This method returns the date when the object has been created.
     * 
     * @return the creation date.
     */
    public Date getCreationDate()
    {
        return creationDate.get( this );
    }
    
    public void setCreationDate(Date creationDate) {
        PersistentObjectPO.creationDate.set(this, creationDate);
    }
    

    /**
     * This method returns the date of the last update.
     *
     * @return the last update date.
     */
    public Date getLastModified()
    {
        return lastModified.get( this );
    }
    
    public void setLastModified(Date lastModifiedDate) {
        PersistentObjectPO.lastModified.set(this, lastModifiedDate);
    }
    
    
    
    /**
     * This method returns the domain to which this PO object belongs.
     * @return - Domain object
     */
    public Domain getDomain()
    {
        return (Domain) domain.get(this);
    }

    /**
     * This method sets the domain object to which this object belongs.
     * @param aDomain - Domain
     */
    public void setDomain(Domain aDomain) {
        // The cast requires a DomainPO implementation; any other Domain throws ClassCastException.
        domain.set(this, (DomainPO) aDomain);
    }

}
