package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.cache.CacheEvent;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings( { "unchecked", "boxing" })
public class AttributeDefinitionCleanupHandler extends AbstractMetaDataCleanupHandler 
{
	private static final Logger jobLogger = KernelLogger.getJobLog( AttributeDefinitionCleanupHandler.class );
	
	// Collects the persistent class names whose values were removed, so the cache is refreshed
	// once at the end.
	private final Collection<String> beanNames;

	/*
	 * The default latency period is expressed in days.
	 * 
	 * @see com.dralelor.beehive.core.internal.domain.meta.MetaDataUtils.isMaxLatencyPeriodExeeded()
	 * 
	 * When the admin wants to override that setting, then a job argument called "AttributeDefinitionLatencyDays" is looked up.
	 * When it holds a non-negative number, the variable "customLatency" is set. Otherwise it is kept null.
	 */
	private static final String CUSTOM_LATENCY_PARAMETER = "AttributeDefinitionLatencyDays";
	Integer customLatency = null;
	
	public AttributeDefinitionCleanupHandler( Connection con, StringBuilder logMessages, Map<String, String> parameterMap ) {
		super( con, logMessages, parameterMap );
		beanNames = new HashSet<>();
		String latencyString = null;
		// A negative or non-numeric value leaves customLatency null, so the default latency check
		// is used.
		if ( (latencyString = getParameter( CUSTOM_LATENCY_PARAMETER )) != null ) {
			try {
				customLatency = new Integer( Integer.parseInt( latencyString ) );
				if ( customLatency < 0 ) {
					customLatency = null;
				}
				else
				{
					jobLogger.info( Format.format( "[AttributeDefinitionCleanupHandler] Using custom latency of {} days.",
												new Object[] { customLatency } ) );
				}
			} catch ( NumberFormatException nfe ) {
				// use default
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.beehive.core.internal.domain.meta.AbstractMetaDataCleanupHandler#cleanup
	 * (com.dralelor.component.organization.capi.Organization)
	 */
	@Override
	protected void cleanup( Organization org )
    {
		NullArgumentException.assertArgs( "cleanup", org );
		jobLogger.info( Format.format( "[AttributeDefinitionCleanupHandler] Processing Organization '{}'.",
									   new Object[] { org.getID() } ) );
		
		Collection<Domain> domains = getDomains( org );
		ObjectTypeDefinitionPOFactory factory =
			(ObjectTypeDefinitionPOFactory) NamingMgr.getInstance().lookupFactory( ObjectTypeDefinitionPO.class );
		// Only type definitions owned by the organization's own domain are processed, ordered by
		// object class.
		Collection<? extends ObjectTypeDefinition> otds =
			factory.getObjectsBySQLWhere( "domainid = ? order by objectclass",
										  new Object[] { org.getDomain().getUUID() } );

		for ( ObjectTypeDefinition otd : otds )
		{
			jobLogger.info( Format.format( "Processing ObjectType '{}'.",
										   new Object[] { otd.getStringRepresentation() } ) );
			cleanObjectTypeDefinitionAttributes( otd, domains );
		}
	}

	private void cleanObjectTypeDefinitionAttributes( ObjectTypeDefinition otd, Collection<Domain> domains )
    {
		for ( ObjectAttributeDefinition oad : ((ObjectTypeDefinitionPO) otd).getAttributeDefinitionPOs() )
		{
			// Once an attribute definition is marked for deletion, all of its versions are cleaned
			// before the definition itself is removed after its latency period; it never takes the
			// normal per-version path.
			if ( oad.isToBeDeleted() ) {
				boolean cleanup = false;
				if ( customLatency != null ) {
					cleanup = MetaDataUtils.isCustomLatencyPeriodExeeded( customLatency, oad.getLastModified() );
				} else {
					cleanup = MetaDataUtils.isMaxLatencyPeriodExeeded( oad.getLastModified() );
				}
				if ( cleanup ) {
					cleanAttributeDefinitionVersions( otd, oad,
												  	  oad.getAttributeDefinitionVersionsSorted(),
												  	  domains );
					getMetaDataMgr().remove( oad );
					jobLogger.info( Format.format( "Removed obsolete ObjectAttributeDefinition '{}' of type '{}'.",
											   	   new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
				}
				// Marked definitions still inside their latency period are left untouched,
				// including their versions.
				continue;
			}
			cleanAttributeDefinitionVersions( otd, oad,
											  getObsoleteAttributeDefinitionVersions( oad ),
											  domains );
		}
    }
	
	private void cleanAttributeDefinitionVersions( ObjectTypeDefinition otd,
												   ObjectAttributeDefinition oad,
												   Collection<AttributeDefinitionVersion> versions,
                                                                               						       Collection<Domain> domains )
	{
		if ( !versions.isEmpty() ) {
			jobLogger.info( Format.format( "Processing ObjectAttributeDefinition '{}'.",
									   	   new Object[] { oad.getID() } ) );
		}
		for (AttributeDefinitionVersion v : versions )
		{
			if ( oad.isNative() && !v.isSiteSpecific() )
			{
				/* Native attributes that are not site-specific have no attribute values
				 * to look up via ORM, so we simply remove the AttributeDefinitionVersion.
				 */
				removeAttributeDefinitionVersion( otd, oad, v );
			}
			else
			{
				// Versions that are site specific, or belong to non-native attributes, have stored
				// values that must be deleted from every domain first.
				cleanAttributeDefinitionVersion( otd, oad, v, domains );
			}
		}
    }

	private void cleanAttributeDefinitionVersion( ObjectTypeDefinition otd,
												  ObjectAttributeDefinition oad,
												  AttributeDefinitionVersion v,
												  Collection<Domain> domains )
	{
			// Determine ORM classes (may be OTD, ATD or even custom ORM)
			Collection<String> ormClasses = otd.getORMClassNames();
			DescriptionManager descMgr = ORMEngine.getInstance().getDescriptionManager();
			// Determine attribute storage name for value access
			String attrStorageName = oad.getAttributeStorageName( v );
			// Returning here keeps the version, so it is tried again on a later run.
			if ( attrStorageName == null )
			{
				/*
				 * It's a big problem if we can't determine the storage
				 * name of this attribute but we don't want to cause
				 * failure now. Skip this attribute but log, since we
				 * need to investigate this.
				 */
				jobLogger.warn( Format.format( "Failure: Could not determine storage name for ObjectAttributeDefinition '{}' of type '{}'. Skipping attribute.",
							       new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
				return;
			}
			boolean versionRemoved = false;
			// Determine tables that may contain attribute values of requested version
			for (String ormClass : ormClasses )
			{
				ClassDescription cd = descMgr.getClassDescription( ormClass );
				if ( cd == null )
				{
					/*
					 * An ORM class is used for an existing object type but we
					 * are unable to find it. Skip this attribute but log,
					 * since we need to investigate this.
					 */
					jobLogger.warn( Format.format( "Failure: Could not determine ORM class description for ObjectAttributeDefinition '{}' of type '{}'. Skipping attribute.",
								       new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
					// Skipping an ORM class keeps the version unless a later ORM class removes it.
					continue;
				}
				String tableName = cd.getTableName();
				if ( tableName == null )
				{
					/*
					 * It's a big problem if we can't determine the tableName
					 * for this type but we don't want to cause failure now.
					 * Skip this attribute but log, since we need to
					 * investigate this.
					 */
					jobLogger.warn( Format.format( "Failure: Could not determine ORM object table name for ObjectAttributeDefinition '{}' of type '{}'. Skipping attribute.",
								       new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
					continue;
				}
				RelationDescription rd = cd.getRelationDescription( "attributeValues" );
				if ( rd == null )
				{
					/*
					 * Type has no associations to attribute values.
					 */
					continue;
				}
				ClassDescription av_cd = rd.getTargetDescription();
				if ( av_cd == null )
				{
					/*
					 * The attribute value relation has no target
					 * description. Skip this attribute but log.
					 */
					jobLogger.warn( Format.format( "Failure: Could not determine AV class description for ObjectAttributeDefinition '{}' of type '{}'. Skipping attribute.",
								       new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
					continue;
				}
				String avTableName = av_cd.getTableName();
				if ( avTableName == null )
				{
					/*
					 * It's a big problem if we can't determine the
					 * av tableName for this type but we don't
					 * want to cause failure now. Skip this
					 * attribute but log, since we need to
					 * investigate it.
					 */
					jobLogger.warn( Format.format( "Failure: Could not determine ORM object AV table name for ObjectAttributeDefinition '{}' of type '{}'. Skipping attribute.",
								       new Object[] { oad.getID(), otd.getStringRepresentation() } ) );
					continue;
				}
				// clean values
				for (Domain domain : domains )
				{
					executeCleanupTask( "cleanup.removeObsoleteAttributeValues(:table_name, :av_table_name, :attr_name, :domain_id)",
										new Object[] { tableName, avTableName, attrStorageName, domain.getUUID() }, false );
				}
				// remove attribute definition version
				if ( !versionRemoved )
				{
					removeAttributeDefinitionVersion( otd, oad, v );
					versionRemoved = true;
				}
				// add persistent classname to beanNames for later cache refresh
				beanNames.add( cd.getPersistentClassName() );
			}
	}

	@Override
	protected void onPostProcessing()
	{
		refreshCache();
	}
	
	private void refreshCache()
	{
		if ( beanNames.isEmpty() ) {
			return;
		}
		try
		{
			// A single event carries every collected class name; if sending it fails, the whole
			// ORM cache is cleared instead.
			getEventMgr().distributeEvent( new CacheEvent( "initCache", beanNames.toArray( new String[] {} ) ), "cache" );
		}
		catch ( IOException e )
		{
			com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "core",
				this, "core.StdInfo1", "Exception firing refresh cache event '"+e.getMessage());
			// attempt to clear cache anyway
			ORMEngine.getInstance().getCacheManager().clearCache();
		}
	}

	private void removeAttributeDefinitionVersion( ObjectTypeDefinition otd,
												   ObjectAttributeDefinition oad,
												   AttributeDefinitionVersion v )
	{
		// The number is read before remove() so it can still be logged afterwards.
		int versionNumber = v.getVersionNumber();
		v.remove();
		jobLogger.info( Format.format( "Removed obsolete version '{}' from ObjectAttributeDefinition '{}' of type '{}'.",
				       			   new Object[] { versionNumber, oad.getID(), otd.getStringRepresentation() } ) );
	}

	private Collection<AttributeDefinitionVersion> getObsoleteAttributeDefinitionVersions( ObjectAttributeDefinition oad )
	{
		Collection<AttributeDefinitionVersion> versions = oad.getAttributeDefinitionVersionsSorted();
	    Collection<AttributeDefinitionVersion> result = new ArrayList<>();
	    // With a custom latency, every non-current version older than that period counts as
	    // obsolete; otherwise the definition's own obsolete rule decides.
	    if ( customLatency != null ) {
			AttributeDefinitionVersion current = oad.getCurrentVersion();
	    	// current version is not to be removed
	    	for ( AttributeDefinitionVersion v : versions ) {
	    		if ( !current.getUUID().equals( v.getUUID() ) &&
	    		     MetaDataUtils.isCustomLatencyPeriodExeeded( customLatency, v.getLastModified() ) ) {
	    			result.add( v );
	    		}
	    	}
	    } else {
	    	for ( AttributeDefinitionVersion v : versions ) {
	    		if ( oad.isObsolete( v ) ) {
	    			result.add( v );
	    		}
	    	}
	    }
	    return result;
    }
}
