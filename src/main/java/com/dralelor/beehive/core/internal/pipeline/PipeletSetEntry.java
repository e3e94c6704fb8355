package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the files behind one pipelet so callers can ask whether its definition has to be
 * reloaded.
 */
public class PipeletSetEntry
{
    private long lastCheckTime = 0L; // Number of milli seconds that have elapsed between now and midnight January 1, 1970.
    DPipelet dPipelet = null;
    FileTimeHolder[] fileList = null;
    PipeletSet pipeletSet = null;
    String resourceFileName = null;
    String pipeletClassName = null;
    URL resourceURL = null;

    // Defines at least this milli seconds needs to elapsed between hitting the file system to check
    // for changes in pipelets / pipelet definition files.
    static final long CHECK_INTERVAL = 1000L;
    
    public PipeletSetEntry (PipeletSet aPipeletSet, DPipelet aDPipelet, List<File> files, String pipeletName, URL urlThatPointsToResource)
    {
        dPipelet = aDPipelet;
        pipeletSet = aPipeletSet;
        // files.size() runs before the null check below, so a null list throws here; an empty list
        // gives a zero-length array.
        fileList = new FileTimeHolder[files.size()];
        if (files != null && !files.isEmpty()) {
            Iterator<File> iter = files.iterator();
            int counter = 0;
            while (iter.hasNext()) {
                File nextFile = iter.next();
                fileList[counter++] = new FileTimeHolder(nextFile);
            }
        }
        pipeletClassName = pipeletName;
        // Resource path is derived from the class name, e.g. "a.b.MyPipelet" becomes
        // "a/b/MyPipelet.xml".
        resourceFileName = pipeletName.replace('.', '/') + ".xml";
        resourceURL = urlThatPointsToResource;
    }
    
    public DPipelet getDPipelet()
    {
        return dPipelet;
    }

    public void setDPipelet(DPipelet aDPipelet)
    {
        dPipelet = aDPipelet;
    }

    public String getPipeletName()
    {
        return dPipelet.getPipeletName();
    }
    
    public PipeletSet getPipeletSet()
    {
        return pipeletSet;
    }

    public String getPipeletResourceName()
    {
        return pipeletClassName;
    }

    /**
     * Throttled: the file system is touched at most once per CHECK_INTERVAL; calls within that
     * window report no change.
     */
    public boolean shouldReload()
    {
    	long currentTime = System.currentTimeMillis();
    	// Check of current system time is less then lastCheckTime.
    	if (currentTime < lastCheckTime) {
    		Logger.logDebug("core", this,"Current system time is less then last check time. Trigger reload");
    		return true;
    	}
    	// For performance reasons we don't check more than once every second.
    	if (lastCheckTime + CHECK_INTERVAL > currentTime) {
    		return false;
    	}
    	lastCheckTime = currentTime;
        // With no tracked files the classpath lookup decides; a resource that vanished or now
        // resolves elsewhere counts as changed.
        if (fileList.length == 0) {
        	URL url = this.getClass().getClassLoader().getResource(resourceFileName);
        	if (url == null) {
                return true;
            }
        	else 
        	{	// The resource now resolves to a different location than the one originally loaded, reload pipelet
        		if (!url.toString().equals(resourceURL.toString())) {
        			return true;
        		}
        	}
        }
        for (int i = 0; i < fileList.length; i++) {
            FileTimeHolder fileTimeHolder = fileList[i];
            // The first modified file is enough to answer, so later files are not checked.
            if (fileTimeHolder.isModified()) {
            	File file = fileTimeHolder.getFile();
            	if (!file.exists()){
                	Logger.logDebug("core", this,"Pipelet resource file " + file.getName() + "does not exist anymore.");
                	return true;
                }
                Logger.logDebug("core", this,"Pipelet resource " + file.getName() + " is modified.");
            	return true;
            }
        } 
        return false;
    }
}
