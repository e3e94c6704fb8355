/*
 * Serializable wrapper holding one DPipelet, reachable through the public field and through its
 * setter and getter.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DPipeletContainer extends DObject implements Serializable
{
	public DPipelet pipelet;

    public void setPipelet(DPipelet value)
    {
	    this.pipelet = value;
    }
    
	public DPipelet getPipelet()
	{
	    return this.pipelet;
	}
}
