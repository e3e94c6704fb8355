/*
 * Builds and caches the descriptions of persistent classes by reflection, on first request. A
 * lookup goes from either getClassDescription overload to describe, which describes the persistent
 * superclass first, derives table, key class, factory and flags, and registers the new description
 * before reading the class's static accessor fields. Those fields receive accessors bound to the
 * new attribute and relation descriptions. A concrete class of a dynamic hierarchy also gets a
 * second description for its attribute-value table, backed by a generated subclass when the
 * attribute-value base class is abstract. The public methods synchronize on the manager because
 * they share the two maps.
 */
package com.dralelor.beehive.orm.capi.description;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.cglib.proxy.Callback;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.NoOp;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeWithUnitAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

/**
 * Holds the class descriptions of the deployed persistent classes. A class is described from its
 * {@link ORMClass}, {@link ORMAttribute}, {@link ORMRelation} and {@link ORMLookup} annotations and
 * its static accessor fields, which are assigned here; its persistent superclasses are described
 * first. Concrete subclasses of a dynamic class get an attribute-value class description with the
 * table "&lt;table&gt;_AV" ({@link #getAttributeValueTableName(String)}) and the relations "attributeValues"
 * and "owner".
 */
public class DescriptionManager
{
    /**
     * The name of the generated to-many relation to the attribute values of a dynamic class.
     */
    public static final String ATTRIBUTE_VALUES_RELATION = "attributeValues";

    /**
     * The name of the generated to-one relation from an attribute value to its owner.
     */
    public static final String OWNER_RELATION = "owner";

    /**
     * Used only to resolve the database name of the storage group.
     */
    private final Properties properties;
    /**
     * Keyed by persistent class name in deployment order. It also holds attribute-value
     * descriptions under synthetic names such as "com.x.DocumentPOAttributeValuePO", which are not
     * loadable class names.
     */
    private final Map<String, ClassDescription> descriptions = new LinkedHashMap<String, ClassDescription>();
    /**
     * Maps the name of each generated attribute-value class to the same description that is stored
     * in descriptions under its synthetic name, so a lookup by the runtime class of an instance
     * finds it.
     */
    private final Map<String, ClassDescription> generatedClasses = new LinkedHashMap<String, ClassDescription>();

    /**
     * Creates the manager.
     *
     * @param properties the engine properties (for the dialect of the storage group)
     */
    public DescriptionManager(Properties properties)
    {
        this.properties = properties;
    }

