package com.dralelor.beehive.core.internal.objectpath;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SequenceLookupStrategy applies the configured lookup methods one after
 * another, each to the next element of the path, until the end element
 * is reached, the result is null or the lookup is finished.
 *
 */
public class SequenceLookupStrategy extends LookupStrategy {

	//configured list of lookup methods
	private ArrayList methods = new ArrayList();
	
	/**
	 * Adds a lookup method to the end of the methods to use.
	 * @param lookup The lookup method.
	 */
	public void addLookupMethod(LookupMethod lookup) {
		methods.add(lookup);
	}

	/**
	 * Removes a lookup method.
	 * @param lookup The lookup method to remove.
	 */
	public void removeLookupMethod(LookupMethod lookup) {
		methods.remove(lookup);
	}

	/**
	 * Creates an iterator over all configured lookup methods.
	 * @return The iterator.
	 */
	public Iterator createLookupMethodIterator() {
		return methods.iterator();
	}
	
	/**
	 * Performs the lookup strategy by calling the configured lookup methods
	 * in order, each on the next path element.
	 */
	@Override
	public LookupContext lookupObject(LookupContext context, ObjectPath pathStart, ObjectPath pathEnd) {
		//nothing to do?
		if (pathStart == null || pathStart == pathEnd) {
			return context;
		}
		ObjectPath currentPath = pathStart;
		// Method i handles the i-th element; the list length caps how many elements are resolved,
		// so extra path elements are left unvisited.
		for (int i=0; i < methods.size(); i++) {
			LookupMethod method = (LookupMethod)methods.get(i);
			context = method.lookupObject(context, currentPath);
			// A null or finished result stops the sequence before moving to the next element.
			if (context.getCurrent() == null || context.isFinished()) {
				break;
			}
			// Reaching pathEnd or the end of the path stops the loop, so the next strategy picks
			// up from there.
			currentPath = currentPath.getNext();
			if (currentPath == pathEnd) {
				break;
			}
		}
		return context;
	}
}
