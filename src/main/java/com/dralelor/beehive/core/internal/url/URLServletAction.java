package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.foundation.url.HTTPUtils;

/**
 * Representation of an action for a servlet. The format is<br>
 * <br>
 * /servlet/<br>
 * <br>
 * where <code>servlet</code> is the main name of the servlet.<p>
 * <br>
 * 
 *
 * @see URL
 */
public class URLServletAction
    extends URLAction
{
  /**
   * Create a new instance of <code>URLServletAction</code>.
   */
  public URLServletAction()
  {
    super();
  }

  /**
   * Create a new instance of <code>URLServletAction</code> and set the servlet.
   * 
   * @param servlet
   *          Main name of servlet to execute.
   */
  public URLServletAction(String servlet)
  {
    this(servlet, null);
  }

  /**
   * Create a new instance of <code>URLServletAction</code> and set the servlet. The given name of
   * the server group is passed to the super class.
   * 
   * @param servlet
   *          Main name of servlet to execute.
   * @param serverGroup
   *          The name of the server group.
   */
  public URLServletAction(String servlet, String serverGroup)
  {
    super(serverGroup);
    if ((servlet != null) && (servlet.length() > 0))
    {
      this.servlet = servlet;
    }
  }


  /**
   * Get the main name of the servlet set for this <code>URLServletAction</code>.
   *
   * @return    The servlet name for this action
   */
  public String getServlet()
  {
    return servlet;
  }

  // overrides URLAction.toStringBuffer()
  public StringBuilder toStringBuffer(StringBuilder outputBuffer)
  {
    // Start stop character to indicate new URL part
    outputBuffer.append('/');

    // With a servlet name set, the output is "/name/"; without one, it is just "/".
    if (servlet != null)
    {
      // Encode servlet name
      HTTPUtils.encodePathInfo(servlet, outputBuffer);

      // Start stop character
      outputBuffer.append('/');
    }
    return outputBuffer;
  }

  // Name of action/servlet to call.
  private String servlet = null;

}
