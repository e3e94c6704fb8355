/*
 * Holds the pipelines of one domain in a table keyed by pipeline name. putPipeline rejects a null
 * pipeline, a pipeline without a name and a name that is already present. Lookup and removal go by
 * name. toString walks the iterator from Iterators.createIterator and casts each element to
 * Pipeline.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class serves as wrapper around a collection of pipeline objects
 * belonging to one domain.
 */
public class DomainPipelineSet
{

    private Domain     pipelineDomain;

    /**
     * A Hashtable rejects null keys and values, which is why putPipeline checks the name before
     * inserting.
     */
    private Hashtable pipelines;

    public DomainPipelineSet(final Domain pipelineDomain )
    {
        this.pipelineDomain = pipelineDomain;
        pipelines = new Hashtable();
    }

    public Domain getPipelineDomain()
    {
        return pipelineDomain;
    }

    public void putPipeline( final Pipeline aPipeline ) throws PipelineInitializationException
    {
        String pipelineName = null;

        if ( aPipeline != null && ( pipelineName = aPipeline.getName() ) != null )
        {
            // An existing entry is never replaced; to swap in a new pipeline, remove the old one
            // first.
            if ( pipelines.get( pipelineName ) == null )
            {
                pipelines.put( pipelineName, aPipeline );
            }
            else
            {
                throw new PipelineInitializationException( "A pipeline already exists with this name: " + pipelineName );
            }
        }
        else
        {
            throw new PipelineInitializationException( "Invalid pipeline argument." );
        }
    }

    public Pipeline getPipeline( String aName )
    {
        // Returns null for an unknown name; a null name makes the Hashtable throw a
        // NullPointerException.
        return ( Pipeline ) pipelines.get( aName );
    }

    public Pipeline removePipeline( String aName )
    {
        // Returns the removed pipeline, or null if no pipeline had that name.
        return ( Pipeline )pipelines.remove(  aName );
    }

    public Iterator createPipelineIterator()
    {
        return Iterators.createIterator( pipelines );
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "[DomainPipelineSet]\n" );
        for ( Iterator it = createPipelineIterator() ; it.hasNext() ; )
        {
            Pipeline p = ( Pipeline ) it.next();
            buffer.append( p.toString() );
        }
        buffer.append( '\n' );
        return buffer.toString();
    }
}
