package com.dralelor.beehive.foundation.xmlutil;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Responsible for mapping type name to the appropriate SAXCodec class.
 *
 */
public class TypeCodecMapping {
    // Internal data

    public static HashMap<Object, Object> primitiveTypes = new HashMap<Object, Object>();
    public static HashMap<Object, Object> simpleTypeMapping = new HashMap<Object, Object>();
    public static HashMap<Object, Object> builtInComplexTypeMapping = new HashMap<Object, Object>();

    static {
        //Initialize a static map that will associate the java type with the class that

        //can decode the data for this type
        primitiveTypes.put("byte", byte.class);
        primitiveTypes.put("short", short.class);
        primitiveTypes.put("int", int.class);
        primitiveTypes.put("long", long.class);
        primitiveTypes.put("float", float.class);
        primitiveTypes.put("double", double.class);
        primitiveTypes.put("boolean", boolean.class);
        primitiveTypes.put("char", char.class);

        // Keys are short names, matched against the element name rather than the type.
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

        // Keys are fully qualified class names, matched against the type argument.
        builtInComplexTypeMapping.put("java.util.Vector", VectorSAXCodec.class);
        builtInComplexTypeMapping.put("java.util.Hashtable", HashtableSAXCodec.class);
        builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Money", MoneySAXCodec.class);
        builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Quantity", QuantitySAXCodec.class);
    }

    /**
     * Gets a <code>SAXCodec</code> for type <code>type</code>
     * 
     * @param eltname name of the element
     * @param type type to encode
     * 
     * @return a <code>SAXCodec</code> for type <code>type</code>
     * 
     * @exception SAXException on error
     */
    public static SAXCodec getSAXCodecforType(String eltname, String type) throws SAXException {
        // Each call builds a new codec instance, and none is cached.
        SAXCodec codec = null;

        try {
            // A null or empty type means the element name alone picks the codec. Only the short
            // names in simpleTypeMapping match, so any other element name returns null rather than
            // throwing.
            if (type != null && type.length() > 0) {
                Class codecclass = (Class) (builtInComplexTypeMapping.get(type));

                // Types missing from the built-in table are found by naming convention: type
                // "com.x.Foo" loads "com.x.FooSAXCodec" through this class's loader without
                // initializing it. A class that is not a SAXCodec fails in asSubclass.
                if (codecclass == null) {
                    // find SAXCodec class for object
                    codec = (SAXCodec) Class.forName(type + "SAXCodec", false, TypeCodecMapping.class.getClassLoader())
                            .asSubclass(SAXCodec.class).newInstance();
                } else {
                    // use hashtable to find codec
                    codec = (SAXCodec) codecclass.newInstance();
                }
            } else {
                // use hashtable to find codec for simple objects only
                Class codecclass = (Class) (simpleTypeMapping.get(eltname));

                if (codecclass != null) {
                    codec = (SAXCodec) codecclass.newInstance();
                }
            }
        } catch (Exception ex) {
            // Failures in class loading, casting or instantiation all surface as SAXException.
            throw new SAXException(ex);
        }

        return codec;
    }

    /**
     * Gets the <code>Class</code> with name <code>name</code>
     * 
     * @param name name of <code>Class</code>
     * 
     * @exception ClassNotFoundException cannot find class
     */
    public static Class getType(String name) throws ClassNotFoundException {
        Class type = null;

        // Primitive names are checked first because Class.forName cannot load names such as "int".
        type = (Class) primitiveTypes.get(name);

        if (null == type)
            type = Class.forName(name);

        return type;
    }
}
