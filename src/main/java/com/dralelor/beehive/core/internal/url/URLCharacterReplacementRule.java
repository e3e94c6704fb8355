/*
 * Plain value holder that pairs a rule's UUID and locale with the character to replace and its
 * replacement; only getters are public.
 */
package com.dralelor.beehive.core.internal.url;

public class URLCharacterReplacementRule
{

    /**
     * The fields are package-private and not final, so code in the same package can still write
     * them.
     */
    String UUID;

    String locale;

    String character;

    String replacement;

    public URLCharacterReplacementRule(String UUID, String locale, String character, String replacement)
    {
        this.UUID = UUID;
        this.locale = locale;
        this.character = character;
        this.replacement = replacement;
    }

    public String getUUID()
    {
        return UUID;
    }

    public String getLocale()
    {
        return locale;
    }

    public String getCharacter()
    {
        return character;
    }

    public String getReplacement()
    {
        return replacement;
    }
}
