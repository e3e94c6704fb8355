/*
 * Resolves the string under UnitName to a unit domain through the domain manager and stores it
 * under Unit, taking the error exit when no unit has that name.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet find unit by given unit name.
 */
public class DetermineUnit extends Pipelet
{
	/** The unit name. */
	public static final String DN_UNIT = "Unit";

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary pipelineDict)
		throws SystemException, PipeletExecutionException
	{
		final String unitName = (String) pipelineDict.get("UnitName");

		// A missing name is treated as a broken pipeline and thrown, while an unknown name below
		// is a normal error exit.
		if (unitName == null)
		{
			throw new PipeletExecutionException("No form value '" + DN_UNIT + "' found in pipeline dictionary.");
		}

		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		final Domain domain = domainMgr.getUnitByName(unitName);

		// The failure is logged at error level, and nothing is put, so Unit keeps whatever the
		// dictionary held before this call.
		if (domain == null)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Could not find unit called '" + unitName + "'.");
			return PIPELET_ERROR;
		}

		pipelineDict.put(DN_UNIT, domain);

		return PIPELET_NEXT;
	}
}
