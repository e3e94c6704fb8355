/*
 * Persistent storefront URL entry mapping a key to a value within a domain, with a stored integer
 * type code, an optional position and an optional context ID. The static accessors are the ORM
 * attribute handles; the getters and setters read and write through them. Instances are built by
 * StorefrontURLPOFactory. The stored type code is turned back into a StorefrontURLType on demand,
 * and the same lookup decides whether an audit path is produced.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

@ORMClass(
		factoryClass = StorefrontURLPOFactory.class,
		audited = true)
public class StorefrontURLPO extends PersistentObjectPO
{
	@ORMAttribute(columnType = "VARCHAR(4000)", required = true, audited = true)
	static public AttributeAccessor<String> key;

	@ORMAttribute(columnType = "VARCHAR(512)", required = true, audited = true)
	static public AttributeAccessor<String> value;

	@ORMAttribute(required = true)
	static public AttributeAccessor<Integer> type;

	@ORMAttribute(audited = true)
	static public AttributeAccessor<Integer> position;

	@ORMAttribute(columnType = "VARCHAR(40)", audited = true)
	static public AttributeAccessor<String> contextID;

	public String getKey()
	{
		return key.safeGet(this);
	}

	public void setKey(String aValue)
	{
		key.set(this, aValue);
	}

	public String getValue()
	{
		return value.safeGet(this);
	}

	public void setValue(String aValue)
	{
		value.set(this, aValue);
	}

	public int getPosition()
	{
		return position.safeGet(this);
	}

	public void setPosition(Integer aValue)
	{
		position.set(this, aValue);
	}

	/**
	 * Reads through get rather than safeGet and returns the boxed Integer, unlike getPosition,
	 * which unboxes to int.
	 */
	public Integer getPositionObj()
	{
		return position.get(this);
	}

	public String getContextID()
	{
		return contextID.get(this);
	}

	public void setContextID(String aValue)
	{
		contextID.set(this, aValue);
	}

	public int getTypeCode()
	{
		return type.safeGet(this);
	}

	public StorefrontURLType getType()
	{
		// getByTypeCode scans the enum values and throws IllegalArgumentException for any code
		// other than 1, 2 or 3.
		return StorefrontURLType.getByTypeCode(getTypeCode());
	}

	@Override
	protected String createAuditID()
	{
		// For key "/shoes" and value "ViewCategory" this yields "/shoes - ViewCategory".
		return getKey() + " - " + getValue();
	}

	@Override
	protected List<AuditPath> createAuditPaths()
	{
		// Only pipeline-alias entries that belong to a domain get an audit path; category and
		// folder entries, and entries without a domain, return an empty list.
		if (getType() == StorefrontURLType.PIPELINE_ALIAS)
		{
			Domain d = getDomain();
			if (d != null)
			{
				String siteid = AuditUtils.getSiteName(d.getDomainName());
				// The path pairs fixed codes with the site name derived from the domain name, the
				// literal "Storefront" and this entry's audit ID.
				return AuditUtils.createAuditPath(1200, siteid,
						1800, "Storefront",
						1803, getAuditID());
			}
		}

		return AuditUtils.createEmptyAuditPathList();
	}
}
