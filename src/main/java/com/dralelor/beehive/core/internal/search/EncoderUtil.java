package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Static helpers for escaping, wildcard mapping and token clean-up of search input before it is
 * put into SQL LIKE or Oracle Text (CONTEXT) queries.
 */
public class EncoderUtil {
    public static final String ESCAPABLE_LIKE_CHARS = "%_\\";
    public static final char ESCAPE_CHAR = '\\';
    /**
     * Characters with special meaning in a CONTEXT query; callers can pass this to encodeString so
     * each one is prefixed with ESCAPE_CHAR.
     */
    public static final String ESCAPABLE_CONTEXT_CHARS = "&,\\()[]{}-;~|$!>=%_";

    /**
     * Contains all context reserved words
     */
    private static HashSet<String> reservedContextWords = new HashSet();
    
    static {
        reservedContextWords.add("ABOUT");
        reservedContextWords.add("ACCUM");
        reservedContextWords.add("AND");
        reservedContextWords.add("BT");
        reservedContextWords.add("BTG");
        reservedContextWords.add("BTI");
        reservedContextWords.add("BTP");
        reservedContextWords.add("EQUIV");
        reservedContextWords.add("MINUS");
        reservedContextWords.add("NEAR");
        reservedContextWords.add("NOT");
        reservedContextWords.add("NT");
        reservedContextWords.add("NTG");
        reservedContextWords.add("NTI");
        reservedContextWords.add("NTP");
        reservedContextWords.add("OR");
        reservedContextWords.add("PT");
        reservedContextWords.add("RT");
        reservedContextWords.add("SQE");
        reservedContextWords.add("SYN");
        reservedContextWords.add("TR");
        reservedContextWords.add("TRSYN");
        reservedContextWords.add("TT");
        reservedContextWords.add("WITHIN");
    }

    /**
     * Same as the three-argument form with an empty prefix, so elements are joined without
     * quoting.
     */
    public static String encodeList(Iterator<?> elements, String separator) {
        return encodeList(elements, separator, "");
    }

    /**
     * Joins the non-blank elements, wrapping each in prefix on both sides, e.g. ("a","b") with
     * separator "," and prefix "'" gives "'a','b'". Blank elements are dropped, and the separator
     * is placed only between kept elements.
     */
    public static String encodeList(Iterator<?> elements, String separator, String prefix) {
        StringBuilder buf = new StringBuilder(100);

        while (elements.hasNext()) {
            String element = elements.next().toString();
            if (element != null && element.trim().length() != 0) {
                if (buf.length() > 0) {
                    buf.append(separator);
                }
                buf.append(prefix);
                buf.append(element);
                buf.append(prefix);

            }
        }

        return buf.toString();
    }

    /**
     * Builds one '?' bind placeholder per non-blank element, e.g. three elements and ", " give "?,
     * ?, ?". This must skip exactly the elements that encodeList skips so the placeholder count
     * matches the bound values.
     */
    public static String encodeParameterList(Iterator<?> elements, String separator) {
        StringBuilder buf = new StringBuilder(100);
        while (elements.hasNext()) {
            String element = elements.next().toString();
            if (element != null && element.trim().length() != 0) {
                if (buf.length() > 0) {
                    buf.append(separator);
                }
                buf.append('?');
            }
        }
        return buf.toString();
    }

    /**
     * Prefixes every character of source that occurs in escape with escapeChar, e.g. "50%_x" with
     * ESCAPABLE_LIKE_CHARS and '\\' gives "50\%\_x". The escape character has to be in the escape
     * set itself, otherwise a literal backslash stays ambiguous.
     */
    public static String encodeString(String source, String escape, char escapeChar) {
        StringBuilder buf = new StringBuilder(100);
        int max = source.length();
        for (int i = 0; i < max; i++) {

            char c = source.charAt(i);
            if (escape.indexOf(c) != -1) {
                buf.append(escapeChar);
            }
            buf.append(c);

        }

        return buf.toString();
    }

