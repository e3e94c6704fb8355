/*
 * Migration command that creates a single view unless an object with that name is already in the
 * model.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.View;

import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;

class CreateViewCmd extends DDLCmd
{
    private final Logger log = KernelLogger.getMigrationLog( this.getClass() );

    final View view;

    public CreateViewCmd( View view, Integer build )
    {
        super( build );
        this.view = view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exec( DDLExecCtx ctx )
    {
        log.info( "<create-view> - " + view );
        Table existing = DDLUtils.findTable( ctx.model(), view.getName() );

        if( null != existing )
        {
            // An existing object with the view's name must be a view; it is left as it is and
            // creation is skipped.
            DDLAssert.assertTrue( "Existing db object is not a view:" + view, DDLUtils.isView( existing ) );
            log.warn( "View with a same name [" + view.getName() + "] already exists in the database. Skip creation." );
        }
        else
        {
            // The force flag is false because the view is created only when no object of that name
            // exists.
            ctx.ddlDriver().create( view, false );
        }
    }
}
