package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.internal.jdbc.JDBCSequence;
import com.dralelor.beehive.core.internal.search.MappingSequence;
import com.dralelor.kernel.quota.Quota;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class representing an Iterator decorator create for SeekableIterator purpose.
 */
public class SeekableIteratorSurrogate implements Iterator<Object> {

	/** The inner iterator. */
	private final Iterator<?> iobj;

	/** The number of elements that can be iterated. */
	private int size = Integer.MAX_VALUE;

	/** The number of iterated elements to this point in time. */
	private int iterated = 0;

	/** boolean to indicate whether the DRC has been touched yet. */
	private boolean touched = false;

	/**
	 * Shared result-size quota, checked by next().
	 */
	private static Quota maxResultSize = Quota.get( "api.query.maxResultSize" );

	/**
	 * Flag to indicate whether the client code operates in seekable iterator compability mode, meaning call
	 * site uses seekable iterator methods.
	 */
	private final boolean compatibilityModeEnabled;

	/**
	 * Creates a SeekableIteratorSurrogate.
	 * @param iter an wrapped iterator
	 * @param iterated number of iterated records
	 * @param compatibilityModeEnabled compatibility mode flag
	 */
	public SeekableIteratorSurrogate( Iterator<Object> iter, int iterated, boolean compatibilityModeEnabled ) {
		iobj = iter;
		// size counts the successful next() calls left; only forward(int, int) limits it.
		size = Integer.MAX_VALUE;
		this.iterated = iterated;
		this.compatibilityModeEnabled = compatibilityModeEnabled;
		// touched starts false only when the caller reports no elements iterated yet; first()
		// returns an element only in that state.
		touched = iterated != 0;
	}

	/**
	 * Returns flag indicating operating mode for seekable iterator.
	 * @return true if seekable iterator API was used by client code, false if not
	 *         uses seekable iterator API anymore
	 */
	public boolean isCompatibilityModeEnabled() {
		return compatibilityModeEnabled;
	}

	/**
	 * Returns <code>true</code> if the iteration has more elements.
	 */
	public boolean hasNext() {
		// Once size reaches 0, the source is closed on every call and false is returned.
		if (size > 0) return iobj.hasNext();
		close();
		return false;
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public Object next() {
		if (hasNext()) {
			iterated++;
			// check the result size quota once at least 10 elements have been iterated
            if (iterated>=10) {
                // The count includes the iterated value passed to the constructor.
                maxResultSize.check( iterated );
            }
			// Only next() reduces size; elements skipped by forward() do not.
			size--;
			if (!touched) touched = true;
			return iobj.next();
		}
		throw new NoSuchElementException("No further elements available in SeekableIterator.");
	}


	/**
	 * Returns the first object of the sequence represented by this iterator or null if iterator has no elements
	 * available.
	 *
	 * @return Object First object of the sequence or null
	 */
	public Object first() {
		if (iobj != null && iobj.hasNext() && (!touched)) {
			// return the next object right away if available
			Object firstObject = next();
			// release DRC right away as the request has been fully fulfilled at this point
			close();
			return firstObject;
		}

		// return null if padding has resulted into empty sequence or any request
		// have already been made for this sequence
		return null;
	}

	/**
	 * Moves the iteration forward. Only allowed as long as the iteration has
	 * not been started using next().
	 */
	public void forward(int n) {
		if (n < 0)
			throw new IllegalArgumentException("Parameter for SeekableIterator.forward() must not be negative.");
		// hasNext is tested first, so n is spent only on elements that exist; skipping stops at
		// the end of the source.
		while (iobj.hasNext() && n-- > 0)
			iobj.next();
		if (!touched) touched = true;
	}


	/**
	 * Moves the iteration forward and limits the overall successfull retrieval calls. 
	 * 
	 * @param offset The elements are skipped from the beginning of the sequence.
	 * @param maxsize The number of maximum successful retrieval calls.
	 */
	public void forward(int offset, int maxsize) {
		forward(offset);
		// The limit is set after skipping, so maxsize counts elements after the offset.
		this.size = maxsize;
	}

	/**
	 * Closes the sequence reader
	 */
	public void close() {
		if (iobj != null) {
			// Only these three source types are closed; other iterators are left as they are.
			if (iobj instanceof PageableIterator) {
				((PageableIterator) iobj).close();
			} else if (iobj instanceof JDBCSequence) {
				((JDBCSequence) iobj).close();
			} else if (iobj instanceof MappingSequence) {
				((MappingSequence)iobj).close();
			}
		}
	}

	/**
	 * Unsupported operation.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrive a wrapper iterator.
	 * <p>
	 * Used to enable direct seeks on sequences.
	 * </p>
	 *
	 * @return Iterator<Object> The wrapped iterator
	 */
	public Iterator getWrappedIterator() {
		return iobj;
	}

}
