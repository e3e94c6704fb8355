package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/**
 * Walks a domain tree from a root, buffering each returned domain so that clones and reset can
 * replay it. Iterators cloned from one another share the buffer, the stack and the child iterator.
 */
public class DomainIterator implements Iterator
{
    /* the real buffer of Domain objects */
    private Vector buffer;

    /* the position we're iterating over */
    private int pos;
    
    /* stack of domains whose sub sites are still to be visited */
    private transient Stack parentStack;
    
    /* the iterator currently supplying domains */
    private transient Iterator childIterator; 

    /* holder of the current child iterator, shared with clones */
    private transient Iterator[] sharedChildIterator;

    /* creates an iterator starting at the given root domain */
    public DomainIterator( Domain rootDomain )
    {
        // A null root leaves buffer null, and hasNext then always returns false.
        if ( rootDomain != null )
        {
            // store all domains already returned by this iterator
            this.buffer = new Vector();
            
            // store all domains whose sub sites have not been visited yet
            this.parentStack = new Stack();
            
            // set the root domain as initial iterator for our current iterator.
            Vector rootDomains = new Vector( 1 );        
            rootDomains.add( rootDomain );
            
            this.childIterator = Iterators.createIterator( rootDomains );
            this.sharedChildIterator = new Iterator[] { this.childIterator };
        }
        
        // set current iteration position to 0
        pos = 0;
    }

    /* creates an empty iterator */
    protected DomainIterator()
    {
        this( null );
    }

    /**
     * Checks whether the iteration has more elements.
     * 
     * @return true if the iteration has more elements.
     */
    public boolean hasNext()
    {
        // Either replay from the buffer or pull more from the shared tree walk.
        if ( buffer != null )
        {
            childIterator = sharedChildIterator[0];
            // more elements exist if the child iterator has more or the position has not reached the end of the buffer
            return ( childIterator != null && childIterator.hasNext()) || pos < buffer.size();
        }
        else
        {
            // if buffer is not available we do not have any next element
            return false;
        }
    }

    /**
     * @exception NoSuchElementException
     *            (runtime exception)
     * @see java.util.Iterator#next()
     */
    public Object next() throws NoSuchElementException
    {
        try
        {
            return nextDomain();
        }
        catch (SystemException rex )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Exception", rex );
            // Checked domain failures are reported through the unchecked Iterator contract.
            throw new NoSuchElementException( rex.getMessage() );
        }

    }

    /**
     * Returns the next domain of the domain tree, starting with the root domain. Returned domains are buffered so
     * that iterators sharing the buffer can replay them. Each returned domain is pushed on a parent stack; whenever
     * the current child iterator is exhausted, the next parent is popped and its sub sites are iterated.
     * 
     * @return the next domain
     * @throws NoSuchElementException if there are no more domains
     * @throws SystemException if accessing a domain fails
     */
    public Domain nextDomain() throws NoSuchElementException, SystemException
    {
        // the current next element of iteration
        Domain result = null;

        if ( buffer != null )
        {
            // Locks the shared buffer because clones advance the same walk and append to the same
            // buffer.
            synchronized (buffer)
            {
                childIterator = sharedChildIterator[0];
                // if the position is within the buffer we return the buffered element
                if ( pos < buffer.size() )
                {
                    // Another clone already produced this element, so it is replayed without
                    // advancing the walk.
                    result = (Domain) buffer.elementAt(pos);
                }
                else
                {
                    // if parent stack or child iterator are null, throw an error
                    if (parentStack != null && childIterator != null )
                    {
                        // if the child iterator has a next element 
                        if ( childIterator.hasNext() )
                        {
                            // now get this next element
                            result = (Domain) childIterator.next();
                            // remember the element so its sub sites are visited later
                            parentStack.push(result);
                            
                            // while the current iterator is exhausted, continue with the sub sites of the next parent
                            while ( !childIterator.hasNext() && ( !parentStack.isEmpty() ) )
                            {
                                // pop the parent
                                Domain nextParent = (Domain) parentStack.pop();
                                // set child iterator as the sub site iterator of this parent
                                childIterator = nextParent.createSubSitesIterator();
                                sharedChildIterator[0] = childIterator;
                            }
                            
                            // Appended after the walk advances, so buffer index pos always holds
                            // the element returned at that position.
                            buffer.addElement( result );
                        }
                        else
                        {
                            // throw error
                            throw new NoSuchElementException();
                        }
                        
                    }
                    else
                    {
                        // throw error
                        throw new NoSuchElementException();
                    }
                }
                // finally update the iterator's position
                pos++;
            }
            // return the element
            return result;
        }
        else
        {
            // throw error
            throw new NoSuchElementException();

        }
    }

    /**
     * The <code>reset</code> method allows to iterate from the first element again.
     */
    public void reset()
    {
        // Only rewinds the position; domains already walked are replayed from the buffer.
        pos = 0;
    }

    /**
     * Create a new, empty instance to be initialized by {@link #cloneIterator()}.
     */
    protected DomainIterator createInstance()
    {
        return new DomainIterator();
    }

    /**
     * Create a copy of this iterator (without the current position).
     */
    public final Iterator cloneIterator()
    {
        DomainIterator newIterator = createInstance();
        initIterator( newIterator );
        return newIterator;
    }

    /**
     * Not supported.
     * 
     * @return always null
     */
    public Iterator toSequence()
    {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public void remove()
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Initialize a new iterator instance with the data of this instance without
     * the current position.
     * 
     */
    protected void initIterator( DomainIterator anIterator )
    {
        anIterator.buffer = buffer;
        anIterator.parentStack = parentStack;
        anIterator.childIterator = childIterator;
        anIterator.sharedChildIterator = sharedChildIterator;
        // The clone starts at position 0 but continues the same shared walk.
        anIterator.pos = 0;
    }
}
