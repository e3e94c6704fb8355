/*
 * Parses version 2.0 pipeline XML into a DPipeline using Commons Digester rules, where one factory
 * per element turns the XML tree into wrapper objects that hold nested branches, segments, nodes
 * and transitions. After parsing, one pass over the wrapper tree gives nodes path-based ids and
 * absolute coordinates, and a second pass resolves transition targets, connectors and bend points.
 * The importer's maps and lists carry the results from the first pass to the second and collect
 * the finished DNode and DTransition objects, so each importer reads only one pipeline. The static
 * readPipeline methods run this whole sequence, and main re-exports whole directories of pipelines
 * into a "digested" subdirectory.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import com.dralelor.beehive.core.pipeline.persist.PipelineFileFilter;
import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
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
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameterDesc;
import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.beehive.core.rapi.pipeline.DTextNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDesc;
import com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay;
import com.dralelor.beehive.tools.protocol.ProtocolPackageManager;
import com.dralelor.studio.common.tools.security.SecureXmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.digester3.AbstractObjectCreationFactory;
import org.apache.commons.digester3.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Digester subclass whose state is filled as parsing and the two derivation passes run.
 * describableObjectCounter is a single counter shared by synthesized object ids, anonymous branch
 * names and transition ids, so these numbers are unique within one importer but not consecutive.
 * nodeIdToNodeWrapperMap and segmentPathToNodeMap are filled during the node pass and read during
 * the transition pass. internalNodes and internalTransitions collect the results in the order they
 * are visited, and constructDPipeline copies them into the DPipeline in that order.
 */
public class PipelineImporter_2_0 extends Digester
{

    /** Indicates whether we've already configured the parser */
    private boolean configured = false;

    /** Unique number for DDescribableObjects */
    private int describableObjectCounter = 1;

    /** Default locale associated with this importer. */
    private String defaultLocaleId;

    /** Maps node ids to their NodeWrapper objects. */
    protected HashMap<String, NodeWrapper> nodeIdToNodeWrapperMap = new HashMap<String, NodeWrapper>();

    /** Maps segment paths to their BranchSegment objects. */
    protected HashMap<String, BranchSegment> segmentPathToSegmentMap = new HashMap<String, BranchSegment>();

    /** Maps segment paths to the first node in the corresponding segment */
    protected HashMap<String, NodeWrapper> segmentPathToNodeMap = new HashMap<String, NodeWrapper>();

    /** List containing all internal (DNode) objects. */
    protected ArrayList<DNode> internalNodes = new ArrayList<DNode>();

    /** List containing all internal (DTransition) objects. */
    protected ArrayList<DTransition> internalTransitions = new ArrayList<DTransition>();

    /**
     * Prefix of every id this importer makes up, such as "_OBJ_3". The node pass treats an id that
     * starts with it as replaceable.
     */
    private static final String SYNTH_ID_PREFIX = "_OBJ_";

    /**
     * Keys of the derived attributes that the passes store on wrapper objects with setAttribute
     * and read back with getAttribute. The ABS coordinates are stored as ints and parsed back from
     * the strings returned.
     */
    static final String SYNTH_ABS_X = "SYNTH-ABS-X";
    static final String SYNTH_ABS_Y = "SYNTH-ABS-Y";
    static final String SYNTH_NODE_ID = "SYNTH-NODE-ID";
    static final String SYNTH_NODE_TYPE = "SYNTH-NODE-TYPE";
    static final String SYNTH_PATH = "SYNTH-PATH";
    static final String SYNTH_SOURCE_CONNECTOR = "SYNTH-SOURCE-CONNECTOR";
    static final String SYNTH_SOURCE_NODE_ID = "SYNTH-SOURCE-NODE-ID";
    static final String SYNTH_TARGET_CONNECTOR = "SYNTH-TARGET-CONNECTOR";
    static final String SYNTH_TARGET_NODE_ID = "SYNTH-TARGET-NODE-ID";
    static final String SYNTH_TARGET_PATH = "SYNTH-TARGET-PATH";

    /**
     * One DPipeletSetIdentifier for each distinct pipelet-set-identifier string, so pipelet nodes
     * that name the same set share one instance.
     */
    protected HashMap<String, DPipeletSetIdentifier> pipeletSetIdCache = new HashMap<String, DPipeletSetIdentifier>();

    /**
     * The default locale is read once here, and every description this importer creates is tagged
     * with it.
     */
    public PipelineImporter_2_0()
    {
        super();
        // DTD validation is switched off, so a document that breaks the structure the rules expect
        // is not rejected at parse time. Such a document only fails later, in the derivation
        // passes.
        setValidating(false);

        ProtocolPackageManager.install();

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // For example, language "en" and country "US" give "en_US". A locale with no country gives
        // "en_".
        defaultLocaleId = lang + "_" + country;
    }

    /**
     * Final override, so that every reader Digester obtains through this method passes through
     * SecureXmlUtil.setSecurityFeatures before it is returned.
     */
    @Override
    public final XMLReader getXMLReader() throws SAXException
    {
        final XMLReader reader = super.getXMLReader();
        SecureXmlUtil.setSecurityFeatures(reader);
        return reader;
    }

    /**
     * Each parse overload calls configure first, so the rules are registered lazily and only once,
     * whichever entry point is used.
     */
    public Object parse(File f) throws IOException, SAXException
    {
        configure();
        return (super.parse(f));
    }

    public Object parse(InputSource is) throws IOException, SAXException
    {
        configure();
        return (super.parse(is));
    }

    public Object parse(InputStream input) throws IOException, SAXException
    {
        configure();
        return (super.parse(input));
    }

    /**
     * The argument is a URI string, not a plain file path. readPipeline(String) and main pass
     * values in this form.
     */
    public Object parse(String uri) throws IOException, SAXException
    {
        configure();

        try
        {
            return (super.parse(uri));
        }
        catch (SAXException ex)
        {
            throw ex;
        }

    }

