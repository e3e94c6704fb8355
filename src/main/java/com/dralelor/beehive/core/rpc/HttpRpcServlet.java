/*
 * Extends the base RPC servlet so that it takes its application context from the kernel and, at
 * init, installs the server call interceptors found in that context on the JSON channel.
 */
package com.dralelor.beehive.core.rpc;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.core.rpc.server.ServerCallInterceptor;
import com.dralelor.kernel.Kernel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class HttpRpcServlet extends com.dralelor.core.rpc.http.HttpRpcServlet{
	
	/**
	 * The context is set in the constructor so it is available when init looks up beans.
	 */
	public HttpRpcServlet() {
		appContext = Kernel.getInstance().getApplicationContext();
	}
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Interceptors are registered in the order of this array, so a bean name added here joins
		// the list in that position.
		String[] interceptorBeanNames = new String[] { "rpcServerCallInterceptor" };
		List<ServerCallInterceptor> interceptors = new ArrayList<ServerCallInterceptor>();
		for(String beanName : interceptorBeanNames){
			ServerCallInterceptor interceptor = (ServerCallInterceptor)appContext.getBean(beanName);
			// A null bean is skipped rather than added, so the channel never receives a null
			// interceptor.
			if(interceptor != null){
				interceptors.add(interceptor);
				Logger.log( LogScope.DEBUG, "core", this, "Registered '" + beanName + "' at " + this.getClass().getCanonicalName());
			}
		}
		// Replaces the channel's interceptors with the collected ones in list order, passing an
		// empty array if none were found.
		jsonChannel.setCallInterceptors(interceptors.toArray(new ServerCallInterceptor[0]));
	}

}
