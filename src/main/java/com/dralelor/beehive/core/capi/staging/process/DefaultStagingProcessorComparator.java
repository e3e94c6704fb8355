package com.dralelor.beehive.core.capi.staging.process;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides a comparator implementation used for sorting staging processors in case
 * of multiple staging processors found for a certain staging request type.
 */
public class DefaultStagingProcessorComparator implements Comparator<BasicStagingProcessor>
{
	/** 
	 * Processor class names in their sort order.
	 */
	private final List<String> sortedProcessors = new LinkedList<String>();
	
	/**
	 * Creates a default staging processor comparator
	 */
	public DefaultStagingProcessorComparator()
	{		
		// The order of these additions defines the sort order; earlier classes sort first.
		sortedProcessors.add(FullStagingProcessor.class.getName());
		sortedProcessors.add(FullFastStagingProcessor.class.getName());
        sortedProcessors.add(FullDomainSpecificStagingProcessor.class.getName());
        sortedProcessors.add(FullFastDomainSpecificStagingProcessor.class.getName());
		sortedProcessors.add(TypeDefinitionUpdateProcessor.class.getName());
		sortedProcessors.add(DirectFileSystemStagingProcessor.class.getName());
	}
	
	/**
	 * Compares its two arguments for order. 
	 * @param processor1 staging processor to compare
	 * @param processor2 staging processor to compare
	 * @return 	negative integer, 0, or a positive integer as the first argument is less than, equal 
	 * 			to, or greater than the second. 
	 */
	@Override
	public int compare(BasicStagingProcessor processor1, BasicStagingProcessor processor2)
	{
		BasicStagingProcessor proc1 = getStagingProcessor(processor1);
		BasicStagingProcessor proc2 = getStagingProcessor(processor2);
		
		// Unlisted classes get index -1 and so sort before all listed ones. Two unlisted classes
		// compare as equal.
		int index1 = sortedProcessors.indexOf(proc1.getClass().getName());
		int index2 = sortedProcessors.indexOf(proc2.getClass().getName());
		
		return (index1 - index2);
	}
	
	/**
	 * Returns the StagingProcessor part for the given Object which either is a StagingProcessor 
	 * or a StagingProcessorDecorator
	 * 
	 * @param obj Object which may be a StagingProcessor or a StagingProcessorDecorator
	 * @return StagingProcessor
	 */
	public BasicStagingProcessor getStagingProcessor(Object obj)
	{
		if (obj instanceof StagingProcessorDecorator)
		{
			StagingProcessorDecorator decorator = (StagingProcessorDecorator) obj;
			// Unwraps only one decorator level, so nested decorators are compared by their inner
			// decorator's class.
			return decorator.getStagingProcessor();
		}
		else
		{
            return (BasicStagingProcessor) obj;
		}
	}
	
}
