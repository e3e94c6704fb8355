/*
 * DML command that runs a Preparable, optionally inside the current ORM transaction, and turns
 * failure into a MigrationScriptException. The transaction is begun only if the preparer asks for
 * an implicit one. It is committed only after prepare returns true, so an exception or a false
 * result leaves it without a commit.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.dbinit.capi.Preparable;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.kernel.logging.KernelLogger;

import org.apache.log4j.Logger;

public class ExecPreparerCmd
	extends DMLCmd
{
	private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

	final Preparable preparer;

	ExecPreparerCmd(Preparable preparer, Integer build)
	{
		super(build);
		this.preparer = preparer;
	}

	@Override
	public void exec( DMLExecCtx con )
	{
		log.info("Executing preparer " + preparer.getDisplayName());
		Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        if ( preparer.useImplicitTransaction())
        {
            tx.begin();
        }

		boolean res;
		try
		{
			// No interactor is supplied, so prepare receives null.
			res = preparer.prepare( null );
		}
		catch ( RuntimeException e )
		{
			throw new MigrationScriptException( e );
		}

		if ( !res )
		{
			log.error(preparer.getDisplayName() + " failed.");
			throw new MigrationScriptException("Preparer " + preparer.getDisplayName() + " failed." );

		}

        if ( preparer.useImplicitTransaction())
        {
            tx.commit();
        }
	}
}
