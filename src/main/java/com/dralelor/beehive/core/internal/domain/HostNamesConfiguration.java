/*
 * Holds host-name alias rules: a map from lower-case host name to an ordered array of
 * DomainAliasInfo rules, plus optional HTTP and HTTPS host names. Instances come from the
 * constructors or from create. create sends text starting with a brace to the JSON parser and any
 * other text to the line-based parser. read copies a parsed result into an existing instance.
 * Setting either host name adds a default rule for that host if it has none, and at request time
 * select takes the host's rules and picks the first one whose user-agent keys match.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.DomainAliasInfo;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostNamesConfiguration {

	/**
	 * Keys written by the setters and both parsers are lower-case.
	 */
	private Map<String, DomainAliasInfo[]> aliasRules;
	private String httpHost;
	private String httpsHost;
	private final String defaultLocale;
	/**
	 * Cached result of hashCode; zero means it has not been computed yet.
	 */
	private int hashcode=0;

	/**
	 * aliasRules is assigned before the setters run because they write a default rule for each
	 * non-null host into it.
	 */
	public HostNamesConfiguration(String defaultLocale, String httpHost, String httpsHost, Map<String, DomainAliasInfo[]> aliasRules) {
		this.aliasRules = aliasRules;
		this.defaultLocale = defaultLocale;
		setHttpHost(httpHost);
		setHttpsHost(httpsHost);
	}

	public HostNamesConfiguration(String defaultLocale) {
		this(defaultLocale, null, null, new LinkedHashMap<String, DomainAliasInfo[]>());
	}

	/**
	 * Keeps this instance's defaultLocale and takes the hosts and rule map from the parsed file
	 * directly, bypassing the setters, so no default rules are added here.
	 */
	public void read(File f) throws HostAliasRulesParserException{
		HostNamesConfiguration hs = create(f);
		this.httpHost = hs.httpHost;
		this.httpsHost = hs.httpsHost;
		this.aliasRules = hs.aliasRules;
	}

	public String getHttpHost() {
		return httpHost;
	}

	public String getHttpsHost() {
		return httpsHost;
	}

	public void setHttpHost(String httpHost) {
		this.httpHost = httpHost;
		// A host already in the map keeps its rules; otherwise it gets one rule carrying only
		// defaultLocale, with no pipeline, node or params.
		if (null != httpHost && ! aliasRules.containsKey(httpHost.toLowerCase())) {
			aliasRules.put(httpHost.toLowerCase(),new DomainAliasInfo[] { new DomainAliasInfo(defaultLocale, null, null, null) });
		}
	}

	public void setHttpsHost(String httpsHost) {
		this.httpsHost = httpsHost;
		if (null != httpsHost && ! aliasRules.containsKey(httpsHost.toLowerCase())) {
			aliasRules.put(httpsHost.toLowerCase(),new DomainAliasInfo[] { new DomainAliasInfo(defaultLocale, null, null, null) });
		}
	}

	public String[] getHostAliases(){
		return aliasRules.keySet().toArray(new String[0]);
	}

	/**
	 * Looks the host up exactly as given, while stored keys are lower-case, so a mixed-case host
	 * only matches if the caller lowers it first.
	 */
	public boolean hasHostAliases(String host) {
		return aliasRules.containsKey(host);
	}

	/**
	 * Returns null when the host is null or has no entry, DomainAliasInfo.DEFAULT when the entry
	 * exists but no rule matches, and otherwise the first matching rule in array order. A rule
	 * without user-agent keys matches any agent, even null; a rule with keys matches when the
	 * lower-cased agent contains one of them. Example: rules [keys mobile] then [no keys] with
	 * agent Mozilla Mobile give the first rule; with a null agent they give the second.
	 */
	public DomainAliasInfo select(String host, String userAgent){
		if(null==host){ return null; }
		host = host.toLowerCase();
		DomainAliasInfo[] rules = aliasRules.get(host);
		if(null == rules) { return  null; }
		// userAgent only becomes lower case when it's not null
        if (null != userAgent){
        	userAgent = userAgent.toLowerCase();

        }
		for(DomainAliasInfo r : rules){
            String[] userAgentKeys = r.getUserAgentKeys();
            if (null == userAgentKeys){
                return r;
            }
            if(null!=userAgent){
                for(String s : userAgentKeys){
                    if(userAgent.contains(s)) { return r; }
                }
            }
		}

		return DomainAliasInfo.DEFAULT;
	}

	public static HostNamesConfiguration create(File f) throws HostAliasRulesParserException{
		try {
			// IO failures are wrapped in the unchecked parser exception.
			return create(FileUtils.readFileToString(f));
		} catch (IOException e){
			throw new HostAliasRulesParserException(e);
		}
	}

	public static HostNamesConfiguration create(String s) throws HostAliasRulesParserException {
		// Surrounding whitespace is trimmed first so a JSON document with leading blank lines is
		// still recognised by its opening brace.
		s = s.trim();
		return s.startsWith("{")? new JSONParser().parse(s): new SimpleParser().parse(s);

	}


	public boolean equals(Object obj) {
		if(obj instanceof HostNamesConfiguration) {
			HostNamesConfiguration d = (HostNamesConfiguration) obj;
			EqualsBuilder bldr = new EqualsBuilder();
			// With equal sizes, each key's array is compared with the array stored under the same
			// key in the other map; a key the other map lacks is compared against null.
			if (null != aliasRules && null != d.aliasRules) {
				if(aliasRules.size()!=d.aliasRules.size()) return false;
				for (Map.Entry<String, DomainAliasInfo[]> e : aliasRules.entrySet()) {
					bldr.append(e.getValue(), d.aliasRules.get(e.getKey()));
				}
			} else {
				bldr.append(aliasRules,d.aliasRules);
			}
			bldr.append(defaultLocale, d.defaultLocale);
			bldr.append(httpHost, d.httpHost);
			bldr.append(httpsHost, d.httpsHost);
			return bldr.isEquals();
		} else { return false; }
	}

	/**
	 * Computed on first call and reused while the cached value is nonzero; only the rule arrays
	 * are mixed in, not the host-name keys.
	 */
	public int hashCode(){
		if(hashcode==0){
			HashCodeBuilder bldr = new HashCodeBuilder();
			bldr.append(defaultLocale);
			bldr.append(httpHost);
			bldr.append(httpsHost);
			if(null!=aliasRules){
				for(Map.Entry<String,DomainAliasInfo[]> e : aliasRules.entrySet()){
					bldr.append(e.getValue());
				}
			}
			hashcode = bldr.hashCode();
		}
		return hashcode;
	}

	static abstract class HostAliasConfigurationParser {
		public abstract HostNamesConfiguration parse(String s) throws HostAliasRulesParserException;
		/**
		 * Compares hash codes before calling equals; both arguments must be non-null.
		 */
		protected static boolean equal(String s1, String s2){
			if(s1.hashCode() != s2.hashCode()){
				return false;
			} else {
				return s1.equals(s2);
			}
		}
	}

	static class SimpleParser extends HostAliasConfigurationParser {
		/**
		 * Each non-blank line not starting with # holds comma-separated fields: name, locale,
		 * pipeline-node, then key and value pairs. Example: shop, de_DE, Home-Show, a, 1 gives
		 * host shop, locale de_DE, pipeline Home, node Show and params {a=1}. A blank locale
		 * becomes null, and a later line with the same name replaces the earlier one.
		 */
		public HostNamesConfiguration parse(String s){
			try {
				LinkedHashMap<String,DomainAliasInfo[]> rules = new LinkedHashMap<String, DomainAliasInfo[]>();
				LineNumberReader reader = new LineNumberReader(new StringReader(s));
				for(String line = reader.readLine(); line != null; line = reader.readLine()){
					line = line.trim();
					if(line.length()==0 || line.startsWith("#")){ continue; }
					String locale = null, pipeline = null, node = null;
					LinkedHashMap<String,String> params = null;
					String[] args = line.split(",");
					String name = args[0].trim();
					if(args.length > 1) {
						locale = args[1].trim();
						if(locale.length()==0){ locale = null; }
						if(args.length > 2){
							int dash = args[2].indexOf('-');
							// If there is no dash, or the dash is at index 0, the whole field is
							// the pipeline and the node is Start.
							if(dash > 0){
								pipeline = args[2].substring(0, dash).trim();
								node = args[2].substring(dash + 1).trim();
							} else {
								pipeline = args[2].trim();
								node = "Start";
							}
							if(args.length > 3){
								params = new LinkedHashMap<String, String>();
								// Pairs are read from index 3 onward. A trailing key without a
								// value is dropped: five extra fields give two pairs.
								for(int i = 3; i < args.length-1; i+=2){
									params.put(args[i].trim(), args[i+1].trim());
								}
							}
						}
					}
					rules.put(name.toLowerCase(), new DomainAliasInfo[] { new DomainAliasInfo(locale, pipeline, node, params) });
				}
				// The result has no default locale and no HTTP or HTTPS host, so the setters add
				// nothing.
				return new HostNamesConfiguration(null, null, null, rules);
			} catch (IOException e){
				throw new HostAliasRulesParserException(e);
			}
		}
	}


	static class JSONParser extends HostAliasConfigurationParser {

		public HostNamesConfiguration parse(String s) throws HostAliasRulesParserException{
			try {
				return parse(new JSONObject(s));
			} catch (JSONException e){
				throw new HostAliasRulesParserException(e);
			}
		}

		/**
		 * Requires __version to be 1, and getString throws when that key is absent. Every other
		 * non-blank key apart from settings names a host whose value should be an array of rule
		 * objects; a non-array value yields an empty rule array.
		 */
		private HostNamesConfiguration parse(JSONObject jo) throws JSONException {
			String version = jo.getString("__version");
			if(!"1".equals(version)){
				throw new HostAliasRulesParserException("Unknown version value: " + version);
			}

			JSONObject settings = jo.optJSONObject("settings");
			String httpHost = null, httpsHost = null;
			if(null != settings){
				httpHost = StringUtils.trimToNull(settings.optString("http-host", null));
				httpsHost = StringUtils.trimToNull(settings.optString("https-host", null));
			}

			LinkedHashMap<String,DomainAliasInfo[]> rulesMap = new LinkedHashMap<String, DomainAliasInfo[]>();
			ArrayList<DomainAliasInfo> ruleLst = new ArrayList<DomainAliasInfo>();
			Iterator<String> keys = jo.keys();

			while(keys.hasNext()){
				String k = keys.next();
				if(0 != k.trim().length() && !equal("settings", k) && !equal("__version", k)){
					// The list is reused across keys; toArray copies it before the next clear.
					ruleLst.clear();
					JSONArray rules = jo.optJSONArray(k);
					if(null != rules){
						for(int i = 0; i < rules.length(); i++){
							ruleLst.add(buildRule(rules.getJSONObject(i)));
						}
					}
					// Keys are trimmed and lower-cased, so two keys differing only in case or
					// surrounding spaces collapse into one entry.
					rulesMap.put(k.toLowerCase().trim(), ruleLst.toArray(new DomainAliasInfo[ruleLst.size()]));
				}
			}

			// The constructor adds a default rule, with a null locale, for each configured host
			// not already present as a key.
			return new HostNamesConfiguration(null, httpHost, httpsHost, rulesMap);
		}

		/**
		 * Builds one rule. Name, host, pipeline and locale are trimmed to null; path is taken as
		 * is.
		 */
		private DomainAliasInfo buildRule(JSONObject jo) throws JSONException {
			String name = StringUtils.trimToNull(jo.optString("name", null));
			String host = StringUtils.trimToNull(jo.optString("host", null));
			String pipeline = StringUtils.trimToNull(jo.optString("pipeline", null));
			String node = null;
			if(null!=pipeline){
				// Home-Show splits into pipeline Home and node Show; with no dash the node stays
				// null, unlike the line parser's Start.
				int split = pipeline.indexOf('-');
				if(split!=-1){
					node = pipeline.substring(split+1);
					pipeline = pipeline.substring(0, split);
				}
			}
			String locale = StringUtils.trimToNull(jo.optString("locale", null));
			Map<String,String> params = buildParams(jo.optJSONObject("params"));
			String path = jo.optString("path", null);
			String[] userAgentKeys = null;
			JSONArray predicates = jo.optJSONArray("if-agent-contains");
			if(null!=predicates){
				userAgentKeys = new String[predicates.length()];
				for(int i=0; i<predicates.length(); i++){
					// Keys are lower-cased to match the lower-cased agent in select.
					userAgentKeys[i] = predicates.getString(i).toLowerCase();
				}
			}
			return new DomainAliasInfo(name, userAgentKeys, host, pipeline, node, locale, params, path);
		}

		/**
		 * Returns null when params is absent; each value is read with getString.
		 */
		private Map<String,String> buildParams(JSONObject jo) throws JSONException {
			if(null==jo){ return null; }
			LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
			Iterator<String> keys = jo.keys();
			while(keys.hasNext()){
				String k = keys.next();
				params.put(k, jo.getString(k));
			}
			return params;
		}
	}


	/**
	 * Unchecked, so parsers and callers need not declare it; it wraps both IO and JSON failures.
	 */
	public static class HostAliasRulesParserException extends RuntimeException {

		private static final long serialVersionUID = 2341515141104673453L;

		public HostAliasRulesParserException() {
			super();
		}

		public HostAliasRulesParserException(String message, Throwable cause) {
			super(message, cause);
		}

		public HostAliasRulesParserException(String message) {
			super(message);
		}

		public HostAliasRulesParserException(Throwable cause) {
			super(cause);
		}
	}
}
