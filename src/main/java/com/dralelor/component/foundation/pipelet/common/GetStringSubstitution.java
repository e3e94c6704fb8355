package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Pipelet that performs string substitutions based on regular expression patterns. The pipelet uses a string of form
 * someone at domain.example together with a regular expression of form [^@]+@([^\.]+)\..* and a substititution pattern
 * of form First name is \1 to produce an output string of first name is someone. For further details on regular
 * expression patterns refer to the package documentation.
 * <p>
 * 
 */
public class GetStringSubstitution extends Pipelet {
    /**
     * Input parameter: the input string
     */
    /** {@pipelet.input} */
    public static final String IO_INPUTSTRING_NAME = "InputString";

    /**
     * Input parameter: optional pattern to use
     */
    /** {@pipelet.input} */
    public static final String IO_PATTERN_NAME = "Pattern";

    /**
     * Input parameter: optional substitution pattern to use
     */
    /** {@pipelet.input} */
    public static final String IO_SUBSTITUTIONPATTERN_NAME = "SubstitutionPattern";

    /**
     * Output parameter: the output string
     */
    /** {@pipelet.output} */
    public static final String IO_OUTPUTSTRING_NAME = "OutputString";

    /**
     * Configuration parameter: default regular expression pattern
     */
    /** {@pipelet.config.parameter} */
    private String cfg_defaultPattern;

    /**
     * Configuration parameter: default substitution pattern
     */
    /** {@pipelet.config.parameter} */
    private String cfg_defaultSubstitutionPattern;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void init() throws PipelineInitializationException, SystemException {
        // get pipelet configuration parameters
        cfg_defaultPattern = (String) getConfiguration().get("DefaultPattern");
        cfg_defaultSubstitutionPattern = (String) getConfiguration().get("DefaultSubstitutionPattern");
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        // try to get the mandatory input string
        String string = (String) dict.get(IO_INPUTSTRING_NAME);
        if (null == string) {
            throw new PipeletExecutionException("Mandatory input parameter 'InputString' not available in pipeline dictionary.");
        }

        // try to get the optional pattern and substitution pattern
        String pattern = (String) dict.get(IO_PATTERN_NAME);
        String substpattern = (String) dict.get(IO_SUBSTITUTIONPATTERN_NAME);

        // if no pattern is found try to use the configured default pattern
        if ((null == pattern) || (pattern.trim().equals(""))) {
            // A blank dictionary pattern falls back to the default; a pattern that is null or
            // blank in both places is an error.
            if (cfg_defaultPattern == null || cfg_defaultPattern.trim().equals("")) { throw new PipeletExecutionException(
                    "Neither input parameter 'Pattern' nor " + "config parameter 'DefaultPattern' available"); }
            pattern = cfg_defaultPattern;
        }

        // disallow pattern that would match anything
        if (pattern.trim().equals(".*")) {
            // Only the exact text ".*" is rejected; other patterns that can match empty, such as
            // "a*", pass, and substitute steps past their empty matches.
            throw new PipeletExecutionException("pattern '.*' not allowed, use '.+' instead");
        }

        // determine the substitution string to use
        if (null == substpattern) {
            // Unlike the pattern, an empty substitution from the dictionary is kept as is and does
            // not fall back to the default.
            if (null != cfg_defaultSubstitutionPattern) {
                substpattern = cfg_defaultSubstitutionPattern;
            } else {
                // An empty substitution deletes every matched region.
                substpattern = "";
            }
        }

        // make substitution based on the found parameters
        String result = substitute(string, pattern, substpattern, dict);

        // put result into shared object
        dict.put(IO_OUTPUTSTRING_NAME, result);

        // continue pipeline processing
        return PIPELET_NEXT;
    }

