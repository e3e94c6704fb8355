/*
 * Maps type names found in XML to Java classes and to SAX handler classes that rebuild values.
 * Three static tables are filled once, when the class loads. The first maps primitive keywords to
 * primitive Class objects, the second maps short element names to codecs for simple values, and
 * the third maps fully qualified class names to codecs for collections and quantity types.
 * getSAXCodecforType returns a new codec instance on each call and prefers the dbo.type attribute
 * value over the element name. getType resolves a type name to a Class.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.Hashtable;

import org.xml.sax.SAXException;

public class TypeCodecMapping
{  
  /**
   * Keys are primitive keywords as written in Java source, such as "int", which Class.forName
   * cannot resolve.
   */
  public static Hashtable primitiveTypes = new Hashtable();
  /**
   * Keyed by bare element name, so an element such as <Integer> needs no dbo.type attribute to be
   * decoded.
   */
  public static Hashtable simpleTypeMapping = new Hashtable(); 
  /**
   * Keyed by fully qualified class name, the form carried in a dbo.type attribute.
   */
  public static Hashtable builtInComplexTypeMapping = new Hashtable();
  
  static
  {
    primitiveTypes.put("byte",byte.class);
    primitiveTypes.put("short",short.class);
    primitiveTypes.put("int",int.class);
    primitiveTypes.put("long",long.class);
    primitiveTypes.put("float",float.class);
    primitiveTypes.put("double",double.class);
    primitiveTypes.put("boolean",boolean.class);
    primitiveTypes.put("char",char.class);
  }
  
  static
  {
    simpleTypeMapping.put("String", StringSAXCodec.class);
    simpleTypeMapping.put("Byte", ByteSAXCodec.class);
    simpleTypeMapping.put("Boolean", BooleanSAXCodec.class);
    simpleTypeMapping.put("Character", CharacterSAXCodec.class);
    simpleTypeMapping.put("Double", DoubleSAXCodec.class);
    simpleTypeMapping.put("Float", FloatSAXCodec.class);
    simpleTypeMapping.put("Integer", IntegerSAXCodec.class);
    simpleTypeMapping.put("Long", LongSAXCodec.class);
    simpleTypeMapping.put("Short", ShortSAXCodec.class);
    simpleTypeMapping.put("Date", DateSAXCodec.class);
    simpleTypeMapping.put("BigDecimal", BigDecimalSAXCodec.class);
  }

  static
  {    
    builtInComplexTypeMapping.put("java.util.Vector", VectorSAXCodec.class);
    builtInComplexTypeMapping.put("java.util.Hashtable", HashtableSAXCodec.class);    
    builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.ExchangeRate", ExchangeRateSAXCodec.class);
    builtInComplexTypeMapping.put( "com.dralelor.beehive.foundation.quantity.Money", MoneySAXCodec.class );
    builtInComplexTypeMapping.put( "com.dralelor.beehive.foundation.quantity.Quantity", QuantitySAXCodec.class);
  }
  
  /**
   * A non-empty dboType wins and elemType is then ignored. When elemType is used and matches
   * nothing in the simple table, null is returned rather than an error. Any reflection failure is
   * wrapped in a SAXException, so callers see a single exception type.
   */
  public static SAXCodec getSAXCodecforType( String elemType, String dboType ) throws SAXException
  {
    SAXCodec decoder = null;

    try
    {
      Class decoderClass = null;
      if ( dboType != null && dboType.length() > 0 )
      {
        decoderClass = (Class)builtInComplexTypeMapping.get( dboType );
        if (decoderClass == null)
        {
          // unknown complex types are resolved by the naming convention <type>SAXCodec
          Class codecClass = Class.forName( dboType + "SAXCodec", false, TypeCodecMapping.class.getClassLoader() );
          // asSubclass throws ClassCastException when the loaded class is not a SAXCodec, and the
          // catch below wraps that exception too.
          decoder = (SAXCodec)codecClass.asSubclass( SAXCodec.class ).newInstance();
        }
        else
        {
          decoder = (SAXCodec)decoderClass.newInstance();
        }
      }
      else
      {
        decoderClass = (Class)simpleTypeMapping.get( elemType );
        if (decoderClass != null)
        {
          decoder = (SAXCodec)decoderClass.newInstance();
        }
      }
    }
    catch ( Exception e )
    {
      throw new SAXException(e);
    }

    return decoder;
  }
  
  public static Class getType(String type) throws ClassNotFoundException
  {
    Class aclass = null;
    
    // Primitive names are checked first because Class.forName("int") throws
    // ClassNotFoundException; any other name must be fully qualified.
    aclass = (Class)primitiveTypes.get(type);
    if (null == aclass)
    {
      aclass = Class.forName(type);
    }
    
    return aclass;
  }
}
