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

    private final Path home;

    private final Tomcat tomcat;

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
        Path source = new File(System.getProperty("IS_HOME", "home")).toPath();
        try (Stream<Path> tree = Files.walk(source))
        {
            for (Path file : (Iterable<Path>)tree::iterator)
            {
                Path relative = source.relativize(file);
                if (relative.toString().length() > 0 && RUN_DATA.stream().noneMatch(name -> containsName(relative, name)))
                {
                    Files.copy(file, target.resolve(relative.toString()));
                }
            }
        }
        for (Map.Entry<String, String> file : files.entrySet())
        {
            Path path = target.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("IS_HOME", target.toString());
        return new TestServer(target, ServerLauncher.start(port));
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
        return "http://localhost:" + tomcat.getConnector().getLocalPort();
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