    /**
     * This method substitutes an input string by a 'filtered by a pattern' pattern. An example pattern is
     * [^@]+@([^\.]+)\..* with 'filtered by a pattern' pattern My name is \1 which converts someone at domain.example to
     * My name is someone.
     * 
     * @param input
     *            the string to apply substitution on
     * @param pattern
     *            the pattern recognizing the string to substitute
     * @param substitutionPattern
     *            the substitution pattern
     * @param dict
     *            the DWLE pipeline dictionary (for dict keys)
     * @return the substituted string
     * @throws PipeletExecutionException
     *             exception
     */
    private String substitute(String input, String pattern, String substitutionPattern, PipelineDictionary dict)
            throws PipeletExecutionException {
        try {
            // build up RE object
            RE re = new RE(pattern);

            // build up a Substitution object
            Substitution subst = new Substitution(substitutionPattern, dict);

            // build up result string
            StringBuilder sb = new StringBuilder(100);

            int pos = 0;
            boolean hasMatched = false;
            int begin, end;

            // Each search resumes at the end of the previous match, so matches do not overlap.
            while (pos <= input.length() && re.match(input, pos)) {
                hasMatched = true;
                begin = re.getParenStart(0);
                end = re.getParenEnd(0);
                // Text between matches is copied verbatim, so only matched regions change.
                if (begin > pos) {
                    // copies everything from the current position to the match start position
                    sb.append(input.substring(pos, begin));
                }
                // copies the substitution string after replacing backreferences
                sb.append(subst.substitute(input, re));
                // A zero-length match copies one character and steps past it, so the search
                // always moves forward.
                pos = end;
                if (begin == end) {
                    if (pos < input.length()) {
                        sb.append(input.charAt(pos));
                    }
                    pos++;
                }
            }

            if (hasMatched && (pos < input.length())) {
                // copies everything beginning from last match position to the end of string
                sb.append(input.substring(pos));
            }

            if (hasMatched) {
                return sb.toString();
            } else {
                // With no match the input comes back unchanged; the trailing-text copy above
                // applies only after a match.
                return new String(input);
            }
        } catch (RESyntaxException rsex) {
            // Invalid regular expressions surface with an empty message; the syntax exception is
            // kept as the cause.
            throw new PipeletExecutionException("", rsex);
        }
    }

    /**
     * Internal class that is able to build up a substitution string based on a given pattern and serves methods for
     * later string substitutions based on this precompiled pattern.
     */
    class Substitution {
        // reconstructed 'applied' substitution spec
        private String substitution = null;
        // may occur multiple times and may arrive in any order
        // may hold references up from 0 to 9
        private final int[] backRefPositions = new int[10]; // backreference positions on subst spec (array)
        /**
         * Holds String literals and Integer group numbers in output order; substitute relies on
         * only these two types being present.
         */
        private List<Object> substitutionElements = null; // rebuild up the replacement string

        /**
         * Matches a backslash followed by one digit, so only groups 0 to 9 can be referenced; in
         * "\12" the reference is \1 and the "2" stays literal.
         */
        private static final String BACK_REFERENCE_PATTERN = "\\\\(\\d)"; // regEx pattern to detect back references like \1

        /**
         * Constructor.
         * 
         * @param substitutionSpec
         *            the pattern for the substitution.
         * @param dict
         *            the pipeline dictionary
         * @throws RESyntaxException
         *             exception
         */
        Substitution(String substitutionSpec, PipelineDictionary dict) throws RESyntaxException, IllegalArgumentException {
            // set 'unset' backreference positions to -1
            for (int i = 0; i < backRefPositions.length; i++) {
                // -1 marks a group number not referenced in the spec; the array is filled in init
                // but not read.
                backRefPositions[i] = -1;
            }

            substitutionElements = new ArrayList<Object>(100);

            // construct a 'substitution spec' from 'substitutionSpec' where dictionary entries identified
            // by '${key}' are replaced by their string representation

            // now replace any key calls by its actual values
            StringTokenizer st = new StringTokenizer(substitutionSpec, "${", true);
            // this will be the new 'resolved' substitution spec
            StringBuilder sb = new StringBuilder(100);
            String token;

            while (st.hasMoreTokens()) {
                token = st.nextToken();

                if (token.equals("$")) {
                    while (st.hasMoreTokens()) {
                        token = st.nextToken();

                        // Each extra "$" in a run is emitted literally; "$$${k}" gives "$$"
                        // followed by the value of k.
                        if ((null == token) || (false == token.equals("$"))) {
                            break;
                        }

                        // adding the repeated '$'
                        sb.append("$");
                    }

                    // check if this is a key identifier
                    if (token.equals("{") && st.hasMoreTokens()) {
                        // The key token runs up to the next "$" or "{", so a key containing either
                        // character is split and fails to find "}".
                        token = st.nextToken(); // this should now be the key

                        // check if there is a matching '}' at the end
                        int pos = token.indexOf("}");

                        if (pos < 0) {
                            // An unclosed "${" rejects the whole spec with an
                            // IllegalArgumentException, which is not a RESyntaxException and so is
                            // not caught in substitute.
                            throw new IllegalArgumentException("dict key spec does not contain '}': " + substitutionSpec);
                        } else {
                            String key = token.substring(0, pos);

                            // get the dictionary value
                            Object obj = new KeyResolver(key, dict).resolve();

                            // add the value of the object
                            sb.append((null != obj) ? (obj.toString()) : (""));

                            // add the remaining string without key
                            sb.append(token.substring(pos + 1));
                        }
                    } else {
                        // A "$" not followed by "{" is restored along with its token, so "$5"
                        // passes through unchanged. A trailing "$" alone is dropped, since the
                        // inner loop leaves token as "$".
                        sb.append("$").append(token);
                    }
                } else {
                    // no dollar identifier
                    sb.append(token);
                }
            }

            // set substitution spec to 'resolved' one
            substitution = sb.toString();

            // init the pattern and internal structures
            init();
        }

