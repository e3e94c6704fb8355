/*
 * Carries the outcome of a pipeline run: the dictionary it ran with, plus either an exception or a
 * finish mode with an optional end name. For modes END, INTERACTION and STOP exactly one
 * hasFinishedWith* mode test is true. FINISHED_UNKNOWN, which the exception constructor leaves in
 * place, makes all three false. The page-caching flag is the only state that changes after
 * construction.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;

public class PipelineResultImpl implements PipelineResult {

    /**
     * Finish codes stored in finishMode and compared by the hasFinishedWith* methods; any other
     * value passed to a constructor makes all three tests false.
     */
    public final static int FINISHED_UNKNOWN = 0;
    public final static int FINISHED_WITH_END = 1;
    public final static int FINISHED_WITH_INTERACTION = 2;
    public final static int FINISHED_WITH_STOP = 3;

    private Exception exception;
    private String endName;
    private int finishMode = FINISHED_UNKNOWN;
    private final PipelineDictionary pipelineDictionary;

    private boolean disablePageCaching = false;

    /**
     * Exception result: finishMode stays FINISHED_UNKNOWN and endName stays null.
     */
    public PipelineResultImpl(PipelineDictionary aPipelineDictionary, Exception anException) {
        this.pipelineDictionary = aPipelineDictionary;
        this.exception = anException;
    }

    public PipelineResultImpl(PipelineDictionary aPipelineDictionary, int aFinishMode) {
        this.pipelineDictionary = aPipelineDictionary;
        this.finishMode = aFinishMode;
    }

    public PipelineResultImpl(PipelineDictionary aPipelineDictionary, int aFinishMode, String anEndName) {
        this.pipelineDictionary = aPipelineDictionary;
        this.finishMode = aFinishMode;
        this.endName = anEndName;
    }

    /**
     * An end name alone implies FINISHED_WITH_END.
     */
    public PipelineResultImpl(PipelineDictionary aPipelineDictionary, String anEndName) {
        this.pipelineDictionary = aPipelineDictionary;
        this.endName = anEndName;
        this.finishMode = FINISHED_WITH_END;
    }

    @Override
    public Exception getException() {

        return this.exception;
    }

    @Override
    public PipelineDictionary getPipelineDictionary() {

        return this.pipelineDictionary;
    }

    @Override
    public String getEndName() {

        return this.endName;
    }

    @Override
    public boolean hasFinishedWithException() {

        // Depends only on the exception field, so a result built with a finish mode reports false
        // here whatever that mode is.
        return (this.exception != null);
    }

    @Override
    public boolean hasFinishedWithEnd() {

        return (this.finishMode == FINISHED_WITH_END);
    }

    @Override
    public boolean hasFinishedWithStop() {

        return (this.finishMode == FINISHED_WITH_STOP);
    }

    @Override
    public boolean hasFinishedWithInteraction() {

        return (this.finishMode == FINISHED_WITH_INTERACTION);
    }

    public boolean isPageCachingDisabled() {

        return disablePageCaching;
    }

    public void disablePageCaching() {

        // One-way: nothing here sets the flag back to false.
        disablePageCaching = true;
    }

}
