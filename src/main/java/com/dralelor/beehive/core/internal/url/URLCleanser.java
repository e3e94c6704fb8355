/*
 * Rewrites generated URL strings by running an ordered list of Rule objects, each rule taking the
 * previous rule's output. Three kinds of cleanser are served. Per domain-and-locale cleansers are
 * built lazily by a cache loader from domain flags and locale replacement rules. A shared cleanser
 * strips reserved leading prefixes and then enforces the byte limit. Another shared cleanser
 * percent-encodes a fixed set of punctuation. The per-domain cleansers stay cached for one minute
 * after creation, and clearCache drops them all at once.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.foundation.url.URLCoder;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * URLCleanser
 * <p/>
 * Cleanse the generated URL character-by-character. Can be used to replace or remove certain characters globally or
 * under site- or domain-specific rules.
 */
public class URLCleanser
{
    /**
     * The limit is counted in bytes from getBytes(), which uses the platform default charset, not
     * in characters; LengthCheckRule enforces it.
     */
    public static final int URL_MAX_LENGTH = 1800;
    private static final int URL_RESERVED_SIGNS = 10;

    /**
     * Cache key combining domain and locale IDs. Either may be null, and equals and hashCode treat
     * two nulls as equal, so the cache can match keys by value.
     */
    private static class CleanserCacheKey
    {
        private CleanserCacheKey(final String domainID, final String localeID)
        {
            this.domainID = domainID;
            this.localeID = localeID;
        }

