package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * This pipelet sets the custom prefix and/or suffix cartridge path for the given domain.
 * 
 */
public class SetCustomCartridgePath extends Pipelet
{
	/** The cartridge names. */
	public static final String DN_PREFIX_CARTRIDGE_NAMES = "PrefixCartridgeNames";

	/** The cartridge names. */
	public static final String DN_SUFFIX_CARTRIDGE_NAMES = "SuffixCartridgeNames";

	/** The mode of assignment. */
	public static final String CN_MODE = "Mode";

	/** The custom cartridges prefix mode. */
	private static final String MODE_PREFIX = "CustomCartridgesPrefix";

	/** The custom cartridges suffix mode. */
	private static final String MODE_SUFFIX = "CustomCartridgesSuffix";

	/** The both custom cartridges prefix and suffix mode. */
	private static final String MODE_BOTH = "Both";

	/** The mode. */
	private String cfg_mode = "";

	/** Update prefix. */
	private boolean updatePrefix = false;

	/** Update suffix. */
	private boolean updateSuffix = false;

	/** The domain. */
	public static final String DN_DOMAIN = "Domain";

	/** 
	 * Assign the cartridges to the current domain. Current assignments are overwritten.
	 * 
	 * @param dict the pipelet dictionary.
	 * 
	 * @return the result code.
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

		final String prefixCartridgeNames = (String) dict.get(DN_PREFIX_CARTRIDGE_NAMES);
		final String suffixCartridgeNames = (String) dict.get(DN_SUFFIX_CARTRIDGE_NAMES);

		final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

		// Which names are written is fixed by Mode at init, not by which inputs are present. A
		// selected side with a missing input passes null to the manager.
		if (this.updatePrefix)
		{
			domainMgr.setCustomCartridgePrefixNames(prefixCartridgeNames, domain);
		}

		if (this.updateSuffix)
		{
			domainMgr.setCustomCartridgeSuffixNames(suffixCartridgeNames, domain);
		}

		return PIPELET_NEXT;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init()
		throws PipelineInitializationException
	{
		this.cfg_mode = (String) this.getConfiguration().get(CN_MODE);

		if (null == this.cfg_mode)
		{
			throw new PipelineInitializationException("Mandatory attribute '" + CN_MODE
					+ "' not found in pipelet configuration.");
		}

		// Mode matching ignores case, so "both" or "customcartridgesprefix" are accepted.
		if (MODE_BOTH.equalsIgnoreCase(this.cfg_mode))
		{
			// Update prefix and suffix.
			this.updatePrefix = true;
			this.updateSuffix = true;
		}
		else if (MODE_PREFIX.equalsIgnoreCase(this.cfg_mode))
		{
			// Update only prefix.
			this.updatePrefix = true;
			this.updateSuffix = false;
		}
		else if (MODE_SUFFIX.equalsIgnoreCase(this.cfg_mode))
		{
			// Update only suffix.
			this.updatePrefix = false;
			this.updateSuffix = true;
		}
		else
		{
			// Any other Mode, including an empty string, is rejected at init, so execute never
			// runs with both update flags false.
			final String msg =
					new StringBuilder().append("Illegal mode: '").append(cfg_mode).append("'! Expected '").append(MODE_PREFIX)
							.append("', '").append(MODE_SUFFIX).append("' or '").append(MODE_BOTH).append("'.").toString();
			throw new PipelineInitializationException(msg);
		}
	}
}