        private void init() throws RESyntaxException {
            // build up a RE object
            RE re = new RE(BACK_REFERENCE_PATTERN);

            // go through the substitution -- this LOOP can be EMPTY !!!
            int pos = 0;
            int begin, end;
            String literal;
            int elementCounter = 0; // counter of substitution elements

            // Backreferences are found only after ${key} expansion, so a dictionary value
            // containing "\1" is also treated as a group reference.
            while (re.match(substitution, pos)) {
                begin = re.getParenStart(0); // get start of literal
                end = re.getParenEnd(0); // get end of back reference
                    
                // if literal exists then add as String
                if (begin > pos) {
                    literal = substitution.substring(pos, begin);
                    substitutionElements.add(literal);
                    elementCounter++;
                }

                // add the number of the back reference as Integer
                Integer number = new Integer((substitution.substring(re.getParenStart(1), re.getParenEnd(1))));

                substitutionElements.add(number);

                // store the current position of the backreference
                backRefPositions[number.intValue()] = elementCounter++;
                
                // update position index
                pos = end;
            }

            if (pos < substitution.length()) {
                literal = substitution.substring(pos);
                substitutionElements.add(literal);
                elementCounter++;
            }
        }

        /**
         * Substitute.
         * 
         * @param input
         *            the input
         * @param pattern
         *            the pattern
         * @return the string
         */
        String substitute(String input, RE pattern) {
            StringBuilder sb = new StringBuilder(100);

            for (int i = 0; i < substitutionElements.size(); i++) {
                Object obj = substitutionElements.get(i);

                if (obj instanceof String) {
                    // add literal directly
                    sb.append((String) obj);
                } else {
                    // add the backreference by retrieving it from the pattern
                    Integer backRefNumber = (Integer) obj;
                    // A group number beyond the pattern's groups or an unmatched group adds nothing.
                    int refStart = pattern.getParenStart(backRefNumber.intValue());
                    int refEnd = pattern.getParenEnd(backRefNumber.intValue());
                    if (refStart >= 0 && refEnd >= refStart) {
                        sb.append(input.substring(refStart, refEnd));
                    }
                }
            }

            return sb.toString();
        }
    }

    /**
     * Internal class that resolves dict value substitution calls of form <code>${key}</code> based on the given
     * pipeline dictionary.
     */
    class KeyResolver {
        // the key to resolve
        private String key = null;
        // the pipeline dictionary
        private PipelineDictionary dict = null;
        // the resolved value
        private Object value = null;

        /**
         * Constructor.
         * 
         * @param key
         *            the key to resolve
         * @param dict
         *            the pipeline dictionary
         */
        KeyResolver(String key, PipelineDictionary dict) {
            this.key = key;
            this.dict = dict;
        }

        /**
         * This method resolves the provided key against the pipeline dict, falling back to the file separator
         * constants for the keys naming them.
         * 
         * @return the resolved value
         */
        Object resolve() {
            // The value is cached after the first successful lookup; a null result is looked up
            // again on the next call.
            if (null != value) {
                return value;
            }

            // get the dictionary value for the specified key
            value = dict.get(key);

            if (null != value) {
                return value;
            }

            // fall back to the file separator constants
            if (key.equals("java.io.File.separator") || key.equals("File.separator")) {
                value = File.separator;
            }

            if (key.equals("java.io.File.pathSeparator") || key.equals("File.pathSeparator")) {
                value = File.pathSeparator;
            }

            return value;
        }
    }
}
