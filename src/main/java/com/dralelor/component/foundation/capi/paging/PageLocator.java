package com.dralelor.component.foundation.capi.paging;

import com.dralelor.beehive.core.capi.paging.PageableIterator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class PageLocator
implements Serializable
{
	private String pageableID;
	private String pageableName;
	private int pageNumber = 0;
	private String typeCode;
    private String pipeline;
	
	/*
	 * Dictionary is used for storing arbitrary parameters.
	 */
	private HashMap dictionary;
	
	public PageLocator (PageableIterator pageable)
	{
		this.pageableID = pageable.getID ();
		// Only the ID and page number are taken from the pageable; the pageable name stays null
		// until setPageableName is called.
		this.pageNumber = pageable.getPage ();
		// Every constructor creates the dictionary, because the parameter accessors and the
		// catalog-category and attribute accessors all read and write it without a null check.
		this.dictionary = new HashMap ();
	}

	public String getPageableID()
	{
		return pageableID;
	}
	
	/**
	 * Returns the name of the HTTP request parameter that holds the name of
	 * the pageable to be operated on.
	 * @return
	 */
	public String getPageableName()
	{
		return pageableName;
	}
	
	/**
	 * Returns page number of the referred page.
	 * @return
	 */
	public int getPageNumber () 
	{
		return pageNumber;
	}	
	
	/**
	 * Sets the name of the HTTP request parameter that holds the name of the
	 * pageable to be operated on.
	 * @param aPageableName
	 */	
	public void setPageableName (String aPageableName)
	{
		pageableName = aPageableName;
	}

	/**
	 * Returns name of pipeline to which to redirect after finding the correct page.
	 * @return
	 */
	public String getPipeline()
	{
	    return pipeline;
	}

    /**
     * Sets the name of pipeline to which to redirect after finding the correct page.
     * @param pipeline
     */
	public void setPipeline( String pipeline )
	{
	    this.pipeline = pipeline;
	}

	/**
	 * Adds / overrides a parameter with the given key.
	 * @param key
	 * @param value
	 */
	public void setParameter( String key, String value )
	{
	    dictionary.put( key, value );
	}

	/**
	 * Returns the value for the parameter with the given key or <code>null</code> if
	 * no such parameter was provided.
	 * @param key
	 */
	public String getParameter( String key )
	{
		return (String)dictionary.get(key);
	}

    /**
     * Removes the parameter with the specified key.
     * @param key
     */
	public void removeParameter( String key )
	{
		dictionary.remove( key );
	}
	
	public Iterator getParameterNames (  )
	{
		// Iterates the live key set, so the set of names must not change while this iterator is in
		// use.
		return dictionary.keySet().iterator();
	}	

	/**
	 * Returns the internal dictionary used to store arbitrary parameters. 
	 * @return
	 */
	public HashMap getDictionary()
	{
	    // Returns the live map rather than a copy; changes made through it are seen by
	    // getParameter, and keys set by setCatalogCategoryID or setAttribute1-3 appear in it.
	    return this.dictionary;
	}
	
	public PageLocator (String aPageableID, String aPageableName)
	{
		dictionary = new HashMap ();
		pageableID = aPageableID;
		pageableName = aPageableName;
	}

	public PageLocator (String aPageableID, String aPageableName, String aCurrentPageNumber)
	{
		dictionary = new HashMap ();
		pageableID = aPageableID;
		pageableName = aPageableName;
		// A string that does not parse leaves the page number at its default of 0.
		setCurrentPageNumber (aCurrentPageNumber);
	}

	public PageLocator (String aPageableID, String aPageableName, String aCurrentPageNumber, String aTypeCode, String aCatalogCategoryID)	
	{
		dictionary = new HashMap ();
		setPageableID (aPageableID);
		setPageableName (aPageableName);
		setCurrentPageNumber (aCurrentPageNumber);		
		setTypeCode (aTypeCode);
		setCatalogCategoryID (aCatalogCategoryID);
	}

	public String getCurrentPageNumber ()
	{
		// String form of the same int that getPageNumber returns, for example 3 becomes "3".
		return String.valueOf(pageNumber);
	}

	public String getTypeCode ()
	{
		return typeCode;
	}

	public String getCatalogCategoryID ()
	{
		// Stored as an ordinary parameter, so it can also be read with
		// getParameter("CatalogCategoryID") and is listed by getParameterNames.
		return getParameter( "CatalogCategoryID" );
	}
	
	public String getAttribute1()
	{
		return getParameter( "Attribute1" );
	}
	
	public String getAttribute2()
	{
		return getParameter( "Attribute2" );		
	}

	public String getAttribute3()
	{
		return getParameter( "Attribute3" );
	}
	
	public void setPageableID (String aPageableID)
	{
		pageableID = aPageableID;
	}

	public void setCurrentPageNumber (String aCurrentPageNumber)
	{
		try {
			// Unparsable input, including null, is swallowed and the previous page number is kept.
			// For example "7" sets 7, then "x" leaves it at 7.
			pageNumber = Integer.valueOf(aCurrentPageNumber).intValue();
		}
		catch (NumberFormatException ex) {}
	}

	public void setTypeCode (String aTypeCode)
	{
		typeCode = aTypeCode;
	}

	public void setCatalogCategoryID (String aCatalogCategoryID)
	{
		setParameter( "CatalogCategoryID", aCatalogCategoryID );
	}
	
	public void setAttribute1 (String aAttribute)
	{
		setParameter( "Attribute1", aAttribute );
	}
	
	public void setAttribute2 (String aAttribute)
	{
		setParameter( "Attribute2", aAttribute );
	}

	public void setAttribute3 (String aAttribute)
	{
		setParameter( "Attribute3", aAttribute );
	}
}
