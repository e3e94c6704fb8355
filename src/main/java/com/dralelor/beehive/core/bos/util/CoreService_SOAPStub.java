package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;

/**
 * Stub instances are used by the SOAP engine to map local service calls
 * to SOAP remote calls.
 *
 */
public class CoreService_SOAPStub
    extends BOService_SOAPStub
    implements CoreService
{

  /**
   * The namespace prefix
   */
  private static final String BODYBLOCK_NAMESPACE_URI =
  "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/bos/util";


  /**
   * Constructor
   */
  public CoreService_SOAPStub(ConnectionProperties props)
  {
      // All connection handling is done by the BOService stub.
      super(props);
  }

}
