/*
 * Decides for each request whether it is traced, and if so wraps the rest of the chain in a
 * top-level HTTP trace frame named after the servlet path. A request with no current activity is
 * never traced. An activity already marked for tracing is always traced, and any other activity is
 * traced only if the sampler says so. When traced, the trace id is returned in the "x-dw-trace-id"
 * response header and the frame is closed after the chain, even if the chain throws. The sampler's
 * percentage is read from a property in init.
 */
package com.dralelor.beehive.core.trace;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityReference;
import com.dralelor.core.trace.TraceAttributes;
import com.dralelor.core.trace.TraceType;
import com.dralelor.core.trace.impl.web.TraceSampler;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Acts as a distributed tracing entry point.
 * 
 * @see KernelTraceFilter.init for trace sampling configuration.
 * 
 */
public class KernelTraceFilter implements  Filter{
	 
	/**
	 * Both objects are created per filter instance and shared by all concurrent requests through
	 * this filter.
	 */
	ActivityReference activityRef = new ActivityReference();
	TraceSampler sampler = new TraceSampler();
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain fchain)
	throws IOException, ServletException {
		
		Activity activity = activityRef.getActivity();
		// If activity is null, the result is false. If activity.isTrace() is true, the result is
		// true and no sample is drawn. Otherwise the result is whatever sampler.sample() returns.
		boolean doTrace = 
			activity != null ? activity.isTrace() ? true : sampler.sample() : 
			false;
		
		if(doTrace){
			// The casts assume an HTTP request and response; any other type throws
			// ClassCastException here.
			TraceAttributes.topFrameStart(TraceType.HTTP,((HttpServletRequest) srequest).getServletPath());
			((HttpServletResponse)sresponse).setHeader("x-dw-trace-id", Long.toString(TraceAttributes.getCurrentTraceId()));
			// Marking the activity means later checks in the same activity trace it without
			// consulting the sampler again.
			activity.setTrace(true);
		}
		try{
			fchain.doFilter(srequest, sresponse);
		}finally{
			if(doTrace){
				TraceAttributes.frameEnd();
			}
		}		
	}

	@Override
	public void init(FilterConfig config)
			throws ServletException {
	// Defaults to "0" when the property is unset; a non-numeric value makes parseInt throw
	// NumberFormatException and init fail.
	String percentStr = PropertyMgr.getInstance().getProperty("dralelor.trace.sampling.percent", "0");
		int percent = Integer.parseInt(percentStr);
		sampler.setSamplePercent(percent);
	}
}
