package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

public interface StagingTable
	extends StagingEntity, StagingTableConstants
{

	/**
	 * Returns the destination staging table name suffix that will be used for
	 * this table.
	 *
	 * @return the destination staging table name suffix
	 */
	String getDestinationTableNameSuffix() throws SystemException;
	
	/**
	 * Based on the flag values in StagingTableConstants: DOMAIN_SPECIFIC 1 and GLOBAL 0.
	 */
	boolean isDomainSpecific();

	/**
	 * Based on the flag values in StagingTableConstants: READ_ONLY 1 and NON_READ_ONLY 0.
	 */
	boolean isReadOnly();
	
	ForeignKey getForeignKey();

	void setForeignKey( ForeignKey aForeignKey );

	String getTableName();

	void setTableName( String aTableName );

	int getDomainSpecificFlag();

	/**
	 * Takes a boxed Integer while the getter returns int, so the value is expected to be one of
	 * the DOMAIN_SPECIFIC or GLOBAL flags.
	 */
	void setDomainSpecificFlag( Integer aDomainSpecific );

	int getReadOnlyFlag();

	/**
	 * Expected to be one of the READ_ONLY or NON_READ_ONLY flags.
	 */
	void setReadOnlyFlag( Integer aReadOnlyFlag );

	String getColumnNameOfDomainID();

	void setColumnNameOfDomainID( String aColumnNameOfDomainID );

	String getLiveTableNameSuffix();

	void setLiveTableNameSuffix( String aLiveTableNameSuffix );

}
