package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileStructures;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Pipe Helper - Is used for creating a domains file structure.
 *
 */
public class CreateDomainFileStructure extends Pipelet
{
    /**
     * Input dictionary key for the domain which should be checked.
     */
    public static final String IO_DOMAIN_NAME = "Domain";

    /**
     * Input dictionary key for impex file structure creation, see FileStructures.createDomainFileStructure(domain, createImpexFileStructure).
     */
    public static final String IO_CREATE_IMPEX_FILE_STRUCTURE = "CreateImpexFileStructure";

    /**
     * {@inheritDoc}
     *
     * @throws SystemException
     *             if an unanticipated error condition occurs
     * @throws PipeletExecutionException
     *             if an unanticipated error condition occurs
     */
    public int execute( final PipelineDictionary dictionary ) throws PipeletExecutionException, SystemException
    {
        // get domain and check it
        final Domain domain = (Domain)dictionary.get( IO_DOMAIN_NAME );
        // The domain is mandatory; its absence throws rather than taking the error exit.
        if( domain == null )
        {
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + IO_DOMAIN_NAME + "'" + " not available in pipeline dictionary." );
        }
        // should the empty impex file structure be created as well?
        // only if the value is explicit false; null and all other values are interpreted as true (default)
        final boolean createImpexFileStructure = !"false".equals((String)dictionary.get(IO_CREATE_IMPEX_FILE_STRUCTURE));
        // create the file structure
        FileStructures.createDomainFileStructure( domain, createImpexFileStructure );

        return PIPELET_NEXT;
    }
}
