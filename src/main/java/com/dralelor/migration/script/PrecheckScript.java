/*
 * Runs an ordered list of conditions against a JDBC connection, logging each result and returning
 * them in the same order. EMPTY holds no conditions; every condition is evaluated, even after an
 * earlier one fails.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;

import java.sql.Connection;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PrecheckScript {
	private final Logger log = KernelLogger.getMigrationLog(getClass());
	public final static PrecheckScript EMPTY = new PrecheckScript(new Condition[0]);
	Condition[] conditions;
	
	PrecheckScript(Condition[] cond) {
		conditions = cond;
	}

	public ConditionResult[] exec(Connection con) 
	{
		ArrayList<ConditionResult> results = new ArrayList<ConditionResult>();
		for (Condition c : conditions)
		{
			ConditionResult r = c.validate(con);
			log.info(r.toString());
			results.add(r);
		}
		return results.toArray(new ConditionResult[results.size()]);
	}
}
