package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The ForeignKeyConstraintHandler class is responsible for disabling/enabling foreign key constraints.
 * 
 */
public class ForeignKeyConstraintHandler implements Serializable {
	
	/** Serial version UID */
	private static final long serialVersionUID = 3773429943597313155L;
	
	/** Preference name used to turn the preferences on/off */
	public static final String FOREIGN_KEYS_ENABLED = "ForeignKeysEnabled";
	
	/** Name of the staging group to enable/disable invalid type definition foreign key constraints */
	public static final String DEFINITION_STAGING_GROUP = "ObjectTypeDefinition";
	
	/** Database call for enabling the foreign key constraints */
	private static final String ENABLE_CONSTRAINT_CALL = "constraints.enable_constraints(?)";
	
	/** Database call for disabling the foreign key constraints */
	private static final String DISABLE_CONSTRAINT_CALL = "constraints.disable_constraints(?)";
	
	/** SQL statement for getting the number of enabled constraints for a table */
	private static final String STMT_ENABLED_CONSTRAINT_COUNT = "SELECT constraints.getEnabledConstraintCount(?) AS GroupCount, 1 FROM DUAL";

	
	/**
	 * Disables all the foreign key constraints for all the tables contained in
	 * the StagingGroups associated to the specified StagingContext.
	 * 
	 * @param context	the staging context associated to the current staging operation.
	 * @throws StagingProcessException if there is any error disabling the foreign_key constraints. 
	 */
	public void disableConstraints(StagingContext context) throws StagingProcessException {
		try {
			Set<String> stagingGroups = getStagingGroups(context);
			
			// The banner is logged only when at least one group will be examined.
			if (stagingGroups.size() > 0) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2848");
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
			}
			
			for (String groupname : stagingGroups) {
				// A group whose enabled constraint count is zero is skipped, so nothing is
				// disabled twice.
				if (disableConstraints(groupname)) {
					StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(DISABLE_CONSTRAINT_CALL, new Object[] {groupname});
							
					// process the result
					result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2849");
					
					if (result.isSuccess()) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2850", groupname, new Long(result.getDuration()));
					} else {
						// Stops at the first failing group; groups handled earlier stay disabled.
						throw new StagingProcessException("ISH-CORE-2731", "Could not disable constraints for StagingGroup " + groupname);
					}
				} else {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2851", groupname);
				}
			}
			
		} catch (Exception ex) {
			// Rethrows the group failure unchanged so its message is kept, and wraps everything
			// else with the same code.
			if (ex instanceof StagingProcessException) {
				throw (StagingProcessException)ex;
			} else {
				throw new StagingProcessException("ISH-CORE-2731", ex);
			}
		}
	}
	
	/**
	 * Enables all the foreign key constraints for all the tables contained in
	 * the StagingGroups associated to the specified StagingContext.
	 * 
	 * @param context	the staging context associated to the current staging operation.
	 * @throws StagingProcessException if there is any error enabling the foreign_key constraints. 
	 */
	public void enableConstraints(StagingContext context) throws StagingProcessException {
		// Constraints are re-enabled only when the system preference is exactly 1; otherwise they
		// stay disabled after staging.
		if (enableConstraints()) {
			try {
				Set<String> stagingGroups = getStagingGroups(context);
				
				if (stagingGroups.size() > 0) {
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2852");
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
				}
				
				// Every group is enabled, including ones that disableConstraints skipped because
				// their count was already zero.
				for (String groupname : stagingGroups) {
					StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(ENABLE_CONSTRAINT_CALL, new Object[] {groupname});
	
					// process the result
					result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2853");
					
					if (result.isSuccess()) {
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2854", groupname, new Long(result.getDuration()));
					} else {
						throw new StagingProcessException("ISH-CORE-2732", "Could not enable constraints for StagingGroup " + groupname);
					}				
				}
			} catch (Exception e) {
				if (e instanceof StagingProcessException) {
					throw (StagingProcessException)e;
				} else {
					throw new StagingProcessException("ISH-CORE-2732", e);
				}
			}
		}		
	}
	
	/**
	 * Compiles invalid database objects.
	 * 
	 * @param context	the staging context associated to the current staging operation.
	 * @throws StagingProcessException if there is an error compiling invalid database objects. 
	 */
	public void compileDatabaseObjects(StagingContext context) throws StagingProcessException {
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2856");
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");

		// A false result becomes an exception without a message code, unlike the other failures in
		// this class.
		if (!getStagingProcessMgr().compileInvalidObjets()) {
			throw new StagingProcessException("Could not compile invalid database objects");
		}
	}
	
	/**
	 * Returns true when the foreign key constraits needs to be disabled for the table group 
	 * specified by the given id.
	 * 
	 * @param stagingGroup	the StagingGroup ID to query
	 * @return Returns true when the foreign key constraits needs to be disabled
	 * @throws SynchronizationException	Thrown when the call is not successful.
	 */
	private boolean disableConstraints(String stagingGroup) throws SynchronizationException {
		try {
			Object[] params = {stagingGroup};
			JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(STMT_ENABLED_CONSTRAINT_COUNT, params);
			// The database returns the count as a NUMBER, which arrives as a BigDecimal.
			return ((BigDecimal)row.getObject("GroupCount")).intValue() > 0;
		} catch (QueryException e) {
			throw new SynchronizationException(e.getMessage());
		}
	}
	
	/**
	 * Returns true when the foreign key constraits needs to be enabled.
	 * 
	 * @return Returns true when the foreign key constraits needs to be enabled.
	 */
	private boolean enableConstraints() {
		Domain systemDomain = getDomainMgr().getSystemDomain();
		int foreignKeysEnabled = 0;
		try {
			// A missing or unreadable preference leaves the value 0, which keeps constraints
			// disabled.
			foreignKeysEnabled = getPreferenceMgr().getIntPreference(FOREIGN_KEYS_ENABLED, systemDomain);
		} catch (Exception ex) { 
		}
		return foreignKeysEnabled == 1;
	}
	
	/**
	 * Returns a Set of StagingGroup objects for the StagingProcessors associated to the duration of
	 * the synchronization/replication/publication of the given StagingContext.
	 * 
	 * @param	context the StagingContext associated to the current staging operation.
	 * @return	Returns a Set of StagingGroup objects for the synchronization/replication/publication
	 * 			of the given StagingContext.
	 */
	private Set<String> getStagingGroups(StagingContext context) {
		Set<String> stagingGroups = new HashSet<String>();
		
		Object[] processors = context.getStagingProcessors().keySet().toArray();
		for (int i=0; i<processors.length; i++) {
			BasicStagingProcessor processor = (BasicStagingProcessor) processors[i];
			// Only processors that support the current staging mode contribute groups.
			if (processor.getSupportedStagingProcessModes().contains(context.getStagingProcessMode())) {
				List<StagingProcessComponent> spcs = context.getStagingProcessors().get(processor);
				
				Iterator<StagingProcessComponent> it = spcs.iterator();
				while (it.hasNext()) {
					StagingProcessComponent component = it.next();
					// Uses the parent group, so every child of the same parent maps to a single
					// name in the set.
					StagingGroup sg = component.getStagingGroup().getParentStagingGroup();  // don't care about group hierarchy
					if (sg.getContentType().equals("DATABASE")) {
						stagingGroups.add(sg.getName());
					} else {
						// The first non-database component ends the scan for this processor; later
						// components of the same processor are not checked.
						break;
					}
				}				
			}
		}
		
		if (stagingGroups.size() > 0) {
			// The type definition group is added only when at least one database group was found.
			if (context.getTypeDefinitionUpdateRequired()) {
				stagingGroups.add(DEFINITION_STAGING_GROUP);
			}
		}
		
		return stagingGroups;
	}
	
	/* Retrieve the DomainMgr */
	private final DomainMgr getDomainMgr() {
		return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	/* Retrieve the system preference manager. */
	private final PreferenceMgr getPreferenceMgr() {
		return (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}
	
	/* Retrieve the query mgr. */
	private final JDBCQueryMgr getJDBCQueryMgr() {
		return (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	}

	private StagingProcessMgr getStagingProcessMgr() {
		return (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
	}
}
