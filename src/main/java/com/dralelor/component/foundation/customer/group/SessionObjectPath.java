package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.component.foundation.rule.AttributePath;

import org.apache.commons.lang3.StringUtils;

/**
 * Class SessionObjectPath.
 */
public class SessionObjectPath extends AttributePath
{
	
    /** The Constant TYPE_REFERRER. */
	public static final String TYPE_REFERRER = "referrer";
	
    /** The Constant TYPE_SESSION. */
	public static final String TYPE_SESSION = "session";	

	/** The Constant ReferrerURL. */
	public static final String ReferrerURL = "referrerURL";

	/** The Constant ReferrerHost. */
	public static final String ReferrerHost = "referrerHost";

	/** The Constant ReferrerKW. */
	public static final String ReferrerKW = "referrerKeywords";

	/** The Constant SourceCodeGroup. */
	public static final String SourceCodeGroup = "sourceCodeGroup";

	/** The Constant SessionPath. */
	public static final String SessionPath = TYPE_SESSION + '.';

	/** The Constant Authenticated. */
	public static final String Authenticated = "authenticated";

	/** The Constant SourceCodeGroupPath. */
	public static final String SourceCodeGroupPath = SessionPath + SourceCodeGroup;

    /** The Constant AgentUserAuthenticated. */
	public static final String AgentUserAuthenticated = "agentUserAuthenticated";

    /** The Constant AgentUserAuthenticatedPath. */
	public static final String AgentUserAuthenticatedPath = SessionPath + AgentUserAuthenticated;

	/** The Constant AuthenticatedPath. */
	public static final String AuthenticatedPath = SessionPath + Authenticated;

    /** The Constant SessionCurrencyPath. */
    public static final String SessionCurrencyPath = SessionPath + "currency";

	/** The Constant CustomAttrPath. */
	public static final String CustomAttrPath = SessionPath + "custom";

    /** The Constant CustomAttrPathDot. */
    public static final String CustomAttrPathDot = CustomAttrPath + '.';
		
	/** The Constant ReferrerPathPrefix. */
	static final String ReferrerPathPrefix = SessionPath + TYPE_REFERRER;
	

	/**
	 * constructor is package private as the specific path should be created by using fromString.
	 * 
	 * @param objectPath
	 *            the object path
	 */
	SessionObjectPath(String objectPath)
	{
		this.setRawObjectPath(objectPath);
	}


    /*
     * (non-Javadoc)
     * @see com.dralelor.component.foundation.rule.AttributePath#getTextVersion()
     */
    @Override
    public String getTextVersion()
    {
        if (!isValid())
            return this.getRawObjectPath() + " (unknown)";

        StringBuffer result = new StringBuffer();

        if (TYPE_REFERRER.equals(this.getObjectType()))
        {
            result.append("referrer ");
            // For "referrerHost" the suffix after "referrer" is lowercased, giving "referrer
            // host".
            result.append(StringUtils.substringAfter(this.getAttribute(), TYPE_REFERRER).toLowerCase());
        }
        else if (this.isCustomAttribute())
        {
            result.append("session custom attribute '");
            result.append(getAttribute());
            result.append("'");
        }
        else if (SourceCodeGroupPath.equals(this.getRawObjectPath()))
        {
            result.append("session source code group");
        }
        else if (AuthenticatedPath.equals(this.getRawObjectPath()))
        {
            result.append("session authentication state");
        }
        else if (AgentUserAuthenticatedPath.equals(this.getRawObjectPath()))
        {
            result.append("agent user authentication state");
        }
        else if (SessionCurrencyPath.equals(this.getRawObjectPath()))
        {
            result.append("session currency");
        }

        return result.toString();
    }

