package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.request.Request;

import java.io.Serializable;

/**
 * Interface for the observers of the request.
 *
 */
public interface RequestObserver extends Serializable
{
    /**
     * Informs the observer that the response of the request is sent.
     * 
     * @param request
     *            the request.
     */
    void sendRequestResponse(Request request);

    /**
     * Informs the observer, that the request is terminated.
     * 
     * @param request
     *            the request which is now done.
     */
    void requestTerminated(Request request);
}
