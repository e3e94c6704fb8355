/*
 * Applies account security rules: hashing and verifying passwords, checking password syntax,
 * expiry and reuse, and locking or disabling accounts. Each limit is read per domain from the
 * preference manager, which is looked up by name. If that read fails or returns a malformed value,
 * the matching DEFAULT_ constant is used and the problem is logged at FATAL scope. New hashes are
 * scrypt values stored with an "scrypt" prefix; stored values with any other prefix are checked as
 * MD5 hashes of login, a space and the password. Package-level methods change the lockout, failure
 * count, history and disabled fields of the Credentials passed in.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceConstants;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.foundation.crypt.MD5;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Manager for security-related operations.
 * 
 */
public class SecurityMgrImpl implements PasswordEncrypter, PreferenceConstants
{
	/**
	 * Kept as a string; getLockoutEnabled compares it with "true" to form its boolean fallback.
	 */
	public static final String DEFAULT_LOCKOUT_ENABLED = "true";
	public static final String DEFAULT_LOCKOUT_ENABLED_STOREFRONT = "false";

	public static final int DEFAULT_MAX_LOGIN_ATTEMPTS = 6;
	public static final int DEFAULT_MAX_LOGIN_ATTEMPTS_STOREFRONT = 10;

	/**
	 * Minutes added to the current time by calculateAccountLockedUntil.
	 */
	public static final int DEFAULT_LOCKOUT_TIME = 30;
	public static final int DEFAULT_LOCKOUT_TIME_STOREFRONT = 30;

	public static final int DEFAULT_LOGIN_ATTEMPT_RESET_TIME = 0;
	public static final int DEFAULT_LOGIN_ATTEMPT_RESET_TIME_STOREFRONT = 30;

	public static final String DEFAULT_PASSWORD_REGEX = "^\\S+$"; // anything without whitespace
	/**
	 * Days, used both by the expiry check and by calculatePasswordExpirationDate.
	 */
	public static final int DEFAULT_PASSWORD_MAX_AGE = 90;

	/**
	 * Number of entries passed to PasswordHistory when checking reuse and when adding new hashes.
	 */
	public static final int DEFAULT_PASSWORD_HISTORY_LENGTH = 4;

	/**
	 * Days without activity before disableIfInactive disables an account; the external value
	 * applies to externally managed accounts other than the support login.
	 */
	public static final int DEFAULT_USER_MAX_INACTIVE_DAYS = 90;
	public static final int DEFAULT_EXTERNAL_USER_MAX_INACTIVE_DAYS = 3;

	public static final int DEFAULT_PASSWORD_MIN_LENGTH = 7;
	public static final int DEFAULT_LOGIN_MIN_LENGTH = 4;

	public static final boolean DEFAULT_PASSWORD_MUST_CONTAIN_ALPHA = true; // upper-case or lower-case
	public static final boolean DEFAULT_PASSWORD_MUST_CONTAIN_NUMBER = true;

	/**
	 * Created lazily by getInstance; the class holds no other state, so behaviour depends only on
	 * preferences read on each call.
	 */
	private static SecurityMgrImpl instance = null;

	public static SecurityMgrImpl getInstance()
	{
		if (instance == null)
		{
			instance = new SecurityMgrImpl();
		}
		return instance;
	}

	private SecurityMgrImpl()
	{
	}

    /**
     * Encrypt a password using a preferred encryption method.
     * @param login the user login.
     * @param password the password.
     * @return the encrypted password.
     */
    @Override
    public String encryptPassword(String login, String password)
    {
        // Always hashes with scrypt, so each newly stored password carries the prefix that
        // isPasswordValid checks; returns null when login or password is null.
        return encryptPasswordUsingSCrypt(login, password);
    }

