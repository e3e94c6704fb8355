/*
 * Checks the image server by fetching a reference image at 20x20 from the host named in a server
 * property, then checking the decoded size. A missing property gives WARN. A wrong or undecodable
 * image, a malformed URL or an I/O failure gives ERROR. Each outcome also sets a message prefixed
 * with the sensor name.
 */
package com.dralelor.component.foundation.internal.health;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Looks for a connection to SITS by fetching a reference image
 * scaled to 20x20 pixels from the configured image server.
 */

public class SitsHealthSensor extends HealthSensor {
	private final static String IMAGE_SERVER_PROPERTY = "dralelor.imageServer";

	public SitsHealthSensor(String sensorName, String sensorClass) {
		super(sensorName, sensorClass);
	}

	@Override
	protected void collectStatus() {
		String imageServer = ServerEnvironment.getInstance().getProperty(IMAGE_SERVER_PROPERTY);
		if (imageServer == null) {
			status.setSensorStatus(SensorStatus.WARN);
			status.setSensorStatusMessage(this.getSensorName() + ": Image server not configured");
		}
		else {
			// The sw and sh query parameters ask for the 20x20 scaling that the size check below
			// expects.
			String imageUrl = "http://" + imageServer + "/image/gomez/images/dw_ref_pic.png?sw=20&sh=20";
			try {
				URL url = new URL(imageUrl);
				// ImageIO.read returns null when no installed reader can decode the response, and
				// that case is reported as a bad image.
				BufferedImage fetchedImage = ImageIO.read(url);
				if (fetchedImage != null && fetchedImage.getHeight() == 20 && fetchedImage.getWidth() == 20) {
					status.setSensorStatus(SensorStatus.OK);
					status.setSensorStatusMessage(this.getSensorName() + ": OK");
				}
				else {
					status.setSensorStatus(SensorStatus.ERROR);
					status.setSensorStatusMessage(this.getSensorName() + ": Bad image returned");
				}
			} catch (MalformedURLException e) {
				status.setSensorStatus(SensorStatus.ERROR);
				status.setSensorStatusMessage(this.getSensorName() + ": Bad URL, check image server address");
			} catch (IOException e) {
				status.setSensorStatus(SensorStatus.ERROR);
				status.setSensorStatusMessage(this.getSensorName() + ": IO Error during image fetch");
			}

		}
	}
}