	/**
	 * Construct a SessionObjectPath from an attribute expression string.
	 * 
	 * @param objectPath
	 *            the object path
	 * 
	 * @return SessionObjectPath with raw attribute expression set, and attribute type set if the
	 *         attribute could be detected, in any case raw attribute expression will be set but if
	 *         something is wrong with the attribute expression the error messages is not empty
	 */
	public static final SessionObjectPath fromString(String objectPath)
	{
		SessionObjectPath p = new SessionObjectPath(objectPath);

		if (objectPath == null)
		{
			p.addError("No attribute expression set!");
			return p;
		}

		if (StringUtils.isEmpty(objectPath))
		{
			p.addError("Attribute expression is empty!");
			return p;
		}

		// This prefix has no trailing dot, so "session.referrerURL" matches and unknown names like
		// "session.referrerFoo" are caught by validation.
		if (objectPath.startsWith(ReferrerPathPrefix))
		{
			p.setObjectType(TYPE_REFERRER);
			p.setCustomAttributeFlag(false);
			// The attribute keeps the "referrer" prefix, e.g. "session.referrerURL" yields
			// "referrerURL", which is what validateAttr compares against.
			p.setAttribute(StringUtils.substringAfter(objectPath, SessionPath));
			p.setAttributeType(MetaDataConstants.VALUE_TYPE_STRING);
			validateAttr(p);
		}
		else if (objectPath.startsWith(CustomAttrPathDot))
		{
			p.setObjectType(TYPE_SESSION);
			p.setCustomAttributeFlag(true);
			p.setAttribute(extractAttribute(p, CustomAttrPathDot));
			validateAttr(p);
		}
		else if (SourceCodeGroupPath.equals(objectPath) || AuthenticatedPath.equals(objectPath) || 
				AgentUserAuthenticatedPath.equals(objectPath) || SessionCurrencyPath.equals(objectPath))
		{
			p.setObjectType(TYPE_SESSION);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, SessionPath));
			validateAttr(p);
			// The type is set only for valid paths; source code group and currency get one code,
			// the two authentication flags another.
			if (p.isValid())
			{
				if (SourceCodeGroupPath.equals(objectPath) || SessionCurrencyPath.equals(objectPath))
					p.setAttributeType(MetaDataConstants.VALUE_TYPE_STRING);
				else
					p.setAttributeType(MetaDataConstants.VALUE_TYPE_BOOLEAN);
			}
		}
		else
		{
			p.addError("The attribute denoted by attribute path '" + objectPath + "' is not supported!");
		}

		return p;
	}

	/**
	 * Check if the specified expression is a session attribute. This is prefix 
	 * matching for session attributes, which may actually be nested, but that's ok. 
	 * <p>
	 * Example matches: session.foo, session.custom.bar<br>
	 * Example non-matches: sessionbar, foo.session
	 * </p>
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is session attribute
	 */
	public static final boolean isSessionAttribute(String path)
	{
		return StringUtils.trimToEmpty(path).startsWith(SessionPath);
	}

	/**
	 * Check if the specified expression is a session custom attribute. This is prefix 
	 * matching for custom session attributes, which may actually be nested (as in session.custom.a.b), 
	 * but that's ok.
	 * <p>
	 * Example matches: session.custom.foo<br>
	 * Example non-matches: session.foo, session.custom, session.customate, session.xcustom, foo.session.custom, etc.
	 * </p>
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is session custom attribute
	 */
	public static final boolean isSessionCustomAttribute(String path)
	{
		// The trailing dot keeps "session.custom" and "session.customate" from matching.
		return StringUtils.trimToEmpty(path).startsWith(CustomAttrPathDot);
	}

	/**
	 * Validate session attributes.
	 * 
	 * @param p
	 *            the p
	 */
	private static final void validateAttr(SessionObjectPath p)
	{
		String attr = p.getAttribute();

		if (attr == null)
		{
			p.addError("No attribute detected in attribute path '" + p.getRawObjectPath() + "'!");
			return;
		}

		if (TYPE_REFERRER.equals(p.getObjectType()))
		{
			if (!ReferrerURL.equals(attr) && !ReferrerHost.equals(attr) && !ReferrerKW.equals(attr))
				p.addError("Session referrer attribute denoted by attribute path '" + p.getRawObjectPath() + "' not supported!");
		}
		else if (p.isCustomAttribute())
		{
			// Guards the custom attribute against being the literal name "custom".
			if ("custom".equals(attr))
				p.addError("Session custom attribute denoted by attribute path '" + p.getRawObjectPath() + "' not supported!");
		}
		else if (!SourceCodeGroupPath.equals(p.getRawObjectPath()) && !AuthenticatedPath.equals(p.getRawObjectPath()) && 
				!AgentUserAuthenticatedPath.equals(p.getRawObjectPath()) && !SessionCurrencyPath.equals(p.getRawObjectPath()))
			p.addError("Session attribute denoted by attribute path '" + p.getRawObjectPath() + "' not supported!");
	}

}
