package com.dralelor.beehive.foundation.quantity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Hashtable;

/**
 * <p>
 * Represents a numeric value with a unit name.
 * </p>
 * <p>
 * A quantity can be used to express product quantities and their measures such as pieces, pairs,
 * weight, length, etc.
 * </p>
 * <p>
 * In order to keep the semantics of the unit, a unit string is fixed by the constructor.
 * </p>
 */
public class Quantity implements Serializable, Comparable
{

	private static final String N_A = "N/A";

	private BigDecimal value;

	private String unit;

	/**
	 * The scale is 1, so zero quantities made from this keep one decimal place in their string
	 * form.
	 */
	private final static BigDecimal ZERO = new BigDecimal("0.0");

	private final static BigDecimal ONE = new BigDecimal("1.0");
    
    /**
     * A hashtable of unit strings to Quantity instances that have zero value. These
     * instances can be used to create new quantities by adding them with other quantities.
     */
    private final static Hashtable zeroQuantities = new Hashtable();    
    
    /**
     * A hashtable of unit strings to Quantity instances that have a value of one. These 
     * instances can be used to create new quantities by adding them with other quantities.
     */
    private final static Hashtable oneQuantities = new Hashtable();    

	/**
	 * The Quantity instance that is used for non-availability.
	 */
	public static final Quantity NOT_AVAILABLE = new Quantity();

	/**
	 * Creates a new Quantity.
	 * <p>
	 * Marked as private in order to ensure that the instance always has a value and a unit.
	 * </p>
	 * 
	 * @see Quantity#NOT_AVAILABLE
	 */
	private Quantity()
	{
		// The N/A unit is the marker that isAvailable tests, so NOT_AVAILABLE is told apart by its
		// unit, not its value.
		this(ZERO, N_A);
	}

	/**
	 * Creates a new CTRA Quantity.
	 * 
	 * @param value
	 *            the numeric value.
	 * @param unit
	 *            a string that denotes the unit of the value. It should be ASCII and short cause it
	 *            is not only an identifier but also a semantic that cannot be converted into
	 *            others.
	 */
	public Quantity(BigDecimal value, String unit)
	{
		this.value = value;
		this.unit = unit;

		if (this.unit == null)
		{
			// A null unit becomes the empty string so that isOfSameUnit and hashCode never
			// dereference null.
			this.unit = "";
		}
	}

	/**
	 * Creates a new CTRA Quantity.
	 * 
	 * @param value
	 *            the numeric value.
	 * @param unit
	 *            a string that denotes the unit of the value. It should be ASCII and short cause it
	 *            is not only an identifier but also a semantic that cannot be converted into
	 *            others.
	 */
	public Quantity(String value, String unit)
	{
		// A null or malformed string makes the BigDecimal constructor throw here.
		this.value = new BigDecimal(value);
		this.unit = unit;

		if (this.unit == null)
		{
			this.unit = "";
		}
	}

	/**
	 * Returns the value of this object.
	 * 
	 * @return returns the value of this object.
	 */
	public BigDecimal getValue()
	{

		// A missing value is replaced by zero lazily, which writes to the field inside a getter.
		if (value == null)
		{
			value = ZERO;
		}

		return value;
	}

	/**
	 * Return the plain string value of the BigDecimal object if it's not null.
	 * 
	 * @return returns the plain string value of the BigDecimal object if it's not null.
	 */
	public String getStringValue()
	{
		return value != null ? value.toPlainString() : "";
	}

	/**
	 * Returns the unit attached on this value.
	 * 
	 * @return returns the unit attached on this value.
	 */
	public String getUnit()
	{
		return unit;
	}

    /**
     * Returns a zero quantity for the specified unit. Every call with the 
     * same arguments produces the same instance. If the unit is not yet in
     * our list of zero quantities, a new instance is created and added to
     * the list. Otherwise, the listed instance is returned.
     * 
     * @param aUnit
     *            the unit of the zero quantity.
     * @return the zero quantity.
     */
    public static Quantity getZeroQuantity(String aUnit)
    {
        if (aUnit == null)
        {
            aUnit = "";
        }
        
        // Hashtable is synchronized per call, but the get-then-put sequence is not atomic, so two
        // threads may briefly create separate instances for one unit.
        Quantity zq = (Quantity) zeroQuantities.get(aUnit);
        
        if (zq == null)
        {
            zq = new Quantity(ZERO, aUnit);
            zeroQuantities.put(aUnit, zq);
        }
        
        return zq;
    }

