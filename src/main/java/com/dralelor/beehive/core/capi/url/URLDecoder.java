/*
 * Contract for an init step and a decoder that maps one servlet request to another.
 */
package com.dralelor.beehive.core.capi.url;

import javax.servlet.http.HttpServletRequest;

public interface URLDecoder
{

    public void init();

    public HttpServletRequest decode(HttpServletRequest httpservletrequest);

}
