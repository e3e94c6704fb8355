package com.dralelor.beehive.foundation.quantity;

import java.math.BigDecimal;
import java.math.BigInteger;

public class QuantityCalculator
{
    private final static BigDecimal ZERO = new BigDecimal("0.0");

	/**
	 * Adjusts the given quantity to fit in the quantity range and stepping. If the quantity is
	 * below the minimum or the stepping is not positive, the min quantity is returned; otherwise
	 * the quantity is raised to the next step counted from the minimum.
	 * 
	 * @param adjust the quantity adjusted
	 * @param min minimal quantity
	 * @param step quantity stepping
	 * @return the adjusted quantity
	 * @exception QuantityException if adjust, min and step quantities are not of same unit
	 */
	public Quantity adjust(Quantity adjust, Quantity min, Quantity step) throws QuantityException
	{

		// note, all these quantities could have different scale, therefore we cannot
		// only operate on the BigIntegers later on
		if(!adjust.isOfSameUnit(min) || !adjust.isOfSameUnit(step))
		{
			throw new QuantityException("Quantities not of same unit.");
		}

		BigDecimal adjustValue = adjust.getValue();
		BigDecimal minValue = min.getValue();
		BigDecimal stepValue = step.getValue();

		// A quantity below the minimum is lifted to the minimum instance itself, not to a copy.
		if(minValue.compareTo(adjustValue) == 1)
		{
			return min;
		}

		if(stepValue.compareTo(ZERO) <= 0)
		{
			return min;
		}

		// Steps are counted from the minimum, not from zero: min 1, step 3 gives the valid values
		// 1, 4, 7 and so on.
		BigDecimal over = adjustValue.subtract(minValue);

		// Both values are brought to a common scale so that their unscaled integers can be divided
		// exactly.
		int highestScale = over.scale() > stepValue.scale() ? over.scale() : stepValue.scale();

		BigDecimal scaledOver = over.movePointRight(highestScale);
		BigDecimal scaledStep = stepValue.movePointRight(highestScale);

		// Example: over 2.5, step 0.75 at scale 2 gives 250 mod 75 = 25, so the remainder is 0.25.
		BigInteger scaledRem = scaledOver.unscaledValue().remainder(scaledStep.unscaledValue());

		BigDecimal remainder = new BigDecimal(scaledRem).movePointLeft(highestScale);

		if(remainder.compareTo(ZERO) != 0)
		{
			// Continuing the example with min 1: 3.5 - 0.25 + 0.75 = 4.0, which is the next step
			// above.
			return new Quantity(adjustValue.subtract(remainder).add(stepValue), adjust.getUnit());
		}

		return adjust;
	}

	/**
	 * Calculates the sum of two quantities.
	 * 
	 * @param operand_1 The first operand of the addition. Its unit determines the unit of the
	 *            result.
	 * @param operand_2 The second operand of the addition. It is of the same unit as the first
	 *            operand or else an exception is thrown.
	 * @exception QuantityException if the unit of operand_2 does not match the unit of operand_1.
	 * @return The result of add(operand_1, operand_2).
	 */
	public Quantity add(Quantity operand_1, Quantity operand_2) throws QuantityException
	{

        // Unlike MoneyCalculator, availability is not checked, so the N/A unit takes part as an
        // ordinary unit.
        if (operand_1 == null || operand_2 == null)
        {
            return Quantity.NOT_AVAILABLE;
        }

        String unit = operand_1.getUnit();

		if(!operand_2.isOfSameUnit(operand_1))
		{
			throw new QuantityException("Operands are of different units.");
		}

		BigDecimal v1 = operand_1.getValue();
		BigDecimal v2 = operand_2.getValue();
		BigDecimal v3 = v1.add(v2);

		return new Quantity(v3, unit);
	}

	/**
	 * Calculates the difference between two quantities.
	 * 
	 * @param operand_1 The first operand (minuend)
	 * @param operand_2 The second operand (subtrahend)
	 * @exception QuantityException if the unit of operand_2 does not match the unit of operand_1.
	 * @return The result of subtract(operand_1, operand_2). That is operand_1 - operand_2.
	 */
	public Quantity subtract(Quantity operand_1, Quantity operand_2) throws QuantityException
	{

        if (operand_1 == null || operand_2 == null)
        {
            return Quantity.NOT_AVAILABLE;
        }

        String unit = operand_1.getUnit();

        if(!operand_2.isOfSameUnit(operand_1))
		{
			throw new QuantityException("Operands are of different units.");
		}

		BigDecimal v1 = operand_1.getValue();
		BigDecimal v2 = operand_2.getValue();
		BigDecimal v3 = v1.subtract(v2);

		return new Quantity(v3, unit);
	}
}
