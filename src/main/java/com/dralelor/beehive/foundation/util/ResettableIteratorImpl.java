package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.core.internal.log.APIViolationLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An implementation of <code>ResettableIterator</code>. It performes buffering, which, if
 * used inappropriately can cause significant memory demands.<br>
 * If the source iterator is not at all present, then it is assumed that the sequence is
 * empty and thus the buffer is also empty.
 * @see ResettableIterator
 * 
 */
public class ResettableIteratorImpl implements ResettableIterator, Serializable {

	private static final long serialVersionUID = 1946412097L;
	/**
	 * Elements read so far, shared with clones; null means the iterator is empty.
	 */
	private List buffer;
	private int pos;
	/**
	 * Transient, so after deserialization only the buffer remains.
	 */
	private transient Iterator source;

	/**
	 * A static instance of an empty iterator.
	 */
	private static ResettableIteratorImpl emptyIterator = null;

	/**
	 * A static instance of an empty enumeration.
	 */
	private static EmptyEnumeration emptyEnumeration = null;

	/**
	 * Creates an empty Enumeration instance.
	 */
	private static class EmptyEnumeration implements Enumeration {

		/**
		 * Returns always false.
		 * 
		 * @see java.util.Enumeration#hasMoreElements()
		 */
		public boolean hasMoreElements() {
			return false;
		}

		/**
		 * Always throws <code>NoSuchElementException</code>.
		 * 
		 * @see java.util.Enumeration#nextElement()
		 * @throws NoSuchElementException
		 */
		public Object nextElement() {
			throw new NoSuchElementException();
		}
	}

	/**
	 * Creates a <code>ResettableIterator</code> instance based on
	 * <code>Iterator</code>. If <code>source</code> is null, then the iterator
	 * will be empty.
	 * 
	 * @param source
	 */
	public ResettableIteratorImpl(Iterator source) {
		if (source != null) {
			this.buffer = new ArrayList();
			this.source = source;
		}
		this.pos = 0;
	}

	/**
	 * Creates a <code>ResettableIterator</code> instance based on
	 * <code>Enumeration</code>. If <code>source</code> is null, then the
	 * iterator will be empty.
	 * 
	 * @param source
	 */
	public ResettableIteratorImpl(Enumeration source) {
		this(Iterators.createIterator(source));
	}

	/**
	 * Constructor for descendants.
	 */
	protected ResettableIteratorImpl() {
		// A null buffer makes this instance empty; cloneIterator later overwrites all three
		// fields.
		this.buffer = null;
		this.source = new ArrayList().iterator();
		this.pos = 0;
	}

	/**
	 * Returns true if there are any other successfull calls to
	 * <code>next()</code> after the current position or the source iterator
	 * alows to read at least one element.
	 * 
	 * @see java.util.Iterator#hasNext()
	 * @return true if there are any other successfull calls to
	 *         <code>next()</code> after the current position or the source
	 *         iterator alows to read at least one element.
	 */
	public boolean hasNext() {
		// True while buffered elements remain ahead of pos or the source has more.
		if (this.buffer != null)
			return (((this.source != null) && (this.source.hasNext())) || (this.pos < this.buffer.size()));
		else
			return false;
	}

	/**
	 * Returns the current element and moves the position pointer one step
	 * forward.
	 * 
	 * @return Object
	 * @throws NoSuchElementException
	 * @see java.util.Iterator#next()
	 */
	public Object next() throws NoSuchElementException {
		if (this.buffer == null) {
			throw new NoSuchElementException();
		}
		else {
			Object result = null;
			// synchronizes this buffer to avoid data corruption by multiple
			// threads at the same time.
			synchronized (this.buffer) {
				if (this.pos < this.buffer.size()) {
					result = this.buffer.get(pos);
					// log APIViolation error if it is violation
					// (Iterator Buffered)
					if ((this.source != null) && (this.source instanceof SeekableIteratorSurrogate)
					        && !((SeekableIteratorSurrogate) this.source).isCompatibilityModeEnabled()) {
						// Re-reading a buffered element is logged; with a
						// SeekableIteratorSurrogate outside compatibility mode the log carries a
						// warning.
						APIViolationLogger.logResettableIteratorReadFromBuffer(" WARN: SeekableIterator buffered");
					}
					else {
						APIViolationLogger.logResettableIteratorReadFromBuffer();
					}
				}
				else if (this.source == null) {
					throw new NoSuchElementException();
				}
				else {
					// New elements from the source are buffered so that a reset or a clone can
					// replay them.
					result = this.source.next();
					this.buffer.add(result);
				}
				this.pos++;
			}

			return result;
		}
	}