	@Override
	public boolean isPasswordValid(String login, String plainTextPassword, String encryptedPassword)
	{
        // Splits the stored value into prefix and hash; the prefix selects which verifier runs
        // below.
        PrefixedPassword parsedPassword = PrefixedPassword.parse(encryptedPassword);
        String prefix = parsedPassword.getPrefix();
        String passwordOnly = parsedPassword.getPassword();
        if("scrypt".equals(prefix)) {
        	// The scrypt checker compares the plain password with the stored hash itself; the
        	// login plays no part here.
        	return BCSCryptUtil.check(plainTextPassword, passwordOnly);
        } else {
        	// legacy MD5 hashes carry no prefix
        	String encPwInput = encryptPasswordUsingMD5(login, plainTextPassword);
        	// Compares the whole stored string, not passwordOnly, with a fresh MD5 of login and
        	// password, so renaming a login makes its old MD5 hash fail.
        	return encryptedPassword.equals(encPwInput);
        }
	}

	/**
	 * A user without a profile or credentials is treated as not expired. A flagged required change
	 * forces expiry; otherwise the modification date is checked against the domain's maximum age.
	 */
	public boolean isPasswordExpired(User user)
	{
		final Profile profile = user.getProfile();
		if(profile == null)
		{
			return false;
		}

		final Credentials credentials = profile.getCredentials();

		if(credentials == null)
		{
			return false;
		}

		if(credentials.isPasswordChangeRequired())
		{
			return true;
		}

		return isPasswordExpired(credentials.getPasswordModificationDate(), getMaxPasswordAgeInDays(profile.getDomain()));
	}

	private boolean isPasswordExpired(Date passwordModificationDate, int maxDays)
	{
		if(passwordModificationDate == null)
		{
			// A password that never received a modification date counts as expired.
			return true;
		}
		return dateIsAtLeastGivenDaysOld(passwordModificationDate, maxDays);
	}

	boolean isUserLockedOut(Credentials credentials)
	{
		if(credentials.getAccountLockedUntil() == null)
		{
			return false;
		}
		return isUserLockedOut(credentials.getAccountLockedUntil());
	}


	/**
	 * Locked only while now is strictly before the stored instant; once that instant passes, the
	 * lock lapses without the field being cleared.
	 */
	public boolean isUserLockedOut(Date accountLockedUntil)
	{
		if(accountLockedUntil == null)
		{
			return false;
		}

		GregorianCalendar lockedUntil = new GregorianCalendar();
		lockedUntil.setTime(accountLockedUntil);

		return Calendar.getInstance().before(lockedUntil);
	}

	/**
	 * Sets the lock end to now plus the domain's lockout minutes; the failed login count is left
	 * as it is, and only unlockUser resets it.
	 */
	void lockUser(Credentials credentials, Domain domain)
	{
		final Date lockedUntil = calculateAccountLockedUntil(domain);
		credentials.setAccountLockedUntil(lockedUntil);
	}

	public Date calculateAccountLockedUntil(Domain domain)
	{
		final Calendar until = Calendar.getInstance();
		// Example: with the default 30 minutes, a lock set at 12:00 ends at 12:30. Zero minutes
		// gives an instant that isUserLockedOut already treats as past.
		until.add(Calendar.MINUTE, getLockoutMinutes(domain));
		return until.getTime();
	}

	/**
	 * This method calculates the expiration date of the password
	 * based on the modification date of the credentials
	 * and the max password age configuration
	 * @return the expiration date or null if no password information available
	 */
	public Date calculatePasswordExpirationDate(User user)
	{
		// Milliseconds in 24 hours; because this is a fixed offset, daylight-saving shifts are
		// ignored, unlike in dateIsAtLeastGivenDaysOld.
		final long millisecondsPerDay = 86400000L;

		final Profile profile = user.getProfile();
		if( profile == null )
		{
			return null;
		}

		final Credentials credentials = user.getProfile().getCredentials();
		if( credentials == null )
		{
			return null;
		}
		Date passwordModDate = credentials.getPasswordModificationDate();
		if( passwordModDate == null )
		{
			// fall back to the last modification of the credentials
			passwordModDate = credentials.getLastModified();
		}
		// Multiplying by the long constant widens the int age to long; a 90-day age adds 90 *
		// 86400000 = 7776000000 ms to the modification time.
		final long then = passwordModDate.getTime()+ getMaxPasswordAgeInDays(profile.getDomain()) * millisecondsPerDay;
		return new Date(then);
	}

