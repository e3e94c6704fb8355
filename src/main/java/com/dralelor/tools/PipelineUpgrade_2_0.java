/*
 * Converts pipeline files to the 2.0 format and can optionally post-process each converted tree to
 * add missing key-binding elements for pipelet properties. The property keys for each pipelet come
 * from XML descriptors inside jar files, or from DPipelet arrays, and are kept in a static
 * registry keyed by pipelet name. Post-processing reads that registry, so it must be filled before
 * any directory is processed. main reads the command-line flags, digests the jars, then hands each
 * directory to a factory that picks either this upgrader or the plain exporter. Every descriptor
 * parse shares one static parser and codec.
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
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PipelineUpgrade_2_0 extends PipelineExporter_2_0 {

    /**
     * Computed once from the DPipeletNode class and compared against each element name in the
     * converted tree to find pipelet nodes.
     */
    static final String PIPELET_NODE_ELEMENT_NAME = getNodeSubtypeElementName(DPipeletNode.class);

    /**
     * Maps a pipelet name to its bindable property keys. A later put under the same name replaces
     * the earlier list, and main never clears the map.
     */
    static Map<String, List<String>> pipeletRegistry = new HashMap<String, List<String>>();

    /**
     * The codec keeps the result of the most recent parse, and getDPipelet reads it right after
     * parsing.
     */
    static DPipeletSAXCodec dPipeletCodec = new DPipeletSAXCodec();
    static SAXParser dPipeletParser = new SAXParser();
    static {
        // Any setup failure is swallowed, and the parser is then used with whatever settings it
        // ended up with.
        try {
            dPipeletParser.reset();
            dPipeletParser.setContentHandler(dPipeletCodec);
            // pipelet descriptors need no external entities
            dPipeletParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dPipeletParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e) {
            // ignore
        }
    }
    
    PipelineUpgrade_2_0(File pipelineFile, DPipeline pipeline, 
            DPipelineDesc pipelineDesc, DDescriptionContainer descriptions) 
    {
        super(pipelineFile, pipeline, pipelineDesc, descriptions);
    }
    
    
    
    /**
     * status first counts invalid path arguments, then adds each directory's result, and becomes
     * the process exit code; for example, two bad paths give exit code 2.
     */
    public static void main(String[] args) {
        int status = 0;

        boolean noExit = false;
        boolean doPostprocess = true;

        ArrayList<File> pipelineDirectories = new ArrayList<File>();
        ArrayList<File> pipeletJarFiles     = new ArrayList<File>();
        
        boolean collectingPipelineDirs = false;
        boolean collectingPipeletJars  = false;
        
        int numArgs = args.length;
        // A path belongs to whichever of -pipelineDirs or -pipeletJars came last. Paths given
        // before either flag, or after -noExit or -noPostprocess, match no branch and are dropped
        // without a message.
        for (int i=0; i<numArgs; i++) {
            String arg = args[i];
            
            if (arg.equals("-noExit")) {
                noExit = true;
                collectingPipeletJars = false;
                collectingPipelineDirs = false;
            }

            else if (arg.equals("-noPostprocess")) {
                doPostprocess = false;
                collectingPipeletJars = false;
                collectingPipelineDirs = false;
            }

            else if (arg.equals("-pipelineDirs")) {
                collectingPipelineDirs = true;
                collectingPipeletJars = false;
            }
            
            else if (arg.equals("-pipeletJars")) {
                collectingPipeletJars = true;
                collectingPipelineDirs = false;
            }
            
            else if (collectingPipelineDirs) {
                File pipelineDir = new File(arg);
                if (pipelineDir.exists() && pipelineDir.isDirectory()) {
                    pipelineDirectories.add(pipelineDir);
                }
                else {
                    System.out.println("Error: does not exist or is not a directory: " + pipelineDir);
                    status++;
                }
            }
            
            else if (collectingPipeletJars) {
                File pipeletJar = new File(arg);
                // Only existence and the .jar suffix are checked, not whether this is a regular
                // file.
                if (pipeletJar.exists() && pipeletJar.getName().endsWith(".jar")) {
                    pipeletJarFiles.add(pipeletJar);
                }
                else {
                    System.out.println("Error: does not exist or is not a jar-file: " + pipeletJar);
                    status++;
                }
            }
        } // for each arg

        
        // A single invalid argument skips all processing.
        if (status == 0) {
            // With no jars the registry would stay empty, so post-processing is turned off and the
            // factory returns plain exporters.
            doPostprocess &= pipeletJarFiles.size() > 0;
            
            PipelineUpgraderFactory upgraderFactory = new PipelineUpgraderFactory(doPostprocess);

            // Jars are digested before any directory so the registry is complete when pipelet
            // nodes are looked up.
            if (doPostprocess) {
                int n = pipeletJarFiles.size();
                for (int i=0; i<n; i++) {
                    digestPipeletJarFile(pipeletJarFiles.get(i));
                }
            }
            
            int n = pipelineDirectories.size();
            for (int i=0; i<n; i++) {
                File pipelineDir = pipelineDirectories.get(i);
                status += processPipelineDirectory(pipelineDir, upgraderFactory);
            }
        }
        
        // Without -noExit the JVM terminates here with status as its code.
        if (!noExit) {
            System.exit(status);
        }
    }
    
    
    @Deprecated
    public static void setPipeletJarFiles(File[] pipeletJarFiles, boolean reset) {
        if (reset) {
            pipeletRegistry.clear();
        }
        int n = pipeletJarFiles.length;
        for (int i=0; i<n; i++) {
            File pipeletJar = pipeletJarFiles[i];
            
            digestPipeletJarFile(pipeletJar);
        }
    }


    public static void setPipelets(DPipelet[] pipelets, boolean reset) {
        if (reset) {
            pipeletRegistry.clear();
        }
        // A null array adds nothing but still clears the registry when reset is set.
        int numPipelets = pipelets == null ? 0 : pipelets.length;
        for (int i=0; i<numPipelets; i++) {
            DPipelet dPipelet = pipelets[i];
    
            List<String> propertyNames = getPipeletPropertyNames(dPipelet);       
            pipeletRegistry.put(dPipelet.getPipeletName(), propertyNames);
        }
    }

    /**
     * With upgradePipeletAliases true, every pipelet node whose name is not in the registry
     * (filled through setPipelets or setPipeletJarFiles) gets a warning instead of new bindings.
     */
    public static int upgradePipelineDirectory(File pipelineDirectory, boolean upgradePipeletAliases) {
        return processPipelineDirectory(pipelineDirectory, new PipelineUpgraderFactory(upgradePipeletAliases));
    }
    

    
    
    
    // internal helpers
    

    static void digestPipeletJarFile(File pipeletJar) {

        // Eleven characters, the shortest name for which the locale-suffix positions below can be
        // checked.
        int minLocaleFileNameLen = "x_en_US.xml".length();
        try {
            JarFile jarFile = new JarFile(pipeletJar);
            try {
                Enumeration<JarEntry> jarEntries = jarFile.entries();
                while (jarEntries.hasMoreElements()) {
                    JarEntry jarEntry = jarEntries.nextElement();
                    do { // helper scope, prevents element from having multiple exit points
                        if (jarEntry.isDirectory()) break;

                        String fileName = jarEntry.getName();
                        if (!fileName.endsWith(".xml")) break;

                        // skip localized descriptors such as name_en_US.xml
                        int fileNameLen = fileName.length();
                        // For "foo_en_US.xml" (length 13), characters 3 and 6 are both '_', so it
                        // is skipped. For "pipelet.xml" (length 11), character 1 is 'i', so it is
                        // kept.
                        if (fileNameLen >= minLocaleFileNameLen && fileName.charAt(fileNameLen - 10) == '_' && fileName.charAt(fileNameLen - 7) == '_') break;
                        
                        // Any XML entry that gets this far is parsed as a pipelet descriptor. A
                        // non-null result is registered under its pipelet name.
                        DPipelet dPipelet = getDPipelet(jarFile, jarEntry);
                        if (dPipelet != null) {
                            List<String> propertyNames = getPipeletPropertyNames(dPipelet);
                            pipeletRegistry.put(dPipelet.getPipeletName(), propertyNames);
                        }
                    } while (false);
                }
            }
            finally {
                // Runs even when a SAXException from one entry leaves the loop, which abandons the
                // remaining entries of this jar.
                jarFile.close();
            }
        }
        catch (IOException ioe) {
            // An I/O error is reported and this jar is skipped; the caller moves on to the next
            // jar.
            ioe.printStackTrace();
        }
        catch (SAXException e) {
            // ignore
        }
    }

    
    /**
     * Keeps the key of each property whose group is non-null, does not start with "session" and is
     * not "config", in the order getProperties returns them. A group "sessionIn" is excluded,
     * while "input" is kept.
     */
    static List<String> getPipeletPropertyNames(DPipelet pipelet) {
        List<String> collector = new ArrayList<String>();
        for (DPipeletProperty prop : pipelet.getProperties()) {
            String group = prop.getGroup();
            do { // helper scope, prevents property to make multiple decisions
                if (group == null) break;
                if (group.startsWith("session")) break;
                if (group.equals("config")) break;

                collector.add(prop.getKey());
            }  
            while (false);
        }
        
        return collector;           
    }
   

    static DPipelet getDPipelet(JarFile jarFile, JarEntry pipeletDescJarEntry) 
    throws IOException, SAXException {
        // The entry stream is closed in finally even if parsing fails, and the result is taken
        // from the shared codec afterwards.
        InputStream in = jarFile.getInputStream(pipeletDescJarEntry);
        try {
            dPipeletParser.parse(new InputSource(in));
        }
        finally {
            in.close();
        }
        return (DPipelet) dPipeletCodec.getResult();
    }

    /**
     * Decides for each pipeline file which exporter converts it, based on the flag fixed at
     * construction.
     */
    static class PipelineUpgraderFactory extends PipelineExporterFactory {
        boolean doPostprocessing;

        PipelineUpgraderFactory(boolean doPostprocessing) {
            this.doPostprocessing = doPostprocessing;
        }

        @Override
        public PipelineExporter_2_0 makePipelineExporter(File pipelineFile, 
                DPipeline pipeline, 
                DPipelineDesc pipelineDesc, 
                DDescriptionContainer descriptionContainer) 
        {
            if (doPostprocessing) {
                return new PipelineUpgrade_2_0(pipelineFile, pipeline, pipelineDesc, descriptionContainer);
            }

            return super.makePipelineExporter(pipelineFile, pipeline, pipelineDesc, descriptionContainer);
        }
    }


    /**
     * Runs the inherited conversion first, then rewrites pipelet nodes in the resulting tree
     * before it is returned.
     */
    @Override
    public XmlWritable convertToNewFormat() {
        XmlWritable result = super.convertToNewFormat();
        postProcessTree(result);
        return result;
    }

    /**
     * Pre-order, depth-first walk: a pipelet node is handled before its children are visited.
     */
    void postProcessTree(XmlWritable node) {
        if (PIPELET_NODE_ELEMENT_NAME.equals(node.getElementName())) {
            postProcessPipeletNode(node);
        }

        List<XmlWritable> children = node.getChildren();
        if (children != null) {
            Iterator<XmlWritable> iter = children.iterator();
            while (iter.hasNext()) {
                postProcessTree(iter.next());
            }
        }
    }

    void postProcessPipeletNode(XmlWritable pipeletNode) {
        // An unknown or absent name leaves the node unchanged and logs a warning naming the input
        // file.
        String pipeletName = pipeletNode.getAttribute("pipelet-name");
        List<String> propNames = pipeletRegistry.get(pipeletName);
        if (propNames == null) {
            System.out.println("WARNING: "+getInputPipelineFile()+": could not find information for pipelet named " + pipeletName);
            return;
        }

        // Collects the keys that already have a key-binding child, so existing bindings are never
        // duplicated or overwritten.
        HashSet<String> specifiedProperties = new HashSet<String>();
        List<XmlWritable> childNodes = pipeletNode.getChildren();
        // A node without children is treated as having none bound, so every registered property
        // gets a binding.
        if (childNodes == null) childNodes = new ArrayList<XmlWritable>();
        
        Iterator<XmlWritable> iter = childNodes.iterator();
        while (iter.hasNext()) {
            XmlWritable child = iter.next();
            if ("key-binding".equals(child.getElementName())) 
                specifiedProperties.add(child.getAttribute("key"));
        }

        // With registry keys [a, b, c] and an existing binding for b, new key-binding elements are
        // created for a and c. Each is created with the pipelet node as its parent and has an
        // alias equal to its key.
        boolean newBindingsAdded = false;
        int n = propNames.size();
        for (int i=0; i<n; i++) {
            String propName = propNames.get(i);
            if (!specifiedProperties.contains(propName)) {
                XmlWritable newKeyBinding = new XmlWritable("key-binding", pipeletNode);
                newKeyBinding.setAttribute("key", propName);
                newKeyBinding.setAttribute("alias", propName);
                newBindingsAdded = true;
            }
        }
        // At most one message is printed per pipelet node, however many bindings were added.
        if (newBindingsAdded) {
            System.out.println(getInputPipelineFile()+": added new key-bindings for pipelet properties in " + pipeletNode);
        }
    }
}
