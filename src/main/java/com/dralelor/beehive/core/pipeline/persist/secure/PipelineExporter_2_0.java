/*
 * Turns an in-memory pipeline model of nodes and transitions into a tree of XmlWritable elements
 * in a "2.0" layout of branches, segments, nodes and transitions, and can write such a tree to a
 * UTF-8 file under two processing-instruction header lines. The constructor indexes nodes by id
 * and groups transitions by source and target node. It then picks branch entry nodes: every node
 * without input transitions, plus any node that cannot be reached backwards from one of those.
 * convertToNewFormat walks forward from each entry node in on-screen order, records each placed
 * node's segment path (such as "Start.1" or "Start.1/b2.1"), and emits transitions whose target is
 * given as a path relative to the source. Targets not placed yet are queued and resolved by
 * patchForwardReferences once every branch is built. Static helpers find the companion locale
 * description files, read a file's format version, and compute and merge relative paths.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import com.dralelor.beehive.core.pipeline.persist.IPipeletResolver;
import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DJoinNode;
import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;
import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletPropertyDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameterDesc;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.beehive.core.rapi.pipeline.DTextNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDesc;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class PipelineExporter_2_0 {
    /**
     * Read once when the class loads; when the system property is exactly "true", extra debug-*
     * attributes carrying ids, absolute coordinates and computed paths are added to the generated
     * elements.
     */
    private static final boolean DEBUG = "true".equals(System.getProperty("PipelineExporter.DEBUG"));
    /**
     * Element names written into the generated XML tree; the segment name is also compared in
     * computeSegmentPath to number segments.
     */
    public static final String PIPELINE_ELEMENT = "pipeline";
    public static final String PROPERTY_ELEMENT = "property";
    public static final String DESCRIPTION_ELEMENT = "description";
    public static final String BRANCH_ELEMENT = "branch";
    public static final String SEGMENT_ELEMENT = "segment";
    public static final String NODE_ELEMENT = "node";
    public static final String SIMPLE_TRANSITION_ELEMENT = "simple-transition";
    public static final String TRANSITION_ELEMENT = "transition";
    public static final String NODE_DISPLAY_ELEMENT = "node-display";
    public static final String TRANSITION_DISPLAY_ELEMENT = "transition-display";
    public static final String BEND_POINT_ELEMENT = "bend-point";

    // attributes/property elements for pipeline element
    public static final String PIPELINE_NAME_ATTR = "name";
    public static final String PIPELINE_TYPE_ATTR = "type";
    public static final String PIPELINE_DISPLAY_NAME_ATTR = "display-name";
    public static final String PIPELINE_GROUP_ATTR = "group";
    // attributes for pipelet element
    public static final String PIPELET_DISPLAY_NAME_ATTR = "display-name";
    public static final String PIPELET_GROUP_ATTR = "group";
    public static final String PIPELET_CUSTOM_NAME_ATTR = "custom-name";
    // attributes for property element
    public static final String PROPERTY_NAME_ATTR = "name";
    public static final String PROPERTY_TYPE_ATTR = "type";
    public static final String PROPERTY_VALUE_ATTR = "value";
    // attributes for branch element
    public static final String BRANCH_BASENAME_ATTR = "basename";
    public static final String BRANCH_SRC_CONNECTOR_ATTR = "source-connector";
    // attributes for transition element
    public static final String TRANSITION_PATH_ATTR = "target-path";
    public static final String TRANSITION_CONNECTOR_ATTR = "target-connector";
    /**
     * Set on both simple-transition and full transition elements from the transition's transaction
     * control value.
     */
    public static final String TRANSITION_TXN_CNTRL = "transaction-control";
    // attributes for node-display element
    public static final String NODE_DISPLAY_ORIENT_ATTR = "orientation";
    public static final String NODE_DISPLAY_X_ATTR = "x";
    public static final String NODE_DISPLAY_Y_ATTR = "y";
    public static final String NODE_DISPLAY_WIDTH_ATTR = "width";
    public static final String NODE_DISPLAY_HEIGHT_ATTR = "height";
    // attributes for transition-display element
    public static final String TRANS_DISPLAY_MARKER_INDEX = "marker-index";
    // attributes for bend-point element
    public static final String TRANS_DISPLAY_RELATIVE_TO = "relative-to";
    /**
     * The bend-point x and y written under these names are doubled-coordinate deltas from
     * computeDoubleDelta, not plain positions.
     */
    public static final String TRANS_DISPLAY_RELATIVE_X = "x";
    public static final String TRANS_DISPLAY_RELATIVE_Y = "y";
    // attributes for call-node element
    public static final String CALL_NODE_START_NAME_KEY = "start-name-key";
    public static final String CALL_NODE_START_NAME_REF = "start-name-ref";
    // attributes for decision-node element
    public static final String IF_NODE_CONDITION_ITEM = "condition-item";
    public static final String IF_NODE_CONDITION_KEY = "condition-key";
    public static final String IF_NODE_CONDITION_OPER = "condition-operator";
    public static final String IF_NODE_CONDITION_VALUE = "condition-value";
    // attributes for end-node element
    public static final String END_NODE_NAME = "name";
    // attributes for interaction-continue-node element
    public static final String INTXN_CONT_NODE_SESS_MODE = "session-mode";
    public static final String INTXN_CONT_NODE_STRT_NAME = "start-name";
    public static final String INTXN_CONT_NODE_SECURE = "secure";
    // attributes for interaction-node element
    public static final String INTXN_NODE_TXN_REQUIRED = "transaction-required";
    public static final String INTXN_NODE_PROCESSOR = "interaction-processor";
    // attributes for jump-node element
    public static final String JUMP_NODE_START_NAME_KEY = "start-name-key";
    public static final String JUMP_NODE_START_NAME_REF = "start-name-ref";
    // attributes for loop-node element
    public static final String LOOP_NODE_ELEMENT_KEY = "element-key";
    public static final String LOOP_NODE_ITERATOR_KEY = "iterator-key";
    // attributes for pipelet-node element
    public static final String PIPELET_NODE_PIPELET_NAME = "pipelet-name";
    public static final String PIPELET_NODE_PIPELET_SET_IDENTIFIER = "pipelet-set-identifier";

    // attributes for placeholder-node element
    public static final String PLACEHOLDER_NODE_PROPOSED_PIPELET_NAME = "proposed-pipelet-name";
    // attributes for start-node element
    public static final String START_NODE_CALL_MODE = "call-mode";
    public static final String START_NODE_NAME = "name";
    public static final String START_NODE_SESSION_MODE = "session-mode";
    public static final String START_NODE_SECURE = "secure";
    // attributes for stop-node element
    public static final String STOP_NODE_NAME = "name";

    /**
     * A start-parameter element's value attribute is filled from the parameter's key, and its
     * description comes from addDescriptionFor.
     */
    public static final String START_PARAMETER_ELEMENT = "start-parameter";
    public static final String START_PARAM_VALUE_ATTR = "value";

    public static final String TEMPLATE_ELEMENT = "template";
    public static final String TEMPLATE_NAME_ATTR = "name";
    public static final String TEMPLATE_BUFFERED_ATTR = "buffered";
    public static final String TEMPLATE_DYNAMIC_ATTR = "dynamic";

    /**
     * A config-property value may already have been replaced with the first allowed enum value by
     * generateNodeSubtypeDetails before it is written.
     */
    public static final String CONFIG_PROPERTY_ELEMENT = "config-property";
    public static final String CONFIG_PROPERTY_KEY_ATTR = "key";
    public static final String CONFIG_PROPERTY_VALUE_ATTR = "value";

    /**
     * One key-binding element is written per dictionary key binding of a pipelet node, with the
     * binding's key and alias.
     */
    public static final String KEY_BINDING_ELEMENT = "key-binding";
    public static final String KEY_BINDING_KEY_ATTR = "key";
    public static final String KEY_BINDING_ALIAS_ATTR = "alias";


    /**
     * The model being exported; convertToNewFormat reads it directly, so it must be non-null
     * before conversion, although the package-private constructor leaves it null.
     */
    private DPipeline pipeline;
    private DPipelineDesc pipelineDesc;
    /**
     * Used here only to print the file path in warning and error messages.
     */
    private File pipelineFile;
    /**
     * Description id to description, filled from the container passed to the constructor; a later
     * entry with the same id replaces an earlier one, and addDescriptionFor uses this map as a
     * fallback lookup by object id.
     */
    private HashMap<String, DDescription> descriptionMap;
    /**
     * Node id to node; nodes with a null id are left out, and a node whose id repeats replaces the
     * earlier node under that key.
     */
    private HashMap<String, DNode> idToNodeMap;
    /**
     * Per-node input transitions in pipeline order; entries are created lazily by
     * getInputTransitions, so a node may have no entry until it is first asked for.
     */
    private HashMap<DNode, Vector<DTransition>> nodeToInputTransitionsMap;
    /**
     * Per-node output transitions in pipeline order, created lazily by getOutputTransitions;
     * generateBranch re-sorts a copy by connector order.
     */
    private HashMap<DNode, Vector<DTransition>> nodeToOutputTransitionsMap;
    /**
     * Branch entry nodes, kept sorted by StartingNodeComparator so convertToNewFormat emits
     * branches top row first, then left to right.
     */
    private TreeSet<DNode> startNodes;
    /**
     * Nodes known to be reachable from an entry node; it holds the entry nodes and serves as a
     * memo that short-circuits reachableFromStartNodes.
     */
    private HashSet<DNode> reachableNodes;
    /**
     * Branch element to the path prefix of its segments: the base name for a top-level branch, or
     * the owning segment path plus "/b<n>" for a nested one.
     */
    private HashMap<XmlWritable, String> branchToPathMap;
    /**
     * Node to the path of the segment holding its element; a node present here counts as placed,
     * and that test stops a node from being emitted twice or a cycle from recursing forever.
     */
    private HashMap<DNode, String> nodeToPathMap;
    /**
     * Transitions whose target-path attribute is filled in only after all branches exist, by
     * patchForwardReferences.
     */
    private ArrayList<TransitionPathInfo> transitionPatchInfo;
    /**
     * Set to "en_US" in the constructor; a description with this locale, or with no locale, is
     * chosen first by addDescriptionFor.
     */
    private String defaultLocaleId;
    /**
     * Optional; when set, pipelet definitions are looked up to learn the allowed enum values of
     * config properties.
     */
    private IPipeletResolver pipeletResolver;

    // Export helpers - maps pipeline node subtypes to XML element names.
    private static HashMap<Class,String> nodeSubtypeToElementNameMap = new HashMap<Class,String>();

    static {
        // Keys are exact classes, and lookups use node.getClass(), so a subclass of one of these
        // types finds no element name.
        nodeSubtypeToElementNameMap.put(DCallNode.class, "call-node");
        nodeSubtypeToElementNameMap.put(DDecisionNode.class, "decision-node");
        nodeSubtypeToElementNameMap.put(DEndNode.class, "end-node");
        nodeSubtypeToElementNameMap.put(DInteractionContinueNode.class, "interaction-continue-node");
        nodeSubtypeToElementNameMap.put(DInteractionNode.class, "interaction-node");
        nodeSubtypeToElementNameMap.put(DJoinNode.class, "join-node");
        nodeSubtypeToElementNameMap.put(DJumpNode.class, "jump-node");
        nodeSubtypeToElementNameMap.put(DLoopNode.class, "loop-node");
        nodeSubtypeToElementNameMap.put(DPipeletNode.class, "pipelet-node");
        nodeSubtypeToElementNameMap.put(DPlaceholderNode.class, "placeholder-node");
        nodeSubtypeToElementNameMap.put(DStartNode.class, "start-node");
        nodeSubtypeToElementNameMap.put(DStopNode.class, "stop-node");
        nodeSubtypeToElementNameMap.put(DTextNode.class, "text-node");
    }

    /**
     * Orders one source node's output transitions by where their from-connector appears in that
     * node's output connector names, ignoring case. Connectors not in the list sort after listed
     * ones and, among themselves, alphabetically ignoring case. Example: for names {"next",
     * "error"}, a transition on "error" gets index 1 and one on "next" gets 0, so "next" comes
     * first.
     */
    protected static class OutputTraversalOrderComparator implements Comparator<DTransition> {
        /**
         * Stored in the cache for an unmatched connector, so the warning below is printed at most
         * once per transition.
         */
        private static final Integer NOT_FOUND = new Integer(-1);
        
        private PipelineExporter_2_0 pipelineExporter;
        private DNode sourceNode;
        private String[] outputConnectorTraversalOrder;

        public OutputTraversalOrderComparator(PipelineExporter_2_0 pipelineExporter, DNode sourceNode) {
            this.pipelineExporter = pipelineExporter;
            this.sourceNode = sourceNode;
            // The connector order is captured once per comparator, and a new comparator is built
            // for each node in generateBranch.
            this.outputConnectorTraversalOrder = sourceNode.getOutputConnectorNames();
        }
        
        public int compare(DTransition t1, DTransition t2) {
            int index1 = traversalIndex(t1);
            int index2 = traversalIndex(t2);
            if (index1 < 0 && index2 < 0) {
                // no index available for either transition - order alphabetically by output connector name
                return t1.getFromConnector().compareToIgnoreCase(t2.getFromConnector());
            } else if (index1 < 0) {
                // t1 has no index - it sorts after t2
                return 1;
            } else if (index2 < 0) {
                // t2 has no index - it sorts after t1
                return -1;
            } else {
                // Both indexes are array positions of at least zero, so the sign of their
                // difference gives the order.
                return index1 - index2;
            }
        }
        
        /**
         * Looks the index up in the exporter's shared transitionIndexCache first; a transition has
         * a single source node, so a cached index stays valid across comparators.
         */
        private int traversalIndex(DTransition t) {
            Integer result = pipelineExporter.transitionIndexCache.get(t);
            if (result == null) {
                String outputConnectorName = t.getFromConnector();
                int len = outputConnectorTraversalOrder.length;
                for (int i=0; i<len; ++i) {
                    // Matching ignores case, and the first matching position wins if a name is
                    // listed twice.
                    if (outputConnectorTraversalOrder[i].equalsIgnoreCase(outputConnectorName)) {
                        result = Integer.valueOf(i);
                        break;
                    }
                }
                if (result == null) {
                    System.out.println("WARNING: " + pipelineExporter.pipelineFile.getPath() + ": no index found for " + outputConnectorName + " in node of type " + sourceNode.getClass().getName());
                    result = NOT_FOUND;
                }
                // The index, or NOT_FOUND, is cached so later comparisons of the same transition
                // skip the scan.
                pipelineExporter.transitionIndexCache.put(t, result);
            }
            return result.intValue();
        }
    }

    /**
     * Orders entry nodes by the center of their display: first by row band, then by column band,
     * then by exact y and x.
     */
    protected static class StartingNodeComparator implements Comparator<DNode> {
        public int compare(DNode n1, DNode n2) {
            // A node without a display or center sorts after those with one, then by id; the
            // comparator runs on every insertion into startNodes.
            DPoint center1 = (n1.getDisplay() == null) ? null : n1.getDisplay().getCenter();
            DPoint center2 = (n2.getDisplay() == null) ? null : n2.getDisplay().getCenter();
            if (center1 == null || center2 == null) {
                if (center1 != null) return -1;
                if (center2 != null) return 1;
                // String.valueOf turns a null id into the text "null", so nodes without an id
                // still compare without an exception.
                return String.valueOf(n1.getId()).compareTo(String.valueOf(n2.getId()));
            }
            // compare node y-values first to bucket them into rows
            int x1 = center1.getX();
            int y1 = center1.getY();
            int x2 = center2.getX();
            int y2 = center2.getY();
            int difference;
            // Integer division by 4 buckets positions into bands of 4 units: y values 5 and 7 both
            // give 1 and share a row, while 8 gives 2. Java division truncates toward zero, so the
            // band around zero spans -3 to 3.
            difference = y1 / 4 - y2 / 4;
            if (difference != 0) return difference;
            // within rows, compare x-values
            difference = x1 / 4 - x2 / 4;
            if (difference != 0) return difference;
            // within columns, compare y-values
            difference = y1 - y2;
            if (difference != 0) return difference;
            // within columns, compare x-values
            return x1 - x2;
        }
    }

    /**
     * Filter class that identifies any pipeline description XML file
     * for a given pipeline, i.e. files named "baseName-xx_YY.xml".
     */
    public static class DescriptionFilesFilter implements FilenameFilter {
        /**
         * The pipeline file name up to its last '.', e.g. "foo" for "foo.xml".
         */
        private String baseName;

        // baseName is the pipeline file name without its extension
        DescriptionFilesFilter(String baseName) {
            this.baseName = baseName;
        }

        /**
         * Accepts names made of baseName, a '-', two characters, a '_', two characters and ".xml",
         * which is 10 characters beyond baseName. Example with baseName "foo": "foo-en_US.xml" has
         * length 13, position 3 is '-' and position 6 is '_', so it passes; the locale characters
         * themselves are not checked.
         */
        public boolean accept(File dir, String name) {
            int nameLen = name.length();
            if (name.startsWith(baseName) && name.endsWith(".xml") &&
                    nameLen == baseName.length() + 10 &&
                    name.charAt(nameLen - 10) == '-' &&
                    name.charAt(nameLen - 7) == '_') {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Given a pipeline file, returns all the companion pipeline description files found
     * in the pipeline directory.
     */
    public static File[] getDescriptionsFiles(File pipelineFile) {
        // The file name must contain a '.', because without one lastIndexOf gives -1 and
        // substring(0, -1) throws.
        String pipelineFileName = pipelineFile.getName();
        int extensionIndex = pipelineFileName.lastIndexOf('.');
        String baseName = pipelineFileName.substring(0, extensionIndex);
        DescriptionFilesFilter descriptionFilesFilter = new DescriptionFilesFilter(baseName);
        // File.listFiles returns null when the parent is not a readable directory, and
        // getParentFile is null for a bare file name.
        return pipelineFile.getParentFile().listFiles(descriptionFilesFilter);
    }

    /**
     * Returns the pipeline description file for the given pipeline file.
     * The algorithm is :
     * <ul>
     * <li>If there is no description file, return null.</li>
     * <li>If there is exactly one description file, return the file.</li>
     * <li>If there is an "en_US" description file, return the file.</li>
     * <li>If there is a "de_DE" description file, return the file.</li>
     * <li>Return the largest description file.</li>
     * </ul>
     */
    public static File findPipelineDescriptionsFile(File inputPipelineFile) {
        File[] descriptionsFiles = getDescriptionsFiles(inputPipelineFile);
        // The array from getDescriptionsFiles is used without a null check.
        int descriptionsCount = descriptionsFiles.length;
        if (descriptionsCount == 0) {
            return null;
        } else if (descriptionsCount == 1) {
            return descriptionsFiles[0];
        } else {
            File enUSDesc = null;
            File deDEDesc = null;
            // Starting at 0 with a strict '>' means only non-empty files can be chosen as largest,
            // and among equal sizes the first one listed wins; if every file is empty and no
            // preferred locale matches, null is returned.
            long maxSize = 0L;
            File maxDescFile = null;
            for (int i=0; i<descriptionsCount; ++i) {
                File descFile = descriptionsFiles[i];
                long descSize = descFile.length();
                if (descSize > maxSize) {
                    maxSize = descSize;
                    maxDescFile = descFile;
                }
                // Locale ids are compared exactly, so "en_us" does not count as the preferred
                // "en_US".
                String localeId = getDescriptionFileLocaleId(descFile);
                if (localeId.equals("en_US")) {
                    enUSDesc = descFile;
                } else if (localeId.equals("de_DE")) {
                    deDEDesc = descFile;
                }
            }
            // The preferred locales take priority over size no matter where they appear in the
            // listing.
            if (enUSDesc != null) return enUSDesc;
            if (deDEDesc != null) return deDEDesc;
            return maxDescFile;
        }
    }

    /**
     * Returns the locale id corresponding to the given description file.
     * Description file names look like :
     *   foo-1.0-en_US.xml
     *   foo-1.0-de_DE.xml
     */
    private static String getDescriptionFileLocaleId(File descFile) {
        // Example: for "foo-1.0-en_US.xml" the last '.' is the one before "xml" and the last '-'
        // is the one before "en_US", so the substring between them is "en_US". Names accepted by
        // DescriptionFilesFilter contain both characters.
        String descFileName = descFile.getName();
        int dotIndex = descFileName.lastIndexOf('.');
        int dashIndex = descFileName.lastIndexOf('-');
        return descFileName.substring(dashIndex + 1, dotIndex);
    }

    public IPipeletResolver getPipeletResolver() {
        return this.pipeletResolver;
    }

    public void setPipeletResolver(IPipeletResolver pipeletResolver) {
        this.pipeletResolver = pipeletResolver;
    }

    /**
     * Reads only the first two lines, with the platform default charset; the first line is skipped
     * and the second must be a processing instruction naming the format. Example: the header
     * written by writePipelineFile yields "2.0". Any other second line, or a stream with fewer
     * than two lines, yields "1.0".
     */
    public static String getPipelineVersion(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream);
        LineNumberReader reader = new LineNumberReader(isr);
        reader.readLine();
        String line = reader.readLine();
        // The caller's stream is closed here after the two lines are read, so it cannot be reused
        // afterwards.
        inputStream.close();
        String pipelineVersion;
        // The middle test only trims line in place, since trim never returns null; leading and
        // trailing blanks on the second line are ignored.
        if (line != null &&
                (line = line.trim()) != null &&
                line.startsWith("<?") && 
                line.endsWith("?>")) {
            // Drops the "<?" and "?>" markers, leaving e.g. dralelor-pipeline version="2.0".
            line = line.substring(2, line.length() - 2);
            // Spaces, '=' and '"' all act as delimiters. Example: dralelor-pipeline
            // version="2.0" yields tokens "dralelor-pipeline", "version", "2.0".
            StringTokenizer st = new StringTokenizer(line, " =\"");
            // Fewer than three tokens, such as for "<?foo?>", falls back to "1.0"; any tokens
            // after the third are ignored.
            if (st.countTokens() >= 3) {
                String token1 = st.nextToken();
                String token2 = st.nextToken();
                String versionStr = st.nextToken();
                if (token1.equals("dralelor-pipeline") && token2.equals("version")) {
                    pipelineVersion = versionStr;
                } else {
                    pipelineVersion = "1.0";
                }
            } else {
                pipelineVersion = "1.0";
            }
        } else {
            pipelineVersion = "1.0";
        }
        return pipelineVersion;
    }

    /**
     * Writes a given pipeline XML structure to a file.
     */
    public static void writePipelineFile(XmlWritable pipelineXML, File targetFile) throws IOException {
        // Fixed to false, so 10000 is the limit handed to writeAsXML on every call.
        boolean compressSegmentPaths = false;
        // FileOutputStream creates the target or replaces its existing contents.
        FileOutputStream fos = new FileOutputStream(targetFile);
        OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // This is the second line that getPipelineVersion inspects; written files therefore read
        // back as version "2.0".
        printWriter.println("<?dralelor-pipeline version=\"2.0\"?>");
        printWriter.println();
        int compressionLimit = compressSegmentPaths ? 0 : 10000;
        pipelineXML.writeAsXML(printWriter, "  ", compressionLimit);
        printWriter.close();
    }

    /**
     * Builds an exporter without a pipeline: every map is created empty and collectPipelineInfo is
     * skipped, so convertToNewFormat cannot run on it, while node and description helpers still
     * work.
     */
    PipelineExporter_2_0() {
        this(new File("none"), null, null, null);
    }

    /**
     * A non-null pipelineDesc requires a non-null pipeline, since its id is copied onto the
     * pipeline; all maps are created before collectPipelineInfo fills them.
     */
    public PipelineExporter_2_0(File pipelineFile, DPipeline pipeline, DPipelineDesc pipelineDesc, DDescriptionContainer pipelineDescs) {
        this.pipeline = pipeline;
        this.pipelineFile = pipelineFile;
        this.pipelineDesc = pipelineDesc;
        this.defaultLocaleId = "en_US";
        this.idToNodeMap = new HashMap<String, DNode>();
        this.nodeToInputTransitionsMap = new HashMap<DNode, Vector<DTransition>>();
        this.nodeToOutputTransitionsMap = new HashMap<DNode, Vector<DTransition>>();
        this.startNodes = new TreeSet<DNode>(new StartingNodeComparator());
        this.reachableNodes = new HashSet<DNode>();
        this.branchToPathMap = new HashMap<XmlWritable,String>();
        this.nodeToPathMap = new HashMap<DNode,String>();
        this.transitionPatchInfo = new ArrayList<TransitionPathInfo>();
        this.descriptionMap = new HashMap<String, DDescription>();
        if (pipelineDesc != null) {
            // Copying the id lets addDescriptionFor find the pipeline's own description by id in
            // descriptionMap when the pipeline carries no default-locale description.
            pipeline.setId(pipelineDesc.getId());
        }
        if (pipelineDescs != null) {
            // Descriptions are indexed by id; a repeated id keeps the last description seen.
            for (Enumeration<DDescription> e=java.util.Collections.enumeration(pipelineDescs.getDescriptions()); e.hasMoreElements();) {
                DDescription desc = e.nextElement();
                descriptionMap.put(desc.getId(), desc);
            }
        }
        if (pipeline != null) {
            // Runs last because it fills the maps created above; with a null pipeline they stay
            // empty.
            collectPipelineInfo();
        }
    }

    /**
     * Collects needed information about the pipeline structure.
     */
    private void collectPipelineInfo() {
        // Reads the model's node and transition vectors directly; their elements are cast to DNode
        // and DTransition below.
        Vector nodes = pipeline.nodes;
        Vector transitions = pipeline.transitions;
        int nodeCount = nodes.size();
        for (int i=0; i<nodeCount; ++i) {
            DNode node = (DNode)nodes.get(i);
            String nodeId = node.getId();
            if (nodeId != null) {
                // Only nodes with an id can be found as transition ends or traversal targets
                // later.
                idToNodeMap.put(nodeId, node);
            } else {
                System.out.println("ERROR: null node-id on " + node);
            }
        }
        int transitionCount = transitions.size();
        for (int i=0; i<transitionCount; ++i) {
            DTransition transition = (DTransition)transitions.get(i);
            String fromId = transition.getFromId();
            String toId = transition.getToId();
            // Each end is resolved on its own, so a transition with one unknown end is still
            // recorded on the side it does have.
            DNode fromNode = fromId == null ? null : idToNodeMap.get(fromId);
            DNode toNode = toId == null ? null : idToNodeMap.get(toId);
            if (fromNode != null) {
                getOutputTransitions(fromNode).add(transition);
            } else {
                // Unknown ends are reported on standard output rather than thrown, and the export
                // goes on without that link.
                System.out.println("ERROR: no node named " + fromId);
            }
            if (toNode != null) {
                getInputTransitions(toNode).add(transition);
            } else {
                System.out.println("ERROR: no node named " + toId);
            }
        }
        // decide which nodes are branch start nodes
        int nodesCount = nodes.size();
        for (int i=0; i<nodesCount; ++i) {
            DNode node = (DNode)nodes.get(i);
            // Asking for the input list here also creates empty entries for nodes that have no
            // inputs.
            Vector transitionsToNode = getInputTransitions(node);
            if (transitionsToNode.size() == 0) {
                startNodes.add(node);
                reachableNodes.add(node);
            }
        }
        // patch up start nodes with branch identifiers for nodes that are not reachable
        nodesCount = nodes.size();
        for (int i=0; i<nodesCount; ++i) {
            DNode node = (DNode)nodes.get(i);
            if (!reachableFromStartNodes(node)) {
                startNodes.add(node);
                reachableNodes.add(node);
            }
        }
    }

    /**
     * Converts the pipeline into a tree of XmlWritable elements in the 2.0 format;
     * the tree can then be written out with writePipelineFile.
     */
    public XmlWritable convertToNewFormat() {
        // generate output into an XML tree before flushing it to the file.
        XmlWritable pipelineElem = new XmlWritable(PIPELINE_ELEMENT, null);
        pipelineElem.setAttribute(PIPELINE_TYPE_ATTR, pipeline.getType());
        // The pipeline's description goes in as a child element and may also add a group
        // attribute.
        addDescriptionFor(pipelineElem, pipeline);
        // Traverse pipeline starting from individual entry points to nodes,
        // constructing branches and segments along the way
        int branchNumber = 1;
        // Iterates in StartingNodeComparator order, which fixes the branch order in the output.
        for (Iterator<DNode> i=startNodes.iterator(); i.hasNext(); ) {
            DNode sourceNode = i.next();
            // use start node name as the branch base name if available; otherwise use a dummy name
            String baseName;
            if (sourceNode instanceof DStartNode) {
                baseName = ((DStartNode)sourceNode).getName();
            } else {
                baseName = "_ANONYMOUS_BRANCH_" + branchNumber;
            }
            XmlWritable branchElem = new XmlWritable(BRANCH_ELEMENT, pipelineElem);
            branchElem.setAttribute(BRANCH_BASENAME_ATTR, baseName);
            // The branch base name is its path prefix, so its first segment's path is e.g.
            // "Start.1".
            branchToPathMap.put(branchElem, baseName);
            // Created before generateBranch so computeSegmentPath can find it among the branch's
            // children and number it ".1".
            XmlWritable segmentElem = new XmlWritable(SEGMENT_ELEMENT, branchElem);
            if (DEBUG) {
                String segmentPath = computeSegmentPath(branchElem, segmentElem);
                segmentElem.setAttribute("debug-path",segmentPath);
            }
            // A null fromNode makes the first node write absolute coordinates, and the
            // nested-branch counter starts at 0.
            generateBranch(branchElem, segmentElem, sourceNode, null, 0);
            ++branchNumber;
        }
        // Resolve path segments that were deferred because of patterns with forward references
        patchForwardReferences();
        return pipelineElem;
    }

    /**
     * Adds at most one description: the first one on the object whose locale is null or the
     * default locale, otherwise the one registered in descriptionMap under the object's id. A
     * description found by id is also attached to the object through addToDescriptions.
     * Descriptions in other locales that are already on the object are not written.
     */
    private void addDescriptionFor(XmlWritable parentElem, DDescribableObject describable) {
        Enumeration e = java.util.Collections.enumeration(describable.getDescriptions());
        // use default description if present
        boolean isStored = false;
        while (e.hasMoreElements()) {
            DDescription description = (DDescription)e.nextElement();
            String localeId = description.getLocaleId();
            if (localeId == null || defaultLocaleId.equals(localeId)) {
                addDescriptionInternal(parentElem, description);
                isStored = true;
                break;
            }
        }
        // otherwise use the description registered under the object's id
        if (!isStored && describable.getId() != null) {
            DDescription description = descriptionMap.get(describable.getId());
            if (description != null) {
                addDescriptionInternal(parentElem, description);
                describable.addToDescriptions(description);
            }
        }
    }

    /**
     * Tests run in this order and the first matching type wins. Each branch writes the trimmed
     * text as a description child only when it is not blank. The pipelet-node, pipelet and
     * pipeline kinds also set a trimmed custom-name or group attribute on the parent element.
     */
    private void addDescriptionInternal(XmlWritable parentElem, DDescription description) {
        if (description == null) {
            return;
        }
        if (description instanceof DPipeletNodeDesc) {
            DPipeletNodeDesc pipeletNodeDesc = (DPipeletNodeDesc)description;
            if (!isEmpty(pipeletNodeDesc.getCustomName())) {
                parentElem.setAttribute(PIPELET_CUSTOM_NAME_ATTR, pipeletNodeDesc.getCustomName().trim());
            }
            if (!isEmpty(pipeletNodeDesc.getDescription()))  {
                XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                descElem.setPCDataContent(pipeletNodeDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DNodeDesc) {
            DNodeDesc nodeDesc = (DNodeDesc)description;
            if (!isEmpty(nodeDesc.getDescription())) {
                XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                descElem.setPCDataContent(nodeDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DPipeletDesc) {
            DPipeletDesc pipeletDesc = (DPipeletDesc) description;
            if (!isEmpty(pipeletDesc.getGroup())) {
                parentElem.setAttribute(PIPELET_GROUP_ATTR, pipeletDesc.getGroup().trim());
            }
            if (!isEmpty(pipeletDesc.getDescription())) {
                XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                descElem.setPCDataContent(pipeletDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DPipeletPropertyDesc) {
            DPipeletPropertyDesc pipeletPropertyDesc = (DPipeletPropertyDesc)description;
            if (!isEmpty(pipeletPropertyDesc.getDescription())) {
                XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                descElem.setPCDataContent(pipeletPropertyDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DPipelineDesc) {
            DPipelineDesc pipelineDesc = (DPipelineDesc)description;
            if (!isEmpty(pipelineDesc.getGroup())) {
                parentElem.setAttribute(PIPELINE_GROUP_ATTR, pipelineDesc.getGroup().trim());
            }
            if (!isEmpty(pipelineDesc.getDescription())) {
                XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                descElem.setPCDataContent(pipelineDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DStartParameterDesc) {
            DStartParameterDesc paramDesc = (DStartParameterDesc)description;
            if (!isEmpty(paramDesc.getDescription())) {
                 XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                 descElem.setPCDataContent(paramDesc.getDescription().trim(), true);
            }
        } else if (description instanceof DTransitionDesc) {
            DTransitionDesc transitionDesc = (DTransitionDesc)description;
            if (!isEmpty(transitionDesc.getDescription())) {
                 XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElem);
                 descElem.setPCDataContent(transitionDesc.getDescription().trim(), true);
            }
        } else {
            // Unknown description types are reported and contribute nothing to the element.
            System.out.println("ERROR: Unexpected description type : " + description.getClass().getName());
        }
    }

    /**
     * Null and whitespace-only text both count as empty, e.g. "  ".
     */
    private static boolean isEmpty(String str) {
        return str == null  ||  str.trim().length() == 0;
    }

    /**
     * Each queued target has a path by now: continueCurrentSegment queues only a non-null target
     * and either finds it already placed or places it right after. Example: a transition in
     * segment "Start.1" whose target sits in "Start.2" gets target-path "./+1".
     */
    private void patchForwardReferences() {
        int patchCount = transitionPatchInfo.size();
        for (int i=0; i<patchCount; ++i) {
            TransitionPathInfo patchInfo = transitionPatchInfo.get(i);
            String targetPath = nodeToPathMap.get(patchInfo.targetNode);
            String newPath = computeRelativePath(patchInfo.segmentPath, targetPath);
            patchInfo.transitionElem.setAttribute(TRANSITION_PATH_ATTR,newPath);
        }
    }

    /**
     * Appends the node to the segment, follows its default output to continue the same segment,
     * then opens a nested branch under the node for each other output. The node's path is recorded
     * before any recursion, so a transition that later loops back finds it placed and stops there.
     */
    private void generateBranch(XmlWritable branchElem, XmlWritable segmentElem, DNode node, DNode fromNode, int transitionCount) {
        // record the node's element as part of the current segment's branch
        XmlWritable nodeElem = new XmlWritable(NODE_ELEMENT, segmentElem);
        if (DEBUG) nodeElem.setAttribute("debug-type", node.getClass().getName());
        // Example: the first segment of branch "Start" gives "Start.1".
        String currentPath = computeSegmentPath(branchElem, segmentElem);
        nodeToPathMap.put(node, currentPath);
        // fromNode is the predecessor in traversal order, used to write coordinates relative to
        // it.
        generateNodeDetails(node, fromNode, nodeElem);
        // order output transitions in the order they appear on the node GUI, with the default
        // connector always coming first
        TreeSet<DTransition> outputTransitions = new TreeSet<DTransition>(new OutputTraversalOrderComparator(this,node));
        outputTransitions.addAll(getOutputTransitions(node));
        String defaultTransitionConnectorName = node.getDefaultOutputConnectorName();
        // if there are no output transitions, then the branch ends here
        if (outputTransitions.size() == 0) {
            return;
        }
        // the first default output transition continues the current segment
        DTransition defaultTransition = outputTransitions.first();
        // Only the first transition in sorted order can continue the segment, and only if it uses
        // the default connector; otherwise every output opens a nested branch.
        if (defaultTransition.getFromConnector().equalsIgnoreCase(defaultTransitionConnectorName)) {
            // Nested branch paths are the segment path plus "/b<n>" whatever node owns them, so n
            // must be unique within a segment. Passing the count plus the number of other outputs
            // reserves those numbers for this node's nested branches, which are generated after
            // the continuation. Example: with count 0 and three outputs, the continuation starts
            // from 2.
            continueCurrentSegment(branchElem, segmentElem, defaultTransition, node, transitionCount +
                    (outputTransitions.size() - 1)); // all nested branches are assumed to start before the default output branch
        }
        // all other output transitions start nested branches
        for (Iterator<DTransition> i=outputTransitions.iterator(); i.hasNext(); ) {
            DTransition transition = i.next();
            if (!transition.getFromConnector().equalsIgnoreCase(defaultTransitionConnectorName)) {
                // The count is raised here and again inside generateNestedBranch; with 0 on entry,
                // the first nested branch receives 1 and is named "b2", the second receives 2 and
                // is named "b3".
                ++transitionCount;
                generateNestedBranch(nodeElem, transition, node, transitionCount, branchElem, segmentElem);
            }
        }
    }

    /**
     * Constructs a segement start/end transition for a transition that continues the current branch being constructed.
     */
    private void continueCurrentSegment(XmlWritable branchElem, XmlWritable segmentElem, DTransition defaultTransition, DNode fromNode, int transitionCount) {
        // A missing target writes no transition element and ends the segment.
        DNode toNode = getNodeById(defaultTransition.getToId());
        if (toNode != null) {
            String defaultConnectorName = toNode.getDefaultInputConnectorName();
            String connectorName = defaultTransition.getToConnector();
            XmlWritable transitionElem;
            // A simple transition carries no target: the next node element in the same segment is
            // its target. This is used only for the default input connector of a single-input
            // node.
            if (!toNode.isMultipleInputNode() && connectorName.equalsIgnoreCase(defaultConnectorName)) {
                // transition is to the default connector of a single input node, so we can just
                // use the next node in the segment without restating the connector name
                transitionElem = new XmlWritable(SIMPLE_TRANSITION_ELEMENT, segmentElem);
                transitionElem.setAttribute(TRANSITION_TXN_CNTRL, defaultTransition.getTransactionControl());    
            } else {
                // Targets with several inputs, or a non-default input connector, get a full
                // transition naming the connector and a deferred target path, even when the target
                // is already placed.
                transitionElem = new XmlWritable(TRANSITION_ELEMENT, segmentElem);
                transitionElem.setAttribute(TRANSITION_CONNECTOR_ATTR, defaultTransition.getToConnector());
                transitionElem.setAttribute(TRANSITION_TXN_CNTRL, defaultTransition.getTransactionControl());
                // if the transition is inlined before the target node is inlined, then we cannot
                // compute the target path yet, so defer its patchup until all path segments are generated
                String currentPath = computeSegmentPath(branchElem, segmentElem);
                transitionPatchInfo.add(new TransitionPathInfo(transitionElem, currentPath, toNode));
            }
            // Writes the transition's description child and its display details with bend points.
            addDescriptionFor(transitionElem, defaultTransition);
            generateTransitionDetails(defaultTransition, fromNode, toNode, transitionElem);
        }
        // only continue with the target node if it has not been placed on a path yet
        if (toNode != null && nodeToPathMap.get(toNode) == null) {
            // multiple input nodes begin a new segment and also start a new transition count
            if (toNode.isMultipleInputNode()) {
                // Adding a sibling segment to the same branch raises the segment number in its
                // path, e.g. "Start.1" to "Start.2", which is why such targets need an explicit
                // path.
                segmentElem = new XmlWritable(SEGMENT_ELEMENT, branchElem);
                transitionCount = 0;
                if (DEBUG) {
                    String currentPath = computeSegmentPath(branchElem, segmentElem);
                    segmentElem.setAttribute("debug-path", currentPath);
                }
            }
            // The source node is passed as fromNode so the target's display coordinates are
            // written relative to it.
            generateBranch(branchElem, segmentElem, toNode, fromNode, transitionCount);
        }
    }

    /**
     * Creates a nested branch under the source node's element holding one transition. Its target
     * path is written now only if the target is already placed. Otherwise the target is placed at
     * once as the first node of the nested branch's first segment, and no path is written.
     */
    private void generateNestedBranch(XmlWritable nodeElem, DTransition defaultTransition, DNode fromNode, int transitionCount, XmlWritable branchElem, XmlWritable segmentElem) {
        XmlWritable nestedBranchElem = new XmlWritable(BRANCH_ELEMENT, nodeElem);
        // construct branch basename "b<n>" where the current node has at least n output transitions
        String baseName = "b" + (++transitionCount);
        nestedBranchElem.setAttribute(BRANCH_BASENAME_ATTR, baseName);
        nestedBranchElem.setAttribute(BRANCH_SRC_CONNECTOR_ATTR, defaultTransition.getFromConnector());
        String currentPath = computeSegmentPath(branchElem, segmentElem);
        // Recorded before the nested segment is created, so computeSegmentPath can build
        // "Start.1/b2.1" from it.
        branchToPathMap.put(nestedBranchElem,currentPath + "/" + baseName);
        DNode toNode = getNodeById(defaultTransition.getToId());
        // the nested branch contains only the first transition that goes to the target node
        XmlWritable transitionElem = new XmlWritable(TRANSITION_ELEMENT, nestedBranchElem);
        // The source is placed before this call, so fromPath is the path of the segment holding
        // the source node, not of this nested branch.
        String fromPath = nodeToPathMap.get(fromNode);
        String toPath = nodeToPathMap.get(toNode);
        transitionElem.setAttribute(TRANSITION_CONNECTOR_ATTR, defaultTransition.getToConnector());
        transitionElem.setAttribute(TRANSITION_TXN_CNTRL, defaultTransition.getTransactionControl());
        generateTransitionDetails(defaultTransition, fromNode, toNode, transitionElem);
        if (DEBUG) {
            transitionElem.setAttribute("debug-source-path",fromPath);
            transitionElem.setAttribute("debug-target-path",toPath);
            transitionElem.setAttribute("debug-target-id",defaultTransition.getToId());
        }
        if (toPath != null) {
            // Relative to the source node's segment. Example: source in "Start.1" and target
            // already in "Start.2" give "./+1"; a target in the same segment "Start.1" gives ".".
            currentPath = computeRelativePath(fromPath,toPath);
            transitionElem.setAttribute(TRANSITION_PATH_ATTR,currentPath);
        }
        // create a nested segment and branch for the target node only if the target node does not
        // already belong to a current branch
        if (toNode != null && nodeToPathMap.get(toNode) == null) {
            XmlWritable nestedSegmentElem = new XmlWritable(SEGMENT_ELEMENT, nestedBranchElem);
            if (DEBUG) {
                String segmentPath = computeSegmentPath(nestedBranchElem, nestedSegmentElem);
                nestedSegmentElem.setAttribute("debug-path",segmentPath);
            }
            // The nested segment starts its own count at 0, and coordinates are relative to the
            // source node.
            generateBranch(nestedBranchElem, nestedSegmentElem, toNode, fromNode, 0);
        }
    }

    /**
     * A node whose exact class is not in the map is reported and gets neither a details element
     * nor a node-display element. Otherwise the details element and then the node-display element
     * are appended as children of the node element.
     */
    void generateNodeDetails(DNode node, DNode fromNode, XmlWritable nodeElem) {
        String elementName = nodeSubtypeToElementNameMap.get(node.getClass());
        if (elementName == null) {
            System.out.println("ERROR: " + pipelineFile.getPath() + ": unknown node subtype: " + node.getClass().getName());
            return;
        }
        // The subtype element is named from the map, e.g. "decision-node", and carries the node's
        // description and subtype attributes.
        XmlWritable details = new XmlWritable(elementName, nodeElem);
        addDescriptionFor(details, node);
        if (DEBUG) {
            details.setAttribute("debug-node-id",node.getId());
        }
        // generate subtype details
        generateNodeSubtypeDetails(node, details);
        // generate display details
        DNodeDisplay display = node.getDisplay();
        if (display == null) {
            // substitute empty display if we don't have one
            display = new DNodeDisplay();
        }

        XmlWritable displayElem = new XmlWritable(NODE_DISPLAY_ELEMENT, nodeElem);
        // horizontal nodes only
        if ("horizontal".equalsIgnoreCase(display.getOrientation()))
            displayElem.setAttribute(NODE_DISPLAY_ORIENT_ATTR,"horizontal");
        // A size of 1 on an axis is left out; only other widths or heights are written.
        if (display.getSize() != null) {
            if (display.getSize().getX() != 1) {
                displayElem.setAttribute(NODE_DISPLAY_WIDTH_ATTR,display.getSize().getX());
            }
            if (display.getSize().getY() != 1) {
                displayElem.setAttribute(NODE_DISPLAY_HEIGHT_ATTR,display.getSize().getY());
            }
        }
        // Only the first node of a top-level branch has a null fromNode and gets absolute x and y.
        if (display.getCenter() != null) {
            if (fromNode == null) {
                // for the first node in a branch, emit absolute coordinates
                displayElem.setAttribute(NODE_DISPLAY_X_ATTR,display.getCenter().getX());
                displayElem.setAttribute(NODE_DISPLAY_Y_ATTR,display.getCenter().getY());
            }
            if (DEBUG) {
                displayElem.setAttribute("debug-abs-x",display.getCenter().getX());
                displayElem.setAttribute("debug-abs-y",display.getCenter().getY());
            }
        }
        // display coordinates are relative to the previous node
        DNodeDisplay fromDisplay = (fromNode == null) ? null : fromNode.getDisplay();
        // Overwrites x and y with the offset from the predecessor's center. Example: predecessor
        // at (10,4) and this node at (10,6) give x=0, y=2.
        if (fromDisplay != null && fromDisplay.getCenter() != null && display.getCenter() != null) {
            displayElem.setAttribute(NODE_DISPLAY_X_ATTR,display.getCenter().getX() - fromDisplay.getCenter().getX());
            displayElem.setAttribute(NODE_DISPLAY_Y_ATTR,display.getCenter().getY() - fromDisplay.getCenter().getY());
        }
    }

    /**
     * Writes a transition-display element only when the marker index is nonzero or bend points
     * exist. Each bend point is stored relative to whichever end node lies closer, tagged "source"
     * or "target".
     */
    private void generateTransitionDetails(DTransition transition, DNode fromNode, DNode toNode, XmlWritable transitionElem) {
        DTransitionDisplay transitionDisplay = transition.getDisplay();
        if (transitionDisplay != null) {
            int markerIndex = transitionDisplay.getMarkerIndex();
            int displayPointsCount = transitionDisplay.getDisplayPointsCount();
            if (markerIndex != 0 || displayPointsCount != 0) {
                XmlWritable displayElem = new XmlWritable(TRANSITION_DISPLAY_ELEMENT, transitionElem);
                if (markerIndex != 0) {
                    displayElem.setAttribute(TRANS_DISPLAY_MARKER_INDEX, markerIndex);
                }
                // The marker index alone can produce a display element with no bend points.
                if (displayPointsCount > 0) {
                    Enumeration pointEnum = java.util.Collections.enumeration(transitionDisplay.getDisplayPoints());
                    while (pointEnum.hasMoreElements()) {
                        DPoint point = (DPoint)pointEnum.nextElement();
                        XmlWritable pointElem = new XmlWritable(BEND_POINT_ELEMENT, displayElem);
                        if (DEBUG) {
                            pointElem.setAttribute("debug-abs-x", point.getX());
                            pointElem.setAttribute("debug-abs-y", point.getY());
                        }
                        // we don't know what the real source of the ultimate ancestor transition was, so guess that
                        // it is the node that is closer to the bend point
                        DNode node = computeCloserNode(point,fromNode,toNode);
                        DPoint relativePoint = computeDoubleDelta(point,node);
                        // The label comes from comparing against toNode, so any other result,
                        // including the source, is marked "source".
                        pointElem.setAttribute(TRANS_DISPLAY_RELATIVE_TO,node == toNode ? "target" : "source");
                        pointElem.setAttribute(TRANS_DISPLAY_RELATIVE_X,relativePoint.getX());
                        pointElem.setAttribute(TRANS_DISPLAY_RELATIVE_Y,relativePoint.getY());
                    }
                }
            }
        }
    }

    /**
     * Returns the end node whose center is nearer the bend point, or the only one with a center,
     * or null when neither has one. Distances are squared lengths in the same doubled coordinates
     * that computeDoubleDelta writes, and ties go to the source. Example: point (5,5), source
     * center (1,1) and target center (4,4) give 8 and 32, so the source wins.
     */
    private DNode computeCloserNode(DPoint point, DNode fromNode, DNode toNode) {
        DNodeDisplay fromDisplay = fromNode.getDisplay();
        DNodeDisplay toDisplay = toNode.getDisplay();
        DPoint fromPoint = (fromDisplay == null) ? null : fromDisplay.getCenter();
        DPoint toPoint = (toDisplay == null) ? null : toDisplay.getCenter();
        if (fromPoint == null && toPoint == null) {
            return null;
        } else if (fromPoint == null) {
            return toNode;
        } else if (toPoint == null) {
            return fromNode;
        } else {
            // compare squared distances between the bend point and the node centers
            // in doubled coordinates
            int xFrom = 2*fromPoint.getX() - (point.getX() - 1);
            int yFrom = 2*fromPoint.getY() - (point.getY() - 1);
            int xTo = 2*toPoint.getX() - (point.getX() - 1);
            int yTo = 2*toPoint.getY() - (point.getY() - 1);
            // Squares of the offsets; e.g. -2 and -2 give 8.
            int d1 = xFrom * xFrom + yFrom * yFrom;
            int d2 = xTo * xTo + yTo * yTo;
            return d2 < d1 ? toNode : fromNode;
        }
    }
    
    /**
     * Requires the node to have a display with a center; computeCloserNode returns a node without
     * a center only if both lack one, in which case it returns null instead. Example: point (5,5)
     * and center (1,1) give 5-1-2=2 on each axis.
     */
    private DPoint computeDoubleDelta(DPoint point, DNode node) {
        DPoint nodeCenter = node.getDisplay().getCenter();
        DPoint doubleDelta = new DPoint();
        doubleDelta.setX(point.getX() - 1 - 2 * nodeCenter.getX());
        doubleDelta.setY(point.getY() - 1 - 2 * nodeCenter.getY());
        return doubleDelta;
    }

    /**
     * Writes the attributes and child elements specific to each node kind onto its details
     * element. The first matching instanceof test wins, and join and text nodes pass none of them,
     * so they get nothing here.
     */
    private void generateNodeSubtypeDetails(DNode node, XmlWritable parentElem) {
        if (node instanceof DCallNode) {
            DCallNode cNode = (DCallNode)node;
            parentElem.setAttribute(CALL_NODE_START_NAME_KEY, cNode.getStartNameKey());
            parentElem.setAttribute(CALL_NODE_START_NAME_REF, cNode.getStartNameRef());
        } else if (node instanceof DDecisionNode) {
            DDecisionNode dNode = (DDecisionNode)node;
            parentElem.setAttribute(IF_NODE_CONDITION_ITEM, dNode.getConditionItem());
            parentElem.setAttribute(IF_NODE_CONDITION_KEY, dNode.getConditionKey());
            parentElem.setAttribute(IF_NODE_CONDITION_OPER, dNode.getConditionOperator());
            parentElem.setAttribute(IF_NODE_CONDITION_VALUE, dNode.getConditionValue());
        } else if (node instanceof DEndNode) {
            DEndNode eNode = (DEndNode)node;
            parentElem.setAttribute(END_NODE_NAME, eNode.getName());
        } else if (node instanceof DInteractionNode) {
            DInteractionNode iNode = (DInteractionNode)node;
            parentElem.setAttribute(INTXN_NODE_TXN_REQUIRED, iNode.isTransactionRequired());
            // The template element is written only when the interaction node has a template.
            DTemplate template = iNode.getTemplate();
            if (template != null) {
                XmlWritable templateElem = new XmlWritable(TEMPLATE_ELEMENT, parentElem);
                templateElem.setAttribute(TEMPLATE_NAME_ATTR, template.getTemplateName());
                templateElem.setAttribute(TEMPLATE_BUFFERED_ATTR, template.isBuffered());
                templateElem.setAttribute(TEMPLATE_DYNAMIC_ATTR, template.isDynamic());
            }
            // Interaction-continue nodes get these extra attributes only because they also pass
            // the DInteractionNode test above.
            if (iNode instanceof DInteractionContinueNode) {
                DInteractionContinueNode iContNode = (DInteractionContinueNode)iNode;
                parentElem.setAttribute(INTXN_CONT_NODE_SESS_MODE, iContNode.getSessionMode());
                parentElem.setAttribute(INTXN_CONT_NODE_STRT_NAME, iContNode.getStartName());
                parentElem.setAttribute(INTXN_CONT_NODE_SECURE, iContNode.isSecureConnectionRequired());
                // start parameters
                for (Enumeration<DStartParameter> e=java.util.Collections.enumeration(iContNode.getStartParameters()); e != null && e.hasMoreElements(); ) {
                    DStartParameter param = e.nextElement();
                    XmlWritable spElem = new XmlWritable(START_PARAMETER_ELEMENT, parentElem);
                    addDescriptionFor(spElem, param);
                    // The parameter's key is written as the value attribute, and its description
                    // goes in as a child element.
                    spElem.setAttribute(START_PARAM_VALUE_ATTR,param.getKey());
                }
            }
        } else if (node instanceof DJumpNode) {
            DJumpNode jNode = (DJumpNode)node;
            parentElem.setAttribute(JUMP_NODE_START_NAME_KEY, jNode.getStartNameKey());
            parentElem.setAttribute(JUMP_NODE_START_NAME_REF, jNode.getStartNameRef());
        } else if (node instanceof DLoopNode) {
            DLoopNode lNode = (DLoopNode)node;
            parentElem.setAttribute(LOOP_NODE_ELEMENT_KEY, lNode.getElementKey());
            parentElem.setAttribute(LOOP_NODE_ITERATOR_KEY, lNode.getIteratorKey());
        } else if (node instanceof DPipeletNode) {
            DPipeletNode pNode = (DPipeletNode)node;
            parentElem.setAttribute(PIPELET_NODE_PIPELET_NAME, pNode.getPipeletName());
            DPipeletSetIdentifier setId = pNode.getPipeletSetIdentifier();
            if (setId != null) {
                // The set identifier attribute is written only when the node has one.
                parentElem.setAttribute(PIPELET_NODE_PIPELET_SET_IDENTIFIER, setId.getId());
            }
            // Stays null when there is no resolver, no set identifier, or no matching pipelet, and
            // then config values are written unchecked.
            HashMap<String,ArrayList<String>> keysToValuesMap = null;
            // pipelet itself
            if (pipeletResolver != null && setId != null) {
                // A pipelet node with no set identifier is not looked up.
                DPipelet pipelet = pipeletResolver.findDPipelet(setId.getId(), pNode.getPipeletName());
                if (pipelet != null) {
                    keysToValuesMap = new HashMap<String,ArrayList<String>>();
                    // get the definitions of each property individually defined on the pipelet
                    for(Enumeration<DPipeletProperty> propEnum = java.util.Collections.enumeration(pipelet.getProperties()); propEnum.hasMoreElements();) {
                        DPipeletProperty prop = propEnum.nextElement();
                        DPropertyEditor pe = prop.getPropertyEditor();
                        if (pe != null) {
                            Enumeration<DPropertyEditorParameter> peParams = java.util.Collections.enumeration(pe.getParameters());
                            if (peParams.hasMoreElements()) {
                                ArrayList<String> valueList = new ArrayList<String>();
                                while (peParams.hasMoreElements()) {
                                    DPropertyEditorParameter param = peParams.nextElement();
                                    // keep track of allowed values for enums
                                    if ("item".equals(param.getKey())) {
                                        valueList.add(param.getValue());
                                    }
                                }
                                if (valueList.size() > 0) {
                                    keysToValuesMap.put(prop.getKey(), valueList);
                                }
                            }
                        }
                    }
                }
            }
            // config properties
            for (Enumeration<DPipeletConfigProperty> e=java.util.Collections.enumeration(pNode.getConfigProperties()); e != null && e.hasMoreElements(); ) {
                DPipeletConfigProperty cProp = e.nextElement();
                XmlWritable cReadable = new XmlWritable(CONFIG_PROPERTY_ELEMENT, parentElem);
                if (cProp.getKey() != null) {
                    String value = cProp.getValue();
                    if (keysToValuesMap != null) {
                        // validate the value against any known restrictions for individual properties
                        ArrayList<String> allowedValues = keysToValuesMap.get(cProp.getKey());
                        // Checked with List.contains, so matching is exact and case-sensitive.
                        // Example: allowed ["ASC","DESC"] with value "asc", or with a null value,
                        // becomes "ASC". The change is made on the model's property itself, not
                        // just on the output.
                        if (allowedValues != null && !allowedValues.contains(value)) {
                            // the current property value is not an allowed value
                            // replace the current value with an allowed value
                            cProp.setValue(allowedValues.get(0));
                        }
                    }
                    cReadable.setAttribute(CONFIG_PROPERTY_KEY_ATTR, cProp.getKey());
                    cReadable.setAttribute(CONFIG_PROPERTY_VALUE_ATTR, cProp.getValue(), true);
                }
            }
            // key bindings
            for (Enumeration<DDictionaryKeyBinding> e=java.util.Collections.enumeration(pNode.getKeyBindings()); e != null && e.hasMoreElements(); ) {
                DDictionaryKeyBinding keyBinding = e.nextElement();
                XmlWritable keyBindingReadable = new XmlWritable(KEY_BINDING_ELEMENT, parentElem);
                // Key and alias are written only for a binding with a non-null key.
                if (keyBinding.getKey() != null) {
                    keyBindingReadable.setAttribute(KEY_BINDING_KEY_ATTR, keyBinding.getKey());
                    keyBindingReadable.setAttribute(KEY_BINDING_ALIAS_ATTR, keyBinding.getAlias(), true);
                }
            }
        } else if (node instanceof DPlaceholderNode) {
            DPlaceholderNode pNode = (DPlaceholderNode)node;
            parentElem.setAttribute(PLACEHOLDER_NODE_PROPOSED_PIPELET_NAME,pNode.getProposedPipeletName());
        } else if (node instanceof DStartNode) {
            DStartNode sNode = (DStartNode)node;
            parentElem.setAttribute(START_NODE_CALL_MODE, sNode.getCallMode());
            parentElem.setAttribute(START_NODE_NAME, sNode.getName());
            parentElem.setAttribute(START_NODE_SESSION_MODE, sNode.getSessionMode());
            parentElem.setAttribute(START_NODE_SECURE, sNode.isSecureConnectionRequired());
            // start parameters
            for (Enumeration<DStartParameter> e=java.util.Collections.enumeration(sNode.getStartParameters()); e != null && e.hasMoreElements(); ) {
                DStartParameter param = e.nextElement();
                XmlWritable spElem = new XmlWritable(START_PARAMETER_ELEMENT, parentElem);
                addDescriptionFor(spElem, param);
                spElem.setAttribute(START_PARAM_VALUE_ATTR,param.getKey());
            }
        } else if (node instanceof DStopNode) {
            DStopNode sNode = (DStopNode)node;
            parentElem.setAttribute(STOP_NODE_NAME, sNode.getName());
        }
    }

    /**
     * Combines a vector of path segments (Strings) into a path string delimited by the '/' character.
     */
    public static String constructPath(Vector<String> pathSegments) {
        // The capacity of 100 is only an initial size; longer paths grow the buffer.
        StringBuilder path = new StringBuilder(100);
        // Example: ["Start.1","b2.1"] gives "Start.1/b2.1", and an empty vector gives "".
        int n = pathSegments.size();
        for (int i=0; i<n; ++i) {
            if (i > 0) {
                path.append("/");
            }
            path.append(pathSegments.get(i));
        }
        return path.toString();
    }

    /**
     * Splits a path string into a vector of path segments, removing the '/' delimiters in the process.
     */
    public static Vector<String> splitPath(String path) {
        // StringTokenizer skips empty tokens, so "/a//b/" gives ["a","b"]; a leading '/' leaves no
        // trace.
        StringTokenizer st = new StringTokenizer(path, "/");
        Vector<String> pathSegments = new Vector<String>(st.countTokens());
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            pathSegments.add(segment);
        }
        return pathSegments;
    }

    /**
     * Finds a path that starts at "from" and ends at "to". This path may contain ".." and
     * relative branch numbers ("+n"/"-n") if the first differing segments of "from" and "to"
     * share the same prefix before their last '.'. If no common part is found, the absolute
     * path "/to" is returned.
     */
    public static String computeRelativePath(String from, String to) {
        // easy case
        if (to.equals(from) || to.startsWith(from + "/")) {
            // Prefix test at a segment boundary. Example: from "a.1" and to "a.1/b1.1" gives
            // "./b1.1"; "a.1" is no prefix of "a.10/...".
            StringBuilder fullPath = new StringBuilder(".");
            // Keeps the part of to after from, e.g. "/b1.1", so the result is "./b1.1", or just
            // "." when the two are equal.
            fullPath.append(to.substring(from.length()));
            return fullPath.toString();
        }
        // harder case
        boolean pathFound = false;
        // Drops the common leading segments. Example: from "Start.1/b2.1" and to "Start.2" share
        // none, the first tokens "Start.1" and "Start.2" share the prefix "Start" and differ by
        // +1, so the result is "../+1".
        Vector fromTokens = splitPath(from);
        Vector toTokens = splitPath(to);
        while (fromTokens.size() > 0  &&  toTokens.size() > 0  &&
                ((String)fromTokens.get(0)).equals((String)toTokens.get(0))) {
            fromTokens.remove(0);
            toTokens.remove(0);
            pathFound = true;
        }
        // All of from matched, so only the rest of to remains below it.
        if (fromTokens.size() == 0) {
            return "./" + constructPath(toTokens);
        } else if (fromTokens.size() > 0  &&  toTokens.size() > 0) {
            String s1 = (String)fromTokens.get(0);
            String s2 = (String)toTokens.get(0);
            // Each compared segment needs a '.' followed by digits; without a '.' substring(0,-1)
            // throws, and a non-numeric tail makes parseInt throw NumberFormatException.
            int i1 = s1.lastIndexOf('.');
            int i2 = s2.lastIndexOf('.');
            String prefix1 = s1.substring(0,i1);
            String prefix2 = s2.substring(0,i2);
            if (i1 == i2  &&  prefix1.equals(prefix2)) {
                int n1 = Integer.parseInt(s1.substring(i1+1));
                int n2 = Integer.parseInt(s2.substring(i2+1));
                int diff = n2 - n1;
                // A positive difference gets an explicit '+', while a negative one keeps its '-'
                // from toString, e.g. "-2".
                String suffix = diff > 0 ? ("+" + diff) : Integer.toString(diff);
                fromTokens.remove(0);
                toTokens.set(0, suffix);
                pathFound = true;
            }
        }
        // Without shared segments or a shared prefix the absolute form is used. Example: from
        // "A.1" to "B.1" gives "/B.1".
        if (!pathFound) {
            return "/" + to;
        }
        // One ".." for each segment of from left after the common part.
        StringBuilder path = new StringBuilder(100);
        for (int i=0, n=fromTokens.size(); i<n; ++i) {
            if (i > 0) {
                path.append("/");
            }
            path.append("..");
        }
        String suffix = constructPath(toTokens);
        if (path.length() == 0) {
            // No ".." steps: the target lies at or below the common part, e.g. "./+1".
            return "./" + suffix;
        } else if (suffix.length() == 0) {
            return path.toString();
        } else {
            return path.toString() + "/" + suffix;
        }
    }

    /**
     * Combines a given path string with a given relative path string to return a new path.
     */
    public static String mergePaths(String s1, String s2) {
        if (s2.startsWith("/")) {
            // An absolute second path replaces the base; "/B.1" gives "B.1".
            return s2.substring(1);
        }
        Vector path1 = splitPath(s1);
        Vector path2 = splitPath(s2);
        // process "." navigation elements
        while (path2.size() > 0  &&  ((String)path2.get(0)).equals(".")) {
            path2.remove(0);
        }
        // process ".." navigation elements
        while (path2.size() > 0  &&  ((String)path2.get(0)).equals("..")) {
            int lastIndex = path1.size() - 1;
            if (lastIndex < 0) {
                // A ".." that would climb above the first segment of the base cannot be resolved
                // and throws.
                throw new IllegalStateException("Cannot merge " + s2 + " with " + s1);
            }
            path2.remove(0);
            path1.remove(lastIndex);
        }
        // process relative "+/-n" navigation element
        String suffix = (path2.size() == 0) ? null : (String)path2.get(0);
        // Shifts the numeric suffix of the last remaining base segment, e.g. "b3.2" with "-1"
        // becomes "b3.1"; a '+' is removed before parsing.
        if (suffix != null  &&  (suffix.startsWith("+") || suffix.startsWith("-"))) {
            int lastIndex = path1.size() - 1;
            if (lastIndex < 0) {
                throw new IllegalStateException("Cannot merge " + s2 + " with " + s1);
            }
            if (suffix.startsWith("+")) {
                suffix = suffix.substring(1);
            }
            String lastToken = (String)path1.get(lastIndex);
            int dotIndex = lastToken.lastIndexOf('.');
            int n1 = Integer.parseInt(lastToken.substring(dotIndex+1));
            int n2 = Integer.parseInt(suffix);
            lastToken = lastToken.substring(0,dotIndex+1) + (n1 + n2);
            path1.set(lastIndex,lastToken);
            path2.remove(0);
        }
        // remainder of second path is appended normally
        path1.addAll(path2);
        return constructPath(path1);
    }

    /**
     * Stores a new empty vector on first use and returns the stored one, so elements added by
     * callers go straight into the map.
     */
    private Vector<DTransition> getInputTransitions(DNode node) {
        // keep transition order!
        Vector<DTransition> result = nodeToInputTransitionsMap.get(node);
        if (result == null) {
            result = new Vector<DTransition>();
            nodeToInputTransitionsMap.put(node, result);
        }
        return result;
    }

    /**
     * Same lazy creation for output lists; collectPipelineInfo adds to the returned vector in
     * pipeline order.
     */
    private Vector<DTransition> getOutputTransitions(DNode node) {
        // keep transition order!
        Vector<DTransition> result = nodeToOutputTransitionsMap.get(node);
        if (result == null) {
            result = new Vector<DTransition>();
            nodeToOutputTransitionsMap.put(node, result);
        }
        return result;
    }

    /**
     * Cache map - not meant to be part of the external APIs
     */
    protected final HashMap<DTransition, Integer> transitionIndexCache = new HashMap<DTransition, Integer>();

    /**
     * A null id gives null without touching the map.
     */
    private DNode getNodeById(String id) {
        return id == null ? null : idToNodeMap.get(id);
    }

    protected DPipelineDesc getPipelineDesc() {
        return pipelineDesc;
    }

    protected File getInputPipelineFile() {
        return pipelineFile;
    }

    /**
     * Numbers a segment by its position among the SEGMENT children of its branch: 1 plus the
     * number of segments before it. Example: a nested branch with children [transition, segment,
     * segment] gives ".1" for the first segment and ".2" for the second. If the segment is not
     * found, a stack trace is printed and the number the next appended segment would get is
     * returned.
     */
    private String computeSegmentPath(XmlWritable branchElem, XmlWritable segmentElem) {
        String branchPath = branchToPathMap.get(branchElem);
        int segmentCount = 1;
        List<XmlWritable> brachChildren = (List<XmlWritable>) (List) branchElem.getChildren();
        for (Iterator<XmlWritable> i=brachChildren.iterator(); i.hasNext(); ) {
            XmlWritable child = i.next();
            if (child == segmentElem) {
                return branchPath + "." + segmentCount;
            }
            if (child.getElementName().equals(SEGMENT_ELEMENT)) {
                ++segmentCount;
            }
        }
        new Exception("ERROR: did nbt find segment in branch!").printStackTrace();
        return branchPath + "." + segmentCount;
    }

    /**
     *    If we can reach the specified node by traversing transitions starting at a node known to
     * be a start node for a branch, then this method returns true.
     */
    private boolean reachableFromStartNodes(DNode node) {
        HashSet<DNode> traversedNodes = new HashSet<DNode>();
        final int nodeCount = pipeline.getNodesCount();
        return reachableFromStartNodes(node, traversedNodes, nodeCount);
    }

    private boolean reachableFromStartNodes(DNode node, HashSet<DNode> traversedNodes, int maxPredecessorCount) {
        // Nodes already known to be reachable end the search right away, which keeps later queries
        // short.
        if (reachableNodes.contains(node)) return true;
        // limit number of recursion levels to possible number of predecessor nodes
        if (maxPredecessorCount == 0) return false;
        // prevent revisiting this node
        if (traversedNodes.contains(node)) return false;
        traversedNodes.add(node);
        Vector inputTransitions = getInputTransitions(node);
        for (int i=0, n=inputTransitions.size(); i<n; ++i) {
            DTransition transition = (DTransition)inputTransitions.get(i);
            // Transitions whose source id is unknown, or null, find no predecessor and are
            // skipped.
            DNode predecessorNode = idToNodeMap.get(transition.getFromId());
            if (predecessorNode != null && reachableFromStartNodes(predecessorNode, traversedNodes, maxPredecessorCount-1)) {
                // The predecessor on the successful path is recorded, so later queries through it
                // stop at the first test.
                reachableNodes.add(predecessorNode);
                return true;
            }
        }
        return false;
    }

    /**
     * One deferred target-path: the transition element to update, the path of the segment it sits
     * in, and the node whose path is looked up once all branches exist.
     */
    static class TransitionPathInfo {
        XmlWritable transitionElem;
        String segmentPath;
        DNode targetNode;
        
        TransitionPathInfo(XmlWritable transitionElem, String segmentPath, DNode targetNode) {
            this.transitionElem = transitionElem;
            this.segmentPath = segmentPath;
            this.targetNode = targetNode;
        }
    }

    /**
     * Get element names for DNode subtypes.
     */
    public static String getNodeSubtypeElementName(Class targetClass) {
        return nodeSubtypeToElementNameMap.get(targetClass);
    }

    /**
     * Creates an exporter from the given file, model, pipeline description and description
     * container, passed through unchanged to the public constructor.
     */
    public static class PipelineExporterFactory {
        public PipelineExporter_2_0 makePipelineExporter(File pipelineFile,
                                              DPipeline pipeline,
                                              DPipelineDesc pipelineDesc,
                                              DDescriptionContainer descriptions) {
            return new PipelineExporter_2_0(pipelineFile, pipeline,
                    pipelineDesc, descriptions);
        }
    }
}
