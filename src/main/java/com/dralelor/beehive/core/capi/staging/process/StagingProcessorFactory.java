package com.dralelor.beehive.core.capi.staging.process;

/**
 * Factory for staging processor objects. It handles the instantiation of staging processors.
 */
public interface StagingProcessorFactory {

    /**
     * Creates a new staging processor.
     * <p>
     * @param   componentType  Identifier passed to the factory to select the staging processor.
     * @return  The new staging processor object.
     * @throws InitializationException in case of a staging processor initialization failure.
     */
    BasicStagingProcessor createStagingProcessor(String componentType) throws InitializationException;

}
