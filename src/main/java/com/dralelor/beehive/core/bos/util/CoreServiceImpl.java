package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Iterator;

/**
 * Core service. You can obtain the service using NamingMgr with the service name.
 * Then you have to start a transaction calling beginTransaction and at the end
 * you have to commit the transaction calling commitTransaction. If some error
 * occured the transaction should be aborted, calling abortTansaction method.<br>
 * Below there is an example how to use this service:<br><br>
 *
 * <code>
         CoreService service = null;
         try
         {
            // retrieve service via service name
            service = (CoreService) NamingMgr.getInstance().lookupService(CoreService.SERVICE_NAME);
            service.beginTransaction();
            
            {SOME_OPERATION_OVER_THE_DATABASE}
            ...
            {SOME_OPERATION_OVER_THE_DATABASE}
            
            service.commitTransaction();
         }
         catch (Exception anException)
         {
            // something went wrong, abort transaction
            service.abortTransaction();
            // exception handling 
         }
  </code>
 *
 */
public class CoreServiceImpl
    extends BOServiceImpl
    implements CoreService
{

    /**
     * Constructor
     */
    public CoreServiceImpl()
    {
        // The managers are resolved once, at construction, so a manager registered later is not
        // seen by this instance.
        NamingMgr registry = NamingMgr.getInstance();

        localeMgr = (LocaleMgr) registry.lookupManager("LocaleMgr");
        domainMgr = (DomainMgr) registry.lookupManager("DomainMgr");
        pagingMgr = (PagingMgr) registry.lookupManager("PagingMgr");
    }

    /**
     * Create a new iterator over locale information objects
     *
     * @return java.util.Iterator
     */
    protected Iterator createLocaleIterator()
    {
        return localeMgr.createLocaleIterator();
    }

    /**
     * Create a new pageable id
     *
     * @return String with pageable id
     */
    protected String createPageableID()
    {
        // Each call returns a fresh UUID string, used as the key for registerPageable and
        // lookupPageable.
        return UUIDMgr.getInstance().createUUIDString();
    }
    
    /**
     * Return a domain by name
     *
     * @param aDomainName java.lang.String
     * @return com.dralelor.beehive.core.capi.domain.Domain
     */
    protected Domain getDomain(String aDomainName) throws SystemException
    {
        return domainMgr.getDomainByName(aDomainName);
    }

    /**
     * Return a domain by uuid
     *
     * @param aDomainID java.lang.String
     * @return com.dralelor.beehive.core.capi.domain.Domain
     */
    protected Domain getDomainByID(String aDomainID)
        throws com.dralelor.beehive.core.capi.common.SystemException
    {
        return domainMgr.getDomainByUUID(aDomainID);
    }

    /**
     * Return the system domain
     *
     * @return com.dralelor.beehive.core.capi.domain.Domain
     */
    protected Domain getSystemDomain() throws SystemException
    {
        return domainMgr.getSystemDomain();
    }

    /**
     * Return the leading locale. This is always the locale with the first ID
     * and the first in a sorted list of locales.
     *
     * @return com.dralelor.beehive.core.capi.localization.LocaleInformation
     */
    final protected LocaleInformation getLeadLocale()
    {
        // The method is final, so subclasses cannot change which locale counts as the lead locale.
        return localeMgr.getDefaultLocale();
    }

    /**
     * Return the locale for the given locale id. If no locale exists for the id,
     * the factory will return null.
     *
     * @return com.dralelor.beehive.core.capi.localization.LocaleInformation
     */
    protected LocaleInformation getLocale(String aLocaleID)
    {
        return localeMgr.getLocaleByID(aLocaleID);
    }

    /**
     * Return an existing pageable
     *
     * @param anID String with pageable id
     * @return PageableIterator
     */
    protected PageableIterator lookupPageable(String anID)
    {
        return pagingMgr.lookupPageable(anID);
    }

    /**
     * Register a new pageable
     */
    protected void registerPageable(String anID, PageableIterator aPageable)
    {
        // The id passed in is expected to come from createPageableID, so that lookupPageable can
        // find the pageable again with it.
        pagingMgr.registerPageable(anID, aPageable);
    }

    
    /**
     * Manager used to retrieve locale objects.
     * 
     * @see com.dralelor.beehive.core.capi.localization.LocaleMgr
     */
    private LocaleMgr localeMgr = null;
    
    /**
     * Manager used manage domain object related stuff.
     * 
     * @see com.dralelor.beehive.core.capi.domain.Domain
     */
    private DomainMgr domainMgr = null;
    
    /**
     * Manager used to manage pageable objects
     * 
     * @see com.dralelor.beehive.core.capi.paging.PagingMgr
     */
    private PagingMgr pagingMgr = null;

}
