package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Enumable definition attribute container class. 
 * All enumable definition attribute container classes should derive from this class.
 */
public class DDescribableObject extends DObject implements Serializable
{
	////////////////////////////////////////////////////////////////////////////
	//			        Instance Variables Section    			         				//
	////////////////////////////////////////////////////////////////////////////
	   
	   /** Identifier of description. */
	    private String id;
	 
	   /** List of descriptions. */
	    public List<DDescription> descriptions = new ArrayList<DDescription>();
	 
	 ////////////////////////////////////////////////////////////////////////////
	 //                Default Getters and Setters Section                     //
	 ////////////////////////////////////////////////////////////////////////////
	   
	    /**
		 * Default setter method for id
		 * 
		 * @param value 	value for id
		 */
	    public void setId( String value)
	    {
	        this.id = value;
	    }
	   
	   /**
		 * Default getter method for id
		 * 
		 * @return String 	value for id
		 */
	    public String getId()
	    {
	        return id;
	    }
	  
	   /**
	    * Default adder method for descriptions
	    * 
	    * @param values <code>DDescription</code>, to add
	    */
	    public void addToDescriptions( DDescription values)
	    {
	        this.descriptions.add(values);
	    }
	 
	   /**
	    * Default remover method for descriptions
	    * 
	    * @param values <code>DDescription</code>, to remove
	    */
	    public void removeFromDescriptions( DDescription values)
	    {
	        this.descriptions.remove(values);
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
	 
	   /**
	    * Returns the first description that matches the given locale id.
	    * If no descriptions exist, or no matching description exists for the locale
	    * id, this method will return null.
	    * 
	    * @param localeId description locale identifier
		* @return DDiscription object
	    */
	    public DDescription getDescription( String localeId )
	    {
	        // Returns the first match in list order, so a duplicate locale entry added later is
	        // never found.
	        Iterator<DDescription> iter = descriptions.iterator();
	        while( iter.hasNext() )
	        {
	            DDescription desc = iter.next();
	            // A description with a null locale id throws here; a null argument simply matches
	            // nothing.
	            if( desc.getLocaleId().equals( localeId ) )
	            {
	                return desc;
	            }
	        }
	 
	        return null;
	    }
	 
	   /**
	    * Remove all descriptions.
	    */
	    public void removeAllDescriptions()
	    {
	        descriptions.clear();
	    }
	 
    /**
     * Tests whether this object is internal.
     *
     * @return <code>true</code> if this object is internal,
     *         <code>false</code> otherwise.
     */
    public boolean isInternal() 
    {
    	return hasMarker( "internal" );
    }
    
    /**
     * Tests whether this object is deprecated.
     *
     * @return <code>true</code> if this object is deprecated,
     *         <code>false</code> otherwise.
     */
    public boolean isDeprecated() 
    {
    	return hasMarker( "deprecated" );
    }
    
    /**
    * Tests whether this object is obsolete.
    *
    * @return <code>true</code> if this object is obsolete,
    *         <code>false</code> otherwise.
    */
    public boolean isObsolete() 
    {
    	return hasMarker( "obsolete" );
    }
    
    /**
     * Tests whether this object has a marker like "internal", "obsolete"
     * or "deprecated".
     *
     * @param marker the marker to look for
     * @return <code>true</code> if this object has the given marker,
     *         <code>false</code> otherwise.
     */
    private boolean hasMarker( String marker ) 
    {
    	// Markers are read only from the en_US description; objects without one never report a
    	// marker.
    	DDescription desc = getDescription ( "en_US" );
    	String group = null;
    	if ( desc instanceof DPipeletDesc ) 
    		group = ((DPipeletDesc)desc).getGroup();
       	else if ( desc instanceof DPipelineDesc ) 
    		group = ((DPipelineDesc)desc).getGroup();
       	if ( group != null ) 
       	{
    		int spaceIndex = group.indexOf( ' ' );
    		// Only text after the first space is searched, so a group that starts at the marker
    		// word, or has no space, never matches.
    		if ( spaceIndex > 0 ) 
    		{
    			// The group is lowercased before the search, so markers match regardless of case;
    			// the marker argument itself must be lowercase.
    			return group.toLowerCase().indexOf( marker, spaceIndex ) >= 0;
    		}
    	}
    	return false;
    }

}
