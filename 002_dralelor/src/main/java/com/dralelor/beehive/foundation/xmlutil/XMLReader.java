/*
 * Decodes DOM elements written in the dbo attribute convention back into Java values.
 * readObjectAsElement dispatches on the element itself: dbo.null="1" yields null, a dbo.arrayType
 * goes to readArray, a dbo.type picks a registered complex codec or loads one by reflection, and
 * otherwise the tag name selects a simple-type codec from the static tables. Codecs receive this
 * reader so that nested children re-enter readObjectAsElement, as VectorXMLCodec does for each
 * child element. The typed read methods skip the dispatch and call one codec directly, and the
 * primitive variants turn a null codec result into a DecodeException. The lookup tables are
 * static, filled once at class load and only read after that.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.ExchangeRate;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.foundation.util.Base64;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Performs XML element IO. 
 *
 */
public class XMLReader
   { 

   /**
    * Set to the Collection and Map interfaces by the static block; they stay null only if that
    * lookup throws ClassNotFoundException, which the block catches without rethrowing.
    */
   private static Class collectionType = null,
                        mapType = null;
   /**
    * Keyed by the element's tag name, an unqualified name such as "Integer", and consulted only
    * when the element carries neither dbo.arrayType nor dbo.type; each codec here is one shared
    * instance for all readers.
    */
   private static Hashtable simpleTypeMapping = new Hashtable();                          
   /**
    * Keyed by the fully qualified class name found in dbo.type and checked before any reflective
    * lookup, so these types need no codec class named after them; the key must match the attribute
    * text exactly, as VectorXMLCodec writes its TYPE_NAME "java.util.Vector" into dbo.type.
    */
   private static Hashtable builtInComplexTypeMapping = new Hashtable();
   /**
    * Maps primitive keywords to their Class objects for getType, because Class.forName cannot
    * resolve a name such as "int".
    */
   private static Hashtable primitiveTypes = new Hashtable();
   /**
    * Runs once at class load, so all three tables are full before any instance can decode.
    */
   static
      {
      // Keys are the exact words an arrayType may start with, e.g. "int" in "int[3]".
      primitiveTypes.put("byte", byte.class);
      primitiveTypes.put("short", short.class);
      primitiveTypes.put("int", int.class);
      primitiveTypes.put("long", long.class);
      primitiveTypes.put("float", float.class);
      primitiveTypes.put("double", double.class);
      primitiveTypes.put("boolean", boolean.class);
      primitiveTypes.put("char", char.class);

    
      // A tag of "Date" selects DateXMLCodec here; the key is only the short name, so the tag
      // carries no package.
      simpleTypeMapping.put("String", new StringXMLCodec());
      simpleTypeMapping.put("Byte", new ByteXMLCodec());
      simpleTypeMapping.put("Boolean", new BooleanXMLCodec());
      simpleTypeMapping.put("Character", new CharacterXMLCodec());
      simpleTypeMapping.put("Double", new DoubleXMLCodec());
      simpleTypeMapping.put("Float", new FloatXMLCodec());
      simpleTypeMapping.put("Integer", new IntegerXMLCodec());
      simpleTypeMapping.put("Long", new LongXMLCodec());
      simpleTypeMapping.put("Short", new ShortXMLCodec());
      simpleTypeMapping.put("Date", new DateXMLCodec());
      simpleTypeMapping.put("BigDecimal", new BigDecimalXMLCodec());
    

      builtInComplexTypeMapping.put("java.util.Vector", new VectorXMLCodec());
      builtInComplexTypeMapping.put("java.util.Hashtable", new HashtableXMLCodec());
      builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.ExchangeRate", new ExchangeRateXMLCodec());
      builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Money", new MoneyXMLCodec());
      builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Quantity", new QuantityXMLCodec());

      // The two interfaces are resolved by name, so any failure is a checked
      // ClassNotFoundException that must be caught inside the static block.
      try
         {
         collectionType = Class.forName("java.util.Collection");
         mapType = Class.forName("java.util.Map");
         }
      catch (ClassNotFoundException e)
         {
         }
      }

   /**
    * Creates a new XMLReader.
    */
   public XMLReader()
      {
      super();
      }


   /**
    * Transforms the XML element represented by an DOM element node <code>root</code> 
    * into a Java object. Handles complex Java data types.
    */                                    
   public Object readObjectAsElement(Element root) throws DecodeException
      {
      // DOM getAttribute gives back empty text rather than null for a missing attribute, so the
      // equals and length tests below can run without a null check.
      String rootAttribute = root.getAttribute("dbo.null");
      // Only the exact text "1" means null; any other value falls through to the type checks.
      if (rootAttribute.equals("1"))
         {
         return null;
         }
    
      // The array marker is tested first, so an element carrying both dbo.arrayType and dbo.type
      // is decoded as an array; e.g. dbo.arrayType="int[3]" calls readArray(root, "int[3]").
      if ((rootAttribute = root.getAttribute("dbo.arrayType")).length() > 0)
         {
         // object is an array type
         return readArray(root, rootAttribute);
         }
      else if ((rootAttribute = root.getAttribute("dbo.type")).length() > 0)
         {
         // object is a complex type with explicit or implicit serialization defined
         XMLCodec codec = (XMLCodec)builtInComplexTypeMapping.get(rootAttribute);

         // A built-in codec is passed this reader so it can decode nested child elements through
         // readObjectAsElement.
         if (codec != null)
            {
            return codec.decodeAsElement(root, this);
            }

         // For an unregistered type the codec class name is the type name plus "XMLCodec":
         // dbo.type="a.b.Order" loads a.b.OrderXMLCodec and builds a fresh instance on each call
         // through its no-argument constructor.
         try
            {
            codec = (XMLCodec)Class.forName(rootAttribute + "XMLCodec").newInstance();
            }
         catch(Exception e)
            {
            // Any failure here, whether the class is absent, cannot be instantiated or is not an
            // XMLCodec, becomes a DecodeException carrying only the text of the original
            // exception.
            throw new DecodeException(e.toString());
            }

         return codec.decodeAsElement(root, this);
         }
    
      // object is a simple type
      rootAttribute = root.getTagName();

      // With no markers the tag name is the key: a <Integer> element selects IntegerXMLCodec.
      XMLCodec codec = (XMLCodec)simpleTypeMapping.get(rootAttribute);
      if(codec == null)
         {
         // Unknown tags without markers fail here rather than decoding to null.
         throw new DecodeException("No XMLCodec found.");
         }

      else
         return codec.decodeAsElement(root, this);
      }

   /**
    * The typed complex readers skip attribute dispatch and build a fresh codec per call, passing
    * this reader along for nested children.
    */
   public Hashtable readHashtableAsElement(Element root) throws DecodeException
      {
      return (Hashtable)(new HashtableXMLCodec().decodeAsElement(root, this));
      }

   public Vector readVectorAsElement(Element root) throws DecodeException
      {
      return (Vector)(new VectorXMLCodec().decodeAsElement(root, this));
      }

   public ExchangeRate readExchangeRateAsElement(Element root) throws DecodeException
      {
      return (ExchangeRate)(new ExchangeRateXMLCodec().decodeAsElement(root, this));
      }

   public Money readMoneyAsElement(Element root) throws DecodeException
      {
      return (Money)(new MoneyXMLCodec().decodeAsElement(root, this));
      }

   public Quantity readQuantityAsElement(Element root) throws DecodeException
      {
      return (Quantity)(new QuantityXMLCodec().decodeAsElement(root, this));
      }

   /**
    * The string and boxed readers call codec overloads that take no reader and return the codec's
    * result unchanged, so a null from the codec reaches the caller as null.
    */
   public String readStringAsElement(Element root) throws DecodeException
      {
      return new StringXMLCodec().decodeAsElement(root);
      }

   /**
    * Reads the value from the attribute named attributename on root instead of from the element
    * itself.
    */
   public String readStringAsAttribute(Element root, String attributename) throws DecodeException
      {
      return new StringXMLCodec().decodeAsAttribute(root, attributename);
      }

   /**
    * The AsText variants decode from root's text content.
    */
   public String readStringAsText(Element root) throws DecodeException
      {
      return new StringXMLCodec().decodeAsText(root);
      }

   public Short readShortAsElement(Element root) throws DecodeException
      {
      return new ShortXMLCodec().decodeAsElement(root);
      }

   /**
    * A primitive cannot hold null, so a null from the codec becomes a DecodeException with no
    * message; the same guard is repeated for each primitive type and for each element, attribute
    * and text source.
    */
   public short readPrimitiveShortAsElement(Element root) throws DecodeException
      {
      Short value;
      if ((value = new ShortXMLCodec().decodeAsElement(root)) != null)
         return value.shortValue();
      else
         throw new DecodeException();
      }

   /**
    * Attribute source with the same null guard as the element form.
    */
   public short readPrimitiveShortAsAttribute(Element root, String attributename) throws DecodeException
      {
      Short value;
      if ((value = new ShortXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.shortValue();
      else
         throw new DecodeException();
      }

   /**
    * Text source with the same null guard.
    */
   public short readPrimitiveShortAsText(Element root) throws DecodeException
      {
      Short value;
      if ((value = new ShortXMLCodec().decodeAsText(root)) != null)
         return value.shortValue();
      else
         throw new DecodeException();
      }

   /**
    * Same null-to-exception rule for long values.
    */
   public long readPrimitiveLongAsElement(Element root) throws DecodeException
      {
      Long value;
      if ((value = new LongXMLCodec().decodeAsElement(root)) != null)
         return value.longValue();
      else
         throw new DecodeException();
      }

   public long readPrimitiveLongAsAttribute(Element root, String attributename) throws DecodeException
      {
      Long value;
      if ((value = new LongXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.longValue();
      else
         throw new DecodeException();
      }

   public long readPrimitiveLongAsText(Element root) throws DecodeException
      {
      Long value;
      if ((value = new LongXMLCodec().decodeAsText(root)) != null)
         return value.longValue();
      else
         throw new DecodeException();
      }

   /**
    * Same rule for int values, decoded through IntegerXMLCodec.
    */
   public int readPrimitiveIntAsElement(Element root) throws DecodeException
      {
      Integer value;
      if ((value = new IntegerXMLCodec().decodeAsElement(root)) != null)
         return value.intValue();
      else
         throw new DecodeException();      
      }

   public int readPrimitiveIntAsAttribute(Element root, String attributename) throws DecodeException
      {
      Integer value;
      if ((value = new IntegerXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.intValue();
      else
         throw new DecodeException();      
      }

   public int readPrimitiveIntAsText(Element root) throws DecodeException
      {
      Integer value;
      if ((value = new IntegerXMLCodec().decodeAsText(root)) != null)
         return value.intValue();
      else
         throw new DecodeException();      
      }

   /**
    * Same rule for float values.
    */
   public float readPrimitiveFloatAsElement(Element root) throws DecodeException
      {
      Float value;
      if ((value = new FloatXMLCodec().decodeAsElement(root)) != null)
         return value.floatValue();
      else
         throw new DecodeException();      
      }

   public float readPrimitiveFloatAsAttribute(Element root, String attributename) throws DecodeException
      {
      Float value;
      if ((value = new FloatXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.floatValue();
      else
         throw new DecodeException();      
      }

   public float readPrimitiveFloatAsText(Element root) throws DecodeException
      {
      Float value;
      if ((value = new FloatXMLCodec().decodeAsText(root)) != null)
         return value.floatValue();
      else
         throw new DecodeException();      
      }

   /**
    * Same rule for double values; the overloads below add a format argument.
    */
   public double readPrimitiveDoubleAsElement(Element root) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsElement(root)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   /**
    * The format string is passed through unchanged to DoubleXMLCodec, which alone decides how it
    * is applied.
    */
   public double readPrimitiveDoubleAsElement(Element root, String format) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsElement(root, format)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   public double readPrimitiveDoubleAsAttribute(Element root, String attributename) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   public double readPrimitiveDoubleAsAttribute(Element root, String attributename, String format) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsAttribute(root, attributename, format)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   public double readPrimitiveDoubleAsText(Element root) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsText(root)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   public double readPrimitiveDoubleAsText(Element root, String format) throws DecodeException
      {
      Double value;
      if ((value = new DoubleXMLCodec().decodeAsText(root, format)) != null)
         return value.doubleValue();
      else
         throw new DecodeException();      
      }

   /**
    * Same rule for char values through CharacterXMLCodec.
    */
   public char readPrimitiveCharAsElement(Element root) throws DecodeException
      {
      Character value;
      if ((value = new CharacterXMLCodec().decodeAsElement(root)) != null)
         return value.charValue();
      else
         throw new DecodeException();      
      }

   public char readPrimitiveCharAsAttribute(Element root, String attributename) throws DecodeException
      {
      Character value;
      if ((value = new CharacterXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.charValue();
      else
         throw new DecodeException();      
      }

   public char readPrimitiveCharAsText(Element root) throws DecodeException
      {
      Character value;
      if ((value = new CharacterXMLCodec().decodeAsText(root)) != null)
         return value.charValue();
      else
         throw new DecodeException();      
      }

   /**
    * Same rule for byte values read one element at a time; byte arrays take the Base64 path in
    * readArray instead.
    */
   public byte readPrimitiveByteAsElement(Element root) throws DecodeException
      {
      Byte value;
      if ((value = new ByteXMLCodec().decodeAsElement(root)) != null)
         return value.byteValue();
      else
         throw new DecodeException();      
      }

   public byte readPrimitiveByteAsAttribute(Element root, String attributename) throws DecodeException
      {
      Byte value;
      if ((value = new ByteXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.byteValue();
      else
         throw new DecodeException();      
      }

   public byte readPrimitiveByteAsText(Element root) throws DecodeException
      {
      Byte value;
      if ((value = new ByteXMLCodec().decodeAsText(root)) != null)
         return value.byteValue();
      else
         throw new DecodeException();      
      }

   /**
    * Same rule for boolean values.
    */
   public boolean readPrimitiveBooleanAsElement(Element root) throws DecodeException
      {
      Boolean value;
      if ((value = new BooleanXMLCodec().decodeAsElement(root)) != null)
         return value.booleanValue();
      else
         throw new DecodeException();      
      }

   public boolean readPrimitiveBooleanAsAttribute(Element root, String attributename) throws DecodeException
      {
      Boolean value;
      if ((value = new BooleanXMLCodec().decodeAsAttribute(root, attributename)) != null)
         return value.booleanValue();
      else
         throw new DecodeException();      
      }

   public boolean readPrimitiveBooleanAsText(Element root) throws DecodeException
      {
      Boolean value;
      if ((value = new BooleanXMLCodec().decodeAsText(root)) != null)
         return value.booleanValue();
      else
         throw new DecodeException();      
      }

   /**
    * Boxed readers: unlike the primitive forms, a null result is returned, not raised.
    */
   public Long readLongAsElement(Element root) throws DecodeException
      {
      return new LongXMLCodec().decodeAsElement(root);      
      }

   public Integer readIntegerAsElement(Element root) throws DecodeException
      {
      return new IntegerXMLCodec().decodeAsElement(root);      
      }

   public Float readFloatAsElement(Element root) throws DecodeException
      {
      return new FloatXMLCodec().decodeAsElement(root);      
      }

   public Double readDoubleAsElement(Element root) throws DecodeException
      {
      return new DoubleXMLCodec().decodeAsElement(root);      
      }

   public Double readDoubleAsElement(Element root, String format) throws DecodeException
      {
      return new DoubleXMLCodec().decodeAsElement(root, format);      
      }

   /**
    * Date readers forward the optional format or attribute name to DateXMLCodec and return its
    * result as is, null included.
    */
   public java.util.Date readDateAsElement(Element root, String format) throws DecodeException
      {
      return new DateXMLCodec().decodeAsElement(root, format);
      }

   public java.util.Date readDateAsElement(Element root) throws DecodeException
      {
      return new DateXMLCodec().decodeAsElement(root);
      }

   public java.util.Date readDateAsAttribute(Element root, String attributename, String format) throws DecodeException
      {
      return new DateXMLCodec().decodeAsAttribute(root, attributename, format);
      }

   public java.util.Date readDateAsAttribute(Element root, String attributename) throws DecodeException
      {
      return new DateXMLCodec().decodeAsAttribute(root, attributename);
      }

   public java.util.Date readDateAsText(Element root, String format) throws DecodeException
      {
      return new DateXMLCodec().decodeAsText(root, format);
      }

   public java.util.Date readDateAsText(Element root) throws DecodeException
      {
      return new DateXMLCodec().decodeAsText(root);
      }

   public Character readCharacterAsElement(Element root) throws DecodeException
      {
      return new CharacterXMLCodec().decodeAsElement(root);
      }

   public Byte readByteAsElement(Element root) throws DecodeException
      {
      return new ByteXMLCodec().decodeAsElement(root);      
      }

   public Boolean readBooleanAsElement(Element root) throws DecodeException
      {
      return new BooleanXMLCodec().decodeAsElement(root);      
      }

   /**
    * Returns the BigDecimalXMLCodec result unchanged.
    */
   public BigDecimal readBigDecimalAsElement(Element root) throws DecodeException
      {
      return new BigDecimalXMLCodec().decodeAsElement(root);
      }

   /**
    * Builds an array from an arrayType of the form component[length], where the component is a
    * primitive keyword or a fully qualified class name; e.g. "double[4]" allocates double[4] and
    * fills it from the element children in order. Children beyond the length throw an index error,
    * wrapped as a DecodeException; fewer children leave the remaining slots at their default (0,
    * false or null).
    */
   public Object readArray(Element root, String arrayType) throws DecodeException
      {
      try
         { 
         // Both brackets are delimiters, so "java.lang.String[2]" yields the tokens
         // "java.lang.String" and "2".
         StringTokenizer tokenizer = new StringTokenizer(arrayType, "[]");      
         String componentType = tokenizer.nextToken();
         // A missing or non-numeric length raises NoSuchElementException or NumberFormatException,
         // and a negative one fails in newInstance; all three are wrapped by the catch below.
         int length = Integer.parseInt(tokenizer.nextToken());      
         Object array = Array.newInstance(getType(componentType), length);
         // normalize merges adjacent text nodes, so a Base64 payload split across several text
         // nodes becomes the single child that the byte branch requires.
         root.normalize();
         NodeList childs = root.getChildNodes();
         int numChilds = childs.getLength();
         // Byte arrays are the one component type not read element by element; they return
         // Base64.decode of the text instead of the array allocated above.
         if(componentType.equals("byte"))
            {
            // byte arrays are stored as a single Base64 text node
            if(numChilds == 1)
               {
               // An element child has a null node value under DOM, so only a text child passes
               // this check.
               String value = childs.item(0).getNodeValue();
               if (value != null)
                  return Base64.decode(value); 
               }
            // Zero children, several children or a non-text child all end here and are turned into
            // a DecodeException by the catch below.
            throw new Exception(root.toString());   
            }
         Node currentNode = null;
         // index counts only element children, so whitespace text between items does not shift
         // positions: children [text, <a/>, text, <b/>] fill slots 0 and 1.
         int index = 0;
         for(int iter = 0; iter < numChilds; iter++)
            {
            currentNode = (Node)(childs.item(iter));
            if(currentNode instanceof Element)
               {
               Element elem = (Element)currentNode;
               elem.getTagName();
               // Each primitive component type goes through its primitive reader, so a child that
               // decodes to null raises an error instead of being stored; other component types go
               // through readObjectAsElement, so each child needs its own tag or dbo markers, and
               // a decoded value of the wrong class makes Array.set throw
               // IllegalArgumentException.
               if(componentType.equals("short"))
                  Array.setShort(array, index, readPrimitiveShortAsElement(elem));
               else if(componentType.equals("int"))
                  Array.setInt(array, index, readPrimitiveIntAsElement(elem));
               else if(componentType.equals("long"))
                  Array.setLong(array, index, readPrimitiveLongAsElement(elem));
               else if(componentType.equals("float"))
                  Array.setFloat(array, index, readPrimitiveFloatAsElement(elem));   
               else if(componentType.equals("double"))
                  Array.setDouble(array, index, readPrimitiveDoubleAsElement(elem));
               else if(componentType.equals("byte"))
                  Array.setByte(array, index, readPrimitiveByteAsElement(elem));
               else if(componentType.equals("char"))
                  Array.setChar(array, index, readPrimitiveCharAsElement(elem));
               else if(componentType.equals("boolean"))
                  Array.setBoolean(array, index, readPrimitiveBooleanAsElement(elem));
               else
                  Array.set(array, index, readObjectAsElement(elem));
               index++;
               }
            }
         return array;      
         } 
      catch(Exception e)
         {
         // The trace is printed, then only the exception's text travels on; DecodeExceptions from
         // nested reads are caught and wrapped again as well.
         e.printStackTrace();   
         throw new DecodeException(e.toString());   
         }
      }

   /**
    * Primitive keywords are looked up first; any other name goes to Class.forName and must be
    * fully qualified ("java.lang.String", not the short tag names used in simpleTypeMapping).
    */
   private Class getType(String className) throws ClassNotFoundException
      {
      Class clazz = null;
      clazz = (Class)primitiveTypes.get(className);
      if(null == clazz)
         clazz = Class.forName(className);
      return clazz;
      }        
   }
