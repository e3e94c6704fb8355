/*
 * Base for cleanup jobs that work on the "Sites" organization. doCleanup looks up the
 * OrganizationMgr through NamingMgr, fetches that organization, hands it to the subclass's cleanup
 * and then calls onPostProcessing, so a subclass can gather work during cleanup and finish it in
 * that hook. getDomains gives subclasses the set of domains to scan for attribute values.
 * getMetaDataMgr gives access to the metadata manager. Both do fresh lookups on each call and keep
 * no state in this class.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.database.AbstractCleanupHandler;
import com.dralelor.beehive.core.internal.domain.DomainInformationPO;
import com.dralelor.beehive.core.internal.domain.DomainInformationPOFactory;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.domain.DomainPOFactory;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

@SuppressWarnings( { "unchecked", "boxing" })
public abstract class AbstractMetaDataCleanupHandler extends AbstractCleanupHandler 
{
	public AbstractMetaDataCleanupHandler( Connection con, StringBuilder logMessages, Map<String, String> parameterMap )
	{
		super( con, logMessages, parameterMap );
	}
	
	@Override
	protected void doCleanup()
	{
		OrganizationMgr oMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager( "OrganizationMgr" );
		// Only the organization with ID "Sites" is processed, and the post-processing hook is
		// reached only if cleanup returns without throwing.
		Organization org = oMgr.getOrganizationByID( "Sites" );
		cleanup( org );
		onPostProcessing();
	}
	
	/**
	 * Cleanup a specific organization
	 * @param org
	 */
	protected abstract void cleanup( Organization org );

	/**
	 * Do some stuff at the end of the cleanup
	 */
	protected void onPostProcessing() {
		// nothing to do
	}
	
	/**
	 * get the domains that could have an attribute values
	 * of a certain object.
	 * @param org
	 * @return the organization domain and its non-deleted sub domains
	 */
	protected Collection<Domain> getDomains( Organization org )
	{
		Collection<Domain> domains = new ArrayList<>();
		DomainInformationPOFactory infoFactory =
			(DomainInformationPOFactory) NamingMgr.getInstance().lookupFactory( DomainInformationPO.class );
		DomainPOFactory factory =
			(DomainPOFactory) NamingMgr.getInstance().lookupFactory( DomainPO.class );
		String orgName = org.getID();
		// The two LIKE patterns pick domain names that begin with the organization ID and a dash,
		// or with "Customer-", the ID and a dash; for ID "Sites" these are "Sites-%" and
		// "Customer-Sites-%".
		Collection<DomainInformationPO> infos =
			infoFactory.getObjectsBySQLWhere( "DOMAINNAME LIKE ? OR DOMAINNAME LIKE ?",
											  new Object[] { orgName + "-%",
															 "Customer-" + orgName + "-%" } );
		// The organization's own domain goes in first and unconditionally, so the result is never
		// empty even when no sub domain matches.
		domains.add( org.getDomain() );
		for ( DomainInformationPO info : infos ) {
			// A matching info whose domain no longer loads by primary key is dropped rather than
			// failing the run.
			Domain domain = factory.getObjectByPrimaryKey( info.getDomainID() );
			// status 4: deleted domain
			if ( domain != null && 4 != domain.getStatus() ) {
				domains.add( domain );
			}
		}
		return domains;
	}

	protected MetaDataMgr getMetaDataMgr()
	{
		return (MetaDataMgr) NamingMgr.getInstance().lookupManager( "MetaDataMgr" );
	}
}
