/*
 * Wraps a servlet request together with the pipeline name, start node name and request parameters
 * that A/B test group assignment works from. The first constructor reads pipeline and start node
 * from the request through RequestInformation and falls back to "Default" and "Start"; the second
 * takes all values explicitly. Parameters are copied into a private HashMap on construction and
 * copied again on every read, so adding or removing entries on a returned map never touches the
 * stored one, though the String arrays inside are shared.
 */
package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.internal.request.RequestInformation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A servlet request object for the determination of A/B test group assignment
 */
public class ABTestServletRequest
{
    private final HttpServletRequest servletRequest;
    private String pipelineName;
    private String startNodeName;
    private final Map<String, String[]> requestParameters;


    public ABTestServletRequest(HttpServletRequest servletRequest)
    {
        NullArgumentException.assertArgs("ABTestServletRequest.ctor(HttpServletRequest)", servletRequest);

        this.servletRequest = servletRequest;
        // The parameters are captured once here, when the object is built.
        this.requestParameters = toMap(this.servletRequest.getParameterMap());
        final RequestInformation requestInformation = new RequestInformation(this.servletRequest);
        this.pipelineName = requestInformation.getPipeline();
        this.startNodeName = requestInformation.getStartNode();
        // A request for which RequestInformation finds no pipeline ends up with pipelineName
        // "Default"; the start node is handled the same way with "Start".
        if (this.pipelineName == null)
        {
            this.pipelineName = "Default";
        }
        if (this.startNodeName == null)
        {
            this.startNodeName = "Start";
        }
    }

    public ABTestServletRequest(HttpServletRequest servletRequest, String pipelineName, String startNodeName,
            Map<String, String[]> requestParameters)
    {
        // Every argument is checked, yet requestParameters still goes through toMap, so the
        // caller's map is not kept.
        NullArgumentException.assertArgs("ABTestServletRequest.ctor(HttpServletRequest, String, String, Map)",
                servletRequest,
                pipelineName,
                startNodeName,
                requestParameters);

        this.servletRequest = servletRequest;
        this.pipelineName = pipelineName;
        this.startNodeName = startNodeName;
        this.requestParameters = toMap(requestParameters);
    }

    public HttpServletRequest getServletRequest()
    {
        return this.servletRequest;
    }

    public String getPipelineName()
    {
        return this.pipelineName;
    }
    public String getStartNodeName()
    {
        return this.startNodeName;
    }

    public Map<String, String[]> getRequestParameters()
    {
        return new HashMap<>(this.requestParameters);
    }

    /**
     * A null map yields an empty HashMap, so requestParameters is never null and
     * getRequestParameters never returns null.
     */
    private static Map<String, String[]> toMap(Map<String, String[]> map)
    {
        final Map<String, String[]> result = new HashMap<>();
        if (null != map)
        {
            result.putAll(map);
        }
        return result;
    }
}
