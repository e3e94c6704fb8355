package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Binds a named input key to an alias for an internal key. Both fields are plain strings, with no
 * checks, and may be null.
 */
public class DDictionaryKeyBinding extends DObject implements Serializable
{
    /** Name of the input key */
    private String key;
    /** Alias of the internal key */
    private String alias;

    /**
     *
     * @param
     *        key
     *            Name of the input key
     */
    public void setKey( String key )
    {
        this.key = key;
    }

    /**
     *
     * @return
     *        key
     *            Name of the input key
     */
    public String getKey( )
    {
        return this.key;
    }

    /**
     *
     * @param
     *        alias
     *            Alias of the internal key
     */
    public void setAlias( String alias )
    {
        this.alias = alias;
    }

    /**
     *
     * @return
     *        alias
     *            Alias of the internal key
     */
    public String getAlias( )
    {
        return this.alias;
    }

}
