package com.dralelor.beehive.core.rapi.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * Base of the client side SOAP stubs. A stub builds the body block of a method call and hands it to
 * {@link #dispatchMethodCall(String, StringBuffer)}, which posts it in a SOAP envelope to the
 * service's URL at the SOAP endpoint; {@link #getPayload(URLConnection)} reads the response and
 * {@link #getResultElement(Element)} returns the result element, or throws the fault the server
 * answered with.
 */
public abstract class SOAPStub
{
    /** Where the calls go. */
    private final ConnectionProperties connectionProperties;

    /**
     * Creates a stub sending its calls to the given SOAP endpoint.
     *
     * @param connectionProperties
     *            the address of the SOAP endpoint
     */
    public SOAPStub(ConnectionProperties connectionProperties)
    {
        this.connectionProperties = connectionProperties;
    }

    /**
     * Sends a method call to a service: posts the body block in a SOAP envelope to the service's
     * URL.
     *
     * @param serviceName
     *            the service name, e.g. "CartridgeMgmtService"
     * @param bodyBlock
     *            the method element with its arguments
     * @return the connection, from which {@link #getPayload(URLConnection)} reads the response
     * @throws ConnectException
     *             if the endpoint cannot be reached
     */
    protected URLConnection dispatchMethodCall(String serviceName, StringBuffer bodyBlock) throws SOAPException
    {
        try
        {
            // The cast only holds for http or https service URLs; any other scheme fails with a
            // ClassCastException rather than a ConnectException.
            final HttpURLConnection connection = (HttpURLConnection)this.connectionProperties.getServiceURL(serviceName)
                            .openConnection();
            // The body is encoded once, before the headers are set, so its byte count can be
            // declared; for non-ASCII text that count differs from the character count.
            final byte[] message = SOAPEnvelope.wrap(bodyBlock).getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", SOAPEnvelope.CONTENT_TYPE);
            // The header value is the service name in double quotes, e.g.
            // "\"CartridgeMgmtService\"".
            connection.setRequestProperty("SOAPAction", "\"" + serviceName + "\"");
            // Fixed-length mode sends a Content-Length header instead of buffering the body;
            // writing a different number of bytes than message.length ends in an IOException.
            connection.setFixedLengthStreamingMode(message.length);
            // Closing the stream completes the request. The response is not read here.
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(message);
            }
            // The response is still unread; the caller must pass this connection to getPayload.
            return connection;
        }
        catch (IOException ex)
        {
            throw new ConnectException("SOAP endpoint " + this.connectionProperties + " not reachable for service "
                                       + serviceName, ex);
        }
    }

    /**
     * Reads the response of a method call and returns its payload, the first element of the SOAP
     * body: the method's response element or a SOAP fault.
     *
     * @param connection
     *            the connection returned by {@link #dispatchMethodCall(String, StringBuffer)}
     * @return the payload element
     * @throws SOAPException
     *             if no SOAP response can be read
     */
    protected Element getPayload(URLConnection connection) throws SOAPException
    {
        final HttpURLConnection http = (HttpURLConnection)connection;
        try
        {
            // Blocks until the response headers arrive; a dropped connection surfaces as an
            // IOException in the catch below.
            final int status = http.getResponseCode();
            // SOAP faults come with status 500
            final InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            final String contentType = http.getContentType();
            // getErrorStream can be null when the server sent no body. A non-XML content type,
            // such as an HTML error page, is refused before parsing. The prefix test accepts
            // "text/xml; charset=utf-8".
            if (in == null || contentType == null || !contentType.startsWith("text/xml"))
            {
                throw new SOAPException("SOAP endpoint answered HTTP " + status + " without SOAP message",
                                        SOAPException.FAULT_CODE_CLIENT);
            }
            try
            {
                return SOAPEnvelope.parse(in, SOAPException.FAULT_CODE_CLIENT);
            }
            finally
            {
                // Closed even when parsing throws.
                in.close();
            }
        }
        catch (IOException ex)
        {
            throw new ConnectException("SOAP response could not be read from " + this.connectionProperties, ex);
        }
    }

    /**
     * Returns the result element of a response payload, the first element inside the method's
     * response element.
     *
     * @param payload
     *            the payload returned by {@link #getPayload(URLConnection)}
     * @return the result element
     * @throws SOAPException
     *             carrying fault code and fault string if the payload is a SOAP fault, or if the
     *             response has no result element
     */
    protected Element getResultElement(Element payload) throws SOAPException
    {
        if (SOAPEnvelope.isFault(payload))
        {
            // A server fault is rebuilt with the server's own fault string and fault code, so the
            // client sees the server's reason.
            throw new SOAPException(SOAPEnvelope.getFaultPart(payload, "faultstring"),
                                    SOAPEnvelope.getFaultPart(payload, "faultcode"));
        }
        // Only the first element counts; any further siblings in the response element are ignored.
        final Element result = SOAPEnvelope.firstElement(payload);
        if (result == null)
        {
            throw new SOAPException("SOAP response <" + payload.getTagName() + "> holds no result element",
                                    SOAPException.FAULT_CODE_CLIENT);
        }
        return result;
    }
}
