package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class for characters replacement rules.
 * 
 * The public model is populated with POJOs, separate from the persistent objects.
 */
public class URLCharacterReplacementRuleHelper
{

    /**
     * Holds every rule of the domain, across all locales, keyed by UUID. The setters below change
     * these persistent objects.
     */
    private final Map<String, URLCharacterReplacementRulePO> privateReplacements = new HashMap<String, URLCharacterReplacementRulePO>();
    /**
     * Holds only the rules of the requested locale, ordered by creation date.
     */
    private final List<URLCharacterReplacementRule> publicReplacement = new ArrayList<URLCharacterReplacementRule>();

    private Domain domain;


    /**
     * These limits are mutable statics, so changing them affects every caller.
     */
    public static int MAX_REPLACEMENT_RULES = 50;
    public static int MAX_LENGTH_REPLACEMENT = 5;

    /**
    * @param domain The domain which characters are added/updated.
    * @param LocaleID The locale whose rules are exposed as public replacement rules.
    */
    public URLCharacterReplacementRuleHelper(Domain domain, String LocaleID)
    {
        // With a null domain both collections stay empty, and addURLCharacterReplacementRule would
        // pass a null domain.
        if (domain != null)
        {
            this.domain = domain;

            Collection<URLCharacterReplacementRulePO> collection = getStorefrontURLMgr()
                    .getCharacterReplacementRulePOSortByCreationDate(domain);

            for (URLCharacterReplacementRulePO replacement : collection)
            {

                privateReplacements.put(replacement.getUUID(), replacement);

                if (replacement.getLocaleID().equals(LocaleID))
                {
                    publicReplacement.add(new URLCharacterReplacementRule(replacement.getUUID(), replacement
                            .getLocaleID(), replacement.getCharacter(), replacement.getReplacement() == null ? "" : replacement.getReplacement()));
                }
            }
        }
    }

    /**
    * Search for replacement rules containing the provided character or replacement string.
    * 
    * @param search String to search for, in the replaced character or the target replacement characters.
    */
    public PageableIterator searchCharacterOrReplacement(String search)
    {
        List<URLCharacterReplacementRule> replacements = new ArrayList<URLCharacterReplacementRule>();

        for (URLCharacterReplacementRule replacement : publicReplacement)
        {
            // Matching is a case-sensitive substring match. A null search throws
            // NullPointerException.
            if (replacement.getCharacter().contains(search) || replacement.getReplacement().contains(search))
            {
                replacements.add(replacement);
            }
        }

        // Results are paged 10 per page.
        return new PageableIteratorImpl(replacements.iterator(), replacements.size(), 10);
    }

    /**
    * Deletes a URL characters replacement rule from a site.
    *
    * @param UUID The UUID of the replacement Rules.
    */
    public static void deleteURLCharacterReplacementRule(String UUID)
    {
        getStorefrontURLMgr().deleteURLCharacterReplacementRule(UUID);
    }

    /**
    * Add a new URL Character Replacement Rule
    * 
    * @param localeID
    *            The locale id to match for providing a characters replacement
    * @param character
    *            The character to be replaced
    * @param replacement
    *            This character(s) that can replace this character
    */
    public void addURLCharacterReplacementRule(String localeID, String character, String replacement)
    {
        getStorefrontURLMgr().addURLCharacterReplacementRule(domain, localeID, character, replacement);
    }

    public List<URLCharacterReplacementRule> getURLCharacterReplacementRules()
    {
        return publicReplacement;
    }

    /**
     * These accessors throw NullPointerException for a UUID that is not among the domain's rules.
     */
    public String getLocaleID(String UUID)
    {
        return privateReplacements.get(UUID).getLocaleID();
    }

    public void setLocaleID(String UUID, String aValue)
    {
        privateReplacements.get(UUID).setLocaleID(aValue);
    }

    public String getCharacter(String UUID)
    {
        return privateReplacements.get(UUID).getCharacter();
    }

    /**
     * A value that fails validation is ignored with no error reported.
     */
    public void setCharacter(String UUID, String aValue)
    {
        if (validateCharacter(aValue))
        {
            privateReplacements.get(UUID).setCharacter(aValue);
        }
    }

    public String getReplacement(String UUID)
    {
        return privateReplacements.get(UUID).getReplacement();
    }

    public void setReplacement(String UUID, String aValue)
    {
        if (validateReplacement(aValue))
        {
            privateReplacements.get(UUID).setReplacement(aValue);
        }
    }

    public static boolean validateCharacter(String character)
    {
        // Exactly one character is allowed. A null value throws NullPointerException.
        if(character.length() != 1)
        {
            return false;
        }

        // only characters outside the unreserved URL set may be replaced
        return !Pattern.matches("[a-zA-Z0-9-_.~]", character);
    }

    /**
     * Only a single unreserved character passes.
     */
    public static boolean validateReplacementCharacter(String replacement)
    {
        if(replacement.length() != 1)
        {
            return false;
        }

        return Pattern.matches("[a-zA-Z0-9-_.~]", replacement);
    }

    /**
     * Allows up to MAX_LENGTH_REPLACEMENT unreserved characters, and an empty string is valid.
     */
    public static boolean validateReplacement(String replacement)
    {
        if(replacement.length() > MAX_LENGTH_REPLACEMENT)
        {
            return false;
        }

        return Pattern.matches("[a-zA-Z0-9-_.~]*", replacement);
    }

    /**
    * Selects all persistent URL Character Replacement objects in a domain
    *
    * @param domain
    *            the domain whose persistent objects are returned.
    * @return The collection of URLCharacterReplacementRules in the domain
    */
    public Collection<URLCharacterReplacementRulePO> getURLCharacterReplacements(Domain domain)
    {
        return getStorefrontURLMgr().getURLCharacterReplacements(domain);
    }

    protected static StorefrontURLMgr getStorefrontURLMgr()
    {
        return (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
    }
}
