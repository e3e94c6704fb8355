/*
 * Answers cartridge queries on the server using one cartridge manager that the constructor looks
 * up and every method then shares. Each query builds a fresh array. The two listing methods map
 * each started cartridge to a container through createCartridgeContainer. The validation method
 * hands the requested names to the manager, which expands them with their dependencies. The site
 * lookup and the validation log any failure and rethrow it as a SystemException, while the global
 * listing lets exceptions from the manager pass through unchanged.
 */
package com.dralelor.beehive.core.internal.bos.cartridge;

import com.dralelor.beehive.core.bos.util.BOServiceImpl;
import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.InstallationRegistryHelper;

import java.util.Iterator;
import java.util.Vector;

/**
 * Server side implementation of the cartridge management service.
 */
public class CartridgeMgmtServiceImpl extends BOServiceImpl implements CartridgeMgmtService 
{
	/** manages the global cartridges installed on the current server */
	private CartridgeMgr cartridgeMgr = null;

	/**
	 * Creates a container describing the given cartridge.
	 *
	 * @param aCartridge the cartridge to describe
	 * @return the container, carrying the server version
	 */
	protected CartridgeCtnr createCartridgeContainer( Cartridge aCartridge )
	{
		// readOnly is never assigned, so every container keeps its default false. The version is
		// the server's own, so all containers built in one call carry the same value.
		CartridgeCtnr ctnr = new CartridgeCtnr();
		ctnr.name = aCartridge.getName();
		ctnr.displayName = aCartridge.getDisplayName();
		ctnr.version = InstallationRegistryHelper.getServerVersion().getVersion();
		return ctnr;
	}

	/**
	 * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getStartedCartridges()
	 */
	public CartridgeCtnr[] getStartedCartridges()
	{
		final Vector<CartridgeCtnr> startedCartridgesVector = new Vector<CartridgeCtnr>();

		// One container is made per cartridge the manager returns. With none, the result is an
		// empty array, not null.
		for( Cartridge c : cartridgeMgr.getCartridges() )
		{
			startedCartridgesVector.add( createCartridgeContainer( c ) );
		}

		// The array is sized from the vector so copyInto fills it exactly; three cartridges give
		// an array of length 3.
		final CartridgeCtnr[] ctnrs = new CartridgeCtnr[ startedCartridgesVector.size() ];
		startedCartridgesVector.copyInto( ctnrs );
        return ctnrs;
	}

	/**
	 * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getStartedSiteCartridges(java.lang.String)
	 */
	public CartridgeCtnr[] getStartedSiteCartridges( final String aSiteID )
	{
		try 
		{
			// The domain manager is looked up on every call, unlike the cartridge manager, which
			// is kept in a field.
			final NamingMgr r = NamingMgr.getInstance();
			final DomainMgr domainMgr = ( DomainMgr )( r.lookupManager( "DomainMgr" ) );
			final Domain site = domainMgr.getSiteByUUID( aSiteID );

			final Vector<CartridgeCtnr> cartridgesVector = new Vector<CartridgeCtnr>();
			Cartridge cartridge = null;

			// The site's configured names drive the loop, and each is checked against the started
			// cartridges. A site listing a, b and c where only a and c are started yields two
			// containers, in the site's order.
			for( String cartridgeName : domainMgr.getCartridgeNames( site ) )
			{
				cartridge = cartridgeMgr.getCartridge( cartridgeName );
				// names of cartridges not started are skipped
				if( cartridge != null )
				{
					cartridgesVector.add( createCartridgeContainer( cartridge ) );
				}
			}

			final CartridgeCtnr[] ctnrs = new CartridgeCtnr[ cartridgesVector.size() ];
			cartridgesVector.copyInto( ctnrs );
			return ctnrs;
		} 
		catch( Exception e )
		{
			// Any failure in the lookups or the loop is logged with its stack trace and rethrown
			// as a SystemException that carries only the original exception's string form, not the
			// exception itself.
			Logger.log( LogScope.ERROR, "core", this, "core.StackTrace", e );
			throw new SystemException( e.toString() );
		}
	}

	/**
	 * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getValidatedCartridgeList(java.lang.String[])
	 */
	public String[] getValidatedCartridgeList( final String[] cartridgeIDs )
	{
		// A null list is passed back as null rather than as an empty array.
		if( cartridgeIDs == null )
		{
			return null;
		}

		try
		{
			Iterator<String> cartridges = null;
			final Vector<String> cartridgeVector = new Vector<String>();

			// The names are copied into a vector because the manager takes an iterator, not an
			// array.
			for( int i = 0; i < cartridgeIDs.length; i++ )
			{
				cartridgeVector.addElement( cartridgeIDs[ i ] );
			}

			// The manager expands the requested names with the cartridges they depend on, and the
			// result keeps the order its iterator yields.
			cartridges = cartridgeMgr.createOrderedDependentCartridgeNamesIterator( cartridgeVector.iterator() );

			// The input vector is emptied and reused to collect the manager's output.
			cartridgeVector.removeAllElements();

			while( cartridges.hasNext() )
			{
				cartridgeVector.addElement( cartridges.next() );
			}

			final String[] cartridgeArray = new String[ cartridgeVector.size() ];
			cartridgeVector.copyInto( cartridgeArray );
			return cartridgeArray;
		}
		catch( Exception e )
		{
			Logger.log( LogScope.ERROR, "core", this, "core.StackTrace", e );
			throw new SystemException( e.toString() );
		}
	}

	/**
	 * Constructor. Looks up the cartridge manager.
	 */
	public CartridgeMgmtServiceImpl()
	{
		// This is looked up once per service instance, and every query method dereferences this
		// field.
		final NamingMgr r = NamingMgr.getInstance();
		cartridgeMgr = ( CartridgeMgr )( r.lookupManager( "CartridgeMgr" ) );
	}
}
