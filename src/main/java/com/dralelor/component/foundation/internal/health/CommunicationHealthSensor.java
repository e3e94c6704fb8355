package com.dralelor.component.foundation.internal.health;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Health sensor checking that a connection to an address and port can be opened
 */
public class CommunicationHealthSensor extends HealthSensor
{
    /**
     * Constructor for this health sensors
     *
     * @param sensorName Name for the Sensor
     * @param sensorClass Class name of the sensor
     * @param address Address to which we try to connect
     * @param port port which we try to connect to
     * @param timeout Timeout in milliseconds to wait to the connection
     */
    public CommunicationHealthSensor(String sensorName, String sensorClass, String address, int port, int timeout)
    {
        // The base class creates the status object that this sensor then fills in.
        super(sensorName, sensorClass );

        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Tries to connect to address & port specified at the time of creation. The timeout is also specified at that time.
     * In case of IOExceptions, the Sensor status is set accordingly.
     */
    @Override
    protected void collectStatus()
	{
		try
		{
			// The address and port are combined into a socket address on each check, so name
			// resolution happens per check.
			InetSocketAddress sa = new InetSocketAddress(this.address, this.port);
			Socket clientSocket = new Socket();

			// The timeout is in milliseconds and a value of 0 waits with no time limit; when
			// connect throws, close below is skipped and the socket is left open.
			clientSocket.connect(sa, this.timeout);
			clientSocket.close();

			// The status is set to ok only after the connection has been opened and closed without
			// error.
			this.status.setSensorStatus("ok");
			this.status.setSensorStatusMessage(getSensorName() + ": OK");
		}
		catch (ConnectException e)
		{
			// ConnectException and SocketTimeoutException are caught before IOException, so
			// refused and timed-out connections get their own messages.
			this.status.setSensorStatus("error");
			this.status.setSensorStatusMessage(getSensorName() + ": Connection to " + this.address + " refused");
		}
		catch (SocketTimeoutException e)
		{
			this.status.setSensorStatus("error");
			this.status.setSensorStatusMessage(getSensorName() + ": Connection to " + this.address + " timed out");
		}
		catch (IOException e)
		{
			this.status.setSensorStatus("error");
			// Any other IOException, such as an unresolved host, ends up here.
			this.status.setSensorStatusMessage(getSensorName() + ": Connection to " + this.address + " failed. IOException");
		}
	}

    private final String address;
    private final int port;
    private final int timeout;
}