	/**
	 * Clears the lock and the failure counter together, so the next failed login counts from zero.
	 */
	void unlockUser(Credentials credentials)
	{
		credentials.setAccountLockedUntil(null);
		credentials.setFailedLoginCount(0);
	}

	/**
	 * Only ever disables, never re-enables; if neither last login nor last modified is set, the
	 * account is left untouched.
	 */
	void disableIfInactive(Credentials credentials, Domain domain)
	{
		final int maxDaysInactive = getMaxInactiveDays(credentials, domain);
        final Date lastLogin = credentials.getLastLoginDate();
		final Date lastModified = credentials.getLastModified();

        boolean userIsInactive = false;
        if (lastLogin != null) {
			userIsInactive = dateIsAtLeastGivenDaysOld(lastLogin, maxDaysInactive);
        } else if (lastModified != null) {
			// user has never logged in, so the last modified date is checked
			userIsInactive = dateIsAtLeastGivenDaysOld(lastModified, maxDaysInactive);
		}
		if(userIsInactive)
		{
			credentials.setDisabled(true);
			final String msg = "Disabled user: "+credentials.getLogin()+" of domain '"+domain.getDomainName()+"' after more than "+maxDaysInactive+" days of inactivity (last login: "+lastLogin+").";
			Logger.log(LogScope.DEBUG, "core.security", this, msg);
		}
	}

	/**
	 * Reads four domain preferences first, then checks in order: minimum length, a fixed
	 * 4096-character maximum, a letter, a digit, and the configured expression. The first failing
	 * check returns false.
	 */
	private boolean isCorrectPasswordSyntax(String plainTextPassword, Domain domain)
	{
		final int minLength = getMinPasswordLength(domain);
		final int maxLength = 4096;
		final boolean mustContainAlpha = getPasswordMustContainAlpha(domain);
		final boolean mustContainNumeric = getPasswordMustContainNumericCharacter(domain);
		final String regex = getPasswordRegex(domain);

		Logger.log(
			LogScope.DEBUG, "core.security.PWDsyntax", this,
			"Checking password for minlength="+minLength+", mustAlpha="+mustContainAlpha+", mustNumeric="+mustContainNumeric+", regex="+regex+" in domain: "+domain.getDomainName());

        // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
        // as two.
        if (plainTextPassword.length() < minLength)
        {
			return false;
		}
        if (plainTextPassword.length() > maxLength)
        {
            return false;
        }
        // Only ASCII letters and digits count. The helpers trim first, so a password made only of
        // spaces fails these checks.
        if ( mustContainAlpha && !isPasswordContainingAlpha(plainTextPassword))
        {
            return false;
        }
        if ( mustContainNumeric && !isPasswordContainingANumber(plainTextPassword))
        	{
            return false;
        }

        if (!isPasswordSatisfyingRegex(plainTextPassword, regex))
        {
            return false;
        }

		// beside that, there are no restrictions
		return true;
	}

