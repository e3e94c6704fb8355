package com.dralelor.core.script.annotations;

/**
 * The value types a system object attribute can have. Each type has the value type code of the
 * meta data and a bit position, which system objects use in a bitmask of restricted types.
 */
public enum AttributeValueType
{
    /**
     * Value type codes have gaps (14 to 20, 24 to 30, 32), while bit positions run 0 to 17 without
     * gaps, so a restricted-types mask fits in an int.
     */
    Int(1, 0),
    Double(2, 1),
    String(3, 2),
    Text(4, 3),
    Html(5, 4),
    Date(6, 5),
    Image(7, 6),
    Boolean(8, 7),
    Money(9, 8),
    Quantity(10, 9),
    Datetime(11, 10),
    Email(12, 11),
    Password(13, 12),
    SetOfInt(21, 13),
    SetOfDouble(22, 14),
    SetOfString(23, 15),
    EnumOfInt(31, 16),
    EnumOfString(33, 17);

    private final int valueTypeCode;
    /**
     * Example: restricting Html and Email gives the mask (1 << 4) | (1 << 11) = 16 + 2048 = 2064.
     */
    private final int bitPosition;

    private AttributeValueType(int valueTypeCode, int bitPosition)
    {
        this.valueTypeCode = valueTypeCode;
        this.bitPosition = bitPosition;
    }

    /**
     * @return the meta data value type code of this type
     */
    public int getValueTypeCode()
    {
        return valueTypeCode;
    }

    /**
     * @return the position of this type's bit in a restricted types bitmask
     */
    public int getBitPosition()
    {
        return bitPosition;
    }

    /**
     * Returns the type with the given meta data value type code.
     *
     * @param code the value type code
     * @return the type
     * @throws IllegalArgumentException if no type has that code
     */
    public static AttributeValueType forValueTypeCode(int code)
    {
        // Linear scan over the constants. A code in a gap, for example 32, falls through to the
        // exception.
        for (AttributeValueType type : values())
        {
            if (type.valueTypeCode == code)
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown attribute value type code: " + code);
    }
}
