package com.dralelor.beehive.core.capi.staging.process;

/**
 * This decorator decorates a BasicStagingProcessor that is backed by a
 * DatabaseStagingProcessor.
 */
public abstract class DatabaseStagingProcessorDecorator extends StagingProcessorDecorator
{
    /** Generated serial version UID. */
    private static final long serialVersionUID = 5214268358723866942L;

    /** 
     * Underlying instance casted to a DatabaseStagingProcessor 
     */
    protected DatabaseStagingProcessor _dbProcessor = null;

	
	/**
      * Creates a new StagingProcessorDecorator for the given underlying StagingProcessor.
      * 
      * @param aProcessor Instance to decorate.
      * @throws IllegalArgumentException If procssor to decorate is not a DatabaseStagingProcessor.
      */
	 public DatabaseStagingProcessorDecorator(BasicStagingProcessor aProcessor)
	 {
		 // Accepts either a DatabaseStagingProcessor or a decorator one level deep whose inner
		 // processor is one; anything else fails.
		 super(aProcessor);
		 if( aProcessor instanceof DatabaseStagingProcessor == false )
		 {
			 try
			 {
				 // A non-decorator argument also causes a ClassCastException here, which becomes
				 // the same IllegalArgumentException.
				 _dbProcessor = (DatabaseStagingProcessor)((StagingProcessorDecorator)aProcessor).getStagingProcessor();
			 }
			 catch( ClassCastException cce )
			 {
				 throw new IllegalArgumentException("This decorator supports only decoration of DatabaseStagingProcessors!");
			 }
		 }
		 else
		 {
			 _dbProcessor = (DatabaseStagingProcessor)aProcessor;
		 }
	 }  
}
