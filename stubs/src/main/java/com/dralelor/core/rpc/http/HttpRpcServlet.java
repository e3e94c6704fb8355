// Stand-in for the RPC library's server servlet: serves JSON calls on protocols whose
// implementations are beans of the Spring application context.
package com.dralelor.core.rpc.http;

import com.dralelor.core.rpc.schema.SchemaOperation;
import com.dralelor.core.rpc.server.ServerCallInterceptor;
import com.dralelor.core.rpc.server.ServerContext;
import com.dralelor.core.transport.io.Decoder;
import com.dralelor.core.transport.io.Encoder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Serves RPC calls posted as JSON: <code>{"protocol": "&lt;interface&gt;", "operation":
 * "&lt;method&gt;", "args": [...]}</code>. The protocol's implementation is the bean of that type in
 * {@link #appContext}; the answer is <code>{"result": ...}</code>, or <code>{"error": ...}</code>
 * with status 400 (bad call) or 500 (failed operation).
 */
public class HttpRpcServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(HttpRpcServlet.class);

    /**
     * The application context whose beans serve the protocols; when a subclass leaves it null,
     * init takes the web application's context.
     */
    protected transient ApplicationContext appContext;

    /**
     * The channel that decodes, invokes and encodes the calls.
     */
    protected transient JsonChannel jsonChannel;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        if (appContext == null)
        {
            appContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        }
        if (appContext == null)
        {
            throw new ServletException("No application context for the RPC servlet");
        }
        jsonChannel = new JsonChannel(appContext);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String body = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status;
        try
        {
            answer.put("result", new JSONTokener(jsonChannel.call(new ServerContext(req, resp), body)).nextValue());
            status = HttpServletResponse.SC_OK;
        }
        catch (IllegalArgumentException | JSONException e)
        {
            answer.put("error", String.valueOf(e.getMessage()));
            status = HttpServletResponse.SC_BAD_REQUEST;
        }
        catch (InvocationTargetException e)
        {
            log.warn("RPC operation failed", e.getCause());
            answer.put("error", String.valueOf(e.getCause()));
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        catch (RuntimeException e)
        {
            log.warn("RPC call failed", e);
            answer.put("error", String.valueOf(e));
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        resp.setStatus(status);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(answer.toString());
    }

    /**
     * Decodes a call, runs the interceptors around the operation and encodes the result.
     */
    public static class JsonChannel
    {
        private final ApplicationContext context;
        private volatile ServerCallInterceptor[] interceptors = new ServerCallInterceptor[0];

        /**
         * Creates a channel serving the beans of the given context.
         */
        public JsonChannel(ApplicationContext context)
        {
            this.context = context;
        }

        /**
         * Sets the interceptors, run in array order before and after each operation.
         */
        public void setCallInterceptors(ServerCallInterceptor[] interceptors)
        {
            this.interceptors = interceptors.clone();
        }

        /**
         * Serves one call and returns the encoded result.
         *
         * @throws IllegalArgumentException if the call is malformed or names no served operation
         * @throws InvocationTargetException if the operation threw
         */
        public String call(ServerContext serverContext, String body) throws InvocationTargetException
        {
            JSONObject call = new JSONObject(body);
            Class<?> protocol;
            try
            {
                protocol = Class.forName(call.getString("protocol"));
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalArgumentException("Unknown protocol " + call.getString("protocol"), e);
            }
            if (!protocol.isInterface())
            {
                throw new IllegalArgumentException(protocol.getName() + " is not a protocol interface");
            }
            JSONArray jsonArgs = call.optJSONArray("args");
            int argc = jsonArgs == null ? 0 : jsonArgs.length();
            Method method = null;
            for (Method m : protocol.getMethods())
            {
                if (m.getName().equals(call.getString("operation")) && m.getParameterCount() == argc)
                {
                    method = m;
                }
            }
            if (method == null)
            {
                throw new IllegalArgumentException("No operation " + call.getString("operation") + " with " + argc
                                + " arguments in " + protocol.getName());
            }
            Object service = context.getBean(protocol);
            Object[] args = new Object[argc];
            for (int i = 0; i < argc; i++)
            {
                Object arg = jsonArgs.get(i);
                String text = arg == JSONObject.NULL ? "null"
                                : arg instanceof String ? JSONObject.quote((String) arg) : arg.toString();
                args[i] = new Decoder().defaultStore().types(method.getParameterTypes()[i]).decode(text);
            }
            SchemaOperation operation = new SchemaOperation(protocol, method);
            ServerCallInterceptor[] current = interceptors;
            for (ServerCallInterceptor interceptor : current)
            {
                interceptor.beforeInvoke(serverContext, operation, args);
            }
            Object result;
            try
            {
                result = method.invoke(service, args);
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalArgumentException("Operation " + operation + " is not accessible", e);
            }
            for (ServerCallInterceptor interceptor : current)
            {
                interceptor.afterInvoke(serverContext, operation, result);
            }
            return new Encoder().defaultStore().encode(result);
        }
    }
}
