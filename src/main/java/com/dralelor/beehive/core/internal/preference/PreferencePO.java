/*
 * Persists one preference value for one domain, keyed by the domain UUID and the preference name.
 * It keeps separate integer, double and string columns for the default value and for development
 * and staging. The typed getters first ask PreferenceMgr for the definition. An instance-specific
 * definition hands the read back to the manager with an InstanceType; any other definition is
 * checked against its value type code and answered from the base column. Every change drops the
 * manager's cache, and create, update and delete events go to the audit log under a path chosen
 * from the domain's type.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Date;
import java.util.List;

/**
 * A preference value stored for a domain.
 * Its primary key consists of the domain ID and the preference name.
 */
@ORMClass(
	primaryKeyClass=PreferencePOKey.class,
	factoryClass=PreferencePOFactory.class,
	audited=true
)
public class PreferencePO extends ORMObject implements Preference
{
	/**
	 * The 28-character column matches the limit documented on
	 * PreferencePOFactory.getObjectsByDomainID. Together with preferenceName it forms the primary
	 * key that PreferencePOKey carries.
	 */
	@ORMAttribute(columnType="VARCHAR(28)", primaryKey=true, required=true)
	public static AttributeAccessor<String> domainID;

	/**
	 * Audited under the ID name and also returned by createAuditID, so audit entries are labelled
	 * by the preference name.
	 */
	@ORMAttribute(primaryKey=true, required=true, audited=true, auditID="name")
	public static AttributeAccessor<String> preferenceName;

	//value of preference
	@ORMAttribute(audited=true, auditID="value")
	public static AttributeAccessor<Integer> intValue;
	
	/**
	 * All three base columns share the audit ID value, so the audit trail reports them as one
	 * logical value whichever typed column holds the data. The development and staging sets follow
	 * the same pattern with their own IDs.
	 */
	@ORMAttribute(audited=true, auditID="value")
	public static AttributeAccessor<Double> doubleValue;
	
	@ORMAttribute(columnType="VARCHAR(4000)", audited=true, auditID="value")
	public static AttributeAccessor<String> stringValue;
	
	//value of preference on DEVELOPMENT
	@ORMAttribute(audited=true, auditID="value-development")
	public static AttributeAccessor<Integer> intValueDev;
	
	@ORMAttribute(audited=true, auditID="value-development")
	public static AttributeAccessor<Double> doubleValueDev;
	
	@ORMAttribute(columnType="VARCHAR(4000)", audited=true, auditID="value-development")
	public static AttributeAccessor<String> stringValueDev;
	
	//value of preference on STAGING
	@ORMAttribute(audited=true, auditID="value-staging")
	public static AttributeAccessor<Integer> intValueStaging;
	
	@ORMAttribute(audited=true, auditID="value-staging")
	public static AttributeAccessor<Double> doubleValueStaging;
	
	@ORMAttribute(columnType="VARCHAR(4000)", audited=true, auditID="value-staging")
	public static AttributeAccessor<String> stringValueStaging;


	@ORMAttribute(oca=true)
	public static AttributeAccessor<Integer> oca;

	@ORMAttribute(lastModified=true)
	public static AttributeAccessor<Date> lastModified;
	
	/**
	 * Required to-one link to the owning domain through domainID. PreferencePOFactory.create sets
	 * this relation rather than domainID, and getDomain and createAuditPaths read through it.
	 */
	@ORMRelation(inverse="preferencePOs",
			required=true,
			foreignKey=@ORMForeignKey(source="domainID", target="UUID")
		)
	public static ToOneRelationAccessor<DomainPO> domainPO;

