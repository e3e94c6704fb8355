/*
 * Upgrades pipeline definition files by reusing the exporter base class and, when postprocessing
 * is on, adding key-bindings for pipelet properties. main reads options and fills a static
 * registry that maps each pipelet name to its bindable property keys, parsed from XML descriptors
 * inside jar files. It then passes each pipeline directory to processPipelineDirectory with a
 * factory that decides whether this subclass or the plain exporter does the conversion. The
 * subclass walks the converted tree and adds a key-binding for each registered property that a
 * pipelet node does not already bind. The registry, parser and codec are shared static state, so
 * the registry must be filled before any conversion runs.
 */
package com.dralelor.tools;

import com.dralelor.beehive.core.pipeline.persist.PipelineExporter_2_0;
import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The main differences between the 1.x and 2.0 pipeline definition files are:
 * 
 * 1. Key bindings in pipeline nodes must be extended: only pipelet properties (excluding
 * properties in the "session(-readwrite)" or "config" group) are to be maintained in
 * key-bindings.  Pipelet properties in other groups are extracted from the pipelet when
 * it's loaded from jar.
 */
public class PipelineUpgrade_2_0 extends PipelineExporter_2_0 {
    
    /**
     * Element name that marks pipelet nodes in the converted tree, derived from the exporter's
     * subtype naming for DPipeletNode; postProcessTree compares each node against it.
     */
    static final String PIPELET_NODE_ELEMENT_NAME = PipelineExporter_2_0.getNodeSubtypeElementName(DPipeletNode.class);
    /**
     * Pipelet name to property keys whose group is not null, does not start with "session" and is
     * not "config". Registering the same name again replaces the earlier list, and the reset flags
     * of the setters empty it first.
     */
    static HashMap<String, ArrayList<String>> pipeletRegistry = new HashMap<String, ArrayList<String>>();
    
