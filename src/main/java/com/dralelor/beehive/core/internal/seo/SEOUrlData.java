/*
 * Holds the parts of a parsed SEO URL: host, marketing path, final data segment, target pipeline
 * name, locale, and parallel arrays of parameter names and values. Instances come from parse,
 * which delegates to SEOParser. An instance can be compared with another SEO URL by host and path,
 * can strip its own parameters and __SEO from a query string, and can be turned back into a
 * pipeline URL through a supplied URLEncoder. equals and hashCode work by content, including array
 * elements.
 */
package com.dralelor.beehive.core.internal.seo;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.url.URLEncoder;
import com.dralelor.beehive.core.internal.url.ClearTextUrlEncoder;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class SEOUrlData
{
    /**
     * Checks only the tail: text ending in a comma, one of the five suffixes and html, optionally
     * followed by a ?query; unlike the parser's patterns it allows no trailing slash.
     */
    private static final Pattern SEO_TEMPLATE = Pattern.compile( "^.*,(pd|sc|sp|pg|cp).html(\\?.*)?");

    public static final String SEO_PARA_NAME = "__SEO";

    /**
     * Request attribute key under which the filter's wrapper stores the raw __SEO value: this
     * class's fully qualified name followed by .__SEO.
     */
    public static final String SEO_ATTR_NAME = SEOUrlData.class.getName()+'.'+SEO_PARA_NAME;

    /** host part of the SEO url */
    private final String host;

    private final String marketingText;

    /** long comma separated string */
    private final String data;

    private final String pipeline;

    private final String locale;

    private final String[] names;

    private final String[] values;

    private final String port;

    public static SEOUrlData parse(String seoURL, String referrer)
    {
        SEOParser parser = new SEOParser();
        return parser.parse(seoURL, referrer);
    }

    public static boolean isSEO(String seoURL)
    {
        return SEO_TEMPLATE.matcher(seoURL).matches();
    }

    public SEOUrlData(String host, String marketingText, String data, String pipeline, String locale,
          String[] names, String[] values)
    {
        this.host = host;
        this.marketingText = marketingText;
        this.data = data;
        this.pipeline = pipeline;
        this.locale = locale;
        this.names = names;
        this.values = values;
        this.port = null;
    }

    public SEOUrlData(String host, String path, String data, String pipeline, String locale,
            String name, String value)
    {
        this(host,path,data,pipeline,locale,new String[] { name },new String[] { value });
    }

    public String getPathInfo()
    {
        // For example, marketing text men/shoes and data p1,en,pd.html give
        // /men/shoes/p1,en,pd.html.
        return "/"+marketingText+"/"+data;
    }

    public String getProtocol()
    {
        return "http";
    }

    public int getPort(String protocol)
    {
        // Any protocol other than exactly https, including HTTPS in upper case, maps to 80, and a
        // null protocol throws.
        return protocol.equals("https") ? 443 : 80;
    }

    public String getHost()
    {
        return host;
    }

    public String getPipeline()
    {
        return pipeline;
    }

    public String getLocale()
    {
        return locale;
    }

    public String[] getNames()
    {
        return names;
    }

    public String[] getValues()
    {
        return values;
    }

    public boolean isEquivalent(String seo)
    {
        return isEquivalent(seo,ClearTextUrlEncoder.getBlankSubstitute());
    }

    public boolean isEquivalent(String seo, String blankSubstitute)
    {
        try
        {
            StringBuilder equrl = new StringBuilder();
            equrl.append(host);
            if (null != port)
            {
                equrl.append(':').append(port);
            }
            equrl.append("/").append(marketingText);

            String seoText = StringUtils.substringBeforeLast(StringUtils.substringAfter(seo,"://"),"/");
            seoText = URLDecoder.decode(seoText,"UTF-8");
            // After decoding, a remaining plus sign, such as one sent as %2B, is also read as a
            // space.
            seoText = seoText.replace('+',' ');

            return URLDecoder.decode(equrl.toString(),"UTF-8").equals(seoText);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof SEOUrlData) {
            SEOUrlData d = (SEOUrlData)obj;

            EqualsBuilder bldr = new EqualsBuilder();
            bldr.append(host,d.host);
            bldr.append(marketingText,d.marketingText);
            bldr.append(data,d.data);
            bldr.append(pipeline,d.pipeline);
            bldr.append(locale,d.locale);

            // EqualsBuilder compares these arrays element by element, so distinct array objects
            // with equal contents count as equal.
            bldr.append(names,d.names);
            bldr.append(values,d.values);

            return bldr.isEquals();
        }
        return false;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int hash = 0;

        hash += (host == null) ? 12 : host.hashCode();
        hash += (port == null) ? 23 : port.hashCode();
        hash += (marketingText == null) ? 34 : marketingText.hashCode();
        hash += (data == null) ? 45 : data.hashCode();
        hash += (pipeline == null) ? 56 : pipeline.hashCode();
        hash += (locale == null) ? 67 : locale.hashCode();

        // Arrays.hashCode hashes by content, consistent with the element-wise equals; each null
        // field adds its own fixed constant.
        hash += (names == null) ? 78 : Arrays.hashCode(names);
        hash += (values == null) ? 89 : Arrays.hashCode(values);

        return hash;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "//" + host + "/" + marketingText + "/" + data;
    }

    public String filterQueryString(String query)
    {
        if ((null == query) || (0 == query.length())) { return query; }

        StringBuilder filtered = new StringBuilder();
        // StringUtils.split drops empty tokens, so repeated or trailing '&' characters vanish from
        // the result.
        for (String s : StringUtils.split(query, '&'))
        {
            boolean skip = false;

            // Drops __SEO and every parameter in names, matched by the prefix name=. For example,
            // with names {pid}, pid=5&x=1&__SEO=a becomes x=1. Unlike the filter's version, this
            // can return an empty string.
            if (!s.startsWith(SEO_PARA_NAME + "="))
            {
                for (String p : names)
                {
                    if (s.startsWith(p + "="))
                    {
                        skip = true;
                        break;
                    }
                }

                if (!skip)
                {
                    if (filtered.length() > 0)
                    {
                        filtered.append('&');
                    }
                    filtered.append(s);
                }
            }
        }

        return filtered.toString();
    }

    public String encode(URLEncoder encoder, Domain domain,
            String protocol)
    {
        URLParameterSet params = new URLParameterSet();
        URLPipelineAction action = new URLPipelineAction(getPipeline(),null,domain.getDomainName(), getLocale());
        // values is read at each index of names, so it must be at least as long; parameters are
        // added in array order.
        for (int i = 0; i < getNames().length; i++)
        {
            params.addURLParameter(getNames()[i],getValues()[i]);
        }

        // The port comes from the protocol passed in, not from getProtocol.
        return encoder.encode(protocol, getHost(), getPort(protocol), action, params);
    }
}
