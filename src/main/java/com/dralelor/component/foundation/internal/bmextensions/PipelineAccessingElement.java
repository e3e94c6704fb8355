/*
 * Contract for menu elements that run a pipeline: the pipeline name, start node, the parameters
 * passed and an extern flag. MenuAction implements it and stores the pipeline and node in one exec
 * element.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameter;

import java.util.List;

public interface PipelineAccessingElement {
	
	boolean isExtern();
	
	void setExtern(boolean extern);

	public String getPipeLine();

	public void setPipeLine( final String pipeLine );

	public String getStartNode();

	public void setStartNode( final String startNode );

	public List<JAXParameter> getParameters();

	/**
	 * Replaces any parameters already bound.
	 */
	public void setParameters( final List<JAXParameter> parameters );
}
