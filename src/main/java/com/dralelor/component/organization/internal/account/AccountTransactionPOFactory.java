package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

public class AccountTransactionPOFactory extends PersistentObjectPOFactory<AccountTransactionPO>
{

	/** This method creates a new instance of the persistent class with given primary key in given domain.
	  */
    public AccountTransactionPO create(String UUID, String domainID)
    {
        // The key is built from the caller's UUID; this method does not check whether it is
        // unique.
        PersistentObjectPOKey key= new PersistentObjectPOKey(UUID);
        AccountTransactionPO instance = (AccountTransactionPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());
        // The domain ID is set before postCreate so that post-creation logic already sees the
        // owning domain.
        AccountTransactionPO.domainID.set(instance, domainID);
        instance.postCreate();
        return instance;
    }

	/** This method creates a new instance of the persistent class with a newly generated UUID in given domain.
	  */
    public AccountTransactionPO create(Domain domain)
    {
        // The domain's UUID, not its name, becomes the domainID of the new transaction.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID());
    }

}
