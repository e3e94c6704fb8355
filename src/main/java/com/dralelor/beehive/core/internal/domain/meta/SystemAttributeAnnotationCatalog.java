/*
 * Keeps an in-memory catalog of system attribute annotations, looked up by object class and
 * attribute ID. The register methods fill four separate collections, and the query methods read
 * them back through the same combined key. A pair can therefore be flagged private or deprecated
 * whether or not an annotation was registered for it.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.core.script.annotations.SystemAttribute;

import java.util.HashMap;
import java.util.HashSet;

public class SystemAttributeAnnotationCatalog
{
   private HashMap<String, SystemAttribute> annotationMap = new HashMap<String, SystemAttribute>();
   private HashSet<String> deprecatedAttributeSet = new HashSet<String>();
   private HashSet<String> privateAttributeSet = new HashSet<String>();
   private HashMap<String, String> declaringClassNamesMap = new HashMap<String, String>();
   
   /**
    * Registering the same pair again replaces both the stored annotation and the declaring class
    * name.
    */
   public void registerSystemAttribute(String objectClass, String attributeID, SystemAttribute annotation, String declaringClassName)
   {
      String key = getKey(objectClass, attributeID);
      
      annotationMap.put(key, annotation);
      declaringClassNamesMap.put(key, declaringClassName);
   }
   
   public void registerAsPrivateAttribute(String objectClass, String attributeID)
   {
      privateAttributeSet.add(getKey(objectClass, attributeID));
   }
   
   public void registerAsDeprecatedAttribute(String objectClass, String attributeID)
   {
      deprecatedAttributeSet.add(getKey(objectClass, attributeID));
   }
   
   /**
    * Returns null when no annotation was registered for the pair, as getDeclaringClassName does.
    */
   public SystemAttribute getAnnotation(String objectClass, String attributeID)
   {
      return annotationMap.get(getKey(objectClass, attributeID));
   }
   
   public boolean isDeprecated(String objectClass, String attributeID)
   {
      return deprecatedAttributeSet.contains(getKey(objectClass, attributeID));
   }
   
   public boolean isPrivate(String objectClass, String attributeID)
   {
      return privateAttributeSet.contains(getKey(objectClass, attributeID));
   }
   
   public String getDeclaringClassName(String objectClass, String attributeID)
   {
      return declaringClassNamesMap.get(getKey(objectClass, attributeID));
   }
   
   /**
    * Joins the strings without a separator, e.g. "Product" and "Name" give "ProductName", so any
    * pairs with the same concatenation share one entry.
    */
   private String getKey(String objectClass, String attributeID)
   {
      return objectClass + attributeID;
   }
}
