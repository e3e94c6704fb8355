package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainerSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

/**
 * This class is part of the pipeline management for the core manager.
 * It is responsible for the loading and managing of pipelet descriptor files
 * and the underlying pipelet classes.
 *
 */
public class PipeletSet {

	/**
	 * All callers of {@link PipeletSet} must pass a well-formed identifier
	 * for the pipelet set.  This identifier must match one of the cartridge
	 * ids in which pipelette sets are installed.
	 */
	private final DPipeletSetIdentifier identifier;

	/**
	 * The extension of the an XML file.
	 */
	private static final String XML_EXTENSION = ".xml";

	/**
	 * This is the map that holds the descriptor definitions for the loaded
	 * pipelets.
	 * The key to this map will be the pipelet name.
	 * The <code>PipeletSetEntry</code> associated with this key
	 * contains a <code>DPipelet</code> descriptor that was loaded from the XML
	 * descriptor file of the pipelet.
	 */
	private final Map<String, PipeletSetEntry> pipeletSetEntries = new ConcurrentHashMap<String, PipeletSetEntry>();

	/**
	 * This is map that holds pipelet classes which were mentioned
	 * in the pipelet descriptors.
	 * The key to this map will be the Java class name of the pipelet.
	 * The value associated with this key is the pipelet name as defined
	 * in its pipelet descriptor file.
	 */
	private final Map<String, String> pipelets = new ConcurrentHashMap<String, String>();

	/**
	 * Map of the resource names of loaded pipelets to their pipelet names.
	 */
	private final Map<String, String> pipeletResourceNameMap = new ConcurrentHashMap<String, String>();

	/**
	 * The resource names of all pipelets stored in a list.
	 */
	private final List<String> pipeletResourceNames = new CopyOnWriteArrayList<String>();

	/**
	 * Maps the guess about a pipelet's name (last part of its resource name)
	 * to its resource. When a pipelet is requested the name is checked against
	 * this map and if present the resource can be retrieved.
	 */ 
	private final Map<String, String> pipeletNameGuessMap = new ConcurrentHashMap<String, String>();

	/**
	 * Flag that  states whether this pipelet set is used in a
	 * system cartridge or not.
	 */
	private final boolean isSystem;

	/**
	 * Tells whether {@link #load()} has been completed.
	 */
	private volatile boolean loadedCompletely = false;

	/**
	 * Indicates whether the dynamic java loading feature
	 * is enabled or disabled.
	 */
	private final boolean loadDynamicPipelets;

	/**
	 * The SAX parser object used for loading the XML descriptor
	 * information within each installed pipelet class instance.
	 */
	private SAXParser aSAXParser = null;

	/**
	 * Creates a new <code>PipeletSet</code> instance, which is identified by
	 * the cartridge name given.
	 *
	 * @param identifier
	 *            {@link DPipeletSetIdentifier} for the pipelet set
	 * @param pipeletResourceNames
	 *            resource names of the pipeletdefinitions to be loaded.
	 */
	public PipeletSet(DPipeletSetIdentifier identifier,
		      Collection<String> pipeletResourceNames) {

    // Cartridge lookup and the system flag use this identifier's id; a cartridge that cannot be
    // found counts as non-system.
    this.identifier = identifier;

		// read the environment setting once and keep it as a boolean.
		this.loadDynamicPipelets = Boolean.valueOf(ServerEnvironment.getInstance()
				.getProperty("dralelor.cartridges.dynamic.java",
						"false"));

		Logger.logDebug("core", this,
				"PipeletSet: load dynamic pipelets set to "
				+ this.loadDynamicPipelets);


		// Duplicate resource names are skipped, so the first occurrence fixes both the list order
		// and the name guess.
		final Iterator iterator = pipeletResourceNames.iterator();
		String aPipeletClassName = "";
		while (iterator.hasNext()) {
			aPipeletClassName = (String) iterator.next();
			if (!this.pipeletResourceNames.contains(aPipeletClassName)) {
				this.pipeletResourceNames.add(aPipeletClassName);
				int idx = 0;

				// determine the last index of "."
				idx = aPipeletClassName.lastIndexOf(".");
				// and extract the guessed name.
				final String guessPipeletName = aPipeletClassName.substring(idx + 1, aPipeletClassName.length());
				this.pipeletNameGuessMap.put(guessPipeletName, aPipeletClassName);
			}
		}

		final Cartridge cartridge = getCartridgeMgr().getCartridge(this.identifier.getId());
		if(cartridge != null) {
			isSystem = cartridge.isSystemCartridge();
  		} else {
  		  isSystem = false;
  		}
	}


	/**
	 * Indicates whether this pipelet set belongs to a system cartridge.
	 *
	 * @return  <code>true</code> if the cartridge is a system cartridge,
	 *          <code>false</code> otherwise.		
	 */
	public boolean isSystemPipeletSet() {
		return this.isSystem;
	}