    /**
     * Command-line batch tool: each argument is a directory, and every 2.0 pipeline in it is read
     * and written again through PipelineExporter_2_0 into a "digested" subdirectory under the same
     * file name. A single try surrounds the whole loop, so the first exception stops all remaining
     * files and directories.
     */
    public static void main(String[] args)
    {
        try
        {
            int numPaths = args.length;
            for (int i = 0; i < numPaths; i++)
            {
                File dir = new File(args[i]);
                if (dir.exists() && dir.isDirectory())
                {
                    // The output directory is created on demand. If it already exists, files with
                    // the same names in it are overwritten by the export.
                    File digestDir = new File(dir, "digested");
                    if (!digestDir.exists())
                    {
                        digestDir.mkdir();
                    }

                    PipelineFileFilter filter = new PipelineFileFilter();
                    File[] pipelineFiles = dir.listFiles(filter);
                    for (File pipelineFile : pipelineFiles)
                    {
                        // Files whose version attribute is not exactly "2.0" are skipped quietly,
                        // because these rules only understand that format.
                        if (! isNewFormatPipeline(pipelineFile))
                        {
                            continue;
                        }
                        String pipelinePath = pipelineFile.getAbsolutePath();

                        // The file is handed over as a URI string, because readPipeline(String)
                        // ends up in Digester's parse(String uri).
                        DPipeline pipeline = readPipeline(pipelineFile.toURI().toString());

                        // The exporter is built for the source path, and convertToNewFormat yields
                        // the XML tree that writePipelineFile then writes into the digested
                        // directory.
                        PipelineExporter_2_0 exporter = new PipelineExporter_2_0(new File(pipelinePath), pipeline, null, null);
                        XmlWritable root = exporter.convertToNewFormat();

                        File digestedFile = new File(digestDir, pipelineFile.getName());
                        System.out.println("# writing digested pipeline to: " + digestedFile.getPath());
                        PipelineExporter_2_0.writePipelineFile(root, digestedFile);
                    }
                }
                else
                {
                    System.out.println("# error: not found or not a directory: " + dir);
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("Error digesting Pipeline file: " + ex);
            ex.printStackTrace();
        }

    }

    /**
     * Opens the file only long enough to read its version with
     * PipelineExporter_2_0.getPipelineVersion, then closes it.
     */
    private static boolean isNewFormatPipeline(File f) throws IOException
    {
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        String version = PipelineExporter_2_0.getPipelineVersion(is);

        is.close();
        // The comparison is exact, so a version string such as "2.0.1" or " 2.0" counts as not new
        // format.
        return (version.equals("2.0"));
    }


    /**
     * Imports one pipeline from a URI string: a fresh importer parses it into a PipelineWrapper,
     * the two passes turn that into a DPipeline, and the name is then taken from the last part of
     * the URI. A new importer is created on every call because its maps and lists accumulate
     * state.
     */
    public static DPipeline readPipeline(String fileName) throws IOException, SAXException
    {
        Log log = LogFactory.getLog("PipelineImporter");

        PipelineImporter_2_0 importer = new PipelineImporter_2_0();
        importer.setLogger(log);

        // The cast holds because the root pipeline element is created by PipelineWrapperFactory
        // and is the object Digester returns from parse.
        PipelineWrapper wrapper = (PipelineWrapper) importer.parse(fileName);

        // constructDPipeline sets the name from the pipeline element's name attribute. The setName
        // on the next line replaces that with the name taken from the file, so the name attribute
        // survives only as the pipeline id.
        DPipeline pipeline = constructDPipeline(wrapper, importer);
        pipeline.setName(extractPipelineName(fileName));
        return pipeline;
    }


    /**
     * Same flow as the URI variant, but for an already opened stream. The caller supplies the
     * name, which still goes through extractPipelineName, so a path or a ".xml" suffix in it is
     * removed.
     */
    public static DPipeline readPipeline(InputStream input, String name) throws IOException, SAXException
    {
        Log log = LogFactory.getLog("PipelineImporter");

        PipelineImporter_2_0 importer = new PipelineImporter_2_0();
        importer.setLogger(log);

        PipelineWrapper wrapper = (PipelineWrapper) importer.parse(input);

        DPipeline pipeline = constructDPipeline(wrapper, importer);
        pipeline.setName(extractPipelineName(name));
        return pipeline;
    }


    /**
     * Derives a pipeline name from a path or URI. For example, "file:/C:/pipes/Checkout.xml" is
     * cut after the last '/' to "Checkout.xml" and then loses its suffix to give "Checkout". Only
     * a lowercase ".xml" ending is removed.
     */
    private static String extractPipelineName(String path)
    {
        // Full path names may contain the colon character, so cut after the last '/' or ':'.
        // All path separators are first converted to the forward slash.
        String normalizedPath = path.replace(File.separatorChar, '/');
        // Taking the larger of the two indexes cuts after whichever separator comes last. With
        // "jar:Order.xml" the colon wins and "Order" is left.
        int ix = Math.max(normalizedPath.lastIndexOf('/'), normalizedPath.lastIndexOf(':'));

        // If there is no separator at all, the whole normalized string is kept as the name.
        String name = (ix == -1) ? normalizedPath : normalizedPath.substring(ix + 1);

        if (name.endsWith(".xml"))
        {
            return name.substring(0, name.length() - 4);
        }

        return name;
    }


    /**
     * Turns a parsed wrapper into a DPipeline. The derived-attribute pass must run before the
     * transition pass, because transitions look up node ids, paths and absolute positions that
     * only the first pass fills in.
     */
    private static DPipeline constructDPipeline(PipelineWrapper wrapper, PipelineImporter_2_0 importer)
    {

        // Assigns segment paths and node ids, fills the lookup maps and internalNodes, and
        // computes node coordinates.
        importer.calculateDerivedAttributes(wrapper);
        // Resolves transition targets and connectors, converts bend points, and fills
        // internalTransitions.
        importer.calculateTransitionAttributes(wrapper);

        DPipeline pipeline = wrapper.getPipelineInternals();
        String name = wrapper.getName();
        // The name attribute may be missing, because PipelineWrapperFactory overwrites the
        // constructor default "Pipeline1" with whatever the attribute held, possibly null. The id
        // falls back to "Pipeline1" in that case.
        if (name == null)
        {
            name = "Pipeline1";
        }
        pipeline.setId(name);
        pipeline.setName(wrapper.getName());
        pipeline.setType(wrapper.getType());

        // Nodes and transitions are added in the order the passes collected them. Within a
        // segment, its own nodes come before the nodes of any branches nested in them.
        Iterator iter1 = importer.internalNodes.iterator();
        Iterator iter2 = importer.internalTransitions.iterator();

        while (iter1.hasNext())
        {
            DNode dnode = (DNode) iter1.next();
            pipeline.addToNodes(dnode);
        }

        while (iter2.hasNext())
        {
            DTransition dtransition = (DTransition) iter2.next();
            pipeline.addToTransitions(dtransition);
        }

        return pipeline;
    }


    /**
     * Registers the Digester rules that map element paths to factories and parent methods. The
     * configured flag makes repeated calls, one from each parse overload, do nothing after the
     * first.
     */
    public void configure()
    {

        // Without this guard, the rules would be registered a second time on a reused importer and
        // every element would then be built twice.
        if (configured)
        {
            return;
        }

        // Selection of factory for creating new objects
        addFactoryCreate("*/property", new AnnotationPropertyFactory());
        // Digester's set-next rule runs when the element ends, and passes the object just built to
        // the named method of the object below it on the stack. Here that means annotation
        // properties attach to whichever wrapper contains them.
        addSetNext("*/property", "addAnnotationProperty");

        // Only the root pipeline element matches this pattern, so the PipelineWrapper is the first
        // object on the stack and the value that parse returns.
        addFactoryCreate("pipeline", new PipelineWrapperFactory());

        // The same branch factory serves two patterns. A branch inside a node becomes a nested
        // branch of that NodeWrapper, and a branch directly under the pipeline becomes a top-level
        // branch.
        addFactoryCreate("*/node/branch", new PipelineBranchFactory());
        addSetNext("*/node/branch", "addNestedBranch");

        addFactoryCreate("*/pipeline/branch", new PipelineBranchFactory());
        addSetNext("*/pipeline/branch", "addPipelineBranch");

        // Segments, and then nodes and transitions, are added to their parent in document order.
        // The index-based pairing of nodes with transitions in the node pass depends on that
        // order.
        addFactoryCreate("*/branch/segment", new BranchSegmentFactory());
        addSetNext("*/branch/segment", "addBranchSegment");

        addFactoryCreate("*/segment/node", new NodeWrapperFactory());
        addSetNext("*/segment/node", "addNode");

        // A node without this element keeps the empty NodeDisplayData that NodeWrapper creates,
        // whose x and y are null and fail to parse in the coordinate calculation.
        addFactoryCreate("*/node/node-display", new NodeDisplayDataFactory());
        addSetNext("*/node/node-display", "setNodeDisplayData");

        // A transition directly under a branch becomes the branch's initial transition, while
        // transitions under a segment join the segment's ordered transition list.
        addFactoryCreate("*/branch/transition", new TransitionWrapperFactory(false));
        addSetNext("*/branch/transition", "setInitialTransition");

        addFactoryCreate("*/segment/transition", new TransitionWrapperFactory(false));
        addSetNext("*/segment/transition", "addTransition");

        // Simple transitions get their factory flag set to true, which later makes their target
        // connector default to the target node's default input connector.
        addFactoryCreate("*/segment/simple-transition", new TransitionWrapperFactory(true));
        addSetNext("*/segment/simple-transition", "addTransition");

        // Display data is registered for both transition forms. The set-next call runs only after
        // the bend points inside it have been added.
        addFactoryCreate("*/transition/transition-display", new TransitionDisplayDataFactory());
        addSetNext("*/transition/transition-display", "setTransitionDisplayData");

        addFactoryCreate("*/simple-transition/transition-display", new TransitionDisplayDataFactory());
        addSetNext("*/simple-transition/transition-display", "setTransitionDisplayData");

        // Bend points attach to the TransitionDisplayData on top of the stack, whichever kind of
        // transition holds it.
        addFactoryCreate("*/transition-display/bend-point", new BendPointDataFactory());
        addSetNext("*/transition-display/bend-point", "addBendPoint");

        // Each node subtype element has its own factory, and all of them hand their DNode to
        // NodeWrapper.setNodeInternals, which also records the subtype element name.
        addFactoryCreate("*/node/call-node", new CallNodeFactory());
        addSetNext("*/node/call-node", "setNodeInternals");

        addFactoryCreate("*/node/decision-node", new DecisionNodeFactory());
        addSetNext("*/node/decision-node", "setNodeInternals");

        addFactoryCreate("*/node/end-node", new EndNodeFactory());
        addSetNext("*/node/end-node", "setNodeInternals");

        addFactoryCreate("*/node/interaction-continue-node", new InteractionContinueNodeFactory());
        addSetNext("*/node/interaction-continue-node", "setNodeInternals");

        addFactoryCreate("*/node/interaction-node", new InteractionNodeFactory());
        addSetNext("*/node/interaction-node", "setNodeInternals");

        addFactoryCreate("*/node/join-node", new JoinNodeFactory());
        addSetNext("*/node/join-node", "setNodeInternals");

        addFactoryCreate("*/node/jump-node", new JumpNodeFactory());
        addSetNext("*/node/jump-node", "setNodeInternals");

        addFactoryCreate("*/node/loop-node", new LoopNodeFactory());
        addSetNext("*/node/loop-node", "setNodeInternals");

        addFactoryCreate("*/node/pipelet-node", new PipeletNodeFactory());
        addSetNext("*/node/pipelet-node", "setNodeInternals");

        addFactoryCreate("*/node/placeholder-node", new PlaceholderNodeFactory());
        addSetNext("*/node/placeholder-node", "setNodeInternals");

        addFactoryCreate("*/node/start-node", new StartNodeFactory());
        addSetNext("*/node/start-node", "setNodeInternals");

        addFactoryCreate("*/node/stop-node", new StopNodeFactory());
        addSetNext("*/node/stop-node", "setNodeInternals");

        addFactoryCreate("*/node/text-node", new TextNodeFactory());
        addSetNext("*/node/text-node", "setNodeInternals");

        // Two separate StartParameterFactory instances are registered, so the numbering of
        // DStartParameter ids starts again at 1 for each of the two element paths.
        addFactoryCreate("*/start-node/start-parameter", new StartParameterFactory());
        addFactoryCreate("*/interaction-continue-node/start-parameter", new StartParameterFactory());
        addSetNext("*/start-node/start-parameter", "addToStartParameters");
        addSetNext("*/interaction-continue-node/start-parameter", "addToStartParameters");

        // Config properties and key bindings attach directly to the DPipeletNode that the
        // pipelet-node factory pushed.
        addFactoryCreate("*/pipelet-node/config-property", new ConfigPropertyFactory());
        addSetNext("*/pipelet-node/config-property", "addToConfigProperties");

        addFactoryCreate("*/pipelet-node/key-binding", new KeyBindingFactory());
        addSetNext("*/pipelet-node/key-binding", "addToKeyBindings");

        addFactoryCreate("*/interaction-node/template", new TemplateFactory());
        addSetNext("*/interaction-node/template", "setTemplate");

        addFactoryCreate("*/interaction-continue-node/template", new TemplateFactory());
        addSetNext("*/interaction-continue-node/template", "setTemplate");

        // One DescriptionFactory instance is shared by every description pattern. It decides what
        // to return from the object currently on top of the stack.
        DescriptionFactory descFactory = new DescriptionFactory();
        // This pattern has no wildcard, so only a description directly under the root pipeline
        // element matches it.
        addFactoryCreate("pipeline/description", descFactory);
        // A call-method rule with zero parameters calls setDescription with the element's body
        // text on the description that the factory pushed.
        addCallMethod("pipeline/description", "setDescription", 0);

        addFactoryCreate("*/transition/description", descFactory);
        addCallMethod("*/transition/description", "setDescription", 0);

        addFactoryCreate("*/simple-transition/description", descFactory);
        addCallMethod("*/simple-transition/description", "setDescription", 0);

        addFactoryCreate("*/call-node/description", descFactory);
        addCallMethod("*/call-node/description", "setDescription", 0);

        addFactoryCreate("*/decision-node/description", descFactory);
        addCallMethod("*/decision-node/description", "setDescription", 0);

        addFactoryCreate("*/end-node/description", descFactory);
        addCallMethod("*/end-node/description", "setDescription", 0);

        addFactoryCreate("*/interaction-continue-node/description", descFactory);
        addCallMethod("*/interaction-continue-node/description", "setDescription", 0);

        addFactoryCreate("*/interaction-node/description", descFactory);
        addCallMethod("*/interaction-node/description", "setDescription", 0);

        addFactoryCreate("*/join-node/description", descFactory);
        addCallMethod("*/join-node/description", "setDescription", 0);

        addFactoryCreate("*/jump-node/description", descFactory);
        addCallMethod("*/jump-node/description", "setDescription", 0);

        addFactoryCreate("*/loop-node/description", descFactory);
        addCallMethod("*/loop-node/description", "setDescription", 0);

        addFactoryCreate("*/pipelet-node/description", descFactory);
        addCallMethod("*/pipelet-node/description", "setDescription", 0);

        addFactoryCreate("*/placeholder-node/description", descFactory);
        addCallMethod("*/placeholder-node/description", "setDescription", 0);

        addFactoryCreate("*/start-node/description", descFactory);
        addCallMethod("*/start-node/description", "setDescription", 0);

        addFactoryCreate("*/stop-node/description", descFactory);
        addCallMethod("*/stop-node/description", "setDescription", 0);

        addFactoryCreate("*/text-node/description", descFactory);
        addCallMethod("*/text-node/description", "setDescription", 0);

        addFactoryCreate("*/start-parameter/description", descFactory);
        addCallMethod("*/start-parameter/description", "setDescription", 0);

        // Set only after every rule is registered.
        configured = true;

    }


    /**
     * Returns the Digester the given factory is registered with. For the factories in this class
     * that is the importer that registered them, so they can reach its counters and caches.
     */
    static PipelineImporter_2_0 getPipelineImporter(AbstractObjectCreationFactory factory)
    {
        return (PipelineImporter_2_0) factory.getDigester();
    }


    /**
     * Returns the object's first description, or creates and attaches one if it has none. A new
     * description gets the object's id, with a synthesized "_OBJ_n" id assigned first if the
     * object had no id, and the default locale. For a type not listed below, nothing is created
     * and null is returned.
     */
    DDescription findOrCreateDescriptionFor(DDescribableObject describableObj)
    {
        DDescription description = null;
        Enumeration descriptions = java.util.Collections.enumeration(describableObj.getDescriptions());
        // The description list is only checked for emptiness and, when it is not empty, its first
        // element is returned. Later descriptions are never used.
        boolean isDescriptionDefined = descriptions.hasMoreElements();

        if (!isDescriptionDefined)
        {
            // The DPipeletNode check comes before the DNode check, so a pipelet node gets the
            // pipelet-specific description that can hold a custom name.
            if (describableObj instanceof DPipeletNode)
            {
                description = new DPipeletNodeDesc();
            }
            else if (describableObj instanceof DNode)
            {
                description = new DNodeDesc();
            }
            else if (describableObj instanceof DTransition)
            {
                description = new DTransitionDesc();
            }
            else if (describableObj instanceof DPipeline)
            {
                description = new DPipelineDesc();
            }
            else if (describableObj instanceof DStartParameter)
            {
                description = new DStartParameterDesc();
            }

        }
        else
        {
            // An existing description is returned unchanged, with its id and locale left as they
            // are.
            description = (DDescription) descriptions.nextElement();
        }

        // Ids and locale are set only on a newly created description, never on one that came from
        // the document.
        if (description != null && !isDescriptionDefined)
        {
            String id = describableObj.getId();
            if (id == null)
            {
                // The shared counter keeps these ids unique within this importer. The node pass
                // later replaces node ids with this prefix by path-based ones.
                id = SYNTH_ID_PREFIX + describableObjectCounter++;
                describableObj.setId(id);
            }
            description.setId(id);
            description.setLocaleId(defaultLocaleId);
            describableObj.addToDescriptions(description);
        }

        return description;
    }


    /**
     * Gives an object an "_OBJ_n" id only if it has none. The node factories call it so that every
     * node has an id before any description refers to it.
     */
    void assignObjectId(DDescribableObject describableObj)
    {
        if (describableObj.getId() == null)
        {
            describableObj.setId(SYNTH_ID_PREFIX + describableObjectCounter++);
        }

    }


    // This method calculates some "synthesized" (derived) attributes used later
    // generating beans and such.
    // It also assigns a pipe path / dot path to all branches and segments.
    public void calculateDerivedAttributes(PipelineWrapper wrapper)
    {
        // Each top-level branch's path is its basename, and the recursive call gives its segments
        // paths built on that name.
        Iterator<PipelineBranch> branchIter = wrapper.getPipelineBranches();
        while (branchIter.hasNext())
        {
            PipelineBranch branch = branchIter.next();
            branch.setAttribute(SYNTH_PATH, branch.getBaseName());

            // Top-level branches have no preceding node, so their first node's relative
            // coordinates are taken as absolute ones.
            calculateDerivedAttributes(branch, null);

        }
    }


    // previousNode is the node preceding the branch's first node (null for top-level branches).
    private void calculateDerivedAttributes(PipelineBranch branch, NodeWrapper previousNode)
    {

        // The initial transition starts at the node that precedes the branch, which for a nested
        // branch is the node that contains it.
        if (branch.getInitialTransition() != null)
        {
            branch.getInitialTransition().setSourceNodeWrapper(previousNode);
        }

        Iterator<BranchSegment> segIter = branch.getBranchSegments();
        // Segments are numbered from 1, so a branch "Main" gets segment paths "Main.1", "Main.2"
        // and so on.
        int segmentCount = 1;
        while (segIter.hasNext())
        {
            BranchSegment segment = segIter.next();

            // A nested branch always has a path set by its parent node, so only a top-level branch
            // without a basename reaches the anonymous case.
            String pipePath = branch.getAttribute(SYNTH_PATH);
            if (pipePath == null)
            {
                // The name is made up again for every segment, so two segments of the same
                // anonymous branch get different prefixes, for example "_ANONYMOUS_BRANCH_4.1" and
                // "_ANONYMOUS_BRANCH_5.2".
                pipePath = "_ANONYMOUS_BRANCH_" + describableObjectCounter++;
            }

            pipePath += ("." + segmentCount);
            segment.setAttribute(SYNTH_PATH, pipePath);
            // This map is filled here and is not read anywhere in this class.
            segmentPathToSegmentMap.put(pipePath, segment);

            ArrayList<NodeWrapper> nodes = segment.getNodes();
            ArrayList<TransitionWrapper> transitions = segment.getTransitions();

            // Assign ID's to nodes first
            int numNodes = nodes.size();
            // Ids of the whole segment are settled in this first loop, before any coordinates are
            // computed or nested branches are visited.
            for (int i = 0; i < numNodes; i++)
            {
                NodeWrapper node = nodes.get(i);
                String nodeId = node.getNodeInternals().getId();

                // An id with the synthesized prefix counts as missing. Because every node factory
                // here assigns such an id, factory-built nodes are renamed by path.
                if ((nodeId == null) || (nodeId.startsWith(SYNTH_ID_PREFIX)))
                {
                    // No node ID or only a synthesized one exists
                    boolean hadNodeId = (nodeId != null);
                    // The new id encodes the segment path, the node type and the node's position
                    // among same-type nodes of the segment, so it stays the same as long as the
                    // document's structure does.
                    nodeId = calculateNodeId(pipePath, nodes, node);
                    node.getNodeInternals().setId(nodeId);

                    // Descriptions created earlier, such as one holding a pipelet custom name,
                    // took the old synthesized id. They are moved to the new id so that they keep
                    // matching their node.
                    if (hadNodeId)
                    {
                        // Reset node ID of associated descriptions
                        Enumeration<DDescription> descEnum = java.util.Collections.enumeration(node.getNodeInternals().getDescriptions());
                        while (descEnum.hasMoreElements())
                        {
                            DDescription description = descEnum.nextElement();
                            description.setId(nodeId);
                        }
                    }
                }

                // Node IDs must be assigned at this point
                node.setAttribute(SYNTH_NODE_ID, nodeId);
                // Transitions that name a node id instead of a target path are resolved through
                // this map in the transition pass.
                nodeIdToNodeWrapperMap.put(nodeId, node);

                // All nodes of this segment are added before any node of a branch nested in them,
                // because the nested branches are visited only in the next loop.
                internalNodes.add(node.getNodeInternals());
            }

            // Second loop: paths, coordinates and transition links. It can only run after the
            // first loop, because transitions read the SYNTH-NODE-ID attribute of both
            // neighbouring nodes.
            for (int i = 0, count = nodes.size(); i < count; i++)
            {
                NodeWrapper node = nodes.get(i);

                // The path has to be set before the coordinate call, because that call builds the
                // nested branches' paths from it.
                node.setAttribute(SYNTH_PATH, pipePath);

                // Only the first node of a segment is kept, since a target-path always leads to
                // the first node of the segment it names.
                if (!segmentPathToNodeMap.containsKey(pipePath))
                {
                    // Map the first node in the segment
                    segmentPathToNodeMap.put(pipePath, node);
                }

                // Computes absolute coordinates relative to the previous node and recurses into
                // nested branches. Those branches get this node as their previous node.
                calculateDerivedAttributes(previousNode, node);

                // Only this local copy is changed, so after a nested branch returns, the outer
                // previous node is still the outer node. The next outer node is placed relative to
                // it and not to the last nested node.
                previousNode = node;

                // Transitions are paired with nodes by index: transition i leaves node i. A
                // segment may have fewer transitions than nodes, and any extra transitions have no
                // source node here.
                if (i < transitions.size())
                {
                    TransitionWrapper transition = transitions.get(i);
                    transition.setSourceNodeWrapper(node);
                    // Only a transition that has a following node in the same segment gets a
                    // target here. A trailing transition has to be resolved later through its
                    // target-path or target node id.
                    if (i + 1 < count)
                    {
                        transition.setTargetNodeWrapper(nodes.get(i + 1));
                    }
                }

            }
            segmentCount++;
        }

        // Handled after all segments, because the target of the initial transition is the first
        // node, which only has its SYNTH-NODE-ID once the loops above have run.
        TransitionWrapper initialTrans = branch.getInitialTransition();
        if (initialTrans != null)
        {
            String sourceConnector = branch.getSourceConnector();
            String targetConnector = initialTrans.getTargetConnector();

            initialTrans.setAttribute(SYNTH_SOURCE_CONNECTOR, sourceConnector);
            initialTrans.setAttribute(SYNTH_TARGET_CONNECTOR, targetConnector);
            // Without a target-path, the initial transition leads into this branch's own first
            // node. The first segment must hold at least one node, since get(0) throws on an empty
            // list.
            if (initialTrans.getTargetPath() == null)
            {
                // Target the first node of the branch's first segment
                segIter = branch.getBranchSegments();
                if (segIter.hasNext())
                {
                    BranchSegment firstSegment = segIter.next();

                    NodeWrapper firstNode = firstSegment.getNodes().get(0);
                    initialTrans.setAttribute(SYNTH_TARGET_NODE_ID, firstNode.getAttribute(SYNTH_NODE_ID));
                }

            }

        }

    }


    /**
     * Builds "segmentPath:type.n", where n counts nodes of the same type up to and including this
     * one. With nodes [DStartNode, DPipeletNode:A, DPipeletNode:B, DPipeletNode:A] in "Main.1",
     * the last one gets "Main.1:DPipeletNode:A.2".
     */
    private String calculateNodeId(String segmentId, ArrayList<NodeWrapper> nodes, NodeWrapper node)
    {
        String nodeType = getNodeTypeName(node);

        // Nodes are compared by type name, which for pipelet nodes includes the pipelet name, so
        // pipelet nodes are numbered separately for each pipelet.
        int count = 0;
        int nodesCount = nodes.size();
        for (int i = 0; i < nodesCount; i++)
        {
            NodeWrapper n = nodes.get(i);
            if (getNodeTypeName(n).equals(nodeType))
            {
                count++;
            }
            // Identity comparison stops the count at this very node, so nodes of the same type
            // later in the segment do not change its number.
            if (n == node)
            {
                break;
            }
        }
        return segmentId + ":" + nodeType + "." + count;
    }


    /**
     * Uses the simple part of the runtime class name, so "com.x.DJoinNode" gives "DJoinNode". A
     * pipelet node gets ":" and its pipelet name appended, for example "DPipeletNode:Foo".
     */
    private String getNodeTypeName(NodeWrapper node)
    {
        DNode nodeInternal = node.getNodeInternals();
        String name = nodeInternal.getClass().getName();
        String result = name.substring(name.lastIndexOf('.') + 1);
        if (nodeInternal instanceof DPipeletNode)
        {
            DPipeletNode pipeletNode = (DPipeletNode) nodeInternal;
            result += (":" + pipeletNode.getPipeletName());
        }
        return result;
    }


    // Calculates synth-abs-x and synth-abs-y for each node based on relative
    // coordinates in the pipeline file, with respect to the preceding node.
    // This method will call recursively into any child (nested) nodes.
    private void calculateDerivedAttributes(NodeWrapper parentNode, NodeWrapper node) throws NumberFormatException
    {
        // The display data comes from the node-display element as strings. x and y must be
        // integers, and otherwise parseInt throws NumberFormatException out of the whole import.
        NodeDisplayData display = node.getNodeDisplayData();

        int absX = 0;
        int absY = 0;

        // Coordinates in the document are offsets from the previous node. For example, a first
        // node at (10,20) followed by one at (0,5) gives absolute positions (10,20) and (10,25).
        int relX = Integer.parseInt(display.getX());
        int relY = Integer.parseInt(display.getY());

        // A null previous node occurs only for the first node of a top-level branch.
        if (parentNode == null)
        {
            absX = relX;
            absY = relY;
        }
        else
        {
            // The previous node's absolute position is always set by this point, because nodes are
            // visited in order and a parent node is finished before its nested branches are
            // visited.
            int parentX = Integer.parseInt(parentNode.getAttribute(SYNTH_ABS_X));
            int parentY = Integer.parseInt(parentNode.getAttribute(SYNTH_ABS_Y));
            absX = parentX + relX;
            absY = parentY + relY;
        }
        // These stored values are read back later by following nodes, nested branches and bend
        // points of transitions.
        node.setAttribute(SYNTH_ABS_X, absX);
        node.setAttribute(SYNTH_ABS_Y, absY);

        String pipePath = node.getAttribute(SYNTH_PATH);
        // Nested branches are visited depth-first from here, so their node coordinates are based
        // on this node's absolute position.
        ArrayList<PipelineBranch> nestedBranches = node.getNestedBranches();
        int totalBranchCount = nestedBranches.size();

        for (int i = 0; i < totalBranchCount; i++)
        {
            PipelineBranch nestedBranch = nestedBranches.get(i);

            String branchName = nestedBranch.getBaseName();
            // A nested branch path is the node's segment path, a slash and the branch basename.
            // For example, "Main.1" and "Error" give "Main.1/Error", whose segments become
            // "Main.1/Error.1" and so on.
            nestedBranch.setAttribute(SYNTH_PATH, pipePath + "/" + branchName);

            calculateDerivedAttributes(nestedBranches.get(i), node);
        }

        // calculate the coordinates relative to the diagram
        DNodeDisplay nodeDisplay = new DNodeDisplay();
        nodeDisplay.setOrientation(display.getOrientation());
        DPoint location = new DPoint();
        location.setX(absX);
        location.setY(absY);
        nodeDisplay.setCenter(location);

        String width = display.getWidth();
        String height = display.getHeight();
        // A missing width or height is taken as 1 rather than left unset.
        if (width == null)
        {
            width = "1";
        }
        if (height == null)
        {
            height = "1";
        }
        DPoint size = new DPoint();

        size.setX(Integer.parseInt(width));
        size.setY(Integer.parseInt(height));
        nodeDisplay.setSize(size);
        node.getNodeInternals().setDisplay(nodeDisplay);

        // A fresh exporter fills in subtype-specific details of the node, using the node's wrapper
        // and the DNode of the previous node.
        PipelineExporter_2_0 exporter = new PipelineExporter_2_0();
        DNode parentInternal = null;
        if (parentNode != null)
        {
            parentInternal = parentNode.getNodeInternals();
        }
        exporter.generateNodeDetails(node.getNodeInternals(), parentInternal, node);
    }


    // This method must be called after calculateDerivedAttributes(PipelineWrapper)
    // because it needs to access node objects and paths.
    private void calculateDerivedAttributes(TransitionWrapper transition, boolean isInitialTransition)
    {
        // An initial transition keeps the connectors copied from its branch in the node pass. Only
        // a segment transition derives them here from its source node.
        if (!isInitialTransition)
        {
            NodeWrapper from = transition.getSourceNodeWrapper();
            NodeWrapper to = transition.getTargetNodeWrapper();

            // The source connector is always the source node's default output connector. Segment
            // transitions carry no source-connector attribute of their own.
            transition.setAttribute(SYNTH_SOURCE_CONNECTOR, from.getNodeInternals().getDefaultOutputConnectorName());

            // A simple transition with a known target uses the target's default input connector.
            // Any other transition, or a simple one whose target is not yet known, keeps the
            // target-connector attribute from the document.
            String targetId = (transition.isSimpleTransition() && (to != null)) ? to.getNodeInternals()
                    .getDefaultInputConnectorName() : transition.getTargetConnector();
            transition.setAttribute(SYNTH_TARGET_CONNECTOR, targetId);
        }

        // A target-path is interpreted relative to the source node's segment path and merged with
        // it by PipelineExporter_2_0.mergePaths. The result is looked up in segmentPathToNodeMap.
        String targetPath = transition.getTargetPath();

        if (targetPath != null)
        {
            transition.setAttribute(SYNTH_TARGET_PATH, PipelineExporter_2_0.mergePaths(transition.getSourceNodeWrapper().getAttribute(SYNTH_PATH), targetPath));
        }

        String exportTargetPath = transition.getAttribute(SYNTH_TARGET_PATH);
        String exportTargetNodeId = transition.getAttribute(SYNTH_TARGET_NODE_ID);

        // A path target takes precedence over any target node id set earlier in the node pass, and
        // replaces both the target id and the target wrapper.
        if (exportTargetPath != null)
        {
            // The lookup works for segments anywhere in the pipeline, including later ones,
            // because the node pass has already mapped every segment before this pass starts.
            NodeWrapper targetNodeWrapper = segmentPathToNodeMap.get(exportTargetPath);

            if (targetNodeWrapper != null)
            {
                transition.setAttribute(SYNTH_TARGET_NODE_ID, targetNodeWrapper.getAttribute(SYNTH_NODE_ID));
                transition.setTargetNodeWrapper(targetNodeWrapper);
            }
            else
            {
                getLogger().warn("# Error: did not find a target node for  target-path " + exportTargetPath);
            }

        }
        else if (exportTargetNodeId != null)
        {
            // This case covers next-node links made in the node pass and the first-node target of
            // initial transitions, both of which stored only SYNTH-TARGET-NODE-ID.
            NodeWrapper targetNodeWrapper = nodeIdToNodeWrapperMap.get(exportTargetNodeId);
            transition.setAttribute(SYNTH_TARGET_NODE_ID, exportTargetNodeId);
            transition.setTargetNodeWrapper(targetNodeWrapper);
        }

        // Transitions without display data have no bend points and are finished at this point.
        TransitionDisplayData displayData = transition.getTransitionDisplayData();
        if (displayData == null)
        {
            return;
        }

        Iterator<BendPointData> bendIter = displayData.getBendPoints();
        while (bendIter.hasNext())
        {
            calculateDerivedAttributes(transition, bendIter.next());
        }

    }


    // This method is only called by calculateDerivedAttributes(TransitionWrapper)
    private void calculateDerivedAttributes(TransitionWrapper transition, BendPointData bendPoint)
    {
        // Converts one bend point to diagram coordinates from the absolute position of its
        // reference node. The result is stored on the bend point for constructTransitionInternals.
        NodeWrapper fromNode = transition.getSourceNodeWrapper();
        NodeWrapper toNode = transition.getTargetNodeWrapper();

        NodeWrapper relNode = fromNode;
        // Bend points are relative to the source node unless relative-to is "target" in any letter
        // case. An absent value means the source.
        if ("target".equalsIgnoreCase(bendPoint.getRelativeTo()))
        {
            relNode = toNode;
        }

        // If the reference node cannot be found, no coordinates are stored and
        // constructTransitionInternals later skips this bend point.
        if (relNode == null)
        {
            getLogger().warn("# Error: missing source or target node for transition");
            return;
        }
        // For example, a reference node at absolute x 10 with bend x -3 gives 2*10+1-3 = 18.
        int nodeAbsX = Integer.parseInt(relNode.getAttribute(SYNTH_ABS_X));
        int nodeAbsY = Integer.parseInt(relNode.getAttribute(SYNTH_ABS_Y));

        int bendX = Integer.parseInt(bendPoint.getX());
        int bendY = Integer.parseInt(bendPoint.getY());

        // Bend points use a doubled coordinate grid, offset by one from the
        // node's absolute position.
        int finalX = 2 * nodeAbsX + 1 + bendX;
        int finalY = 2 * nodeAbsY + 1 + bendY;

        bendPoint.setAttribute(SYNTH_ABS_X, finalX);
        bendPoint.setAttribute(SYNTH_ABS_Y, finalY);
    }


    // This method must be called after calculateDerivedAttributes(PipelineWrapper) because it needs
    // transition paths and locations
    private void calculateTransitionAttributes(PipelineWrapper wrapper)
    {
        // Walks the same branch tree as the node pass, in the same order, finishing transitions
        // once all node ids and segment paths exist.
        Iterator<PipelineBranch> branchIter = wrapper.getPipelineBranches();

        while (branchIter.hasNext())
        {
            calculateTransitionAttributes(branchIter.next());
        }
    }


    /**
     * Handles the branch's initial transition first, then for each segment the branches nested in
     * its nodes, and only then the segment's own transitions. internalTransitions follows this
     * order.
     */
    private void calculateTransitionAttributes(PipelineBranch branch)
    {

        TransitionWrapper initialTrans = branch.getInitialTransition();

        if (initialTrans != null)
        {
            calculateDerivedAttributes(initialTrans, true);
            constructTransitionInternals(initialTrans);
        }

        Iterator<BranchSegment> segIter = branch.getBranchSegments();
        while (segIter.hasNext())
        {
            BranchSegment segment = segIter.next();
            ArrayList<NodeWrapper> nodes = segment.getNodes();

            // Check for nested branches within nodes
            int numNodes = nodes.size();
            // Nested branches are finished before this segment's transitions, so their transitions
            // appear earlier in internalTransitions.
            for (int i = 0; i < numNodes; i++)
            {
                NodeWrapper node = nodes.get(i);
                ArrayList<PipelineBranch> nestedBranches = node.getNestedBranches();
                int numNestedBranches = nestedBranches.size();

                for (int j = 0; j < numNestedBranches; j++)
                {
                    PipelineBranch nestedBranch = nestedBranches.get(j);
                    calculateTransitionAttributes(nestedBranch);
                }

            }

            ArrayList<TransitionWrapper> transitions = segment.getTransitions();
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; i++)
            {
                TransitionWrapper transition = transitions.get(i);

                // The flag false selects the connector derivation for segment transitions.
                calculateDerivedAttributes(transition, false);

                constructTransitionInternals(transition);
            }
        }

    }


    /**
     * Fills the transition's DTransition from the derived attributes and appends it to
     * internalTransitions. Ids and connectors are copied as they stand, so a target that could not
     * be resolved leaves the target id null.
     */
    private void constructTransitionInternals(TransitionWrapper transitionWrapper)
    {

        DTransition internal = transitionWrapper.getTransitionInternals();
        // Every id from the document is discarded, and ids are numbered from the shared counter,
        // so they differ from run to run only if the order of objects differs.
        internal.setId("Transition_" + describableObjectCounter++);

        DTransitionDisplay transitionDisplay = new DTransitionDisplay();
        TransitionDisplayData transitionDisplayData = transitionWrapper.getTransitionDisplayData();

        String fromConnector = transitionWrapper.getAttribute(SYNTH_SOURCE_CONNECTOR);
        String toConnector = transitionWrapper.getAttribute(SYNTH_TARGET_CONNECTOR);

        // The source id was stored by setSourceNodeWrapper in the node pass, so it is the node's
        // final, path-based id.
        String fromNodeId = transitionWrapper.getAttribute(SYNTH_SOURCE_NODE_ID);

        internal.setToId(transitionWrapper.getAttribute(SYNTH_TARGET_NODE_ID));
        internal.setFromId(fromNodeId);

        internal.setToConnector(toConnector);
        internal.setFromConnector(fromConnector);

        internal.setDisplay(transitionDisplay);

        // marker-index must be an integer string when present, otherwise parseInt throws.
        if ((transitionDisplayData != null) && (transitionDisplayData.getMarkerIndex() != null))
        {
            transitionDisplay.setMarkerIndex(Integer.parseInt(transitionDisplayData.getMarkerIndex()));
        }


        if (transitionDisplayData != null)
        {
            for (Iterator<BendPointData> it = transitionDisplayData.getBendPoints(); it.hasNext();)
            {
                BendPointData bp = it.next();

                // Ignore bend points without coordinates
                String x = bp.getAttribute(SYNTH_ABS_X);
                String y = bp.getAttribute(SYNTH_ABS_Y);
                // A bend point keeps no coordinates when its reference node could not be resolved,
                // and only points with both coordinates become display points.
                if ((x == null) || (y == null))
                {
                    continue;
                }

                DPoint dp = new DPoint();
                dp.setX(Integer.parseInt(x));
                dp.setY(Integer.parseInt(y));
                transitionDisplay.addToDisplayPoints(dp);
            }
        }

        // Added only after every field is set, so the list holds finished transitions in
        // processing order.
        internalTransitions.add(internal);
    }


    /**
     * Formats SAX attributes as [name="value" ...] for logging. For example, two attributes give
     * [x="10" y="20"], and a null value appears as "null".
     */
    public static String attrsString(Attributes attrs)
    {
        StringBuilder resultBuf = new StringBuilder(100);

        resultBuf.append("[");
        for (int i = 0, count = attrs.getLength(); i < count; i++)
        {
            if (i > 0)
            {
                resultBuf.append(" ");
            }

            resultBuf.append(attrs.getQName(i));
            resultBuf.append("=");
            String value = attrs.getValue(i);
            // Values are quoted but not escaped, so a value containing a quote is printed as it
            // is.
            resultBuf.append("\"").append(value).append("\"");
        }

        resultBuf.append("]");

        return resultBuf.toString();
    }

    /**
     * Base of all wrapper objects: an XmlWritable element with a fixed name and no text that can
     * also hold annotation properties. Setters of the subclasses copy values into XML attributes,
     * which the passes also use to store derived SYNTH-* values.
     */
    public static abstract class AnnotatedObject extends XmlWritable
    {

        /**
         * Kept in its own list as well as among the XML children, so getProperties returns only
         * annotation properties and no other child elements.
         */
        private ArrayList<AnnotationProperty> annotationProperties = new ArrayList<AnnotationProperty>();

        protected AnnotatedObject(String name)
        {
            super(name, null);
        }

        /**
         * Called by Digester's set-next rule for every property element nested inside this object.
         */
        public void addAnnotationProperty(AnnotationProperty property)
        {
            annotationProperties.add(property);
            addChild(property);
        }


        public Iterator<AnnotationProperty> getProperties()
        {
            return annotationProperties.iterator();
        }

        /**
         * Debug form such as <NodeWrapper name="x">, built from the simple class name and the
         * current XML attributes, including derived SYNTH-* ones.
         */
        public String toString()
        {
            StringBuilder builder = new StringBuilder(100);
            String className = this.getClass().getName();
            int index = className.lastIndexOf('.');
            builder.append("<").append(className.substring(index + 1));
            // Each value is cast to String, so the attribute map is expected to hold strings here.
            Map map = getAttributes();

            for (final Object o : map.keySet())
            {
                final String s = (String) o;
                builder.append(" ").append(s);
                builder.append("=\"").append((String) map.get(s)).append("\"");
            }

            builder.append(">");
            return builder.toString();
        }
    }

    /**
     * A name, type and value triple from a property element. Each setter also copies the value
     * into the XML attribute of the same name.
     */
    public static class AnnotationProperty extends XmlWritable
    {
        private String name;
        private String value;
        private String type;

        public AnnotationProperty()
        {
            super("property", null);
        }


        public String getName()
        {
            return name;
        }


        public void setName(String name)
        {
            this.name = name;
            setAttribute("name", name);
        }


        public String getType()
        {
            return type;
        }


        public void setType(String type)
        {
            this.type = type;
            setAttribute("type", type);
        }


        public String getValue()
        {
            return value;
        }


        public void setValue(String value)
        {
            this.value = value;
            setAttribute("value", value);
        }

    }

    /**
     * Copies the three attributes of a property element. Attributes that are absent stay null.
     */
    class AnnotationPropertyFactory extends AbstractObjectCreationFactory
    {

        /**
         * Non-static inner factory, like the other factories in this class, so it belongs to the
         * importer that registers it.
         */
        public Object createObject(Attributes attributes) throws Exception
        {
            AnnotationProperty annProp = new AnnotationProperty();

            annProp.setName(attributes.getValue("name"));
            annProp.setType(attributes.getValue("type"));
            annProp.setValue(attributes.getValue("value"));
            return annProp;
        }
    }


    /**
     * Raw bend point read from XML: offsets kept as strings and an optional relative-to flag. The
     * transition pass later adds SYNTH-ABS-X and SYNTH-ABS-Y to it.
     */
    public static class BendPointData extends AnnotatedObject
    {
        private String x;
        private String y;
        private String relativeTo;

        /**
         * Back-link set when the display data holding this bend point is attached to its
         * transition.
         */
        private TransitionWrapper transitionWrapper;

        public BendPointData()
        {
            super("bend-point");
        }


        TransitionWrapper getTransitionWrapper()
        {
            return transitionWrapper;
        }


        void setTransitionWrapper(TransitionWrapper transitionWrapper)
        {
            this.transitionWrapper = transitionWrapper;
        }


        public String getRelativeTo()
        {
            return relativeTo;
        }


        public void setRelativeTo(String relativeTo)
        {
            this.relativeTo = relativeTo;
            setAttribute("relative-to", relativeTo);
        }


        public String getX()
        {
            return x;
        }


        public void setX(String x)
        {
            this.x = x;
            setAttribute("x", x);
        }


        public String getY()
        {
            return y;
        }


        public void setY(String y)
        {
            this.y = y;
            setAttribute("y", y);
        }

    }

    /**
     * Copies x, y and relative-to without checking them. They are parsed only in the transition
     * pass.
     */
    class BendPointDataFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            BendPointData bendPointData = new BendPointData();

            bendPointData.setX(attributes.getValue("x"));
            bendPointData.setY(attributes.getValue("y"));
            bendPointData.setRelativeTo(attributes.getValue("relative-to"));
            return bendPointData;
        }
    }


    /**
     * One segment of a branch: its nodes and transitions in document order, paired by index in the
     * node pass so that transition i leaves node i.
     */
    public static class BranchSegment extends AnnotatedObject
    {
        private ArrayList<NodeWrapper> nodes = new ArrayList<NodeWrapper>();

        private ArrayList<TransitionWrapper> transitions = new ArrayList<TransitionWrapper>();


        public BranchSegment()
        {
            super("segment");
        }


        /**
         * Each node is kept in the list that the passes walk and is also added as an XML child.
         */
        public void addNode(NodeWrapper node)
        {
            nodes.add(node);
            addChild(node);
        }


        public void addTransition(TransitionWrapper transition)
        {
            transitions.add(transition);
            addChild(transition);
        }


        public ArrayList<NodeWrapper> getNodes()
        {
            return nodes;
        }


        public ArrayList<TransitionWrapper> getTransitions()
        {
            return transitions;
        }

    }

    class BranchSegmentFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            return new BranchSegment();
        }
    }

    /**
     * Creates the call node with a synthesized id right away, so that a description under it can
     * be created with an id before the node pass replaces it.
     */
    class CallNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DCallNode callNode = new DCallNode();
            // Every node factory below makes the same call, which is what makes the synthesized-id
            // replacement in the node pass apply to every node.
            assignObjectId(callNode);

            callNode.setStartNameKey(attributes.getValue("start-name-key"));
            callNode.setStartNameRef(attributes.getValue("start-name-ref"));

            return callNode;
        }
    }

    /**
     * Key and value pair for a pipelet node, attached to it by addToConfigProperties.
     */
    class ConfigPropertyFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DPipeletConfigProperty cp = new DPipeletConfigProperty();

            cp.setKey(attributes.getValue("key"));
            cp.setValue(attributes.getValue("value"));
            return cp;
        }
    }

    /**
     * Copies the four condition attributes as strings. Absent attributes stay null.
     */
    class DecisionNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DDecisionNode decisionNode = new DDecisionNode();
            assignObjectId(decisionNode);

            decisionNode.setConditionItem(attributes.getValue("condition-item"));
            decisionNode.setConditionKey(attributes.getValue("condition-key"));
            decisionNode.setConditionOperator(attributes.getValue("condition-operator"));
            decisionNode.setConditionValue(attributes.getValue("condition-value"));

            return decisionNode;
        }
    }

    /**
     * Chooses what a description element is attached to, based on the object currently on top of
     * the Digester stack, which is the element's parent. Wrappers are resolved to their DPipeline
     * or DTransition, so the text always ends up on a model object.
     */
    class DescriptionFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            // peek() is called before this factory's own object is pushed, so it returns the
            // parent element's object.
            Object parentObj = peek();

            // Node elements push their DNode directly, so node descriptions are handled by this
            // first case.
            if (parentObj instanceof DDescribableObject)
            {
                return findOrCreateDescriptionFor((DDescribableObject) parentObj);
            }
            else if (parentObj instanceof PipelineWrapper)
            {
                PipelineWrapper pipelineWrapper = (PipelineWrapper) parentObj;
                return findOrCreateDescriptionFor(pipelineWrapper.getPipelineInternals());
            }
            else if (parentObj instanceof TransitionWrapper)
            {
                TransitionWrapper transitionWrapper = (TransitionWrapper) parentObj;
                return findOrCreateDescriptionFor(transitionWrapper.getTransitionInternals());
            }
            else
            {
                // Any other parent is logged, and no description is created for it.
                getLogger().warn("# Error: unexpected parent for description: " + parentObj.getClass().getName());
            }

            // A String is returned in place of a description, so the element still has an object
            // on the stack.
            return "";
        }
    }

    class EndNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DEndNode node = new DEndNode();
            assignObjectId(node);

            node.setName(attributes.getValue("name"));
            return node;
        }
    }

    /**
     * Flags are true only when the attribute is exactly "true", so a missing attribute or "TRUE"
     * gives false.
     */
    class InteractionContinueNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DInteractionContinueNode node = new DInteractionContinueNode();
            assignObjectId(node);

            // transaction-required and secure are read the same way: only the exact text "true"
            // enables them.
            node.setTransactionRequired("true".equals(attributes.getValue("transaction-required")));

            node.setStartName(attributes.getValue("start-name"));
            node.setSessionMode(attributes.getValue("session-mode"));
            node.setSecureConnectionRequired("true".equals(attributes.getValue("secure")));

            return node;
        }
    }

    class InteractionNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DInteractionNode node = new DInteractionNode();
            assignObjectId(node);

            node.setTransactionRequired("true".equals(attributes.getValue("transaction-required")));

            return node;
        }
    }

    class JoinNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DJoinNode node = new DJoinNode();
            assignObjectId(node);

            return node;
        }
    }

    class JumpNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DJumpNode node = new DJumpNode();
            assignObjectId(node);

            node.setStartNameKey(attributes.getValue("start-name-key"));
            node.setStartNameRef(attributes.getValue("start-name-ref"));
            return node;
        }
    }

    /**
     * Alias and key mapping for a pipelet node, attached by addToKeyBindings.
     */
    class KeyBindingFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DDictionaryKeyBinding kb = new DDictionaryKeyBinding();
            kb.setAlias(attributes.getValue("alias"));
            kb.setKey(attributes.getValue("key"));

            return kb;
        }
    }

    class LoopNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DLoopNode node = new DLoopNode();
            assignObjectId(node);

            node.setElementKey(attributes.getValue("element-key"));
            node.setIteratorKey(attributes.getValue("iterator-key"));
            return node;
        }
    }

    /**
     * Node position and size as read from node-display. x and y are offsets from the previous
     * node, and width and height may be absent.
     */
    public static class NodeDisplayData extends AnnotatedObject
    {
        private String orientation;
        private String x;
        private String y;
        private String width;
        private String height;

        public NodeDisplayData()
        {
            super("node-display");
        }

        public String getHeight()
        {
            return height;
        }


        public void setHeight(String height)
        {
            this.height = height;
            setAttribute("height", height);
        }


        public String getOrientation()
        {
            return orientation;
        }


        public void setOrientation(String orientation)
        {
            this.orientation = orientation;
            setAttribute("orientation", orientation);
        }


        public String getWidth()
        {
            return width;
        }


        public void setWidth(String width)
        {
            this.width = width;
            setAttribute("width", width);
        }


        public String getX()
        {
            return x;
        }


        public void setX(String x)
        {
            this.x = x;
            setAttribute("x", x);
        }


        public String getY()
        {
            return y;
        }


        public void setY(String y)
        {
            this.y = y;
            setAttribute("y", y);
        }

    }

    /**
     * Copies all five attributes unchecked, and the node pass parses them later.
     */
    class NodeDisplayDataFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            NodeDisplayData ndd = new NodeDisplayData();

            ndd.setX(attributes.getValue("x"));
            ndd.setY(attributes.getValue("y"));
            ndd.setWidth(attributes.getValue("width"));
            ndd.setHeight(attributes.getValue("height"));
            ndd.setOrientation(attributes.getValue("orientation"));

            return ndd;
        }
    }

    /**
     * XML-side view of a node: the DNode built by its subtype factory, its display data and the
     * branches nested in it. The passes store SYNTH-PATH, SYNTH-NODE-ID and the absolute
     * coordinates on it as attributes.
     */
    public static class NodeWrapper extends AnnotatedObject
    {

        private ArrayList<PipelineBranch> nestedBranches = new ArrayList<PipelineBranch>();
        /**
         * Replaced by setNodeDisplayData when a node-display element is present, otherwise left
         * empty.
         */
        private NodeDisplayData nodeDisplayData = new NodeDisplayData();
        private DNode nodeInternals;


        public NodeWrapper()
        {
            super("node");
        }


        public void addNestedBranch(PipelineBranch branch)
        {
            nestedBranches.add(branch);
            addChild(branch);
        }


        public ArrayList<PipelineBranch> getNestedBranches()
        {
            return nestedBranches;
        }


        public NodeDisplayData getNodeDisplayData()
        {
            return nodeDisplayData;
        }


        public void setNodeDisplayData(NodeDisplayData nodeDisplayData)
        {
            this.nodeDisplayData = nodeDisplayData;
        }


        public DNode getNodeInternals()
        {
            return nodeInternals;
        }


        /**
         * Called by set-next when the subtype element ends. The DNode must be non-null, because
         * its class is used at once.
         */
        public void setNodeInternals(DNode nodeInternals)
        {
            this.nodeInternals = nodeInternals;
            // Records the subtype element name through
            // PipelineExporter_2_0.getNodeSubtypeElementName for the node's runtime class.
            setAttribute(SYNTH_NODE_TYPE, PipelineExporter_2_0.getNodeSubtypeElementName(nodeInternals.getClass()));
        }

    }

    /**
     * Creates an empty wrapper. Its subtype, display data and nested branches arrive through
     * set-next rules as the child elements end.
     */
    class NodeWrapperFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            return new NodeWrapper();
        }
    }

    /**
     * Builds a pipelet node. It resolves the pipelet set through the importer's cache and puts any
     * custom name into the node's description instead of onto the node itself.
     */
    class PipeletNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DPipeletNode node = new DPipeletNode();
            assignObjectId(node);

            // The pipelet name also becomes part of the node's type name, and with it of its
            // generated id.
            node.setPipeletName(attributes.getValue("pipelet-name"));

            // Nodes naming the same set share one identifier object, even when the attribute is
            // missing, because the null key is cached as well.
            DPipeletSetIdentifier pipeletSetId = getPipeletSetIdentifier(attributes.getValue("pipelet-set-identifier"));
            node.setPipeletSetIdentifier(pipeletSetId);

            // The custom name is in the description
            String customName = attributes.getValue("custom-name");
            if (customName != null)
            {
                // The description is created now with the node's synthesized id. The node pass
                // later moves it to the node's path-based id.
                DDescription desc = getPipelineImporter(this).findOrCreateDescriptionFor(node);

                // findOrCreateDescriptionFor creates a DPipeletNodeDesc for a new pipelet node, so
                // this check only matters if it returns some other or no description.
                if (desc instanceof DPipeletNodeDesc)
                {
                    ((DPipeletNodeDesc) desc).setCustomName(customName);
                }
            }

            return node;
        }


        /**
         * Returns the cached identifier for the given id, creating and caching one with that id on
         * first use.
         */
        DPipeletSetIdentifier getPipeletSetIdentifier(String id)
        {
            // The cache belongs to the enclosing importer, so sharing reaches across all pipelet
            // nodes of one import but not across imports.
            DPipeletSetIdentifier result = pipeletSetIdCache.get(id);

            if (result == null)
            {
                result = new DPipeletSetIdentifier();
                result.setId(id);
                pipeletSetIdCache.put(id, result);
            }

            return result;
        }
    }

    /**
     * A named path through the pipeline: optional source connector, optional initial transition
     * and ordered segments. Its derived SYNTH-PATH is the basename for a top-level branch, or
     * parentSegmentPath/basename for a nested one.
     */
    public static class PipelineBranch extends AnnotatedObject
    {
        private String baseName;
        private String sourceConnector;

        private TransitionWrapper initialTransition;
        private ArrayList<BranchSegment> branchSegments = new ArrayList<BranchSegment>();

        public PipelineBranch()
        {
            super("branch");
        }


        public String getBaseName()
        {
            return baseName;
        }


        public void setBaseName(String baseName)
        {
            this.baseName = baseName;
            setAttribute("basename", baseName);
        }


        public String getSourceConnector()
        {
            return sourceConnector;
        }


        public void setSourceConnector(String sourceConnector)
        {
            this.sourceConnector = sourceConnector;
            setAttribute("source-connector", sourceConnector);
        }


        public TransitionWrapper getInitialTransition()
        {
            return initialTransition;
        }


        /**
         * Only one initial transition is kept, so a second branch-level transition element
         * replaces the stored one but is still added as an XML child.
         */
        public void setInitialTransition(TransitionWrapper initialTransition)
        {
            this.initialTransition = initialTransition;
            addChild(initialTransition);
        }

        
        public void addBranchSegment(BranchSegment segment)
        {
            branchSegments.add(segment);
            addChild(segment);
        }


        public Iterator<BranchSegment> getBranchSegments()
        {
            return branchSegments.iterator();
        }

    }

    /**
     * Copies basename and source-connector. A missing basename leads to an anonymous path for a
     * top-level branch.
     */
    class PipelineBranchFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            PipelineBranch branch = new PipelineBranch();
            branch.setBaseName(attributes.getValue("basename"));
            branch.setSourceConnector(attributes.getValue("source-connector"));

            return branch;
        }
    }

    /**
     * Root wrapper of a parse: pipeline name and type, top-level branches, and the DPipeline that
     * constructDPipeline finally returns.
     */
    public static class PipelineWrapper extends AnnotatedObject
    {
        private String name;
        private String type;

        private ArrayList<PipelineBranch> pipelineBranches = new ArrayList<PipelineBranch>();

        private DPipeline internalPipeline;


        /**
         * The DPipeline is created together with the wrapper, so descriptions under the pipeline
         * element can be attached to it during parsing.
         */
        public PipelineWrapper()
        {
            super("pipeline");
            // Default name, which also becomes the initial DPipeline id. PipelineWrapperFactory
            // overwrites the name immediately from the attribute.
            setName("Pipeline1");
            internalPipeline = new DPipeline();
            internalPipeline.setId(getName());
        }


        public String getName()
        {
            return name;
        }


        public void setName(String name)
        {
            this.name = name;
            setAttribute("name", name);
        }


        public String getType()
        {
            return type;
        }


        public void setType(String type)
        {
            this.type = type;
            setAttribute("type", type);
        }


        public void addPipelineBranch(PipelineBranch branch)
        {
            pipelineBranches.add(branch);
            addChild(branch);
        }

        
        public Iterator<PipelineBranch> getPipelineBranches()
        {
            return pipelineBranches.iterator();
        }


        DPipeline getPipelineInternals()
        {
            return internalPipeline;
        }
    }

    class PipelineWrapperFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            PipelineWrapper wrapper = new PipelineWrapper();
            // Replaces the constructor default with the attribute, possibly null, and
            // constructDPipeline then restores "Pipeline1" as the id.
            wrapper.setName(attributes.getValue("name"));
            wrapper.setType(attributes.getValue("type"));

            // display-name and group are stored in the pipeline's description, which is created
            // only if at least one of them is present.
            String displayName = attributes.getValue("display-name");
            String group = attributes.getValue("group");
            
            if ((displayName != null) || (group != null))
            {
                // The DPipeline is new and has no description yet, so findOrCreateDescriptionFor
                // creates a DPipelineDesc and the cast holds.
                DPipelineDesc desc = (DPipelineDesc) getPipelineImporter(this).findOrCreateDescriptionFor(wrapper.getPipelineInternals());
                desc.setDisplayName(displayName);
                desc.setGroup(group);
            }
                    
            return wrapper;
        }
    }

    /**
     * Copies only the proposed pipelet name. The rest of the node comes from shared child rules.
     */
    class PlaceholderNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DPlaceholderNode node = new DPlaceholderNode();
            assignObjectId(node);

            node.setProposedPipeletName(attributes.getValue("proposed-pipelet-name"));
            return node;
        }
    }

    /**
     * Copies the start node's string attributes as given. secure is true only for the exact text
     * "true".
     */
    class StartNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DStartNode node = new DStartNode();
            assignObjectId(node);

            node.setName(attributes.getValue("name"));
            node.setCallMode(attributes.getValue("call-mode"));
            node.setSessionMode(attributes.getValue("session-mode"));
            // A missing secure attribute means a secure connection is not required.
            node.setSecureConnectionRequired("true".equals(attributes.getValue("secure")));

            return node;
        }
    }

    /**
     * Creates start parameters with ids numbered per factory instance, such as "DStartParameter1"
     * and "DStartParameter2", in document order.
     */
    class StartParameterFactory extends AbstractObjectCreationFactory
    {
        /**
         * Starts at 1 and grows with each parameter this instance creates over the importer's
         * lifetime.
         */
        private int elemCounter = 1;

        public Object createObject(Attributes attributes) throws Exception
        {
            DStartParameter startParam = new DStartParameter();

            startParam.setId("DStartParameter" + elemCounter++);

            // The parameter's key is taken from the element's value attribute.
            startParam.setKey(attributes.getValue("value"));
            return startParam;
        }
    }

    class StopNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            DStopNode node = new DStopNode();
            assignObjectId(node);

            node.setName(attributes.getValue("name"));
            return node;
        }
    }

    /**
     * Template reference for interaction nodes. buffered and dynamic are true only for the exact
     * text "true".
     */
    class TemplateFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DTemplate template = new DTemplate();

            template.setTemplateName(attributes.getValue("name"));
            template.setBuffered("true".equals(attributes.getValue("buffered")));
            template.setDynamic("true".equals(attributes.getValue("dynamic")));

            return template;
        }
    }

    class TextNodeFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {

            DTextNode node = new DTextNode();
            assignObjectId(node);

            return node;
        }
    }

    /**
     * Display data of a transition: an optional marker index and ordered bend points, each parsed
     * only when the transition is finished.
     */
    public static class TransitionDisplayData extends AnnotatedObject
    {
        private String markerIndex;
        private TransitionWrapper transitionWrapper;

        private ArrayList<BendPointData> bendPoints = new ArrayList<BendPointData>();

        public TransitionDisplayData()
        {
            super("transition-display");
        }


        TransitionWrapper getTransitionWrapper()
        {
            return transitionWrapper;
        }


        void setTransitionWrapper(TransitionWrapper transitionWrapper)
        {
            this.transitionWrapper = transitionWrapper;
        }


        public void addBendPoint(BendPointData bendPoint)
        {
            bendPoints.add(bendPoint);
            addChild(bendPoint);
        }

        
        public Iterator<BendPointData> getBendPoints()
        {
            return bendPoints.iterator();
        }


        public String getMarkerIndex()
        {
            return markerIndex;
        }


        public void setMarkerIndex(String markerIndex)
        {
            this.markerIndex = markerIndex;
            setAttribute("marker-index", markerIndex);
        }

    }

    class TransitionDisplayDataFactory extends AbstractObjectCreationFactory
    {

        public Object createObject(Attributes attributes) throws Exception
        {
            TransitionDisplayData displayData = new TransitionDisplayData();

            displayData.setMarkerIndex(attributes.getValue("marker-index"));
            return displayData;
        }
    }

    /**
     * XML-side view of a transition. It holds the declared target connector and path, the source
     * and target wrappers resolved by the passes, and the DTransition that receives the final
     * values. The resolved wrappers also copy their node's SYNTH-NODE-ID into this transition's
     * attributes.
     */
    public static class TransitionWrapper extends AnnotatedObject
    {
        private String targetPath;
        private String targetConnector;
        private TransitionDisplayData transitionDisplayData;

        // cached source and target nodes of this transition
        private NodeWrapper sourceNodeWrapper;
        private NodeWrapper targetNodeWrapper;

        // Whether element is "simple-transition":
        private boolean simpleTransition;

        /**
         * Created by the factory before any other setter runs, because setTransactionControl
         * writes straight into it.
         */
        private DTransition transitionInternals;


        /**
         * The flag decides the XML element name and whether the target connector defaults from the
         * target node.
         */
        public TransitionWrapper(boolean isSimple)
        {
            super(isSimple ? "simple-transition" : "transition");
            simpleTransition = isSimple;
        }


        boolean isSimpleTransition()
        {
            return simpleTransition;
        }


        public TransitionDisplayData getTransitionDisplayData()
        {
            return transitionDisplayData;
        }


        /**
         * Links the display data and all bend points back to this transition. Set-next runs after
         * the display element ends, so every bend point is already present when this loop runs.
         */
        public void setTransitionDisplayData(TransitionDisplayData transitionDisplayData)
        {
            this.transitionDisplayData = transitionDisplayData;
            addChild(transitionDisplayData);
            transitionDisplayData.setTransitionWrapper(this);

            // Bend points added after this call would not get the back-link.
            Iterator<BendPointData> bendIter = transitionDisplayData.getBendPoints();
            while (bendIter.hasNext())
            {
                bendIter.next().setTransitionWrapper(this);
            }

        }


        public String getTargetConnector()
        {
            return targetConnector;
        }


        public void setTargetConnector(String targetConnector)
        {
            this.targetConnector = targetConnector;
            setAttribute("target-connector", targetConnector);
        }


        public String getTargetPath()
        {
            return targetPath;
        }


        public void setTargetPath(String targetPath)
        {
            this.targetPath = targetPath;
            setAttribute("target-path", targetPath);
        }


        NodeWrapper getSourceNodeWrapper()
        {
            return sourceNodeWrapper;
        }


        /**
         * Besides caching the wrapper, this copies the node's id into SYNTH-SOURCE-NODE-ID. The
         * node must therefore have its id attribute before this call, and a null wrapper throws at
         * once.
         */
        void setSourceNodeWrapper(NodeWrapper sourceNodeWrapper)
        {
            this.sourceNodeWrapper = sourceNodeWrapper;
            // This copied id becomes the DTransition's from id in constructTransitionInternals.
            setAttribute(SYNTH_SOURCE_NODE_ID, sourceNodeWrapper.getAttribute(SYNTH_NODE_ID));
        }


        NodeWrapper getTargetNodeWrapper()
        {
            return targetNodeWrapper;
        }


        /**
         * Copies the node's id into SYNTH-TARGET-NODE-ID in the same way, so the target node must
         * already have an id attribute.
         */
        void setTargetNodeWrapper(NodeWrapper targetNodeWrapper)
        {
            this.targetNodeWrapper = targetNodeWrapper;
            setAttribute(SYNTH_TARGET_NODE_ID, targetNodeWrapper.getAttribute(SYNTH_NODE_ID));
        }


        DTransition getTransitionInternals()
        {
            return transitionInternals;
        }


        void setTransitionInternals(DTransition transitionInternals)
        {
            this.transitionInternals = transitionInternals;
        }

        /**
         * Transaction control is kept only in the DTransition. Reading or writing it requires
         * setTransitionInternals to have been called.
         */
        String getTransactionControl()
        {
            return transitionInternals.getTransactionControl();
        }

        void setTransactionControl(String transactionControl)
        {
            transitionInternals.setTransactionControl(transactionControl);
        }

    }

    /**
     * One instance per element form: false for transition elements, true for simple-transition
     * elements.
     */
    class TransitionWrapperFactory extends AbstractObjectCreationFactory
    {
        boolean useSimpleTransitions;


        public TransitionWrapperFactory(boolean isSimple)
        {
            useSimpleTransitions = isSimple;
        }


        public Object createObject(Attributes attributes) throws Exception
        {

            TransitionWrapper wrapper = new TransitionWrapper(useSimpleTransitions);

            // Internals are set first because setTransactionControl below writes into them.
            wrapper.setTransitionInternals(new DTransition());
            wrapper.setTargetConnector(attributes.getValue("target-connector"));
            wrapper.setTargetPath(attributes.getValue("target-path"));
            // The attribute value is stored as given, including null when it is absent.
            wrapper.setTransactionControl(attributes.getValue("transaction-control"));

            return wrapper;
        }
    }

}
