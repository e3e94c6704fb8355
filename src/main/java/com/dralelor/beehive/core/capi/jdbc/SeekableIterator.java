package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.internal.jdbc.JDBCCursor;
import com.dralelor.beehive.core.internal.jdbc.JDBCPageable;
import com.dralelor.beehive.core.internal.search.MappingPageable;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Seekable implementation for iterating over JDBCRows of query results.
 * 
 * Uses internally a JDBCCursor to fetch the single results of the query.
 * 
 * <p>
 * Attention: The position within the result set starts with 1 and 
 * not with zero!!
 * </p>
 * 
 */
public class SeekableIterator 
	implements ListIterator<Object>
{

	/**
	 * Internal cursor for fetching the records of the query.
	 */
	private JDBCCursor cursor=null;
	
	/**
	 * Internally stored numbers of elements.
	 */
	private int elementCount;

	
	/**
	 * id of the pagable created from jdbc statement.
	 */
    private String id;
    
    /**
     * position inside query Pageable.
     */
    private int position;
    
    /**
     * Converts each raw JDBCRow into the caller's result object. It is taken from the same
     * MappingPageable as the cursor.
     */
    private ResultMapper mapper;

    /**
     * Creates a new SeekableIterator over the results of the underlying pagable.
     * @param source pagable created from jdbc statement
     */
    public SeekableIterator( PageableIterator source ) 
    {
    	// Only a MappingPageable that wraps a JDBCPageable with a non-null cursor is accepted.
    	// Every other shape fails fast.
    	PageableIterator delegate = null;
    	if (source instanceof MappingPageable)
    	{
    		delegate =  ((MappingPageable)source).delegate;
    		if (delegate instanceof JDBCPageable)
    		{
    			if (((JDBCPageable)delegate).sequence != null)
    			    cursor = ((JDBCPageable)delegate).sequence;
    			else
   			    	throw new NullPointerException("Provided JDBCCursor must not be null.");			    
    		}
    		else
    		{
    		    throw new IllegalArgumentException( "pagable has not been created by a JDBC query" );
    		}
    	}
    	else
    	{
    		throw new IllegalArgumentException("Given pagable is not a MappingPageable!");
    	}
    	
    	// are there any records from query ?
    	if (delegate.getElementCount()<=0)
    	{
    		// An empty result is rejected, so elementCount is always at least 1.
    		throw new IllegalArgumentException("Query result must contain at least one element");
    	}
    	
    	this.elementCount = delegate.getElementCount();    
    	this.id = source.getID();    
    	// Position 0 is before the first row. Cursor records are 1-based, so position equals the
    	// number of rows consumed.
    	this.position = 0;
    	this.mapper=((MappingPageable)source).mapper;
    }

    public boolean hasNext() 
    {
    	// For example, with 3 rows next() is allowed at positions 0, 1 and 2, which read records
    	// 1, 2 and 3.
    	return this.position < this.elementCount;
    }
    
	public int nextIndex() 
	{
		return this.position;
	}
    
    public boolean hasPrevious() 
    {
    	return this.position > 0;
    }    

    public int previousIndex() 
    {
       // position is never negative, so this returns -1 at the start.
       return this.position - 1;
    }
    
    public Object next() throws NoSuchElementException 
    {
        if (!hasNext()) throw new NoSuchElementException();
        // Increments first, because record numbers start at 1 while position starts at 0.
        position++;
        return getObject( cursor.getRecord( position ) );               
    }
   
    public Object previous() 
    {
        if (!hasPrevious()) throw new NoSuchElementException();              
        // Reads the record at the current position and then steps back, so previous() returns the
        // row that next() just returned.
        JDBCRow jdbcRow=this.cursor.getRecord(position);
        position--;
        
        return getObject( jdbcRow );
    }    
   
    public void remove() 
    {
    	// The iterator is read-only. The remove, add and set operations all throw.
    	throw new UnsupportedOperationException();
    }
    
    public void add(Object o)
    {
    	throw new UnsupportedOperationException();
    }

    public void set(Object o)
    {
    	throw new UnsupportedOperationException();
    }
    
    /**
     * Maps the given row to its result object.
     * 
     * @param jdbcRow the row to map
     * @return the mapped result object
     */
    private Object getObject(JDBCRow jdbcRow)
    {
       return mapper.resolve(jdbcRow);           
    }
    
    /**
     * Forwards the position of this <code>SeekableIterator</code>
     * by the given number. To check if the position can
     * be forwarded by the parameter use the size() method.
     * 
     * @param n defines the number how many times the position is increased.
     *      	  Must be zero or positive. Zero does not change the position,
     * 		      positive value increases.
     */
    public  void forward(int n)
    {
    	// A negative n would move the cursor backwards, which is rewind's job, so it is rejected
    	// here.
    	if (n<0) 
    		throw new IllegalArgumentException(
    				"Parameter for SeekableIterator.forward() must not be negative.");
    	
    	// forwarding BEYOND internally stored elementCount
    	if ( this.position+n<=this.elementCount )
    		this.position = this.position + n;
    	else
    		// one element BEYOND maximum position.
    		this.position = this.elementCount;
    }
    
    /**
     * Rewinds the position of this <code>SeekableIterator</code>
     * by the given number. To check if the position can
     * be rewinded by the parameter use the size() method.
     * 
     *  @param n defines the number how many times the position is decreased.
     *      	  Must not be negative. 
     */
    public void rewind( int n )
    {
    	if (n<0)
    		throw new IllegalArgumentException(
    				"Parameter for SeekableIterator.rewind() must not be negative.");
    	
    	// rewinding BEYOND internally stored initial position 0.
    	if ( this.position-n>=0 )
    		this.position = this.position - n;
    	else
    		this.position = 0;
    }
    
    /**
	* <p>Returns a snapshot of pagable's current selection.</p>
	* <p>Please note, the result list of objects can start with any position within this pagable.
	* If the from and to parameters are not in a valid range (zero based) an IllegalArgumentException is thrown.
	* </p>
	*
	* @param fromIndex
	*            Start index of the results, e.g. 0 for the first result. This parameter's value <b>MUST NOT</b> be negative.
	*
	* @param toIndex
	*            End index (inclusive) of the results. Must not be smaller than <code>fromIndex</code>
	*            and must be smaller than the number of elements.
	* @return	Snapshot from requested part of the internally-stored complete list.
	*/
    public ArrayList<Object> getSelection(int fromIndex, int toIndex)
    {
	   // Indices are 0-based and inclusive. For example, with 5 rows, (0, 4) is valid and (0, 5)
	   // throws. The current position is left unchanged.
	   if (!(fromIndex>=0 && toIndex>=0 && fromIndex<=toIndex && toIndex<this.elementCount))
		   throw new IllegalArgumentException("Invalid from to parameter");
	   
	   ArrayList<Object> result=new ArrayList<Object>();
	   for (int i=fromIndex;i<=toIndex;i++)
	   {
		   // Adds 1 to turn the 0-based index into the cursor's 1-based record number.
		   Object o=getObject(cursor.getRecord(i+1));
		   result.add(o);
	   }
	   return result;
    }
    
    /**
     * Returns the number of rows in this <code>Pageable</code>
     * as specified in the construction. 
     */
    public int size()
    {
    	return this.elementCount;
    }

    /**
     * Returns the ID of the requested <code>Pageable</code>.
     */
    public String getID()
    {
    	return this.id;
    }
    
}