  /**
   * Returns the id of this pipeletset.
   *
   * @return id of this pipeletset
   */
  public DPipeletSetIdentifier getPipeletSetIdentifier() {
    return this.identifier;
  }

	/**
	 * If you only need the pipelet descriptor, use this method.
	 *
	 * @param aPipeletName
	 *            the name of the pipelet to be retrieved
	 * @return <code>DPipelet</code> object or <code>null</code>
	 */
	public DPipelet getPipelet(final String aPipeletName) {
		final PipeletSetEntry setEntry = this.pipeletSetEntries.get(aPipeletName);
		return setEntry == null ? null : setEntry.getDPipelet();
	}

	/**
	 * Get PipeletSetEntry for a pipelet
	 * @param aPipeletName Name of the pipelet
	 * @return PipeletSetEntry
	 */
	public PipeletSetEntry getPipeletSetEntry(final String aPipeletName) {
		return this.pipeletSetEntries.get(aPipeletName);
	}

	/**
	 * Gets the names of all pipelets available.
	 *
	 * @return a collection of strings containing all pipelet names
	 */
	public Collection<String> getPipeletNames() {
		return this.pipeletSetEntries.keySet();
	}

	/**
	 * Gets the class names of all pipelets available.
	 *
	 * @return a collection of strings containing all pipelet class names
	 */
	public Collection<String> getClassNames() {
		return this.pipelets.keySet();
	}

	/**
	 * Checks whether a pipelet with the given class name is loaded.
	 *
	 * @param className the Java class name of the pipelet
	 * @return <code>true</code> if the pipelet class is contained in this set
	 */
	public boolean containsPipeletClass(final String className) {
		return this.pipelets.containsKey(className);
	}

    /**
     * Loads the pipelet descriptors for all classes names returned by the cartridge's 
     * getPipeletClassNames method. 
     * If the corresponding cartridge is not found, the already known resource names are loaded.
     *
     */
    public synchronized void load() {
        final Cartridge cartridge = getCartridgeMgr().getCartridge(this.identifier.getId());
        if (cartridge != null) {
            // A cartridge that is found replaces the constructor's list; if the cartridge is
            // missing, the names given at construction are loaded instead.
            this.pipeletResourceNames.clear();
            this.pipeletResourceNames.addAll(cartridge.getPipeletClassNames());
        }
        this.loadFromList(this.pipeletResourceNames);
        // Set only after loadFromList returns. Because the field is volatile, isLoadedCompletely
        // reports false while a load is still in progress.
        this.loadedCompletely = true;            
    }

    /**
     * Determines if the load() method was completed. If the method is still running this method returns false.
     * 
     * @return true if the load() method was completed
     */
    protected boolean isLoadedCompletely() {
        return this.loadedCompletely;
    }

	/**
	 * loads pipelets from list of pipelet resource names.
	 *
	 * @param dPipeletResourceNames
	 *            the collection of resourcenames of pipelets to be loaded
	 */
	public synchronized void loadFromList(final List<String> dPipeletResourceNames) {
		final Iterator<String> it = dPipeletResourceNames.iterator();
		String pipelet;
		String mappedPipelet;
		PipeletSetEntry setEntry;

		while (it.hasNext()) {
			pipelet = it.next();

			// Check if this pipelet is referenced within pipeletResourceNameMap
			// to determine if it really has been loaded yet or not.
			// To be able to detect changes, we have to load it again in case
			// its resource file content changed.
			mappedPipelet = pipeletResourceNameMap.get(pipelet);
			// A pipelet already mapped is skipped unless its entry asks for a reload; an unmapped
			// or reloadable pipelet is parsed again.
			if (mappedPipelet != null) {
				setEntry = pipeletSetEntries.get(mappedPipelet);
				if (setEntry != null && !setEntry.shouldReload()) {
					continue;
				}

				loadPipelet(pipelet);

			} else {
				loadPipelet(pipelet);
			}
		}
	}

