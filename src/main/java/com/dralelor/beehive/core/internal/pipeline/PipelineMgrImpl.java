package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.common.CoreManagerImpl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetInfo;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.PipelineModificationException;
import com.dralelor.beehive.foundation.util.Dictionary2DImpl;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is the manager implemenation for pipelines and provides operations to
 * get and set (modify) pipelines.
 * <p>
 * There is one pipeline set and one pipelet set per cartridge; the cartridge
 * name is used as set id.
 * <p>
 * The pipeline sets and the pipelines are loaded lazily.
 */
public class PipelineMgrImpl extends CoreManagerImpl implements PipelineMgr, EventHandler {
	private static final String XML_EXTENSION = ".xml";

	/** The singleton pipeline manager instance. */
	private static final PipelineMgr instance = new PipelineMgrImpl();

	/** Known pipeline sets organized by their identifiers. */
	private final Map<DPipelineSetIdentifier, PipelineSet> pipelineSets = new ConcurrentHashMap<DPipelineSetIdentifier, PipelineSet>();

	/** True if the manager is running in development mode. */
	private boolean developmentMode = false;

	/** True if system pipelines are always checked. */
	private boolean systemDevelopmentMode = false;

	private boolean loadLocalizedPipelineDescriptors = true;

	private boolean registeredPipeletSets = false;

	/** Known pipelet sets organized by their identifiers. */
	private final Map<DPipeletSetIdentifier, PipeletSet> pipeletSets = new ConcurrentHashMap<DPipeletSetIdentifier, PipeletSet>();

	/** Map of pipeline lookups that maps a domain name and pipeline name onto a pipeline set. */
	private final Dictionary2DImpl<String, String, DPipelineSetIdentifier> pipelineLookupMap = new Dictionary2DImpl<String, String, DPipelineSetIdentifier>();

	/** The read-write lock used to synchronize pipeline lookups. */
	private final ReentrantReadWriteLock pipelineLookupLock = new ReentrantReadWriteLock(true);

	/** The read-lock used to synchronize pipeline lookups. */
	private final Lock pipelineLookupReadLock = pipelineLookupLock.readLock();

	/** The write-lock used to synchronize pipeline lookups. */
	private final Lock pipelineLookupWriteLock = pipelineLookupLock.writeLock();

	/**
	 * List of "known" system pipelines. These pipelines are not looked up in
	 * non-system cartridges.
	 */
	private final List<String> knownSystemPipelines = Arrays.asList("__Analytics", "__SYSTEM__Slot");

	private static final String XML_HEADER_LINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String XML_ENCODING = "UTF-8";

	static int PipelineSetEntryCheckInterval = 30;

	private CartridgeMgr cartridgeMgr;

	private DomainMgr domainMgr;

	/**
	 * Creates a new PipelineMgrImpl.
	 */
	private PipelineMgrImpl() {
		this.developmentMode = Boolean.valueOf(ServerEnvironment.getInstance()
				.getProperty("dralelor.pipelines.CheckSource", "false")).booleanValue();
		Logger.logDebug("core", this, "PipelineMgrImpl: Pipeline Source checking "
				+ (this.developmentMode ? "enabled" : "disabled"));

		this.systemDevelopmentMode = Boolean.valueOf(
				ServerEnvironment.getInstance().getProperty("dralelor.pipelines.CheckSystemSource", "false"))
				.booleanValue();
		Logger.logDebug("core", this, "PipelineMgrImpl: System Pipeline Source checking "
				+ (this.systemDevelopmentMode ? "enabled" : "disabled"));

		// The interval is set in seconds and multiplied by 1000 for the file time holder, so the
		// default of 4 gives 4000 ms; a value that is not a number throws NumberFormatException
		// while the singleton is being created.
		int checkInterval = Integer.valueOf(
				ServerEnvironment.getInstance().getProperty("dralelor.pipelines.CheckModifySourceInterval", "4")
						.trim()).intValue();
		FileTimeHolder.setCheckInterval(1000 * checkInterval);
		Logger.logDebug("core", this, "PipelineMgrImpl: Check Modify Interval " + checkInterval);

		// This value is read as is; nothing here converts it to milliseconds.
		PipelineMgrImpl.PipelineSetEntryCheckInterval = Integer.valueOf(
				ServerEnvironment.getInstance().getProperty("dralelor.pipelines.CheckExistenceInterval", "30").trim())
				.intValue();
		Logger.logDebug("core", this,
				"PipelineMgrImpl: Check Existence Interval " + PipelineMgrImpl.PipelineSetEntryCheckInterval);

		this.loadLocalizedPipelineDescriptors = Boolean.valueOf(
				ServerEnvironment.getInstance().getProperty("dralelor.pipelines.LoadLocalizedPipelineDescriptors",
						"true")).booleanValue();
		Logger.logDebug("core", this, "PipelineMgrImpl: Localized Pipeline- and Pipelet-Descriptors are "
				+ (this.loadLocalizedPipelineDescriptors ? "loaded" : "not loaded"));
	}

	/**
	 * Returns the singleton PipelineMgr instance.
	 * 
	 * @return The singleton PipelineMgr instance.
	 */
	public static PipelineMgr getInstance() {
		return instance;
	}

	/**
	 * Event notification upon lifecycle state transitions to READY.
	 * 
	 * @throws LifecycleListenerException
	 *             in case of failures that should lead to a failing transition
	 *             into the target lifecycle state.
	 */
	@Override
	public void onReadyHook() throws LifecycleListenerException {
		EventMgrImpl.getInstance().registerEventHandler(this, "pipeline");
	}

	/**
	 * Handles the pipeline events of the channel "pipeline" (distributed by the
	 * PipelineService): reloads the pipelines, pipeline sets or pipelets the
	 * event names, all pipeline sets if it names none.
	 */
	@Override
	public void handleEvent(Serializable event, String channel) {
		if (!(event instanceof PipelineEvent)) {
			return;
		}
		PipelineEvent pipelineEvent = (PipelineEvent) event;
		List<?> ids = pipelineEvent.getIdentifiers();
		if ("reloadPipelets".equals(pipelineEvent.getType())) {
			reloadPipeletDescriptors();
		} else if (ids == null) {
			reloadPipelines(null);
		} else {
			for (Object id : ids) {
				if (id instanceof DPipelineIdentifier) {
					reloadPipeline((DPipelineIdentifier) id);
				} else {
					reloadPipelines((DPipelineSetIdentifier) id);
				}
			}
		}
	}

