package com.dralelor.beehive.core.bos.util;

/**
 * The base class that implemented IObjectRetriever interface. Additional
 * attributes can be added to this class and all the classes derived from this
 * class will get it automatically.
 */
public abstract class AbstractObjectRetriever implements IObjectRetriever
{

    /**
     * @see IObjectRetriever#getDomainIDArray()
     */
    public String[] getDomainIDArray()
    {
        // The array is returned as stored, so changes a caller makes to it are seen by this
        // retriever.
        return domainIDArray;
    }

    /**
     * @see IObjectRetriever#setDomainIDArray(String[])
     */
    public void setDomainIDArray(String[] aDomainIDArray)
    {
        domainIDArray = aDomainIDArray;
    }

    /**
     * Null until setDomainIDArray is called; subclasses see whatever reference the caller passed
     * in.
     */
    private String[] domainIDArray = null;

}