	/**
	 * Loads a pipelet.
	 *
	 * @param dPipeletResourceName
	 *            the resource name (loadClass Argument) of the pipelet to be loaded
	 */
	public synchronized void loadPipelet(final String dPipeletResourceName) {

		// A dotted class name becomes a resource path, for example "a.b.Foo" becomes "a/b/Foo", to
		// which ".xml" is appended.
		final String dPipeletFileName = dPipeletResourceName.replace('.', '/');
		final ClassLoader loader = getClass().getClassLoader();
		final List<File> files = new ArrayList<File>();

		// Try to find the pipelet descriptor file as a XML resource.
		URL url = loader.getResource(dPipeletFileName + XML_EXTENSION);
		final URL resourceURL = url;
		DPipelet descriptor = null;
		if (url != null) {
			// check if the descriptor resource points to a regular file URL
			// or if it is located in a jar or zip file.
			if (url.toString().startsWith("file")) {
				final File file = new File(url.getFile());
				if (file.exists()) {
					files.add(file);
				}
			}
			// otherwise add the base jar or zip file which contains the descriptor resource.
			else {
				// For a jar URL the path part looks like "file:/x/lib.jar!/a/b/Foo.xml". Cutting
				// two characters before the resource path removes "!/", and then the "file:/"
				// prefix is removed, leaving the archive path that is tracked for changes.
				String fileName = url.getFile();
				final int idx = fileName.indexOf(dPipeletFileName);
				if (idx > 1) {
					fileName = fileName.substring(0, idx - 2);
				}
				if (fileName.startsWith("file:/")) {
					fileName = fileName.substring(6, fileName.length());
				}
				final File file = new File(fileName);
				if (LoadHelper.isZipOrJarArchive(file)) {
					files.add(file);
				}
			}
		}
		// The stream is opened with a second lookup through the same class loader, separate from
		// the URL above.
		InputStream in = loader.getResourceAsStream(dPipeletFileName + XML_EXTENSION);

		// Parse the XML and build the pipelet descriptor object.
		if (in != null) {
			try {
				descriptor = loadDPipelet(getSAXParser(), in, dPipeletResourceName);
				in.close();
			} catch (final Exception ex) {
				try {
					in.close();
				} catch (final Exception e) {
					/* empty */
				}
				Logger.log(LogScope.ERROR, "core", this,
						"core.StdInfo1",
						"Error while loading pipelet descriptor for class: "
						+ dPipeletResourceName);
				Logger.log(LogScope.ERROR, "core", this,
						"core.StdInfo1", ex);
			}
		}
		// delete references of previously installed pipelets
		// whose descriptor can no longer be found
		else {
			// When the descriptor resource has disappeared, all three maps drop the pipelet so
			// that it can no longer be resolved.
			if (pipeletResourceNameMap.containsKey(dPipeletResourceName)) {
				final String pipeletName = pipeletResourceNameMap.get(dPipeletResourceName);
				final PipeletSetEntry setEntry = pipeletSetEntries.get(pipeletName);
				if (setEntry != null) {
					// pipelet descriptor resource no longer exists, so
					// resource is no longer available -> remove!
					Logger.logDebug("core", this, "unloading pipelet " + pipeletName);

					final String className = setEntry.getDPipelet().getPipeletClass();
					pipelets.remove(className);
					pipeletSetEntries.remove(pipeletName);
					pipeletResourceNameMap.remove(dPipeletResourceName);
				}
			}
		}

		// A parse failure also ends up here, so a previously loaded entry for this resource is
		// kept unchanged.
		if (descriptor == null) {
			Logger.log(LogScope.ERROR, "core", this,
					"core.StdInfo1",
					"no pipelet descriptor found for: "
					+ dPipeletResourceName);
			return;
		}

		// only load corresponding pipelet localization descriptors if switched on
		// in pipeline manager configuration
		final PipelineMgr pMgr = (PipelineMgr) NamingMgr.getInstance().lookupManager("PipelineMgr");
		if (pMgr.loadLocalizedPipelineDescriptors()) {
			// Try to read and merge supported locales.
			final Iterator<LocaleInformation> locales = getLocaleMgr().createLocaleIterator();
			final List<DDescriptionContainer> descriptionContainers = new ArrayList<DDescriptionContainer>();
			String localeId;
			while (locales.hasNext()) {
				try {
					localeId = locales.next().getLocaleID();
					// Both url and in are cleared at the start of each locale so that the error
					// log and the close call refer only to the current locale.
					url = null;
					url = loader.getResource(dPipeletFileName + "_" + localeId + XML_EXTENSION);
					in = null;
					// only consider this file as part of the jar file if pipelet descriptor
					// has a file URL i.e. is not contained in its own jar/zip file.
					if (url != null) {
						if (url.toString().startsWith("file")) {
							final File file = new File(url.getFile());
							if (file.exists()) {
								files.add(file);
							}
						}
						in = url.openStream();
					}

					if (in != null) {
						final DDescriptionContainer dc = loadDDescriptionContainer(getSAXParser(), in, dPipeletResourceName);
						descriptionContainers.add(dc);
						in.close();
					}
				} catch (final Exception e) {
					try {
						if (in != null) {
							in.close();
						}
					} catch (final Exception ex) {
						/* empty */
					}
					Logger.log(LogScope.ERROR,
							"core",
							this,
							"core.StdInfo1",
							"Error while loading pipelet localization file from "
							+ url);
					Logger.log(LogScope.ERROR,
							"core",
							this,
							"core.StdInfo1",
							e);
				}
			}

			// Locales whose file is missing or unreadable are left out; the merge gets only the
			// containers that parsed.
			LoadHelper.mergeDescriptionsToPipelet(descriptor, descriptionContainers);
		}

		Logger.logDebug("core", this,
				"loaded Pipelet: " + descriptor.getPipeletName());

		// All three maps are keyed or valued by the pipelet name from the descriptor, so two
		// resources declaring the same name overwrite each other.
		pipeletSetEntries.put(descriptor.getPipeletName(), new PipeletSetEntry(this, descriptor, files, dPipeletResourceName, resourceURL));
		this.pipelets.put(descriptor.getPipeletClass(),
				descriptor.getPipeletName());
		pipeletResourceNameMap.put(dPipeletResourceName, descriptor.getPipeletName());
	}

