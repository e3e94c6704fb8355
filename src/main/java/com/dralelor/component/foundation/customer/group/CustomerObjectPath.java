package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.component.foundation.rule.AttributePath;

import org.apache.commons.lang3.StringUtils;

/**
 * Class CustomerObjectPath.
 */
public class CustomerObjectPath extends AttributePath
{	

	/** The Constant TYPE_PREF_ADDR. */
	public static final String TYPE_PREF_ADDR = "preferredAddress";

	/** The Constant TYPE_ACTIVE_DATA. */
	public static final String TYPE_ACTIVE_DATA = "activeData";

	/** The Constant TYPE_PROFILE. */
	public static final String TYPE_PROFILE = "profile";

	/** The Constant TYPE_CUSTOMER. */
	public static final String TYPE_CUSTOMER = "customer";

	/** The Constant AddrBook. */
	private static final String AddrBook = "addressBook";

	/** The Constant RegisteredCustomerPath. */
	public static final String RegisteredCustomerPath = TYPE_CUSTOMER + '.' + "registered";

	/** The Constant CustomerGroupsPath. */
	public static final String CustomerGroupsPath = TYPE_CUSTOMER + '.' + "customerGroups";

	/** The Constant CustomerPathPrefix. */
	private static final String CustomerPathPrefix = TYPE_CUSTOMER + '.';

	/** The Constant ProfilePathPrefix. */
	private static final String ProfilePathPrefix = TYPE_CUSTOMER + '.' + TYPE_PROFILE + '.';

	/** The Constant ProfileCustomPathPrefix. */
	private static final String ProfileCustomPathPrefix = ProfilePathPrefix + "custom.";

	/** The Constant LoginPath. */
	public static final String LoginPath = ProfilePathPrefix + "login";

	/** The Constant AddrPath. */
	private static final String AddrPath = TYPE_CUSTOMER + '.' + AddrBook + '.' + TYPE_PREF_ADDR + '.';

	/** The Constant AddrCustomPath. */
	private static final String AddrCustomPath = AddrPath + "custom.";

	/** The Constant ActiveDataPath. */
	private static final String ActiveDataPath = TYPE_CUSTOMER + '.' + TYPE_ACTIVE_DATA + '.';

	/** The Constant ActiveDataCustomPath. */
	private static final String ActiveDataCustomPath = ActiveDataPath + "custom.";

	/**
	 * constructor is package private as the specific path should be created by using fromString.
	 * 
	 * @param objectPath
	 *            the object path
	 */
	CustomerObjectPath(String objectPath)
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
		{
			return this.getRawObjectPath() + " (unknown)";
		}

		// Customer-level paths have no attribute definition, so they get a fixed label instead of
		// the quoted attribute form below.
		if (TYPE_CUSTOMER.equals(getObjectType()))
		{
			if (RegisteredCustomerPath.equals(getRawObjectPath()))
			{
				return "registration status";
			}

			return TYPE_CUSTOMER;
		}

		StringBuffer result = new StringBuffer();

		if (TYPE_PREF_ADDR.equals(getObjectType()))
		{
			result.append("address attribute '");
		}
		else if (TYPE_ACTIVE_DATA.equals(getObjectType()))
		{
			result.append("active data attribute '");
		}
		else if (TYPE_PROFILE.equals(getObjectType()))
		{
			result.append("profile attribute '");
		}

		// Display name is preferred, then the definition ID, then the raw attribute name when no
		// definition was found.
		ObjectAttributeDefinition attributeDef = getObjectAttributeDef();
		if (attributeDef != null)
		{
			if (attributeDef.getDisplayName() != null)
			{
				result.append(attributeDef.getDisplayName());
			}
			else
			{
				result.append(attributeDef.getID());
			}
		}
		else
		{
			result.append(getAttribute());
		}
		result.append("'");

