package com.dralelor.beehive.core.internal.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * {@link JDBCResultSet} wrapping a statement and a position within its result.
 */
public class JDBCResultSetImpl implements JDBCResultSet
{

    private Statement stmt;
    private int index;

    public JDBCResultSetImpl(Statement stmt)
    {
        // The position starts at 0.
        this(stmt, 0);
    }

    public JDBCResultSetImpl(Statement stmt, int pos)
    {
        this.stmt = stmt;
        this.index = pos;
    }

    public ResultSet getResultSet()
    {
        try
        {
            // A failure gives null instead of an exception.
            return stmt.getResultSet();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public int getPosition()
    {
        return index;
    }

    public void setPosition(int position)
    {
        index = position;
    }

    /**
     * If the statement cannot be closed, closing its connection still frees the cursor.
     */
    public void cleanup()
    {
        try
        {
            stmt.close();
        }
        catch (SQLException e1) // If it's not closeable, at least close the connection
        {
            try
            {
                stmt.getConnection().close();
            }
            catch (SQLException e2)
            {
                // Ignore and return, nothing more can be done
            }
        }
    }
}
