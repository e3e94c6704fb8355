package com.dralelor.migration.atomic;

import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.script.ConditionResult;

/**
 * Migration precheck information.
 */
public class PrecheckReport {
    
    /**
     * Holds the reported failure, if any. The precheck command prints its stack trace after the
     * condition lines.
     */
    private AtomicMigrationException error; // failure conditions, if precheck failed
    private ConditionResult[] conditions;   // all executed conditions and their results
    /**
     * Set by the producing process. The precheck command calls toString on it, so a report left
     * with no status fails that command.
     */
    private PrecheckResult status;          // overall status
    
    /**
     * The precheck command prints the constant name as PRECHECK-RESULT.
     */
    public enum PrecheckResult {
        MIGRATION_READY_CODEONLY,
        MIGRATION_READY_FULL,
        MIGRATION_NOT_READY // migration is not ready
    }
    
    /**
     * @return failure conditions, if precheck failed
     */
    public AtomicMigrationException getError() {
        return error;
    }
    
    /**
     * @return all executed conditions and their results
     */
    public ConditionResult[] getConditions() {
        return conditions;
    }
    
    /**
     * @return overall status
     */
    public PrecheckResult getResult() {
        return status;
    }
    
    public void setError(AtomicMigrationException e) {
        this.error = e;
    }
    
    public void setConditions(ConditionResult[] cond) {
        this.conditions = cond;
    }
    
    public void setResult(PrecheckResult status) {
        this.status = status;
    }
    
}
