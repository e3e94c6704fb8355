package com.dralelor.beehive.core.internal.store;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.MediaFile;
import com.dralelor.beehive.core.capi.domain.SimpleMediaFile;
import com.dralelor.beehive.core.capi.store.Store;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

/**
 * This class represents the <code>PersistentObject</code> of a store. In addition to the inherited
 * fields of an <code>ExtensibleObjectPO</code> this class adds additional store-specific attributes.
 */
@ORMClass(audited = true, factoryClass = StorePOFactory.class)
public class StorePO extends ExtensibleObjectPO implements Store
{

    /**
     * This attribute contains the identifier of the store. It is unique within its domain.
     */
    @ORMAttribute(required = true, columnType = "VARCHAR(28)", audited = true, auditID = "store-id")
    public static AttributeAccessor<String> ID;

    /**
     * This attribute contains the display name of the store.
     */
    @ORMAttribute( audited = true, auditID = "name")
    public static AttributeAccessor<String> name;

    /**
     * The first address line.
     */
    @ORMAttribute( audited = true, auditID = "address1")
    public static AttributeAccessor<String> address1;

    /**
     * The second address line.
     */
    @ORMAttribute( audited = true, auditID = "address2")
    public static AttributeAccessor<String> address2;

    /**
     * The city of the store address.
     */
    @ORMAttribute( audited = true, auditID = "city")
    public static AttributeAccessor<String> city;

    /**
     * The state is persisted under the audit id "state-code".
     */
    @ORMAttribute(audited = true, auditID = "state-code")
    public static AttributeAccessor<String> state;

    /**
     * Postal codes are stored in a column of at most 10 characters. Nearest-store lookup needs
     * this value when no coordinates are set.
     */
    @ORMAttribute(columnType = "VARCHAR(10)", audited = true, auditID = "postal-code")
    public static AttributeAccessor<String> postalCode;

    /**
     * Two-character country code. Nearest-store lookup treats a blank value as "no address" and
     * skips the store.
     */
    @ORMAttribute(columnType = "VARCHAR(2)", audited = true, auditID = "country-code")
    public static AttributeAccessor<String> countryCode;

    /**
     * This attribute contains the phone number of the store. The phone number is specified as free
     * form text.
     */
    @ORMAttribute( audited = true, auditID = "phone")
    public static AttributeAccessor<String> phone;

    /**
     * This attribute contains the email of the store.
     */
    @ORMAttribute( audited = true, auditID = "email")
    public static AttributeAccessor<String> email;

    /**
     * This attribute contains the fax number of the store. The fax number is specified as free
     * form text.
     */
    @ORMAttribute( audited = true, auditID = "fax")
    public static AttributeAccessor<String> fax;

    /**
     * This attribute contains the latitude of the store centroid.
     */
    @ORMAttribute( audited = true, auditID = "latitude")
    public static AttributeAccessor<Double> latitude;

    /**
     * This attribute contains the longitude of the store centroid.
     */
    @ORMAttribute( audited = true, auditID = "longitude")
    public static AttributeAccessor<Double> longitude;

    /**
     * Only the image path is persisted, in column IMAGE. The MediaFile is rebuilt from it on every
     * read.
     */
    @ORMAttribute(columnName = "IMAGE", audited = true, auditID = "image")
    public static AttributeAccessor<String> imagePath;
  
    /**
     * The id of the inventory list used by this store.
     */
    @ORMAttribute( audited = true, auditID = "inventorylistid")
    public static AttributeAccessor<String> inventoryListID;
    
    /**
     * Returns the media file representing the store image.
     * 
     * @return the image
     */
    @Override
    public MediaFile getImage()
    {
        // A store without an image path has no image, so null is returned and no media file is
        // built.
        if (getImagePath() == null)
            return null;

        // The media file is resolved against the media file domain of this object.
        return new SimpleMediaFile(getMediaFileDomain(), LegacyUtils.safeGet(getImagePath()));
    }

