package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A node of a loop flow subfeature.
 */
public class LoopNode extends PipelineNode
{
    // the linked transitions
    private Transition doTransition;
    private Transition nextTransition;

    // the key of the iterator, element key
    private String iteratorKey = null;
    private String elementKey = null;


    /**
     * Constructs a new LoopNode.
     * @param aPipeline The pipeline to which this node belongs.
     * @param aDescriptor The descriptor for the node.
     */
    public LoopNode(Pipeline aPipeline, DLoopNode aDescriptor)
    {
        super(aPipeline, aDescriptor);

        // init the loop node
        this.setIteratorKey(aDescriptor.getIteratorKey());
        this.setElementKey(aDescriptor.getElementKey());
    }

    /**
     * Sets the outgoing transition for the node.
     * 
     * @param aConnector
     *            The connector belonging to the transition.
     * @param aTransition
     *            The transition to be assigned to the connector.
     * @throws PipelineInitializationException
     */
    public void setOutTransition(String aConnector, Transition aTransition) throws PipelineInitializationException
    {
        if ("do".equals(aConnector))
        {
            this.doTransition = aTransition;
        }
        else if ("next".equals(aConnector))
        {
            this.nextTransition = aTransition;
        }
        else
        {
            // Only "do" and "next" are accepted; any other connector name aborts initialization.
            fatalInitError("[xxx Invalid connector name '" + aConnector + "]'");
        }
    }

    /**
     * Sets the iterator key.
     * 
     * @param aValue
     *            The key of the iterator object.
     */
    public void setIteratorKey(String aValue)
    {
        this.iteratorKey = aValue;
    }

    /**
     * Sets the element key.
     * 
     * @param aValue
     *            The key of the element object.
     */
    public void setElementKey(String aValue)
    {
        this.elementKey = aValue;
    }

    /**
     * Returns the execute transition.
     * 
     * @return <code>Transition</code> The execute transition.
     */
    public Transition getDoTransition()
    {
        return this.doTransition;
    }

    /**
     * Returns the next transition.
     * 
     * @return <code>Transition</code> The next transition.
     */
    public Transition getNextTransition()
    {
        return this.nextTransition;
    }

    /**
     * Returns the iterator key.
     * 
     * @return <code>String</code> The iterator key.
     */
    public String getIteratorKey()
    {
        return this.iteratorKey;
    }

    /**
     * Returns the element key.
     * 
     * @return <code>String</code> The element key.
     */
    public String getElementKey()
    {
        return this.elementKey;
    }

    /**
     * Checks the correctness of a loop node. A loop node is 'valid' if all pointers set.
     * 
     * @return <code>true</code> if the loop node has been configured correctly otherwise <code>false</code>.
     */
    public boolean isValid()
    {
        // Execution uses all four fields, so a node missing any of them is reported invalid.
        return this.doTransition != null && this.nextTransition != null && this.iteratorKey != null
               && this.elementKey != null;
    }

