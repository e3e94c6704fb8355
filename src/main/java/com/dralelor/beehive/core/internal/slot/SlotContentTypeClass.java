package com.dralelor.beehive.core.internal.slot;

/**
 * Defines the constants for the supported target types.
 */
public enum SlotContentTypeClass
{
	/**
	 * Product content.
	 */
	PRODUCT(1),

	/**
	 * Category content.
	 */
	CATEGORY(2),

	/**
	 * Content asset content.
	 */
	CONTENTASSET(3),

	/**
	 * Plain HTML content.
	 */
	HTML(4);

	/**
	 * The type code of the evaluator target type.
	 */
	private int typeCode;

	/**
	 * Constructs the target type constant.
	 * 
	 * @param typeCode
	 *            The type code of the evaluator target type for this constant.
	 */
	private SlotContentTypeClass(int typeCode)
	{
		// Codes are fixed per constant and looked up by valueOf(int), so a stored or transmitted
		// code keeps its meaning only while these numbers stay unchanged.
		this.typeCode = typeCode;
	}

	/**
	 * Returns the type code of the target type.
	 * 
	 * @return The unique type code of the target type.
	 */
	public int getTypeCode()
	{
		return this.typeCode;
	}

	/**
	 * Returns the target type constant for the specified type code.
	 * 
	 * @param typeCode
	 *            The type code.
	 * @return the type constant for the specified type code.
	 * @throws IllegalArgumentException
	 *             Thrown if the type code is not valid.
	 */
	public static SlotContentTypeClass valueOf(int typeCode)
	{
		// Linear scan over four constants; a code outside 1 to 4, including 0 or a negative value,
		// finds no match and falls through to the exception.
		for (SlotContentTypeClass type : values())
		{
			if (type.getTypeCode() == typeCode)
			{
				return type;
			}
		}

		throw new IllegalArgumentException("Unknown slot content type class type code: " + typeCode);
	}
}