    /**
     * Sets the store image.
     * 
     * @param image the store image
     */
    @Override
    public void setImage(MediaFile image)
    {
        // Passing null clears the stored path, so getImage returns null afterwards.
        if (image == null)
            setImagePath(null);
        else
            setImagePath(image.getPath());
    }

    /**
     * This attribute contains info about who created this store.
     */
    public static AttributeAccessor<String> createdBy;
    
    /**
     * This attribute contains info about who last modified this store.
     */
    public static AttributeAccessor<String> lastModifiedBy;

    /**
     * Audit records identify the store by its store id, not by its UUID.
     */
    protected String createAuditID()
    {
        return getID();
    }

    // audit path: domain objects root (1200), site name, store objects (3115), store id
    protected List<AuditPath> createAuditPaths()
    {
        // A store without a domain cannot be placed under a site, so it gets an empty audit path.
        Domain domain = getDomain();
        if (domain != null)
        {
            // The path elements are the domain objects root, the site name of the owning domain,
            // the store objects node and the audit id.
            return AuditUtils.createAuditPath(1200,
                                              AuditUtils.getSiteName(domain.getDomainName()),
                                              3115,
                                              getAuditID());
        }
        else
        {
            return AuditUtils.createEmptyAuditPathList();
        }
    }

    /**
     * Records the current user as creator when a store is created.
     */
    public void auditCreationUser()
    {
        // The creator is set only once, while createdBy is still null. lastModifiedBy is set
        // together with it, so a new store starts with both fields holding the same user. Later
        // changes go through auditModificationUser.
        if(getCreatedBy() == null) {
            String userID = AuditUtils.getCurrentUserID();
            setCreatedBy(userID);
            setLastModifiedBy(userID);
        }
    }
    
