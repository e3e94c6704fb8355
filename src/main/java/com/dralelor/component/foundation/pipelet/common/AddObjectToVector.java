package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Iterator;
import java.util.Vector;

/** The AddObjectToVector pipelet adds an object to the InVector entity. If object or an object 
 * in the Iterator is null, it is not added to the InVector.
 */
public class AddObjectToVector extends Pipelet
{
	// Names For Input/Output Parameters
	/** Name of vector. **/
	public static final String IO_INVECTOR_NAME = "InVector";
	/** Name of object to add to Vector. **/
	public static final String IO_OBJECT_NAME = "Object";
	/** Name of iterator of objects to add to Vector. **/
	public static final String IO_OBJECTS_NAME = "Objects";
	/** Name of resulting vector. **/
	public static final String IO_OUTVECTOR_NAME = "OutVector";
	/** Name of iterator over the resulting vector. **/
	public static final String IO_ITERATOR_NAME = "Iterator";

	/**
	 * Set only by the exact Mode value "Forbid Duplicates"; any other value, or none, allows
	 * duplicates.
	 */
	private boolean forbidDuplicates = false;


	public void init()
	{
		String cfg_mode = (String)this.getConfiguration().get("Mode");
		if ( cfg_mode != null )
		{
			if ( cfg_mode.equals("Forbid Duplicates") ) forbidDuplicates = true;
		}
	}


	public int execute(PipelineDictionary dict)
	{
		// get input
		Vector inVector = (Vector) dict.get(IO_INVECTOR_NAME);
		Object object = dict.get(IO_OBJECT_NAME);
		Iterator objects = (Iterator) dict.get(IO_OBJECTS_NAME);

		// A new Vector is used only when none is given; a passed-in Vector is modified in place.
		if (inVector == null) inVector = new Vector();
		if (object != null)
		{
			// contains uses equals and scans the whole Vector, so each add costs linear time while
			// duplicates are forbidden.
			if ( !forbidDuplicates || (forbidDuplicates && !inVector.contains(object)) ) 
			{
				inVector.add(object);
			}
		}
		// Single Object is added before the Objects iterator, which fixes the result order. The
		// iterator is consumed and cannot be read again.
		if (objects != null)
		{
			while (objects.hasNext())
			{
				Object o = objects.next();
				if (o != null)
				{
					if ( !forbidDuplicates || (forbidDuplicates && !inVector.contains(o)) )
					{
						inVector.add(o);
					}
				}
			}
		}
		dict.put(IO_OUTVECTOR_NAME, inVector);
		// The iterator covers the final Vector. Changing that Vector structurally afterwards makes
		// the iterator fail on its next use.
		dict.put(IO_ITERATOR_NAME, inVector.iterator());
		return PIPELET_NORMAL;
	}
}