    // Following are only used by digestPipeletJarFile()
    static DPipeletSAXCodec dPipeletCodec = new DPipeletSAXCodec();
    /**
     * One parser reused for every descriptor; its content handler is the shared codec, whose
     * result is read after each parse.
     */
    static SAXParser dPipeletParser = new SAXParser();
    static {
        // Runs once at class load; any exception is caught and dropped, leaving the parser with
        // whatever settings were applied before it.
        try {
            dPipeletParser.reset();
            dPipeletParser.setContentHandler(dPipeletCodec);
            // Do not resolve external entities in pipelet descriptors
            dPipeletParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dPipeletParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
    }
    
    /**
     * Package-private; only PipelineUpgraderFactory creates it, and only when postprocessing is
     * on.
     */
    PipelineUpgrade_2_0(File pipelineFile, DPipeline pipeline, 
            DPipelineDesc pipelineDesc, DDescriptionContainer descriptions) {
        super(pipelineFile, pipeline, pipelineDesc, descriptions);
    }
    
    /**
     * Option flags also stop path collection, and arguments before any -pipelineDirs or
     * -pipeletJars are ignored. Example: "-pipelineDirs a b -pipeletJars x.jar -noExit" collects
     * directories a and b, jar x.jar, and returns instead of exiting.
     */
    public static void main(String[] args) {
        int status = 0;
        boolean exitOnCompletion = true;
        boolean productionUpgrade = true;
        ArrayList<File> pipelineDirectories = new ArrayList<File>();
        ArrayList<File> pipeletJarFiles = new ArrayList<File>();
        boolean collectingPipelineDirs = false;
        boolean collectingPipeletJars = false;
        for (int i = 0, numArgs = args.length; i < numArgs; ++i) {
            String arg = args[i];
            if (arg.equals("-noExit")) {
                exitOnCompletion = false;
                collectingPipeletJars = collectingPipelineDirs = false;
            }
            else if (arg.equals("-noPostprocess")) {
                productionUpgrade = false;
                collectingPipeletJars = collectingPipelineDirs = false;
            }
            else if (arg.equals("-pipelineDirs")) {
                collectingPipeletJars = false;
                collectingPipelineDirs = true;
            }
            else if (arg.equals("-pipeletJars")) {
                collectingPipeletJars = true;
                collectingPipelineDirs = false;
            }
            else if (collectingPipelineDirs) {
                File pipelineDir = new File(arg);
                if (pipelineDir.exists() && pipelineDir.isDirectory())
                    pipelineDirectories.add(pipelineDir);
                else {
                    System.out.println("Error: does not exist or is not a directory: " + pipelineDir);
                    ++status;
                }
            }
            else if (collectingPipeletJars) {
                File pipeletJar = new File(arg);
                if (pipeletJar.exists() && pipeletJar.getName().endsWith(".jar"))
                    pipeletJarFiles.add(pipeletJar);
                else {
                    System.out.println("Error: does not exist or is not a jar-file: " + pipeletJar);
                    ++status;
                }
            }
        }
        // Status counts rejected path arguments; a single rejected path skips every directory, and
        // the count becomes the exit code.
        if (status == 0) {
            // Postprocessing needs pipelet jar files to read pipelet definitions from
            productionUpgrade &= pipeletJarFiles.size() > 0;
            PipelineUpgraderFactory upgraderFactory = new PipelineUpgraderFactory(productionUpgrade);
            if (productionUpgrade) {
                // For every pipelet jar file, read the pipelet descriptors it contains
                for (int i = 0, n = pipeletJarFiles.size(); i < n; ++i) {
                    File pipeletJar = pipeletJarFiles.get(i);
                    digestPipeletJarFile(pipeletJar);
                }
            }
            for (int i = 0, n = pipelineDirectories.size(); i < n; ++i) {
                File pipelineDir = pipelineDirectories.get(i);
                // With no argument errors, the exit code is the sum of what
                // processPipelineDirectory returns for each directory.
                status += processPipelineDirectory(pipelineDir, upgraderFactory);
            }
        }
        // With -noExit, main returns normally so an embedding caller can continue.
        if (exitOnCompletion)
            System.exit(status);
    }
    
    /**
     * With reset false, the jars are merged into the existing registry, and names already present
     * are overwritten by the newer descriptor.
     */
    public static void setPipeletJarFiles(File[] pipeletJarFiles, boolean reset) {
        if (reset)
            pipeletRegistry.clear();
        for (int i = 0, n = pipeletJarFiles.length; i < n; ++i) {
            File pipeletJar = pipeletJarFiles[i];
            digestPipeletJarFile(pipeletJar);
        }
    }
    
    public static void setPipelets(DPipelet[] pipelets, boolean reset) {
        if (reset)
            pipeletRegistry.clear();
        // A null array counts as empty, though reset still clears the registry.
        int numPipelets = (pipelets == null) ? 0 : pipelets.length;
        for (int i = 0; i < numPipelets; ++i) {
            DPipelet dPipelet = pipelets[i];
            ArrayList<String> propertyNames = getPipeletPropertyNames(dPipelet);
            pipeletRegistry.put(dPipelet.getPipeletName(), propertyNames);
        }
    }
    
    /**
     * The flag only selects which exporter the factory builds; postprocessing uses whatever
     * registry setPipelets or setPipeletJarFiles filled beforehand.
     */
    public static int upgradePipelineDirectory(File pipelineDirectory, boolean upgradePipeletAliases) {
        PipelineUpgraderFactory upgraderFactory = new PipelineUpgraderFactory(upgradePipeletAliases);
        return processPipelineDirectory(pipelineDirectory, upgraderFactory);
    }
    
    static void digestPipeletJarFile(File pipeletJar) {
        // Eleven characters is the shortest name the locale test fits, so charAt(fileNameLen - 10)
        // stays at index 1 or above.
        int minLocaleFileNameLen = "x_en_US.xml".length();
        try {
            JarFile jarFile = new JarFile(pipeletJar);
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                if (jarEntry.isDirectory())
                    continue;
                String fileName = jarEntry.getName();
                if (!fileName.endsWith(".xml"))
                    continue;
                int fileNameLen = fileName.length();
                // Skip localized resource files such as "x_en_US.xml"
                if (fileNameLen >= minLocaleFileNameLen) {
                    // The test is positional: in "x_en_US.xml" (length 11) the underscores sit at
                    // 1 and 4, i.e. 10 and 7 from the end. Any name matching that pattern, such as
                    // "my_ab_cd.xml", is skipped too.
                    if ((fileName.charAt(fileNameLen - 10) == '_') && (fileName.charAt(fileNameLen - 7) == '_'))
                        continue;
                }
                DPipelet dPipelet = null;
                try {
                    // A null result is ignored below, so that entry adds nothing to the registry.
                    dPipelet = getDPipelet(jarFile, jarEntry);
                }
                catch (SAXException saxe) {
                    System.out.println("WARNING: " + pipeletJar + ": could not read pipelet descriptor " + fileName);
                    // The aborted parse leaves the shared codec mid-document, so the next
                    // descriptor gets a fresh one.
                    dPipeletCodec = new DPipeletSAXCodec();
                    dPipeletParser.setContentHandler(dPipeletCodec);
                    continue;
                }
                if (dPipelet != null) {
                    ArrayList<String> propertyNames = getPipeletPropertyNames(dPipelet);
                    pipeletRegistry.put(dPipelet.getPipeletName(), propertyNames);
                }
            }
        }
        catch (IOException ioe) {
            // An IOException ends processing of this jar only; pipelets already registered from it
            // stay in the registry.
            ioe.printStackTrace();
        }
    }
    
