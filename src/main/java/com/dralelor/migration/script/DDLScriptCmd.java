/*
 * DDL command that logs the script file name and deploys its DDL source through the context's DDL
 * driver.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.ddl.DDLSource;

import org.apache.log4j.Logger;

/**
 *  Deploying a source in ddl branch
 */
public class DDLScriptCmd
	extends DDLCmd
{
 	private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

	final String fileName;
	final DDLSource source;

	/**
	 * build goes to MigrationCmd and decides whether MigrationScript.buildIncrementFor keeps this
	 * command.
	 */
	public DDLScriptCmd( String fileName, DDLSource source, Integer build )
	{
		super(build);
		this.fileName = fileName;
		this.source = source;
	}

	@Override
	public void exec( DDLExecCtx ctx )
	{
		log.info("<execute-script> - " + fileName);
		ctx.ddlDriver().deploy(source);
	}
}
