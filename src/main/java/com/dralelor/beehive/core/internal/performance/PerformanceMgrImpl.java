package com.dralelor.beehive.core.internal.performance;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.foundation.util.FilterIterator;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.core.script.capi.Engine;
import com.dralelor.core.script.profiler.ScriptProfilerController;
import com.dralelor.kernel.Kernel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * The PerformanceMgrImpl is responsible for managing and reporting
 * the performance respectivelly allowing individual performance
 * sensors and performance reports for a complete applicatiuon.
 * </p>
 * 
 */
public class PerformanceMgrImpl extends ManagerImpl implements PerformanceMgr
{
    /** The list sensors. */
    private final Vector sensors;
    
    /** map: domain -> context -> pipeline -> node -> type -> class -> sensor  */
    private final HashMap sensorMap;
    
    /** Output stream used by profiler. */
    private PrintWriter out;
    
    /** Instance of the PerformanceMgrImpl */
    private static PerformanceMgr instance;
    
    /** Current profiling mode.  */  
    private int profilingMode = PROFILING_OFF;
    
    /** Current logging mode. */
    private int loggingMode = LOGGING_OFF;
    
    /** Where the profiler is logging. */
    private final String logFileName;
    
    protected PerformanceMgrImpl()
    {
        super();
        sensors = new Vector();
        sensorMap = new HashMap();
        // The log file name is fixed when the singleton is built, so every enable/disable cycle
        // reopens and overwrites the same file.
        final String systemLogDirName = FileUtils.getDirectoryFromShareDataAsString("LOG_DIR_ENTITY");
        final String serverName = ServerEnvironment.getInstance().getServerName();
        final String hostName = ServerEnvironment.getInstance().getLocalHostName();
        logFileName = systemLogDirName + File.separator + "monitor-" + hostName + "-" + serverName + "-pipeline-performance.csv";
    }

    public static synchronized PerformanceMgr getInstance()
    {
        if (instance == null)
            instance = new PerformanceMgrImpl();
        return instance;
    }
    
    /**
     * @see com.dralelor.beehive.core.internal.performance.PerformanceMgr#onShutdownHook()
     */
    public void onShutdownHook()
    {
        setLoggingMode(PerformanceMgr.LOGGING_OFF);
    }
    
    /**
     * Sets the profiler to use a certain mode: Only available 
     * modes are (PROFILING_OFF, PROFILING_ON).
     * 
     * @param mode The mode we want the profiler to run in ('PROFILING_OFF', 'PROFILING_ON')
     */
    public void setProfilingMode(int mode)
    {
        // Any other mode value is ignored without error, so neither the stored mode nor the engine
        // changes.
        if (mode == PerformanceMgr.PROFILING_ON || 
            mode == PerformanceMgr.PROFILING_OFF)
        {
            this.profilingMode = mode;
            
            // propagate this to script engine
            Engine engine = Kernel.getInstance().getBean(Engine.class);
            // The engine sees only on or off; a mode stored here is always one of the two checked
            // values.
            engine.setProfiling(this.profilingMode == PROFILING_ON);
        }
    }

    /**
     * @param mode Supported mode is PROFILING_ON / PROFILING_OFF
     * @return true if the provided mode is currently used by 
     * profiling mechanism.
     */
    public boolean isProfilingMode(int mode)
    {
        return this.profilingMode == mode;
    }

    /**
     * @return the currently used profiling mode: Supported modes
     * are PROFILING_ON / PROFILING_OFF.
     */
    public int getProfilingMode()
    {
        return this.profilingMode;
    }

