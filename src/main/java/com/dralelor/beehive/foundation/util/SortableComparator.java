package com.dralelor.beehive.foundation.util;

import java.util.Comparator;

/**
 * A comparator that helps compare any two Sortables
 * The nulls go at the end of the collection
 * 
 * @param <T>
 */
public class SortableComparator<T extends Sortable> implements Comparator<T> {
	
	/**
	 * Null positions sort after all others, and two nulls tie. NaN compares equal to every
	 * position here.
	 */
	public int compare(T s0, T s1)
	{
		int rc = 0;
		Double s0_posObj = s0.getPositionObj();
		Double s1_posObj = s1.getPositionObj();
		if( s0_posObj == null && s1_posObj == null )
			return 0;
		if( s0_posObj == null )
			return 1;
		if( s1_posObj == null )
			return -1;
		double s0_pos = s0_posObj;
		double s1_pos = s1_posObj;
		if( s0_pos > s1_pos )
			rc = 1;
		else if( s0_pos < s1_pos )
			rc = -1;
		return rc;
	}
	
}
