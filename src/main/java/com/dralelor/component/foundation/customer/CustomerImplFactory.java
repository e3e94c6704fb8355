/*
 * Creates CustomerImpl rows through the persistence manager: a key is built from the UUID, the new
 * object gets its domain ID and login, and postCreate runs last. The two-argument form generates a
 * secure random UUID and takes the domain's UUID.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class CustomerImplFactory extends PersistentObjectPOFactory<CustomerImpl>
{

    public CustomerImpl create( String UUID, String domainID, String login )
    {

        PersistentObjectPOKey key = new PersistentObjectPOKey( UUID );
        CustomerImpl instance = (CustomerImpl)getEngine().getPersistenceManager().createObject( key, getClassDescription() );

        CustomerImpl.domainID.set( instance, domainID );

        CustomerImpl.login.set( instance, login );

        // Runs only after the domain ID and login are set, so it sees both values.
        instance.postCreate();

        return instance;
    }

    public CustomerImpl create( Domain domain, String login )
    {
        return create( UUIDMgr.getInstance().createSecureRandomUUIDString(), domain.getUUID(), login );
    }
}