    /**
     * Switches the logging on of off.
     * 
     * @param mode The mode Supported modes are LOGGING_ON / LOGGING_OFF
     */
    public synchronized void setLoggingMode(int mode)
    {
        // Opens the writer only when it is not open yet, so turning logging on twice does not leak
        // a writer.
        if (mode == LOGGING_ON && this.out == null){
            try
            {
                // FileWriter without append truncates, so each enable starts a new file and
                // discards earlier rows.
                this.out = new PrintWriter(new BufferedWriter(new FileWriter(this.logFileName)));
                Logger.log(LogScope.DEBUG, "core", this, 
                           "core.StdInfo1", "Writing performance profiling log file: " + this.logFileName);
            }
            catch (IOException io)
            {
                // If opening fails, logging stays off and the method returns, so logValue never
                // writes to a null writer.
                this.loggingMode = LOGGING_OFF;
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
                return;
            }
        }
        else if (mode == LOGGING_OFF && this.out != null)
        {
            // Flushes before closing so that buffered rows reach the file.
            this.out.flush();
            this.out.close();
            this.out = null;
        }
        
        // Any other mode value is stored as it is without touching the writer, and then equals
        // neither LOGGING_ON nor LOGGING_OFF.
        this.loggingMode = mode;
    }

    /**
     * @param mode Supported mode is LOGGING_ON / LOGGING_OFF
     * @return true if the provided mode is currently used by 
     * logging mechanism.
     */
    public boolean isLoggingMode(int mode)
    {
        return this.loggingMode == mode;
    }
    
    /**
     * @return the currently used logging mode: Supported modes
     * are LOGGING_ON / LOGGING_OFF.
     */
    public int getLoggingMode()
    {
        return this.loggingMode;
    }

    /**
     * <p>
     * Returns a performance sensor in the scope of the pipeline
     * execution. Under the hood the PerformanceMgr will return a similar
     * / or the existing performance sensor. A performance sensor object
     * is bound to a conxtext, a dictionary of cartridges and a pipeline
     * and points at a pipeline node. For each such bindings a performance
     * sensor might ve requested and there will be one and only one instance.<br>
     * <br>
     * The performance sensor well be used to log the pipeline's
     * performance.
     * </p>
     * 
     * @param domainName The name of the domain performance sensor belongs
     *            to.
     * @param contextName The name of the context performance sensor belongs to.
     * @param pipelineName The name of the pipeline performance sensor belongs
     *            to.
     * @param nodeID The id of the pipeline node performance sensor belongs to.
     * @param type The type of the pipeline's node performance sensor belongs
     *            to. (e.g. 'node action')
     * @param clazz The class name of the pipeline's node performance sensor belongs to.
     * 
     * @return The performance sensor of the pipeline's node
     */
    public synchronized PerformanceSensor getPerformanceSensor(String domainName,
                                                               String contextName,
                                                               String pipelineName,
                                                               String nodeID,
                                                               String type,
                                                               String clazz)
    {
        // Walks or builds the six-level map, one level per key, so the same six keys always return
        // the same sensor.
        HashMap domainMap, contextMap, pipelineMap, nodeMap, typeMap;
        
        // check whether there is something domain and below
        domainMap = (HashMap) this.sensorMap.get(domainName);
        if (domainMap == null)
        {
            domainMap = new HashMap();
            this.sensorMap.put(domainName, domainMap);
        }
        
        contextMap = (HashMap) domainMap.get(contextName);
        if (contextMap == null)
        {
            contextMap = new HashMap();
            domainMap.put(contextName, contextMap);
        }
        
        pipelineMap = (HashMap) contextMap.get(pipelineName);
        if (pipelineMap == null)
        {
            pipelineMap = new HashMap();
            contextMap.put(pipelineName, pipelineMap);
        }
        
        nodeMap = (HashMap) pipelineMap.get(nodeID);
        if (nodeMap == null)
        {
            nodeMap = new HashMap();
            pipelineMap.put(nodeID, nodeMap);
        }

        typeMap = (HashMap) nodeMap.get(type);
        if (typeMap == null)
        {
            typeMap = new HashMap();
            nodeMap.put(type, typeMap);
        }
        
        PerformanceSensor sensor = (PerformanceSensor) typeMap.get(clazz);
        if (sensor == null)
        {
            // create the sensor and bind it
            sensor = new PerformanceSensor(domainName, contextName, pipelineName, nodeID, type,
                    clazz);
            // The flat vector keeps the sensors in order of creation for iteration and reset().
            this.sensors.addElement(sensor);
            typeMap.put(clazz, sensor);

        }
        
        return sensor;
    }
    
