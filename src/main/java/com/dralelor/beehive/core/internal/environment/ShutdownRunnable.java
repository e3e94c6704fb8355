/*
 * Stops Tomcat by launching tomcat.bat on Windows or ./tomcat.sh elsewhere, with the stop
 * argument, from the bin directory after a two-second pause.
 */
package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.file.FileUtils;

import java.io.File;

/**
 * Callback to shutdown the Tomcat server
 */
public class ShutdownRunnable implements Runnable {

	@Override
	public void run() {

		ProcessBuilder pb = null;
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			pb = new ProcessBuilder("tomcat.bat", "stop");
		} else {
			pb = new ProcessBuilder("./tomcat.sh", "stop");
		}

		File binDir = FileUtils.getDirectoryFromSystemAsFile("BIN_DIR_ENTITY");
		pb.directory(binDir);
		try {
			// The script is started without waiting for it to finish, and any failure is dropped.
			Thread.sleep(2000);
			pb.start();
		} catch (Exception ioex) {
			// intentionally left blank
		}
	}
}
