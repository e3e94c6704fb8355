/*
 * Preparer that does no work: it ignores its parameters and the interactor, prints one line,
 * reports success and asks for no implicit transaction.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.dbinit.capi.DBInitInteractor;
import com.dralelor.beehive.core.dbinit.capi.Preparable;

public class DoNothingPreparer implements Preparable
{

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "do - nothing";
    }

    @Override
    public boolean prepare(DBInitInteractor anInteractor) {
        return prepare();
    }

    @Override
    public boolean prepare() {
        System.out.println("Running do nothing preparer");
        return true;
    }

    @Override
    public void setParameters(String[] params) {

    }

    /**
     * Because this returns false, ExecPreparerCmd neither begins nor commits a transaction around
     * this preparer.
     */
    @Override
    public boolean useImplicitTransaction() {
            return false;
    }
}