    /**
     * Order follows the pipelet's property enumeration and duplicate keys are kept. Example:
     * groups "session-readwrite", "config", "input" and null keep only the key of the "input"
     * property.
     */
    static ArrayList<String> getPipeletPropertyNames(DPipelet dPipelet) {
        ArrayList<String> collector = new ArrayList<String>();
        Enumeration pipeletProps = dPipelet.getProperties();
        while (pipeletProps.hasMoreElements()) {
            DPipeletProperty prop = (DPipeletProperty)pipeletProps.nextElement();
            String group = prop.getGroup();
            if (group == null)
                continue;
            if (group.startsWith("session"))
                continue;
            if (group.equals("config"))
                continue;
            collector.add(prop.getKey());
        }
        return collector;
    }
    
    /**
     * Parsing fills the shared codec, whose result is cast to DPipelet; a result of another type
     * fails that cast.
     */
    static DPipelet getDPipelet(JarFile jarFile, JarEntry pipeletDescJarEntry)
            throws IOException, SAXException {
        InputStream in = jarFile.getInputStream(pipeletDescJarEntry);
        dPipeletParser.parse(new InputSource(in));
        DPipelet result = (DPipelet)dPipeletCodec.getResult();
        return result;
    }
    
    static class PipelineUpgraderFactory extends PipelineExporterFactory {
        
        /**
         * Fixed at construction, so every pipeline this factory handles gets the same choice.
         */
        boolean doPostprocessing;
        
        PipelineUpgraderFactory(boolean doPostprocessing) {
            this.doPostprocessing = doPostprocessing;
        }
        
        public PipelineExporter_2_0 makePipelineExporter(
                File pipelineFile, DPipeline inputPipeline, 
                DPipelineDesc inputPipelineDesc, DDescriptionContainer descContainer) {
            // Most of the upgrade tasks are carried out by the super class.
            // If we're doing postprocessing, do that too
            if (doPostprocessing)
                return new PipelineUpgrade_2_0(pipelineFile, inputPipeline, inputPipelineDesc, descContainer);
            else
                return super.makePipelineExporter(pipelineFile, inputPipeline, inputPipelineDesc, descContainer);
        }
        
    } // end nested class PipelineUpgraderFactory
    
    // === Postprocessing done here:  Extended Key bindings based on pipelet definition ===
    
    public XmlWritable convertToNewFormat() {
        // Postprocessing edits the tree the base class built, and that same tree is returned.
        XmlWritable result = super.convertToNewFormat();
        postProcessTree(result);
        return result;
    }
    
    /**
     * Pre-order recursion: a pipelet node is extended before its children are visited, and the
     * recursion continues below it.
     */
    void postProcessTree(XmlWritable node) {
        if (PIPELET_NODE_ELEMENT_NAME.equals(node.getElementName()))
            postProcessPipeletNode(node);
        List<XmlWritable> children = node.getChildren();
        if (children != null) {
            Iterator<XmlWritable> iter = children.iterator();
            while (iter.hasNext()) {
                XmlWritable child = iter.next();
                postProcessTree(child);
            }
        }
    }
    
    void postProcessPipeletNode(XmlWritable pipeletNode) {
        // An unregistered name, including an absent attribute, only prints a warning and leaves
        // the node's existing bindings unchanged.
        String pipeletName = pipeletNode.getAttribute("pipelet-name");
        ArrayList<String> propNames = pipeletRegistry.get(pipeletName);
        if (propNames == null)
            System.out.println("WARNING: " + getInputPipelineFile() + ": could not find information for pipelet named " + pipeletName);
        else {
            // Keys already bound on this node are collected so that existing bindings are neither
            // duplicated nor replaced.
            HashSet<String> specifiedProperties = new HashSet<String>();
            List<XmlWritable> childNodes = pipeletNode.getChildren();
            if (childNodes == null)
                childNodes = new ArrayList<XmlWritable>();
            Iterator<XmlWritable> iter = childNodes.iterator();
            while (iter.hasNext()) {
                XmlWritable child = iter.next();
                if ("key-binding".equals(child.getElementName()))
                    specifiedProperties.add(child.getAttribute("key"));
            }
            boolean newBindingsAdded = false;
            // Example: registry keys [a, b, c] with b already bound adds two bindings, a to alias
            // a and c to alias c, each alias equal to its key.
            for (int i = 0, n = propNames.size(); i < n; ++i) {
                String propName = propNames.get(i);
                if (specifiedProperties.contains(propName))
                    continue;
                // Created with the pipelet node as its parent; there is no separate call that adds
                // it to the children.
                XmlWritable newKeyBinding = new XmlWritable("key-binding", pipeletNode);
                newKeyBinding.setAttribute("key", propName);
                newKeyBinding.setAttribute("alias", propName);
                newBindingsAdded = true;
            }
            // One message per node, however many bindings were added.
            if (newBindingsAdded)
                System.out.println(getInputPipelineFile() + ": added new key-bindings for pipelet properties in " + pipeletNode);
        }
    }
}
