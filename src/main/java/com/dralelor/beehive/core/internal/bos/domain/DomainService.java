package com.dralelor.beehive.core.internal.bos.domain;

import com.dralelor.beehive.core.bos.util.CoreService;
import com.dralelor.beehive.core.bos.util.EntityResultCtnr;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * The domain service.
 * 
 */
public interface DomainService extends CoreService, IDomainServiceConstants {
    
    /** The name of this service. */
    public static final String SERVICE_NAME = "DomainService";
    
    /**
     * Returns the domain with the supplied name and site id.
     *
     * @param aDomainName
     *            the domain name
     * @param aSiteID
     *            the site id
     * @return the domain instance
     * @throws RemoteException, if remote communication fails
     */
    public DomainCtnr getDomain(String aDomainName, String aSiteID) throws RemoteException;
    
    /**
     * Returns the domain with the supplied name.
     *
     * @param aDomainName
     *            the domain name
     * @return the domain instance
     * @throws RemoteException, if remote communication fails
     */
    public DomainBaseCtnr getDomainByName(String aDomainName) throws RemoteException;
    
    
    /**
     * @param aDomainNames
     * @return the array of domains
     * @throws RemoteException, if remote communication fails
     */
    public DomainBaseCtnr[] getDomains(String[] aDomainNames) throws RemoteException;
    
    /**
     * Returns all preferences for the domain
     * @param aDomainName
     *            the domain name
     * @return the array of preferences
     * @throws RemoteException, if remote communication fails
     */
    public PreferenceCtnr[] getDomainPreferences(String aDomainName)throws RemoteException;
    
    /**
     * Returns the list of preference groups
     * @param aDomainName
     *            the domain name
     * 
     * @return an array of preference groups
     * @throws RemoteException, if remote communication fails
     */
    public PreferenceGroupCtnr[] getPreferenceGroups(String aDomainName) throws RemoteException;
    
    /**
     * Returns the relation definitions for the domain
     * 
     * @param aDomainName
     *            the domain name
     * @return an array of relation definitions
     * @throws RemoteException, if remote communication fails
     */
    public RelationDefinitionCtnr[] getRelationDefinitions(String aDomainName) throws RemoteException;
    
    /**
     * Returns all sub sites for the passed domain
     * 
     * @param aDomainName
     *            domain name
     * @return the detailed sub site information
     * @throws RemoteException, if remote communication fails
     */
    public DomainBaseCtnr[] getSubSites(String aDomainName) throws RemoteException;
    
        
    /**
     * Returns the system domain information
     * 
     * @return the details of the system domain
     * @throws RemoteException, if remote communication fails
     */
    public DomainBaseCtnr getSystemDomainCtnr() throws RemoteException;
    
    
    /**
     * Returns all units for the given domain
     * @param aDomainName
     *            the domain name
     * @return array of units
     * @throws RemoteException, if remote communication fails
     */
    public DomainBaseCtnr[] getUnits(String aDomainName) throws RemoteException;
    
   
    /**
     * Returns the urls as Hashtable
     * @return the Hashtable with the value
     * @throws RemoteException, if remote communication fails
     */
    public Hashtable getURLs() throws RemoteException;
    
    /**
     * Invalidates the page cache.
     *
     * @param aDomainName
     *            the domain name of the cache to clear
     * @return  the number of invalidated caches
     * @throws RemoteException, if remote communication fails
     */
   public int invalidatePageCache(String aDomainName) throws RemoteException;
    
    /**
     * Invalidates the template cache.
     *
     * @param aDomainName
     *            the domain name of the cache to clear
     * @return the number of invalidated caches
     * @throws RemoteException, if remote communication fails
     */
   public int invalidateTemplateCache(String aDomainName) throws RemoteException;
    
    
    /**
     * Updates the provided domain.
     * 
     * @param aDomain
     *            the domain to be updated
     * @return result the result of the update
     * @throws RemoteException, if remote communication fails             
     */
    public EntityResultCtnr updateDomain(DomainCtnr aDomain) throws RemoteException;
    
    }
