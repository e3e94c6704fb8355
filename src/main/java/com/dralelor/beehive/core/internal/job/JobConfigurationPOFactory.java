/*
 * Creates new job configuration objects through the persistence engine. The two-argument create
 * builds a key from the given UUID, creates the object, sets its domain ID, and records the login
 * of the current session's user when one exists and is not anonymous, then calls postCreate. The
 * domain overload generates a fresh UUID and delegates to it.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class JobConfigurationPOFactory
    extends PersistentObjectPOFactory< JobConfigurationPO >
{

    /**
     * Creates a job configuration and records the current non-anonymous user's login.
     */
    @SuppressWarnings( "unchecked" )
    public JobConfigurationPO create( String UUID, String domainID )
    {
        // The caller-supplied UUID becomes the object's primary key.
        PersistentObjectPOKey key = new PersistentObjectPOKey( UUID );
        JobConfigurationPO instance =
            (JobConfigurationPO) getEngine().getPersistenceManager().createObject(
                key, getClassDescription() );        
        // Sets the domain through the inherited static accessor before any other field.
        JobConfigurationPO.domainID.set( instance, domainID );
        SessionMgr mgr =(SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        // With no current session, the login stays unset.
        if(mgr.getCurrentSession() != null){
            User user =mgr.getCurrentSession().getUser();
            // Anonymous and missing users leave the login unset, so getUser later returns null for
            // this configuration.
            if(user !=null && !user.isAnonymous()){
                instance.setLogin(user.getProfile().getCredentials().getLogin());
            }
        }
        // Called only after the domain and login are set.
        instance.postCreate();
        return instance;
    }

    /**
     * Creates a job configuration with a new UUID in the given domain.
     */
    public JobConfigurationPO create( Domain domain )
    {
        // Each call generates a new UUID, so repeated calls create distinct configurations.
        String UUID = UUIDMgr.getInstance().createUUIDString();
        return create( UUID, domain.getUUID() );
    }

}
