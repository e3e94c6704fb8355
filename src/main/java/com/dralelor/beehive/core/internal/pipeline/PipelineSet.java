/*
 * Caches the pipeline descriptions of one cartridge, keyed by pipeline name and read lazily from
 * the XML files in that cartridge's pipeline directory. Lookups go through getPipelineSetEntry,
 * which creates a placeholder entry under the map lock. It then loads or reloads that entry under
 * the entry's own lock through PipelineSetEntry.load, which calls back into createDPipeline. Names
 * whose file could not be loaded are remembered with a timestamp, so repeated misses within the
 * check interval skip the disk. Pipelines can also be registered directly with putPipeline, and
 * load() reads every file in the directory to fill the set completely.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.pipeline.persist.PipelineExporter_2_0;
import com.dralelor.beehive.core.pipeline.persist.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainerSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PipelineSet {

    private final CartridgeMgr cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager(
            "CartridgeMgr");
    private final PipelineMgr pipelineMgr = (PipelineMgr) NamingMgr.getInstance().lookupManager("PipelineMgr");
    /**
     * Entries by pipeline name. A name may map to a placeholder whose description is still null
     * while it is being loaded, and entries whose load fails are removed.
     */
    private final Map<String, PipelineSetEntry> pipelineSetEntries = new ConcurrentHashMap<String, PipelineSetEntry>();

    /**
     * This map serves to keep track of the list of local pipelines that have not been found in the local cartridge
     * path. This allows a faster response time for calls to pipelines that does not exist in the local pipeline set.
     * The local cartridge path is inspected only once per pipeline name within the configured check interval.
     */
    private final Map<String, Long> nonExistingEntries = new ConcurrentHashMap<String, Long>();
    private final DPipelineSetIdentifier identifier;
    private boolean setLoadedCompletely = false;
    /**
     * One parser shared by every parse in this set; xmlParserHlp locks on it, so parses run one at
     * a time.
     */
    private final SAXParser aSAXParser = new SAXParser();

    /**
     * Taken from the cartridge at construction; false when the cartridge manager has no cartridge
     * for the set's id.
     */
    private boolean isSystem = false;

    private boolean debug = false;

    public PipelineSet(DPipelineSetIdentifier identifier) {
        this.identifier = identifier;
        Cartridge cartridge = cartridgeMgr.getCartridge(this.identifier.getId());
        if (cartridge != null) {
            isSystem = cartridge.isSystemCartridge();
        }
        else {
            isSystem = false;
        }

        // Sampled once at construction, so enabling DEBUG logging later does not change this set's
        // debug output.
        debug = Logger.isLogScopeEnabled(LogScope.DEBUG);
    }

    public DPipelineSetIdentifier getPipelineSetIdentifier() {
        return identifier;
    }

    public boolean isSystemPipelineSet() {
        return isSystem;
    }

    public void putPipeline(DPipeline aPipeline, DPipelineInfo pipelineInfo) throws PipelineInitializationException {
        String pipelineName = null;
        if (aPipeline == null || (pipelineName = aPipeline.getName()) == null) {
            throw new PipelineInitializationException("Invalid pipeline argument.");
        }

        if (pipelineInfo == null || pipelineInfo.getPipelineIdentifier() == null
                || pipelineInfo.getPipelineIdentifier().getPipelineSetIdentifier() == null) {
            throw new PipelineInitializationException("Invalid pipelineInfo argument.");
        }

        // Checked first without the lock as a cheap rejection, then again under it, so two
        // concurrent registrations of one name cannot both succeed.
        if (pipelineSetEntries.get(pipelineName) != null) {
            throw new PipelineInitializationException("A pipeline already exists with this name: " + pipelineName);
        }

        synchronized (pipelineSetEntries) {
            if (pipelineSetEntries.get(pipelineName) != null) {
                throw new PipelineInitializationException("A pipeline already exists with this name: " + pipelineName);
            }

            // No resource files are passed, so the entry watches no files and later reload checks
            // never replace this pipeline.
            pipelineSetEntries.put(pipelineName, new PipelineSetEntry(this, pipelineName, aPipeline, pipelineInfo, null));
        }
    }

    /**
     * Returns the entry on success. On any failure the entry is dropped from the map and null is
     * returned; a missing file is logged only at debug level, while other errors are logged as
     * errors.
     */
    private PipelineSetEntry load(PipelineSetEntry pse) {
        try {
            pse.load();

            if (debug)
                Logger.logDebug("core", this, "core.PipelineSetLoadPipeline", pse.getPipelineName());

            return pse;
        }
        catch (FileNotFoundException e) {
            pipelineSetEntries.remove(pse.getPipelineName());

            if (debug)
                Logger.logDebug("core", this, "core.PipelineSetFileNotFound", new Object[]{
                    e.getMessage(), pse.getPipelineName(), identifier
            });
        }
        catch (Exception e) {
            pipelineSetEntries.remove(pse.getPipelineName());

            Logger.logError("core", this, "ISH-CORE-1489",
                    new Object[]{pse.getPipelineName(), identifier, e.getMessage()});
        }
        return null;
    }

    /**
     * Returns the existing entry, or, when create is set, inserts an unloaded placeholder. It
     * re-checks under the map lock so concurrent callers share one entry; nothing is loaded here.
     */
    private PipelineSetEntry getPipelineSetEntry(String aName, boolean create) {
        PipelineSetEntry pse = pipelineSetEntries.get(aName);
        if (null == pse) {
            if (!create) {
                return null;
            }
            synchronized (pipelineSetEntries) {
                pse = pipelineSetEntries.get(aName);
                if (null == pse) {
                    pipelineSetEntries.put(aName, pse = new PipelineSetEntry(this, aName));
                }
            }
        }
        return pse;
    }

    public PipelineSetEntry getPipelineSetEntry(String aName, boolean load, boolean checkForReload) {
        PipelineSetEntry pse = pipelineSetEntries.get(aName);
        if (null == pse) {
            if (!load) {
                return null;
            }

            // Negative cache: with an interval of 60 seconds and a miss recorded at time T, any
            // lookup before T + 60000 ms returns null without touching the disk.
            Long lastCheckTime = nonExistingEntries.get(aName);
            if (lastCheckTime != null
                    && (lastCheckTime + ((long) PipelineMgrImpl.PipelineSetEntryCheckInterval * 1000) > System
                            .currentTimeMillis())) {
                return null;
            }

            // The placeholder is inserted under the map lock so that concurrent first lookups of a
            // name share one entry and load it once.
            synchronized (pipelineSetEntries) {
                pse = pipelineSetEntries.get(aName);
                if (pse == null) {
                    pipelineSetEntries.put(aName, pse = new PipelineSetEntry(this, aName));
                }
            }
        }

        // Locking the entry lets one thread load it while others wait, then find it loaded and
        // return it; lookups of other names are not blocked.
        synchronized (pse) {
            // With checkForReload false, a loaded entry is returned as it is, without looking at
            // its files.
            if (!pse.isLoaded() || (checkForReload && pse.shouldReload())) {
                if (debug) {
                    Logger.logDebug("core", this, "core.PipelineSetReloadPipeline", new Object[]{
                            aName, identifier
                    });
                }
                pse = load(pse);
                if (pse == null) {
                    // Recorded so that further lookups of this name within the interval are
                    // answered from nonExistingEntries.
                    nonExistingEntries.put(aName, new Long(System.currentTimeMillis()));
                }
                else {
                    nonExistingEntries.remove(aName);
                }
            }
        }

        return pse;
    }

    public void reloadPipeline(String aName) {
        // Loads unconditionally, creating the entry if it is absent; a failed load removes the
        // entry but, unlike a lookup, does not record the name as missing.
        load(getPipelineSetEntry(aName, true));
    }

    public DPipeline getPipeline(String aName) {
        // Reads the map only and never loads; a placeholder still being loaded yields null, just
        // like an unknown name.
        PipelineSetEntry entry = pipelineSetEntries.get(aName);
        if (entry != null) {
            return entry.getDPipeline();
        }
        return null;
    }

    public DPipelineInfo getPipelineInfo(String aName) {
        PipelineSetEntry entry = pipelineSetEntries.get(aName);
        if (entry != null) {
            return entry.getDPipelineInfo();
        }
        return null;
    }

    public DPipeline removePipeline(String aName) {
        PipelineSetEntry entry = pipelineSetEntries.get(aName);
        if (entry != null) {
            DPipeline dPipeline = entry.getDPipeline();
            pipelineSetEntries.remove(aName);
            return dPipeline;
        }
        return null;
    }

    public Collection<DPipelineInfo> getPipelineInfos() {
        // Snapshot of the current entries in no particular order; an entry still being loaded
        // contributes a null info.
        ArrayList<DPipelineInfo> pipelineInfos = new ArrayList<DPipelineInfo>();
        for (PipelineSetEntry entry : pipelineSetEntries.values()) {
            pipelineInfos.add(entry.getDPipelineInfo());
        }
        return pipelineInfos;
    }

    /**
     * @return true, if pipeline set is valid
     */
    public boolean isValid() {
        String pipelineSource = identifier.getId();
        // The set stays valid only while the cartridge manager still returns a cartridge for this
        // set's id.
        return cartridgeMgr.getCartridge(pipelineSource) != null;
    }

    public void load() {
        if (debug)
            Logger.logDebug("core", this, "core.PipelineSetLoad", identifier);

        // Entries that fail to load are dropped, but the set is still marked complete afterwards.
        // Every file there is now is read, also one whose name a lookup missed before.
        nonExistingEntries.clear();
        // Each name goes through the normal lookup with reload checking, so entries already loaded
        // are read again only when their own reload check asks for it.
        for (String pipelineName : getPipelineNames(identifier)) {
            getPipelineSetEntry(pipelineName, true, true);
        }
        this.setLoadedCompletely = true;
    }

    private static List<String> getPipelineNames(DPipelineSetIdentifier setId) {
        List<String> pipelineList = new ArrayList<String>();
        String pipelineSource = setId.getId();
        String pipelineDirectory = FileUtils.getCartridgePipelineDirectory(pipelineSource);
        // Returns an empty list when the cartridge has no pipeline directory, or when listFiles
        // returns null because the path is not a readable directory.
        if (pipelineDirectory == null)
            return pipelineList;

        File root = new File(pipelineDirectory);
        File[] xmlFiles = root.listFiles(new FilenameFilter() {
            public boolean accept(File directory, String name) {
                return name.endsWith(".xml");
            }
        });
        if (xmlFiles == null)
            return pipelineList;

        for (int i = 0; i < xmlFiles.length; i++) {
            String pipelineName = xmlFiles[i].getName();
            // cut off ".xml"
            pipelineName = pipelineName.substring(0, pipelineName.length() - 4);
            // Names containing '-' are the per-locale description files, so "Cart.xml" gives
            // "Cart" while "Cart-de.xml" is skipped.
            if (pipelineName.indexOf('-') < 0)
                pipelineList.add(pipelineName);
        }
        return pipelineList;
    }

    public boolean isLoadedCompletely() {
        return this.setLoadedCompletely;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[PipelineSet]\n");
        for (PipelineSetEntry pse : pipelineSetEntries.values()) {
            buffer.append(pse.getDPipeline().toString());
        }
        if (!pipelineSetEntries.isEmpty()) {
            buffer.append('\n');
        }
        return buffer.toString();
    }

    /**
     * Identifier built from the name and this set's identifier; PipelineSetEntry.load uses it as
     * well, so both sides address the same file.
     */
    DPipelineIdentifier createPipelineId(String name) {
        DPipelineIdentifier pipelineId = new DPipelineIdentifier();
        pipelineId.setPipelineName(name);
        pipelineId.setPipelineSetIdentifier(identifier);
        return pipelineId;
    }

    /**
     * Files read successfully are appended to resources, which the caller passes to the entry so
     * it can watch them for changes. A FileNotFoundException is rethrown unchanged so that
     * load(PipelineSetEntry) can tell a missing file from a broken one; other I/O and SAX errors
     * are wrapped.
     */
    DPipeline createDPipeline(String name, List<File> resources) throws PipelineLoadException, FileNotFoundException {
        DPipelineIdentifier pipelineId = createPipelineId(name);
        File pipelineFile = LoadHelper.getPipelineFile(pipelineId);

        // When no file can be located for the identifier, this is reported as a load error rather
        // than as a missing file, so it is logged as an error.
        if (pipelineFile == null)
            throw new PipelineLoadException("Unable to locate pipeline file for " + pipelineId);

        try {
            DPipeline dPipeline = loadDPipeline(pipelineFile, name);
            resources.add(pipelineFile);
            // Localized descriptions are merged only when the pipeline manager asks for them;
            // their files then join the watched resources.
            if (pipelineMgr.loadLocalizedPipelineDescriptors()) {
                dPipeline = LoadHelper.mergeDescriptionsToPipeline(dPipeline,
                        getLocalizedDescriptors(pipelineId, resources));
            }
            return dPipeline;
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (IOException e) {
            throw new PipelineLoadException(e);
        }
        catch (SAXException e) {
            throw new PipelineLoadException(e);
        }
    }

    private Collection<DDescriptionContainer> getLocalizedDescriptors(DPipelineIdentifier pipelineId,
            Collection<File> resources) {
        List<DDescriptionContainer> containers = new ArrayList<DDescriptionContainer>();
        File pipelineFile = LoadHelper.getPipelineFile(pipelineId);
        Iterator<LocaleInformation> locales = ((LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr"))
                .createLocaleIterator();

        // One file per locale beside the pipeline file, "<pipeline name>-<locale id>.xml", as the
        // pipeline manager saves them; a locale without a file is skipped.
        while (pipelineFile != null && locales.hasNext()) {
            File pipelineDescFile = new File(pipelineFile.getParentFile(), pipelineId.getPipelineName() + "-"
                    + locales.next().getLocaleID() + LoadHelper.XML_EXTENSION);
            try {
                // A missing locale file is skipped silently. Any other failure is logged and the
                // next locale is tried, so one bad file does not stop the rest.
                DDescriptionContainer container = loadDDescriptionContainer(pipelineDescFile,
                        pipelineId.getPipelineName());
                if (container != null) {
                    containers.add(container);
                    resources.add(pipelineDescFile);
                }
            }
            catch (FileNotFoundException e) {
                // descriptors are optional, that means we should not fail
                // here
            }
            catch (Exception e) {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-923", e);
            }
        }
        return containers;
    }

    private DPipeline loadDPipeline(File f, String aClassName) throws SAXException, IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        try {
            // Reading the version consumes the stream, so the stream is closed and the file
            // reopened before the actual parse.
            String version = PipelineExporter_2_0.getPipelineVersion(is);
            IOUtils.closeQuietly(is);
            is = new BufferedInputStream(new FileInputStream(f));
            // Version 2.0 goes to the dedicated importer. Any other version falls through, after
            // the reopened stream is closed in finally, to the SAX codec, which opens the file
            // once more.
            if ("2.0".equals(version)) {
                return PipelineImporter_2_0.readPipeline(is, f.getPath());
            }
        }
        finally {
            IOUtils.closeQuietly(is);
        }
        return (DPipeline) xmlParserHlp(f, new DPipelineSAXCodec());
    }

    private DDescriptionContainer loadDDescriptionContainer(File f, String aClassName) throws SAXException,
            IOException {
        return (DDescriptionContainer) xmlParserHlp(f, new DDescriptionContainerSAXCodec());
    }

    private Object xmlParserHlp(File f, SAXCodec codec) throws SAXException, IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        try {
            synchronized (aSAXParser) {
                // reset clears state left from the previous parse before the new codec is
                // attached; the lock covers the whole sequence because the parser is shared.
                aSAXParser.reset();
                aSAXParser.setContentHandler(codec);
                aSAXParser.parse(new InputSource(is));
            }
            // Read outside the lock; each call has its own codec, so another parse cannot change
            // this result.
            return codec.getResult();
        }
        finally {
            IOUtils.closeQuietly(is);
        }
    }
}
