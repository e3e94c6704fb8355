package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;

import java.util.Vector;

/**
 * The implementation of the IObjectRetriever interface. This retriever retrieve a
 * list of objects enumerated by their UUIDs. If there are no objects found for 
 * retrieval an empty PageableIterator is returned.
 *
 */
public class EnumeratedObjectsRetriever extends AbstractObjectRetriever implements IEnumeratedObjectsRetriever
{

    /**
     * @see IObjectRetriever#retrieveObjects()
     */
    public PageableIterator retrieveObjects() throws java.lang.Exception
    {
       
        PersistentObjectPOFactory pHome = null;
        PersistentObjectPOKey pKey = null;
        Vector vector = new Vector();
        
        // The factory is looked up before the loop, so a failed lookup fails the whole call.
        pHome = (PersistentObjectPOFactory) (Object) NamingMgr.getInstance()
            .lookupFactory("com.dralelor.beehive.core.capi.domain.PersistentObjectPO");
        
        // If setUUIDs was never called, uuidArray is null and this throws a NullPointerException.
        // Order follows the input array, and duplicate UUIDs yield duplicate entries.
        for (int i = 0; i < uuidArray.length; i++)
        {
            try 
            {
                pKey = new PersistentObjectPOKey(uuidArray[i]);
                // A UUID with no object is skipped; any other exception aborts the retrieval.
                Object found = pHome.getObjectByPrimaryKey(pKey);
                if (found == null)
                {
                    continue;
                }
                vector.addElement(found);
            }
            catch (FinderException anException)
            {
                /* Object was not found */
                continue;
            }
        }
        
        // The size passed is the count of objects found, which can be less than the number of
        // UUIDs; it is 0 when none are found.
        return new PageableIteratorImpl(vector.elements(), vector.size());
    }

    /**
     * @see IEnumeratedObjectsRetriever#getUUIDs()
     */
    public String[] getUUIDs()
    {
        return uuidArray;
    }

    /**
     * @see IEnumeratedObjectsRetriever#setUUIDs(String[])
     */
    public void setUUIDs(String[] anUUIDArray)
    {
        uuidArray = anUUIDArray;
    }

    private String[] uuidArray = null;

}
