package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Collection;

/**
 * This pipelet stores the system, prefix and suffix cartridge path that has to be used for the given domain.
 */
public class GetCartridgePaths extends Pipelet
{

	/** Character(s) to separate cartridge names. */
	public static final String CN_SEPARATOR_CHARACTER = "SeparatorCharacter";

	/** The separator character. */
	private String cfg_separatorCharacter = "";

	/** The domain. */
	public static final String DN_DOMAIN = "Domain";

	/** The custom cartridges prefix. */
	public static final String DN_CUSTOM_CARTRIDGES_PREFIX = "CustomCartridgesPrefix";

	/** The custom cartridges suffix. */
	public static final String DN_CUSTOM_CARTRIDGES_SUFFIX = "CustomCartridgesSuffix";

	/** The system cartridges. */
	public static final String DN_SYSTEM_CARTRIDGES = "SystemCartridges";

	/** The full cartridge path. */
	public static final String DN_FULL_CARTRIDGE_PATH = "FullCartridgePath";

	/** The system suffix cartridges. */
	public static final String DN_SYSTEM_CARTRIDGES_SUFFIX = "SystemCartridgesSuffix";

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary dict)
		throws PipeletExecutionException
	{

		final Domain domain = (Domain) dict.get(DN_DOMAIN);

		if (null == domain)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
					+ "' not available in pipeline dictionary.");
		}

		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

		// The four partial paths and the full path are each fetched and joined separately; the
		// full path is not built from the other four.
		final String customPrefixCartridgePath = getCustomPrefixCartridgesForDomain(domain, domainMgr);
		final String systemCartridgePath = getSystemCartridgesForDomain(domain, domainMgr);
		final String customSuffixCartridgePath = getCustomSuffixCartridgesForDomain(domain, domainMgr);
		final String systemSuffixCartridgePath = getSystemSuffixCartridgesForDomain(domain, domainMgr);
		// The full path uses the domain's assembled cartridge order, which may differ from simply
		// chaining prefix, system and suffix lists.
		final String fullCartridgePath = getAllCartridgesForDomain(domain, domainMgr);

		dict.put(DN_CUSTOM_CARTRIDGES_PREFIX, customPrefixCartridgePath);
		dict.put(DN_SYSTEM_CARTRIDGES, systemCartridgePath);
		dict.put(DN_CUSTOM_CARTRIDGES_SUFFIX, customSuffixCartridgePath);
		dict.put(DN_SYSTEM_CARTRIDGES_SUFFIX, systemSuffixCartridgePath);
		dict.put(DN_FULL_CARTRIDGE_PATH, fullCartridgePath);

		return PIPELET_NEXT;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init()
		throws PipelineInitializationException
	{
		// The separator is mandatory but may be an empty string, which joins names with nothing
		// between them.
		this.cfg_separatorCharacter = (String) this.getConfiguration().get(CN_SEPARATOR_CHARACTER);
		if (null == this.cfg_separatorCharacter)
		{
			// Failing in init stops the pipelet from being used with no separator, which would
			// otherwise make the join append "null".
			throw new PipelineInitializationException("Mandatory attribute '" + CN_SEPARATOR_CHARACTER
					+ "' not found in pipelet configuration.");
		}
	}

	/**
	 * Gets the cartridge path from the given cartridge names iterator.
	 * 
	 * @param it the Collection<String> of cartridge names.
	 * 
	 * @return the cartridge path.
	 */
	private String getCartridgePathFromIterator(final Collection<String> it)
	{
		// An empty collection gives an empty string, not null. The manager's collection must not
		// be null and must not contain nulls, or the loop and trim fail.
		final StringBuilder buf = new StringBuilder();
		for (String cartridge : it)
		{
			// A separator is added only between non-empty output and a non-blank name. Blank names
			// are still appended, so ["a", " ", "b"] with "," gives "a ,b". A leading blank name
			// followed by "b" gives " ,b", because the buffer is already non-empty.
			if (buf.length() > 0 && cartridge.trim().length() > 0)
			{
				buf.append(this.cfg_separatorCharacter);
			}
			buf.append(cartridge);
		}
		return buf.toString();
	}

	/**
	 * Gets the custom prefix cartridge names for a domain.
	 * 
	 * @param domain the domain.
	 * @param domainMgr the domain manager.
	 * 
	 * @return the custom prefix cartridge names.
	 */
	private String getCustomPrefixCartridgesForDomain(final Domain domain, final DomainMgr domainMgr)
	{
		return getCartridgePathFromIterator(domainMgr.getCustomCartridgePrefixNames(domain));
	}

	/**
	 * Gets the custom suffix cartridge names for a domain.
	 * 
	 * @param domain the domain.
	 * @param domainMgr the domain manager.
	 * 
	 * @return the custom suffix cartridge names.
	 */
	private String getCustomSuffixCartridgesForDomain(final Domain domain, final DomainMgr domainMgr)
	{
		return getCartridgePathFromIterator(domainMgr.getCustomCartridgeSuffixNames(domain));
	}

	/**
	 * Gets the system cartridge names for a domain.
	 * 
	 * @param domain the domain.
	 * @param domainMgr the domain manager.
	 * 
	 * @return the system cartridge names.
	 */
	private String getSystemCartridgesForDomain(final Domain domain, final DomainMgr domainMgr)
	{
		return getCartridgePathFromIterator(domainMgr.getSystemCartridgeNames(domain));
	}

	/**
	 * Gets the system suffix cartridge names for a domain.
	 * 
	 * @param domain the domain.
	 * @param domainMgr the domain manager.
	 * 
	 * @return the system suffix cartridge names.
	 */
	private String getSystemSuffixCartridgesForDomain(final Domain domain, final DomainMgr domainMgr)
	{
		return getCartridgePathFromIterator(domainMgr.getSystemCartridgeSuffixNames(domain));
	}

	/**
	 * Gets the all cartridge names (in an assembled order for inheritance) for a domain.
	 * 
	 * @param domain the domain.
	 * @param domainMgr the domain manager.
	 * 
	 * @return the all cartridge names.
	 */
	private String getAllCartridgesForDomain(final Domain domain, final DomainMgr domainMgr)
	{
		// Same cartridge list that GetAssignedCartridgesForDomain filters by loaded state; here
		// nothing is filtered.
		return getCartridgePathFromIterator(domainMgr.getCartridgeNames(domain));
	}
}