        private final String domainID;
        private final String localeID;

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof CleanserCacheKey))
            {
                return false;
            }

            final CleanserCacheKey that = (CleanserCacheKey) o;

            if (domainID != null ? !domainID.equals(that.domainID) : that.domainID != null)
            {
                return false;
            }
            if (localeID != null ? !localeID.equals(that.localeID) : that.localeID != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            int result = domainID != null ? domainID.hashCode() : 0;
            result = 31 * result + (localeID != null ? localeID.hashCode() : 0);
            return result;
        }
    }

    /**
     * Cleansers per domain and locale; entries expire one minute after being written.
     */
    private static LoadingCache<CleanserCacheKey, URLCleanser> cleanserCache = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.MINUTES).build(new CacheLoader<CleanserCacheKey, URLCleanser>()
            {
                // Builds the rule list for one key. An empty cleanser returns its input unchanged,
                // and that is the result for a blank domain ID or an unknown domain.
                @Override
                public URLCleanser load(final CleanserCacheKey cacheKey) throws Exception
                {
                    final String domainID = cacheKey.domainID;
                    final String localeID = cacheKey.localeID;
                    final URLCleanser cleanser = new URLCleanser();

                    if (domainID == null || domainID.length() == 0)
                    {
                        return cleanser;
                    }

                    final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
                    final Domain domain = domainMgr.getDomainByUUID(domainID);

                    if (domain == null)
                    {
                        return cleanser;
                    }

                    // Lowercasing added here runs before any of the replacement rules added below.
                    if (StorefrontURLUtils.getLowerCaseFlag(domain))
                    {
                        cleanser.addRules(RULE_LOWERCASE);
                    }

                    // Locale-dependent rules are added only when a locale ID is given; otherwise
                    // only the lowercase rule above can apply.
                    if (StringUtils.isNotBlank(localeID))
                    {
                        if (StorefrontURLUtils.getCustomReplacementRulesFlag(domain))
                        {
                            final LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
                            // If the locale is unknown, current is null, the loop below is skipped
                            // and no custom rules are added.
                            LocaleInformation current = localeMgr.getLocaleByID(localeID);

                            // The list keeps the order in which characters were first seen, which
                            // the HashMap alone would not, so rules run in that order.
                            final List<String> characters = new ArrayList<String>();
                            final Map<String, String> rulesMap = new HashMap<String, String>();

                            // Build lookup-table
                            while (current != null)
                            {
                                final URLCharacterReplacementRuleHelper helper = new URLCharacterReplacementRuleHelper(domain,
                                        current.getLocaleID());
                                for (final URLCharacterReplacementRule rule : helper.getURLCharacterReplacementRules())
                                {
                                    // The first locale in the fallback chain that defines a
                                    // character wins; e.g. if a locale maps 'ä' to 'ae' and its
                                    // fallback maps it to 'a', 'ae' is used.
                                    if (!rulesMap.containsKey(rule.getCharacter()))
                                    {
                                        rulesMap.put(rule.getCharacter(), rule.getReplacement());
                                        characters.add(rule.getCharacter());
                                    }
                                }

                                // Moves on to the fallback locale until getFallback returns null.
                                current = current.getFallback();
                            }

                            for (final String character : characters)
                            {
                                final String replacement = rulesMap.get(character);
                                cleanser.addRules(new ReplaceRule(character, replacement));
                            }
                        }

                        if (StorefrontURLUtils.getSpaceReplacement(domain) != null)
                        {
                            String spaceReplacement = StorefrontURLUtils.getSpaceReplacement(domain);

                            // '+' is compared as a one-character string built from the char
                            // constant.
                            boolean spaceAsPlus = spaceReplacement.equals(URLCoder.PLUS_CHARACTER + "");
                            boolean spaceEncoded = spaceReplacement.equals(URLCoder.URL_ENCODED_SPACE);

                            // if we have a space replacement which is not the default one (+ or %20)
                            // then add it
                            if (!(spaceAsPlus || spaceEncoded))
                            {
                                // Add a replace rule
                                cleanser.addRules(new ReplaceRule(" ", spaceReplacement));
                            }
                        }

                        if (StorefrontURLUtils.getLowerCaseFlag(domain))
                        {
                            cleanser.addRules(RULE_LOWERCASE);
                        }
                    }

                    return cleanser;
                }
            });

    /**
     * One transformation step. Implementations receive the previous step's output and return the
     * string handed to the next step.
     */
    public static interface Rule
    {
        String apply(String original);
    }

    public static class LowerCaseRule implements Rule
    {
        @Override
        public String apply(final String original)
        {
            return original.toLowerCase();
        }
    }

    /**
     * Shared stateless instance, so the same object can be added to many cleansers.
     */
    public static final Rule RULE_LOWERCASE = new LowerCaseRule();

    /**
     * Replaces every literal occurrence of a non-empty search string, optionally collapsing the
     * spaces around it first.
     */
    public static class ReplaceRule implements Rule
    {
        private final Pattern searchExpression;
        /**
         * Null unless the replacement is one of the separator-like terms checked in the
         * constructor.
         */
        private Pattern surroundingSearchExpression;
        private final String replaceTerm;

        public ReplaceRule(final String aFrom, final String aTo)
        {
            Assert.isTrue(StringUtils.isNotEmpty(aFrom), "Invalid rule (search string must not be null or empty)");
            Assert.notNull(aTo, "Invalid rule (replace term must not be null)");

            // The search string is matched literally, not as a regular expression
            searchExpression = Pattern.compile(aFrom, 16);

            // For the replacements '-','_','~','.' and '' the search string together with its surrounding spaces
            // is replaced first, e.g. "this / is / my / path" becomes "this-is-my-path" instead of
            // "this - is - my - path". Afterwards the remaining occurrences are replaced.
            if (aTo.equals("-") || aTo.equals("_") || aTo.equals("~") || aTo.equals(".") || aTo.equals(""))
            {
                surroundingSearchExpression = Pattern.compile(" " + aFrom + " ", 16);
            }
            else
            {
                surroundingSearchExpression = null;
            }

            replaceTerm = aTo;
        }

        /**
         * Example with '/' to '-': 'a / b/c' becomes 'a-b/c' in the first pass and 'a-b-c' in the
         * second; with '' it becomes 'a b/c' and then 'a bc'.
         */
        @Override
        public String apply(final String original)
        {
            String output = original;

            if (surroundingSearchExpression != null)
            {
                Matcher surroundingMatcher = surroundingSearchExpression.matcher(output);
                // an empty replacement keeps a single space between the surrounding words
                if (replaceTerm.equals(""))
                {
                    output = surroundingMatcher.replaceAll(" ");
                }
                else
                {
                    output = surroundingMatcher.replaceAll(replaceTerm);
                }
            }

            // replaceTerm is passed to Matcher.replaceAll, so '$' and '\' in it are read as group
            // references and escapes rather than as literal text.
            Matcher matcher = searchExpression.matcher(output);
            output = matcher.replaceAll(replaceTerm);

            return output;
        }
    }

    /**
     * Constant prefix removal when appearing at the beginning of the url
     */
    public static class PrefixRule implements Rule
    {
        private final String searchExpression;
        private final String replaceTerm;

        public PrefixRule(final String aFrom, final String aTo)
        {
            Assert.isTrue(StringUtils.isNotEmpty(aFrom), "Invalid rule (search string must not be null or empty)");
            Assert.notNull(aTo, "Invalid rule (replace term must not be null)");

            searchExpression = aFrom;
            replaceTerm = aTo;
        }

        /**
         * Example with prefix 'h' and replacement '': 'h/shoes' becomes 'shoes', and ' H ' becomes
         * '' because the whole-string check trims and ignores case. 'H/shoes' stays unchanged
         * because the path check is case-sensitive.
         */
        @Override
        public String apply(final String original)
        {
            String path = searchExpression + URLConstants.SLASH;
            if (StringUtils.startsWith(original, path))
            {
                // replaceFirst reads path as a regular expression; startsWith has already
                // confirmed the match, so for a prefix without regex metacharacters the leading
                // occurrence is the one removed.
                return original.replaceFirst(path, replaceTerm);
            }
            else if (StringUtils.equalsIgnoreCase(original.trim(), searchExpression))
            {
                return replaceTerm;
            }
            else
            {
                return original;
            }
        }
    }

    /**
     * Rules in the order they were added; clean applies them in this order.
     */
    private final List<Rule> replacements = new ArrayList<Rule>();

    /**
     * Prefix rules come first, so the length check measures the URL after prefixes have been
     * removed.
     */
    private static URLCleanser createPrefixAndLengthCheckCleanser()
    {
        final URLCleanser cleanser = new URLCleanser();

        // Remove reserved prefixes only when appearing at the beginning of the url
        for (final String prefix : URLConstants.RESERVED_URL_PREFIX)
        {
            cleanser.addRules(new PrefixRule(prefix, ""));
        }

        // Trim string to maximum url length
        cleanser.addRules(new LengthCheckRule());

        return cleanser;
    }

    private static final URLCleanser PREFIX_AND_LENGTHCHECK_CLEANSER = createPrefixAndLengthCheckCleanser();

    private static URLCleanser createGoogleCleanser()
    {
        final URLCleanser cleanser = new URLCleanser();

        // encode characters
        cleanser.addRules(new GoogleCodingRule(",", "%2C"));
        // No replacement contains any of the searched characters, so the order of these rules does
        // not change the result.
        cleanser.addRules(new GoogleCodingRule("@", "%40"));
        cleanser.addRules(new GoogleCodingRule("~", "%7E"));
        cleanser.addRules(new GoogleCodingRule(")", "%29"));
        cleanser.addRules(new GoogleCodingRule("!", "%21"));
        cleanser.addRules(new GoogleCodingRule("$", "%24"));
        cleanser.addRules(new GoogleCodingRule("'", "%27"));
        cleanser.addRules(new GoogleCodingRule("(", "%28"));
        cleanser.addRules(new GoogleCodingRule("|", "%7C"));

        return cleanser;
    }

    private static final URLCleanser GOOGLE_CLEANSER = createGoogleCleanser();

    /**
     * Creates a new key on each call; the cache matches it by value, so equal domain and locale
     * IDs share one cleanser until it expires or clearCache runs.
     */
    public static String cleanCharacters(final String domainID, final String localeID, final String originalString)
    {
        final CleanserCacheKey cacheKey = new CleanserCacheKey(domainID, localeID);

        // getUnchecked rethrows a loader failure, such as a manager lookup error, as an unchecked
        // exception instead of returning a fallback.
        final URLCleanser cleanser = cleanserCache.getUnchecked(cacheKey); // never returns null
        return cleanser.clean(originalString);
    }

    /**
     * Clean prefixes and check / limit length
     */
    public static String cleanPrefixesAndCheckLength(final String originalString)
    {
        return PREFIX_AND_LENGTHCHECK_CLEANSER.clean(originalString);
    }

    /**
     * Drops all per-domain cleansers so the next call reloads their rules; cleansers already
     * obtained by callers keep their rules.
     */
    public static void clearCache()
    {
        cleanserCache.invalidateAll();
    }

    public static String cleanGoogleCoding(final String originalString)
    {
        return GOOGLE_CLEANSER.clean(originalString);
    }

    public URLCleanser()
    {
    }

    /**
     * A null element fails the assertion after the earlier elements of the same call have already
     * been added.
     */
    public void addRules(final Rule... rules)
    {
        Assert.notNull(rules, "Rules parameter must not be null");

        for (final Rule rule : rules)
        {
            Assert.notNull(rule, "Rule must not be null");

            replacements.add(rule);
        }
    }

    /**
     * With no rules, the input is returned as is, including null.
     */
    public String clean(final String original)
    {
        String cleaned = original;

        for (final Rule step : replacements)
        {
            cleaned = step.apply(cleaned);
        }

        return cleaned;
    }

    /**
     * This cleanser limits the url to {@link #URL_MAX_LENGTH} bytes. If the url is longer, the part before the last
     * slash is shortened so that the last path segment is kept; the result is then truncated and trailing partial
     * %-encodings are removed. This cleanser should be the last one in the chain.
     */
    private static class LengthCheckRule implements Rule
    {
        /**
         * Matches a string ending with a single '%'; group 1 is the text before it.
         */
        private final Pattern trailingEncodingCheck = Pattern.compile("^(.*)(%)$");
        /**
         * Matches a trailing '%' followed by one digit 0-7, or '%' followed by C-F and up to three
         * of '%', hex letters a-f and digits. E.g. 'x%C3%A' gives group 1 'x', while a complete
         * 'x%41' does not match and is kept.
         */
        private final Pattern trailingEncodingTupleCheck = Pattern.compile("^(.*)(%[0-7]{1}|%[c-fC-F]{1}[%a-fA-F0-9]{0,3})$");

        @Override
        public String apply(final String original)
        {
            String url = original;
            // Under the limit, the input is returned unchanged.
            if (original.getBytes().length > URL_MAX_LENGTH)
            {
                String one = original;
                String two = original;
                // Bytes over the limit, e.g. 1850 - 1800 = 50. That count is later removed as
                // characters from the part before the last slash, which frees at least that many
                // bytes.
                int charactersOver = original.getBytes().length - URL_MAX_LENGTH;

                // Scans from the end for the last slash. Index 0 is excluded, and the loop stops
                // at the first slash found whether or not that part could be shortened.
                for (int x = original.length() - 1; x > 0; x--)
                {
                    if (original.charAt(x) == '/')
                    {
                        one = original.substring(0, x);
                        two = original.substring(x + 1, original.length());

                        // Shortening happens only if at least one character of that part remains;
                        // otherwise url stays the original and only the truncation below limits
                        // it.
                        if (one.length() - charactersOver >= 1)
                        {
                            // E.g. for a 1900-byte ASCII URL whose last slash is at index 1700,
                            // one is 1700 chars long and is cut to 1600. The 199-char last segment
                            // is kept, giving 1800.
                            one = one.substring(0, one.length() - charactersOver);

                            // drop a trailing lone '%'
                            Matcher matcher = trailingEncodingCheck.matcher(one);
                            if (matcher.matches())
                            {
                                one = matcher.group(1);
                            }

                            // if subString ends with a trailing encoding
                            matcher = trailingEncodingTupleCheck.matcher(one);
                            if (matcher.matches())
                            {
                                one = matcher.group(1);
                            }

                            url = one + URLConstants.SLASH + two;
                        }

                        break;
                    }
                }

                // truncate to the byte limit, multi-byte characters can still exceed it
                url = com.dralelor.beehive.orm.internal.util.StringUtils.sqlTruncateString(url, URL_MAX_LENGTH);


                // check for invalid %-encoding
                Matcher matcher = trailingEncodingCheck.matcher(url);
                // The lone '%' check runs before the tuple check, so 'x%C3%' first loses its final
                // '%' and then the '%C3'.
                if (matcher.matches())
                {
                    url = matcher.group(1);
                }

                // if subString ends with a trailing encoding
                matcher = trailingEncodingTupleCheck.matcher(url);
                if (matcher.matches())
                {
                    url = matcher.group(1);
                }
            }

            return url;
        }
    }


    /**
     * Replacement rule percent-encoding a single special character.
     */
    public static class GoogleCodingRule implements Rule
    {
        private final Pattern searchExpression;
        private final String replaceTerm;

        public GoogleCodingRule(final String aFrom, final String aTo)
        {
            Assert.isTrue(StringUtils.isNotEmpty(aFrom), "Invalid rule (search string must not be null or empty)");
            Assert.notNull(aTo, "Invalid rule (replace term must not be null)");

            // Flag 16 is Pattern.LITERAL, so characters such as '$', '(' and '|' are searched as
            // plain text.
            searchExpression = Pattern.compile(aFrom, 16);
            replaceTerm = aTo;
        }

        /**
         * Replaces every occurrence in one pass; e.g. for ',' to '%2C', 'a,b,c' becomes
         * 'a%2Cb%2Cc'.
         */
        @Override
        public String apply(final String original)
        {
            String output = original;

            Matcher matcher = searchExpression.matcher(output);
            output = matcher.replaceAll(replaceTerm);

            return output;
        }
    }
}