    /**
     * Overwrites lastModifiedBy on every call. createdBy is left untouched.
     */
    public void auditModificationUser()
    {
        setLastModifiedBy(AuditUtils.getCurrentUserID());
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getID()
     */
    @Override
    public String getID()
    {
        return ID.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setID(java.lang.String)
     */
    @Override
    public void setID( String aValue )
    {
        ID.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getName()
     */
    @Override
    public String getName()
    {
        return name.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setName(java.lang.String)
     */
    @Override
    public void setName( String aValue )
    {
        name.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getAddress1()
     */
    @Override
    public String getAddress1()
    {
        return address1.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setAddress1(java.lang.String)
     */
    @Override
    public void setAddress1( String aValue )
    {
        address1.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getAddress2()
     */
    @Override
    public String getAddress2()
    {
        return address2.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setAddress2(java.lang.String)
     */
    @Override
    public void setAddress2( String aValue )
    {
        address2.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getCity()
     */
    @Override
    public String getCity()
    {
        return city.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setCity(java.lang.String)
     */
    @Override
    public void setCity( String aValue )
    {
        city.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getState()
     */
    @Override
    public String getState()
    {
        return state.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setState(java.lang.String)
     */
    @Override
    public void setState( String aValue )
    {
        state.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getPostalCode()
     */
    @Override
    public String getPostalCode()
    {
        return postalCode.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setPostalCode(java.lang.String)
     */
    @Override
    public void setPostalCode( String aValue)
    {
        postalCode.set( this, aValue);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getCountryCode()
     */
    @Override
    public String getCountryCode()
    {
        return countryCode.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setCountryCode(java.lang.String)
     */
    @Override
    public void setCountryCode( String aValue )
    {
        countryCode.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getPhone()
     */
    @Override
    public String getPhone()
    {
        return phone.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setPhone(java.lang.String)
     */
    @Override
    public void setPhone( String aValue )
    {
        phone.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getEmail()
     */
    @Override
    public String getEmail()
    {
        return email.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setEmail(java.lang.String)
     */
    @Override
    public void setEmail( String aValue )
    {
        email.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getFax()
     */
    @Override
    public String getFax()
    {
        return fax.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setFax(java.lang.String)
     */
    @Override
    public void setFax( String aValue )
    {
        fax.set( this, aValue );
    }

    /**
     * Store hours are not a static accessor. They are read through the attribute definition
     * "storeHours", and this overload uses no explicit context.
     */
    @Override
    public MarkupText getStoreHours()
    {
        return (MarkupText)this.getValue( this.getInternalAttributeDefinition( "storeHours" ) );
    }

    /**
     * Same attribute read for an explicit context.
     */
    @Override
    public MarkupText getStoreHours(AVContext context)
    {
        return (MarkupText)this.getValue( this.getInternalAttributeDefinition( "storeHours" ), context );
    }

    /**
     * Writing requires a context. There is no context-free setter.
     */
    @Override
    public void setStoreHours(MarkupText aStoreHours, AVContext context) {
        this.setValue( this.getInternalAttributeDefinition( "storeHours" ), aStoreHours, context );
    }

    /**
     * Store events are handled through the attribute definition "storeEvents", in the same way as
     * store hours.
     */
    @Override
    public MarkupText getStoreEvents()
    {
        return (MarkupText)this.getValue( this.getInternalAttributeDefinition( "storeEvents" ) );
    }

    /**
     * Same attribute read for an explicit context.
     */
    @Override
    public MarkupText getStoreEvents(AVContext context)
    {
        return (MarkupText)this.getValue( this.getInternalAttributeDefinition( "storeEvents" ), context );
    }

    /**
     * Writing requires a context. There is no context-free setter.
     */
    @Override
    public void setStoreEvents(MarkupText aStoreEvents, AVContext context) {
        this.setValue( this.getInternalAttributeDefinition( "storeEvents" ), aStoreEvents, context );
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getLatitude()
     */
    @Override
    public double getLatitude()
    {
        // This returns a primitive, so it cannot report an unset value. Use getLatitudeObj to test
        // whether a latitude is present.
        return latitude.safeGet( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setLatitude(java.lang.Double)
     */
    @Override
    public void setLatitude( Double aValue )
    {
        latitude.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getLatitudeObj()
     */
    @Override
    public Double getLatitudeObj()
    {
        // Returns null when no latitude is stored. Nearest-store lookup relies on this to choose
        // between stored coordinates and a postal code lookup.
        return latitude.get( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getLongitude()
     */
    @Override
    public double getLongitude()
    {
        // This returns a primitive, so it cannot report an unset value. Use getLongitudeObj to
        // test whether a longitude is present.
        return longitude.safeGet( this );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setLongitude(java.lang.Double)
     */
    @Override
    public void setLongitude( Double aValue )
    {
        longitude.set( this, aValue );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getLongitudeObj()
     */
    @Override
    public Double getLongitudeObj()
    {
        // Returns null when no longitude is stored.
        return longitude.get( this );
    }

    /**
     * This method gets the image path.
     */
    public String getImagePath()
    {
        return imagePath.get( this );
    }

    /**
     * This method sets the image path.
     */
    public void setImagePath( String aValue)
    {
        imagePath.set( this, aValue);
    }    
    
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#getInventoryListID()
     */
    @Override
    public String getInventoryListID()
    {
        return inventoryListID.get( this );
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.store.Store#setInventoryListID(java.lang.String)
     */
    @Override
    public void setInventoryListID( String aValue )
    {
        inventoryListID.set( this, aValue );
    }
    
    
    /**
     * This method gets the lastModifiedBy field.
     */
    @Override
    public String getLastModifiedBy()
    {
        return lastModifiedBy.get( this );
    }

    /**
     * This method sets the lastModifiedBy field.
     */
    @Override
    public void setLastModifiedBy( String aValue )
    {
        lastModifiedBy.set( this, aValue );
    }
    
    /**
     * This method gets the createdBy field.
     */
    @Override
    public String getCreatedBy()
    {
        return createdBy.get( this );
    }

    /**
     * This method sets the createdBy field.
     */
    @Override
    public void setCreatedBy( String aValue )
    {
        createdBy.set( this, aValue );
    }
    
    

}
