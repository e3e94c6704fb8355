package com.dralelor.beehive.core.internal.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * Creates two system job schedules of the demo cartridge through the running server and runs them at once (pipeline
 * JobSchedule: CreateSchedule, UpdateSchedule, ExecuteSchedule): the job pipeline JobRun-Start, found in the system
 * domain's cartridges, sets the custom attribute JobRan of its domain and of its own job configuration, which is
 * then stored as success; the job whose start node is missing is stored with its error.
 */
public class JobSchedulerTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scheduledJobsRunAndStoreTheirResult() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        files.put(CARTRIDGE + "pipelines/JobSchedule.xml", resource("JobSchedule.xml"));
        files.put(CARTRIDGE + "pipelines/JobRun.xml", resource("JobRun.xml"));
        files.put(CARTRIDGE + "templates/default/jobscheduled.isml", "<html><body>scheduled</body></html>");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            // Each start page only schedules its job; the job runs later.
            for (String start : new String[] { "Run", "RunMissing" })
            {
                String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/JobSchedule-" + start);
                assertTrue(page, page.startsWith("200\n") && page.contains("scheduled"));
            }
            // The jobs run asynchronously, so results are polled instead of read once.
            assertEquals("done", waitFor("select stringvalue from domain_av where name = ?", "JobRan"));
            assertEquals("done", waitFor("select stringvalue from jobconfiguration_av where name = ?", "JobRan"));
            // nvl shows a null error text as "null". The status = 0 filter waits until the success
            // is stored.
            assertEquals("0 0 null", waitFor("select status || ' ' || errorcode || ' ' || nvl(errortext, 'null')"
                + " from jobconfiguration where name = ? and status = 0", "ok"));
            // The errorcode <> 0 filter waits until the failure is stored.
            assertEquals("4 Pipeline or start node can't be found.", waitFor(
                "select errorcode || ' ' || errortext from jobconfiguration where name = ? and errorcode <> 0", "missing"));
        }
        finally
        {
            server.stop();
        }
    }

    private String resource(String name) throws Exception
    {
        return IOUtils.toString(getClass().getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    /**
     * Waits up to 60 seconds for the query to find a row and returns its first column.
     */
    private static String waitFor(String sql, String parameter) throws Exception
    {
        ORMEngine engine = ORMEngine.getInstance();
        // 120 polls of half a second give the 60 seconds.
        for (int i = 0; i < 120; i++)
        {
            // A new connection for each poll, so every query sees what has been committed since
            // the last one.
            try (Connection con = DriverManager.getConnection(engine.getProperty("dralelor.jdbc.url"),
                engine.getProperty("dralelor.jdbc.user"), engine.getProperty("dralelor.jdbc.password"));
                PreparedStatement stmt = con.prepareStatement(sql))
            {
                stmt.setString(1, parameter);
                try (ResultSet rs = stmt.executeQuery())
                {
                    if (rs.next())
                    {
                        // Only the first row is read.
                        return rs.getString(1);
                    }
                }
            }
            Thread.sleep(500);
        }
        // A message instead of null, so the failing assertEquals shows which value never appeared.
        return "nothing found for " + parameter;
    }
}
