/*
 * Reports, as a pipeline execution failure, that a custom pipeline called an internal pipelet,
 * with a message naming the calling pipeline's cartridge, the pipeline and the pipelet.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;

public class PipeletAccessException extends PipelineExecutionException
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Package-private, so only this package can create it; both arguments are dereferenced to
     * build the message, so neither may be null.
     */
    PipeletAccessException(Pipeline contextPipeline, DPipelet descriptor)
    {
        super("Custom pipeline calls internal pipelet, " +
                    "Cartridge: " + contextPipeline.getCartridgeName() + ", " +
                    "Pipeline: " + contextPipeline.getName() + ", " +
                    "Pipelet: " + descriptor.getPipeletName());
    }
}
