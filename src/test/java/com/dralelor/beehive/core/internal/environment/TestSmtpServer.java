/*
 * Accepts SMTP connections one after another on a loopback socket, greets each client and answers
 * each line with a fixed reply. Every received line goes into mails, a StringBuffer whose
 * synchronized methods let the test thread read what the listener thread appends. Closing the
 * socket makes accept fail, which ends the loop.
 */
package com.dralelor.beehive.core.internal.environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A plain SMTP server for the tests' mails, on a free loopback port: answers each command, keeps the commands and the
 * mail text in {@link #mails}.
 */
public class TestSmtpServer implements Closeable
{
    /** The commands and mail text received so far. */
    public final StringBuffer mails = new StringBuffer();

    private final ServerSocket socket;

    public TestSmtpServer() throws IOException
    {
        // Port 0 picks a free port; 5 is the queue length for pending connections; only loopback
        // clients can connect.
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(this::receive);
        // As a daemon, the listener does not keep the JVM running after the tests.
        listener.setDaemon(true);
        listener.start();
    }

    public int getPort()
    {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException
    {
        socket.close();
    }

    private void receive()
    {
        while (!socket.isClosed())
        {
            // Serves one client at a time and closes its streams and socket when it disconnects.
            try (Socket client = socket.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.US_ASCII))
            {
                out.write("220 localhost\r\n");
                out.flush();
                boolean data = false;
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    // readLine strips the line end, so it is added again.
                    mails.append(line).append("\r\n");
                    // Example: DATA gets 354 and turns data on; a mail line gets no answer; the
                    // lone dot gets 250 and turns data off.
                    String answer = data ? (".".equals(line) ? "250 OK" : null)
                        : line.startsWith("DATA") ? "354 Go on" : line.startsWith("QUIT") ? "221 Bye" : "250 OK";
                    data = data ? answer == null : line.startsWith("DATA");
                    if (answer != null)
                    {
                        out.write(answer + "\r\n");
                        out.flush();
                    }
                }
            }
            catch (Exception e)
            {
                // closed at the end of the test
            }
        }
    }
}
