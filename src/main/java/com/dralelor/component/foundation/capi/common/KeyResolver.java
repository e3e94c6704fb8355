package com.dralelor.component.foundation.capi.common;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The <code>KeyResolver</code> is a utility class to substitute place holders in a text string with values provided by a pipeline dictionary.
 */

public class KeyResolver {
    /**
     * dictionary providing the values for the place holders
     */
    protected PipelineDictionary dict = null;

    public KeyResolver() {
        // noop constructor
    }

    public KeyResolver(PipelineDictionary aDict) {
        dict = aDict;
    }

    /**
     * resolves all parameter keys in the parameter string.
     * the parameter string may look like this: ${key[.key1...]}
     * this is substituted with the corresponding value from the dictionary
     * returns a string with placeholders substituted.
     * @param ps
     * @return
     */
    public final String resolve(String ps) {
        // Returning delimiters keeps "$" and "{" as separate tokens, so "${a}b" yields "$", "{",
        // "a}b".
        StringTokenizer st = new StringTokenizer(ps, "${", true);

        StringBuilder sb = new StringBuilder(ps.length());

        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.equals("$")) {
                // Each extra "$" before a "{" is emitted literally: "$${x}" outputs "$" followed
                // by the value of x.
                while (st.hasMoreTokens() && (t = st.nextToken()) != null && t.equals("$")) {
                    sb.append("$");
                }

                // A trailing "{" with nothing after falls through to the else and is kept as
                // literal text.
                if (t.equals("{") && st.hasMoreTokens()) {
                    t = st.nextToken();
                    int pos = t.indexOf("}");
                    // "${abc" with no closing brace fails the whole resolve instead of keeping the
                    // text.
                    if (pos < 0) {
                        throw new IllegalArgumentException("parameter string contains an invalid identifier: " + ps);
                    }
                    String paramname = t.substring(0, pos);
                    Object pvalue = get(paramname);
                    // Unknown keys resolve to an empty string, not to the placeholder text.
                    sb.append((pvalue != null) ? pvalue.toString() : "");
                    // Text after the closing brace in the same token, such as "b" in "a}b", is
                    // kept.
                    sb.append(t.substring(pos + 1));
                }
                else {
                    sb.append("$").append(t.equals("$") ? "" : t);
                }
            }
            else {
                sb.append(t);
            }
        }

        return sb.toString();
    }

    protected Object get(String key) {
        Object result = null;
        if (dict != null) {
            result = dict.get(key);
        }

        if (result != null) {
            return result;
        }

        // The separators are a fallback only; a dictionary entry with the same key takes
        // precedence.
        if (key.equals("java.io.File.separator") || key.equals("File.separator")) {
            result = File.separator;
        }

        if (key.equals("java.io.File.pathSeparator") || key.equals("File.pathSeparator")) {
            result = File.pathSeparator;
        }

        return result;
    }

    public static final void main(String args[]) {
        KeyResolver kr = new KeyResolver();
        System.out.println(kr.resolve("${File.separator}"));
    }
}
