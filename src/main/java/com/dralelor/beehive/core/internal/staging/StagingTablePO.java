/*
 * Persistent record of one staging table, mapped by the ORM annotations onto static accessors.
 * Each getter and setter passes this instance to the matching accessor. The integer flags default
 * to 1 and are turned into booleans by comparing with 1. The foreign key is stored as two strings
 * in TABLE(COL,...) form and read back as a ForeignKey. The stored live suffix picks the
 * destination suffix, "$1" or "$2". The table belongs to a staging group through stagingGroupID,
 * which is matched against the group's UUID.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.Iterator;
import java.util.List;

/**
 * New instances are built by StagingTablePOFactory, which sets the domain ID and table name before
 * postCreate.
 */
@ORMClass(factoryClass = StagingTablePOFactory.class)
public class StagingTablePO extends PersistentObjectPO implements StagingTable {

	/**
	 * Required, and limited to 30 characters by its column type.
	 */
	@ORMAttribute(columnType = "VARCHAR(30)", required = true)
	public static AttributeAccessor<String> tableName;

	/**
	 * Defaults to 1, which isDomainSpecific reads as true.
	 */
	@ORMAttribute(defaultValue = "1")
	public static AttributeAccessor<Integer> domainSpecificFlag;

	/**
	 * Defaults to 1, so a new record reads as read-only unless it is set otherwise.
	 */
	@ORMAttribute(defaultValue = "1")
	public static AttributeAccessor<Integer> readOnlyFlag;

	/**
	 * Source half of the foreign key in the form written by convertColumnList, for example
	 * "ORDERS(ID,SITE)". It has no ORMAttribute annotation, unlike the neighbouring fields.
	 */
	public static AttributeAccessor<String> foreignKeySource;
	/**
	 * Target half of the foreign key, in the same form as foreignKeySource; getForeignKey needs
	 * both halves set.
	 */
	public static AttributeAccessor<String> foreignKeyTarget;

	@ORMAttribute(columnType = "VARCHAR(30)")
	public static AttributeAccessor<String> columnNameOfDomainID;

	/**
	 * Holds the suffix of the live table; the default "$1" makes the destination suffix "$2".
	 */
	@ORMAttribute(columnType = "VARCHAR(2)", defaultValue = "$1")
	public static AttributeAccessor<String> liveTableNameSuffix;

	/**
	 * Holds the UUID of the owning group and is the source column of the stagingGroup relation
	 * below.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> stagingGroupID;
	/**
	 * To-one relation joined on stagingGroupID = UUID of the group; the group's stagingTables
	 * relation is its inverse.
	 */
	@ORMRelation(inverse = "stagingTables", foreignKey = @ORMForeignKey(source = "stagingGroupID", target = "UUID"))
	public static ToOneRelationAccessor<StagingGroupPO> stagingGroup;

	/**
	 *
	 * / overrides
	 *
	 */

	@Override
	public boolean isDomainSpecific() throws SystemException {
		// Only a flag of exactly 1 counts as true; 0 or any other value gives false.
		return 1 == this.getDomainSpecificFlag();
	}

	@Override
	public boolean isReadOnly() throws SystemException {
		// Same rule as isDomainSpecific: only 1 means read-only.
		return 1 == this.getReadOnlyFlag();
	}

	@Override
	public String getDestinationTableNameSuffix() throws SystemException {
		// The live suffix is read through LegacyUtils.safeGet before it is compared.
		String liveTableSuffix = LegacyUtils.safeGet(getLiveTableNameSuffix());
		// Only an exact "$1" gives "$2"; every other stored value, "$2" included, gives "$1".
		if (liveTableSuffix.equals("$1")) {
			return "$2";
		}
		return "$1";
	}

