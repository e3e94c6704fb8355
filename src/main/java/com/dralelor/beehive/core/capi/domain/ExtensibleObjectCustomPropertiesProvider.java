/*
 * Presents an extensible object's custom attributes as CustomProperties for the copy machinery.
 * The provider holds two predicates: one filters reads, name listing, has-checks and unsets, and
 * the other filters only sets. getCustomProperties wraps the object in an inner instance that
 * resolves property names through the object's type definition. That instance converts values in
 * both directions with ExtensibleObjectCopyHelper and writes using the context from
 * AVContextProvider. Names that are undefined or filtered out are ignored on set and unset and
 * read as null.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.transport.copymachine.ExtensibleObjectCopyHelper;
import com.dralelor.core.transport.copy.CopyOptions;
import com.dralelor.core.transport.copy.impl.CustomPropertiesProvider;
import com.dralelor.core.transport.data.CustomProperties;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExtensibleObjectCustomPropertiesProvider<F extends ExtensibleObject> implements CustomPropertiesProvider<F>
{

    /**
     * Accepts every attribute for both reading and writing.
     */
    public ExtensibleObjectCustomPropertiesProvider()
    {
        // delegate an always true filter to the 2 argument constructor
        this(Predicates.<ObjectAttributeDefinition>alwaysTrue(), Predicates.<ObjectAttributeDefinition>alwaysTrue());
    }
    
    public ExtensibleObjectCustomPropertiesProvider(Predicate<ObjectAttributeDefinition> isIncluded)
    {
        // One predicate is used for both reads and writes.
        this(isIncluded, isIncluded);
    }
    
    /**
     * Used to specify what attributes should be copied in, and out
     * 
     * @param isIncluded
     *            Used for Get actions
     * @param isSetIncluded
     *            Used exclusively for Set actions
     */
    public ExtensibleObjectCustomPropertiesProvider(Predicate<ObjectAttributeDefinition> isIncluded, Predicate<ObjectAttributeDefinition> isSetIncluded)
    {
        this.isIncluded = isIncluded;
        this.isSetIncluded = isSetIncluded;
    }
    
    /**
     * For use with Get actions
     */
    private final Predicate<ObjectAttributeDefinition> isIncluded;
    
    /**
     * For use with Set actions<br/>
     * Defaults to <code>isIncluded</code>
     */
    private final Predicate<ObjectAttributeDefinition> isSetIncluded;

    @Override
    public CustomProperties getCustomProperties(CopyOptions options, F eo)
    {
        // A new wrapper is built on each call; nothing is cached between calls.
        return new ExtensibleObjectCustomProperties<F>(eo);
    }

    /**
     * The class is not static, so each instance reads the enclosing provider's predicates; its own
     * type parameter F hides the provider's F.
     */
    public class ExtensibleObjectCustomProperties<F extends ExtensibleObject> implements CustomProperties
    {
        public final F eo;
        public final ObjectTypeDefinition otd;
        public final ExtensibleObjectCopyHelper copyHelper = new ExtensibleObjectCopyHelper();

        public ExtensibleObjectCustomProperties(F eo)
        {
            this.eo = eo;
            // The type definition is fetched once here, and every later name lookup on this
            // wrapper uses that same reference.
            otd = eo.getObjectTypeDefinition();
        }
        
        /**
         * The predicate parameter hides the field of the same name, so the caller chooses between
         * the get and set filters; returns null when the name is undefined or rejected.
         */
        private ObjectAttributeDefinition getIncludedAttributeDefinition(String propertyName, Predicate<ObjectAttributeDefinition> isIncluded)
        {
            ObjectAttributeDefinition oad = otd.getCustomAttributeDefinition(propertyName);
            
            if(oad != null && isIncluded.apply(oad))
            {
                return oad;
            }
            else
            {
                return null;
            }
        }

        @Override
        public CustomProperties customSet(String propertyName, Object value)
        {
            ObjectAttributeDefinition oad = getIncludedAttributeDefinition(propertyName, isSetIncluded);
            if (oad != null)
            {
                // The incoming transport value is first converted to storage form; any
                // MetaDataException from setValue propagates to the caller.
                eo.setValue(oad, copyHelper.toStorageValue(oad, value, eo), AVContextProvider.getInstance().getContext(oad));
            }

            // Returns this even when the property was skipped, so chained calls continue.
            return this;
        }

        public Iterator<String> customNames()
        {
            return getCustomNames().iterator();
        }
        
        public List<String> getCustomNames()
        {
            // The object reports storage names, which are mapped back to attribute IDs below.
            Collection<String> names = eo.getAttributeNames();
            
            List<String> filteredIds = new ArrayList<>();
            for(String name : names)
            {
                ObjectAttributeDefinition oad = otd.getCustomAttributeDefinitionByStorageName(name);
                if(oad != null && isIncluded.apply(oad))
                {
                    String id = oad.getID();
                    // Several storage names can map to the same ID; the contains check keeps each
                    // ID once, at the cost of a linear scan for each name.
                    if(!filteredIds.contains(id))
                    {
                        filteredIds.add(id);
                    }
                }
            }
            
            // Natural String order gives a stable result; for example, names ["size","color"] come
            // back as ["color","size"].
            Collections.sort(filteredIds);
            
            return filteredIds;
        }

        public boolean customHas(String propertyName)
        {
            // Checks for a non-null transport value, so a defined but empty attribute reports
            // false.
            return customGet(propertyName) != null;
        }

        @Override
        public Object customGet(String propertyName)
        {
            ObjectAttributeDefinition oad = getIncludedAttributeDefinition(propertyName, isIncluded);
            // Returns null both for an excluded name and for an attribute without a value.
            return oad != null ? copyHelper.getTransportValue(eo, oad) : null;
        }

        public CustomProperties customUnset(String propertyName)
        {
            ObjectAttributeDefinition oad = getIncludedAttributeDefinition(propertyName, isIncluded);
            if (oad != null)
            {
                // Unset is filtered by the read predicate, not the set predicate, and clears the
                // value by writing null in the attribute's context.
                eo.setValue(oad, null, AVContextProvider.getInstance().getContext(oad));
            }
            
            return this;
        }

    }

}
