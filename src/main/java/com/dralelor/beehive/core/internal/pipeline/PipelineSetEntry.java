/*
 * Holds one named pipeline of a PipelineSet: its description, its info, an optional runtime
 * Pipeline attached by callers, and the files it was read from. load asks the owning set to parse
 * the files and replaces all state through init. init also discards the runtime pipeline and
 * starts watching the files that were read. shouldReload reports whether load should be called
 * again, scanning the watched files at most once per CHECK_INTERVAL. No method here locks;
 * PipelineSet.getPipelineSetEntry synchronizes on the entry around shouldReload and load.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PipelineSetEntry {

    private Pipeline pipeline = null;
    private DPipeline dPipeline = null;
    private DPipelineInfo dPipelineInfo = null;
    /**
     * One watcher per file read on the last load; null when no files were passed, as for pipelines
     * registered through PipelineSet.putPipeline.
     */
    private FileTimeHolder[] fileList = null;
    /**
     * True only when fileList is set; without it, a loaded entry never asks to reload.
     */
    private boolean reloadCheck = false;
    private long lastCheckTime = 0;
    private boolean debug = false;
    /**
     * Minimum time in milliseconds between two scans of the watched files.
     */
    final static long CHECK_INTERVAL = 1000;


    private final PipelineSet pipelineSet;
    private final String pipelineName;

    public PipelineSetEntry(PipelineSet ps, String aName) {
        this.pipelineSet = ps;
        this.pipelineName = aName;
        this.debug = Logger.isLogScopeEnabled(LogScope.DEBUG);
    }

    public PipelineSetEntry(PipelineSet ps, String aName, DPipeline dPipeline,
            DPipelineInfo dPipelineInfo, List<File> files) {
        this(ps, aName);

        init(dPipeline, dPipelineInfo, files);
    }

    private void init(DPipeline dPipeline, DPipelineInfo dPipelineInfo, List<File> files) {

        // A new description invalidates any runtime pipeline built from the old one, so that
        // pipeline is dropped here.
        this.pipeline = null;
        this.fileList = null;
        this.reloadCheck = false;
        // Starting the interval now means the first file scan happens at least CHECK_INTERVAL
        // after loading.
        this.lastCheckTime = System.currentTimeMillis();

        this.dPipeline = dPipeline;
        this.dPipelineInfo = dPipelineInfo;

        if (files != null && files.isEmpty() == false) {
            reloadCheck = true;
            fileList = new FileTimeHolder[files.size()];
            for (int i = 0; i < files.size(); i++) {
                fileList[i] = new FileTimeHolder(files.get(i));
            }
        }
        else {
            this.reloadCheck = false;
        }
    }

    public String getPipelineName() {
        return pipelineName;
    }

    public DPipeline getDPipeline() {
        return dPipeline;
    }

    public DPipelineInfo getDPipelineInfo() {
        return dPipelineInfo;
    }

    public Pipeline getPipeline() {
        return pipeline;
    }

    public void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    public boolean shouldReload() {
        if (!isLoaded()) {
            return true;
        }

        if (reloadCheck) {
            long currentTime = System.currentTimeMillis();
            // Throttle: with lastCheckTime 10000 and CHECK_INTERVAL 1000, a call at 10500 returns
            // false without touching the files, while a call at 11200 records 11200 and scans
            // them.
            if ((this.lastCheckTime + CHECK_INTERVAL) > currentTime) {
                return false;
            }

            if (currentTime < lastCheckTime) {
                if (debug) {
                    Logger
                            .logDebug("core", this,
                                    "Current system time is less then last check time. Trigger reload");
                }
                return true;
            }

            this.lastCheckTime = currentTime;

            // The first file whose isModified reports true ends the scan. The entry itself is not
            // changed here; reloading is left to the caller through load.
            for (int i = 0; i < fileList.length; i++) {
                FileTimeHolder fileTimeHolder = fileList[i];
                if (fileTimeHolder.isModified()) {
                    if (debug) {
                        File file = fileTimeHolder.getFile();
                        Logger.logDebug("core", this, "Pipeline file changed. Reload file: "
                                + file.getName());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void load() throws PipelineLoadException, FileNotFoundException {
        List<File> resources = new ArrayList<File>();
        DPipelineIdentifier pipelineId = pipelineSet.createPipelineId(pipelineName);
        // If the set throws here, init is never reached, and the entry keeps its previous
        // description, info and watchers.
        DPipeline dPipeline = pipelineSet.createDPipeline(pipelineName, resources);
        DPipelineInfo dPipelineInfo = LoadHelper.createPipelineInfo(pipelineId, dPipeline);
        init(dPipeline, dPipelineInfo, resources);
    }

    public boolean isLoaded() {
        // Loaded means a description is present; placeholders created from a name alone stay
        // unloaded until load succeeds.
        return dPipeline != null;
    }

    @Override
    public String toString() {
        return pipelineName;
    }
}
