package com.dralelor.beehive.core.internal.job;

import java.io.Serializable;

/**
 * Carries a job configuration id as serializable event data.
 */
public class JobConfigurationEvent
	implements Serializable
{


	//---- INSTANCE VARIABLES -------------------------------------------------

	/**
	 * A reference to the serial version id.
	 */
	private static final long serialVersionUID = 8653748507042694391L;

	/**
	 * The job configuration's id.
	 */
	private final String id;


	//---- PUBLIC INSTANCE METHODS --------------------------------------------

	/**
	 * Returns the job configuration's id.
	 */
	public String getId()
	{
		return id;
	}


	/**
	 * Constructor.  Creates a new {@link JobConfigurationEvent}.
	 */
	public JobConfigurationEvent( String id )
	{
		this.id = id;
	}

}
