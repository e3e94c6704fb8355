package com.dralelor.component.foundation.internal.health;

import com.dralelor.beehive.core.capi.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Health sensor verifying the file system.
 *
 */
public class FilesystemHealthSensor extends HealthSensor
{
    /**
     * Constructor for the FilesystemHealthSensor.
     * @param sensorName is the name for the sensor to create. 
     * @param sensorClass is the class name for the sensor to create.
     */
    public FilesystemHealthSensor(String sensorName, String sensorClass)
    {
        super(sensorName, sensorClass);
    }

    /**
     * Tries to create and delete a file in the local & share data directory.
     * In case of IOExceptions, the Sensor status is set accordingly.
     */
	@Override
	protected void collectStatus() {
		// The local check uses TEMP_DIR_ENTITY under the local data directory.
		File tempDirLocal = FileUtils.getDirectoryFromLocalDataAsFile("TEMP_DIR_ENTITY");
		File testFileLocal = new File (tempDirLocal, "test.txt");

		try 
		{
			// An existing test.txt is reused, so a leftover file does not stop the check.
			if (!testFileLocal.exists())
				testFileLocal.createNewFile();

			// The return value of delete is ignored, so a failed delete still counts as ok.
			if (testFileLocal.exists())
				testFileLocal.delete();

			this.status.setSensorStatus("ok");
		}
		catch (IOException e) 
		{
			this.status.setSensorStatus("error");
			// Returning here keeps the share check from overwriting the local error with ok.
			return;
		}

		File tempDirShare = FileUtils.getDirectoryFromShareDataAsFile("TEMP_DIR_ENTITY");
		File testFileShare = new File (tempDirShare, "test.txt");

		try 
		{
			if (!testFileShare.exists())
				testFileShare.createNewFile();

			if (testFileShare.exists())
				testFileShare.delete();

			// This overwrites the ok from the local check with the share result.
			this.status.setSensorStatus("ok");
		} 
		catch (IOException e) 
		{
			this.status.setSensorStatus("error");
		}
	}


}