    /**
     * @return An iterator of all registered <code>PerformanceSensor</code> objects.
     */
    public Iterator createPerformanceSensorIterator()
    {
        // Iterates the shared vector directly; sensors created while it is in use may or may not
        // show up.
        return Iterators.createIterator(this.sensors);
    }
    
    /**
     * Creates an iterator over all registerered sensor domain names
     * @return An iterator of all registered <code>String</code> objects.
     */
    public Iterator createPerformanceSensorDomainNamesIterator()
    {
        return Iterators.createIterator(
            this.sensorMap.keySet());
    }
    
    /**
     * Returns an iterator of registered <code>PerformanceSensor</code> objects that 
     * match the given attributes.<br>
     * To create an iterator over a larger segment of sensor objects
     * it is possible to provide null as filter value for
     * a certain attribute.
     * 
     * @param domainName The domain attribute of the performance sensor.
     * @param contextName The context attribute of the performance sensor.
     * @param pipelineName The pipeline attribute of the performance sensor.
     * @param nodeID The node attribute of the performance node.
     * @param type The type attribute of the performance node.
     * @param clazz The class attribute of the performance node.
     * 
     * @return An iterator of a map of performance sensor objects.
     */
    public Iterator createPerformanceSensorIterator(String domainName,
                                                    String contextName,
                                                    String pipelineName,
                                                    String nodeID,
                                                    String type,
                                                    String clazz)
    {
        // Null filter arguments act as wildcards.
        return new FilterIterator(Iterators.createIterator(this.sensors), 
            new PerformanceSensorFilterCondition(domainName, contextName, pipelineName, nodeID, type, clazz));
    }

    /** 
     * <p>Resets all performance sensors.</p>
     */
    public synchronized void reset()
    {
        final int c = this.sensors.size();
        for (int i = 0; i < c; i++)
        {
            PerformanceSensor sensor = (PerformanceSensor) this.sensors.elementAt(i);
            sensor.reset();
        }
        
        // in the case the logging is enabled we re-initialize it in order to change the files
        if (this.loggingMode == PerformanceMgr.LOGGING_ON)
        {
            // Turning logging off and on again truncates the log file, so the file and the reset
            // counters start together.
            this.setLoggingMode(LOGGING_OFF);
            this.setLoggingMode(LOGGING_ON);
        }
        
        // reset the script controller
        ScriptProfilerController profiler = Kernel.getInstance()
            .getBean(Engine.class).getProfileController();
        // The engine may have no profiler controller, in which case this step is skipped.
        if (profiler != null)
            profiler.resetProfiler();
    }
    
    /**
     * <p>
     * Used by the performance sensor object in order to make sure that the provided
     * value is logged.
     * </p>
     * 
     * @param sensor The sensor is reporting the performance respectivelly logging.
     * @param startTime Start time value.
     * @param endTime End time value.
     * @param requestID Unique request ID.
     */
    public synchronized void logValue(PerformanceSensor sensor, String requestID, long startTime,
            long endTime)
    {
        // Writes one CSV row per measurement: request, domain, pipeline, node, type, class, start,
        // end, duration, context. Fields are not quoted, so commas inside values shift the
        // columns.
        if (this.loggingMode == PerformanceMgr.LOGGING_ON)
        {
            out.print(requestID);
            out.print(',');
            out.print(sensor.getDomainName());
            out.print(',');
            out.print(sensor.getPipelineName());
            out.print(',');
            out.print(sensor.getPipelineNodeID());
            out.print(',');
            out.print(sensor.getType());
            out.print(',');
            out.print(sensor.getClassName());
            out.print(',');
            out.print(String.valueOf(startTime));
            out.print(',');
            out.print(String.valueOf(endTime));
            out.print(',');
            out.print(String.valueOf(endTime - startTime));
            out.print(',');
            out.println(String.valueOf(sensor.getContextName()));
        }
    }
}
