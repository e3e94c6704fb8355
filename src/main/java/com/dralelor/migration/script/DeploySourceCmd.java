/*
 * DDL command that logs an SQL source and hands it to the context's DDL driver for deployment.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.ddl.SQLSource;

import org.apache.log4j.Logger;

/**
 *  Deploying a source in ddl branch
 */
public class DeploySourceCmd
	extends DDLCmd
{
 	private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

	final SQLSource source;

	public DeploySourceCmd( SQLSource source, Integer build )
	{
		super(build);
		this.source = source;
	}

	@Override
	public void exec( DDLExecCtx ctx )
	{
		// The source is logged through its toString.
		log.info("<deploy-source> - " + source);
		ctx.ddlDriver().deploy(source);
	}
}
