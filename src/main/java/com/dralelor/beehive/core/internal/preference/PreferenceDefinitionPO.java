/*
 * Persistent definition of a system preference. Its name, value type code, group ID, default
 * value, position and flags are mapped attributes, while display name, description and allowed
 * value set are stored as extensible attributes under names from MetaDataConstants. Values
 * themselves are not kept here: the typed getters ask PreferenceMgr for this preference's value in
 * a domain, and getPreferences asks the PreferencePO factory for every stored value with this
 * name. The value type code chooses both which getter getPreferenceValue uses and how
 * createValueSetIterator parses the value set.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents information about a system preference. See also {@link PreferencePO}, which represents instances of the data. 
 * 
 */
@ORMClass(factoryClass = PreferenceDefinitionPOFactory.class)
public class PreferenceDefinitionPO extends ExtensibleObjectPO implements PreferenceDefinition
{
    /**
     * A unique preference ID, representing the preference's name.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> preferenceName;
    
    /**
     * Type of the preference value (1 = integer, 2 = double, 3 = string).
     */
    public static AttributeAccessor<Integer> valueType;
    
    /**
     * ID of a {@link PreferenceGroupPO} this PreferenceDefinition belongs to.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> preferenceGroupID;
    
    /**
     * Flag defining if this PreferenceDefinition is visible through UI.
     */
    public static AttributeAccessor<Boolean> visibleFlag;

    /**
     * Default value of the preference. Should always be stored in its string representation.
     */
    @ORMAttribute(columnType = "VARCHAR(4000)")
    public static AttributeAccessor<String> defaultValue;
    
    /**
     * Position of this PreferenceDefinition inside its group.
     */
    public static AttributeAccessor<Double> position;

    /**
     * Defaults to false in the mapping, so isInstanceSpecific reads false unless the flag was set.
     */
    @ORMAttribute(defaultValue = "false")
    public static AttributeAccessor<Boolean> instanceSpecificFlag;
    
    /**
     * Joins preferenceGroupID to the group's UUID, with the group's preferenceDefinitionPOs as the
     * inverse side. getPreferenceGroupPO and setPreferenceGroupPO go through this relation rather
     * than the raw ID field.
     */
    @ORMRelation(inverse = "preferenceDefinitionPOs", foreignKey = @ORMForeignKey(source = "preferenceGroupID", target = "UUID"))
    public static ToOneRelationAccessor<PreferenceGroupPO> preferenceGroupPO;

    /**
     * Dispatches on the type code to the matching typed getter; for example, code 2 returns a
     * Double from getDoublePreference. An unknown code returns null, and so does a failed lookup,
     * so null does not tell the two apart.
     */
    public Object getPreferenceValue( Domain domain )
    {
        switch( getValueType() )
        {
            case 1:
                return getIntPreference( domain );

            case 2:
                return getDoublePreference( domain );

            case 3:
                return getStringPreference( domain );

            default:
                return null;
        }
    }


    /**
     * Splits the value set on semicolons and converts each entry by type code. For example,
     * "1;5;10" with code 1 gives Integers 1, 5 and 10, and with code 3 gives the three strings. A
     * null value set gives an empty iterator, and an entry that is not a number under code 1 or 2
     * throws NumberFormatException.
     */
    public Iterator createValueSetIterator()
    {
        ArrayList result = new ArrayList();
        
        String valueStr = getValueSet();
        int valueType = getValueType();
        
        if( valueStr != null )
        {
            // String.split drops trailing empty entries, so "a;b;" yields two values, not three.
            String values[] = valueStr.split(";");
            
            for( int i = 0; i < values.length; ++i )
            {
                switch( valueType )
                {
                    case 1:
                        result.add( Integer.valueOf( values[i] ) );
                        break;
                        
                    case 2:
                        result.add( Double.valueOf( values[i] ) );
                        break;
                        
                    default:
                        result.add( values[i] );
                }
            }
        }
        
        
        return result.iterator();
    }


    private PreferenceMgr getPreferenceMgr()
    {
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
    }


    /**
     * Uses the instance type of the running server; the two-argument form lets a caller ask for
     * another instance type.
     */
    public String getStringPreference( Domain domain )
    {
        return getStringPreference( domain, ServerEnvironment.getInstance().getInstanceType() );
    }


    /**
     * A value of the wrong type and a missing preference both come back as null instead of an
     * exception; the int and double getters below follow the same rule.
     */
    public String getStringPreference( Domain domain, InstanceType instanceType )
    {
        try
        {
            return getPreferenceMgr().getStringPreference( getPreferenceName(), domain, instanceType );
        }
        catch( ValueTypeViolationException ex )
        {
            return null;
        }
        catch( PreferenceNotFoundException ex )
        {
            return null;
        }
    }


    public Integer getIntPreference( Domain domain )
    {
        return getIntPreference( domain, ServerEnvironment.getInstance().getInstanceType() );
    }


    public Integer getIntPreference( Domain domain, InstanceType instanceType )
    {
        try
        {
            return getPreferenceMgr().getIntPreference( getPreferenceName(), domain, instanceType );
        }
        catch( ValueTypeViolationException ex )
        {
            return null;
        }
        catch( PreferenceNotFoundException ex )
        {
            return null;
        }
    }


    public Double getDoublePreference( Domain domain )
    {
        return getDoublePreference( domain, ServerEnvironment.getInstance().getInstanceType() );
    }


