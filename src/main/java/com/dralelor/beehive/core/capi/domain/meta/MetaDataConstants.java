package com.dralelor.beehive.core.capi.domain.meta;

import com.google.common.base.Predicate;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.collections.bidimap.DualHashBidiMap;

/** 
 * This class contains all constants that are used by the functionality (manager and persistence) 
 * of object type management (defining custom object types and custom attributes at runtime).
 *
 */
public class MetaDataConstants
    {
    /**
     * Prefix prepended by getStorageAttributeName, so an attribute "color" is stored as "__color".
     */
    public static final String SYSTEM_NAMESPACE_PREFIX = "__";
    public static final char VERSION_SEPARATOR = '|';

    /**
     * Staging mode codes; these are the only keys of stagingModeMap, so any other code gets a null
     * name.
     */
    public static final int STAGING_NONE = 0;
    public static final int STAGING_EDITING_TO_LIVE = 1;

    /**
     * Storage scope codes; only these two are keys of storageScopeMap, so other codes resolve to
     * null.
     */
    public static final int STORAGE_SCOPE_ORGANIZATION = 1;
    public static final int STORAGE_SCOPE_SITE = 2;
    
    //value types offered by the capi
    public static final int VALUE_TYPE_STRING = 3;
    /**
     * Codes 1 to 13 are single values; both lookup maps below must list every new code or name
     * lookups return null.
     */
    public static final int VALUE_TYPE_INT = 1;
    public static final int VALUE_TYPE_DOUBLE = 2;
    public static final int VALUE_TYPE_TEXT = 4;
    public static final int VALUE_TYPE_HTML = 5;
    public static final int VALUE_TYPE_DATE = 6;
    public static final int VALUE_TYPE_IMAGE = 7;
    public static final int VALUE_TYPE_BOOLEAN = 8;
    public static final int VALUE_TYPE_MONEY = 9;
    public static final int VALUE_TYPE_QUANTITY = 10;
    public static final int VALUE_TYPE_DATETIME = 11;
    public static final int VALUE_TYPE_EMAIL = 12;
    public static final int VALUE_TYPE_PASSWORD = 13;
    
    //additional value types offered by the capi
    public static final int VALUE_TYPE_SET_OF_STRING = 23;
    /**
     * Set types use codes in the twenties and enum types codes in the thirties; each must also
     * join the matching type set to be recognised.
     */
    public static final int VALUE_TYPE_SET_OF_INT = 21;
    public static final int VALUE_TYPE_SET_OF_DOUBLE = 22;

    public static final int VALUE_TYPE_ENUM_OF_STRING = 33;
    public static final int VALUE_TYPE_ENUM_OF_INT = 31;

    //---------------------------------------------------------------

    //maps the value type name to the numeric value type code
    protected static final HashMap <String, Integer> attributeValueTypeName2codeMap =
        new HashMap <String, Integer> ();
    /**
     * Fills the name-to-code map; names are lower case because getValueTypeCodeByTypeName
     * lowercases its input before lookup.
     */
    static
        {
        attributeValueTypeName2codeMap.put( "string", VALUE_TYPE_STRING );
        
        attributeValueTypeName2codeMap.put( "int", VALUE_TYPE_INT );
        attributeValueTypeName2codeMap.put( "double", VALUE_TYPE_DOUBLE );
        attributeValueTypeName2codeMap.put( "text", VALUE_TYPE_TEXT );
        attributeValueTypeName2codeMap.put( "html", VALUE_TYPE_HTML );
        attributeValueTypeName2codeMap.put( "date", VALUE_TYPE_DATE );
        attributeValueTypeName2codeMap.put( "datetime", VALUE_TYPE_DATETIME );
        attributeValueTypeName2codeMap.put( "image", VALUE_TYPE_IMAGE );
        attributeValueTypeName2codeMap.put( "boolean", VALUE_TYPE_BOOLEAN );
        attributeValueTypeName2codeMap.put( "money", VALUE_TYPE_MONEY );
        attributeValueTypeName2codeMap.put( "quantity", VALUE_TYPE_QUANTITY );
        attributeValueTypeName2codeMap.put( "email", VALUE_TYPE_EMAIL );
        attributeValueTypeName2codeMap.put( "password", VALUE_TYPE_PASSWORD );
        
        // additional value types
        attributeValueTypeName2codeMap.put( "set-of-string", VALUE_TYPE_SET_OF_STRING );
        attributeValueTypeName2codeMap.put( "set-of-int", VALUE_TYPE_SET_OF_INT );
        attributeValueTypeName2codeMap.put( "set-of-double", VALUE_TYPE_SET_OF_DOUBLE );
        
        attributeValueTypeName2codeMap.put( "enum-of-string", VALUE_TYPE_ENUM_OF_STRING );
        attributeValueTypeName2codeMap.put( "enum-of-int", VALUE_TYPE_ENUM_OF_INT );
        }

    //maps the numeric value type code to the value type name
    protected static final HashMap <Integer, String> attributeValueTypeCode2nameMap =
        new HashMap <Integer, String> ();
    /**
     * Reverse of the map above; both must stay in step, otherwise a code and its name no longer
     * round-trip.
     */
    static
        {
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_STRING, "string" );
        
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_INT, "int" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_DOUBLE, "double" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_TEXT, "text" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_HTML, "html" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_DATE, "date" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_DATETIME, "datetime" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_IMAGE, "image" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_BOOLEAN, "boolean" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_MONEY, "money" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_QUANTITY, "quantity" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_EMAIL, "email" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_PASSWORD, "password" );
        
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_SET_OF_STRING, "set-of-string" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_SET_OF_INT, "set-of-int" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_SET_OF_DOUBLE, "set-of-double" );
        
        // additional enums
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_ENUM_OF_STRING, "enum-of-string" );
        attributeValueTypeCode2nameMap.put( VALUE_TYPE_ENUM_OF_INT, "enum-of-int" );
        }

    /**
     * Membership here is what isSetOfValueType answers; a new set type must be added or it is
     * treated as a single value.
     */
    private static final HashSet <Integer> setOfValueTypeSet = new HashSet <Integer> ();
    static
        {
        setOfValueTypeSet.add( VALUE_TYPE_SET_OF_STRING );
        setOfValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        setOfValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        }
    
    private static final HashSet <Integer> enumValueTypeSet = new HashSet <Integer> ();
    static
        {
        enumValueTypeSet.add( VALUE_TYPE_ENUM_OF_STRING );
        enumValueTypeSet.add( VALUE_TYPE_ENUM_OF_INT );
        }
    
    // types supporting value units
    private static final HashSet <Integer> valueUnitTypeSet = new HashSet <Integer> ();
    static
        {
        valueUnitTypeSet.add( VALUE_TYPE_DOUBLE );
        valueUnitTypeSet.add( VALUE_TYPE_INT );
        valueUnitTypeSet.add( VALUE_TYPE_STRING );
        }

    // types supporting a field length
    private static final HashSet <Integer> fieldLengthValueTypeSet = new HashSet <Integer> ();
    static
        {
        fieldLengthValueTypeSet.add( VALUE_TYPE_STRING );
        fieldLengthValueTypeSet.add( VALUE_TYPE_INT );
        fieldLengthValueTypeSet.add( VALUE_TYPE_DOUBLE );
        fieldLengthValueTypeSet.add( VALUE_TYPE_TEXT );
        fieldLengthValueTypeSet.add( VALUE_TYPE_HTML );
        fieldLengthValueTypeSet.add( VALUE_TYPE_MONEY );
        fieldLengthValueTypeSet.add( VALUE_TYPE_QUANTITY );
        fieldLengthValueTypeSet.add( VALUE_TYPE_EMAIL );
        fieldLengthValueTypeSet.add( VALUE_TYPE_PASSWORD );
        fieldLengthValueTypeSet.add( VALUE_TYPE_SET_OF_STRING );
        fieldLengthValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        fieldLengthValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        }

    // types supporting value range boundaries
    private static final HashSet <Integer> numericValueRangeValueTypeSet = new HashSet <Integer> ();
    static
        {
        numericValueRangeValueTypeSet.add( VALUE_TYPE_INT );
        numericValueRangeValueTypeSet.add( VALUE_TYPE_DOUBLE );
        numericValueRangeValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        numericValueRangeValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        }

    // integer types
    private static final HashSet <Integer> integerValueTypeSet = new HashSet <Integer> ();
    static
        {
        integerValueTypeSet.add( VALUE_TYPE_INT );
        integerValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        integerValueTypeSet.add( VALUE_TYPE_ENUM_OF_INT );
        }

    // types supporting a scale
    private static final HashSet <Integer> scaleValueTypeSet = new HashSet <Integer> ();
    static
        {
        scaleValueTypeSet.add( VALUE_TYPE_DOUBLE );
        scaleValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        }

    // types supporting field height
    private static final HashSet <Integer> fieldHeightValueTypeSet = new HashSet <Integer> ();
    static
        {
        fieldHeightValueTypeSet.add( VALUE_TYPE_STRING );
        fieldHeightValueTypeSet.add( VALUE_TYPE_TEXT );
        fieldHeightValueTypeSet.add( VALUE_TYPE_HTML );
        }

    //types supporting queryability (quick search)
    private static final HashSet <Integer> queryableValueTypeSet = new HashSet <Integer> ();
    static
        {
        queryableValueTypeSet.add( VALUE_TYPE_STRING );
        queryableValueTypeSet.add( VALUE_TYPE_INT );
        queryableValueTypeSet.add( VALUE_TYPE_DOUBLE );
        queryableValueTypeSet.add( VALUE_TYPE_DATE );
        queryableValueTypeSet.add( VALUE_TYPE_DATETIME );
        queryableValueTypeSet.add( VALUE_TYPE_BOOLEAN );
        queryableValueTypeSet.add( VALUE_TYPE_EMAIL );
        queryableValueTypeSet.add( VALUE_TYPE_SET_OF_STRING );
        queryableValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        queryableValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        queryableValueTypeSet.add( VALUE_TYPE_ENUM_OF_STRING );
        queryableValueTypeSet.add( VALUE_TYPE_ENUM_OF_INT );
        }

    //types supporting localization
    private static final HashSet <Integer> localizableValueTypeSet = new HashSet <Integer> ();
    static
        {
        localizableValueTypeSet.add( VALUE_TYPE_STRING );
        localizableValueTypeSet.add( VALUE_TYPE_INT );
        localizableValueTypeSet.add( VALUE_TYPE_DOUBLE );
        localizableValueTypeSet.add( VALUE_TYPE_TEXT );
        localizableValueTypeSet.add( VALUE_TYPE_HTML );
        localizableValueTypeSet.add( VALUE_TYPE_DATE );
        localizableValueTypeSet.add( VALUE_TYPE_DATETIME );
        localizableValueTypeSet.add( VALUE_TYPE_IMAGE );
        localizableValueTypeSet.add( VALUE_TYPE_EMAIL );
        localizableValueTypeSet.add( VALUE_TYPE_MONEY );
        localizableValueTypeSet.add( VALUE_TYPE_QUANTITY );
        localizableValueTypeSet.add( VALUE_TYPE_SET_OF_STRING );
        localizableValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        localizableValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        localizableValueTypeSet.add( VALUE_TYPE_ENUM_OF_STRING );
        localizableValueTypeSet.add( VALUE_TYPE_ENUM_OF_INT );
        }

    // types supporting default value selection via preference definition
    private static final HashSet <Integer> preferenceDefaultValueValueTypeSet = new HashSet <Integer> ();
    static
        {
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_STRING );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_INT );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_DOUBLE );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_BOOLEAN );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_SET_OF_STRING );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_SET_OF_INT );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_SET_OF_DOUBLE );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_ENUM_OF_STRING );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_ENUM_OF_INT );
        preferenceDefaultValueValueTypeSet.add( VALUE_TYPE_EMAIL );
        }

    //
    //translates the storage scope type to its name and vice versa
    //
    private static final DualHashBidiMap storageScopeMap = new DualHashBidiMap();
    static
        {
        storageScopeMap.put( STORAGE_SCOPE_ORGANIZATION, "organization" );
        storageScopeMap.put( STORAGE_SCOPE_SITE, "site" );
        }

    //translates the staging mode type to its name and vice versa
    private static final DualHashBidiMap stagingModeMap = new DualHashBidiMap();
    static
        {
        stagingModeMap.put( STAGING_EDITING_TO_LIVE, "source-to-target" );
        stagingModeMap.put( STAGING_NONE, "no-staging" );
        }

    // List of value types, which can be used for key attributes
    private static final HashSet <Integer> keyValueTypeSet = new HashSet <Integer> ();
    static
        {
        keyValueTypeSet.add( VALUE_TYPE_STRING );
        keyValueTypeSet.add( VALUE_TYPE_INT );
        }

    //---------------------------------------------------------------
    //
    //returns the numeric value type code (see MetaDataConstants.VALUE_TYPE_*)
    //for the value type name passed.
    //Returns null if the passed value type name is null or isn't supported.
    //
    public static Integer getValueTypeCodeByTypeName( String valueTypeName )
        {
        // Lowercases before lookup so "String" and "STRING" both resolve to the string code;
        // unknown names yield null.
        return valueTypeName != null ? attributeValueTypeName2codeMap.get( valueTypeName.toLowerCase() ): null;
        }

    //
    // returns the value type name
    //
    public static String getValueTypeNameByTypeCode( int valueTypeCode )
        {
        // Returns null for any code not in the code-to-name map.
        return attributeValueTypeCode2nameMap.get( valueTypeCode );
        }

    //
    // Returns the name of the corresponding DB attribute.
    //
    public static String getORMAttributeName( String attributeName, int valueTypeCode )
        {
        if ( VALUE_TYPE_BOOLEAN == valueTypeCode )
            return attributeName + "Flag";
        else if ( VALUE_TYPE_IMAGE == valueTypeCode )
            return attributeName + "Path";
        else
            return attributeName;
        }

    //
    // Returns the corresponding storage attribute name for the passed attribute
    // identifier. 
    // 
    public static String getStorageAttributeName( String attributeName )
        {
        return SYSTEM_NAMESPACE_PREFIX + attributeName;
        }

    //
    // Returns the storage scope name for the given the storage scope type.
    // Returns null if storageScopeType is incorrect.
    //
    public static String getStorageScopeName( int storageScopeType )
        {
        return ( String )storageScopeMap.get( storageScopeType );
        }

    //
    // Returns the storage scope type for the given scope name or null if 
    // scopeName is incorrect.
    //
    public static Integer getStorageScopeCode( String storageScopeName )
        {
        // The cast holds because only Integer codes are stored as keys; an unknown name yields
        // null.
        return ( Integer )storageScopeMap.getKey( storageScopeName );
        }

    //
    // Returns the staging mode name for the given the staging mode type.
    // Returns null if stagingModeType is incorrect.
    //
    public static String getStagingModeName( int stagingModeType )
        {
        return ( String )stagingModeMap.get( stagingModeType );
        }

    //
    // Returns the staging mode type for the given staging mode name or null if 
    // stagingModeName is incorrect.
    //
    public static Integer getStagingModeCode( String stagingModeName )
        {
        // Unknown names yield null, so callers must check before unboxing.
        return ( Integer )stagingModeMap.getKey( stagingModeName );
        }

    //
    // Returns true if the value type of an attribute definition supports a value unit. Use this predicate and
    // apply it to attributes to determine those types of attributes, which allow the definition of a value unit.
    //
    public static boolean isValueUnitDefinitionSupported( int valueType )
        {
        return valueUnitTypeSet.contains( valueType );
        }


    public static boolean isFieldHeightDefinitionSupported( int valueType )
        {
        return fieldHeightValueTypeSet.contains( valueType );
        }


    public static boolean isFieldLengthDefinitionSupported( int valueType )
        {
        return fieldLengthValueTypeSet.contains( valueType );
        }


    public static boolean isNumericValueRangeDefinitionSupported( int valueType )
        {
        return numericValueRangeValueTypeSet.contains( valueType );
        }

    public static boolean isIntegerValueType( int valueType )
        {
        return integerValueTypeSet.contains( valueType );
        }


    public static boolean isScaleDefinitionSupported( int valueType )
        {
        return scaleValueTypeSet.contains( valueType );
        }


    public static boolean isSetOfValueType( int valueType )
        {
        return setOfValueTypeSet.contains( valueType );
        }


    public static boolean isEnumValueType( int valueType )
        {
        return enumValueTypeSet.contains( valueType );
        }


    public static boolean isQueryableValueType( int valueType )
        {
        return queryableValueTypeSet.contains( valueType );
        }


    public static boolean isLocalizableValueType( int valueType )
        {
        return localizableValueTypeSet.contains( valueType );
        }


    public static boolean isPreferenceDefaultValueDefinitionSupported( int valueType )
        {
        return preferenceDefaultValueValueTypeSet.contains( valueType );
        }


    public static boolean isKeyValueType( int valueType )
        {
        return keyValueTypeSet.contains( valueType );
        }


    /**
     * The period (in milliseconds, seven days) a definition version must be present
     * before its cleanup is considered.
     */
    public static final long MAX_VERSION_CLEANUP_LATENCY_PERIOD = 7 * 24 * 60 * 60 * 1000L;



    /**
     * Version numbers are bounded to the range 1 to 999 inclusive.
     */
    public static final int MIN_VERSION_NUMBER = 1;


    public static final int MAX_VERSION_NUMBER = 999;


    //attribute definition type
    public static enum AttributeType
        {
            CUSTOM,
            INTERNAL;
        }


    // Allows writing for all value types except html and image
    public static final Predicate <ObjectAttributeDefinition> isSFWriteAllowed =
        new Predicate <ObjectAttributeDefinition> ()
        {
            @Override
            public boolean apply( ObjectAttributeDefinition input )
                {
                return ( VALUE_TYPE_HTML != input.getValueTypeCode() && VALUE_TYPE_IMAGE != input.getValueTypeCode() );
                }
        };
    }
