/*
 * Creates a new BasicCredentialsPO through the persistence manager, fills in login, domainID and
 * the basicProfile relation that the entity marks required, and only then calls postCreate.
 */
package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.common.Factory;

public class BasicCredentialsPOFactory
        extends
            Factory<BasicCredentialsPO, BasicCredentialsPOKey> {

    public BasicCredentialsPO create(
            String uuid, 
            String login, 
            String domainID, 
            BasicProfilePO basicProfile){

        // The key constructor throws NullPointerException for a null uuid, before any object is
        // created.
        BasicCredentialsPOKey id = new BasicCredentialsPOKey(uuid);
        BasicCredentialsPO instance = (BasicCredentialsPO) getEngine().getPersistenceManager().createObject(
                id,
                getClassDescription());

        // initialising the values
        BasicCredentialsPO.login.set(instance, login);
        BasicCredentialsPO.domainID.set(instance, domainID);
        BasicCredentialsPO.basicProfile.set(instance, basicProfile);

        instance.postCreate();
        return (instance);
    }

}