    /**
     * Executes a loop node.
     * 
     * @param domain
     *            Domain of the pipeline flow
     * @param contextPipeline
     *            Pipeline which is currently executed
     * @param dictionary
     *            active pipeline dictionary
     * @param request
     *            current request object
     * @return <code>Transition</code> The corresponding outgoing transtion.
     * @exception PipelineExecutionException
     *                if there was a problem during the execution of the node
     */
    public Transition executeNode(Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary,
                                  PipelineRequest request) throws PipelineExecutionException
    {
        // determine if the pipeline was loaded through a loop-connector before
        Transition previous = request.getPreviousTransition();
        // Only a re-entry through the "loop" connector may continue a stored iterator; any other
        // arrival starts a fresh pass over the dictionary object.
        boolean loopConnector = previous.getToConnector().equals("loop");
        PipelineDictionaryImpl dictionaryImpl = (PipelineDictionaryImpl) dictionary;

        // get the loop iterator
        Object iteratorObject = loopConnector ? dictionaryImpl.getLoopIterator(this.iteratorKey) : null;

        // get iterator object from current context dictionary
        if (iteratorObject == null)
        {
            // get iterator from context dictionary
            Object object = dictionaryImpl.getIterator(this.iteratorKey);
            if (object == null)
            {
                // A missing iterable is not an error; the loop is simply skipped via the next
                // transition.
                return this.nextTransition;
            }

            // convert the object to an Iterator
            if (object instanceof com.dralelor.beehive.foundation.util.Iterable)
            {
                // Iterator from com.dralelor.beehive.foundation.util.Iterable
                iteratorObject = ((com.dralelor.beehive.foundation.util.Iterable) object).getIterator();
            }
            else if (object instanceof Collection)
            {
                // Iterator from Collection
                iteratorObject = ((Collection) object).iterator();
            }
            else if (object.getClass().isArray())
            {
                // Iterator from array
                iteratorObject = Arrays.asList((Object[]) object).iterator();
            }
            else if (object instanceof ResettableIterator)
            {
                // clone the iterator to avoid effects on iterator in calling pipeline
                iteratorObject = ((ResettableIterator) object).cloneIterator();
            }
            else
            {
                // don't convert the iterator
                iteratorObject = object;
            }

            // Stored under the same key so the next "loop" re-entry resumes from the current
            // position instead of restarting.
            dictionaryImpl.putLoopIterator(this.iteratorKey, iteratorObject);
        }

        // No iterator for that key
        if (iteratorObject == null)
        {
            return this.nextTransition;
        }

        // ResettableIterator
        if (iteratorObject instanceof ResettableIterator)
        {
            // ResettableIterator is tested before Iterator so this branch wins for objects that
            // are both.
            ResettableIterator iterator = (ResettableIterator) iteratorObject;

            if (!iterator.hasNext())
            {
                // Removing the exhausted iterator lets a later, non-loop entry start over with a
                // new iterator.
                dictionaryImpl.removeLoopIterator(this.iteratorKey);
                return this.nextTransition;
            }

            // get next element and store it
            dictionary.put(this.elementKey, iterator.next());
            return this.doTransition;
        }
        // Iterator
        else if (iteratorObject instanceof Iterator)
        {
            Iterator iterator = (Iterator) iteratorObject;

            if (!iterator.hasNext())
            {
                dictionaryImpl.removeLoopIterator(this.iteratorKey);
                return this.nextTransition;
            }

            // get next element and store it
            dictionary.put(this.elementKey, iterator.next());
            return this.doTransition;
        }
        // Enumeration
        else if (iteratorObject instanceof Enumeration)
        {
            Enumeration iterator = (Enumeration) iteratorObject;

            if (!iterator.hasMoreElements())
            {
                dictionaryImpl.removeLoopIterator(this.iteratorKey);
                return this.nextTransition;
            }

            // get next element and store it
            dictionary.put(this.elementKey, iterator.nextElement());
            return this.doTransition;
        }
        // wrong Iterator object
        else
        {
            // Reached for any stored object that is neither ResettableIterator, Iterator nor
            // Enumeration, for example a plain String under the iterator key.
            throw new PipelineExecutionException("Loop node: Dictionary object '" + this.iteratorKey
                                                 + "' is an invalid iterator type.");
        }
    }

    /**
     * Returns a simple information string of a node.
     * 
     * @return <code>String</code> The node information.
     */
    public String toString()
    {
        String doT = this.getDoTransition() != null ? this.getDoTransition().toString() : "null";
        String nextT = this.getNextTransition() != null ? this.getNextTransition().toString() : "null";

        return "[LoopNode]\nid:             " + this.getNodeID() + '\n' + "iterator key:   " + this.getIteratorKey()
               + '\n' + "element key:    " + this.getElementKey() + '\n' + "do:             " + doT + '\n'
               + "next:           " + nextT + '\n';
    }
}
