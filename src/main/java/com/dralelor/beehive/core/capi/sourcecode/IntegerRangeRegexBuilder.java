package com.dralelor.beehive.core.capi.sourcecode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <code>IntegerRangeRegexBuilder</code> builds concise regular expressions representing a range of digits given
 * the min and max integers to be matched.
 * 
 * 
 */
public class IntegerRangeRegexBuilder
{

    /**
     *  Builds a regular expression based on a range of integers, which matches only the integers
     *  inside the range.
     * @param range The range for which a regular expression is to be built.
     * @return The regular expression representing the range.
     */
    public String build( IntegerRange range )
    {
        List<String> expressionList = new ArrayList<String>();
        // Starts with the frame of numbers that have as many digits as min, e.g. min 57 gives
        // power 1, frame [10,99].
        Frame frame = new Frame( String.valueOf( range.getMin() ).length() - 1 );
        // Frames grow by one digit each pass, so the loop stops at the first digit-length frame
        // beyond the range's max.
        while ( frame.intersects( range ) )
        {
            IntegerRange intersection = frame.intersection( range );

            // The last digits decide how the slice splits into ranges that rangeExpression can
            // express digit by digit.
            int diffMin = intersection.getMin() % 10;
            int diffMax = intersection.getMax() % 10;

            if ( diffMin == 0 && diffMax == 9 )
            {
                // One range spans a full decade.

                expressionList.add( rangeExpression( intersection ) );
            }
            else if ( ( intersection.getMin() - diffMin ) == ( intersection.getMax() - diffMax ) )
            {
                // And the other bracketed within a decade.

                expressionList.add( rangeExpression( intersection ) );
            }
            else if ( diffMin == 0 )
            {
                // Partial upper decade.

                int brake = intersection.getMax() - ( diffMax + 1 );

                expressionList.add( rangeExpression( new IntegerRange( intersection.getMin(), brake ) ) );
                expressionList.add( rangeExpression( new IntegerRange( brake + 1, intersection.getMax() ) ) );

            }
            else if ( diffMax == 9 )
            {
                // Partial lower decade.

                int brake = intersection.getMin() + ( 9 - diffMin );

                expressionList.add( rangeExpression( new IntegerRange( intersection.getMin(), brake ) ) );
                expressionList.add( rangeExpression( new IntegerRange( brake + 1, intersection.getMax() ) ) );

            }
            else if ( intersection.getMax() - diffMax - ( intersection.getMin() - diffMin ) == 10 )
            {
                // One partial decade side bordering a decade.

                int brake = intersection.getMin() + ( 9 - diffMin );

                expressionList.add( rangeExpression( new IntegerRange( intersection.getMin(), brake ) ) );
                expressionList.add( rangeExpression( new IntegerRange( brake + 1, intersection.getMax() ) ) );
            }
            else
            {
                // Partial ends separated by at lease one decade.

                int break1 = intersection.getMin() + ( 9 - diffMin );
                // break2 is the start of the last partial decade, e.g. 23..87 gives break1 29 and
                // break2 80: 2[3-9]|[3-7][0-9]|8[0-7].
                int break2 = intersection.getMax() - ( diffMax );

                expressionList.add( rangeExpression( new IntegerRange( intersection.getMin(), break1 ) ) );
                expressionList.add( rangeExpression( new IntegerRange( break1 + 1, break2 - 1 ) ) );
                expressionList.add( rangeExpression( new IntegerRange( break2, intersection.getMax() ) ) );
            }

            frame = frame.next();
        }

        // Alternatives are joined unanchored and ungrouped; callers wrap the result in a group
        // when embedding it.
        return StringUtils.join( expressionList.iterator(), "|" );
    }


    public String build( int min, int max )
    {
        return build( new IntegerRange( min, max ) );
    }


    /**
     * Each digit position becomes its own character class, so min and max must have the same digit
     * count, which the frame split guarantees. A range of whole decades of three or more digits,
     * such as 130..449, is the range of its leading digits, 13..44, followed by any last digit.
     */
    private String rangeExpression( IntegerRange range )
    {
        if ( range.getMin() >= 100 && range.getMin() % 10 == 0 && range.getMax() % 10 == 9 )
        {
            return "(?:" + build( range.getMin() / 10, range.getMax() / 10 ) + ")[0-9]";
        }

        char[] min = String.valueOf( range.getMin() ).toCharArray();
        char[] max = String.valueOf( range.getMax() ).toCharArray();

        assert min.length == max.length;

        int len = min.length;

        StringBuilder buffer = new StringBuilder( 2 * len );

        for ( int i = 0; i < len; i++ )
        {
            buffer.append( characterRangeExpression( min[i], max[i] ) );
        }

        return buffer.toString();
    }


    private static String characterRangeExpression( char min, char max )
    {
        if ( max == min )
        {
            return CharUtils.toString( min );
        }
        else
        {
            StringBuilder sb = new StringBuilder( 20 );
            sb.append( '[' );
            sb.append( min );

            // Adjacent digits become a two-character class like [45]; wider gaps use a dash like
            // [4-7].
            if ( CharUtils.toIntValue( max ) - CharUtils.toIntValue( min ) > 1 )
            {
                sb.append( '-' );
            }

            sb.append( max );
            sb.append( ']' );

            return sb.toString();
        }
    }

    /**
     * The range of all integers having <code>power + 1</code> digits.
     */
    private static class Frame extends IntegerRange
    {

        private final int power;


        public Frame( int power )
        {
            // Power 0 starts at 0 rather than 1 so that single-digit ranges include zero.
            super( power == 0 ? 0 : (int) Math.pow( 10, power ), (int) Math.pow( 10, power + 1 ) - 1 );
            this.power = power;
        }


        public Frame next()
        {
            return new Frame( power + 1 );
        }

    }

}
