package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingMgr;

/**
 * This pipelet checks whether staging is initialized for a target system. It
 * requires an input parameter containing the name of the target system.
 */
public class GetStagingInitialized extends Pipelet
{
	/**
	 * Name of pipeline dictionary parameter that is an output parameter to
	 * contain the status if the processors are initialized
	 */
	public static final String IO_ISSTAGINGINITIALIZED_NAME = "IsStagingInitialized";

	/**
	 * Name of pipeline dictionary parameter for an error status
	 */
	public static final String IO_ERRORSTATUS_NAME = "ErrorStatus";
  
	/**
	 * Input parameter (mandatory)
	 */
	public static final String DN_TARGET_SYSTEM_NAME = "TargetSystemName";
	
	/**
	 * Query all staging processors if they are initialized properly. If this
	 * is the case the output parameter IO_ISSTAGINGINITIALIZED_NAME
	 * is set to true.
	 * 
	 * @param dict Pipeline dictionary
	 * @return 1 unless the check fails with an error, then 2
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
	  // read input parameters
	  String targetSystemName = (String)dict.get(DN_TARGET_SYSTEM_NAME);
	  // A missing target name throws; it is not reported through exit 2.
	  if(null == targetSystemName)
		  throw new PipeletExecutionException("Mandatory input parameter 'TargetSystemName' not available in pipeline dictionary.");

      StagingMgr mgr = (StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr");
      try 
      {
		  // A false result still returns 1, with IsStagingInitialized left unset rather than set
		  // to FALSE.
		  if(mgr.isStagingInitialized(targetSystemName))
		  {
			  // staging processors are available and properly initialized.
			  dict.put(GetStagingInitialized.IO_ISSTAGINGINITIALIZED_NAME, Boolean.TRUE);
		  }
      }
      catch(Throwable t) {
    	  // some processors were not properly initialized. 
          return PIPELET_ERROR;
      }
      
      return PIPELET_NEXT;
    }
}