    /**
     * Returns the description of a class by its fully qualified name, describing the class when it
     * is not yet deployed.
     *
     * @param className the class name
     * @return the description, or null when there is no such persistent class
     */
    public synchronized ClassDescription getClassDescription(String className)
    {
        ClassDescription cd = descriptions.get(className);
        if (cd == null)
        {
            cd = generatedClasses.get(className);
        }
        if (cd == null)
        {
            try
            {
                // Loads with the thread's context class loader when one is set, else this class's
                // loader; initializing the class runs its static initializers before its accessor
                // fields are read.
                Class<?> c = Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : getClass().getClassLoader());
                // A class that is not an ORMObject, or has no ORMClass on itself or an ancestor
                // below ORMObject, gives null here, while the Class overload would throw.
                if (ORMObject.class.isAssignableFrom(c) && findORMClass(c) != null)
                {
                    cd = getClassDescription(c);
                }
            }
            catch (ClassNotFoundException ex)
            {
                return null;
            }
        }
        return cd;
    }

    /**
     * Returns the description of a persistent class, describing (deploying) it on first use.
     *
     * @param c the persistent class
     * @return the description
     * @throws ORMException if the class is not a persistent class
     */
    public synchronized ClassDescription getClassDescription(Class<?> c)
    {
        ClassDescription cd = descriptions.get(c.getName());
        if (cd == null)
        {
            cd = generatedClasses.get(c.getName());
        }
        if (cd == null)
        {
            // describe registers the new description itself, so a second call finds it in the map.
            cd = describe(c);
        }
        return cd;
    }

    /**
     * Returns the description of a class by its simple name.
     *
     * @param simpleName the simple class name
     * @return the description, or null
     */
    public synchronized ClassDescription getClassDescriptionFromSimpleName(String simpleName)
    {
        for (ClassDescription cd : descriptions.values())
        {
            // Linear scan in deployment order; when two packages share a simple name, the first
            // deployed class wins.
            if (cd.getSimplePersistentClassName().equals(simpleName))
            {
                return cd;
            }
        }
        return null;
    }

    /**
     * @return the deployed class descriptions
     */
    public synchronized Collection<ClassDescription> getClassDescriptions()
    {
        // The copy lets callers iterate outside the lock while other threads deploy classes.
        return Collections.unmodifiableCollection(new ArrayList<ClassDescription>(descriptions.values()));
    }

    /**
     * Returns the nearest ORMClass walking up from c, stopping before ORMObject, so an unannotated
     * class inherits its ancestor's annotation for this check.
     */
    private static ORMClass findORMClass(Class<?> c)
    {
        for (Class<?> k = c; k != null && k != ORMObject.class; k = k.getSuperclass())
        {
            ORMClass a = k.getAnnotation(ORMClass.class);
            if (a != null)
            {
                return a;
            }
        }
        return null;
    }

    private ClassDescription describe(Class<?> c)
    {
        if (!ORMObject.class.isAssignableFrom(c) || c == ORMObject.class)
        {
            throw new ORMException("Not a persistent class: " + c.getName());
        }
        ClassDescription superDesc = null;
        Class<?> sup = c.getSuperclass();
        // An unannotated intermediate class still passes when an ancestor is annotated, and is
        // then described with own null and a name-derived table.
        if (sup != ORMObject.class && findORMClass(sup) != null)
        {
            superDesc = getClassDescription(sup);
        }

        ORMClass own = c.getAnnotation(ORMClass.class);
        String tableName = own != null ? own.tableName() : "";
        // Default table name: the simple name without a trailing "PO", upper-cased, e.g.
        // OrderItemPO gives ORDERITEM.
        if (tableName.length() == 0)
        {
            String simple = c.getSimpleName();
            tableName = (simple.endsWith("PO") ? simple.substring(0, simple.length() - 2) : simple).toUpperCase();
        }
        Class<? extends ORMObjectKey> keyClass = own != null ? own.primaryKeyClass() : ORMObjectKey.class;
        // ORMObjectKey.class, like ORMObjectFactory.class below, marks "not set", and the
        // superclass's value is taken instead.
        if (keyClass == ORMObjectKey.class && superDesc != null)
        {
            keyClass = superDesc.getPrimaryKeyClass();
        }
        @SuppressWarnings("rawtypes")
        Class<? extends ORMObjectFactory> factoryClass = own != null ? own.factoryClass() : ORMObjectFactory.class;
        if (factoryClass == ORMObjectFactory.class && superDesc != null)
        {
            factoryClass = superDesc.getFactoryClass();
        }
        // These flags only accumulate: once an ancestor sets one, a subclass cannot switch it off.
        boolean audited = (own != null && own.audited()) || (superDesc != null && superDesc.isAudited());
        boolean dynamic = (own != null && own.dynamic()) || (superDesc != null && superDesc.isDynamic());
        boolean measured = (own != null && own.measured()) || (superDesc != null && superDesc.isMeasured());
        String storageGroup = DatabaseName.DEFAULT_STORAGE_GROUP;

        ClassDescription cd = new ClassDescription(this, c, c.getName(), superDesc, tableName, keyClass, factoryClass,
            audited, dynamic, measured, DatabaseName.getDatabaseNameForStorageGroup(storageGroup, properties),
            storageGroup);
        // Registered before the fields are read, so a re-entrant lookup of c during field or
        // attribute-value description returns this description instead of describing c again; a
        // RuntimeException removes the entry so a later call retries.
        descriptions.put(c.getName(), cd);
        try
        {
            describeFields(c, cd);
            if (dynamic && !cd.isAbstract())
            {
                // The declarer is c when its own annotation sets dynamic, otherwise the nearest
                // ancestor that does; its package locates the attribute-value class.
                describeAttributeValues(cd, own != null && own.dynamic() ? c : findDynamicDeclarer(c));
            }
        }
        catch (RuntimeException ex)
        {
            descriptions.remove(c.getName());
            throw ex;
        }
        return cd;
    }

    /**
     * Unlike findORMClass, this walk does not stop at ORMObject, and it falls back to c when no
     * class sets dynamic.
     */
    private static Class<?> findDynamicDeclarer(Class<?> c)
    {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
        {
            ORMClass a = k.getAnnotation(ORMClass.class);
            if (a != null && a.dynamic())
            {
                return k;
            }
        }
        return c;
    }

    private static Class<?> typeArgument(Field f)
    {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType)
        {
            // Only the first type argument counts; for a parameterized argument the raw class is
            // used, e.g. AttributeAccessor<List<String>> gives List. Wildcards and type variables
            // end in the exception below.
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class)
            {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType)
            {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        throw new ORMException("Accessor field without a type argument: " + f);
    }

    private void describeFields(Class<?> c, ClassDescription cd)
    {
        List<String> lookupKeys = new ArrayList<String>();
        // Only static fields declared on c itself are read; inherited accessors were handled when
        // the superclass was described.
        for (Field f : c.getDeclaredFields())
        {
            if (!Modifier.isStatic(f.getModifiers()))
            {
                continue;
            }
            Class<?> type = f.getType();
            Object accessor;
            if (type == AttributeAccessor.class || type == AttributeWithUnitAccessor.class)
            {
                AttributeDescription ad = describeAttribute(f, type == AttributeWithUnitAccessor.class);
                cd.addAttributeDescription(ad);
                accessor = type == AttributeAccessor.class ? new AttributeAccessor<Object>(ad) : new AttributeWithUnitAccessor<Object>(ad);
            }
            else if (type == ToOneRelationAccessor.class || type == ToManyRelationAccessor.class)
            {
                ORMRelation r = f.getAnnotation(ORMRelation.class);
                if (r == null)
                {
                    throw new ORMException("Relation without @ORMRelation: " + f);
                }
                // The audit ID defaults to the field name; the same rule holds for lookups and
                // attributes.
                String auditID = r.auditID().length() > 0 ? r.auditID() : f.getName();
                // The target description is left null and is resolved on first use, so describing
                // c never deploys the related classes.
                RelationDescription rd = new RelationDescription(f.getName(), cd, typeArgument(f), null,
                    type == ToManyRelationAccessor.class, r.foreignKey().source(), r.foreignKey().target(), r.inverse(),
                    r.required(), r.audited(), auditID);
                cd.addRelationDescription(rd);
                accessor = type == ToOneRelationAccessor.class ? new ToOneRelationAccessor<Object>(rd) : new ToManyRelationAccessor<Object>(rd);
            }
            else if (type == ToOneLookupAccessor.class)
            {
                ORMLookup l = f.getAnnotation(ORMLookup.class);
                if (l == null)
                {
                    throw new ORMException("Lookup without @ORMLookup: " + f);
                }
                String auditID = l.auditID().length() > 0 ? l.auditID() : f.getName();
                RelationDescription rd = new RelationDescription(f.getName(), cd, typeArgument(f), null, false,
                    l.foreignKeyName(), null, "", false, l.audited(), auditID);
                cd.addLookupDescription(rd);
                // Lookup foreign-key names are collected here because the loop over relation
                // descriptions below covers only relation source attributes.
                lookupKeys.add(l.foreignKeyName());
                accessor = new ToOneLookupAccessor<ORMObject>(rd);
            }
            else
            {
                continue;
            }
            try
            {
                f.setAccessible(true);
                // A non-null value already assigned, e.g. in the static initializer, is kept; only
                // empty fields receive the new accessor.
                if (f.get(null) == null)
                {
                    f.set(null, accessor);
                }
            }
            catch (IllegalAccessException ex)
            {
                throw new ORMException("Cannot assign accessor " + f, ex);
            }
        }
        // Marking runs after the loop because an attribute may be declared after the relation that
        // uses it; a name with no attribute description, or a primary-key attribute, is left
        // unmarked.
        for (RelationDescription rd : cd.getRelationDescriptions())
        {
            markForeignKey(cd, rd.getSourceAttribute());
        }
        for (String fk : lookupKeys)
        {
            markForeignKey(cd, fk);
        }
    }

    private static void markForeignKey(ClassDescription cd, String attributeName)
    {
        AttributeDescription ad = cd.getAttributeDescription(attributeName);
        if (ad != null && !ad.isPrimaryKey())
        {
            ad.markForeignKey();
        }
    }

    private static AttributeDescription describeAttribute(Field f, boolean withUnit)
    {
        AttributeType type = AttributeType.forJavaType(typeArgument(f));
        ORMAttribute a = f.getAnnotation(ORMAttribute.class);
        String name = f.getName();
        if (a == null)
        {
            // Without an annotation the column is the field name; with a unit, e.g. field price,
            // the columns are priceValue and priceUnit, the latter VARCHAR(256).
            return new AttributeDescription(name, withUnit ? name + "Value" : name, type, type.getDefaultColumnType(), false,
                false, false, name, null, false, false, withUnit ? name + "Unit" : null, withUnit ? "VARCHAR(256)" : null);
        }
        String column = a.columnName().length() > 0 ? a.columnName() : name;
        String columnType = a.columnType().length() > 0 ? a.columnType() : type.getDefaultColumnType();
        String auditID = a.auditID().length() > 0 ? a.auditID() : name;
        String unitColumn = null;
        String unitType = null;
        if (withUnit)
        {
            // The unit column derives from the column name without "Value": columnName "PRICE"
            // with no unitExt gives PRICEValue and PRICEUnit.
            unitColumn = column + (a.unitExt().length() > 0 ? a.unitExt() : "Unit");
            unitType = a.unitColumnType().length() > 0 ? a.unitColumnType() : "VARCHAR(256)";
        }
        // A primary key is always required; the default value is parsed by the attribute type when
        // the class is described.
        return new AttributeDescription(name, withUnit ? column + "Value" : column, type, columnType, a.primaryKey(), a.required() || a.primaryKey(),
            a.audited(), auditID, type.parse(a.defaultValue()), a.oca(), a.lastModified(), unitColumn, unitType);
    }

    /**
     * Describes the attribute-value storage of a concrete class of a dynamic hierarchy.
     */
    private void describeAttributeValues(ClassDescription owner, Class<?> dynamicDeclarer)
    {
        // The attribute-value base class must sit in the dynamic declarer's package under the name
        // AttributeValuePO and is loaded with that class's loader.
        String avName = dynamicDeclarer.getPackage().getName() + ".AttributeValuePO";
        Class<?> avBase;
        try
        {
            avBase = Class.forName(avName, true, dynamicDeclarer.getClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            throw new ORMException("No attribute value class " + avName + " for the dynamic class " + dynamicDeclarer.getName(), ex);
        }
        // The base is described and registered like any persistent class; the per-owner
        // description below extends it.
        ClassDescription avBaseDesc = getClassDescription(avBase);
        Class<?> avClass = concreteClass(avBase);
        String avClassName = owner.getPersistentClassName() + "AttributeValuePO";
        // Key class, factory and auditing come from the base; the table is derived from the
        // owner's, and database and storage group are the owner's.
        ClassDescription av = new ClassDescription(this, avClass, avClassName, avBaseDesc, getAttributeValueTableName(owner.getTableName()),
            avBaseDesc.getPrimaryKeyClass(), avBaseDesc.getFactoryClass(), avBaseDesc.isAudited(), false, false,
            owner.getDatabaseName(), owner.getStorageGroup());
        descriptions.put(avClassName, av);
        // A concrete base class is not registered again under its own name, since that name
        // already maps to the base description.
        if (avClass != avBase)
        {
            generatedClasses.put(avClass.getName(), av);
        }
        AttributeDescription ownerPK = owner.getPrimaryKeyAttributeDescriptions().get(0);
        // The two relations are inverses of each other: owner.attributeValues joins the owner's
        // first primary-key attribute to ownerID, and the required to-one av.owner joins back.
        // Neither is audited, and their audit IDs are their names.
        RelationDescription values = new RelationDescription(ATTRIBUTE_VALUES_RELATION, owner, avClass, av, true,
            ownerPK.getAttributeName(), "ownerID", OWNER_RELATION, false, false, ATTRIBUTE_VALUES_RELATION);
        RelationDescription back = new RelationDescription(OWNER_RELATION, av, owner.getPersistentClass(), owner, false,
            "ownerID", ownerPK.getAttributeName(), ATTRIBUTE_VALUES_RELATION, true, false, OWNER_RELATION);
        owner.addRelationDescription(values);
        av.addRelationDescription(back);
        markForeignKey(av, "ownerID");
    }

    /**
     * Returns the attribute-value table of a table: its name cut to 20 characters, and "_AV" (so
     * OBJECTATTRIBUTESCOPEDEF has OBJECTATTRIBUTESCOPE_AV, as the staging and migration code name it).
     *
     * @param tableName the table of the dynamic class
     * @return the attribute-value table
     */
    public static String getAttributeValueTableName(String tableName)
    {
        // Names of at most 20 characters are kept whole, so ORDER gives ORDER_AV; a result never
        // exceeds 23 characters.
        return (tableName.length() > 20 ? tableName.substring(0, 20) : tableName) + "_AV";
    }

    /**
     * Returns a concrete subclass of an abstract persistent class, generated anew for each
     * attribute-value table so that each generated class stands for one description.
     */
    private static Class<?> concreteClass(Class<?> base)
    {
        // A concrete base is used as it is; only an abstract one needs a subclass that can be
        // instantiated.
        if (!Modifier.isAbstract(base.getModifiers()))
        {
            return base;
        }
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(base);
        enhancer.setCallbackType(NoOp.class);
        // With caching off, each call generates a new class, so each owner's attribute-value
        // description has its own class.
        enhancer.setUseCache(false);
        Class<?> generated = enhancer.createClass();
        // Registering NoOp as the static callback lets instances of the generated class be created
        // without per-instance callbacks, with all methods running the superclass code.
        Enhancer.registerStaticCallbacks(generated, new Callback[] { NoOp.INSTANCE });
        return generated;
    }
}