	/**
	 * Resets the iterator into the initial state. The iteration may restart.
	 * The buffer is not modified.
	 */
	public void reset() {
		// Only pos changes; the buffer keeps every element read so far.
		this.pos = 0;
	}

	/**
	 * Returns an exact copy of this iterator. The buffer is not newly created,
	 * but it is shared with other iterators.
	 * 
	 * @see ResettableIterator#cloneIterator()
	 * @return ResettableIterator
	 */
	public ResettableIterator cloneIterator() {
		ResettableIteratorImpl newIterator;

		newIterator = createInstance();
		initIterator(newIterator);
		return newIterator;
	}

	/**
	 * Factory method for cloneIterator(). By overriding this method and
	 * initIterator() one can create descendants of this class more easily.
	 * 
	 * @return
	 */
	protected ResettableIteratorImpl createInstance() {
		return new ResettableIteratorImpl();
	}

	/**
	 * Initiates the passed ResettableIteratorImpl to be an exact copy of this
	 * iterator. The buffer is not newly created, but it is shared with other
	 * iterators.
	 * 
	 * @param aIterator
	 */
	protected void initIterator(ResettableIteratorImpl aIterator) {
		// The clone shares buffer and source and starts at 0; reading further through either one
		// extends the shared buffer.
		aIterator.buffer = this.buffer;
		aIterator.source = this.source;
		aIterator.pos = 0;
	}

	/**
	 * Returns an empty, static and reusable iterator.
	 * 
	 * @see Iterator
	 */
	public static ResettableIterator getEmptyIterator() {
		// Created lazily on the first call and reused afterwards.
		return (emptyIterator == null) ? (emptyIterator = new ResettableIteratorImpl()) : emptyIterator;
	}

	/**
	 * Returns an empty, static and reusable enumeration.
	 */
	public static Enumeration getEmptyEnumeration() {
		return (emptyEnumeration == null) ? (emptyEnumeration = new EmptyEnumeration()) : emptyEnumeration;
	}

	/**
	 * @see ResettableIterator#toSequence()
	 * @see com.dralelor.beehive.foundation.util.Iterators
	 * @return Iterator
	 */
	public Iterator toSequence() {
		// Unwraps nested ResettableIterators down to the innermost source, which may be null.
		Iterator result = this.source;
		while (result instanceof ResettableIterator) {
			result = ((ResettableIterator) result).toSequence();
		}
		return result;
	}

	/**
	 * Unsupported operation.
	 * 
	 * @throws UnsupportedOperationException
	 * @see java.util.Iterator#remove()
	 */
	public void remove() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns true if <code>o</code> is resettable iterator and both of its
	 * iterators are sequences and equal.
	 * 
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof ResettableIterator)) {
			// Equality and hash delegate to the innermost source, or to identity when it is null.
			Iterator seq = this.toSequence();
			return (seq == null) ? (this == o) : seq.equals(((ResettableIterator) o).toSequence());
		}
		else {
			return false;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		Iterator seq = this.toSequence();
		return (seq == null) ? System.identityHashCode(this) : seq.hashCode();
	}

	/**
	 * Exhausts the source iterator in order to fill the buffer before
	 * serialisation.
	 * 
	 * @param out
	 *            The <code>ObjectOutputStream</code> onto which this object is
	 *            written.
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// buffer what has not been read yet
		if (source != null) {
			// The source is transient, so it is drained into the buffer before writing; every
			// element must then be serializable.
			int savedPos = this.pos;
			while (this.hasNext()) {
				this.next();
			}
			this.pos = savedPos;
		}
		out.defaultWriteObject();
	}

	/**
	 * Resets this ResettableIteratorImpl after deserialisation.
	 * 
	 * @param in
	 *            The <code>ObjectInputStream</code> from which this object is
	 *            read.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restarts at the first buffered element; hasNext then depends on the buffer alone.
		this.reset();
	}
}
