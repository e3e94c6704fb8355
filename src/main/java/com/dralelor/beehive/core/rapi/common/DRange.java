/*
 * Holds a from/to range in one of three forms: a pair of strings, of dates or of Money values.
 * Each typed constructor fills one pair and leaves the other four fields null, while the setters
 * let any mix be set. toString reports every non-null field, so a range built with one constructor
 * prints only that pair.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

public class DRange
	extends DObject
	implements java.io.Serializable 
{
    private String fromString;
    /**
     * A field may share a name with the toString() method; Java keeps field and method names
     * apart, so toString without parentheses refers to this field.
     */
    private String toString;
    private java.util.Date fromDate;
    private java.util.Date toDate;
    private com.dralelor.beehive.foundation.quantity.Money fromMoney;
    private com.dralelor.beehive.foundation.quantity.Money toMoney;

    public void setFromString(String from) 
    {
        fromString = from;
    }

    public String getFromString() 
    {
        return fromString;
    }


    public void setToString(String to) 
    {
        toString = to;
    }

    public String getToString() 
    {
        return toString;
    }

    public void setFromDate(java.util.Date from) 
    {
        fromDate = from;
    }

    public java.util.Date getFromDate() 
    {
        return fromDate;
    }

    public void setToDate(java.util.Date to) 
    {
        toDate = to;
    }

    public java.util.Date getToDate() 
    {
        return toDate;
    }

    public void setFromMoney(com.dralelor.beehive.foundation.quantity.Money from) 
    {
        fromMoney = from;
    }

    public com.dralelor.beehive.foundation.quantity.Money getFromMoney() 
    {
        return fromMoney;
    }

    public void setToMoney(com.dralelor.beehive.foundation.quantity.Money to) 
    {
        toMoney = to;
    }

    public com.dralelor.beehive.foundation.quantity.Money getToMoney() 
    {
        return toMoney;
    }

    /**
     * All six fields start out null; the XML and SAX codecs use this constructor and then fill
     * fields through the setters.
     */
    public DRange()
    {
    }

    /**
     * Only the string pair is set, so toString on a range built here prints just the string
     * bounds.
     */
    public DRange(String from, String to) 
    {
    	fromString = from;
    	toString = to;
    	toDate = null;
    	fromDate = null;
    	toMoney = null;
    	fromMoney = null;
    }

    public DRange(java.util.Date from, java.util.Date to) 
    {
    	fromDate = from;
    	toDate = to;
    	toString = null;
    	fromString = null;
    	toMoney = null;
    	fromMoney = null;
    }

    public DRange(com.dralelor.beehive.foundation.quantity.Money from, com.dralelor.beehive.foundation.quantity.Money to) 
    {
    	fromMoney = from;
    	toMoney = to;
    	toString = null;
    	fromString = null;
    	toDate = null;
    	fromDate = null;
    }

	public String toString()
	{
		// 100 is only the initial capacity; the builder grows if the values need more room.
		StringBuilder buff = new StringBuilder(100);

		// Fields are appended in the order money, date, string, each with a trailing space; for
		// example new DRange("a", "b") prints "From:a To:b " and a range with every field null
		// prints an empty string.
		if ( fromMoney != null ) {
			buff.append("From:");
			buff.append(fromMoney.toString());
			buff.append(' ');
		}
		
		if ( toMoney != null ) {
			buff.append("To:");
			buff.append(toMoney.toString());
			buff.append(' ');
		}
		
		if ( fromDate != null ) {
			buff.append("From:");
			buff.append(fromDate.toString());
			buff.append(' ');
		}
		
		if ( toDate != null ) {
			buff.append("To:");
			buff.append(toDate.toString());
			buff.append(' ');
		}
		
		if ( fromString != null ) {
			buff.append("From:");
			buff.append(fromString);
			buff.append(' ');
		}
		
		if ( toString != null ) {
			buff.append("To:");
			buff.append(toString);
			buff.append(' ');
		}
		
		return buff.toString();
	}

}
