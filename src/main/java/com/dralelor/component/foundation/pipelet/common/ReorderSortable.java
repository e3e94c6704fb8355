package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.util.Sortable;
import com.dralelor.beehive.foundation.util.SortableComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This pipelet returns an iterator/collection, which is sorted according to the positions of the objects within {@link ReorderSortable#DN_SORTABLE_OBJECTS}.
 * The default behavior implemented for sort offset is to normalize the sort offset (position) of all elements beginning with 1.  
 * 
 * The Pipelet allows for the use of a configuration to allow movement of all the items that are passed into the Pipelet (MoveDirection): 
 * 
 *   Move Top         move objects above the first elements until the beginning of the iterator is reached
 *   Move Up          move objects one up 
 *   Move Down        move objects one down 
 * 
 *   Move Bottom      the default case if no match is found, move objects below the last elements until the end of the iterator is reached
 * 
 * For details on the processing of the list the following pseudocode may be used as a reference: 
 * 
 *  (a) sorted input list L = [ 1, 2, 3, 4, 5, 6, 7 ]
 *  (b) moving object pointer M = [ 2, 4, 5 ]
 * 
 *  (c) "Move Top" Input
 *         -> List L = [ 2, 4, 5, 1, 3, 6, 7 ]
 *  (c) "Move Up" Input
 *         -> List L = [ 2, 1, 4, 5, 3, 6, 7 ]
 *  (c) "Move Down" Input
 *         -> List L = [ 1, 3, 2, 6, 4, 5, 7 ]
 *  (c) "Move Bottom" Input (default)
 *         -> List L = [ 1, 3, 6, 7, 2, 4, 5 ]
 */
public class ReorderSortable extends Pipelet
{
    // Pipeline Dictionary Constants
    /**
     * Collection of sortable objects. Input parameter.
     */
    public static final String DN_SORTABLE_OBJECTS          = "SortableObjects";

    /**
     * Iterator of UUIDs to be moved. Input parameter.
     */
    public static final String DN_MOVING_OBJECTS_ITERATOR   = "MovingObjects";

    /**
     * Iterator over the sorted sortable objects. Output parameter.
     */
    public static final String DN_SORTED_ITERATOR_ITERATOR  = "SortedIterator";

    /**
     * Sorted collection of sortable objects. Output parameter.
     */
    public static final String DN_SORTED_COLLECTION         = "SortedCollection";

    // Config Values
    /**
     * The move direction determines where the selected items will be moved. There are four possible values:
     * Move Top
     * Move Up
     * Move Down
     * Move Bottom
     * Default Value: Move Bottom.
     */
    public static final String CN_MOVE_DIRECTION = "MoveDirection";

    /**
     * Raw configuration text, read once in init; only the parsed moveDirection field is used
     * during execute.
     */
    private String cfg_moveDirection = "";

    // Misc constants
    /**
     * Number of sorted objects within sorted collection. Output parameter.
     */
    public static final String DN_SORTED_OBJECT_COUNT       = "SortedObjectCount";

    /**
     * Shares its key string with DN_SORTABLE_OBJECTS, so both names address the same dictionary
     * entry.
     */
    public static final String DN_SORTABLE_OBJECTS_ITERATOR = "SortableObjects";

    /**
     * Set once in init and reused on every execute call; it holds one of the MOVE_ constants
     * below.
     */
    private int moveDirection;

    private static final int MOVE_TOP = 1;
    private static final int MOVE_UP = 2;
    private static final int MOVE_DOWN = 3;
    private static final int MOVE_BOTTOM = 4;

    /***
     * Sorts an iterator of {@link Sortable} objects with respect to their sort offset, moves selected items (MoveDirection) and normalizes all sort offsets (position, 1.0, 2.0, ...)
     * 
     * @param dict container the following dictionary values
     *            Moving objects (key: DN_MOVING_OBJECTS_ITERATOR, type: iterator of UUIDs of sortable objects)
     *            Iterator of {@link Sortable} (key: DN_SORTABLE_OBJECTS, type: {@link Collection} or {@link Iterator} of {@link Sortable}). 
     * 
     * Output: 
     *            SortedIterator a collection of objects sorted according to the "offset" (key: DN_SORTED_ITERATOR_ITERATOR, type:Iterator)
     *            SortedCollection a collection of objects sorted according to the "offset" (key: DN_SORTED_COLLECTION, type:Collection)
     *            SortedObjectCount the number of objects contained (key: DN_SORTED_OBJECT_COUNT, type:Integer)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        ArrayList sortedCollection = null;

        // try to read the modified objects (UUIDs) from the dictionary
        Iterator movingObjects = (Iterator) dict.get(DN_MOVING_OBJECTS_ITERATOR);

        // read the list of sortable objects
        Object sortableObjects = dict.get(DN_SORTABLE_OBJECTS);
        if (null == sortableObjects) throw new PipeletExecutionException("Mandatory input parameter '" +
                DN_SORTABLE_OBJECTS + "' not available in pipeline dictionary.");

        // normalize list of objects
        Iterator sortableObjectIterator = null;
        // A Collection is read through a fresh iterator, so the caller's collection is not
        // consumed; a passed Iterator is drained by sorting.
        if (sortableObjects instanceof Collection)
        {
            sortableObjectIterator = ((Collection) sortableObjects).iterator();
        }
        else if (sortableObjects instanceof Iterator)
        {
            sortableObjectIterator = (Iterator) sortableObjects;
        }
        else
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SORTABLE_OBJECTS +
                    "' is neither a collection nor an iterator.");
        }

        // The objects are sorted by their current offset first, then moved, then renumbered
        // starting at 1.
        sortedCollection = sortAndMoveObjects(movingObjects, sortableObjectIterator, moveDirection);
        dict.put(DN_SORTED_ITERATOR_ITERATOR, sortedCollection.iterator());
        dict.put(DN_SORTED_COLLECTION, sortedCollection);
        dict.put(DN_SORTED_OBJECT_COUNT, new Integer(sortedCollection.size()));

        // There is only one exit, 1, whether or not any objects were moved.
        return PIPELET_NEXT;
    }

    public void init() throws PipelineInitializationException
    {
        cfg_moveDirection = (String) getConfiguration().get(CN_MOVE_DIRECTION);
        if (null == cfg_moveDirection) throw new PipelineInitializationException("Mandatory attribute '" + CN_MOVE_DIRECTION
                + "' not found in pipelet configuration.");

        // Matching ignores case, and any unrecognized text falls through to Move Bottom instead of
        // failing.
        if ( cfg_moveDirection.equalsIgnoreCase( "Move Top" ))
        {
            moveDirection = MOVE_TOP;
        }
        else if ( cfg_moveDirection.equalsIgnoreCase( "Move Up" ))
        {
            moveDirection = MOVE_UP;
        }
        else if ( cfg_moveDirection.equalsIgnoreCase( "Move Down" ))
        {
            moveDirection = MOVE_DOWN;
        }
        else
        {
            // defaults to move bottom
            moveDirection = MOVE_BOTTOM;
        }
    }

    /**
     * Returns a new list holding all the input objects; each object's position is overwritten by
     * the renumbering at the end.
     */
    ArrayList sortAndMoveObjects(Iterator movingObjects, Iterator sortableObjects, int moveDirection)
    {
        ArrayList listOfSortables = new ArrayList();

        String uuid = null;
        // A set, so a UUID listed twice is moved only once.
        Set uuidsToMove = new HashSet();
        SortableComparator sc = new SortableComparator();

        // build a list of all sortable's (assumption: the objects contained within the iterator are 'Sortable'
        while (sortableObjects.hasNext())
        {
            Sortable sortable = (Sortable) sortableObjects.next();
            listOfSortables.add(sortable);
        }
        // Sorting first makes the move steps work on the current visual order; with equal offsets
        // the sort keeps the input order because Collections.sort is stable.
        Collections.sort(listOfSortables, sc);

        // With no moving objects, the list is only sorted and renumbered.
        if ( movingObjects != null )
        {
            // while the comparator is required to determine the actual order of the objects
            // currently we are not dealing with conflicting sort offset. In case there are
            // duplicate sort offset, objects with the lower index (as per the input) are
            // moved before object with the higher index.
            //
            // Movement Types:
            // ---------------
            // (a) input list L = [ 1, 2, 3, 4 ]
            // (b) moving object pointer M = [ 2, 4 ]
            // (c) "Move Up" Input
            //         -> List L = [ 2, 1, 4, 3]
            // (d) "Move Down" Input
            //         -> List L = [ 1, 3, 2, 4]
            //

            while (movingObjects.hasNext())
            {
                uuid = (String) movingObjects.next();
                uuidsToMove.add(uuid);            
            }

            // No default branch is needed because init only ever stores one of these four values.
            switch ( moveDirection )
            {
                case MOVE_TOP:
                {
                    moveSortablesInListTopBottom( listOfSortables, uuidsToMove, true );
                    break;
                }
                case MOVE_UP:
                {
                    moveSortablesInListUpDown( listOfSortables, uuidsToMove, true );
                    break;
                }
                case MOVE_DOWN:
                {
                    moveSortablesInListUpDown( listOfSortables, uuidsToMove, false );
                    break;
                }
                case MOVE_BOTTOM:
                {
                    moveSortablesInListTopBottom( listOfSortables, uuidsToMove, false );
                    break;
                }
            }
                
        }

        // normalizes the list of objects, i.e. from [ 0.1, 0.2, 1.1, 1.5, 2.7 ] => [ 1.0, 2.0, 3.0, 4.0, 5.0 ]
        ReorderSortable.normalizeSortedListOfSortables(listOfSortables);

        return listOfSortables;
    }

    /*
     * Normalizes the list of objects, i.e. from [ 0.1, 0.2, 1.1, 1.5, 2.7 ] => [ 1.0, 2.0, 3.0, 4.0, 5.0 ]
     */
    private static void normalizeSortedListOfSortables(List list)
    {
        // iterate through the sorted list of objects adjusting the offset
        for (int i = 0; i < list.size(); i++)
        {
            Sortable so = (Sortable) list.get(i);
            // Positions become 1.0, 2.0, ... so a five-element list ends with 5.0 whatever the
            // earlier gaps or duplicates were.
            so.setPosition(i + 1.0); 
        }
    }

    private static void swapElements( List<Sortable> list, int idx1, int idx2 )
    {
        Sortable obj1 = list.get( idx1 );
        Sortable obj2 = list.get( idx2 );
        list.set( idx1, obj2 );
        list.set( idx2, obj1 );
    }

    /**
     * One pass that swaps each selected element with an unselected neighbour in the move
     * direction. A selected run therefore moves as a block, and a run already at the edge stays.
     * Example: [1,2,3,4] moving {2,4} up gives [2,1,4,3].
     */
    private static void moveSortablesInListUpDown( List<Sortable> listOfSortables, Set uuids, boolean moveup )
    {
        int start;
        int end;
        int step;
        if ( moveup )
        {
            start = 0;
            end = listOfSortables.size() - 1;
            step = 1;
        }
        else
        {
            start = listOfSortables.size() - 1;
            end = 0;
            step = -1;
        }
        // Multiplying by step lets one condition serve both directions: going up i runs 1..size-1,
        // going down i runs size-2..0. An empty or one-element list never enters the loop.
        for ( int i = start + step ; i * step <= end * step ; i+= step )
        {
            Sortable obj1 = listOfSortables.get( i - step );
            Sortable obj2 = listOfSortables.get( i );

            // Swapping only when the leading neighbour is unselected keeps selected elements in
            // their relative order and stops them passing each other.
            if ( !uuids.contains( obj1.getUUID() )
                    && uuids.contains( obj2.getUUID() ))
            {
                swapElements( listOfSortables, i - step, i );
            }
        }
    }

    /**
     * Pulls every selected element to the front (or back) in one pass, keeping their order among
     * themselves.
     */
    private static void moveSortablesInListTopBottom( List<Sortable> listOfSortables, Set uuids, boolean moveTop )
    {
        int start;
        int end;
        int step;
        int count;
        if ( moveTop )
        {
            start = 0;
            end = listOfSortables.size() - 1;
            step = 1;
            count = 0;
        }
        else
        {
            start = listOfSortables.size() - 1;
            end = 0;
            step = -1;
            // For the bottom, the target slot starts at the last index and moves toward the front
            // each time an element is placed.
            count = listOfSortables.size() - 1;
        }
        // the first element is checked too, so that it keeps its place among the moved ones
        for ( int i = start ; i * step <= end * step ; i+= step )
        {
            Sortable obj = listOfSortables.get( i );

            if ( uuids.contains( obj.getUUID() ))
            {
                moveElement( listOfSortables, i, count );
                count += step;
            } 
        }
    }

    private static void moveElement( List<Sortable> list, int idx1, int idx2 )
    {
        // Remove, then insert at idx2; since idx2 is never past idx1 in the scan direction, the
        // index shift from the removal cannot misplace the element.
        Sortable obj = list.remove( idx1 );
        list.add( idx2, obj );
    }
}