	/**
	 * Identifies the audited object by preference name only; the domain shows up instead in the
	 * path built by createAuditPaths.
	 */
	protected String createAuditID()
	{
		return getPreferenceName();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.orm.capi.common.ORMObject#onChange()
	 */
	@Override
	public void onChange()
	{
		// Invalidates the manager's cache before the ORM layer handles the change, so values the
		// manager has cached are not returned after this object changes.
		getPreferenceMgr().invalidateCache();

		super.onChange();
	}

	protected List<AuditPath> createAuditPaths()
	{
		// AuditUtils classifies the domain name. Customer-list and site domains are filed under
		// the site name extracted from it, and organization domains under a fixed Sites path. A
		// missing domain, a null name or any other domain type falls through to an empty path
		// list.
		Domain d = getDomain();
		if (d != null)
		{
			String id = d.getDomainName();
			if (id != null)
			{
				switch (AuditUtils.getDomainType(id))
				{
				case CUSTOMERLIST:
					id = AuditUtils.getSiteName(id);
					return AuditUtils.createAuditPathsKeepNamespace(this,
							AuditUtils.createAuditPath(1000, "Sites", 4110, id));

				case ORGANIZATION:
					return AuditUtils.createAuditPathsKeepNamespace(this,
							AuditUtils.createAuditPath(1000, "Sites", 1000, "Sites"));

					//site preference
				case SITE:
					id = AuditUtils.getSiteName(id);
					return AuditUtils.createAuditPathsKeepNamespace(this,
							AuditUtils.createAuditPath(1200, id, 1001, id));
				default:
					break;
				}
			}
		}
		return AuditUtils.createEmptyAuditPathList();
	}

	/**
	 * Indicates whether this {@link Preference} value is of type integer (value type 1).
	 * 
	 * @return {@code true} if this {@link Preference} is of type integer, otherwise {@code false}.
	 */
	@Override
	public boolean isOfTypeInt()
	{
		// Each type check fetches the definition through the manager and so throws SystemException
		// when the name has no definition. The type codes are 1 for int, 2 for double and 3 for
		// string.
		return (getPreferenceDefinition().getValueType() == 1);
	}

	/**
	 * Indicates whether this {@link Preference} is of type double (value type 2).
	 * 
	 * @return {@code true} if this {@link Preference} is of type double, otherwise {@code false}.
	 */
	@Override
	public boolean isOfTypeDouble()
	{
		return (getPreferenceDefinition().getValueType() == 2);
	}
	
	/**
	 * Indicates whether this {@link Preference} value is of type string (value type 3).
	 * 
	 * @return {@code true} if this {@link Preference} is of type string, otherwise {@code false}.
	 */
	@Override
	public boolean isOfTypeString()
	{
		return (getPreferenceDefinition().getValueType() == 3);
	}
	
	/**
	 * The primitive setters box the value and delegate to the object overloads, which write the
	 * ORM attribute.
	 */
	public void setDoubleValue(double aValue)
	{
		setDoubleValue(new Double(aValue));
	}
	
	public void setDoubleValueDev(double aValue)
	{
		setDoubleValueDev(new Double(aValue));
	}
	
	public void setDoubleValueStaging(double aValue)
	{
		setDoubleValueStaging(new Double(aValue));
	}
	
	public void setIntValue(int aValue)
	{
		setIntValue(new Integer(aValue));
	}
	
	public void setIntValueDev(int aValue)
	{
		setIntValueDev(new Integer(aValue));
	}
	
	public void setIntValueStaging(int aValue)
	{
		setIntValueStaging(new Integer(aValue));
	}
	
	/**
	 * @return the {@link PreferenceDefinition} of this class.
	 * @throws SystemException if no {@link PreferenceDefinition} was found.
	 */
	@Override
	public PreferenceDefinition getPreferenceDefinition() throws SystemException
	{
		// The manager is looked up by name on every call, and the definition is keyed by
		// preference name alone, not by domain.
		return getPreferenceMgr().getPreferenceDefinition(getPreferenceName());
	}
	
	@Override
	public int getIntegerPreference(InstanceType instanceType) throws ValueTypeViolationException
	{
		// Instance-specific preferences are resolved by the manager for the given instance type,
		// and that path skips the integer check below. For all other preferences only the base
		// intValue column is read here, never the development or staging one.
		if (getPreferenceDefinition().isInstanceSpecific())
		{
			return getPreferenceMgr().getIntPreference(this, instanceType);
		}
		
		if (!isOfTypeInt())
		{
			// A definition of another value type is rejected with ValueTypeViolationException
			// naming the preference.
			throw new ValueTypeViolationException("Preference " + getPreferenceName() + " is not an integer preference!");
		}

		return getIntValue();
	}
	
	@Override
	public int getIntegerPreference() throws ValueTypeViolationException
	{
		// Uses the instance type of the running server; the no-argument double and string
		// overloads do the same.
		return getIntegerPreference(ServerEnvironment.getInstance().getInstanceType());
	}
	
	@Override
	public double getDoublePreference(InstanceType instanceType) throws ValueTypeViolationException
	{
		// Same order as getIntegerPreference: delegate if instance-specific, then check for the
		// double type, then read the base doubleValue column.
		if (getPreferenceDefinition().isInstanceSpecific())
		{
			return getPreferenceMgr().getDoublePreference(this, instanceType);
		}
		
		if (!isOfTypeDouble())
		{
			throw new ValueTypeViolationException("Preference " + getPreferenceName() + " is not a double preference!");
		}

		return getDoubleValue();
	}
	
	@Override
	public double getDoublePreference() throws ValueTypeViolationException
	{
		return getDoublePreference(ServerEnvironment.getInstance().getInstanceType());
	}
	
	@Override
	public String getStringPreference(InstanceType instanceType) throws ValueTypeViolationException
	{
		if (getPreferenceDefinition().isInstanceSpecific())
		{
			return getPreferenceMgr().getStringPreference(this, instanceType);
		}
		
		if (!isOfTypeString())
		{
			throw new ValueTypeViolationException("Preference " + getPreferenceName() + " is not a string preference!");
		}

		// The int and double getters use the accessor's safeGet. This one reads the string column
		// with get and passes the result through LegacyUtils.safeGet.
		return LegacyUtils.safeGet(getStringValue());
	}
	
	@Override
	public String getStringPreference() throws ValueTypeViolationException
	{
		return getStringPreference(ServerEnvironment.getInstance().getInstanceType());
	}
	
	@Override
	public Domain getDomain()
	{
		// Returns the DomainPO from the domainPO relation as the Domain interface.
		return getDomainPO();
	}

	private PreferenceMgr getPreferenceMgr()
	{
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}

	public void auditNew(AuditRecords records)
	{
		// Each audit hook logs its matching AuditAction together with the records passed in by the
		// ORM layer.
		Logger.logAuditEvent(this, AuditAction.CREATE, records);
	}

	public void auditUpdate(AuditRecords records)
	{
		Logger.logAuditEvent(this, AuditAction.UPDATE, records);
	}

	/**
	 * @see com.dralelor.beehive.orm.capi.common.ORMObject#auditDelete(com.dralelor.beehive.orm.capi.audit.AuditRecords)
	 */
	@Override
	public void auditDelete(AuditRecords records)
	{
		Logger.logAuditEvent(this, AuditAction.DELETE, records);
	}

	@Override
	public String getDomainID()
	{
		return domainID.get(this);
	}

	@Override
	public String getPreferenceName()
	{
		return preferenceName.get(this);
	}

	@Override
	public int getIntValue()
	{
		// The int and double getters for the base, development and staging columns come in pairs.
		// The primitive form uses safeGet, and the Obj form returns the boxed result of get.
		return intValue.safeGet(this);
	}
	public void setIntValue(Integer aValue)
	{
		intValue.set(this, aValue);
	}
	@Override
	public Integer getIntValueObj()
	{
		return intValue.get(this);
	}

	@Override
	public double getDoubleValue()
	{
		return doubleValue.safeGet(this);
	}
	
	public void setDoubleValue(Double aValue)
	{
		doubleValue.set(this, aValue);
	}
	
	@Override
	public Double getDoubleValueObj()
	{
		return doubleValue.get(this);
	}
	
	@Override
	public String getStringValue()
	{
		// String columns have a single getter that returns the result of get directly.
		return stringValue.get(this);
	}
	public void setStringValue(String aValue)
	{
		stringValue.set(this, aValue);
	}

	
	@Override
	public int getIntValueDev()
	{
		return intValueDev.safeGet(this);
	}
	public void setIntValueDev(Integer aValue)
	{
		intValueDev.set(this, aValue);
	}
	@Override
	public Integer getIntValueDevObj()
	{
		return intValueDev.get(this);
	}

	@Override
	public double getDoubleValueDev()
	{
		return doubleValueDev.safeGet(this);
	}
	
	public void setDoubleValueDev(Double aValue)
	{
		doubleValueDev.set(this, aValue);
	}
	
	@Override
	public Double getDoubleValueDevObj()
	{
		return doubleValueDev.get(this);
	}
	
	@Override
	public String getStringValueDev()
	{
		return stringValueDev.get(this);
	}
	
	public void setStringValueDev(String aValue)
	{
		stringValueDev.set(this, aValue);
	}

	@Override
	public int getIntValueStaging()
	{
		return intValueStaging.safeGet(this);
	}
	
	public void setIntValueStaging(Integer aValue)
	{
		intValueStaging.set(this, aValue);
	}
	
	@Override
	public Integer getIntValueStagingObj()
	{
		return intValueStaging.get(this);
	}

	@Override
	public double getDoubleValueStaging()
	{
		return doubleValueStaging.safeGet(this);
	}
	
	
	public void setDoubleValueStaging(Double aValue)
	{
		doubleValueStaging.set(this, aValue);
	}
	
	@Override
	public Double getDoubleValueStagingObj()
	{
		return doubleValueStaging.get(this);
	}

	@Override
	public String getStringValueStaging()
	{
		return stringValueStaging.get(this);
	}
	
	public void setStringValueStaging(String aValue)
	{
		stringValueStaging.set(this, aValue);
	}

	public int getOca()
	{
		// Unboxes the stored Integer, so a null oca value would throw NullPointerException here.
		return oca.get(this);
	}
	
	public Date getLastModified()
	{
		return lastModified.get(this);
	}
	public void setLastModified(Date aValue)
	{
		lastModified.set(this, aValue);
	}
	
	public DomainPO getDomainPO()
	{
		// Reads the required domain relation that PreferencePOFactory.create sets when the object
		// is made.
		return domainPO.get(this);
	}
	
}
