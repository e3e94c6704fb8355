/*
 * Execution context for DDL commands: adds the schema model, DDL driver, rollback and table-backup
 * managers, and schema metadata to the DML context.
 */
package com.dralelor.migration.script;

import com.dralelor.migration.rollback.RollbackMgr;
import com.dralelor.migration.rollback.TableBackupMgr;

import org.apache.ddlutils.model.Database;

public interface DDLExecCtx extends DMLExecCtx
{
	Database model();
	DDLDriver ddlDriver();
	RollbackMgr rollbackMgr();
	TableBackupMgr tableBackupMgr();
	SchemaMetadata schemaMetadata();
}
