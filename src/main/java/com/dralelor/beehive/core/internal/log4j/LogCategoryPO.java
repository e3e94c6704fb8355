package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

@ORMClass(factoryClass = LogCategoryPOFactory.class)
public class LogCategoryPO extends PersistentObjectPO
{
	/**
	 * Holds the owning configuration's UUID, matching the foreign key of the relation below.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)", required = true)
	public static AttributeAccessor<String> logConfigID;

	@ORMAttribute(required = true)
	public static AttributeAccessor<String> id;

	/**
	 * Stored as text and parsed by the handler, so any unknown value falls back to that parser's
	 * default.
	 */
	@ORMAttribute(columnType = "VARCHAR(16)", required = true, defaultValue = "ERROR")
	public static AttributeAccessor<String> logLevel;

	/**
	 * New categories start disabled and do nothing until enabled.
	 */
	@ORMAttribute(defaultValue = "false")
	public static AttributeAccessor<Boolean> enabledFlag;

	@ORMRelation(inverse = "logCategoryPOs", foreignKey = @ORMForeignKey(source = "logConfigID", target = "UUID"), required = true)
	public static ToOneRelationAccessor<LogConfigPO> logConfigPO;

	/*
	 * @see com.dralelor.beehive.core.capi.domain.PersistentObjectPO#onChange()
	 */
	@Override
	public void onChange()
	{
		// Touching the parent marks the configuration changed whenever any of its categories
		// changes.
		super.onChange();

		getLogConfigPO().touch();
	}

	/**
	 * Gets the object attribute method.
	 * 
	 * @return the logConfigID
	 */
	public String getLogConfigID()
	{
		return logConfigID.get(this);
	}

	/**
	 * Sets the object attribute method.
	 * 
	 * @param aValue
	 *            the aValue to set
	 */
	public void setLogConfigID(String aValue)
	{
		logConfigID.set(this, aValue);
	}

	/**
	 * Gets the object attribute method.
	 * 
	 * @return the logCategoryID
	 */
	public String getId()
	{
		return id.get(this);
	}

	/**
	 * Sets the object attribute method.
	 * 
	 * @param aValue
	 *            the aValue to set
	 */
	public void setId(String aValue)
	{
		id.set(this, aValue);
	}

	/**
	 * Gets the object attribute method.
	 * 
	 * @return the logLevel
	 */
	public String getLogLevel()
	{
		return logLevel.get(this);
	}

	/**
	 * Sets the object attribute method.
	 * 
	 * @param aValue
	 *            the aValue to set
	 */
	public void setLogLevel(String aValue)
	{
		logLevel.set(this, aValue);
	}

	/**
	 * Gets the object attribute method.
	 * 
	 * @return the isEnabled
	 */
	public boolean isEnabled()
	{
		// Unboxed straight from the attribute, so a missing stored value would fail here rather
		// than read as false.
		return enabledFlag.get(this);
	}

	/**
	 * Sets the object attribute method.
	 * 
	 * @param aFlag
	 *            the aFlag to set
	 */
	public void setEnabled(boolean aFlag)
	{
		enabledFlag.set(this, aFlag);
	}

	/**
	 * Gets the logConfigPO.
	 * 
	 * @return the logConfigPO
	 */
	public LogConfigPO getLogConfigPO()
	{
		return logConfigPO.get(this);
	}

	/**
	 * Sets the logConfigPO.
	 * 
	 * @param instance
	 *            the logConfigPO to set
	 */
	public void setLogConfigPO(LogConfigPO instance)
	{
		logConfigPO.set(this, instance);
	}
}
