package com.dralelor.beehive.core.capi.sourcecode;

/**
 * Data object representing the assignment of a price book to a source code group.
 * 
 * 
 */
public interface PriceBookAssignment
{

    /**
     * Get unique ID of price book.
     * 
     * @return unique ID of price book.
     */
    public String getPriceBookID();


    /**
     * Get the unique ID of the domain of the price book.
     * 
     * @return unique ID of the domain of the price book.
     */
    public String getPriceBookDomainID();

}
