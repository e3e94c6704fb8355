package com.dralelor.beehive.core.internal.environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;

/**
 * Test helper: starts the server the way the README's start command does (database init on a new database,
 * Tomcat, the listener's startup) on a copy of the server's home, with the files a test adds to that copy
 * (pipelines and templates of a cartridge, settings), and requests its pages.
 */
public class TestServer
{
    /** what a run leaves in the home tree: not copied, so the start finds a new database */
    private static final List<String> RUN_DATA = Arrays.asList("database", "tomcat", "isml2jsp", "sites", "log");

    /** the home tree the copies of a second instance are made of (the home of the test run) */
    private static final Path SOURCE = new File(System.getProperty("IS_HOME", "home")).toPath();

    private final Path home;

    private final Tomcat tomcat;

    /** a second instance: its JVM and its port (no Tomcat in this JVM) */
    private Process process;

    private int port;

    private TestServer(Path home, Tomcat tomcat)
    {
        this.home = home;
        this.tomcat = tomcat;
    }

    /**
     * Copies the home tree (without run data) into the given folder, writes the given files into the copy and
     * starts the server on a free port with the copy as IS_HOME.
     *
     * @param target the folder that becomes the home
     * @param files path relative to the home to file content
     * @return the running server
     * @throws Exception if the copy or the start fails
     */
    public static TestServer start(Path target, Map<String, String> files) throws Exception
    {
        return start(target, files, 0);
    }

    /**
     * Copies the home tree (without run data) into the given folder, writes the given files into the copy and
     * starts the server on the given port with the copy as IS_HOME.
     *
     * @param target the folder that becomes the home
     * @param files path relative to the home to file content
     * @param port the HTTP port, 0 for a free one
     * @return the running server
     * @throws Exception if the copy or the start fails
     */
    public static TestServer start(Path target, Map<String, String> files, int port) throws Exception
    {
        // The copy is made from the current IS_HOME. Setting it to the target afterwards makes the
        // launcher run on the copy, and a later start in this JVM copies from that target.
        copyHome(new File(System.getProperty("IS_HOME", "home")).toPath(), target, files);
        System.setProperty("IS_HOME", target.toString());
        return new TestServer(target, ServerLauncher.start(port));
    }

    /**
     * Starts a second instance of the program as the README's start does, in a JVM of its own (the server's
     * singletons are per JVM): copies the home tree of the test run (without run data) into the given folder (what the
     * folder holds already stays), writes the given files into the copy, starts the launcher on the given port with the copy as IS_HOME and waits until
     * it answers the README's URL. Its output goes to launcher.log in the copy.
     *
     * @param target the folder that becomes the home
     * @param files path relative to the home to file content
     * @param port the HTTP port
     * @return the running instance
     * @throws Exception if the copy or the start fails
     */
    public static TestServer startInstance(Path target, Map<String, String> files, int port) throws Exception
    {
        copyHome(SOURCE, target, files);
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // A null Tomcat marks a separate instance. getBaseURL then uses the port field, and stop
        // ends the process.
        TestServer server = new TestServer(target, null);
        server.port = port;
        // The child JVM gets this JVM's class path and the port through PORT_PROPERTY. Its output
        // and errors both go to launcher.log.
        server.process = new ProcessBuilder(java, "-DIS_HOME=" + target, "-D" + ServerLauncher.PORT_PROPERTY + "=" + port,
            "-cp", System.getProperty("java.class.path"), ServerLauncher.class.getName()).redirectErrorStream(true)
            .redirectOutput(target.resolve("launcher.log").toFile()).start();
        // 600 tries with 500 ms sleeps: about five minutes plus the time of the requests.
        for (int i = 0; i < 600; i++)
        {
            // Checked first, so a launcher that exits fails at once instead of after the full
            // wait.
            if (!server.process.isAlive())
            {
                throw new IllegalStateException("The instance stopped, see " + target.resolve("launcher.log"));
            }
            try
            {
                // Any other status is also retried.
                if (server.get("/on/dralelor.store/Sites-Demo-Site/default/Hello-Start").startsWith("200\n"))
                {
                    return server;
                }
            }
            catch (IOException notYet)
            {
                // not listening yet
            }
            Thread.sleep(500);
        }
        // Stopped before throwing, so the child JVM does not outlive the test.
        server.stop();
        throw new IllegalStateException("The instance does not answer, see " + target.resolve("launcher.log"));
    }

    private static void copyHome(Path source, Path target, Map<String, String> files) throws IOException
    {
        try (Stream<Path> tree = Files.walk(source))
        {
            // Files.walk gives each directory before its contents, and Files.copy of a directory
            // creates it empty, so parents exist before their files are copied.
            for (Path file : (Iterable<Path>)tree::iterator)
            {
                Path relative = source.relativize(file);
                Path copy = target.resolve(relative.toString());
                // The empty relative path is the source root itself. An existing copy is not
                // overwritten, so what the target already holds stays. containsName leaves out any
                // path with a run data name in any element, and everything below it.
                if (relative.toString().length() > 0 && RUN_DATA.stream().noneMatch(name -> containsName(relative, name))
                    && Files.notExists(copy))
                {
                    Files.copy(file, copy);
                }
            }
        }
        for (Map.Entry<String, String> file : files.entrySet())
        {
            Path path = target.resolve(file.getKey());
            // Needed for files below new or left-out directories, for example sharedata/sites/...,
            // which the copy skips. The files are written after the copy, so they replace copied
            // files.
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * @return the home the server runs on
     */
    public Path getHome()
    {
        return home;
    }

    /**
     * @return the URL of the server up to the port, for example http://localhost:4711
     */
    public String getBaseURL()
    {
        // With port 0 the connector's local port is the port actually bound.
        return "http://localhost:" + (tomcat == null ? port : tomcat.getConnector().getLocalPort());
    }

    /**
     * Requests a path of the server with GET.
     *
     * @param path the path, for example /on/dralelor.store/Sites-Demo-Site/default/Hello-Start
     * @return the status code, a line feed and the body of the answer
     * @throws IOException if the request fails
     */
    public String get(String path) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(getBaseURL() + path).openConnection();
        int status = connection.getResponseCode();
        // For 400 and above, getInputStream throws, so the error stream is read. That stream can
        // be null, which gives an empty body. The body is always read as UTF-8.
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + "\n" + (body == null ? "" : IOUtils.toString(body, StandardCharsets.UTF_8));
    }

    /**
     * Stops the server.
     *
     * @throws Exception if Tomcat does not stop
     */
    public void stop() throws Exception
    {
        if (process != null)
        {
            process.destroy();
            // Waits until the child JVM has ended before returning.
            process.waitFor();
            return;
        }
        // Tomcat is stopped before it is destroyed.
        tomcat.stop();
        tomcat.destroy();
    }

    private static boolean containsName(Path path, String name)
    {
        for (Path part : path)
        {
            if (part.toString().equals(name))
            {
                return true;
            }
        }
        return false;
    }
}
