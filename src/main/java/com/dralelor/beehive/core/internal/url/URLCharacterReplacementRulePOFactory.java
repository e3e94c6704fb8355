package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

/**
 * Factory for creating URL character replacement rules
 */
public class URLCharacterReplacementRulePOFactory extends PersistentObjectPOFactory<URLCharacterReplacementRulePO>
{
    /**
     * Create a URL character replacement rule.
     * @param domain - the domain this rule applies to
     * @param localeID - String representation of the ID of the locale this rule applies to
     * @param character the character that will be replaced in the URL
     * @param replacement the character that will replace the input one
     * @return the newly created rule
     */
    @SuppressWarnings("squid:S00107")
    public URLCharacterReplacementRulePO create(Domain domain, String localeID, String character, String replacement)
    {
        // Assigns a fresh UUID and takes the domain's UUID, so the domain must not be null.
        return create(UUIDMgr.getInstance().createUUIDString(),
                      domain.getUUID(),
                      localeID,
                      character,
                      replacement);
    }

    @SuppressWarnings("squid:S00107")
    public URLCharacterReplacementRulePO create(String uuid,
                                                String domainId,
                                                String localeID,
                                                String character,
                                                String replacement)
    {
        PersistentObjectPOKey poKey = new PersistentObjectPOKey(uuid);
        URLCharacterReplacementRulePO instance = (URLCharacterReplacementRulePO) getEngine().getPersistenceManager()
                                                                                            .createObject(poKey, getClassDescription());
        URLCharacterReplacementRulePO.domainID.set(instance, domainId);
        URLCharacterReplacementRulePO.localeID.set(instance, localeID);
        URLCharacterReplacementRulePO.character.set(instance, character);
        URLCharacterReplacementRulePO.replacement.set(instance, replacement);

        // Called only after all attributes are set.
        instance.postCreate();
        return instance;
    }
}
