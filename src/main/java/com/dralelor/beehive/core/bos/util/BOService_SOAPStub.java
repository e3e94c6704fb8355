package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.rapi.common.Service_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;

/**
 * Stub instances are used by the SOAP engine to map local service calls
 * to SOAP remote calls.
 *
 */
public class BOService_SOAPStub
    extends Service_SOAPStub
    implements BOService
{

  /**
   * The namespace prefix
   */
  private static final String BODYBLOCK_NAMESPACE_URI =
  "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/bos/util";


  /**
   * Constructor
   */
  public BOService_SOAPStub(ConnectionProperties props)
  {
      // The namespace constant is private and unused in this class; the connection setup is done
      // by the parent stub.
      super(props);
  }

}