	/**
	 * Returns true if pipelet is already registered.
	 * 
	 * @param aPipeletClass
	 *            the name of the pipelet class to check.
	 * @return true if pipelet is already registered.
	 */
	@Override
	public boolean isPipeletRegistered(String aPipeletClass) {
		for (PipeletSet pipeletSet : this.pipeletSets.values()) {
			if (pipeletSet.containsPipeletClass(aPipeletClass)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds/Registers as much pipelets to the pipelet set as possible during
	 * startup.
	 * 
	 * @param pipeletSetIdentifier
	 *            the identifier of the pipelet set.
	 * @param pipeletClassNames
	 *            a list of pipelet class names of all pipelets of the set.
	 */
	@Override
	public void registerPipelets(DPipeletSetIdentifier pipeletSetIdentifier,
			Collection<String> pipeletClassNames) {
		PipeletSet pipeletSet = this.pipeletSets.get(pipeletSetIdentifier);

		// The first registration for an identifier wins; later calls with other class names are
		// ignored.
		if (pipeletSet == null) {
			pipeletSet = new PipeletSet(pipeletSetIdentifier, pipeletClassNames);
			this.pipeletSets.put(pipeletSetIdentifier, pipeletSet);
		}
	}

	/**
	 * Returns a list of all available pipelet sets.
	 * 
	 * @param domainName
	 *            the name of the domain; not used.
	 * 
	 * @return an array of pipelet set info DTOs.
	 */
	@Override
	public DPipeletSetInfo[] getPipeletSetInfos(String domainName) {
		// Use a TreeMap to keep the infos sorted by set name.
		final Map<String, DPipeletSetInfo> infos = new TreeMap<String, DPipeletSetInfo>();

		// Forcing registration first makes sure cartridges started since the last scan show up in
		// the list.
		registerPipeletSets(true);

		for (PipeletSet set : this.pipeletSets.values()) {
			DPipeletSetIdentifier id = set.getPipeletSetIdentifier();
			DPipeletSetInfo info = new DPipeletSetInfo();
			info.setName(id.getId());
			info.setPipeletSetIdentifier(id);
			infos.put(id.getId(), info);
		}

		DPipeletSetInfo[] infoArray = new DPipeletSetInfo[infos.size()];

		// toArray fills the presized array, so the result keeps the TreeMap's order, sorted by set
		// name.
		infoArray = infos.values().toArray(infoArray);
		return infoArray;
	}

	@Override
	public Collection<String> getPipeletNames(DPipeletSetIdentifier pipeletSetIdentifier) {
		PipeletSet p = getCompletePipeletSet(pipeletSetIdentifier);
		if (p != null) {
			p.load();
			return p.getPipeletNames();
		} else {
			return null;
		}
	}

	/**
	 * Returns the pipelet descriptor for the pipelet specified.
	 * 
	 * @param pipeletSetIdentifier
	 *            the pipelet set identifier if known; can be null.
	 * @param aName
	 *            the name of the pipelet.
	 * 
	 * @return the pipelet descriptor for the pipelet specified.
	 */
	@Override
	public DPipelet getPipeletDescriptor(DPipeletSetIdentifier pipeletSetIdentifier, String aName) {
		registerPipeletSets(false);
		PipeletSetEntry setEntry = getPipeletSetEntry(pipeletSetIdentifier, aName, false);
		if (setEntry != null) {
			return setEntry.getDPipelet();
		}

		if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
					"Pipelet descriptor not found for name: " + aName);
		}
		return null;
	}

	/**
	 * Reloads the pipelet descriptors.
	 */
	@Override
	public void reloadPipeletDescriptors() {
		// The write lock waits for all running lookups, which hold the read lock, so pipelet sets
		// are not reloaded while a pipeline is being built from them.
		this.pipelineLookupWriteLock.lock();

		try {
			registerPipeletSets(true);

			for (DPipeletSetIdentifier id : this.pipeletSets.keySet()) {
				PipeletSet pipeletSet = this.pipeletSets.get(id);
				pipeletSet.load();
			}
		} finally {
			this.pipelineLookupWriteLock.unlock();
		}
	}

	/**
	 * Returns the pipelet descriptor for the pipelet specified.
	 * 
	 * @param pipeletSetId
	 *            the pipelet set identifier if known; can be null.
	 * @param aPipeletName
	 *            the name of the pipelet.
	 * @param atReload
	 *            tell that the descriptor search should be part of a reload
	 *            operation.
	 * @return the pipelet set entry of the searched pipelet. can be null if the
	 *         pipelet was not found.
	 */
	private PipeletSetEntry getPipeletSetEntry(DPipeletSetIdentifier pipeletSetId, String aPipeletName,
			boolean atReload) {
		if (aPipeletName != null) {
			if (pipeletSetId != null) {
				// Get from set with given id.
				PipeletSet pipeletSet = this.pipeletSets.get(pipeletSetId);
				if (pipeletSet == null) {
					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this, "PipelineMgrImpl: The pipelet set " + pipeletSetId.getId()
								+ " does not exist. Searching all existing pipelet sets for pipelet " + aPipeletName);
					}
					// An unknown set identifier does not end the search; it retries with a null
					// id, which searches every registered set.
					return getPipeletSetEntry(null, aPipeletName, atReload);
				}

				// The "normal" case is that we find the pipelet as it was loaded previously at
				// get pipeline set from pipeline manager. if that is not the case we try to
				// guess the full name, and if successful than we have to load this pipelet.
				PipeletSetEntry entry = pipeletSet.getPipeletSetEntry(aPipeletName);
				if (entry != null) {
					return entry;
				}

				String guessedResourceName = pipeletSet.getPipeletResourceNameGuess(aPipeletName);
				if (guessedResourceName != null) {
					pipeletSet.loadPipelet(guessedResourceName);
					entry = pipeletSet.getPipeletSetEntry(aPipeletName);
					// The guessed resource loaded but did not define the requested name; the whole
					// set is loaded as a fallback unless this search is part of a reload.
					if (entry == null && !atReload) {
						// we should only be here if the pipelet file is not corresponding to the
						// pipelet name.
						if (this.developmentMode) {
							pipeletSet.load(); // load all (need to check all changed pipelet files).
						} else if (!pipeletSet.isLoadedCompletely()) {
							pipeletSet.load();
						}

						entry = pipeletSet.getPipeletSetEntry(aPipeletName);
					}
					return entry;
				}

				// If we still have nothing, we will load the set to get the pipelet.
				if (!atReload) {
					if (this.developmentMode) {
						pipeletSet.load(); // load all (need to check all changed pipelet files).
					} else if (!pipeletSet.isLoadedCompletely()) {
						pipeletSet.load();
					}

					entry = pipeletSet.getPipeletSetEntry(aPipeletName);
					return entry;
				}

			} else {
				// First try to register all sets we might not know yet.
				registerPipeletSets(true);
				// Look through all sets for a pipelet with that name.
				for (DPipeletSetIdentifier setId : this.pipeletSets.keySet()) {
					PipeletSet pipeletSet = getCompletePipeletSet(setId);
					if (pipeletSet != null) {
						PipeletSetEntry entry = pipeletSet.getPipeletSetEntry(aPipeletName);
						if (entry != null) {
							return entry;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Registers the available cartridges as pipelet sets, just initializing the
	 * entries.
	 * 
	 * @param force
	 *            set this to true, if you want to just to trigger that operation
	 *            even if you already know that this had happen (performance)
	 */
	private void registerPipeletSets(boolean force) {
		// Without force the cartridge scan runs only once; force=true rescans, dropping sets whose
		// cartridge is gone and adding sets for new cartridges.
		if (this.registeredPipeletSets == false || force == true) {
			// Iterating over a copy keeps the removals below from changing the key set being
			// walked.
			Map<DPipeletSetIdentifier, PipeletSet> clonedPipeletSets = new HashMap<DPipeletSetIdentifier, PipeletSet>(
					this.pipeletSets);
			for (DPipeletSetIdentifier setId : clonedPipeletSets.keySet()) {
				String setName = setId.getId();
				Cartridge cartridge = getCartridgeMgr().getCartridge(setName);
				if (cartridge == null) {
					// This pipelet set no longer exists so remove it from the collection
					this.pipeletSets.remove(setId);
				}
			}

			for (Cartridge cartridge : getCartridgeMgr().getCartridges()) {
				DPipeletSetIdentifier setId = new DPipeletSetIdentifier();
				setId.setId(cartridge.getName());

				// Existing sets are kept as they are, so a forced registration does not throw away
				// pipelets that are already loaded.
				if (!this.pipeletSets.containsKey(setId)) {
					PipeletSet set = new PipeletSet(setId, cartridge.getPipeletClassNames());
					this.pipeletSets.put(setId, set);
				}
			}

			this.registeredPipeletSets = true;
		}
	}

	/**
	 * Returns the complete loaded PipeletSet
	 * 
	 * @param setId
	 *            a pipeline set identifier to gather the pipelet set from.
	 * 
	 * @return if cartridge exits, this method will return a loaded, but not
	 *         necessarily initialized PipeletSet object.
	 */
	private PipeletSet getCompletePipeletSet(DPipeletSetIdentifier setId) {
		PipeletSet pipeletSet = this.pipeletSets.get(setId);

		if (pipeletSet == null) {
			Cartridge cartridge = getCartridgeMgr().getCartridge(setId.getId());
			if (cartridge != null) {
				pipeletSet = new PipeletSet(setId, cartridge.getPipeletClassNames());

				// The set is put into the map before it is loaded, so a concurrent caller can get
				// it while it is still only partly loaded.
				this.pipeletSets.put(setId, pipeletSet);
				pipeletSet.load();
			}
		} else if (!pipeletSet.isLoadedCompletely()) {
			pipeletSet.load();
		}

		return pipeletSet;
	}

	/**
	 * Returns a list of all available pipeline sets for the specified domain,
	 * one per cartridge of the domain.
	 * 
	 * @param domain
	 *            a domain object to gather the pipeline sets from.
	 * @param localeId
	 *            a locale id; not used.
	 * @return an array of pipeline set info DTOs.
	 * @throws SystemException
	 *             in case of problems.
	 */
	@Override
	public DPipelineSetInfo[] getPipelineSetInfos(Domain domain, String localeId) throws SystemException {
		List<DPipelineSetInfo> result = new ArrayList<DPipelineSetInfo>();

		for (String cartridgeName : getDomainMgr().getCartridgeNames(domain)) {

			Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);
			if (cartridge == null) {
				continue;
			}

			DPipelineSetInfo cpsInfo = new DPipelineSetInfo();
			// Build pipeline set name
			String cpsName = "Pipelines from cartridge " + cartridgeName;
			cpsInfo.setName(cpsName);
			cpsInfo.setReadonly(false);
			DPipelineSetIdentifier cartridgePipelineSet = new DPipelineSetIdentifier();
			cartridgePipelineSet.setId(cartridgeName);
			cpsInfo.setPipelineSetIdentifier(cartridgePipelineSet);

			result.add(cpsInfo);
		}

		DPipelineSetInfo[] infoArray = new DPipelineSetInfo[result.size()];
		return result.toArray(infoArray);
	}

	/**
	 * Returns an array of pipeline infos of all pipelines contained in the
	 * specified pipeline set.
	 * 
	 * <p>
	 * <b>BEWARE</b>: The localeId parameter is not validated for syntactic
	 * correctness or semantic usage (e.g. if a locale id does not refer to a known
	 * locale).
	 * 
	 * @param pipelineSetIdentifier
	 *            a identifier of a pipeline set which contains the pipelines to be
	 *            returned.
	 * @param localeId
	 *            the identifier of a language.
	 * @return array of pipeline info objects.
	 * @throws SystemException
	 *             in case of problems.
	 */
	@Override
	public DPipelineInfo[] getPipelineInfos(DPipelineSetIdentifier pipelineSetIdentifier, String localeId)
			throws SystemException {
		List<DPipelineInfo> result = new ArrayList<DPipelineInfo>();
		PipelineSet pipelineSet = getCompletePipelineSet(pipelineSetIdentifier);

		if (pipelineSet != null) {
			for (DPipelineInfo pipelineInfo : pipelineSet.getPipelineInfos()) {
				// With no locale the cached info objects are returned themselves; with a locale a
				// copy is made so the description is not written into the shared info.
				if (localeId == null) {
					// No description is taken.
					result.add(pipelineInfo);
				} else {
					DPipelineInfo pipelineInfo2 = new DPipelineInfo();
					pipelineInfo2.setStartNodeNames(pipelineInfo.getStartNodeNames());
					pipelineInfo2.setEndNodeNames(pipelineInfo.getEndNodeNames());
					pipelineInfo2.setPipelineIdentifier(pipelineInfo.getPipelineIdentifier());

					DPipeline pipeline = pipelineSet
							.getPipeline(pipelineInfo.getPipelineIdentifier().getPipelineName());
					// This assumes every listed pipeline can still be resolved from the set; a
					// null pipeline here throws NullPointerException.
					DPipelineDesc pipelineDesc = (DPipelineDesc) pipeline.getDescription(localeId);
					pipelineInfo2.setDescription(pipelineDesc);
					result.add(pipelineInfo2);
				}
			}
		}

		return result.toArray(new DPipelineInfo[result.size()]);
	}

	/**
	 * Returns an array of pipeline infos of all pipelines contained in the
	 * specified domain. If several cartridges contain a pipeline with the same
	 * name, only the one from the first cartridge is returned.
	 * 
	 * <p>
	 * <b>BEWARE</b>: The localeId parameter is not validated for syntactic
	 * correctness or semantic usage (e.g. if a locale id does not refer to a known
	 * locale).
	 * 
	 * @param domain
	 *            a domain to gather the pipelines from.
	 * @param localeId
	 *            the identifier of a language.
	 * @return array of pipeline info objects.
	 * @throws SystemException
	 *             in case of problems.
	 */
	@Override
	public DPipelineInfo[] getPipelineInfos(Domain domain, String localeId) throws SystemException {
		List<DPipelineInfo> result = new ArrayList<DPipelineInfo>();
		List<String> checkedPipelines = new ArrayList<String>();

		DPipelineSetInfo[] sets = getPipelineSetInfos(domain, localeId);

		for (int setCount = 0; setCount < sets.length; setCount++) {
			DPipelineSetIdentifier setIdentifier = sets[setCount].getPipelineSetIdentifier();
			PipelineSet pipelineSet = getPipelineSet(setIdentifier);

			if (pipelineSet != null) {
				DPipelineInfo[] pipelines = getPipelineInfos(setIdentifier, null);

				for (int pipelineCount = 0; pipelineCount < pipelines.length; pipelineCount++) {
					DPipelineInfo pipelineInfo = pipelines[pipelineCount];
					DPipelineIdentifier identifier = pipelineInfo.getPipelineIdentifier();

					// The first cartridge in domain order wins; the same pipeline name in later
					// cartridges is skipped, for example A from cartridge x hides A from cartridge
					// y.
					if (!checkedPipelines.contains(identifier.getPipelineName())) {
						if (localeId == null) {
							// No decription is taken.
							result.add(pipelineInfo);
						} else {
							DPipelineInfo pipelineInfo2 = new DPipelineInfo();
							pipelineInfo2.setStartNodeNames(pipelineInfo.getStartNodeNames());
							pipelineInfo2.setEndNodeNames(pipelineInfo.getEndNodeNames());
							pipelineInfo2.setPipelineIdentifier(pipelineInfo.getPipelineIdentifier());

							DPipeline pipeline = pipelineSet
									.getPipeline(pipelineInfo.getPipelineIdentifier().getPipelineName());
							DPipelineDesc pipelineDesc = (DPipelineDesc) pipeline.getDescription(localeId);
							pipelineInfo2.setDescription(pipelineDesc);

							result.add(pipelineInfo2);
						}

						checkedPipelines.add(identifier.getPipelineName());
					}
				}
			}
		}

		DPipelineInfo[] resultArray = new DPipelineInfo[result.size()];
		return result.toArray(resultArray);
	}

	/**
	 * Returns a pipeline for a given pipeline identifier.
	 * 
	 * @param identifier
	 *            a pipeline identifier for a specific pipeline within a specific
	 *            pipeline set.
	 * @return a DPipeline object filled in with structure as well as translation
	 *         information.
	 * @throws SystemException
	 *             in case of problems.
	 */
	@Override
	public DPipeline getPipeline(DPipelineIdentifier identifier) throws SystemException {
		DPipelineSetIdentifier setIdentifier = identifier.getPipelineSetIdentifier();
		PipelineSetEntry pipelineSetEntry = getPipelineSetEntry(setIdentifier, identifier.getPipelineName());

		if (pipelineSetEntry == null) {
			if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
				Logger.logDebug("core", this, "PipelineMgrImpl: no pipeline " + identifier.getPipelineName()
						+ " found in the loaded pipeline set " + setIdentifier);
			}

			return null;
		}

		return pipelineSetEntry.getDPipeline();
	}

	/**
	 * Modifies a pipeline for a given pipeline name.
	 * 
	 * <p>
	 * If another pipeline exists whose name differs only in capitalization, an
	 * exception will be thrown.
	 * </p>
	 * 
	 * @param identifier
	 *            a pipeline identifier for a specific pipeline within a specific
	 *            pipeline set.
	 * @param pipeline
	 *            the new DPipeline to replace the old one with.
	 * @throws SystemException
	 *             in case of problems.
	 * @throws PipelineModificationException
	 *             if the pipeline couldn't be modified because of structural
	 *             problems.
	 */
	@Override
	public void setPipeline(DPipelineIdentifier identifier, DPipeline pipeline)
			throws SystemException, PipelineModificationException {
		DPipelineSetIdentifier setIdentifier = identifier.getPipelineSetIdentifier();
		String cartridgeName = setIdentifier.getId();
		Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);

		if (cartridge == null) {
			throw new PipelineModificationException("Cartridge '" + cartridgeName + "' was not started.");
		}

		// Complete the pipelet nodes of the new pipeline.
		completePipeletNodes(pipeline);

		// Check if there is no other pipeline with the same name (with other
		// capitalization).
		PipelineSet pipelineSet = getPipelineSet(setIdentifier);
		for (DPipelineInfo info : pipelineSet.getPipelineInfos()) {
			String pipelineName = info.getPipelineIdentifier().getPipelineName();
			// Only a name that differs just by case is rejected; the exact same name is an update
			// of the existing pipeline.
			if (pipelineName.equalsIgnoreCase(identifier.getPipelineName())
					&& !pipelineName.equals(identifier.getPipelineName())) {
				if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
					Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
							"PipelineMgr: could not set pipeline " + identifier
									+ " - A pipeline already exists with this name: " + pipelineName);
				}

				throw new PipelineModificationException("Pipeline name '" + identifier.getPipelineName()
						+ "' is not unique.  There already exists a pipeline '" + pipelineName + "'.");
			}
		}

		// If the pipeline already exists, delete language fragments which are no more
		// defined in the new pipeline.
		DPipeline oldPipeline = pipelineSet.getPipeline(identifier.getPipelineName());
		if (oldPipeline != null) {
			File pipelineFile = LoadHelper.getPipelineFile(identifier);
			if (pipelineFile == null) {
				if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
					Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
							"PipelineMgr: Couldn't find pipeline " + identifier);
				}

				throw new PipelineModificationException(
						"Could not find structure file for pipeline '" + identifier + "'.");
			} else {
				// Remove descriptions from old pipeline and all parts.
				DPipeline clonedOldPipeline = clonePipeline(oldPipeline);
				if (clonedOldPipeline == null) {
					throw new PipelineModificationException("Internal error.");
				}

				// Remove descriptions from new pipeline and all parts.
				DPipeline clonedNewPipeline = clonePipeline(pipeline);
				if (clonedNewPipeline == null) {
					throw new PipelineModificationException("Internal error.");
				}

				List<DDescriptionContainer> newDescriptionContainers = extractDescriptionsFromPipeline(clonedNewPipeline);

				// For each description containers in the old pipeline, check if the locale is
				// present in the new pipeline; if not, delete the corresponding language
				// support file.
				for (DDescriptionContainer dc : extractDescriptionsFromPipeline(clonedOldPipeline)) {
					String localeId = dc.getLocaleId();
					boolean localeFound = false;

					for (DDescriptionContainer dcn : newDescriptionContainers) {
						String newLocaleId = dcn.getLocaleId();
						// Locales present in the old pipeline but missing from the new one have
						// their language file deleted; for example, old en and de with new en
						// deletes Name-de.xml.
						if (localeId.equals(newLocaleId)) {
							localeFound = true;
							break;
						}
					}

					if (localeFound == false) {
						String pipelineName = identifier.getPipelineName();
						File file = new File(pipelineFile.getParent(), pipelineName + "-" + localeId + XML_EXTENSION);
						if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
							Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
									"PipelineMgr: Deleting language support file from :" + file);
						}

						file.delete();
					}
				}

				// The old entry is removed before the new one is put in, so putPipeline always
				// sees a free name.
				pipelineSet.removePipeline(identifier.getPipelineName());
			}
		}

		DPipelineInfo pipelineInfo = LoadHelper.createPipelineInfo(identifier, pipeline);

		try {
			pipelineSet.putPipeline(pipeline, pipelineInfo);
			if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
						"PipelineMgr: set pipeline: " + pipeline.getName());
			}
		} catch (PipelineInitializationException pie) {
			// A failure to put the pipeline into the set is only logged; the pipeline is still
			// written to disk below.
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
					"PipelineMgr: could not set pipeline " + pipeline.getName() + " at pipeline set: " + pie);
		}

		// Now save the pipeline in the file system.
		savePipeline(identifier, pipeline);
	}

	@Override
	public void deletePipeline(DPipelineIdentifier identifier) throws SystemException, PipelineModificationException {
		DPipelineSetIdentifier setIdentifier = identifier.getPipelineSetIdentifier();
		String cartridgeName = setIdentifier.getId();
		Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);

		if (cartridge == null) {
			throw new PipelineModificationException("Cartridge '" + cartridgeName + "' was not started.");
		}

		File pipelineFile = LoadHelper.getPipelineFile(identifier);
		if (pipelineFile == null) {
			if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
						"PipelineMgr: Couldn't delete pipeline " + identifier + " (reason: couldn't find the file)");
			}

			throw new PipelineModificationException("Could not find structure file for pipeline '" + identifier + "'.");
		} else {
			if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
						"PipelineMgr: Deleting pipeline from :" + pipelineFile);
			}

			// The structure file is deleted before the language files; the return value of delete
			// is not checked, so a file that cannot be removed goes unnoticed.
			pipelineFile.delete();

			// Delete the language files.
			File pipelineDir = new File(pipelineFile.getParent());
			File[] langSupportFiles = pipelineDir.listFiles(new PipelineLocaleFilesFilter(identifier.getPipelineName()));

			// This assumes the directory still lists; listFiles returns null when the directory is
			// missing or unreadable, which would throw here.
			for (int i = 0; i < langSupportFiles.length; i++) {
				if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
					Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
							"PipelineMgr: Deleting language support file from :" + langSupportFiles[i]);
				}

				langSupportFiles[i].delete();
			}

			// Remove the pipeline from the pipeline set.
			PipelineSet set = getPipelineSet(identifier.getPipelineSetIdentifier());
			if (set != null) {
				set.removePipeline(identifier.getPipelineName());
			}
		}
	}

	/**
	 * Performs a pipeline lookup.
	 * <p>
	 * This method will return a <code>Pipeline</code> object either by looking up
	 * it's mapping table if in production-mode, or it will search for it on the
	 * different cartridges if in development mode.
	 * 
	 * @param domain
	 *            the domain object of the current domain.
	 * @param cartridgeName
	 *            the name of the cartridge where the pipeline is searched first; if
	 *            this is null, search the whole domain.
	 * @param pipelineName
	 *            the name of the pipeline to look up.
	 * @return the executable pipeline, if the pipeline could not be found, null is
	 *         returned.
	 * @throws SystemException
	 *             in case of problems (e.g. in case of backend errors).
	 */
	@Override
	public Pipeline lookupPipeline(Domain domain, String cartridgeName, String pipelineName) throws SystemException {
		this.pipelineLookupReadLock.lock();
		try {
			PipelineSetEntry pipelineSetEntry = lookupPipelineSetEntry(domain, cartridgeName, pipelineName);

			if (pipelineSetEntry == null) {
				return null;
			}
			DPipelineSetIdentifier setId = pipelineSetEntry.getDPipelineInfo().getPipelineIdentifier()
					.getPipelineSetIdentifier();

			Pipeline pipelet;
			// from here on we work with the looked up pipelineSetEntry only.
			synchronized (pipelineSetEntry) {

				pipelet = pipelineSetEntry.getPipeline();

				if (pipelet == null) {
					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this,
								"PipelineMgrImpl: create executable pipeline for " + pipelineName);
					}
					try {
						Cartridge cartridge = getCartridgeMgr()
								.getCartridge(pipelineSetEntry.getDPipelineInfo().getPipelineIdentifier()
										.getPipelineSetIdentifier().getId());

						// A system cartridge flagged to be treated as custom builds a non-system
						// Pipeline; a missing cartridge also counts as non-system.
						boolean system = cartridge == null ? false
								: cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge();

						pipelet = new Pipeline(pipelineSetEntry.getDPipeline(),
								pipelineSetEntry.getDPipelineInfo().getPipelineIdentifier(),
								system);
					} catch (PipelineInitializationException pie) {
						Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-928", pie);
					}

					// If the Pipeline constructor threw, pipelet is still null here, so null is
					// stored and returned; the next lookup then tries to build it again.
					pipelineSetEntry.setPipeline(pipelet);
				} else {
					Cartridge cartridge = getCartridgeMgr()
							.getCartridge(pipelet.getPipelineIdentifier().getPipelineSetIdentifier().getId());

					// Unlike the system flag passed to Pipeline, this check ignores
					// treatAsCustomCartridge, so such a cartridge is reloaded only when system
					// source checking is on.
					boolean isSystem = cartridge == null ? false : cartridge.isSystemCartridge();
					// Checks if the enacted pipeline should be reloaded.
					if (this.developmentMode && (this.systemDevelopmentMode || !isSystem)) {
						boolean pipeletsReloaded = reloadPipelinePipelets(pipelineSetEntry.getDPipeline());
						if (pipeletsReloaded || PipeletClassLoaderMgr.getInstance().shouldReloadPipeline(setId, pipelineName)) {
							if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
								Logger.logDebug("core", this, "PipelineMgrImpl: Reloading the pipeline "
										+ pipelineName + " of " + setId + " due to changes in the pipelet classes");
							}
							try {
								boolean system = cartridge == null ? false
										: cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge();
								pipelet = new Pipeline(pipelineSetEntry.getDPipeline(),
										pipelineSetEntry.getDPipelineInfo().getPipelineIdentifier(),
										system);
							} catch (PipelineInitializationException pie) {
								Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-930", pie);
							}
							// As in the first build, a failed rebuild stores null, so the old
							// Pipeline is discarded and the next lookup rebuilds it.
							pipelineSetEntry.setPipeline(pipelet);
						} else {
							if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
								Logger.logDebug("core", this, "PipelineMgrImpl: pipeline " + pipelineName
										+ " of " + setId + " is already loaded and unchanged, reuse it.");
							}
						}
					} else if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this,
								"PipelineMgrImpl: pipeline " + pipelineName + " of "
										+ pipelineSetEntry.getDPipelineInfo().getPipelineIdentifier()
												.getPipelineSetIdentifier()
										+ " is already loaded, reuse it.");
					}
				}
			}
			return pipelet;
		} finally {
			this.pipelineLookupReadLock.unlock();
		}
	}

	/**
	 * Returns true if any of the pipeline pipelet set were reloaded.
	 * 
	 * @param dPipeline
	 *            the pipeline to check pipelets for.
	 * @return true if any of the pipeline pipelet set were reloaded.
	 */
	private boolean reloadPipelinePipelets(DPipeline dPipeline) {
		Set<DPipeletSetIdentifier> sets = new HashSet<DPipeletSetIdentifier>();
		Set<PipeletSetEntry> pipelets = new HashSet<PipeletSetEntry>();
		for (DNode node : dPipeline.getNodes()) {
			if (node instanceof DPipeletNode) {
				DPipeletNode dPipeletNode = (DPipeletNode) node;
				String pipeletName = dPipeletNode.getPipeletName();
				DPipeletSetIdentifier setId = dPipeletNode.getPipeletSetIdentifier();

				// atReload is true so that a missing pipelet does not trigger a full set load
				// here; such sets are collected and loaded once below.
				PipeletSetEntry setEntry = getPipeletSetEntry(setId, pipeletName, true);
				if (setEntry == null) {
					if (setId == null) {
						if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
							Logger.logDebug("core", this, "PipelineMgrImpl: the pipeline " + dPipeline.getName()
									+ " contains unknown pipelet " + pipeletName
									+ " with no pipelet set identifier. trigger reload of all pipelet sets");
						}
						// There is a missing pipelet / pipelet set but we don't know which pipelet set
						// to reload, so all pipelet sets are reloaded.
						reloadPipeletDescriptors();
						return true;
					}

					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this, "PipelineMgrImpl: No pipelet " + pipeletName
								+ " found in set " + setId.getId() + " ; mark pipelet set for reloading");
					}
					sets.add(setId);
				} else if (this.systemDevelopmentMode) {
					if (setEntry.shouldReload()) {
						pipelets.add(setEntry);
					}
				}
			}
		}
		boolean somethingReloaded = false;
		if (!pipelets.isEmpty()) {
			for (PipeletSetEntry entry : pipelets) {
				if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
					Logger.logDebug("core", this, "PipelineMgrImpl: Reloading pipelet " + entry.getPipeletName());
				}
				entry.getPipeletSet().loadPipelet(entry.getPipeletResourceName());
				somethingReloaded = true;
			}
		}

		if (!sets.isEmpty()) {
			for (DPipeletSetIdentifier loadSetId : sets) {
				PipeletSet set = this.pipeletSets.get(loadSetId);
				if (set != null) {
					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this,
								"PipelineMgrImpl: Reloading pipelet set " + loadSetId.getId());
					}
					set.load();
					somethingReloaded = true;
				}
			}
		}

		return somethingReloaded;
	}

	/**
	 * Looks up the specified pipeline info.
	 * 
	 * @param domain
	 *            the current domain object.
	 * @param pipelineName
	 *            the name of the pipeline to look up.
	 * @return the DTO of the searched pipeline.
	 * @throws SystemException
	 *             in case of problems (e.g. in case of backend errors).
	 */
	@Override
	public DPipelineInfo lookupPipelineInfo(Domain domain, String pipelineName) throws SystemException {
		PipelineSetEntry pipelineSetEntry = lookupPipelineSetEntry(domain, null, pipelineName);

		return pipelineSetEntry == null ? null : pipelineSetEntry.getDPipelineInfo();
	}

	/**
	 * Looks up the specified pipeline set entry.
	 * */
	private PipelineSetEntry lookupPipelineSetEntry(Domain domain, String groupName, String pipelineName)
			throws SystemException {
		Collection<String> cartridgesNames = null;
		PipelineSetEntry pipelineSetEntry = null;
		final boolean debug = Logger.isLogScopeEnabled(LogScope.DEBUG);
		final StringBuilder lookupPath = new StringBuilder(50); // used for logging only

		String domainName = domain.getDomainName();
		if (groupName == null) {
			// The lookup map is used only outside development mode; in development mode every
			// lookup searches the domain's cartridges again, in order, so newly added pipelines
			// are found.
			if (!this.developmentMode) {
				// Try to get the pipeline set identifier from the lookup map.
				DPipelineSetIdentifier lookedupSetId = this.pipelineLookupMap.get(domainName, pipelineName);

				// When identifier was found, look for the pipeline set and within this set
				// for the pipeline.
				if (lookedupSetId != null) {
					pipelineSetEntry = getPipelineSetEntry(lookedupSetId, pipelineName);
					if (pipelineSetEntry != null) {
						if (debug) {
							Logger.logDebug("core", this, "PipelineMgrImpl: requested pipeline " + pipelineName
									+ " was found in " + lookedupSetId + " using lookup map");
						}
						// A map hit whose set or pipeline no longer resolves falls through to the
						// full search below, which then overwrites the stale mapping.
						return pipelineSetEntry;
					}
				}
				// Otherwise search the whole domain "by hand".
			}
			cartridgesNames = getDomainMgr().getCartridgeNames(domain);
		} else {
			DPipelineSetIdentifier setId = new DPipelineSetIdentifier();
			setId.setId(groupName); // cartridge name
			pipelineSetEntry = getPipelineSetEntry(setId, pipelineName);
			if (pipelineSetEntry != null) {
				if (debug) {
					Logger.logDebug("core", this, "PipelineMgrImpl: requested pipeline " + pipelineName
							+ " was found in " + setId);
				}
				return pipelineSetEntry;
			}

			// When the named cartridge has no such pipeline the search falls back to every
			// cartridge of the domain in order, which can include the named cartridge a second
			// time.
			cartridgesNames = getDomainMgr().getCartridgeNames(domain);
			if (debug) {
				lookupPath.append(setId.getId()).append(", ");
			}
		}

		for (String cartridgeName : cartridgesNames) {
			// First, look if there is a pipeline set for that cartridge, and then search
			// within.
			DPipelineSetIdentifier setId = new DPipelineSetIdentifier();
			setId.setId(cartridgeName);

			if (debug) {
				lookupPath.append(setId.getId()).append(", ");
			}
			pipelineSetEntry = getPipelineSetEntry(setId, pipelineName);
			if (pipelineSetEntry != null) {
				if (debug) {
					Logger.logDebug("core", this, "PipelineMgrImpl: requested pipeline " + pipelineName
							+ " was found in " + setId + "; lookup path was:" + lookupPath.toString());
				}

				// Only unqualified lookups in production mode are cached, keyed by domain name and
				// pipeline name; qualified lookups never change the map.
				if (!this.developmentMode && groupName == null) {
					this.pipelineLookupMap.put(domainName, pipelineName, setId);
				}
				return pipelineSetEntry;
			}
		}

		if (debug) {
			Logger.logDebug("core", this, "PipelineMgrImpl: The requested pipeline " + pipelineName
					+ " was not found; lookup path was:" + lookupPath.toString());
		}

		return null;
	}

	private PipelineSetEntry getPipelineSetEntry(DPipelineSetIdentifier setId, String pipelineName) {
		PipelineSet pipelineSet = getPipelineSet(setId);
		if (pipelineSet == null) {
			return null;
		} else {
			Cartridge cartridge = getCartridgeMgr().getCartridge(setId.getId());
			boolean isSystem = cartridge == null ? false : cartridge.isSystemCartridge();

			// The known system pipelines resolve only from system cartridges, so a custom
			// cartridge cannot shadow them.
			if (!isSystem && this.knownSystemPipelines.contains(pipelineName)) {
				return null;
			}
			// Outside development mode an entry is never checked for source changes; a missing
			// pipeline is loaded on demand only until the set has been loaded completely.
			boolean checkIfNeedToReload = this.developmentMode && (!isSystem || this.systemDevelopmentMode);
			boolean tryToLoadIfDoesNotExist = this.developmentMode || !pipelineSet.isLoadedCompletely();
			return pipelineSet.getPipelineSetEntry(pipelineName, tryToLoadIfDoesNotExist, checkIfNeedToReload);
		}
	}

	/**
	 * Reloads all structure and translation information for a locsl pipeline set
	 * (for all pipelines of the pipeline set). The pipeline set identifier is
	 * expected to have the local format, that means the id is a cartridge name.
	 * 
	 * @param setIdentifier
	 *            a pipeline set identifier to refer to a cartridge. If this
	 *            parameter is null, the implementation will reload all known
	 *            pipeline sets.
	 * @throws SystemException
	 *             in case of problems (e.g. in case of backend errors).
	 */
	@Override
	public void reloadPipelines(DPipelineSetIdentifier setIdentifier) throws SystemException {
		this.pipelineLookupWriteLock.lock();
		try {
			// The lookup map is cleared under the write lock, so no lookup holding the read lock
			// can see a mapping that points at a set being reloaded.
			this.pipelineLookupMap.clear();

			// Reload all pipeline sets if needed.
			if (setIdentifier == null) {
				for (PipelineSet ps : this.pipelineSets.values()) {
					// A null identifier reloads only the sets created so far; sets that have not
					// been requested yet stay unloaded.
					ps.load();
				}
			} else {
				// Reload only the specified pipeline set if it is valid.
				PipelineSet pipelineSet = getPipelineSet(setIdentifier);

				if (pipelineSet != null) {
					pipelineSet.load();

					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this,
								"PipelineMgrImpl: reloaded pipelineSet of cartridge: " + setIdentifier.getId());
					}
				}
			}
		} finally {
			this.pipelineLookupWriteLock.unlock();
		}
	}

	/**
	 * Reloads structure and translation information for a specific pipeline.
	 * 
	 * @param identifier
	 *            a identifier of the pipelines within a specific pipeline set.
	 * @throws SystemException
	 *             in case of problems (e.g. in case of backend errors).
	 */
	@Override
	public void reloadPipeline(DPipelineIdentifier identifier) throws SystemException {
		this.pipelineLookupWriteLock.lock();
		try {
			// Reload only in the specified pipeline set if it is valid.
			DPipelineSetIdentifier setIdentifier = identifier.getPipelineSetIdentifier();
			PipelineSet pipelineSet = getPipelineSet(setIdentifier);

			if (pipelineSet != null) {
				DPipeline dPipeline = null;
				String pipelineName = identifier.getPipelineName();

				// Only the named pipeline is reloaded; the lookup map is not cleared here, unlike
				// reloadPipelines.
				pipelineSet.reloadPipeline(pipelineName);
				dPipeline = pipelineSet.getPipeline(pipelineName);

				if (dPipeline == null) {
					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.logDebug("core", this,
								"PipelineMgrImpl: no pipeline " + pipelineName + " to reload" + setIdentifier);
					}
				} else if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
					Logger.logDebug("core", this,
							"PipelineMgrImpl: reloaded pipeline " + pipelineName + " of " + setIdentifier);
				}
			}
		} finally {
			this.pipelineLookupWriteLock.unlock();
		}
	}

	/**
	 * Resets the manager to the initial state.
	 * 
	 * <p>
	 * <strong>NOTE:</strong> This method should ONLY be called when the core is
	 * already shut down. Any usage elsewhere can have undefined results!
	 * </p>
	 */
	@Override
	public void reset() {
		// The lookup map is cleared together with the sets so that it holds no identifiers of sets
		// that no longer exist.
		this.pipelineSets.clear();
		this.pipeletSets.clear();
		this.pipelineLookupMap.clear();
	}

	/**
	 * Returns a loaded pipeline set object.
	 * 
	 * @param pipelineSetIdentifier
	 *            the pipeline set identifier to use for creation of load.
	 * @return a pipeline set object.
	 */
	private PipelineSet getCompletePipelineSet(DPipelineSetIdentifier pipelineSetIdentifier) {
		PipelineSet pipelineSet = getPipelineSet(pipelineSetIdentifier);

		if (null == pipelineSet) {
			return null;
		}
		// The load runs under the set's own monitor so concurrent callers do not load the same set
		// twice; in development mode every call reloads, otherwise only until the set is complete.
		synchronized (pipelineSet) {
			if (this.developmentMode || !pipelineSet.isLoadedCompletely()) {
				pipelineSet.load();
			}
		}
		return pipelineSet;
	}

	/**
	 * Returns the pipeline set for the specified identifier, creating it if
	 * needed, or null if it is not valid. This method will not load the pipeline
	 * set.
	 * 
	 * @param pipelineSetIdentifier
	 *            the pipeline set identifier to use for creation or load.
	 * @return the pipeline set for the specified identifier.
	 */
	private PipelineSet getPipelineSet(DPipelineSetIdentifier pipelineSetIdentifier) {
		PipelineSet pipelineSet = this.pipelineSets.get(pipelineSetIdentifier);

		if (pipelineSet == null) {
			// The set was not created yet
			synchronized (this.pipelineSets) {
				pipelineSet = this.pipelineSets.get(pipelineSetIdentifier);
				if (pipelineSet == null) {
					// Double-checked creation: the second get inside the monitor stops two threads
					// that both missed the first get from putting two different PipelineSet
					// objects for one identifier.
					this.pipelineSets.put(pipelineSetIdentifier, pipelineSet = new PipelineSet(pipelineSetIdentifier));
				}
			}
		}
		// A set that reports itself invalid is dropped from the map on every call, so a later call
		// with the same identifier creates and validates a fresh PipelineSet instead of returning
		// the stale one.
		if (!pipelineSet.isValid()) {
			this.pipelineSets.remove(pipelineSetIdentifier);
			return null;
		} else {
			return pipelineSet;
		}
	}

	/**
	 * Saves a pipeline and its corresponding translation information.
	 * 
	 * @param identifier
	 *            the identifier of the pipeline to save.
	 * 
	 * @throws PipelineModificationException
	 *             If pipeline or translation file couldn't be written.
	 */
	private void savePipeline(DPipelineIdentifier identifier, DPipeline pipeline)
			throws PipelineModificationException {

		// Save the structure from a clone, so that extracting the descriptions
		// does not change the original pipeline.
		DPipeline clonedPipeline = clonePipeline(pipeline);
		if (clonedPipeline == null) {
			throw new PipelineModificationException("Internal error.");
		}

		// The structure is written first, after the clone has lost all descriptions, so the
		// structure file holds no localized text.
		savePipelineStructure(identifier, clonedPipeline);

		// Save the descriptions.
		// Get all description containers organized for each the same locale id
		// from the structure. This is needed because not the descriptions as
		// self but the description containers will be saved.
		for (DDescriptionContainer description : extractDescriptionsFromPipeline(clonedPipeline)) {
			savePipelineDescriptions(identifier, description);
		}
	}

	/**
	 * Saves the specified pipeline structure.
	 * 
	 * @param identifier
	 *            the identifier of the pipeline to save.
	 * 
	 * @throws PipelineModificationException
	 *             In case of any problems.
	 */
	private void savePipelineStructure(DPipelineIdentifier identifier, DPipeline pipeline)
			throws PipelineModificationException {
		// Save the pipeline
		File pipelineFile = LoadHelper.getPipelineFile(identifier);
		if (pipelineFile == null) {
			Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
					"Couldn't find active directory while saving pipeline");

			throw new PipelineModificationException("Could not find strcture file for pipeline '" + identifier + "'.");
		} else {
			try {
				// Create the directory for new pipelines.
				pipelineFile.getParentFile().mkdirs();

				BufferedWriter fw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(pipelineFile), XML_ENCODING));
				XMLWriter xw = new XMLWriter(fw);
				xw.println(XML_HEADER_LINE);
				xw.printAsElement(pipeline, true);
				xw.flush();
				// Closing the XMLWriter before the BufferedWriter means fw.close runs on an
				// already closed stream; neither close runs if an earlier write throws.
				xw.close();
				fw.close();
			} catch (Exception e) {
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e);
				throw new PipelineModificationException(
						"Could not save structure file for pipeline '" + identifier + "'.");
			}
		}
	}

	/**
	 * Saves the specified pipeline descriptions.
	 * 
	 * @param identifier
	 *            the identifier of the pipeline to save.
	 * @param container
	 *            the container of the localized descriptions to write.
	 * @throws PipelineModificationException
	 *             In case of any problems.
	 */
	private void savePipelineDescriptions(DPipelineIdentifier identifier, DDescriptionContainer container)
			throws PipelineModificationException {
		File pipelineFile = LoadHelper.getPipelineFile(identifier);
		File containerFile = pipelineFile == null ? null
				: new File(pipelineFile.getParent(),
						identifier.getPipelineName() + "-" + container.getLocaleId() + XML_EXTENSION);

		if (containerFile == null) {
			throw new PipelineModificationException("Could not find description file '" + container.getLocaleId()
					+ "' for pipeline '" + identifier + "'.");
		} else {
			try {
				BufferedWriter fw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(containerFile), XML_ENCODING));
				XMLWriter xw = new XMLWriter(fw);
				xw.println(XML_HEADER_LINE);
				xw.printAsElement(container, true);
				xw.flush();
				xw.close();
				fw.close();
			} catch (Exception e) {
				Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e);
				throw new PipelineModificationException("Could not save description file '" + container.getLocaleId()
						+ "'for pipeline '" + identifier + "'.");
			}
		}
	}

	/**
	 * Completes all pipelet nodes of the specified pipeline.
	 * 
	 * @param pipeline
	 *            the DPipeline object with pipelet nodes to complete.
	 */
	private void completePipeletNodes(DPipeline pipeline) {
		for (Iterator<DNode> itNodes = pipeline.getNodes().iterator(); itNodes.hasNext();) {
			DNode node = itNodes.next();

			if (node instanceof DPipeletNode) {
				DPipeletNode pnode = (DPipeletNode) node;
				DPipeletSetIdentifier setId = pnode.getPipeletSetIdentifier();

				if (setId == null) {
					// Try to find the pipelet set for the pipelet.
					String pipeletName = pnode.getPipeletName();
					for (Iterator<PipeletSet> itPipeletSets = this.pipeletSets.values().iterator(); itPipeletSets
							.hasNext();) {
						PipeletSet pipeletSet = itPipeletSets.next();
						DPipelet descriptor = pipeletSet.getPipelet(pipeletName);

						if (descriptor != null) {
							setId = pipeletSet.getPipeletSetIdentifier();
							break;
						}
					}
				}

				if (setId != null) {
					pnode.setPipeletSetIdentifier(setId);
				} else {
					if (Logger.isLogScopeEnabled(LogScope.DEBUG)) {
						Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
								"PipelineMgr: couldn't determine pipelet set for pipelet node " + node.getId()
										+ " of pipeline " + pipeline.getName());
					}
				}
			}
		}
	}

	/**
	 * Extracts the descriptions from a pipeline.
	 * 
	 * @param pipeline
	 *            the DPipeline object to extract descriptions from.
	 * @return a list (organized by local id) of descriptions.
	 */
	private List<DDescriptionContainer> extractDescriptionsFromPipeline(DPipeline pipeline) {
		// Get all descriptions from the pipeline object, including all pipeline
		// parts, and organize them into a description container.
		List<DDescriptionContainer> descriptionContainers = new ArrayList<DDescriptionContainer>();

		// Extract descriptions from pipeline.
		for (DDescription pipelineDesc : pipeline.getDescriptions()) {
			putDescriptionInContainer(descriptionContainers, pipelineDesc);
		}

		// Descriptions are removed from each part right after they are copied, so the caller's
		// pipeline is changed; callers pass a clone.
		pipeline.removeAllDescriptions();

		// Extract descriptions from transitions.
		for (DTransition transition : pipeline.getTransitions()) {
			for (DDescription transitionDesc : transition.getDescriptions()) {
				putDescriptionInContainer(descriptionContainers, transitionDesc);
			}

			transition.removeAllDescriptions();
		}

		// Extract descriptions from nodes and their parameters.
		for (DNode node : pipeline.getNodes()) {
			for (DDescription nodeDesc : node.getDescriptions()) {
				putDescriptionInContainer(descriptionContainers, nodeDesc);
			}

			node.removeAllDescriptions();

			// Extract descriptions from start parameters.
			if ((node instanceof DStartNode) || (node instanceof DInteractionContinueNode)) {
				List<DStartParameter> startParams = null;

				if (node instanceof DStartNode) {
					startParams = ((DStartNode) node).getStartParameters();
				} else {
					startParams = ((DInteractionContinueNode) node).getStartParameters();
				}

				for (DStartParameter param : startParams) {
					for (DDescription desc : param.getDescriptions()) {
						putDescriptionInContainer(descriptionContainers, desc);
					}

					param.removeAllDescriptions();
				}
			}
		}

		return descriptionContainers;
	}

	/**
	 * Puts a description in a description container.
	 * 
	 * @param containers
	 *            a list of containers to gather the desc to.
	 * @param desc
	 *            a description to put to a corresponding container, that is chosen
	 *            by the corresponding locale id as determined by the description.
	 */
	private void putDescriptionInContainer(List<DDescriptionContainer> containers, DDescription desc) {
		String localeId = desc.getLocaleId();

		// Look for an exiting description container for the locale id.
		for (DDescriptionContainer container : containers) {
			// Containers are matched on the exact locale id string, so "en" and "en_US" get
			// separate containers.
			if (container.getLocaleId().equals(localeId)) {
				container.addToDescriptions(desc);
				return;
			}
		}

		// Create new description container for the locale id.
		DDescriptionContainer container = new DDescriptionContainer();
		container.setLocaleId(localeId);
		container.addToDescriptions(desc);
		containers.add(container);
	}

	/**
	 * Clones a pipeline structure in memory.
	 * 
	 * @param pipeline
	 *            the DPipeline to clone.
	 * @return the cloned DPipeline object, or null if cloning failed.
	 */
	private DPipeline clonePipeline(DPipeline pipeline) {
		DPipeline clonedPipeline = null;
		try {
			// The pipeline is deep-copied through Java serialization, so every object it reaches
			// must be Serializable; 5000 is just the starting buffer size and grows as needed.
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream(5000);
			ObjectOutputStream out = new ObjectOutputStream(byteOut);

			out.writeObject(pipeline);

			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
			clonedPipeline = (DPipeline) in.readObject();
		} catch (Exception ex) {
			Logger.log(LogScope.ERROR, "core", this,
					"core.StdInfo1", "Couldn't clone pipeline for saving: " + ex);
		}

		return clonedPipeline;
	}

	/**
	 * Filters the language files of a given pipeline name, that is files named
	 * <code>&lt;pipelineName&gt;-*.xml</code>.
	 */
	private class PipelineLocaleFilesFilter implements FilenameFilter {
		private String pipelineName = null;

		/**
		 * The only constructor.
		 * 
		 * @param pipelineName
		 *            the name of the pipeline to filter on.
		 */
		public PipelineLocaleFilesFilter(String pipelineName) {
			this.pipelineName = pipelineName;
		}

		/**
		 * Tests if a specified file should be included in a file list.
		 * 
		 * @param dir
		 *            the directory in which the file was found.
		 * @param name
		 *            the name of the file.
		 * @return <code>true</code> if and only if the name should be included in the
		 *         file list; <code>false</code> otherwise.
		 */
		@Override
		public boolean accept(File dir, String name) {
			// Names must start with pipelineName plus '-' and end in .xml; for pipeline A this
			// matches A-de.xml but not A.xml, and it also matches A-B.xml, the structure file of a
			// pipeline named A-B.
			return name.startsWith(this.pipelineName + "-") && name.endsWith(XML_EXTENSION)
					&& !name.equals(this.pipelineName + XML_EXTENSION);
		}
	}

	@Override
	public boolean loadLocalizedPipelineDescriptors() {
		return this.loadLocalizedPipelineDescriptors;
	}

	private CartridgeMgr getCartridgeMgr() {
		// The manager is looked up lazily on first use and then cached; the check is not
		// synchronized, so two threads may both look it up, and both get a manager back.
		if (this.cartridgeMgr == null) {
			this.cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
		}
		return this.cartridgeMgr;
	}

	private DomainMgr getDomainMgr() {
		if (this.domainMgr == null) {
			this.domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		}
		return this.domainMgr;
	}

}
