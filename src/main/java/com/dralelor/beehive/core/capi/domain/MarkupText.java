package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.foundation.util.StringUtils;
import com.dralelor.beehive.foundation.util.URL;
import com.dralelor.beehive.foundation.util.URLUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;

public class MarkupText {

    /**
     * Property deciding whether image URLs are rewritten as absolute URLs.
     */
    public static final String PROPERTY_ABSOLUTE_IMAGEURLS = "dralelor.markuptext.absoluteimageurls";

    private final String source;

    private final Domain domain;
    private final boolean absImageURLs;

    // link patterns
    private static final Pattern linkPattern = Pattern.compile("\\$(link|include)-(.*?)(:.*?)?\\$", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);
    private static final Pattern urlPattern = Pattern.compile("\\$url(\\(|%28)(.+?)(\\)|%29)\\$", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);
    private static final Pattern httpUrlPattern = Pattern.compile("\\$httpUrl(\\(|%28)(.+?)(\\)|%29)\\$", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);
    private static final Pattern httpsUrlPattern = Pattern.compile("\\$httpsUrl(\\(|%28)(.+?)(\\)|%29)\\$", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);
    private static final Pattern includePattern = Pattern.compile("\\$include(\\(|%28)(.+?)(\\)|%29)\\$", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);
    /* Matches the reversed form of $staticlink$?path, applied to the reversed source */
    private static final Pattern imgPattern = Pattern.compile("\\$knilcitats\\$\\?([^\":='(>]+)", Pattern.DOTALL
            | Pattern.CASE_INSENSITIVE);

    public MarkupText(Domain domain, String source) {
        this.source = source;
        this.domain = domain;

        this.absImageURLs =
                BooleanUtils.toBoolean(PropertyMgr.getInstance().getProperty(PROPERTY_ABSOLUTE_IMAGEURLS,
                        BooleanUtils.toStringTrueFalse(true)));
    }

    public String getSource() {
        return this.source;
    }

    public String getMarkup() {
        if (this.source == null) {
            return "";
        }
        // The rewrite steps run in a fixed order on every call, since the URLs depend on the
        // current request.
        // rewrite $link-...$ and $include-...$
        String result = this.rewriteLinks(this.source);

        // rewrite $url(...)$
        result = this.rewriteUrl(result);

        // rewrite $httpUrl(...)$
        result = this.rewriteHttpUrl(result);

        // rewrite $httpsUrl(...)$
        result = this.rewriteHttpsUrl(result);

        // rewrite $include(...)$
        result = this.rewriteInclude(result);

        // rewrite $staticlink$?...
        result = this.rewriteImages(result);

        return result;
    }

    /**
     * Returns <code>getMarkup()</code>.
     */
    @Override
    public String toString() {
        return this.getMarkup();
    }

