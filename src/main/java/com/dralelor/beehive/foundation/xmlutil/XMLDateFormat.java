package com.dralelor.beehive.foundation.xmlutil;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates, times and date-times in their XML representation
 * (with a colon inside the time zone offset).
 *
 */
public class XMLDateFormat extends SimpleDateFormat
   { 

   private static final long serialVersionUID = 1946412097L;
	
   //
   // Public constants
   //
    
   public static final int DATE = 0;

   public static final int TIME = 1;

   public static final int DATETIME = 2;

    
   //
   // Private members
   //

   private static final String[] _formatPatterns = {"yyyy-MM-dd", "HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssZ"};
    
   /**
    * Parse patterns use z rather than Z. parse strips the colon from the offset before applying
    * them.
    */
   private static final String[] _parsePatterns = {"yyyy-MM-dd", "HH:mm:ssz", "yyyy-MM-dd'T'HH:mm:ssz"};

   private final int _format;

   /**
    * Tracks which pattern set is applied, since one instance switches between format and parse
    * patterns. applyPattern mutates the instance, so one instance must not be shared across
    * threads.
    */
   private boolean _setForFormat;

    
   //
   // Ctor
   //
    
   public XMLDateFormat(int format)
      {
      switch (format)
         {
         case DATE:
         case TIME:
         case DATETIME:
            // The constant indexes both pattern arrays, so DATE, TIME and DATETIME must stay 0 to
            // 2.
            applyPattern(_formatPatterns[format]);
            _format = format;
            _setForFormat = true;

            setLenient(true);
            break;

         default:
            throw new IllegalArgumentException(
                  "The format must be one of XMLDateFormat.DATE, " +
                  "XMLDateFormat.TIME, or XMLDateFormat.DATETIME."
                  );
         }
      }

   public StringBuffer format(Date date, StringBuffer buf, FieldPosition fieldPos) 
      {    
      if (!_setForFormat) 
         {
         // If the date format was previously used to parse, we must switch back to the format pattern

         assert (_format == DATE) || (_format == TIME) || (_format == DATETIME);
         applyPattern(_formatPatterns[_format]);
         _setForFormat = true;
         }

      super.format(date, buf, fieldPos);
 
      // Z writes the offset as "+0100". Inserting before the last two characters gives "+01:00",
      // e.g. "12:30:00+01:00".
      if ((_format == TIME) || (_format == DATETIME))
         { 
         // Take care of the non-compliant time output - we need a colon between the hour and the minute offset 

         buf.insert(buf.length() - 2, ':');

         // Take care of the misplaced fieldPos

         if (fieldPos.getField() == SimpleDateFormat.TIMEZONE_FIELD)
            { 
            // Only the time zone field covers the inserted colon; other fields end before it.
            fieldPos.setEndIndex(fieldPos.getEndIndex() + 1);
            } 
         }
      return buf;
      }

    public Date parse(String text, ParsePosition pos) 
       {
    	// DATE carries no offset, so the text is parsed directly.
    	if (_format == DATE) 
    	{
            return super.parse(text, pos);
        }

       // Remove the colon from the hour/minute offset to make the timezone ISO parsable

       String datestr = null;

       if (_format == TIME)
          {
          // TIME needs 14 characters from the index: 8 for "12:30:00", 3 for "+01", 1 for the
          // colon, 2 for the minutes. Fractional seconds would shift these offsets.
          if (text.length() < pos.getIndex() + 14) 
             {
             pos.setErrorIndex(pos.getIndex());
             return null;
             }

          datestr =  
             text.substring(pos.getIndex(), pos.getIndex() + 11) +    // HH:mm:ss and hour part of the TZ offset
             text.substring(pos.getIndex() + 12, pos.getIndex() + 14) // mm part of the TZ offset
             ;
          }
       else
          {
          assert _format == DATETIME;

          // DATETIME needs 25 characters: 19 through the seconds plus 6 for the offset.
          if (text.length() < pos.getIndex() + 25) 
             {
             pos.setErrorIndex(pos.getIndex());
             return null;
             }

          datestr =  
             text.substring(pos.getIndex(), pos.getIndex() + 22) +    // yyyy-MM-dd'T'HH:mm:ss and hour part of the TZ offset
             text.substring(pos.getIndex() + 23, pos.getIndex() + 25) // mm part of the TZ offset
             ;
          }

       applyPattern(_parsePatterns[_format]);
       // Marking the instance as parse-configured makes the next format call reapply the format
       // pattern.
       _setForFormat = false;


       ParsePosition datePos = new ParsePosition(0);

       Date date = super.parse(datestr, datePos);
       if (date == null)
          {
    	   // Error indexes past the removed colon come out one character short.
    	   pos.setErrorIndex(pos.getIndex() + datePos.getErrorIndex()); 		
          return null;
          }

       // The parse position has to be advanced by one character 
       // because of the removed separating colon!

       pos.setIndex(pos.getIndex() + datePos.getIndex() + 1);  
        
       // The caller's position advances by what the reduced string consumed plus one for the
       // removed colon. For a full TIME value that is 13 + 1 = 14.
       return date;
       }
   }
