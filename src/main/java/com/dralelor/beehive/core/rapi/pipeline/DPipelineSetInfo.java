package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Lightweight information on a pipeline set: its name, its identifier and whether it is read-only.
 */
public class DPipelineSetInfo extends DObject
	implements Serializable
{
	/**
	 * Changing this value stops instances serialized under the current value from being
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The name and the identifier are stored separately, and nothing here keeps them in step.
	 */
	private DPipelineSetIdentifier pipelineSetIdentifier;
	/**
	 * Defaults to false, so an info whose flag was never set reports the set as not read-only.
	 */
	private boolean readonly;

	/**
	 * Sets the pipeline set name.
	 *
	 * @param inValue the pipeline set name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the pipeline set name.
	 *
	 * @return the pipeline set name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the pipeline set identifier.
	 *
	 * @param inValue the pipeline set identifier
	 */
	public void setPipelineSetIdentifier(DPipelineSetIdentifier inValue)
	{
		pipelineSetIdentifier = inValue;
	}

	/**
	 * Returns the pipeline set identifier.
	 *
	 * @return the pipeline set identifier
	 */
	public DPipelineSetIdentifier getPipelineSetIdentifier()
	{
		return pipelineSetIdentifier;
	}

	/**
	 * Sets the read-only flag.
	 *
	 * @param inValue the read-only flag
	 */
	public void setReadonly(boolean inValue)
	{
		readonly = inValue;
	}

	/**
	 * Returns the read-only flag.
	 *
	 * @return the read-only flag
	 */
	public boolean isReadonly()
	{
		return readonly;
	}
}