    /**
     * Returns a one value quantity for the specified unit. Every call with the 
     * same arguments produces the same instance. If the unit is not yet in
     * our list of one quantities, a new instance is created and added to
     * the list. Otherwise, the listed instance is returned.
     * 
     * @param aUnit   the unit of the one quantity.
     * 
     * @return the 1.0 quantity instance for the specified unit.
     */
    public static Quantity getOneQuantity(String aUnit)
    {
        if (aUnit == null)
        {
            aUnit = "";
        }
        
        Quantity oq = (Quantity) oneQuantities.get(aUnit);
        
        if (oq == null)
        {
            oq = new Quantity(ONE, aUnit);
            oneQuantities.put(aUnit, oq);
        }
        
        return oq;
    }

	/**
	 * Compares with another object.
	 * 
	 * @param anObject
	 *            the object to compare with.
	 * @return if the object is also a CTRA Quantity and has same value and same unit, it returns
	 *         true; otherwise, it returns false.
	 */
	public boolean equals(Object anObject)
	{
		// Only exact class matches use value comparison; subclasses and other types fall back to
		// identity.
		if (anObject == this)
		{
			return true;
		}
		else if (anObject != null && anObject.getClass() == this.getClass())
		{
			return this.isEqual((Quantity) anObject);
		}
		else
		{
			return super.equals(anObject);
		}
	}

	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return a hash code value for the object.
	 */
	public int hashCode()
	{
		// hashCode uses the numeric value regardless of scale, matching equality through
		// compareTo; so 1.0 and 1.00 hash alike. A null value hashes as 0.
		return (value == null ? 0 : Double.valueOf(value.doubleValue()).hashCode()) ^ unit.hashCode();
	}

	/**
	 * Returns true if and only if the specified quantity and this object are available and have
	 * the same value and the same unit.
	 * 
	 * @param aQuantity
	 *            an CTRA Quantity object to compare with.
	 * @return <code>true</code> if the given object represents a <tt>Quantity</tt> equivalent to
	 *         this Quantity, <code>false</code> otherwise.
	 */
	public boolean isEqual(Quantity aQuantity)
	{

		if (aQuantity == null || !aQuantity.isAvailable() || !isAvailable())
		{
			return false;
		}
		else
		{
			// compareTo ignores scale, so 2.0 and 2.00 of the same unit are equal.
			return isOfSameUnit(aQuantity) && value.compareTo(aQuantity.getValue()) == 0;
		}

	}

	/**
	 * <p>
	 * Returns true if this object has a valid value and a valid unit.
	 * </p>
	 * 
	 * @return true, if this object is not null and has a valid value and a valid unit; otherwise,
	 *         returns false.
	 * 
	 * @see #NOT_AVAILABLE
	 */
	public boolean isAvailable()
	{
		// A value with the unit string "N/A" counts as unavailable even if it was built through
		// the public constructor.
		if (N_A.equals(unit) || value == null)
			return false;

		return true;
	}

	/**
	 * Returns true if the value of this object is greater than zero; otherwise, returns false.
	 * 
	 * @return true if the value of this object is greater than zero; otherwise, returns false
	 */
	public boolean isPositive()
	{

		return (getValue().signum() == 1);
	}

	/**
	 * Returns true if the value of this object is zero; otherwise, returns false.
	 * 
	 * @return true if the value of this object is zero; otherwise, returns false.
	 */
	public boolean isZero()
	{

		return (getValue().signum() == 0);
	}

	/**
	 * Returns true if the value of this object is less than zero; otherwise, returns false.
	 * 
	 * @return true if the value of this object is less than zero; otherwise, returns false.
	 */
	public boolean isNegative()
	{
		return (getValue().signum() == -1);
	}