	/**
	 * Loads the pipelet descriptor.
	 */
	private synchronized DPipelet loadDPipelet(
			final SAXParser aParser, final InputStream in, final String aClassName) {

		DPipelet descriptor = null;
		if (in != null) {
			try {
				final DPipeletSAXCodec codec = new DPipeletSAXCodec();
				// One parser is shared across every load, so it is reset before each parse and is
				// used only inside synchronized methods.
				aParser.reset();
				aParser.setContentHandler(codec);
				aParser.parse(new InputSource(in));
				// The stream is closed by the caller on success and here on failure, so on a parse
				// error close can run twice.
				descriptor = (DPipelet) codec.getResult();
			} catch (final Exception ex) {
				try {
					in.close();
				} catch (final Exception e) {
					/* empty */
				}
				Logger.log(LogScope.ERROR, "core", this,
						"ISH-CORE-912",
						"Error while loading pipelet: " + aClassName
						+ XML_EXTENSION);
				Logger.log(LogScope.ERROR, "core", this,
						"ISH-CORE-913", ex);

			}
		}
		if (descriptor == null) {
			Logger.log(LogScope.ERROR, "core", this,
					"ISH-CORE-2340", aClassName);
		}
		return descriptor;

	}

	/**
	 * Loads a localized pipelet description container.
	 */
	private synchronized DDescriptionContainer loadDDescriptionContainer(
			SAXParser aParser,
			InputStream in,
			String aClassName) {

		DDescriptionContainer container = null;
		if (in != null) {
			try {
				DDescriptionContainerSAXCodec codec = new DDescriptionContainerSAXCodec();
				aParser.reset();
				aParser.setContentHandler(codec);
				aParser.parse(new InputSource(in));
				container = (DDescriptionContainer) codec.getResult();
			} catch (final Exception ex) {
				try {
					in.close();
				} catch (final Exception e) {/* empty */
				}
				Logger.log(LogScope.ERROR, "core", this,
						"ISH-CORE-912",
						"Error while loading pipelet descriptor of: "
						+ aClassName + XML_EXTENSION);
				Logger.log(LogScope.ERROR, "core", this,
						"ISH-CORE-913", ex);
			}
		}
		if (container == null) {
			Logger.log(LogScope.ERROR, "core", this,
					"ISH-CORE-2341", aClassName);
		}
		return container;
	}

	/**
	 * Looks up the resource name guessed for a given pipelet name.
	 *
	 * @param aPipeletName
	 *            the name to check.
	 * @return the guessed resource name, there is no garantee that the pipelet will be
	 *         available; otherwise <code>null</code>.
	 */
	public String getPipeletResourceNameGuess(final String aPipeletName) {
		return this.pipeletNameGuessMap.get(aPipeletName);
	}

	/**
	 * Helper method to get a reference to the cartridge manager instance.
	 *
	 * @return a reference to the cartridge manager instance.
	 */
	private CartridgeMgr getCartridgeMgr() {
		return (CartridgeMgr) NamingMgr.getInstance().lookupManager(
				"CartridgeMgr");
	}

	/**
	 * Helper method to get a reference to the locale manager instance.
	 *
	 * @return a reference to the locale manager instance.
	 */
	private LocaleMgr getLocaleMgr() {
		return (LocaleMgr) NamingMgr.getInstance().lookupManager(
				"LocaleMgr");
    }
    
    /**
     * Returns an instance of the SAX parser. 
     * If not initialized yet does the initialization.
     *
     * @return a parser instance.
     */
    private synchronized SAXParser getSAXParser() {
        // The parser is created lazily once per set. External general and parameter entities are
        // turned off before its first use; if the features are unsupported, parsing continues
        // without them.
        if(this.aSAXParser == null) {
            this.aSAXParser = new SAXParser();
            // do not resolve external entities
            try {
                this.aSAXParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                this.aSAXParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final Exception e) {
                /* features not supported by the parser */
            }
        }
        return this.aSAXParser;
    }
}