    public Double getDoublePreference( Domain domain, InstanceType instanceType )
    {
        try
        {
            return getPreferenceMgr().getDoublePreference( getPreferenceName(), domain, instanceType );
        }
        catch( ValueTypeViolationException ex )
        {
            return null;
        }
        catch( PreferenceNotFoundException ex )
        {
            return null;
        }
    }


    /**
     * The type code must be 1, or ValueTypeViolationException is thrown before anything is stored;
     * the value is then kept in its string form, so 42 becomes "42".
     */
    public void setDefaultValue( int value ) throws ValueTypeViolationException
    {

        checkValueType( 1 );

        setDefaultValue( Integer.toString( value ) );
    }


    /**
     * Same as the int overload but with code 2; 0.5 is stored as "0.5".
     */
    public void setDefaultValue( double value ) throws ValueTypeViolationException
    {

        checkValueType( 2 );

        setDefaultValue( Double.toString( value ) );
    }


    private void checkValueType( int valueType ) throws ValueTypeViolationException
    {

        if( valueType != getValueType() )
        {
            throw new ValueTypeViolationException(
                "Unable to set default value of preference definition '" + getPreferenceName() + "' - wrong value type." );
        }
    }

    
    public PreferenceGroup getPreferenceGroup()
    {
        return getPreferenceGroupPO();
    }


    /**
     * The argument must be a PreferenceGroupPO; any other PreferenceGroup implementation fails the
     * cast with ClassCastException.
     */
    public void setPreferenceGroup( PreferenceGroup instance )
    {
        setPreferenceGroupPO( (PreferenceGroupPO) instance );
    }


    /**
     * Runs a new lookup by preference name on each call and copies the result into a fresh list.
     * isInPreferences, getPreferencesCount and createPreferencesIterator each call this, so each
     * repeats the lookup.
     */
    public Collection<PreferencePO> getPreferences()
    {
        ArrayList<PreferencePO> result = new ArrayList<PreferencePO>();

        result.addAll(getPreferenceFactory().getObjectsByPreferenceName(getPreferenceName()));

        return result;
    }


    public boolean isInPreferences(PreferencePO anElement)
    {
        return getPreferences().contains(anElement);
    }


    public int getPreferencesCount()
    {
        return getPreferences().size();
    }


    public Iterator<PreferencePO> createPreferencesIterator()
    {
        return getPreferences().iterator();
    }


    private PreferencePOFactory getPreferenceFactory()
    {
        return (PreferencePOFactory) NamingMgr.getInstance().lookupFactory( PreferencePO.class );
    }

    
    public String getPreferenceName()
    {
        return preferenceName.get(this);
    }
    
    public String getDisplayName()
    {
        // Stored as a localized extensible attribute; the overloads taking an AVContext read or
        // write the value for that context.
        return getString(MetaDataConstants.getStorageAttributeName("displayName"));
    }

    public String getDisplayName(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("displayName"), context);
    }

    public void setDisplayName(String aDisplayName, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("displayName"), aDisplayName, context);
    }

    public String getDescription()
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    public String getDescription(AVContext context)
    {
        return getString(MetaDataConstants.getStorageAttributeName("description"), context);
    }

    public void setDescription(String aDescription, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, context);
    }

    public int getValueType()
    {
        return valueType.safeGet(this);
    }

    public void setValueType(Integer aValue)
    {
        valueType.set(this, aValue);
    }

    public Integer getValueTypeObj()
    {
        return valueType.get(this);
    }

    /**
     * Unlike display name and description, the value set is read and written without a context.
     */
    public String getValueSet()
    {
        return getString(MetaDataConstants.getStorageAttributeName("valueSet"));
    }

    /**
     * Entries are separated by semicolons, as createValueSetIterator expects.
     */
    public void setValueSet(String aValueSet)
    {
        putString(MetaDataConstants.getStorageAttributeName("valueSet"), aValueSet);
    }
    
    public String getPreferenceGroupID()
    {
        return preferenceGroupID.get(this);
    }
    
    public void setPreferenceGroupID(String aValue)
    {
        preferenceGroupID.set(this, aValue);
    }
    
    public boolean isVisible()
    {
        return visibleFlag.get(this);
    }

    public void setVisible(boolean aFlag)
    {
        visibleFlag.set(this, aFlag);
    }

    public String getDefaultValue()
    {
        return defaultValue.get(this);
    }
    
    /**
     * Stores the string as given, with no check against the value type, unlike the int and double
     * overloads, which go through checkValueType.
     */
    public void setDefaultValue(String aValue)
    {
        defaultValue.set(this, aValue);
    }
    
    public double getPosition()
    {
        return position.safeGet(this);
    }

    public void setPosition(Double aValue)
    {
        position.set(this, aValue);
    }
    
    public Double getPositionObj()
    {
        return position.get(this);
    }
    
    public boolean isInstanceSpecific() 
    {
        return instanceSpecificFlag.get(this);
    }

    public void setInstanceSpecific(boolean aFlag)
    {
        instanceSpecificFlag.set(this, aFlag);
    }
    
    public PreferenceGroupPO getPreferenceGroupPO()
    {
        return preferenceGroupPO.get(this);
    }

    public void setPreferenceGroupPO(PreferenceGroupPO instance)
    {
        preferenceGroupPO.set(this, instance);
    }
    
}
