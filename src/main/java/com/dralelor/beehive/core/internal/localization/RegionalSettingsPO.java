package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.core.capi.currency.StaticMoneyFormat;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.localization.LocaleConstants;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.foundation.quantity.StaticDateFormat;
import com.dralelor.beehive.foundation.quantity.StaticDecimalFormat;
import com.dralelor.beehive.foundation.quantity.StaticQuantityFormat;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 *
 * This PO holds various (RegionalSettings) formats for a locale.
 * 
 * 
 */
@ORMClass(factoryClass = RegionalSettingsPOFactory.class,
          audited = true)
public class RegionalSettingsPO
    extends ExtensibleObjectPO
    implements LocaleConstants
{
    /**
     *
     * Cache used to keep formats
     * 
     */
    class Cache
    {
        /**
         * This cache might be problematic if there would be different namespace.
         * however same namespace idea probably still holds.
         */
        public Map<String, String> attributeCache = new HashMap<String, String>();

        /* format objects */
        public StaticDecimalFormat[] decimalFormatStyleCache;
        public Map<String, StaticDecimalFormat> decimalFormatPatternCache;
        public StaticDecimalFormat[] integerFormatStyleCache;
        public Map<String, StaticDecimalFormat> integerFormatPatternCache;
        public StaticQuantityFormat[] quantityFormatStyleCache;
        public Map<String, StaticQuantityFormat> quantityFormatPatternCache;
        public StaticMoneyFormat[] moneyFormatStyleCache;
        public Map<String, StaticMoneyFormat> moneyFormatPatternCache;
        public Map<String, StaticDateFormat> dateFormatPatternCache;
        public Map<String, StaticDateFormat> dateFormatStyleCache;

        /**
         * OCA the cached contents belong to. The outer class starts it at -1, so the first lookup
         * always finds it stale and clears the empty cache before filling it.
         */
        private int beanOCA;

        public Cache(int oca)
        {
            decimalFormatPatternCache = new HashMap<String, StaticDecimalFormat>();
            integerFormatPatternCache = new HashMap<String, StaticDecimalFormat>();
            quantityFormatPatternCache = new HashMap<String, StaticQuantityFormat>();
            moneyFormatPatternCache = new HashMap<String, StaticMoneyFormat>();
            dateFormatPatternCache = new HashMap<String, StaticDateFormat>();
            dateFormatStyleCache = new HashMap<String, StaticDateFormat>(6);
            // Array sizes match the style numbers the style getters accept: decimal and integer
            // styles 0..3, quantity and money styles 0..2. Larger or negative styles index out of
            // range, and the getters handle that themselves.
            decimalFormatStyleCache = new StaticDecimalFormat[4];
            integerFormatStyleCache = new StaticDecimalFormat[4];
            quantityFormatStyleCache = new StaticQuantityFormat[3];
            moneyFormatStyleCache = new StaticMoneyFormat[3];
            beanOCA = oca;
        }

        /**
         * Invalidate cache and update to the passed in OCA.
         */
        public synchronized void invalidateCache(int oca)
        {
            attributeCache.clear();
            decimalFormatPatternCache.clear();
            integerFormatPatternCache.clear();
            quantityFormatPatternCache.clear();
            moneyFormatPatternCache.clear();
            dateFormatPatternCache.clear();
            dateFormatStyleCache.clear();
            // The arrays are replaced rather than cleared. A reader still holding the old array
            // keeps its old entries, and new entries go into the fresh array.
            decimalFormatStyleCache = new StaticDecimalFormat[4];
            integerFormatStyleCache = new StaticDecimalFormat[4];
            quantityFormatStyleCache = new StaticQuantityFormat[3];
            moneyFormatStyleCache = new StaticMoneyFormat[3];
            beanOCA = oca;
        }
        
        /**
         * Checks if the cache is valid or not (against passed in OCA (usually the current latest)). If not
         * then invalidate (if it should) the cache and update the OCA to latest.
         * 
         * @param oca - current (latest) OCA for the bean to check against.
         * @param invalidateCacheOnFailure - if it should clear the cache and update the beanOCA.
         * @return boolean value, true if cache was valid, false otherwise
         */
        public boolean isCacheValid( int oca, boolean invalidateCacheOnFailure ) {
            // A mismatch in either direction counts as stale. Any OCA other than the stored one
            // invalidates the cache; it does not have to be a newer one.
            final boolean isValid = beanOCA == oca ;
            if( !isValid && invalidateCacheOnFailure ) {
                invalidateCache( oca ) ;
            }
            return isValid;
        }
    }
    
    /**
     * <p>Generate the AuditID for this object</p>
     * 
     * @return The created auditID
     */
    @Override
    protected String createAuditID()
    {
        // The result is "<locale audit ID>-Regional Settings", or just "Regional Settings" when
        // the locale ID resolves to no locale.
        final StringBuilder sb = new StringBuilder(32);
        
        final LocaleInformationPO locale = (LocaleInformationPO)getLocale();
        if(locale != null)
        {
            sb.append(locale.getAuditID()).append('-');
        }
        
        return sb.append("Regional Settings").toString();
    }

    /**
     * <p>Creates the PO's path objects used for auditing.</p>
     * 
     * @return The generated auditPaths
     */
    @Override
    protected List<AuditPath> createAuditPaths() {
        final LocaleInformationPO locale = (LocaleInformationPO) getLocale() ;
        // Without a locale there is nothing to hang the audit path on, so an empty list is
        // returned instead of a path.
        if( locale != null ) {
            return AuditUtils.createAuditPathsKeepNamespace( this, locale ) ;
        }

        return AuditUtils.createEmptyAuditPathList();
    }
    
    /**
     * Cache of attributes and formats, invalidated whenever the OCA of this PO changes.
     * It is not thread safe.
     */
    private final Cache cache = new Cache( -1 );
    
    /**
     * Accessor for attribute local id.
     */
    @ORMAttribute(columnType = "VARCHAR(10)",
                  required = true)
    public static AttributeAccessor<String> localeID;

    /**
     * The LocaleInformationPO
     */
    @ORMLookup(foreignKeyName = "localeID",
               audited = true,
               auditID = "locale-id")
    public static ToOneLookupAccessor<LocaleInformationPO> localeInformationPO;

    /**
     *
     * Determines the pattern for an HTML input calendar that is created by Dynarch.
     * 
     * @return java.lang.String
     */
    public String getDynarchCalendarDatePattern()
    {
        return DateFormatConverter.getDynarchCalendarDatePattern(getDateInputPattern());
    }

    /**
     *
     * Determines the date input pattern for ExtJS.
     * 
     * @return java.lang.String
     */
    public String getExtJSCalendarDatePattern()
    {
        return DateFormatConverter.getExtJSDatePattern(getDateInputPattern());
    }

    /**
     * Determines the Time input pattern for ExtJS
     *
     *  @return java.lang.String
     */
    public String getExtJSCalendarTimePattern()
    {
        return DateFormatConverter.getExtJSDatePattern( getTimeInputPattern() );
    }
    /**
     *
     * Returns the decimal pattern for ExtJS.
     * 
     * @return java.lang.String
     */
    public String getExtJSDecimalPattern()
    {
        return getDecimalFormat().getExtJSDecimalPattern();
    }

    /**
     *
     * Returns the integer pattern for ExtJS.
     * 
     * @return java.lang.String
     */
    public String getExtJSIntegerPattern()
    {
        return getIntegerFormat().getExtJSDecimalPattern();
    }

    /**
     *
     * Returns date input pattern from the regional settings, otherwise MM/dd/yyyy.
     * 
     * @return java.lang.String
     */
    public String getDateInputPattern()
    {
        String s = getRegionalAttribute("inputDatePattern");
        if(s == null)
            s = "MM/dd/yyyy";
        return s;
    }

    /**
     *
     * Returns date time input pattern from the regional settings, otherwise MM/dd/yyyy h:mm:ss a.
     * 
     * @return java.lang.String
     */
    public String getDateTimeInputPattern()
    {
        String s = getRegionalAttribute("inputDateTimePattern");
        if(s == null)
            s = "MM/dd/yyyy h:mm:ss a";
        return s;
    }

    /**
     *
     * Returns time input pattern from the regional settings, otherwise h:mm:ss a.
     * 
     * @return java.lang.String
     */
    public String getTimeInputPattern()
    {
        String s = getRegionalAttribute("inputTimePattern");
        if(s == null)
            s = "h:mm:ss a";
        return s;
    }

    /**
     * Returns integer input pattern.
     * 
     * @return java.lang.String
     */
    public String getIntegerInputPattern()
    {
        String nepattern = getRegionalAttribute("integerNegativePattern");
        String popattern = getRegionalAttribute("integerPositivePattern");
        if(popattern == null)
            popattern = "#,##0";
        if(nepattern == null)
            nepattern = "-#,##0";

        // With no settings stored this yields "#,##0;-#,##0". The positive and negative
        // subpatterns are joined with ';' as in DecimalFormat pattern syntax.
        return popattern + ";" + nepattern;
    }

    /**
     * Returns decimal input pattern.
     * 
     * @return java.lang.String
     */
    public String getDecimalInputPattern()
    {
        String nepattern = getRegionalAttribute("decimalNegativePattern");
        String popattern = getRegionalAttribute("decimalPositivePattern");
        if(popattern == null)
            popattern = "#,##0.00";
        if(nepattern == null)
            nepattern = "-#,##0.00";

        return popattern + ";" + nepattern;
    }

    /**
     * Returns long currency pattern
     * 
     * @return long currency pattern as set within regionalSettings or default '* #,##0.00;* - #,##0.00'
     */
    public String getMoneyInputPattern()
    {
        String popattern = getRegionalAttribute("longCurrencyPositivePattern");
        String nepattern = getRegionalAttribute("longCurrencyNegativePattern");
        if(popattern == null)
            popattern = "* #,##0.00";
        if(nepattern == null)
            nepattern = "* - #,##0.00";

        return popattern + ";" + nepattern;
    }

    /**
     * Returns short quantity pattern
     * 
     * @return short quantity pattern as set within regionalSettings or default '#,##0.###;- #,##0.###'
     */
    public String getQuantityInputPattern()
    {
        String popattern = getRegionalAttribute("shortQuantityPositivePattern");
        String nepattern = getRegionalAttribute("shortQuantityNegativePattern");
        if(popattern == null)
            popattern = "#,##0.###";
        if(nepattern == null)
            nepattern = "- #,##0.###";

        return popattern + ";" + nepattern;
    }

    /**
     * Sets the given attribute to the giving value
     * 
     * @param attributeName
     *            java.lang.String name of the attribute to set the value for
     * @param attributeValue
     *            java.lang.String value of the attribute
     */
    public void setRegionalAttribute(final String attributeName, final String attributeValue)
    {
        putString(attributeName, attributeValue);
    }

    /**
     *
     * Gets given attribute value of the regional settings. If the attribute is not found
     * then <strong><code>null</code></strong> will be returned.
     * 
     * @param attributeName
     *            java.lang.String
     * @return java.lang.String
     */
    public String getRegionalAttribute(final String attributeName)
    {
        // A null name is never looked up or cached; it always yields null.
        if( attributeName != null )
        {
            // Check the cache first!
            if(cache.isCacheValid( getOca(), true) && cache.attributeCache.containsKey(attributeName))
            {
                return cache.attributeCache.get(attributeName);
            }

            // not cached yet, read the attribute
            final String attributeString = getString(attributeName);
            cache.attributeCache.put(attributeName, attributeString);
            return attributeString;
        }
        return null;
    }

    /**
     * Returns the StaticDateFormat instance fully configured to handle dates in the locale when given a recognized style
     * constant. If the style passed in is not recognized, then the DateFormat will be constructed by calling getDateFormat()
     * 
     * @return StaticDateFormat
     */
    public StaticDateFormat getDateFormatForStyle(final int style, final TimeZone timezone)
    {
        final StringBuilder keyBuilder = new StringBuilder(32);
        // The key is the style number followed by the time zone ID, for example style 0 with "UTC"
        // gives "0UTC", and no zone gives "0". The same style therefore gets one cached format per
        // zone.
        keyBuilder.append(style).append( timezone != null ? timezone.getID() : "");
        final String cacheKey = keyBuilder.toString();
        
        StaticDateFormat dateFormat = null;

        // use the cached format while the cache is valid for the current OCA
        if(cache.isCacheValid( getOca(), true) && ((dateFormat = cache.dateFormatStyleCache.get(cacheKey)) != null))
        {
            return dateFormat;
        }

        String pattern; // user defined pattern string
        String fallbackPattern = null; // default pattern used as replacement for bad patterns
        String offendingPatternType = null; // value to include in error message about the bad pattern

        // styles: 0 short date, 1 long date, 2 time, 3 input date, 4 input time, 5 input date time
        switch(style)
          {
          case 0 :
              pattern = getRegionalAttribute("shortDatePattern");
              if(pattern == null)
                  pattern = "M/d/yy";
              else
              {
                  fallbackPattern = "M/d/yy";
                  offendingPatternType = "shortDatePattern";
              }
              break;
          case 1 :
              pattern = getRegionalAttribute("longDatePattern");
              if(pattern == null)
                  pattern = "MMMM d, yyyy";
              else
              {
                  fallbackPattern = "MMMM d, yyyy";
                  offendingPatternType = "longDatePattern";
              }
              break;
          case 2 :
              pattern = getRegionalAttribute("timePattern");
              if(pattern == null)
                  pattern = "h:mm:ss a";
              else
              {
                  fallbackPattern = "h:mm:ss a";
                  offendingPatternType = "timePattern";
              }
              break;
          case 3 :
              pattern = getRegionalAttribute("inputDatePattern");
              if(pattern == null)
                  pattern = "MM/dd/yyyy";
              else
              {
                  fallbackPattern = "MM/dd/yyyy";
                  offendingPatternType = "inputDatePattern";
              }
              break;
          case 4 :
              pattern = getRegionalAttribute("inputTimePattern");
              if(pattern == null)
                  pattern = "h:mm:ss a";
              else
              {
                  fallbackPattern = "h:mm:ss a";
                  offendingPatternType = "inputTimePattern";
              }
              break;
          case 5 :
              pattern = getRegionalAttribute("inputDateTimePattern");
              if(pattern == null)
                  pattern = "MM/dd/yyyy h:mm:ss a";
              else
              {
                  fallbackPattern = "MM/dd/yyyy h:mm:ss a";
                  offendingPatternType = "inputDateTimePattern";
              }
              break;
          // Any other style is served as style 0 through getDateFormat, and nothing is cached
          // under the unknown style's key.
          default :
              return getDateFormat( timezone );
          }

        try
        {
            // applyPattern throws IllegalArgumentException for a malformed pattern. That exception
            // is what switches to the default pattern below.
            dateFormat = buildDateFormatFromPattern(pattern);
        }
        /*
         * A bad pattern was entered in the BM caused an illegal argument to be thrown. Fallback to default pattern.
         */
        catch(IllegalArgumentException e)
        {
            Logger.log(	LogScope.WARN,
            			"core",
						this,
						"A bad date format pattern has been entered in field: [" + offendingPatternType
								+ "] in BM->Admin->Global Prefs->Locales->[" + Request.getCurrent().getLocale().getLocaleID()
								+ "]. The offending pattern was: " + pattern
								+ ". We are replacing it with the default: ["
								+ fallbackPattern
								+ "]. The error message is: [" + e.getMessage()
								+ "]. Please correct it in the BM.") ;
            
            // The default replaces a bad stored pattern only for this built object. The stored
            // attribute is left unchanged, so the warning repeats each time the cache is rebuilt.
            dateFormat = buildDateFormatFromPattern(fallbackPattern);
        }

        // The time zone is set after building, so the same pattern with different zones yields
        // separate objects under separate cache keys.
        if(timezone != null)
            dateFormat.setTimeZone(timezone);

        if( pattern != null && dateFormat != null )
        {
            cache.dateFormatStyleCache.put(cacheKey, dateFormat);
        }
        return dateFormat;
    }

    /**
     *
     * Returns the format object in form of StaticDateFormat for the given pattern to be used instead of the one that comes with java
     * DateFormat
     * 
     * @param pattern
     * @return StaticDateFormat
     */
    public StaticDateFormat getDateFormatForPattern(final String pattern, final TimeZone timezone)
    {
        final StringBuilder keyBuilder = new StringBuilder(32);
        // The key is the pattern text followed by the zone ID, for example "dd.MM.yyyy" with "UTC"
        // gives "dd.MM.yyyyUTC".
        keyBuilder.append(pattern).append( timezone != null ? timezone.getID() : "");
        final String cacheKey = keyBuilder.toString();
        
        StaticDateFormat dateFormat;

        // use the cached format while the cache is valid for the current OCA
        if( cache.isCacheValid( getOca(), true) && ((dateFormat = cache.dateFormatPatternCache.get(cacheKey)) != null))
        {
            return dateFormat;
        }

        dateFormat = buildDateFormatFromPattern(pattern);

        if(timezone != null)
            dateFormat.setTimeZone(timezone);

        if(pattern != null && dateFormat != null)
        {
            cache.dateFormatPatternCache.put(cacheKey, dateFormat);
        }
        return dateFormat;
    }

    /**
     * Returns the StaticDateFormat instance fully configured to handle dates in the locale.
     * 
     * @return StaticDateFormat
     */
    public StaticDateFormat getDateFormat(final TimeZone timezone)
    {
        return getDateFormatForStyle(0, timezone);
    }

    /**
     *
     * Creates StaticDateFormat from the given pattern.
     * 
     * @param pattern
     * @return StaticDateFormat
     */
    private StaticDateFormat buildDateFormatFromPattern(final String pattern)
    {
        final SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, getJavaLocale());
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        df.setLenient(false);

        String am = getRegionalAttribute("dateTimeAMString");
        String pm = getRegionalAttribute("dateTimePMString");
        if(am == null)
            am = "AM";
        if(pm == null)
            pm = "PM";

        // The pattern is applied first, so the AM/PM replacement below works on the symbols of the
        // final format.
        df.applyPattern(pattern);

        // getDateFormatSymbols hands back a copy. The changed symbols take effect only once they
        // are set back on the format.
        DateFormatSymbols symbols = df.getDateFormatSymbols();
        symbols.setAmPmStrings(new String[] { am, pm });
        df.setDateFormatSymbols(symbols);

        return new StaticDateFormat(df);
    }

    /**
     * Returns the StaticMoneyFormat instance fully configured to handle money in the locale.
     * 
     * @param style
     * @return StaticMoneyFormat
     */
    public StaticMoneyFormat getMoneyFormatForStyle(final int style)
    {
        // the ArrayIndexOutOfBounds Exception is caught in case style > length of array.
        try
        {
            StaticMoneyFormat moneyFormat;
            // use the cached format while the cache is valid for the current OCA
            if( cache.isCacheValid( getOca(), true) && ((moneyFormat = cache.moneyFormatStyleCache[style]) != null))
            {
                return moneyFormat;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // do nothing. In case style > length of the array, we treat the cache as null and thus create
            // the pattern which will fall into the default case.
        }

        String pattern;
        String popattern, nepattern;
        // styles: 0 short, 1 long, 2 input
        switch(style)
        {
            case 1 :
                popattern = getRegionalAttribute("longCurrencyPositivePattern");
                nepattern = getRegionalAttribute("longCurrencyNegativePattern");
                if(popattern == null)
                    popattern = "* #,##0.00";
                if(nepattern == null)
                    nepattern = "* - #,##0.00";
                break;
            case 0 :
                popattern = getRegionalAttribute("shortCurrencyPositivePattern");
                nepattern = getRegionalAttribute("shortCurrencyNegativePattern");
                if(popattern == null)
                    popattern = "#,##0.00";
                if(nepattern == null)
                    nepattern = "- #,##0.00";
                break;
            case 2 :
                popattern = getRegionalAttribute("inputCurrencyPositivePattern");
                nepattern = getRegionalAttribute("inputCurrencyNegativePattern");
                if(popattern == null)
                    popattern = "#,##0.00";
                if(nepattern == null)
                    nepattern = "-#,##0.00";
                break;
            // The fallback is the long style, style 1, and nothing is cached for the invalid
            // style.
            default :
                // If invalid style was entered then default to long style
                return getMoneyFormat();
        }

        pattern = popattern + ";" + nepattern;

        StaticMoneyFormat moneyFormat = buildMoneyFormatFromPattern(pattern);

        // Only valid styles 0..2 reach this line, so the index is in range.
        cache.moneyFormatStyleCache[style] = moneyFormat;

        return moneyFormat;
    }

    /**
     *
     * Gets the money format object for the given format pattern.
     * 
     * @param pattern
     * @return StaticMoneyFormat
     */
    public StaticMoneyFormat getMoneyFormatForPattern(final String pattern)
    {
        StaticMoneyFormat moneyFormat;

        // use the cached format while the cache is valid for the current OCA
        if( cache.isCacheValid( getOca(), true) && ((moneyFormat = cache.moneyFormatPatternCache.get(pattern)) != null))
        {
            return moneyFormat;
        }

        // build the format from the pattern
        moneyFormat = buildMoneyFormatFromPattern(pattern);

        // put it in the pattern cache
        if(pattern != null && moneyFormat != null)
        {
            cache.moneyFormatPatternCache.put(pattern, moneyFormat);
        }

        return moneyFormat;
    }

    /**
     * Returns the StaticMoneyFormat instance fully configured to handle money in the locale.
     * 
     * @return StaticMoneyFormat
     */
    public StaticMoneyFormat getMoneyFormat()
    {
        return getMoneyFormatForStyle( 1 ) ;
    }

    /**
     *
     * Creates StaticMoneyFormat from the given pattern.
     * 
     * @param pattern
     * @return StaticMoneyFormat
     */
    private StaticMoneyFormat buildMoneyFormatFromPattern( final String pattern )
    {
        String groupSep = getRegionalAttribute("currencyGroupingCharacter");
        String decSep = getRegionalAttribute("currencyDecimalSeparator");
        if(groupSep == null)
            groupSep = ".";
        if(decSep == null)
            decSep = ",";

        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getJavaLocale());
        // Only the first character of each stored separator is used. With no stored values the
        // grouping separator is '.' and the decimal separator is ','.
        decimalFormatSymbols.setGroupingSeparator(groupSep.charAt(0));
        decimalFormatSymbols.setDecimalSeparator(decSep.charAt(0));

        // The pattern is not applied here. It goes to StaticMoneyFormat together with the format
        // that carries the symbols.
        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        return new StaticMoneyFormat(decimalFormat, pattern);
    }

    /**
     * Returns the StaticDecimalFormat instance fully configured to handle decimal numbers to the locale.
     * 
     * @param style
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getDecimalFormatForStyle(final int style)
    {
        try
        {
            StaticDecimalFormat decimalFormat;
            // use the cached format while the cache is valid for the current OCA
            if( cache.isCacheValid( getOca(), true) && ((decimalFormat = cache.decimalFormatStyleCache[style]) != null))
            {
                return decimalFormat;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // do nothing. In case style > length of the array, we treat the cache as null and thus create
            // the pattern which will fall into the default case.
        }

        String pattern;
        String popattern, nepattern;
        // styles: 0 integer, 1 decimal, 2 input integer, 3 input decimal
        switch(style)
        {
            case 0 :
                nepattern = getRegionalAttribute("integerNegativePattern");
                popattern = getRegionalAttribute("integerPositivePattern");
                if(popattern == null)
                    popattern = "#,##0";
                if(nepattern == null)
                    nepattern = "-#,##0";
                break;
            case 1 :
                nepattern = getRegionalAttribute("decimalNegativePattern");
                popattern = getRegionalAttribute("decimalPositivePattern");
                if(popattern == null)
                    popattern = "#,##0.00";
                if(nepattern == null)
                    nepattern = "-#,##0.00";
                break;
            case 2 :
                nepattern = getRegionalAttribute("inputIntegerNegativePattern");
                popattern = getRegionalAttribute("inputIntegerPositivePattern");
                if(popattern == null)
                    popattern = "#,##0";
                if(nepattern == null)
                    nepattern = "-#,##0";
                break;
            case 3 :
                nepattern = getRegionalAttribute("inputDecimalNegativePattern");
                popattern = getRegionalAttribute("inputDecimalPositivePattern");
                if(popattern == null)
                    popattern = "#,##0.00";
                if(nepattern == null)
                    nepattern = "-#,##0.00";
                break;
            default :
                // If invalid style was entered then default to decimal style
                return getDecimalFormat();
        }

        pattern = popattern + ";" + nepattern;

        StaticDecimalFormat decimalFormat;

        // Only styles 0 and 1 are cached. Input styles 2 and 3 are built anew on every call. Style
        // 0 is built as an integer format so that it matches what getIntegerFormatForStyle
        // returns.
        switch(style)
        {
            case 0 :
                decimalFormat = buildIntegerFormatFromPattern(pattern);
                cache.decimalFormatStyleCache[0] = decimalFormat;
                break;
            case 1 :
                decimalFormat = buildDecimalFormatFromPattern(pattern);
                cache.decimalFormatStyleCache[1] = decimalFormat;
                break;
            default :
                decimalFormat = buildDecimalFormatFromPattern(pattern);
        }

        return decimalFormat;
    }

    /**
     *
     * Gets the decimal format object for the given format pattern.
     * 
     * @param pattern
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getDecimalFormatForPattern(final String pattern)
    {
        StaticDecimalFormat decimalFormat;

        // use the cached format while the cache is valid for the current OCA
        if( cache.isCacheValid( getOca(), true) && ((decimalFormat = cache.decimalFormatPatternCache.get(pattern)) != null))
        {
            return decimalFormat;
        }

        decimalFormat = buildDecimalFormatFromPattern(pattern);

        if(pattern != null && decimalFormat != null)
        {
            cache.decimalFormatPatternCache.put(pattern, decimalFormat);
        }
        return decimalFormat;
    }

    /**
     * Returns the StaticDecimalFormat instance fully configured to handle decimal numbers to the locale.
     * 
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getDecimalFormat()
    {
        return getDecimalFormatForStyle( 1 ) ;
    }

    /**
     *
     * Creates StaticDecimalFormat from the given pattern.
     * 
     * @param pattern
     * @return StaticDecimalFormat
     */
    private StaticDecimalFormat buildDecimalFormatFromPattern( final String pattern)
    {
        String groupSep = getRegionalAttribute("decimalGroupingCharacter");
        String decSep = getRegionalAttribute("decimalDecimalSeparator");
        if(groupSep == null)
            groupSep = ".";
        if(decSep == null)
            decSep = ",";

        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getJavaLocale());
        decimalFormatSymbols.setGroupingSeparator(groupSep.charAt(0));
        decimalFormatSymbols.setDecimalSeparator(decSep.charAt(0));

        final DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance(getJavaLocale());
        // The pattern is written with ',' and '.' as in DecimalFormat syntax. The symbols set next
        // then decide the output characters. For example, "#,##0.00" with the default symbols
        // formats 1234.5 as "1.234,50".
        decimalFormat.applyPattern(pattern);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        return new StaticDecimalFormat(decimalFormat);
    }

    /**
     * Returns the StaticDecimalFormat instance fully configured to handle integer numbers to the locale.
     * 
     * @param style
     *            int enumeration value
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getIntegerFormatForStyle(final int style)
    {
        // the ArrayIndexOutOfBounds Exception is caught in case style > length of array.
        try
        {
            StaticDecimalFormat decimalFormat;

            // use the cached format while the cache is valid for the current OCA
            if( cache.isCacheValid( getOca(), true) && ((decimalFormat = cache.integerFormatStyleCache[style]) != null))
            {
                return decimalFormat;
            }
        }
        catch(final ArrayIndexOutOfBoundsException e)
        {
            // style outside the cache range, fall back to the default integer format
            return getIntegerFormat();
        }

        // Every in-range style builds from the integer patterns; the style number only selects the
        // cache slot.
        String nepattern = getRegionalAttribute("integerNegativePattern");
        String popattern = getRegionalAttribute("integerPositivePattern");
        if(popattern == null)
            popattern = "#,##0";
        if(nepattern == null)
            nepattern = "-#,##0";

        final String pattern = popattern + ";" + nepattern;

        //Building the Integer format and storing using the style key.
        StaticDecimalFormat decimalFormat = buildIntegerFormatFromPattern(pattern);
        try
        {
            // Index 0..3 is in range here, because an out-of-range style already returned from the
            // lookup above. The catch is only a guard.
            cache.integerFormatStyleCache[style] = decimalFormat;
        }
        catch(final ArrayIndexOutOfBoundsException e)
        {
            // style outside the cache range, the format is just not cached
        }

        return decimalFormat;
    }

    /**
     *
     * Gets the integer format object for the given format pattern.
     * 
     * @param pattern
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getIntegerFormatForPattern(final String pattern)
    {
        StaticDecimalFormat decimalFormat;

        // use the cached format while the cache is valid for the current OCA
        if( cache.isCacheValid( getOca(), true) && ((decimalFormat = cache.integerFormatPatternCache.get(pattern)) != null))
        {
            return decimalFormat;
        }

        decimalFormat = buildIntegerFormatFromPattern(pattern);

        if(pattern != null && decimalFormat != null)
        {
            cache.integerFormatPatternCache.put(pattern, decimalFormat);
        }
        return decimalFormat;
    }

    /**
     * Returns the StaticDecimalFormat instance fully configured to handle integer numbers to the locale.
     * 
     * @return StaticDecimalFormat
     */
    public StaticDecimalFormat getIntegerFormat()
    {
        return getIntegerFormatForStyle( 0 ) ;
    }

    /**
     *
     * Creates StaticDecimalFormat from the given pattern.
     * 
     * @param pattern
     * @return com.dralelor.beehive.foundation.quantity.StaticDecimalFormat
     */
    private StaticDecimalFormat buildIntegerFormatFromPattern( final String pattern )
    {
        String groupSep = getRegionalAttribute("integerGroupingCharacter");
        String decSep = getRegionalAttribute("integerDecimalCharacter");
        if(groupSep == null)
            groupSep = ".";
        if(decSep == null)
            decSep = ",";

        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getJavaLocale());
        decimalFormatSymbols.setGroupingSeparator(groupSep.charAt(0));
        decimalFormatSymbols.setDecimalSeparator(decSep.charAt(0));

        final DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance(getJavaLocale());
        decimalFormat.applyPattern(pattern);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // Parsing stops at the decimal separator, so for example "12,7" parses to 12 with the
        // default ',' separator.
        decimalFormat.setParseIntegerOnly(true); // Make sure the parse always gives an integer

        return new StaticDecimalFormat(decimalFormat);
    }

    /**
     * Returns the StaticQuantityFormat instance fully configured to handle quantities to the locale.
     * 
     * @param style
     *            int enumeration value
     * @return StaticQuantityFormat
     */
    public StaticQuantityFormat getQuantityFormatForStyle(final int style)
    {
        // the ArrayIndexOutOfBounds Exception is caught in case style > length of array.
        try
        {
            StaticQuantityFormat quantityFormat;

            // use the cached format while the cache is valid for the current OCA
            if( cache.isCacheValid( getOca(), true) && ((quantityFormat = cache.quantityFormatStyleCache[style]) != null))
            {
                return quantityFormat;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // do nothing. In case style > length of the array, we treat the cache as null and thus create
            // the pattern which will fall into the default case.
        }

        String pattern;
        String popattern, nepattern;
        // styles: 0 short, 1 long, 2 input
        switch(style)
        {
            case 1 :
                popattern = getRegionalAttribute("longQuantityPositivePattern");
                nepattern = getRegionalAttribute("longQuantityNegativePattern");
                // The long default adds " *" after the number, inside both the positive and the
                // negative pattern.
                if(popattern == null)
                    popattern = "#,##0.### *";
                if(nepattern == null)
                    nepattern = "- #,##0.### *";
                break;
            case 0 :
                popattern = getRegionalAttribute("shortQuantityPositivePattern");
                nepattern = getRegionalAttribute("shortQuantityNegativePattern");
                if(popattern == null)
                    popattern = "#,##0.###";
                if(nepattern == null)
                    nepattern = "- #,##0.###";
                break;
            case 2 :
                popattern = getRegionalAttribute("inputQuantityPositivePattern");
                nepattern = getRegionalAttribute("inputQuantityNegativePattern");
                if(popattern == null)
                    popattern = "#,##0.###";
                if(nepattern == null)
                    nepattern = "-#,##0.###";
                break;
            // The fallback is style 0 through getQuantityFormat. Out-of-range styles reach this
            // case after the array lookup was treated as a miss.
            default :
                // If invalid style was entered then default to short style
                return getQuantityFormat();
        }

        pattern = popattern + ";" + nepattern;

        StaticQuantityFormat quantityFormat = buildQuantityFormatFromPattern(pattern);

        cache.quantityFormatStyleCache[style] = quantityFormat;

        return quantityFormat;
    }

    /**
     *
     * Gets the quantity format object for the given format pattern.
     * 
     * @param pattern
     * @return StaticQuantityFormat
     */
    public StaticQuantityFormat getQuantityFormatForPattern(final String pattern)
    {
        StaticQuantityFormat quantityFormat;

        // use the cached format while the cache is valid for the current OCA
        if( cache.isCacheValid( getOca(), true) &&
            ((quantityFormat = cache.quantityFormatPatternCache.get(pattern)) != null))
        {
            return quantityFormat;
        }

        quantityFormat = buildQuantityFormatFromPattern(pattern);

        if(pattern != null && quantityFormat != null)
        {
            cache.quantityFormatPatternCache.put(pattern, quantityFormat);
        }
        return quantityFormat;
    }

    /**
     * Returns the StaticQuantityFormat instance fully configured to handle quantities to the locale.
     * 
     * @return StaticQuantityFormat
     */
    public StaticQuantityFormat getQuantityFormat()
    {
        return getQuantityFormatForStyle( 0 ) ;
    }

    /**
     *
     * Creates StaticQuantityFormat from the given pattern.
     * 
     * @param pattern
     * @return StaticQuantityFormat
     */
    private StaticQuantityFormat buildQuantityFormatFromPattern( final String pattern)
    {
        String groupSep = getRegionalAttribute("quantityGroupingCharacter");
        String decSep = getRegionalAttribute("quantityDecimalCharacter");
        if(groupSep == null)
            groupSep = ".";
        if(decSep == null)
            decSep = ",";

        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getJavaLocale());
        decimalFormatSymbols.setGroupingSeparator(groupSep.charAt(0));
        decimalFormatSymbols.setDecimalSeparator(decSep.charAt(0));

        // As with money, the pattern goes to StaticQuantityFormat rather than being applied to
        // this DecimalFormat.
        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        return new StaticQuantityFormat(decimalFormat, pattern);
    }

    /**
     * Returns decimal separator for money input locale
     * 
     * @return java.lang.String decimal separator for money in current locale
     */
    public String getMoneyDecimalSeparator()
    {
        // The defaults here match the ones the format builders use, so the separators shown for
        // input agree with the formatting.
        String decSep = getRegionalAttribute("currencyDecimalSeparator");
        if(decSep == null)
            decSep = ",";
        return decSep;
    }

    /**
     * Returns grouping separator for money input locale
     * 
     * @return java.lang.String grouping separator for money in current locale
     */
    public String getMoneyGroupingSeparator()
    {
        String groupSep = getRegionalAttribute("currencyGroupingCharacter");
        if(groupSep == null)
            groupSep = ".";
        return groupSep;
    }

    /**
     * Returns decimal separator for decimal input locale
     * 
     * @return java.lang.String decimal separator for decimal in current locale
     */
    public String getDecimalDecimalSeparator()
    {
        String decSep = getRegionalAttribute("decimalDecimalSeparator");
        if(decSep == null)
            decSep = ",";
        return decSep;
    }

    /**
     * Returns grouping separator for decimal input locale
     * 
     * @return java.lang.String grouping separator for decimal in current locale
     */
    public String getDecimalGroupingSeparator()
    {
        String groupSep = getRegionalAttribute("decimalGroupingCharacter");
        if(groupSep == null)
            groupSep = ".";
        return groupSep;
    }

    /**
     * Returns decimal separator for integer input locale
     * 
     * @return java.lang.String decimal separator for integer in current locale
     */
    public String getIntegerDecimalSeparator()
    {
        String decSep = getRegionalAttribute("integerDecimalCharacter");
        if(decSep == null)
            decSep = ",";
        return decSep;
    }

    /**
     * Returns grouping separator for integer input locale
     * 
     * @return java.lang.String grouping separator for integer in current locale
     */
    public String getIntegerGroupingSeparator()
    {
        String groupSep = getRegionalAttribute("integerGroupingCharacter");
        if(groupSep == null)
            groupSep = ".";
        return groupSep;
    }

    /**
     * Returns decimal separator for quantity input locale
     * 
     * @return java.lang.String decimal separator for quantity in current locale
     */
    public String getQuantityDecimalSeparator()
    {
        String decSep = getRegionalAttribute("quantityDecimalCharacter");
        if(decSep == null)
            decSep = ",";
        return decSep;
    }

    /**
     * Returns grouping separator for quantity input locale
     * 
     * @return java.lang.String grouping separator for quantity in current locale
     */
    public String getQuantityGroupingSeparator()
    {
        String groupSep = getRegionalAttribute("quantityGroupingCharacter");
        if(groupSep == null)
            groupSep = ".";
        return groupSep;
    }

    /**
     * Returns the Java locale of the locale of this PO.
     * 
     * @return java.util.Locale current locale object for this PO
     */
    private Locale getJavaLocale()
    {
        // The locale is resolved by ID on every call, through getLocale.
        return getLocale().getJavaLocale();
    }

    public LocaleInformation getLocale()
    {
        // The locale is looked up by the stored locale ID through the locale manager, not through
        // the localeInformationPO lookup accessor.
        return LocaleMgrImpl.getInstance().getLocaleByID(getLocaleID());
    }

    public String getLocaleID()
    {
        return localeID.get(this);
    }

    public void setLocaleID(final String aValue)
    {
        localeID.set(this, aValue);
    }

    protected LocaleInformationPO getLocaleInformationPO()
    {
        return localeInformationPO.get(this);
    }
}
