package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides functionality to update the staging state of
 * the given staging process and/or staging components. The thread delegates ORM related requests
 * to the logic implemented in the superclass <code>ORMRunnable</code>.
 */
public class StagingStateThread extends ORMRunnable {
    
    /**
     * SQL statement to update the staging components of a specific staging process. Only staging components
     * not in an error state will be updated.
     */
    private static final String STMT_UPDATE_COMPONENT_STATE = "UPDATE " +
        StagingNamingUtil.toEditingDBObject("StagingProcessComponent") +
        " SET state=? WHERE stagingProcessID=? AND stagingDomainID=?" +
        " AND stagingGroupID=? AND state NOT LIKE 'Error%'";
    
    /**
     * SQL statement to update the state of a process.
     */
    private static final String STMT_UPDATE_PROCESS_STATE = "UPDATE " +
        StagingNamingUtil.toEditingDBObject("Process") + " SET state=? WHERE uuid=? AND endDate IS NULL";
    
    /**
     * SQL statement to update the end date of a process.
     */
    private static final String STMT_UPDATE_PROCESS_END_DATE = "UPDATE " +
        StagingNamingUtil.toEditingDBObject("Process") + " SET enddate=" +
        SQLUtil.getDateFormatString() + " WHERE uuid=?" + " AND endDate IS NULL";
    
    /**
     * Optional; null means only component states are updated.
     */
    private StagingProcess process = null;
    private StagingState state = null;
    /**
     * Optional; null or empty means only the process state is updated.
     */
    private List<StagingProcessComponent> components = null;
    
    /**
     * Creates a thread updating the state of the given staging process and the given
     * staging process components to the given target state.
     * 
     * @param   process  Staging process to update the process state for (optional).
     * @param   components  Staging components to update the state for (optional).
     * @param   state  Target staging state to set.
     * @throws IllegalArgumentException if the state parameter is missing.
     */
    public StagingStateThread(StagingProcess process, List<StagingProcessComponent> components, StagingState state) {
        // The target state is the only required argument; the process and components may both be
        // absent.
        if (state == null) {
            throw new IllegalArgumentException("Mandatory input parameter 'StagingState' is not available.");
        }
        
        this.state = state;
        this.process = process;
        // The list is copied so that later changes by the caller do not affect which components
        // this thread updates.
        this.components = components == null ? null : new ArrayList<StagingProcessComponent>(components);
    }

    /**
     * Creates a thread updating the state of the given staging components to the given target state.
     * 
     * @param   components  Staging components to update the state for (optional).
     * @param   state  Target staging state to set.
     * @throws IllegalArgumentException if the state parameter is missing.
     */
    public StagingStateThread(List<StagingProcessComponent> components, StagingState state) {
        this(null, components, state);
    }

    /**
     * Creates a thread updating the state of the given staging process to the given target state.
     * 
     * @param   process  Staging process to update the state for (optional).
     * @param   state  Target staging state to set.
     * @throws IllegalArgumentException if the state parameter is missing.
     */
    public StagingStateThread(StagingProcess process, StagingState state) {
        this(process, null, state);
    }
    
