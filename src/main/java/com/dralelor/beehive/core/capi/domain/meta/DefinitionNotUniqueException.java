package com.dralelor.beehive.core.capi.domain.meta;

/**
 * A definition supposed to be unique under certain circumstances doesn't match
 * this requirement or further information is missed to determine the uniqueness
 * of the definition in a specified context.
 */
public class DefinitionNotUniqueException
    extends MetaDataException
{
    /**
     * Fixed serial version identifier; keep it unchanged so serialized instances stay readable
     * across builds.
     */
    private static final long serialVersionUID = 1946412097L;


    public DefinitionNotUniqueException()
        {
        super();
        }


    public DefinitionNotUniqueException( String message )
        {
        super( message );
        }


    public DefinitionNotUniqueException( String message,
                                         Throwable cause )
        {
        super( message, cause );
        }


    public DefinitionNotUniqueException( Throwable cause )
        {
        super( cause );
        }
}