    /**
     * Replaces the wildcards '?' and '*' of a search string by the SQL LIKE
     * wildcards '_' and '%', or by blanks when searching in a CLOB.
     * 
     * @param aString
     *            Input search string.
     * @param clob
     *            If true, then the wildcards are replaced by blanks,
     *            otherwise by the SQL LIKE wildcards.
     */
    public static String mapWildcards(String aString, boolean clob) {
        // '?' is replaced first and '*' second; both substitutions are single characters, so the
        // length is unchanged until the final trim.
        String tmpString = aString.replace('?', (clob) ? ' ' : '_');
        tmpString = tmpString.replace('*', (clob) ? ' ' : '%');

        // finally: trim the resulting string
        return tmpString.trim();
    }


    /**
     * remove all enclosing character at the beginning and end of the given token.
     * Enclosing char: token with 1 char : meaningless --> ignore it
     *
     * @return new token without enclosing chars
     */
    public static String removeEnclosingChars(String source, String enclosingChars) {

        boolean remove = false;
        int max = source.length();
        String retString = source;
        int begin = 0;
        int end = max - 1;

        if (source.length() > 1) {
            if (enclosingChars.indexOf(source.charAt(0)) != -1) {
                // Stops at the first non-enclosing char; if none is found, begin stays 0, and
                // together with end staying max-1 this marks an all-enclosing token.
                for (int i = 1; i < max; i++) {
                    remove = true;
                    char c = source.charAt(i);
                    if (enclosingChars.indexOf(c) == -1) {
                        begin = i;
                        break;
                    }
                }
            }
            if (enclosingChars.indexOf(source.charAt(max - 1)) != -1) {
                // The scan stops at begin, so the trailing run cannot reach past the start found
                // by the leading scan.
                for (int i = max - 2; i >= begin; i--) {
                    remove = true;
                    char c = source.charAt(i);
                    if (enclosingChars.indexOf(c) == -1) {
                        end = i;
                        break;
                    }
                }
            }
            //remove if indexof != -1 : remove all enclosing chars at the end of the string
            // e.g. remove all ]}")-;tet))
            if (remove) {
                // Both bounds are untouched only when every scanned char was an enclosing char, so
                // the whole token is dropped.
                if (begin == 0 && end == max - 1) {
                    retString = "";
                }
                else {
                    retString = source.substring(begin, end + 1);
                }
            }
        }
        //1 character token: remove it if its c is enclosing char
        else if (source.length() == 1) {
            if (enclosingChars.indexOf(source.charAt(0)) != -1) {
                retString = "";
            }
        }
        Logger.log(LogScope.DEBUG, "core", EncoderUtil.class, "ISH-CORE-1947", "<EncoderUtil.removeEnclosingChars> search source token: "
                + source + ", new token: " + retString);
        return retString;

    }

    /**
     * Checks whether the current stringAttributeCondition has to be skipped
     * instead of being sent to the DB<br>
     * Behaviour depends on the following config properties:
     * oracle.context.enclosingChars, oracle.context.enclosingChars.remove
     * <p>
     * <li>When the given condition is only NOT (+-,) or SUBSTRING (*) operator
     * chars it will be not processable by ctx_parser and a true is returned
     * (e.g. '+* ')
     * <li>When the given condition will be only a substring operator (*) char
     * without all other enclosing characters are provided by the user (e.g.
     * [][})*]|[]]) it wont be processable aswell because the ctx_parser expects
     * a valid dictionary token after each opening and closing chars and cant
     * resolve the given wildcard expression.
     * 
     * @param source
     *            given stringAttributeCondition from user
     * @param precision
     *            search precision
     */
    public static boolean isSkipStringAttributeCondition(String source, int precision) {

        boolean ret = false;
        boolean substringForced = false;
        boolean onlyNotOperators = false;

        String tempSource = source;

        source = removeAllWhitespaces(source);
        // An empty string also counts as operator-only, because zero matches equals length zero,
        // so blank input is always skipped.
        onlyNotOperators = isOnlyNotOrSubstringOperator(source);

        if (onlyNotOperators) {
            ret = true;
        }
        else {
        	// Mode 2: a '*' at either end means a substring search, which triggers the enclosing
        	// check even when precision is 0.
        	substringForced = isSubstringForced(source, "*", 2);
        	
            if ((precision > 0 || substringForced) && source.length() > 0) {

                // check the enclosing chars only when enclosing chars.remove is enabled
                String removeEnclosingAsString = PropertyMgr.getInstance().getProperty("oracle.context.enclosingChars.remove", "false");
                boolean removeEnclosing = new Boolean(removeEnclosingAsString);

                String enclosingChars = new String(PropertyMgr.getInstance().getProperty(
                        "oracle.context.enclosingChars", ""));

                // when given stringAttributeCondition from the user consists
                // only of enclosing Characters the
                // search condition must be skipped, otherwise a ctx_parser
                // error will be thrown.
                if (removeEnclosing) {
                    // With a forced substring, '*', '+' and '-' count as enclosing too, so "*]"
                    // and "[-*" are skipped.
                    if (isAllEnclosingChars(source, (substringForced) ? enclosingChars + "*+-" : enclosingChars)) {
                        ret = true;
                    }

                }
            }

        }

        if (ret) {
            Logger.log(LogScope.DEBUG, "core", EncoderUtil.class, "ISH-CORE-1947", "EncoderUtil>: all chars within searchstring '"
                    + tempSource + "' are enclosing, NOT operators(+-) or substring(*) chars.");
        }
        return ret;

    }