		return result.toString();
	}	

	/**
	 * Construct a CustomerObjectPath from an attribute expression string.
	 * 
	 * @param objectPath
	 *            the object path
	 * @param profileType
	 *            the profile type
	 * @param addressType
	 *            the address type
	 * @param activeDataType
	 *            the active data type
	 * 
	 * @return CustomerObjectPath with raw attribute expression set, and attribute type set if the
	 *         attribute could be detected, in any case raw attribute expression will be set but if
	 *         something is wrong with the attribute expression the error messages is not empty
	 */
	public static final CustomerObjectPath fromString(String objectPath, ObjectTypeDefinition profileType,
			ObjectTypeDefinition addressType, ObjectTypeDefinition activeDataType)
	{
		// The raw path is stored before any check, so even a rejected expression keeps its text
		// for error messages and getTextVersion.
		CustomerObjectPath p = new CustomerObjectPath(objectPath);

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

		// Each custom prefix is tested before its plain prefix because
		// "customer.addressBook.preferredAddress.custom.x" also starts with the plain one;
		// swapping the order would classify custom attributes as system attributes.
		if (objectPath.startsWith(AddrCustomPath))
		{
			p.setObjectType(TYPE_PREF_ADDR);
			p.setCustomAttributeFlag(true);
			p.setAttribute(extractAttribute(p, AddrCustomPath));
			p.setObjectAttributeDef(getObjectAttrDef(p, addressType));
			validateAttr(p);
		}
		else if (objectPath.startsWith(AddrPath))
		{
			p.setObjectType(TYPE_PREF_ADDR);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, AddrPath));
			p.setObjectAttributeDef(getObjectAttrDef(p, addressType));
			validateAttr(p);
		}
		else if (objectPath.startsWith(ProfileCustomPathPrefix))
		{
			p.setObjectType(TYPE_PROFILE);
			p.setCustomAttributeFlag(true);
			p.setAttribute(extractAttribute(p, ProfileCustomPathPrefix));
			p.setObjectAttributeDef(getObjectAttrDef(p, profileType));
			validateAttr(p);
		}
		else if (objectPath.startsWith(ProfilePathPrefix) && !objectPath.endsWith(AddrBook) && !objectPath.endsWith("custom"))
		{
			p.setObjectType(TYPE_PROFILE);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, ProfilePathPrefix));
			// The login attribute is typed directly and gets no attribute definition lookup, so
			// its text version shows the raw attribute name.
			if (objectPath.equals(LoginPath))
			{
				p.setAttributeType(MetaDataConstants.VALUE_TYPE_STRING);
			}
			else
			{
				p.setObjectAttributeDef(getObjectAttrDef(p, profileType));
			}
			validateAttr(p);
		}
		else if (objectPath.startsWith(ActiveDataCustomPath))
		{
			p.setObjectType(TYPE_ACTIVE_DATA);
			p.setCustomAttributeFlag(true);
			p.setAttribute(extractAttribute(p, ActiveDataCustomPath));
			p.setObjectAttributeDef(getObjectAttrDef(p, activeDataType));
			validateAttr(p);
		}
		else if (objectPath.startsWith(ActiveDataPath))
		{
			p.setObjectType(TYPE_ACTIVE_DATA);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, ActiveDataPath));
			p.setObjectAttributeDef(getObjectAttrDef(p, activeDataType));
			validateAttr(p);
		}
		else if (RegisteredCustomerPath.equals(objectPath) || CustomerGroupsPath.equals(objectPath))
		{
			p.setObjectType(TYPE_CUSTOMER);
			p.setCustomAttributeFlag(false);
			p.setAttribute(extractAttribute(p, CustomerPathPrefix));
			if (RegisteredCustomerPath.equals(objectPath))
			{
				p.setAttributeType(MetaDataConstants.VALUE_TYPE_BOOLEAN);
			}
			if (CustomerGroupsPath.equals(objectPath))
			{
				p.setAttributeType(MetaDataConstants.VALUE_TYPE_SET_OF_STRING);
			}
			validateAttr(p);
		}
		else
		{
			p.addError("The attribute denoted by attribute path '" + objectPath + "' is not supported!");
		}

		return p;
	}

	/**
	 * Check if the specified expression is a customer object path.
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return true, if is customer object path
	 */
	public static final boolean isCustomerObjectPath(String path)
	{
		// This is a plain prefix test after trimming, so "customers.x" also matches; fromString
		// does the exact classification.
		return StringUtils.trimToEmpty(path).startsWith(TYPE_CUSTOMER);
	}

	/**
	 * Validates the supplied customer attribute.
	 * 
	 * @param p
	 *            the p
	 */
	private static final void validateAttr(CustomerObjectPath p)
	{
		String attr = p.getAttribute();

		if (p.getAttribute() == null)
		{
			p.addError("No attribute detected in attribute path '" + p.getRawObjectPath() + "'!");
			return;
		}

		// A non-custom path ending in "custom" (such as "customer.activeData.custom") would
		// otherwise be taken as a system attribute named "custom".
		if (!p.isCustomAttribute() && "custom".equals(attr))
		{
			p.addError("Attribute path '" + p.getRawObjectPath() + "' not allowed!");
			return;
		}

		if (!p.isCustomAttribute())
		{
			if (TYPE_PREF_ADDR.equals(p.getObjectType()) && !"city".equals(attr) && !"postalCode".equals(attr)
					&& !"stateCode".equals(attr) && !"countryCode".equals(attr))
			{
				p.addError("Address attribute denoted by attribute path '" + p.getRawObjectPath() + "' is not supported!");
				return;
			}
			else if (TYPE_PROFILE.equals(p.getObjectType()) && !"creationDate".equals(attr) && !"birthday".equals(attr)
					&& !"nextBirthday".equals(attr) && !"gender".equals(attr) && !"salutation".equals(attr)
					&& !"preferredLocale".equals(attr) && !"lastLoginTime".equals(attr) && !"lastVisitTime".equals(attr)
					&& !"email".equals(attr) && !"login".equals(attr))
			{
				p.addError("Profile attribute denoted by attribute path '" + p.getRawObjectPath() + "' is not supported!");
				return;
			}
			else if (TYPE_CUSTOMER.equals(p.getObjectType()) && !RegisteredCustomerPath.equals(p.getRawObjectPath())
					&& !CustomerGroupsPath.equals(p.getRawObjectPath()))
			{
				p.addError("Customer attribute denoted by attribute path '" + p.getRawObjectPath() + "' is not supported!");
				return;
			}
		}

		// supported value type codes
		switch (p.getAttributeType())
		{
			case 1:
			case 2:
			case 3:
			case 6:
			case 8:
			case 11:
			case 12:
			case 21:
			case 22:
			case 23:
			case 31:
			case 33:
				break;
			default:
				if (p.getObjectAttributeDef() == null)
				{
					p.addError("Attribute '" + p.getRawObjectPath() + "' is unknown to the system.");
				}
				else
				{
					p.addError("Unsupported value type '"
							+ MetaDataConstants.getValueTypeNameByTypeCode(p.getAttributeType())
							+ "' denoted by object path '" + p.getRawObjectPath() + "'");
				}
		}
	}

	/**
	 * Gets the object attr def.
	 * 
	 * @param p
	 *            the p
	 * @param objTypeDef
	 *            the obj type def
	 * 
	 * @return the object attr def
	 */
	private static final ObjectAttributeDefinition getObjectAttrDef(CustomerObjectPath p, ObjectTypeDefinition objTypeDef)
	{

		// Custom and system attributes live in separate definition namespaces, so the flag set
		// before this call decides which lookup is used.
		if (p.isCustomAttribute())
		{
			return objTypeDef.getCustomAttributeDefinition(p.getAttribute());
		}

		return objTypeDef.getInternalAttributeDefinition(p.getAttribute());
	}
}