	/**
	 * Check if two quantities are of the same unit.
	 * <p>
	 * Quantities can be compared or added or subtracted when they are of the same unit.
	 * </p>
	 * 
	 * @param otherQunatity
	 *            the other quantity
	 * @return true if the two quantity objects are of the same unit; otherwise, it returns false;
	 */
	public boolean isOfSameUnit(Quantity otherQunatity)
	{

		return unit.equals(otherQunatity.unit);
	}

	/**
	 * Compare with another quantity.
	 * 
	 * @return -1, 0 or 1 as this quantity is numerically less than, equal to, or greater than the
	 *         other quantity.
	 */
	public int compareTo(Object other)
	{
		if (!(other instanceof Quantity))
		{
			throw new IllegalArgumentException("Can't compare Quantity with a type other than Quantity.");
		}

		// quantities can be compared only if they have the same unit of measure
		if (!isOfSameUnit((Quantity) other))
		{
			throw new IllegalArgumentException("Different units cannot be compared.");
		}

		BigDecimal tvalue = BigDecimal.ZERO;
		BigDecimal ovalue = BigDecimal.ZERO;

		// Unavailable quantities are compared as zero rather than rejected.
		tvalue = isAvailable() ? getValue() : BigDecimal.ZERO;

		ovalue = ((Quantity) other).isAvailable() ? ((Quantity) other).getValue() : BigDecimal.ZERO;

		return tvalue.compareTo(ovalue);
	}

	/**
	 * Returns a quantity whose value is (this + val).
	 * 
	 * @param val
	 *            value to be added to this quantity.
	 * @return a quantity whose value is (this + val).
	 */
	public Quantity add(Quantity val)
	{
		// Units are checked but availability is not, so adding NOT_AVAILABLE to a quantity with
		// unit "N/A" succeeds.
		if (val == null)
		{
			throw new NullPointerException();
		}

		if (!isOfSameUnit(val))
		{
			throw new IllegalArgumentException("Different units cannot be added.");
		}

		return new Quantity(getValue().add(val.getValue()), getUnit());
	}

	/**
	 * Returns a quantity whose value is (this - val).
	 * 
	 * @param val
	 *            value to be subtracted from this quantity.
	 * @return a quantity whose value is (this - val).
	 */
	public Quantity subtract(Quantity val)
	{
		if (val == null)
		{
			throw new NullPointerException();
		}

		if (!isOfSameUnit(val))
		{
			throw new IllegalArgumentException("Different units cannot be subtracted.");
		}

		return new Quantity(getValue().subtract(val.getValue()), getUnit());
	}

	/**
	 * Returns a quantity whose value is (this * factor).
	 * 
	 * @param factor
	 *            factor to be multiplied to this quantity.
	 * @return a quantity whose value is (this * factor).
	 */
	public Quantity multiply(BigDecimal factor)
	{
		if (factor == null)
		{
			throw new NullPointerException();
		}

		return new Quantity(getValue().multiply(factor), getUnit());
	}

	/**
	 * Returns a quantity whose value is (this / factor).
	 * 
	 * @param factor divisor of this quantity.
	 * @return a quantity whose value is (this / factor).
	 */
	public Quantity divide(BigDecimal factor)
	{
	    if (factor == null)
      {
          throw new NullPointerException();
      }

      // Comparison with compareTo catches zero at any scale, such as 0 or 0.00.
      if (factor.compareTo(ZERO) == 0)
      {
          throw new IllegalArgumentException("Division by zero is not allowed");
      }

      // A quantity has no fixed scale, so the quotient is exact where it can be and a
      // non-terminating one such as 1 / 3 is rounded half up to 34 significant digits.
      return new Quantity(getValue().divide(factor, new MathContext(34, RoundingMode.HALF_UP)), getUnit());
	}

  public Quantity round(int precision)
  {
    // Halves round away from zero: 2.45 at precision 1 becomes 2.5.
    return new Quantity(getValue().setScale(precision, RoundingMode.HALF_UP), getUnit());
  }

	public String toString()
	{
		if (!isAvailable())
		{
			return N_A;
		}

		StringBuilder buf = new StringBuilder("Quantity: ");
		buf.append("value=").append(getValue());
		buf.append(", ").append("unit=").append(getUnit());
		return buf.toString();
	}
}
