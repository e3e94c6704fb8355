package com.dralelor.beehive.core.capi.domain;

/**
 * Factory class for the <code>ExtensibleObjectPO</code> class.
 */
public class ExtensibleObjectPOFactory extends PersistentObjectPOFactory<ExtensibleObjectPO>
{

}