    /**
     * Performs the specific ORM task for updating the staging process and/or the staging components state(s).
     */
    @Override
    public void ormRun() {
        Transaction txn = null;
        
        // attach the components as ORM object references
        ORMObjectReference.attach(components);

        // Process and components are updated in two separate try blocks, so a failure on the
        // process still lets the component update run, and the reverse.
        try {
            if (process != null) {
            	// For live system states the editing database is updated first, in its own
            	// transaction, then the live object; if the editing update fails it is logged
            	// there and the live update still runs.
            	if (state.isLiveSystemState()) {
	                // set the staging process state in the EDITING system
	                txn = getCurrentTransaction();
	                txn.begin();
	                setEditingStagingState(process);
	                txn.commit();
            	}
                // set the staging process state in the LIVE system
                txn = getCurrentTransaction();
                txn.begin();
                setStagingState(process);   
                txn.commit();  
            }
        } catch (Exception ex) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2435", ex);
            try {
                // txn may already be committed from the editing step when the live step fails; the
                // rollback then targets the current transaction that getCurrentTransaction
                // returned.
                if (txn != null) {
                    txn.rollback();
                }
            } catch (Exception exc) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2436", exc);
            }
        }
        
        try {
            if (components != null && !components.isEmpty()) {
            	if (state.isLiveSystemState()) {
	                // set the staging process component states in the EDITING system
	                txn = getCurrentTransaction();
	                txn.begin();
	                setEditingStagingState(components);
	                txn.commit();
            	}
                // set the staging process component states in the LIVE system
                txn = getCurrentTransaction();
                txn.begin();
                setStagingState(components);
                txn.commit();     
            }
        } catch (Exception ex) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2435", ex);
            try {
                if (txn != null) {
                    txn.rollback();
                }
            } catch (Exception exc) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2436", exc);
            }
        }
    }
    
    /**
     * Updates the state attribute of the staging components to the new state value,
     * skipping components already in an error state.
     * 
     * @param   components  Staging components to update the state for.
     */
    private void setStagingState(List<StagingProcessComponent> components) {
        for (StagingProcessComponent component : components) {
            component.reload();
            StagingState currentState = getStagingStateByName(component.getState());
            // Components in an error state are never overwritten, so an error recorded earlier
            // survives a later success or end state. An unknown state name counts as not an error
            // and is overwritten.
            if (currentState == null || !currentState.isErrorState()) {
                component.setState(state.toString());
            }
        }
    }
    
    /**
     * Updates the state of the staging components in the editing database objects to the new state value.
     * 
     * @param   components  Staging components to update the state for.
     */
    private void setEditingStagingState(List<StagingProcessComponent> components) {
        
        List<Object[]> params = new ArrayList<Object[]>();
        Connection con = null;
        
        // All rows are gathered first and executed in one batch with a single commit; with one
        // component that gives a single row of four bind values: state, process ID, domain ID,
        // group ID.
        for (StagingProcessComponent component : components) {
            component.reload();
            params.add(new Object[] { state.toString(), component.getStagingProcessID(),
                component.getStagingDomainID(), component.getStagingGroupID() });
        }
        
        Object[][] bindValues = new Object[params.size()][4];
        for (int i=0; i<params.size(); i++)
            bindValues[i] = params.get(i);
        
        try {
            con = JDBCUtils.getConnection();
            // The SQL itself skips rows whose state begins with Error, mirroring the in-memory
            // rule in setStagingState.
            JDBCUtils.execute(con, STMT_UPDATE_COMPONENT_STATE, bindValues);
            con.commit();
        }
        catch (Exception ex) {
            // Failures are logged and rolled back but not rethrown, so the caller's transaction
            // still commits the live update.
            Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2437", ex);
            try {   
                if (con != null) {
                    con.rollback();
                }
            }
            catch (Exception exc) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging",
                        this, "ISH-CORE-2438", exc);
            }
        }
        finally {
            JDBCUtils.close(con);
        }
    }
    
    /**
     * Updates the state attribute of the staging process to the new state value,
     * unless the process is already in an error state.
     * 
     * @param   process  Staging process to update the state for.
     * @throws SystemException if the staging state manager lookup fails
     */
    private void setStagingState(StagingProcess process) throws SystemException {
        StagingState currentState = getStagingStateByName(process.getState());
        // A process already in an error state keeps it, and a final state reached this way also
        // sets the end date, only once since it is skipped if the state is already an error.
        if (currentState == null || !currentState.isErrorState()) {
            process.setState(state.toString());
            if (state.isFinalState()) {
                process.setEndDate(new Date());
            }
        }
    }
    
    /**
     * Updates the state of the staging process in the editing database objects to the new state value.
     * 
     * @param   process  Staging process to update the state for.
     */
    private void setEditingStagingState(StagingProcess process) {

        Connection con = null;
        
        try {
            con = JDBCUtils.getConnection();
            // The WHERE clause matches only processes without an end date, so a process that has
            // already ended is never changed in the editing database.
            JDBCUtils.execute(con, STMT_UPDATE_PROCESS_STATE, new Object[] {
                state.toString(), process.getUUID() });
            if (state.isFinalState()) {
                // The end date is written in the same connection and commit as the state, so both
                // change together or both roll back.
                JDBCUtils.execute(con, STMT_UPDATE_PROCESS_END_DATE,
                    new Object[] { SQLUtil.convDate2DateString(new Date()), process.getUUID() });
            }
            con.commit();
        }
        catch (Exception ex) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",
                    this, "ISH-CORE-2439", ex);
            try {   
                if (con != null) {
                    con.rollback();
                }
            }
            catch (Exception exc) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging",
                        this, "ISH-CORE-2440", exc);
            }
        }
        finally {
            JDBCUtils.close(con);
        }
    }
    
    /**
     * Returns the staging state manager used to lookup the staging state objects
     * used to update the staging process and component states.
     * 
     * @return Staging state manager used to lookup the staging state objects
     *          used to update the staging process and component states.
     * @throws SystemException if the manager can't be returned
     */
    private StagingStateMgr getStagingStateMgr() throws SystemException
    {
        // Looked up again on every call rather than cached.
        return (StagingStateMgr)NamingMgr.getInstance().lookupManager(StagingStateMgr.REGISTRY_NAME);
    }
    
    /**
     * Returns the staging state for the unique name.
     * 
     * @param   name name of the staging state to return
     * @return the staging state for the unique name.
     */
    private StagingState getStagingStateByName(String name) {
        return getStagingStateMgr().getStagingStateByName(name);
    }
    
    /**
     * Returns the current transaction to run the process and component updates within.
     * 
     * @return the current transaction.
     */
    private Transaction getCurrentTransaction()
    {
        return ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
    }
}
