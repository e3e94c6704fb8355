package com.dralelor.component.foundation.internal.health;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Health sensor which determines if the db can be connected to.
 */
public class DatabaseHealthSensor extends HealthSensor
{
    /**
     * Constructor for the DatabaseHealthSensor.
     *
     * @param sensorName is the name for the sensor to create. 
     * @param sensorClass is the class name for the sensor to create.
     */
    public DatabaseHealthSensor(String sensorName, String sensorClass)
    {
        super(sensorName, sensorClass);
    }

    /**
     * Tries to read the number of rows of a standard DB table. In case of
     * SQLException, the Sensor status is set to "error".
     */
    @Override
    protected void collectStatus()
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // The statement and result set are closed in the finally block, but the connection
            // obtained here is not.
            Connection con = ORMEngine.getInstance().getJDBCManager().getCurrentConnectionSafe();

            // The sensor counts rows in the version table.
            stmt = con.prepareStatement("SELECT count(*) FROM version");

            rs = stmt.executeQuery();

            // If there is no row, the status is left as it was before this check.
            if (rs.next())
            {
                final int count = rs.getInt(1);
                // A reachable but empty version table yields warn rather than error.
                final String newStatus = count > 0 ? "ok" : "warn";

                this.status.setSensorStatus(newStatus);
            }
        }
        catch (SQLException e)
        {
            // Any SQL failure, including a failed connect or prepare, is reported as error.
            this.status.setSensorStatus("error");
        }
        finally
        {
            // The result set and statement are closed in separate try blocks, so a failure closing
            // one still lets the other be closed.
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (SQLException e)
            {
                // ignored, the status is already determined
            }
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException e)
            {
                // ignored, the status is already determined
            }
        }
    }
}
