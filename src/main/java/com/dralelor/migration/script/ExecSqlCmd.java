/*
 * DML command holding one SQL text, checked when the command is built. It logs at most the first
 * 80 characters of that text and runs it as a JDBC batch with the continue flag set to false.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 *  Dml command - exec sql
 *
 */
public class ExecSqlCmd
	extends DMLCmd
{
	private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

	final String sql;
    final String fileName;

    ExecSqlCmd(String sql, String fileName, Integer build )
    {
    	super(build);
        // Rejects the text if it contains "commit" in any letter case as a plain substring; e.g.
        // "UPDATE t SET x=1; COMMIT" is rejected, and so is any text that has the word inside an
        // identifier.
        verify( sql );
    	this.sql = sql;
        this.fileName = fileName;
    }

	@Override
	public void exec( DMLExecCtx ctx )
	{
		log.info("Executing sql "
				     + (null != fileName ? "from file " + fileName : "")
				     + " \n{" + StringUtils.left(sql, 80) + " ...}");
		ctx.jdbcBatch( sql, false );
	}

    private void verify( String sql )
    {
        if ( sql.toLowerCase().contains("commit") )
        {
            throw new MigrationScriptException("No transaction commit allowed in dml sql");
        }
    }
}
