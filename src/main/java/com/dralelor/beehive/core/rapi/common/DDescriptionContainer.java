package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Enumable description attribute container class. 
 * All enumable description attribute container classes should derive directly or 
 * indirectly from this class.
 */
public class DDescriptionContainer extends DObject implements Serializable
{
	////////////////////////////////////////////////////////////////////////////
	//			        Instance Variables Section    			         				//
	////////////////////////////////////////////////////////////////////////////
	   
	   /** Description locale ID. */
	    private String localeId;
	 
	   /** List of descriptions. */
	    public List<DDescription> descriptions = new ArrayList<DDescription>();
	 
	 ////////////////////////////////////////////////////////////////////////////
	 //                Default Getters and Setters Section                     //
	 ////////////////////////////////////////////////////////////////////////////
	   
	    /**
		 * Default setter method for localeId
		 * 
		 * @param value 	value for localeId
		 */
	    public void setLocaleId( String value)
	    {
	        this.localeId = value;
	    }
	   
	   /**
		 * Default getter method for localeId
		 * 
		 * @return String 	value for localeId
		 */
	    public String getLocaleId()
	    {
	        return localeId;
	    }
	 
	   /**
	    * Default adder method for descriptions
	    * 
	    * @param value <code>DDescription</code>, to add
	    */
	    public void addToDescriptions( DDescription value)
	    {
	        this.descriptions.add(value);
	    }
	 
	   /**
	    * Default remover method for descriptions
	    * 
	    * @param value <code>DDescription</code>, to remove
	    */
	    public void removeFromDescriptions( DDescription value)
	    {
	        this.descriptions.remove(value);
	    }
	    
	   /**
	    * Default getter method for descriptions
	    * 
	    * @return List of <code>DDescription</code>
	    */
	    public List<DDescription> getDescriptions()
	    {
	        return descriptions;
	    }
	 
	   /**
	    * Returns the elements count of descriptions
	    * 
	    * @return int elements count of descriptions
	    */
	    public int getDescriptionsCount()
	    {
	        return descriptions.size();
	    }

}
