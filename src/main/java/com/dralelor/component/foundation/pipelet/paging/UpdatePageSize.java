package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * The Pipelet sets the page size inside the PageableIterator.
 */
public class UpdatePageSize extends Pipelet
{	
    /**
     * Input/Output parameter name for Pageable Iterator.
     */
    public static final String IO_PAGEABLEITERATOR_NAME = "PageableIterator";
    /**
     * Input dictionary name for page size.
     */
    public static final String DN_PAGE_SIZE = "PageSize";
    
    private int cfg_defaultPageSize;

    /**
     * Initializes the default page size variable.
     * @throws PipelineInitializationException if a failure happened during
     * pipelet initialization which must prohibit any later execution of that
     * piplet.
     * @throws SystemException which indicates some general problems with the
     * underlying system.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // parse default page size value 
        try
        {
            // A missing "DefaultPageSize" entry makes the cast yield null, and unboxing that null
            // throws the NullPointerException handled below.
            this.cfg_defaultPageSize = Integer.valueOf(
                    (String)this.getConfiguration().get(
                            "DefaultPageSize"));
        }        
        catch (NumberFormatException nfe)
        {
            // A non-numeric setting leaves the default at 0, which execute treats as "no
            // configured default".
            this.cfg_defaultPageSize = 0;
        }
        catch (NullPointerException npe)
        {
            // A missing setting also yields 0, so the iterator keeps its own page size unless a
            // request value is given.
            this.cfg_defaultPageSize = 0;
        }
    }

    /**
     * The Execution is doing the work that is implemented as part of the
     * annotation.
     * 
     * @param dict
     *            Pipeline dictionary containing the current pipeline state.
     * @return the execution return code
     * @throws PipeletExecutionException
     *            if an exception happened during pipelet execution. The pipelet
     *            execution failed and will roll back the current transaction.
     * @throws SystemException
     *            which indicates some general problems with the underlying
     *            system.
     */
    @SuppressWarnings("boxing")
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {

        // page parameters from pipeline dictionary
    	// Number of entries per page.
    	Object pageSize = dict.get(DN_PAGE_SIZE);
    	           
        // Iterator kept in pageable manager 
        PageableIterator pageableIterator = (PageableIterator)dict.get(IO_PAGEABLEITERATOR_NAME);
        // The iterator is mandatory, and the default-size and "All" logic below both read from it.
        if (pageableIterator == null)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + IO_PAGEABLEITERATOR_NAME 
                    +"' not available in pipeline dictionary.");
        }
        
        // if no page size parameter, use pagination value from pageable iterator
        int newSize = pageableIterator.getPageSize();
        
        // use the configured default page size if one is set
        if(this.cfg_defaultPageSize > 0)
        {
        	// A positive configured default replaces the iterator's current size, so a page size
        	// set on an earlier call is not kept.
        	newSize = this.cfg_defaultPageSize;
        }
        
        // override with on-demand parameter
        if (pageSize != null)
        {
        	// Possible values: number of entries per page, "All"
            String value = pageSize.toString();
            // "All" is matched case-sensitively, and it uses the element count, which the 1000 cap
            // below still limits.
            if ("All".equals(value))
            {
                newSize = pageableIterator.getElementCount();               
            }
            else
            {
                try
                {
                    // A value that does not parse is ignored silently, keeping the default or
                    // iterator size chosen above. Zero and negative values are not rejected here.
                    newSize = Integer.valueOf(value);
                }
                catch(Exception e)
                {}
            }                     

        }
        
        // limit the page size to 1000 entries
        newSize = newSize > 1000 ? 1000 : newSize; 
        
        // The size is capped at 1000 before this call. For example, "All" on 2500 elements gives
        // 1000.
        pageableIterator.setPageSize(newSize);

        // Register the iterator with added page sized

        PagingMgr mgr = (PagingMgr)NamingMgr.getInstance().lookupManager("PagingMgr");
        // The iterator is registered again under its own ID after the size change, so later
        // lookups through the PagingMgr return this same object.
        mgr.registerPageable(pageableIterator.getID(), pageableIterator);

        return PIPELET_NEXT;
    }
}
