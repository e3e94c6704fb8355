package com.dralelor.kernel.version;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A version number of dotted numbers, such as "2.11.2" or "15.1". Versions compare number by
 * number; missing trailing numbers count as 0, so "15.1" equals "15.1.0".
 */
public final class Version implements Comparable<Version>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final int[] numbers;
    private final String text;

    /**
     * @param version the version, for example "2.11.2"
     * @throws IllegalArgumentException if the text is not dotted non-negative numbers
     */
    public Version(String version)
    {
        // Leading zeros are accepted: "01.2" equals "1.2". A number beyond int range passes the
        // pattern, but Integer.parseInt throws NumberFormatException, which is an
        // IllegalArgumentException.
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*"))
        {
            throw new IllegalArgumentException("Invalid version '" + version + "'");
        }
        this.text = version.trim();
        String[] parts = this.text.split("\\.");
        int length = parts.length;
        // Trailing zeros do not change the version: "15.1.0" is "15.1".
        int[] values = new int[length];
        for (int i = 0; i < length; i++)
        {
            values[i] = Integer.parseInt(parts[i]);
        }
        // At least one number is kept, so "0.0.0" becomes [0]. "15.1.0" becomes [15, 1], so equal
        // versions have equal arrays, as equals and hashCode need.
        while (length > 1 && values[length - 1] == 0)
        {
            length--;
        }
        this.numbers = Arrays.copyOf(values, length);
    }

    /**
     * @param a a version or null
     * @param b a version or null
     * @return true if both are null or both are the same version
     */
    public static boolean isEquals(Version a, Version b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int compareTo(Version other)
    {
        int length = Math.max(this.numbers.length, other.numbers.length);
        for (int i = 0; i < length; i++)
        {
            // Missing numbers count as 0, so compareTo agrees with equals for arrays of different
            // lengths.
            int a = i < this.numbers.length ? this.numbers[i] : 0;
            int b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b)
            {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Version && Arrays.equals(this.numbers, ((Version) obj).numbers);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(this.numbers);
    }

    /**
     * @return the version as it was given
     */
    @Override
    public String toString()
    {
        // Versions that are equal can print differently: "15.1.0" and "15.1".
        return this.text;
    }
}