    private String rewriteLinks(String source) {
        Matcher matcher = linkPattern.matcher(source);
        StringBuffer buf = new StringBuffer(250);

        // loop over all matches
        while (matcher.find()) {
            // get first group -> action
            String pipe = matcher.group(1);
            // skip in case of wrong format
            if (pipe == null || pipe.trim().length() < 2) {
                continue;
            }

            // get second group -> type
            String type = matcher.group(2);
            // skip in case of wrong format
            if (type == null || type.trim().length() < 2) {
                continue;
            }

            // create pipeline URL
            URLAction action = new URLPipelineAction(pipe.substring(0, 1).toUpperCase() + pipe.substring(1) + '-'
                    + type.substring(0, 1).toUpperCase() + type.substring(1));

            // get third group -> parameters
            String paramStr = null;
            if (matcher.groupCount() > 1) {
                paramStr = matcher.group(3);
            }
            URLParameterSet parameterSet = null;
            // Group 3 holds the leading colon; a lone ":" gives no parameters.
            if (paramStr != null && paramStr.length() > 1) {
                paramStr = paramStr.substring(1);

                // parse URL parameters
                parameterSet = new URLParameterSet();
                String[] paramArray = paramStr.split(";");
                for (int i = 0; i < paramArray.length; i++) {
                    String[] param = paramArray[i].split("=");
                    // Only "key=value" pairs are kept; pairs without '=' or with more than one '='
                    // are dropped.
                    if (param.length == 2) {
                        parameterSet.addURLParameter(param[0], param[1]);
                    }
                }
                //Support for single invalid parameter types
                if (!parameterSet.getURLParameters().hasNext()) {
                    //Nullify the parameter set so that the URL is registered without an empty '?'
                    parameterSet = null;
                    Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-2723", paramStr,
                            matcher.group(0));
                }
            }

            // rewrite URL
            final URL url =
                    (parameterSet == null) ? URLUtils.abs(this.getRequest(), action) : URLUtils.abs(this.getRequest(),
                            action, parameterSet);

            // process URL
            if (url != null) {
                // convert type="include" to HTML
                if ("include".equalsIgnoreCase(pipe)) {
                    matcher.appendReplacement(buf, "<wainclude url=\"" + url.toString() + "\">");
                }

                // handle everything else as HREF and convert to HTML
                else {
                    // Link URLs are HTML-escaped; include URLs are inserted without escaping.
                    String urlString = StringUtils.stringToHtml(url.toString());
                    // The URL is used as a regex replacement, so a '$' or '\' in it is treated as
                    // a group reference or escape.
                    matcher.appendReplacement(buf, urlString);
                }
            }
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    private String rewriteUrl(String source) {
        Matcher matcher = urlPattern.matcher(source);
        StringBuffer buf = new StringBuffer(250);

        // loop over all matches
        while (matcher.find()) {
            // get argument string
            String argString = matcher.group(2);
            if (argString == null || argString.trim().length() == 0) {
                continue;
            }

            // split arguments
            String[] args = parseArgs(argString);
            // The first argument is the pipeline name; the rest are read as key/value pairs.
            if (args.length > 0) {
                // first one is always the pipe name
                final URLAction action = new URLPipelineAction(args[0]);

                // rest of the arguments are the additional parameters
                final URLParameterSet parameterSet = createURLParamSet(args);

                // get new URL for pipeline with query
                URL url = URLUtils.abs(getRequest(), action, parameterSet);

                // process URL
                String urlString = StringUtils.stringToHtml(url.toString());
                matcher.appendReplacement(buf, urlString);
            }
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    private String rewriteHttpUrl(String source) {
        Matcher matcher = httpUrlPattern.matcher(source);
        StringBuffer buf = new StringBuffer(250);

        // loop over all matches
        while (matcher.find()) {
            // get argument string
            String argString = matcher.group(2);
            if (argString == null || argString.trim().length() == 0) {
                continue;
            }

            // split arguments
            String[] args = parseArgs(argString);
            if (args.length > 0) {
                // first one is always the pipe name
                final URLAction action = new URLPipelineAction(args[0]);

                // rest of the arguments are the additional parameters
                final URLParameterSet parameterSet = createURLParamSet(args);

                // get new URL for pipeline with query
                URL url = URLUtils.http(getRequest(), action, parameterSet);

                // process URL
                String urlString = StringUtils.stringToHtml(url.toString());
                matcher.appendReplacement(buf, urlString);
            }
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    private String rewriteHttpsUrl(String source) {
        Matcher matcher = httpsUrlPattern.matcher(source);
        StringBuffer buf = new StringBuffer(250);

        // loop over all matches
        while (matcher.find()) {
            // get argument string
            String argString = matcher.group(2);
            if (argString == null || argString.trim().length() == 0) {
                continue;
            }

            // split arguments
            String[] args = parseArgs(argString);
            if (args.length > 0) {
                // first one is always the pipe name
                final URLAction action = new URLPipelineAction(args[0]);

                // rest of the arguments are the additional parameters
                final URLParameterSet parameterSet = createURLParamSet(args);

                // get new URL for pipeline with query
                URL url = URLUtils.https(getRequest(), action, parameterSet);

                // process URL
                String urlString = StringUtils.stringToHtml(url.toString());
                matcher.appendReplacement(buf, urlString);
            }
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    private String rewriteInclude(String source) {
        Matcher matcher = includePattern.matcher(source);
        StringBuffer buf = new StringBuffer(250);

        // loop over all matches
        while (matcher.find()) {
            // get argument string
            String argString = matcher.group(2);
            if (argString == null || argString.trim().length() == 0) {
                continue;
            }

            // split arguments
            String[] args = parseArgs(argString);
            if (args.length > 0) {
                // first one is always the pipe name
                final URLAction action = new URLPipelineAction(args[0]);

                // rest of the arguments are the additional parameters
                final URLParameterSet parameterSet = createURLParamSet(args);

                // get new URL for pipeline with query
                URL url = URLUtils.url(getRequest(), action, parameterSet);

                // process URL
                matcher.appendReplacement(buf, "<wainclude url=\"" + url.toString() + "\">");
            }
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    private String rewriteImages(String source) {
        // The text is matched reversed because the path follows the $staticlink$? marker and the
        // lazy match cannot find its end directly; the URL is reversed before insertion and the
        // whole output reversed back.
        final StringBuilder sourceBuffer = new StringBuilder(source).reverse();
        Matcher matcher = imgPattern.matcher(sourceBuffer.toString());
        StringBuffer buf = new StringBuffer(250);

        while (matcher.find()) {
            final String reversePath = matcher.group(1);
            if (null == reversePath || 0 == reversePath.trim().length()) {
                continue;
            }

            final StringBuilder path = new StringBuilder(reversePath).reverse();
            final URL url =
                    this.absImageURLs ? URLUtils.absContent(getRequest(), this.domain.getDomainName() + ':' + path,
                            getRequest().getLocale()) : URLUtils.content(getRequest(), this.domain.getDomainName() + ':'
                            + path, getRequest().getLocale());
            if (url == null)
                continue;

            // Need to reverse the URL (inverse of combination for reversed string)
            final StringBuilder reverseURL = new StringBuilder(url.toString()).reverse();
            matcher.appendReplacement(buf, reverseURL.toString());
        }
        matcher.appendTail(buf);

        // Return string in correct order
        return buf.reverse().toString();
    }

    private String[] parseArgs(String argString) {
        String[] result = argString.split(",");
        for (int i = 0; i < result.length; i++) {
            // trim each element
            result[i] = result[i].trim();

            // if the argument is quoted with ' or %27, remove the quotes
            if ((result[i].startsWith("'") || result[i].startsWith("%27"))
                    && (result[i].endsWith("'") || result[i].endsWith("%27"))) {
                // Quote removal accepts mixed forms, for example "'x%27" becomes "x"; it removes 1
                // character for ' and 3 for %27 at each end.
                int start = (result[i].startsWith("'")) ? 1 : 3;
                int end = (result[i].endsWith("'")) ? 1 : 3;
                result[i] = result[i].substring(start, result[i].length() - end);
            }
        }
        return result;
    }

    private URLParameterSet createURLParamSet(String[] params) {
        URLParameterSet paramSet = null;

        // Arguments from index 1 are taken in pairs; an odd trailing key is dropped, and with no
        // pairs the result is null.
        for (int i = 1; i + 2 <= params.length; i += 2) {
            if (paramSet == null) {
                paramSet = new URLParameterSet();
            }

            paramSet.addURLParameter(params[i], params[i + 1]);
        }

        return paramSet;
    }

    /**
     * Returns the request associated with the calling thread.
     */
    private static Request getRequest() {
        // Every rewrite needs the current request, so getMarkup throws outside a request thread.
        final Request req = Request.getCurrent();
        if (req == null) {
            throw new IllegalStateException("No request is associated with the calling thread");
        }
        return req;
    }
}