	/**
	 * Same rules as customer passwords, plus a ban on any colon.
	 */
	public boolean isCorrectUserPasswordSyntax(String plainTextPassword, Domain domain)
	{
		if( isCorrectPasswordSyntax(plainTextPassword, domain) )
		{
			if(plainTextPassword.contains(":"))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean isCorrectCustomerPasswordSyntax(String plainTextPassword, Domain domain)
	{
		if( isCorrectPasswordSyntax(plainTextPassword, domain) )
		{
			return true;
		}
		return false;
	}


	boolean wasPasswordUsedBefore(String plainTextPassword, Credentials credentials, Domain domain)
	{
		return wasPasswordUsedBefore(credentials.getLogin(), plainTextPassword, LegacyUtils.safeGet(credentials.getPasswordHistory()), domain);
	}

	/**
	 * A null or blank history means no reuse. Otherwise PasswordHistory, limited to the domain's
	 * history size, receives the login and this object as its PasswordEncrypter to compare the
	 * plain password.
	 */
	public boolean wasPasswordUsedBefore(String login, String plainTextPassword, String passwordHistory, Domain domain)
	{
		if( passwordHistory == null || "".equals(passwordHistory.trim()))
		{
			return false;
		}

		final int historyLength = getNumberOfPasswordsInHistory(domain);
		PasswordHistory pwdHistory = new PasswordHistory(passwordHistory, historyLength);
		if(pwdHistory.containsPassword(plainTextPassword, login, this))
		{
			return true;
		}
		return false;
	}

	/**
	 * Reads the stored history through LegacyUtils.safeGet, adds the new hash, and writes the
	 * result back onto the credentials.
	 */
	void storeEncryptedPasswordInHistory(String encryptedPwd, Credentials credentials, Domain domain) throws PasswordHistory.UnsupportedCharacterException
	{
        final String history = LegacyUtils.safeGet( credentials.getPasswordHistory() );
		final String  newHistory = addEncryptedPasswordToHistory(encryptedPwd, history, domain);
		credentials.setPasswordHistory(newHistory);
	}

	/**
	 * A null history is treated as empty. If addNewPassword throws UnsupportedCharacterException,
	 * nothing is returned and storeEncryptedPasswordInHistory leaves the credentials unchanged.
	 */
	public String addEncryptedPasswordToHistory(String encryptedPwd, String pwHistory, Domain domain) throws PasswordHistory.UnsupportedCharacterException
	{
		final int historyLength = getNumberOfPasswordsInHistory(domain);
		final PasswordHistory pwdHistory = new PasswordHistory(pwHistory==null?"":pwHistory, historyLength);
		pwdHistory.addNewPassword(encryptedPwd);
		return pwdHistory.getHistoryString();
	}


	private int getMaxPasswordAgeInDays(Domain domain)
	{
		return getIntPreference("user.password.maxAge", DEFAULT_PASSWORD_MAX_AGE, domain);
	}

	public boolean getLockoutEnabled(Domain domain)
	{
		// With the current constant the fallback is true.
		return getBooleanPreference("user.login.lockoutEnabled", ((DEFAULT_LOCKOUT_ENABLED.equals("true")) ? true : false), domain);
	}

	/**
	 * Stored as the text "true" or "false" so that getBooleanPreference accepts it when read back.
	 */
	public void setLockoutEnabled(Domain domain, boolean value) throws Exception
	{
		getPreferenceMgr().setStringPreference("user.login.lockoutEnabled", value ? "true" : "false", domain);
	}

	public int getMaxLoginAttempts(Domain domain)
	{
		return getIntPreference("user.login.maxAttempts", DEFAULT_MAX_LOGIN_ATTEMPTS, domain);
	}

	public void setMaxLoginAttempts(Domain domain, int value) throws Exception
	{
		getPreferenceMgr().setIntPreference("user.login.maxAttempts", value, domain);
	}

	public int getLockoutMinutes(Domain domain)
	{
		return getIntPreference("user.login.lockoutPeriod", (DEFAULT_LOCKOUT_TIME), domain);
	}

	public void setLockoutMinutes(Domain domain, int value) throws Exception
	{
		getPreferenceMgr().setIntPreference("user.login.lockoutPeriod", value, domain);
	}

	public int getLoginAttemptResetTime(Domain domain)
	{
		return getIntPreference("user.login.loginAttemptResetTime", DEFAULT_LOGIN_ATTEMPT_RESET_TIME, domain);
	}

	public void setLoginAttemptResetTime(Domain domain, int value) throws Exception
	{
		getPreferenceMgr().setIntPreference("user.login.loginAttemptResetTime", value, domain);
	}

	private String getPasswordRegex(Domain domain)
	{
		return getStringPreference("user.password.expression", DEFAULT_PASSWORD_REGEX, domain);
	}

	private int getNumberOfPasswordsInHistory(Domain domain)
	{
		return getIntPreference("user.password.historySize", DEFAULT_PASSWORD_HISTORY_LENGTH, domain);
	}

	private int getMaxInactiveDays(Credentials credentials, Domain domain)
	{
		final int maxdays;
		if (credentials.isExternallyManaged() && !"support".equals(credentials.getLogin())) // login 'support' uses the regular limit
		{
			maxdays = getIntPreference("externaluser.maxInactiveDays", DEFAULT_EXTERNAL_USER_MAX_INACTIVE_DAYS, domain);
		} else {
			maxdays = getIntPreference("user.maxInactiveDays", DEFAULT_USER_MAX_INACTIVE_DAYS, domain);
		}
		return maxdays;
	}

	public int getMinPasswordLength(Domain domain)
	{
		return getIntPreference("user.minPasswordLength", DEFAULT_PASSWORD_MIN_LENGTH, domain);
	}

	public int getMinLoginLength(Domain domain)
	{
		return getIntPreference("user.minLoginLength", DEFAULT_LOGIN_MIN_LENGTH, domain);
	}

	public boolean getPasswordMustContainAlpha(Domain domain)
	{
		return getBooleanPreference("user.password.forceContainsAlpha", DEFAULT_PASSWORD_MUST_CONTAIN_ALPHA, domain);
	}

	public boolean getPasswordMustContainNumericCharacter(Domain domain)
	{
		return getBooleanPreference("user.password.forceContainsNumeric", DEFAULT_PASSWORD_MUST_CONTAIN_NUMBER, domain);
	}



	/**
	 * Any exception keeps the default and is logged; a null value returned by the preference
	 * manager is passed on as is.
	 */
	private String getStringPreference(String preferenceKey, String defaultValue, Domain domain)
	{
		String result = defaultValue;
		try
		{
			result = getPreferenceMgr().getStringPreference(preferenceKey, domain);
		}
		catch (Exception e)
		{
			logFatal("Could not get string-domain-preference '"+preferenceKey+"' for domain '"+domain.getDisplayName()+"'. Cause: "+e);
		}
		return result;
	}

	/**
	 * Any exception while looking up or reading keeps the default value and is logged at FATAL
	 * scope.
	 */
	private int getIntPreference(String preferenceKey, int defaultValue, Domain domain)
	{
		int result = defaultValue;
		try
		{
			result = getPreferenceMgr().getIntPreference(preferenceKey, domain);
		}
		catch (Exception e)
		{
			logFatal("Could not get int-domain-preference '"+preferenceKey+"' for domain '"+domain.getDisplayName()+"'. Cause: "+e);
		}
		return result;
	}

	/**
	 * Reads the value as text and accepts only true or false in any case. Anything else, including
	 * null, raises NotABooleanException, which is logged and keeps the default.
	 */
	private boolean getBooleanPreference(String preferenceKey, boolean defaultValue, Domain domain)
	{
		boolean result = defaultValue;

		String pref = null;

		try
		{
			pref = getPreferenceMgr().getStringPreference(preferenceKey, domain);
			result = getBooleanValueOfString(pref);
		}
		catch (Exception e)
		{
			logFatal("Domain preference '"+preferenceKey+"' must contain a boolean! (got: "+pref+"). Cause: "+e);
		}

		return result;
	}

	private boolean isPasswordSatisfyingRegex(String plainTextPassword, String regex)
	{
		try
		{
			// The expression is compiled again on every call.
			RE pwdRegEx = new RE(regex);

			return pwdRegEx.match(plainTextPassword);
		}
		catch(RESyntaxException e)
		{
			logFatal("Invalid password expression configured: "+regex);
		}

		// Reached only after a syntax error in the configured expression, so every password is
		// rejected until the preference is corrected.
		return false;
	}

	private boolean isPasswordContainingANumber(String plainTextPassword)
	{
		String pwd = null;
		if (plainTextPassword == null || (pwd = plainTextPassword.trim()).length() == 0)
		{
			return false;
		}

		return isStringContainingACharacterInRange(pwd, '0', '9');
	}

	private boolean isPasswordContainingAlpha(String plainTextPassword)
	{
		String pwd = null;
		if (plainTextPassword == null || (pwd = plainTextPassword.trim()).length() == 0)
		{
			return false;
		}

		return isStringContainingACharacterInRange(pwd, 'A', 'Z') || isStringContainingACharacterInRange(pwd, 'a', 'z');
	}

	/**
	 * Inclusive char range test that stops at the first hit; with '0' and '9', "abc7" matches at
	 * its fourth char.
	 */
	private boolean isStringContainingACharacterInRange(String str, char first, char last)
	{
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (first <= c && c <= last)
			{
				return true;
			}
		}

		return false;
	}

	private static class NotABooleanException extends Exception
	{
		private static final long serialVersionUID = 1234567L;
	}

	private static boolean getBooleanValueOfString(String pref) throws NotABooleanException
	{
		// only "true" and "false" (any case) are accepted
		if ( pref == null ||
				( ! ( "false".equalsIgnoreCase(pref) || "true".equalsIgnoreCase(pref) ) ) )
		{

			throw new NotABooleanException();
		}
		// Boolean.valueOf ignores case, so "TRUE" that passed the check above yields true.
		return Boolean.valueOf(pref);
	}

	private String encryptPasswordUsingMD5(String login, String password)
	{
		String encrypted = null;
		if (login != null && password != null)
		{
			// Hashes login and password joined by one space; login "ann" and password "pw1" hash
			// the text "ann pw1".
			encrypted = MD5.hash(login + ' ' + password);
		}
		return encrypted;
    }

    private String encryptPasswordUsingSCrypt(String login, String password)
    {
		String encrypted = null;

		if (login != null && password != null)
		{
			// Wraps the scrypt result with the "scrypt" prefix so isPasswordValid can tell it
			// apart from prefix-less MD5 values.
			PrefixedPassword prefixedPassword = new PrefixedPassword("scrypt", BCSCryptUtil.scrypt(password, 2048, 4, 1) );
			encrypted = prefixedPassword.toString();
		}
		return encrypted;
    }

	private void logFatal(String msg)
	{
		Logger.log(LogScope.FATAL, "core.security", this, "SECURITY: "+msg);
	}

	/**
	 * Adds the days to the date in calendar terms and returns true once that point is now or past.
	 * A date exactly 90 days back with 90 allowed days counts as old; zero days is true for any
	 * date not in the future.
	 */
	private boolean dateIsAtLeastGivenDaysOld(Date date, int days)
	{
		final GregorianCalendar startPlusDays = new GregorianCalendar();
		startPlusDays.setTime(date);
		startPlusDays.add(Calendar.DAY_OF_YEAR, days);

		return !startPlusDays.after(Calendar.getInstance());
	}

	/**
	 * Returns a calendar instance for the current date based on the database date time (not the app server).
	 */
	public GregorianCalendar getNow()
	{
		// Takes the time from the persistence layer; the other time checks in this class use the
		// local clock.
		final GregorianCalendar date = new GregorianCalendar();
		date.setTime(getJDBCQueryMgr().getPersistenceLayerDate());
		return date;
	}

	private PreferenceMgr getPreferenceMgr()
	{
		// Looked up again on every call rather than cached.
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}

	private JDBCQueryMgr getJDBCQueryMgr()
	{
		return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	}

}