    /**
     * 
     * @param source
     *            String value
     * @return String without blanks
     */
    public static String removeAllWhitespaces(String source) {

        StringBuilder buf = new StringBuilder(100);
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) != ' ') {
                buf.append(source.charAt(i));
            }
        }

        return buf.toString();
    }

    /**
     * Returns null when the token should be skipped (only '*', or only enclosing chars after
     * removal), otherwise the cleaned token with any leading or trailing '*' put back.
     */
    public static String validateIdent(String source, boolean substringMode) {
        String retString = source;
        int len = retString.length();
        boolean leftSubstringForced = false;
        boolean rightSubstringForced = false;
        // check 1) : detect if source consists of only of the substring mark
        if (retString.startsWith("*")) {

            int cnt = 1;
            for (int i = 1; i < len; i++) {
                if (retString.charAt(i) == '*') {
                    cnt++;
                }
            }
            if (cnt == len) {
                // enclosingChar -> skip it
                return null;
            }
        }

        // 2) detect forced substring wildcards
        leftSubstringForced = isSubstringForced(retString, "*", 0);
        if (len > 1) {
            // Checked only for len > 1, so a single "*" is not counted as both a left and a right
            // wildcard; "*" alone already returned null above.
            rightSubstringForced = isSubstringForced(source, "*", 1);
        }

        // substring forced: remove the substring char temporary during
        // enclosingchar.remove
        if (len > 1) {
            // The wildcards are cut off first so they are not taken for enclosing chars and lost,
            // e.g. "*good]*" becomes "good]" and then "good", and "*good*" is returned.
            if (leftSubstringForced) {
                retString = retString.substring(1);
            }
            if (rightSubstringForced) {
                retString = retString.substring(0, retString.length() - 1);
            }
        }

        // 4) remove all enclosing chars, when enclosing chars.remove is enable
        String removeEnclosingAsString = PropertyMgr.getInstance().getProperty("oracle.context.enclosingChars.remove", "false");
        boolean removeEnclosing = new Boolean(removeEnclosingAsString);

        String enclosingChars = new String(PropertyMgr.getInstance().getProperty("oracle.context.enclosingChars", ""));

        if (removeEnclosing) {
            if (retString.length() > 0) {
                if (leftSubstringForced || rightSubstringForced) {
                    // when a wildcard (left/right) is forced, extend the enclosing chars
                    // e.g.: '*good]*'
                    retString = removeEnclosingChars(retString, enclosingChars + "*");
                }
                else {
                    // With no forced wildcard, enclosing chars are removed only in substring mode;
                    // otherwise the token is kept as it is.
                    if (substringMode) {
                        retString = removeEnclosingChars(retString, enclosingChars);
                    }
                }

                //source consisted only of enclosing chars, skip it
                if (retString.length() == 0) {
                    return null;
                }
            }

        }

        // 5) substring forced? Recover it after the enclosing char removing
        if (leftSubstringForced) {
            retString = "*" + retString;
        }
        if (rightSubstringForced) {
            retString = retString + "*";
        }

        return retString;
    }

    /**
     * True when every character is in enclosingChars; an empty source also gives true.
     */
    public static boolean isAllEnclosingChars(String source, String enclosingChars) {

        boolean ret = false;
        int cnt = 0;

        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (enclosingChars.indexOf(c) != -1) {
                cnt++;
            }
        }

        if (source.length() == cnt) {
            ret = true;
        }
        return ret;
    }

    /**
     * mode 0 means leading, 1 trailing, 2 either end, 3 both ends; any other mode returns false.
     */
    public static boolean isSubstringForced(String source, String substringChar, int mode) {

        boolean ret = false;

        // leftsubstring is forced?
        if (mode == 0) {
            if (source.startsWith(substringChar)) {
                ret = true;
            }

        }
        // rightsubstring is forced?
        else if (mode == 1) {
            if (source.endsWith(substringChar)) {
                ret = true;
            }

        }
        // isolated (left or right)substring is forced? --> one * on either the
        // front or end of the source string.
        else if (mode == 2) {
            if (source.startsWith(substringChar) || source.endsWith(substringChar)) {
                ret = true;
            }

        }
        // outer substring forced ? ->two wildcards at the beginning AND end of
        // the token...
        else if (mode == 3) {
            if (source.startsWith(substringChar) && source.endsWith(substringChar)) {
                ret = true;
            }

        }

        return ret;

    }

    /**
     * True when source has only '+', '-' or '*' characters, and also when it is empty.
     */
    public static boolean isOnlyNotOrSubstringOperator(String source) {

        boolean ret = false;
        int cnt = 0;

        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);

            switch (c) {
            case '+':
            case '-':
            case '*':
                cnt++;
                break;
            }
        }

        if (source.length() == cnt) {
            ret = true;
        }
        return ret;
    }

    /**
     * Strip every comment start <code>/*</code> and every comment end
     * <code>*&#47;</code> which is not closed after a comment start <code>/*</code>
     */
    public static String validateHint(String hint) {

        if (hint == null) {
            return null;
        }

        hint = hint.trim();

        if (hint.length() == 0) {
            return null;
        }

        boolean openComment = false;
        String nextToken = null;

        StringBuilder buffer = new StringBuilder("/*+ ");
        // Delimiters are returned as tokens so comment markers can be recognised piece by piece.
        StringTokenizer tokenizer = new StringTokenizer(hint, "/*+-", true);

        // nextToken holds a token read ahead during a two-token check that turned out not to be a
        // marker; it must be processed before more tokens are read.
        while (nextToken != null || tokenizer.hasMoreTokens()) {

            String firstToken = (nextToken != null) ? nextToken : getNextToken(tokenizer);
            nextToken = null;

            if (openComment) {

                if ("+".equals(firstToken)) {
                    firstToken = getNextToken(tokenizer);
                }

                openComment = false;
            }

            if ("-".equals(firstToken)) {

                String secondToken = getNextToken(tokenizer);

                if ("-".equals(secondToken)) {
                    openComment = true;
                }
                else {
                    buffer.append('-');
                    nextToken = secondToken;
                }

            }
            else if ("/".equals(firstToken)) {

                String secondToken = getNextToken(tokenizer);

                if ("*".equals(secondToken)) {
                    openComment = true;
                }
                else {
                    // A lone '/' is dropped and the token after it is processed on the next round.
                    nextToken = secondToken;
                }

            }
            else if (!"*".equals(firstToken)) {
                // A null token at the end of input would be appended as the text "null".
                buffer.append(firstToken);
            }
        }

        buffer.append(" */");
        return buffer.toString();
    }

    public static boolean isContextWord(String word) {
        // Case-insensitive check against the CONTEXT operator words, e.g. "near" matches; a null
        // word throws.
        return reservedContextWords.contains(word.toUpperCase());
    }

    private static String getNextToken(StringTokenizer tokenizer) {

        String token = null;
        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
        }
        return token;
    }
}
