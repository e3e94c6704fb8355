package com.dralelor.beehive.core.internal.environment;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Version parsed from dotted numbers as year.release.hotfix.build, or as year.release for API
 * scopes.
 */
public class ExtendedVersionInformation implements
		Serializable,
		Comparable<ExtendedVersionInformation> {

	private static final long serialVersionUID = 3766845227083176999L;

	public static final String SCOPE_SCHEMA = "schema";
	
	/** prefix of all API scopes */
	private static final String API_DOT = "api.";

	public static final String SCOPE_API_SELECTED = API_DOT + "selected";
	
	public static final String SCOPE_API_PREVIOUS = API_DOT + "previous";

	public static final String SCOPE_API_PREVIEW = API_DOT + "preview";

	private String version;
	private int year = 0;
	private int release = 0;
	private int hotfix = 0;
	private int build = 0;

	

	private ExtendedVersionInformation() {
		// nothing
	}

	public String getVersion() {
		return version;
	}

	/**
	 * For example, year 15 and release 3 give "15.3".
	 */
	public String getYearRelease() {
		StringBuilder buf = new StringBuilder(10);
		buf.append(this.year).append('.').append(this.release);
		return buf.toString();
	}
	
	private String getYearAsString() {
		StringBuilder buf = new StringBuilder(10);
		buf.append(this.year);
		return buf.toString();
	}
	/**
	 * A rollback is allowed if:
	 * <li> a version increases (initialVersion.compareTo(rollbackVersion) => 1) </li> and 
	 * <ul>
	 * <li> the initialVersion & the rollbackVersion have the same year & release number</li>
	 * <li> if changing release number they must differ by 1 only in the release number</li>
	 * </ul>
	 * else: No rollback
 	 * @param initialVersion represents the newly deployed version
	 * @param rollbackVersion represents the actual version
	 * @return true if the rollback could be processed (has passed this check)
	 */
	public static boolean isValidRollbackScenario(ExtendedVersionInformation initialVersion, ExtendedVersionInformation rollbackVersion) {
		// Only a strictly newer initial version can be rolled back; an equal or older one always
		// gives false.
		if (initialVersion.compareTo(rollbackVersion) > 0) {
			if (initialVersion.getYearRelease().equals(rollbackVersion.getYearRelease())) {
				return true;
			} else if (initialVersion.getYearAsString().equals(rollbackVersion.getYearAsString())) {
			// check if there is more than 1 release
				try {
					int initialPatch = initialVersion.getRelease();
					int rollbackPatch = rollbackVersion.getRelease();
					// Within the same year, the releases must be adjacent, e.g. initial 15.4
					// against rollback 15.3.
					if (rollbackPatch + 1 != initialPatch) {
						return false;
					} else {
						return true;
					}
				} catch (Exception x) {
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return version;
	}

	public int getBuild() {
		return build;
	}

	public int getHotfix() {
		return hotfix;
	}

	public int getYear() {
		return year;
	}

	public int getRelease() {
		return release;
	}

	/**
	 * compare self's version with prov. version. Results:
	 *   -1: self <  arg's version
     *    0: self == arg's version
	 *    1: self >  arg's version
	 * 
	 * @param arg version information to compare with in condition sequence compare(this.arg)
	 */
	@Override
	public int compareTo(ExtendedVersionInformation arg) {
		// Ordering is by year, then release, then hotfix, then build; the version string is not
		// compared.
		if (this.year > arg.year) { return 1; }
		if (this.year < arg.year) { return -1; }
		if (this.release > arg.release) { return 1; }
		if (this.release < arg.release) { return -1; }
		if (this.hotfix > arg.hotfix) { return 1; }
		if (this.hotfix < arg.hotfix) { return -1; }
		if (this.build > arg.build) { return 1; }
		if (this.build < arg.build) { return -1; }
		else {
			return 0;
		}
	}

	/**
	 * True when year and release match, whatever the hotfix and build numbers are.
	 */
	public boolean isHotfixDeployment(ExtendedVersionInformation version) {
		if (this.year != version.year) {
			return false;
		}
		if (this.release != version.release) {
			return false;
		}
		return true;
	}
	
	public boolean isBetaVersion() {
		return false;
	}

	public static ExtendedVersionInformation parse(String scope, String s) {
		int components = getComponents(scope);
		return parse(scope, components, s);
	}

	/**
	 * Throws IllegalArgumentException for an unknown scope, and NullPointerException for a null
	 * one.
	 */
	public static int getComponents(String scope) {
		if (SCOPE_SCHEMA.equals(scope)) {
			// SCOPE_SCHEMA scope is expected to arrive as 4 numerical values
			return 4;
		}
		if (scope.startsWith(API_DOT)) {
			// API scope is expected to arrive as 2 numerical values
			return 2;
		}
		throw new IllegalArgumentException(
				"unknown scope name '"+ scope +"'" );
	}
	
	public static ExtendedVersionInformation parse(String s) {
		return parse(SCOPE_SCHEMA, s);
	}
	
	static ExtendedVersionInformation parse(final String scope, int components, String s) {

		// A null or empty string gives null instead of a version.
		if (StringUtils.isEmpty(s)) {
			return null;
		}

		try {
			// The parts are reversed so the least significant number sits at index 0.
			final String[] parts = s.split("\\.");
			ArrayUtils.reverse(parts);
			
			// One extra part is allowed: "15.3.2.1.9" has 5 parts for a 4-part scope; with the
			// reversal, the leading part is then ignored.
			if (parts.length != components && parts.length != components +1) {
				return null;
			}

			final ExtendedVersionInformation version = new ExtendedVersionInformation();
			version.version = s;

			// With 3 parts, which only an API scope plus one extra allows, release and year come
			// from the last two numbers.
			if (parts.length > 3) {
				version.build    = Integer.valueOf(parts[0]);
				version.hotfix   = Integer.valueOf(parts[1]);
				version.release  = Integer.valueOf(parts[2]);
				version.year     = Integer.valueOf(parts[3]);
			} else if (parts.length > 1) {
				version.release  = Integer.valueOf(parts[0]);
				version.year     = Integer.valueOf(parts[1]);
			}

			return version;
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same fields that equals compares, so equal objects share a hash.
		result = prime * result + build;
		result = prime * result + hotfix;
		result = prime * result + year;
		result = prime * result + release;
		result = prime * result
				+ ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtendedVersionInformation other = (ExtendedVersionInformation) obj;
		if (build != other.build)
			return false;
		if (hotfix != other.hotfix)
			return false;
		if (year != other.year)
			return false;
		if (release != other.release)
			return false;
		// Equality includes the raw string, so "15.3" and "15.03" are unequal even though
		// compareTo gives 0.
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
}
