/*
 * Base for SAX handlers that each rebuild one value from parse events; getResult returns that
 * value once the element has ended.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXCodec extends DefaultHandler
{
  public abstract Object getResult();
}
