/*
 * Persistent named setting row holding a name, an optional string value and a type code, tied to a
 * domain through the inherited domain ID. StorefrontURLSettingPOFactory creates these rows, and
 * StorefrontURLSettingMgr reads and updates them. For auditing, the name serves as the audit ID,
 * and an audit path is built only when the row has a domain.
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
		factoryClass = StorefrontURLSettingPOFactory.class,
		audited = true)
public class StorefrontURLSettingPO extends PersistentObjectPO
{
	@ORMAttribute(columnType = "VARCHAR(100)", required = true, audited = true)
	public static AttributeAccessor<String> name;

	/**
	 * Not required, so a row may exist with no value.
	 */
	@ORMAttribute(audited = true)
	public static AttributeAccessor<String> value;

	@ORMAttribute(required = true)
	public static AttributeAccessor<Integer> type;

	public StorefrontURLSettingPO()
	{
		super();
	}

	public String getName()
	{
		return name.get(this);
	}

	public Integer getType()
	{
		return type.get(this);
	}

	public String getValue()
	{
		return value.get(this);
	}

	public void setValue(String aValue)
	{
		value.set(this, aValue);
	}

	@Override
	protected String createAuditID()
	{
		// The audit ID is just the setting name, such as "FolderTrailingSlash", with no value
		// included.
		return getName();
	}

	@Override
	protected List<AuditPath> createAuditPaths()
	{
		// Without a domain no site name can be derived, so an empty path list is returned.
		Domain d = getDomain();
		if (d != null)
		{
			String siteid = AuditUtils.getSiteName(d.getDomainName());
			return AuditUtils.createAuditPath(1200, siteid,
					1800, "Storefront",
					1801, getAuditID());
		}
		else
		{
			return AuditUtils.createEmptyAuditPathList();
		}
	}
}
