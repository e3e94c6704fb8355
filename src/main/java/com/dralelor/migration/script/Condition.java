/*
 * Defines named preconditions that are checked against a live JDBC connection, each returning a
 * ConditionResult with a pass/fail flag and the measured value as text. Each private subclass
 * computes one number on the connection: a SQL query result, a table row count, or the
 * milliseconds taken to read the schema model. The static factories are the only way to build them
 * from outside. Counts come from queryForLong, which runs on the caller's connection. The
 * model-load check uses a watchdog thread that shares two flags with the reading thread and can
 * close the connection if the read runs too long.
 */
package com.dralelor.migration.script;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.ddl.PlatformEx;
import com.google.common.base.Throwables;

import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.ddlutils.DdlUtilsException;
import org.apache.ddlutils.Platform;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public abstract class Condition
{
    private static class SQLCondition extends Condition
    {
        String sql;
        Long min, max;

        /**
         * min and max may each be null, meaning no bound on that side; the name is built from them
         * before the fields are set.
         */
        SQLCondition( String alias, String sql, Long min, Long max )
        {
            super( createName( alias, min, max ) );
            this.max = max;
            this.min = min;
            this.sql = sql;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ConditionResult validate( Connection con )
        {
            // The query must return exactly one row with one numeric column; queryForObject raises
            // an exception otherwise.
            long count = queryForLong( con, sql );
            // Both bounds are inclusive: with min=5 and max=10, a count of 5 or 10 passes and 11
            // fails.
            boolean ok = ( null == min || min <= count ) && ( null == max || max >= count );
            return new ConditionResult( getName(), !ok, Long.toString( count ) );
        }

        /**
         * Builds the display name. With min=3 and max=3 and alias "rows" the result is "rows=3";
         * with min=5 and max=10 it is "5 < rows < 10"; with only max=10 it is "rows < 10".
         */
        static String createName( String alias, Long min, Long max )
        {
            if( null != min && min.equals( max ) )
                return alias + "=" + min;

            StringBuilder ret = new StringBuilder();
            if( null != min )
                ret.append( min + " < " );

            ret.append( alias );

            if( null != max )
                ret.append( " < " + max );

            return ret.toString();
        }
    }

    private static class TableSizeCondition extends Condition
    {
        long maxSize;
        String table;

        TableSizeCondition( String table, long max )
        {
            // Passes when the row count is at most max. A count equal to max passes, because the
            // failure test is strictly greater than.
            super( table + ".size < " + max );
            this.maxSize = max;
            this.table = table;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ConditionResult validate( Connection con )
        {
            // The table name is concatenated straight into the SQL text.
            long tableSize = queryForLong( con, "select count(*) from " + table );
            return new ConditionResult( getName(), tableSize > maxSize, Long.toString( tableSize ) );
        }
    }

    private static class LoadDbModelTimeCondition extends Condition
    {
        private final Logger log = KernelLogger.getMigrationLog( this.getClass() );
        final Platform platform = new PlatformEx();
        /**
         * Milliseconds above which the condition is reported as failed. Reaching this limit does
         * not abort the read.
         */
        final long expectedTime;
        /**
         * Milliseconds after which the watchdog closes the connection to abort the read; with 0,
         * Object.wait waits until notified.
         */
        final long killAfterTime;

        LoadDbModelTimeCondition( long expectedTime, long killAfterTime )
        {
            super( "loading of metadata < " + expectedTime + " ms." );
            this.expectedTime = expectedTime;
            this.killAfterTime = killAfterTime;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ConditionResult validate( final Connection con )
        {
            // Both flags are shared with the watchdog. The read-completed flag also serves as the
            // monitor for wait/notify, so checking it and setting it happen under the same lock.
            final AtomicBoolean isModelReadCompleted = new AtomicBoolean( false );
            final AtomicBoolean timedOut = new AtomicBoolean( false );

            Thread watchdog = new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    // If the model has been read by the time we are done
                    // waiting this is a no-op next line returns else we will
                    // generate an error, close the underlying connection and
                    // let the exception propagate
                    synchronized( isModelReadCompleted )
                    {
                        // If the read has already finished, the watchdog exits without waiting or
                        // closing anything.
                        if( isModelReadCompleted.get() )
                        {
                            return;
                        }

                        try
                        {
                            isModelReadCompleted.wait( killAfterTime );
                        }
                        catch( InterruptedException e )
                        {
                            log.error( "Somebody wants us to exit", e );
                            Throwables.propagate( e );
                        }

                        // After a timeout or a notify, the flag decides the outcome: timedOut is
                        // set before the connection is closed, so the reading thread sees it when
                        // the read then fails.
                        if( !isModelReadCompleted.get() )
                        {
                            log.error( String.format( "Model read exceeded timeout of %s ms. and will be interrupted.",
                                            killAfterTime ) );
                            timedOut.set( true );
                            DbUtils.closeQuietly( con );
                        }
                    }
                }
            } );

            watchdog.start();
            StopWatch sw = new StopWatch();
            log.info( "Read current schema model from the database" );
            sw.start();

            try
            {
                // If the watchdog closes the connection mid-read, the read fails here with a
                // DdlUtilsException.
                platform.readModelFromDatabase( con, "active" );
            }
            catch( DdlUtilsException e )
            {
                // The failure is reported as a timeout only if the watchdog marked it. Any other
                // DdlUtilsException is rethrown unchanged.
                if( timedOut.get() )
                    throw new AtomicMigrationException( String.format(
                                    "Read of schema model exceeded allowed timeout of %s ms.", killAfterTime ) );
                else
                    throw e;
            }

            sw.stop();
            log.info( String.format( "Schema read in %s ms.", sw.getTime() ) );

            // Setting the flag and calling notifyAll under the lock wakes a waiting watchdog
            // early. If the watchdog has not yet taken the lock, it will see true and return.
            synchronized( isModelReadCompleted )
            {
                isModelReadCompleted.set( true );
                isModelReadCompleted.notifyAll();
            }

            try
            {
                // Waiting for the watchdog to end means it has finished before the result is
                // returned.
                watchdog.join();
            }
            catch( InterruptedException e )
            {
                Throwables.propagate( e );
            }

            // Fails when the elapsed time is strictly greater than expectedTime; e.g. expected
            // 2000 and measured 2500 fails, with details "2500".
            return new ConditionResult( getName(), sw.getTime() > expectedTime, Long.toString( sw.getTime() ) );
        }
    }

    /**
     * Creates a condition that requires specific number of rows to return by the
     * specified SQL.
     */
    public static Condition newSQLCondition( String alias, String sql, long target )
    {
        // Uses target as both bounds, so the name becomes "alias=target" and only an exact count
        // passes.
        return new SQLCondition( alias, sql, target, target );
    }

    /**
     * Creates a condition that validates that query result count between
     * specified limits: [min <= count <= max]
     */
    public static Condition newSQLCondition( String alias, String sql, Long min, Long max )
    {
        return new SQLCondition( alias, sql, min, max );
    }

    /**
     * Creates a condition that validates that table does not exceed maximum
     * number of records: [count <= maxRows]
     */
    public static Condition newTableSizeCondition( String table, long maxRows )
    {
        return new TableSizeCondition( table, maxRows );
    }

    /**
     * Creates a condition that validates that the time taken to retrieve the
     * DDLUtils model is less, equal than the specified max time.
     * 
     * @param expectedTimeMs
     *            The expected time in milliseconds the model load should take.
     * @param killAfterMs
     *            The time in milliseconds after which the model load is aborted.
     * @return A {@link Condition} implementation.
     */
    public static Condition newDbModelLoadCondition( Long expectedTimeMs, Long killAfterMs )
    {
        // Both Long arguments are unboxed into the long constructor parameters, so a null fails
        // with NullPointerException.
        return new LoadDbModelTimeCondition( expectedTimeMs, killAfterMs );
    }

    protected static long queryForLong( Connection con, String sql, Object... args )
    {
        // Wraps the given connection in a single-connection data source so the JdbcTemplate query
        // runs on that same connection; args are bound as statement parameters.
        return new JdbcTemplate( new SingleConnectionDataSource( con, false ) ).queryForObject( sql, Long.class, args );
    }

    private final String name;

    Condition( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public abstract ConditionResult validate( Connection con );
}
