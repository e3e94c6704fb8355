/*
 * Reads and writes the API version selection as three rows of the version table, keyed by the
 * scopes api.selected, api.previous and api.preview, each through its own VersionAccessorJDBC.
 * Reading runs through ORMCallable and writing through ORMTransactionCallable, so the three
 * updates of one write go through a single transactional call. The connection and the accessor
 * come from two protected methods, so subclasses can swap both. Checked failures from either path
 * reach callers as RuntimeException.
 */
package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;
import com.dralelor.beehive.orm.capi.transaction.ORMTransactionCallable;
import com.dralelor.kernel.version.VersionSelection;
import com.dralelor.kernel.version.VersionSelectionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * {@link com.dralelor.kernel.version.VersionSelectionProvider} implementation based on the version table.
 */
public class VersionSelectionProviderImpl implements VersionSelectionProvider
{
    public VersionSelection readVersionSelection()
    {
        Callable<VersionSelection> callable = new Callable<VersionSelection>()
        {
            @Override
            public VersionSelection call() throws Exception
            {
                Connection connection = getConnection();
                // The api.selected row decides everything: if it has no row, the result is null
                // and the other two scopes are never queried.
                String selected = read(connection, "api.selected");

                VersionSelection s;
                if (selected != null)
                {
                    String previous = read(connection, "api.previous");
                    String preview = read(connection, "api.preview");
                    s = new VersionSelection();
                    s.selected = selected;
                    // When no api.previous row exists, previousSelected falls back to the selected
                    // value, so a fresh install reports the same version for both.
                    s.previousSelected = previous == null ? selected : previous;
                    s.preview = preview;
                }
                else
                {
                    s = null;
                }

                return s;
            }

            private String read(final Connection connection, final String scope) throws SQLException
            {
                VersionAccessorJDBC accessSelected = createVersionAccessor(connection, scope);
                ExtendedVersionInformation v = accessSelected.read();
                // VersionAccessorJDBC.read returns null when the table has no row for the scope,
                // which this maps to a null string.
                return (v == null) ? null : v.getVersion();
            }
        };

        try
        {
            // Any checked exception from the callable, including SQLException, is wrapped in the
            // RuntimeException below.
            return ORMCallable.call(callable);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called inside the callables, so it returns the connection current while ORMCallable or
     * ORMTransactionCallable is running.
     */
    protected Connection getConnection() throws SQLException
    {
        return ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
    }

    public void writeVersionSelection(final VersionSelection selection)
    {
        Callable<Boolean> callable = new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                Connection connection = getConnection();

                // All three scopes are written within the one transactional call started below.
                update(connection, "api.selected", selection.selected);
                update(connection, "api.previous", selection.previousSelected);
                update(connection, "api.preview", selection.preview);
                return Boolean.TRUE;
            }

            private void update(final Connection connection, final String scope, final String selected) throws SQLException
            {
                VersionAccessorJDBC accessor = createVersionAccessor(connection, scope);
                ExtendedVersionInformation v = ExtendedVersionInformation.parse(scope, selected);
                // When parse yields null, the accessor is not called, so the scope's existing row
                // is kept rather than deleted; accessor.update itself skips the write when the
                // stored version already compares equal.
                if (v != null)
                {
                    accessor.update(v);
                }
            }
        };

        try
        {
            ORMTransactionCallable.call(callable);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected VersionAccessorJDBC createVersionAccessor(final Connection connection, final String scope)
    {
        return new VersionAccessorJDBC(connection, scope);
    }
}