	@Override
	public ForeignKey getForeignKey() {
		// Both halves must be present, so a record with only one half set yields null and not a
		// partial key.
		if (getForeignKeySource() == null || getForeignKeyTarget() == null) {
			return null;
		}
		// The stored strings are passed whole, such as "ORDERS(ID,SITE)", together with the fixed
		// name "N/A"; they are not split back into table and columns.
		return new ForeignKey("N/A", LegacyUtils.safeGet(getForeignKeySource()), LegacyUtils.safeGet(getForeignKeyTarget()));
	}

	@Override
	public void setForeignKey(final ForeignKey foreignKey) {
		// A null argument returns early and leaves both stored strings unchanged, so it cannot
		// clear an existing key.
		if (foreignKey == null) {
			return;
		}

		setForeignKeySource(convertColumnList(foreignKey.getSourceTableName(), foreignKey.getSourceColumnNames()));
		setForeignKeyTarget(convertColumnList(foreignKey.getTargetTableName(), foreignKey.getTargetColumnNames()));
	}

	/**
	 * Upper-cases the table name and each column, and puts commas only between columns. For
	 * example, "orders" with ["id","site"] gives "ORDERS(ID,SITE)", and an empty list gives
	 * "ORDERS()".
	 */
	private String convertColumnList(String tableName, List<String> columnNames) {
		StringBuilder buf = new StringBuilder(tableName.toUpperCase());
		buf.append('(');
		for (Iterator<String> i = columnNames.iterator(); i.hasNext();) {
			buf.append(i.next().toString().toUpperCase());
			if (i.hasNext()) {
				buf.append(',');
			}
		}
		buf.append(')');
		return buf.toString();
	}

	@Override
	public String getTableName() {
		return tableName.get(this);
	}

	@Override
	public void setTableName(String value) {
		tableName.set(this, value);
	}

	@Override
	public int getDomainSpecificFlag() {
		// Returns a primitive int read through the accessor's safeGet, while
		// getDomainSpecificFlagObj returns the Integer from get.
		return domainSpecificFlag.safeGet(this);
	}

	@Override
	public void setDomainSpecificFlag(Integer value) {
		domainSpecificFlag.set(this, value);
	}

	public Integer getDomainSpecificFlagObj() {
		return domainSpecificFlag.get(this);
	}

	@Override
	public int getReadOnlyFlag() {
		// Returns a primitive int read through safeGet; getReadOnlyFlagObj returns the Integer
		// from get.
		return readOnlyFlag.safeGet(this);
	}

	@Override
	public void setReadOnlyFlag(Integer value) {
		readOnlyFlag.set(this, value);
	}

	public Integer getReadOnlyFlagObj() {
		return readOnlyFlag.get(this);
	}

	public String getForeignKeySource() {
		return foreignKeySource.get(this);
    }

	public void setForeignKeySource(String value) {
		foreignKeySource.set(this, value);
    }

	public String getForeignKeyTarget() {
		return foreignKeyTarget.get(this);
    }

	public void setForeignKeyTarget(String value) {
		foreignKeyTarget.set(this, value);
    }

	@Override
	public String getColumnNameOfDomainID() {
		return columnNameOfDomainID.get(this);
	}

	@Override
	public void setColumnNameOfDomainID(final String value) {
		columnNameOfDomainID.set(this, value);
	}

	@Override
	public String getLiveTableNameSuffix() {
		return liveTableNameSuffix.get(this);
	}

	@Override
	public void setLiveTableNameSuffix(String value) {
		liveTableNameSuffix.set(this, value);
	}

	@Override
	public String getStagingGroupID() {
		// stagingGroupID is static, so reaching it through this is the same as reaching it through
		// the class.
		return this.stagingGroupID.get(this);
	}

	public void setStagingGroupID(String groupID) {
		this.stagingGroupID.set(this, groupID);
	}

	@Override
	public StagingGroupPO getStagingGroup() {
		return stagingGroup.get(this);
	}

	public void setStagingGroup(final StagingGroupPO stagingGroup) {
		this.stagingGroup.set(this, stagingGroup);
	}
}
