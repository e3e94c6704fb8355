package com.dralelor.beehive.orm.internal.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.dralelor.beehive.orm.capi.common.DatabaseSizeManager;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Reports the size of the database: the sum of the sizes of the tables of the schema (H2:
 * INFORMATION_SCHEMA, otherwise Oracle's USER_SEGMENTS), the limit from the engine property
 * "dralelor.jdbc.sizeLimit" (bytes) and the usage in percent.
 */
public class DatabaseSizeManagerImpl implements DatabaseSizeManager
{
    /**
     * Size, limit, usage and quota level of the database.
     */
    public static class DatabaseStatus
    {
        private final Long size;
        private final Long limit;

        /**
         * Creates a status.
         *
         * @param size the size in bytes
         * @param limit the limit in bytes, or null when none is known
         */
        public DatabaseStatus(Long size, Long limit)
        {
            this.size = size;
            this.limit = limit;
        }

        /**
         * @return the size in bytes
         */
        public Long getSize()
        {
            return size;
        }

        /**
         * @return the limit in bytes, or null
         */
        public Long getLimit()
        {
            return limit;
        }

        /**
         * @return the usage in percent of the limit, or null without a limit
         */
        public Long getUsage()
        {
            if (limit == null || limit.longValue() <= 0 || size == null)
            {
                return null;
            }
            // Integer division truncates, so a size of 850 with a limit of 1000 gives 85. A limit
            // of 0 or less already returned null above, so this line never divides by zero.
            return Long.valueOf(size.longValue() * 100 / limit.longValue());
        }

        /**
         * @return the quota level: 0 below 80 %, 1 from 80 %, 2 from 100 %, 3 when no limit is known
         */
        public Integer getQuotaLevel()
        {
            Long usage = getUsage();
            if (usage == null)
            {
                return Integer.valueOf(3);
            }
            // The 100 check comes first, so 120 % gives level 2, 85 gives 1 and 79 gives 0.
            return Integer.valueOf(usage.longValue() >= 100 ? 2 : usage.longValue() >= 80 ? 1 : 0);
        }
    }

    private static final String H2_SIZE = "SELECT COALESCE(SUM(DISK_SPACE_USED(QUOTE_IDENT(TABLE_SCHEMA) || '.' || QUOTE_IDENT(TABLE_NAME))), 0)"
        + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_TYPE = 'BASE TABLE'";

    private static final String ORACLE_SIZE = "SELECT NVL(SUM(BYTES), 0) FROM USER_SEGMENTS";

    private final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public DatabaseSizeManagerImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    @Override
    public DatabaseStatus getStatus()
    {
        String limit = engine.getProperty("dralelor.jdbc.sizeLimit");
        try (Connection con = engine.getJDBCManager().getDataSource().getConnection())
        {
            // Only a product name containing "H2" (any case) selects the H2 query; every other
            // database gets the USER_SEGMENTS query.
            boolean h2 = con.getMetaData().getDatabaseProductName().toUpperCase().contains("H2");
            try (PreparedStatement stmt = con.prepareStatement(h2 ? H2_SIZE : ORACLE_SIZE);
                ResultSet rs = stmt.executeQuery())
            {
                // Both queries aggregate with a default of 0, so there is always exactly one row,
                // even when the schema has no tables.
                rs.next();
                // The limit text is trimmed but not otherwise checked; a value that is not a
                // number makes Long.valueOf throw NumberFormatException, which is not caught here.
                return new DatabaseStatus(Long.valueOf(rs.getLong(1)), limit == null ? null : Long.valueOf(limit.trim()));
            }
        }
        catch (SQLException ex)
        {
            throw new ORMException("Cannot determine the database size: " + ex.getMessage(), ex);
        }
    }
}
