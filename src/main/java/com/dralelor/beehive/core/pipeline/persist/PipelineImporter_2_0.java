package com.dralelor.beehive.core.pipeline.persist;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a class for digesting an XML Pipeline file, containing the information
 * that defines a Commerce Cartridge Pipeline, into a DPipeline that contains
 * Pipeline Designer internal data structures.
 *
 */
public class PipelineImporter_2_0 extends Digester {
	/** Tracks whether this digester has already been configured with rules. */
    private boolean configured = false;

    /** An internal counter for assigning internal ids to {@link DDescribableObject} instances. */
    private int describableObjectCounter = 1;

    /** The locale id string of the default locale, used for created descriptions. */
    private final String defaultLocaleId;
    
    
  /** 
   * Our list of all known nodes, keyed by id.
   */
  protected HashMap<String,NodeWrapper> nodeIdToNodeWrapperMap = new HashMap<String,NodeWrapper>();
  
  /**
   * Our list of all known BranchSegments, keyed by segment path.
   */
  protected HashMap<String,BranchSegment> segmentPathToSegmentMap = new HashMap<String,BranchSegment>();
  
  /**
   * Our list of a NodeWrapper that is the first node in a path segment, keyed by segment path.
   */
  protected HashMap<String, NodeWrapper> segmentPathToNodeMap = new HashMap<String,NodeWrapper>();

  // our list of DNodes, built as we traverse pipeline structure;
  protected ArrayList<DNode> internalNodes = new ArrayList<DNode>();
  
  // our list of DTransitions, built as we traverse pipeline structure.
  protected ArrayList<DTransition> internalTransitions = new ArrayList<DTransition>();
  
  /** The prefix for creating internal object identifiers. */
  private static final String SYNTH_ID_PREFIX = "_OBJ_";

  // following are keys for synthesized derived attributes created during traversal of pipelines.
  final static String SYNTH_ABS_X =				"SYNTH-ABS-X";
  final static String SYNTH_ABS_Y =				"SYNTH-ABS-Y";
  final static String SYNTH_NODE_ID =			"SYNTH-NODE-ID";
  final static String SYNTH_NODE_TYPE =			"SYNTH-NODE-TYPE";
  final static String SYNTH_PATH =				"SYNTH-PATH";
  final static String SYNTH_SOURCE_CONNECTOR =  "SYNTH-SOURCE-CONNECTOR";
  final static String SYNTH_SOURCE_NODE_ID = 	"SYNTH-SOURCE-NODE-ID";
  final static String SYNTH_TARGET_CONNECTOR =  "SYNTH-TARGET-CONNECTOR";
  final static String SYNTH_TARGET_NODE_ID =	"SYNTH-TARGET-NODE-ID";
  final static String SYNTH_TARGET_PATH =		"SYNTH-TARGET-PATH";
  
  /**
   * Constructor.
   */
  public PipelineImporter_2_0()
  {
      super();
      
      // turn off validation
      this.setValidating(false);
      
      // Called each time an importer is created, before any parsing.
      ProtocolPackageManager.install();
      
      // determine the default locale id to use for creating DDescriptions
      Locale defaultLocale = Locale.getDefault();
      String languageCode = defaultLocale.getLanguage();
      String countryCode = defaultLocale.getCountry();
      // Example: a default locale of English/United States gives "en_US"; without a country it
      // gives "en_".
      this.defaultLocaleId = languageCode + "_" + countryCode;
  }

  /**
   * Overridden  to call {@link #configure()} before attempting to parse data.
   */
  @Override
  public Object parse(File file) throws IOException, SAXException {
      configure();  // make sure configured first
      return super.parse(file);
  }


  /**
   * Overridden to call {@link #configure()} before attempting to parse data.
   */
  @Override
  public Object parse(InputSource input) throws IOException, SAXException {
      configure();  // make sure configured first
      return super.parse(input);
  }


  /**
   * Overridden to call {@link #configure()} before attempting to parse data.
   */
  @Override
  public Object parse(InputStream input) throws IOException, SAXException {
      configure();  // make sure configured first
      return super.parse(input);
  }


  /**
   * Overridden to call {@link #configure()} before attempting to parse data.
   */
  @Override
  public Object parse(String uri) throws IOException, SAXException {
      configure();  // make sure configured first
      try {
          return super.parse(uri);
      } catch (SAXException e) {
          // capture any underlying exception from the XML parser here, if you need to
          throw e;
      }
  }
  
  
  
  /**
   * Main program, for stand-alone testing.  <br/>
   * Arg data:  one or more pipeline directories.  The pipeline files directly in those
   * directories are digested and written to a "digested" subdirectory.
   *
   * @param args
   */
  public static void main(String args[])
  {
      try {
	      
	      int argc = args.length;
	      
	      for (int argn=0; argn<argc; argn++) {
	    	  File pipelineDirectory = new File (args[argn]);
	    	  if (!pipelineDirectory.exists() || !pipelineDirectory.isDirectory()) {
	    		  System.out.println ("# error: not found or not a directory: " + pipelineDirectory);
	    		  continue;  // with next pipeline arg, if any.
	    	  }
	    	  
	    	  File digestDir = new File (pipelineDirectory, "digested");
	    	  if (!digestDir.exists()) {
	    		  digestDir.mkdir();
	    	  }
	    	  
	    	  File pipelineFiles[] = pipelineDirectory.listFiles(new PipelineFileFilter());
	    	  int numFiles = pipelineFiles.length;
	    	  
	    	  for (int i=0; i<numFiles; i++) {
	    		  File pipelineFile = pipelineFiles[i];
	    		  // Only version "2.0" files are read; other versions are skipped without a
	    		  // message.
	    		  boolean isNewFormat = isNewFormatPipeline(pipelineFile);
	    		  if (!isNewFormat) {
	    			  continue;  // skip older format files.
	    		  }
	    		  
	    		  String pipelineFileURI = pipelineFile.getAbsolutePath();
	    		  DPipeline digestedPipeline = readPipeline(pipelineFile.toURI().toString());
	    		  
	    		  // Next, reverse-engineer to return original XML format.
	    		  PipelineExporter_2_0 pipelineConverter = 
	    				  new PipelineExporter_2_0 (new File(pipelineFileURI), digestedPipeline, null, null);
	    		  XmlWritable convertedDigested = pipelineConverter.convertToNewFormat();
	    		  
	    		  File digestedPipelineFile = new File (digestDir, pipelineFile.getName());
	    		  System.out.println ("# writing digested pipeline to: " + digestedPipelineFile.getPath());
	    		  PipelineExporter_2_0.writePipelineFile(convertedDigested, digestedPipelineFile);
	    	  }
	      }
      }
      catch (Exception e) {
    	  System.out.println("Error digesting Pipeline file: " + e);
          e.printStackTrace();
      } 
      
  }
  
  /**
   * Determine whether the specified pipeline is new or old format, by
   * looking at whether the pipeline version attribute is 2.0.
   * @param pipelineFile  The pipeline file to inspect.
   * @return {@code true} if the pipeline's version is "2.0", {@code false} otherwise.
   * @throws IOException
   */
  private static boolean isNewFormatPipeline(File pipelineFile) throws IOException
  {
      InputStream pipelineStream = new BufferedInputStream (new FileInputStream(pipelineFile));
      String version = PipelineExporter_2_0.getPipelineVersion(pipelineStream);
      pipelineStream.close();
      
      // Throws NullPointerException if the file has no readable version.
      return version.equals ("2.0");
  }
  
  /**
   * Reads a pipeline from the named pipeline file.
   * @param pipelineFileURI The URI (or name of a file on the local filesystem) of the
   * file containing the pipeline to be read.
   * @return The {@link DPipeline} containing the data for the named pipeline.
   * @throws IOException
   * @throws SAXException
   */
  public static DPipeline readPipeline(String pipelineFileURI) throws IOException, SAXException 
  {
      Log logger =  LogFactory.getLog ("PipelineImporter");
      PipelineImporter_2_0 importer = new PipelineImporter_2_0();
      importer.setLogger (logger);
      PipelineWrapper original = (PipelineWrapper) importer.parse(pipelineFileURI);
      
      DPipeline result = constructDPipeline (original, importer);
      
      // finally, get pipeline's name, from its file name
      String pipelineName = extractPipelineName(pipelineFileURI);
      result.setName(pipelineName);
      
      return result;
  }

  
  /**
   * Reads a pipeline from the given InputStream, whose contents will be an XML
   * representation of the Pipeline.
   * @param pipelineStream The InputStream to read.
   * @param name The name of this pipeline.
   * @return The {@link DPipeline} containing the data for the named pipeline.
   * @throws IOException
   * @throws SAXException
   */
  public static DPipeline readPipeline (InputStream pipelineStream, String name) throws IOException, SAXException 
  {
	  Log logger =  LogFactory.getLog ("PipelineImporter");
      PipelineImporter_2_0 importer = new PipelineImporter_2_0();
      importer.setLogger (logger);
      PipelineWrapper original = (PipelineWrapper) importer.parse(pipelineStream);
      
      DPipeline result = constructDPipeline (original, importer);
      String pipelineName = extractPipelineName (name);
      result.setName(pipelineName);
      
      return result;
  }
  

  /**
   * Static helper to extract the name of the Pipeline from the file name.
   * The extension (.xml) will be stripped off the end, if present.
   * @param pipelineFileURI The name of the pipeline file from which the pipeline is provided.
   * @return The pipeline's name.
   */
  private static String extractPipelineName(String pipelineFileURI)
  {
	  
	  // identify the "/" or ":" character that delimits end-of-path and start of file name
	  pipelineFileURI = pipelineFileURI.replace(File.separatorChar, '/');
	  int lastSlash = pipelineFileURI.lastIndexOf('/');
	  int lastColon = pipelineFileURI.lastIndexOf(':');
	  // Both "/" and ":" count as separators, so "cartridge:Account.xml" gives "Account".
	  int delimiterPosition = Math.max (lastSlash, lastColon);
	  
	  // extract the substring following that character, to end of the pipeline name
	  String result = delimiterPosition == -1 ? pipelineFileURI : pipelineFileURI.substring(delimiterPosition+1);
	  
	  // chop off extension, if present.
	  if (result.endsWith(".xml")) {
		  // Strips exactly the four characters of ".xml"; the check is case-sensitive, so ".XML"
		  // is kept.
		  result = result.substring(0, result.length() - 4);
	  }
	  
	  return result;
  }
  
  /**
   * Static helper to construct a {@link DPipeline} to return from {@link #readPipeline(String)}.
   * @param pipelineWrapper THe {@link PipelineWrapper} containing the data to parsed into the {@link DPipeline} to
   * be returned.
   * @param importer the PipelineImporter_2_0 engine that has processed the Pipeline file.
   * @return A DPipeline result.
   */
  private static DPipeline constructDPipeline(PipelineWrapper pipelineWrapper, PipelineImporter_2_0 importer)
  {
      // Order matters: node ids, positions and path maps must be in place before transitions are
      // resolved, because transition targets and bend points look them up.
      importer.calculateDerivedAttributes(pipelineWrapper);
      // Now go back and create transition internals, now that we have 
      // derived-value attributes for all nodes, transitions, and bend points.
      importer.calculateTransitionAttributes(pipelineWrapper);
      
      // rationalize pipeline ID
      DPipeline result = pipelineWrapper.getPipelineInternals();
      String pipelineId = pipelineWrapper.getName();
      // PipelineWrapper starts with the name "Pipeline1", but a file without a name attribute sets
      // it to null, so the default is applied again here.
      if (pipelineId == null) {
          // create a default pipeline ID if one isn't provided in the file.
          pipelineId = "Pipeline1";
      }
      result.setId(pipelineId);
      // The name set here is replaced by the file-derived name in readPipeline.
      result.setName (pipelineWrapper.getName());
      result.setType (pipelineWrapper.getType());
      
      // add all nodes and transitions to the DPipeline.
      Iterator<DNode> nodeIter = importer.internalNodes.iterator();
      Iterator<DTransition> transitionIter = importer.internalTransitions.iterator();
      // Nodes are added in traversal order: segment order, each segment's nodes before the nodes
      // of its nested branches.
      while (nodeIter.hasNext()) {
          result.addToNodes(nodeIter.next());
      }
      while (transitionIter.hasNext()) {
          result.addToTransitions(transitionIter.next());
      }
      
      return result;
  }
  
  /**
   * Sets up the digester rules; only the first call has an effect.
   */
  public void configure() {
      // Rules are added once per importer; a second parse reuses them, but node and transition
      // lists and id maps keep growing, so each read uses a fresh importer.
      if (configured) {
          return;  // ensure determinism:  no changes to rules after first parse(file).
      }
      

      // *******************************************************************
      // very simple property rule -- name, type, value
      addFactoryCreate("*/property", 
                       new AnnotationPropertyFactory());
      // Any element's property child is handed to the object beneath it, which must offer
      // addAnnotationProperty, i.e. be an AnnotatedObject.
      addSetNext("*/property", "addAnnotationProperty");
      
      // outer pipeline rule; no more than one.
      addFactoryCreate("pipeline", 
                       new PipelineWrapperFactory());
      
      // branch rules (nested or top-level)
      addFactoryCreate("*/node/branch", 
                       new PipelineBranchFactory());
      addSetNext("*/node/branch", "addNestedBranch");
      addFactoryCreate("*/pipeline/branch", 
                       new PipelineBranchFactory());
      addSetNext("*/pipeline/branch", "addPipelineBranch");
      
      // branch segment rule
      addFactoryCreate("*/branch/segment", 
                       new BranchSegmentFactory());
      addSetNext("*/branch/segment", "addBranchSegment");
      
      // node-related rules
      addFactoryCreate("*/segment/node", 
                       new NodeWrapperFactory());
      addSetNext("*/segment/node", "addNode");
      addFactoryCreate("*/node/node-display", 
                       new NodeDisplayDataFactory());
      addSetNext("*/node/node-display", 
                 "setNodeDisplayData");
      
      // initial transition of a branch
      addFactoryCreate (
    		  "*/branch/transition",
    		  new TransitionWrapperFactory(false));
      addSetNext (
    		  "*/branch/transition",
    		  "setInitialTransition");
      
      // transition/transition-display rules
      addFactoryCreate("*/segment/transition", 
                       new TransitionWrapperFactory(false));
      addSetNext("*/segment/transition", 
                 "addTransition");
      addFactoryCreate("*/segment/simple-transition", 
                       new TransitionWrapperFactory(true));
      addSetNext("*/segment/simple-transition", 
                 "addTransition");
      addFactoryCreate("*/transition/transition-display", 
                       new TransitionDisplayDataFactory());
      addSetNext("*/transition/transition-display", 
                 "setTransitionDisplayData");
      addFactoryCreate("*/simple-transition/transition-display", 
                       new TransitionDisplayDataFactory());
      addSetNext("*/simple-transition/transition-display", 
                 "setTransitionDisplayData");
      addFactoryCreate("*/transition-display/bend-point", 
                       new BendPointDataFactory());
      addSetNext("*/transition-display/bend-point", 
                 "addBendPoint");
      
      // *******************************************************************
      // Next, generate rules to handle construction of "internals" for all Node subtypes.
      
      // DCallNode
      addFactoryCreate("*/node/call-node", 
                       new CallNodeFactory());
      addSetNext("*/node/call-node", "setNodeInternals");
      
      // DDecisionNode
      addFactoryCreate("*/node/decision-node", 
                       new DecisionNodeFactory());
      addSetNext("*/node/decision-node", "setNodeInternals");
      
      // DEndNode
      addFactoryCreate("*/node/end-node", 
                       new EndNodeFactory());
      addSetNext("*/node/end-node", "setNodeInternals");
      
      // DInteractionContinueNode
      addFactoryCreate("*/node/interaction-continue-node", 
                       new InteractionContinueNodeFactory());
      addSetNext("*/node/interaction-continue-node", "setNodeInternals");
      
      // DInteractionNode
      addFactoryCreate("*/node/interaction-node", 
                       new InteractionNodeFactory());
      addSetNext("*/node/interaction-node", "setNodeInternals");
      
      // DJoinNode
      addFactoryCreate("*/node/join-node", 
                       new JoinNodeFactory());
      addSetNext("*/node/join-node", "setNodeInternals");
      
      // DJumpNode
      addFactoryCreate("*/node/jump-node", 
                       new JumpNodeFactory());
      addSetNext("*/node/jump-node", "setNodeInternals");
      
      // DLoopNode
      addFactoryCreate("*/node/loop-node", 
                       new LoopNodeFactory());
      addSetNext("*/node/loop-node", "setNodeInternals");
      
      // DPipeletNode
      addFactoryCreate("*/node/pipelet-node", 
                       new PipeletNodeFactory());
      addSetNext("*/node/pipelet-node", "setNodeInternals");
      
      // DPlaceholderNode
      addFactoryCreate("*/node/placeholder-node", 
                       new PlaceholderNodeFactory());
      addSetNext("*/node/placeholder-node", "setNodeInternals");
      
      // DStartNode
      addFactoryCreate("*/node/start-node", 
                       new StartNodeFactory());
      addSetNext("*/node/start-node", "setNodeInternals");
      
      // DStopNode
      addFactoryCreate("*/node/stop-node", 
                       new StopNodeFactory());
      addSetNext("*/node/stop-node", "setNodeInternals");
      
      // DTextNode
      addFactoryCreate("*/node/text-node", 
                       new TextNodeFactory());
      addSetNext("*/node/text-node", "setNodeInternals");
      
      // rules for populating node internals:
      // start-parameter
      addFactoryCreate("*/start-node/start-parameter", 
                       new StartParameterFactory());
      addFactoryCreate("*/interaction-continue-node/start-parameter", 
                       new StartParameterFactory());
      addSetNext("*/start-node/start-parameter", 
                 "addToStartParameters");
      addSetNext("*/interaction-continue-node/start-parameter", 
                 "addToStartParameters");
      // config-property
      addFactoryCreate("*/pipelet-node/config-property", 
                       new ConfigPropertyFactory());
      addSetNext("*/pipelet-node/config-property", "addToConfigProperties");
      addFactoryCreate("*/pipelet-node/key-binding", 
                       new KeyBindingFactory());
      addSetNext("*/pipelet-node/key-binding", "addToKeyBindings");
      
      // template rules
      addFactoryCreate("*/interaction-node/template", 
                       new TemplateFactory());
      addSetNext("*/interaction-node/template", "setTemplate");
      addFactoryCreate("*/interaction-continue-node/template", 
                       new TemplateFactory());
      addSetNext("*/interaction-continue-node/template", "setTemplate");
      
      // description rules
      AbstractObjectCreationFactory descriptionFactory = new DescriptionFactory();
      addFactoryCreate("pipeline/description", descriptionFactory);
      // The element body text is passed to setDescription on the object created by the factory.
      addCallMethod("pipeline/description", "setDescription", 0);
      addFactoryCreate("*/transition/description", descriptionFactory);
      addCallMethod("*/transition/description", "setDescription", 0);
      addFactoryCreate("*/simple-transition/description", descriptionFactory);
      addCallMethod("*/simple-transition/description", "setDescription", 0);
      
      addFactoryCreate("*/call-node/description", descriptionFactory);
      addCallMethod("*/call-node/description", "setDescription", 0);
      addFactoryCreate("*/decision-node/description", descriptionFactory);
      addCallMethod("*/decision-node/description", "setDescription", 0);
      addFactoryCreate("*/end-node/description", descriptionFactory);
      addCallMethod("*/end-node/description", "setDescription", 0);
      addFactoryCreate("*/interaction-continue-node/description", descriptionFactory);
      addCallMethod("*/interaction-continue-node/description", "setDescription", 0);
      addFactoryCreate("*/interaction-node/description", descriptionFactory);
      addCallMethod("*/interaction-node/description", "setDescription", 0);
      addFactoryCreate("*/join-node/description", descriptionFactory);
      addCallMethod("*/join-node/description", "setDescription", 0);
      addFactoryCreate("*/jump-node/description", descriptionFactory);
      addCallMethod("*/jump-node/description", "setDescription", 0);
      addFactoryCreate("*/loop-node/description", descriptionFactory);
      addCallMethod("*/loop-node/description", "setDescription", 0);
      addFactoryCreate("*/pipelet-node/description", descriptionFactory);
      addCallMethod("*/pipelet-node/description", "setDescription", 0);
      addFactoryCreate("*/placeholder-node/description", descriptionFactory);
      addCallMethod("*/placeholder-node/description", "setDescription", 0);
      addFactoryCreate("*/start-node/description", descriptionFactory);
      addCallMethod("*/start-node/description", "setDescription", 0);
      addFactoryCreate("*/stop-node/description", descriptionFactory);
      addCallMethod("*/stop-node/description", "setDescription", 0);
      addFactoryCreate("*/text-node/description", descriptionFactory);
      addCallMethod("*/text-node/description", "setDescription", 0);
      
      addFactoryCreate("*/start-parameter/description", descriptionFactory);
      addCallMethod("*/start-parameter/description", "setDescription", 0);
      
      // Set last so that a failure while adding rules leaves the importer unconfigured.
      configured = true;
  }
  
  /**
   * Returns the importer that owns the given factory.
   * @param f The factory whose digester is wanted.
   * @return The factory's digester, as a PipelineImporter_2_0.
   */
  static PipelineImporter_2_0 getPipelineImporter(AbstractObjectCreationFactory f) {
      // Valid only for factories registered with a PipelineImporter_2_0; any other digester makes
      // the cast fail.
      return (PipelineImporter_2_0) f.getDigester();
  }
  
  /**
   * Factory that provides description objects for pipeline elements.<br/>
   * This fetches an existing {@link DDescription}, or creates a new one, associate it with 
   * the {@link DDescribableObject} that is currently on the Digester's object stack,
   * and return it to the Digester.
   */
  class DescriptionFactory extends AbstractObjectCreationFactory {
      /**
       * Called to get or create a DDescription.
       */
      public Object createObject(Attributes attrs) throws Exception {
          // The top of the stack is the parent element's object, since the description object has
          // not yet been pushed.
          Object topObj = peek();
          if (topObj instanceof DDescribableObject) {
              DDescribableObject describableObj = (DDescribableObject)topObj;
              return findOrCreateDescriptionFor(describableObj);
          } else if (topObj instanceof PipelineWrapper) {
              PipelineWrapper pw = (PipelineWrapper) topObj;
              DPipeline pipeline = pw.getPipelineInternals();
              return findOrCreateDescriptionFor(pipeline);
          } else if (topObj instanceof TransitionWrapper) {
              TransitionWrapper tw = (TransitionWrapper) topObj;
              DTransition transition = tw.getTransitionInternals();
              return findOrCreateDescriptionFor (transition);
          }
          else {
              getLogger().warn("# Error: unexpected parent for description: " + topObj.getClass().getName());
              // An empty string is returned instead of null so the digester has an object to push;
              // setDescription is then called on a String and fails.
              return "";  // non-null so we don't get NPE from digester.  
          }
      }
  }
  
  /**
   * Factory for creating PipelineWrapper instances.
   */
  class PipelineWrapperFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new PipelineWrapper.
       */
      public Object createObject(Attributes attrs) throws Exception {
          PipelineWrapper result = new PipelineWrapper();
          result.setName(attrs.getValue("name"));
          result.setType(attrs.getValue("type"));
          
          String displayName = attrs.getValue ("display-name");
          String groupName = attrs.getValue ("group");
          // A pipeline description is created only when display-name or group is present.
          if (displayName != null || groupName != null) {
        	  // we need to save these values, so let's capture a DPipelineDesc to hold them.
        	  PipelineImporter_2_0 importer = getPipelineImporter(this);
        	  DPipeline internalPipeline = result.getPipelineInternals();
        	  // The cast holds because a DPipeline always gets a DPipelineDesc.
        	  DPipelineDesc pipelineDesc = (DPipelineDesc) importer.findOrCreateDescriptionFor(internalPipeline);
        	  pipelineDesc.setDisplayName(displayName);
        	  pipelineDesc.setGroup(groupName);
          }
          
          return result;
      }
  }
  
  /**
   * Factory for creating PipelineBranch instances.
   */
  class PipelineBranchFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new PipelineBranch.
       */
      public Object createObject(Attributes attrs) throws Exception {
          PipelineBranch branch = new PipelineBranch();
          branch.setBaseName(attrs.getValue("basename"));
          branch.setSourceConnector(attrs.getValue("source-connector"));
          return branch;
      }
  }
  
  /**
   * Factory for creating BranchSegment instances.
   */
  class BranchSegmentFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new BranchSegment.
       */
      public Object createObject(Attributes attrs) throws Exception {
          return new BranchSegment();
      }
  }
  
  /**
   * Factory for creating NodeWrapper instances.
   */
  class NodeWrapperFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new NodeWrapper.
       */
      public Object createObject(Attributes attrs) throws Exception {
          return new NodeWrapper();
      }
  }
  
  /**
   * Factory for creating NodeDisplayData instances.
   */
  class NodeDisplayDataFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new NodeDisplayData.
       */
      public Object createObject(Attributes attrs) throws Exception {
          NodeDisplayData result = new NodeDisplayData();
          result.setX(attrs.getValue("x"));
          result.setY(attrs.getValue("y"));
          result.setWidth(attrs.getValue("width"));
          result.setHeight(attrs.getValue("height"));
          result.setOrientation(attrs.getValue("orientation"));
          return result;
      }
  }
  
  /**
   * Factory for creating TransitionWrapper instances.
   */
  class TransitionWrapperFactory extends AbstractObjectCreationFactory {
      // two different flavors:  simple and normal
      boolean useSimpleTransitions;
      
      public TransitionWrapperFactory(boolean useSimpleTransitions) {
          super();
          this.useSimpleTransitions=useSimpleTransitions;
      }
      
      /**
       * Called to create a new TransitionWrapper.
       */
      public Object createObject(Attributes attrs) throws Exception {
          TransitionWrapper result = new TransitionWrapper(useSimpleTransitions);
          // The DTransition is created here because setTransactionControl writes straight into it.
          result.setTransitionInternals (new DTransition());
          result.setTargetConnector(attrs.getValue("target-connector"));
          result.setTargetPath(attrs.getValue("target-path"));
          result.setTransactionControl (attrs.getValue ("transaction-control"));
          
          return result;
      }
  }

  /**
   * Factory for creating TransitionDisplayData instances.
   */
  class TransitionDisplayDataFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new TransitionDisplayData.
       */
      public Object createObject(Attributes attrs) throws Exception {
          TransitionDisplayData result = new TransitionDisplayData();
          result.setMarkerIndex (attrs.getValue("marker-index"));
          return result;
      }
  }

  /**
   * Factory for creating BendPointData instances.
   */
  class BendPointDataFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new BendPointData.
       */
      public Object createObject(Attributes attrs) throws Exception {
          BendPointData result = new BendPointData();
          result.setX(attrs.getValue("x"));
          result.setY(attrs.getValue("y"));
          result.setRelativeTo(attrs.getValue("relative-to"));
          return result;
      }
  }
  
  /**
   * Factory for creating AnnotationProperty instances.
   */
  class AnnotationPropertyFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new AnnotationProperty.
       */
      public Object createObject(Attributes attrs) throws Exception {
          AnnotationProperty result = new AnnotationProperty();
          result.setName(attrs.getValue("name"));
          result.setType(attrs.getValue("type"));
          result.setValue(attrs.getValue("value"));
          return result;
      }
  }
  
  /**
   * Factory for creating DCallNode instances.
   */
  class CallNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DCallNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DCallNode result = new DCallNode();
          assignObjectId(result);
          result.setStartNameKey (attrs.getValue("start-name-key"));
          result.setStartNameRef(attrs.getValue("start-name-ref"));
          return result;
      }
  }
  
  /**
   * Factory for creating DDecisionNode instances.
   */
  class DecisionNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DDecisionNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DDecisionNode result = new DDecisionNode();
          assignObjectId(result);
          result.setConditionItem(attrs.getValue("condition-item"));
          result.setConditionKey(attrs.getValue("condition-key"));
          result.setConditionOperator(attrs.getValue("condition-operator"));
          result.setConditionValue(attrs.getValue("condition-value"));
          return result;
      }
  }
  
  /**
   * Factory for creating DEndNode instances.
   */
  class EndNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DEndNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DEndNode result = new DEndNode();
          assignObjectId(result);
          result.setName(attrs.getValue("name"));
          return result;
      }
  }
  
  /**
   * Factory for creating DInteractionContinueNode instances.
   */
  class InteractionContinueNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DInteractionContinueNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DInteractionContinueNode result = new DInteractionContinueNode();
          assignObjectId(result);
          // Only the exact string "true" counts; "TRUE" or a missing attribute give false.
          result.setTransactionRequired("true".equals(attrs.getValue("transaction-required")));
          result.setStartName(attrs.getValue("start-name"));
          result.setSessionMode(attrs.getValue("session-mode"));
          result.setSecureConnectionRequired ("true".equals (attrs.getValue("secure")));
          return result;
      }
  }
  
  /**
   * Factory for creating DInteractionNode instances.
   */
  class InteractionNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DInteractionNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DInteractionNode result = new DInteractionNode();
          assignObjectId(result);
          result.setTransactionRequired("true".equals(attrs.getValue("transaction-required")));
          return result;
      }
  }
  
  /**
   * Factory for creating DJoinNode instances.
   */
  class JoinNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new JoinNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DJoinNode result = new DJoinNode();
          assignObjectId(result);
          
          return result;
      }
  }
  
  /**
   * Factory for creating DJumpNode instances.
   */
  class JumpNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new JumpNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DJumpNode result = new DJumpNode();
          assignObjectId(result);
          result.setStartNameKey(attrs.getValue("start-name-key"));
          result.setStartNameRef(attrs.getValue("start-name-ref"));
          return result;
      }
  }
  
  /**
   * Factory for creating DLoopNode instances.
   */
  class LoopNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new LoopNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DLoopNode result = new DLoopNode();
          assignObjectId(result);
          result.setElementKey(attrs.getValue("element-key"));
          result.setIteratorKey(attrs.getValue("iterator-key"));
          return result;
      }
  }
  
  /**
   * Local cache of pipelet set identifiers, keyed by id.
   */
  protected HashMap<String,DPipeletSetIdentifier> pipeletSetIdCache = 
          new HashMap<String,DPipeletSetIdentifier>();
  
  /**
   * Factory for creating DPipeletNode instances.
   */
  class PipeletNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new PipeletNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DPipeletNode result = new DPipeletNode();
          assignObjectId(result);
          result.setPipeletName(attrs.getValue("pipelet-name"));
          String pipeletSetName = attrs.getValue("pipelet-set-identifier");
          result.setPipeletSetIdentifier (getPipeletSetIdentifier(pipeletSetName));
          String customName = attrs.getValue ("custom-name");
          // custom-name creates a description for the node, which also gives the node a
          // placeholder id if it lacks one.
          if (customName != null) {
	            // must save the custom node data, so we need a DPipeletNodeDesc.
	            PipelineImporter_2_0 importer = getPipelineImporter(this);
	           	DDescription description = importer.findOrCreateDescriptionFor(result);
	         	if (description instanceof DPipeletNodeDesc) {
	         		DPipeletNodeDesc pipeletNodeDesc = (DPipeletNodeDesc) description;
	         		pipeletNodeDesc.setCustomName(customName);
	         	} 
          }
          
          return result;
      }
      
      /**
       * Get or create a pipelet set id.  Cache instances in local cache keyed by id.
       * @param pipeletSetIdName The pipelet set id name.
       * @return The pipelet set identifier object.
       */
      DPipeletSetIdentifier getPipeletSetIdentifier (String pipeletSetIdName) {
          // Nodes naming the same pipelet set share one identifier object; a missing attribute
          // stores it under the null key.
          DPipeletSetIdentifier result = pipeletSetIdCache.get(pipeletSetIdName);
          if (result == null) {
              result = new DPipeletSetIdentifier();
              result.setId(pipeletSetIdName);
              pipeletSetIdCache.put(pipeletSetIdName, result);
          }
          
          return result;
      }
  }
  
  /**
   * Factory for creating DPlaceholderNode instances.
   */
  class PlaceholderNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new PlaceholderNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DPlaceholderNode result = new DPlaceholderNode();
          assignObjectId(result);
          result.setProposedPipeletName(attrs.getValue("proposed-pipelet-name"));
          return result;
      }
  }
  
  /**
   * Factory for creating DStartNode instances.
   */
  class StartNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DStartNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DStartNode result = new DStartNode();
          assignObjectId(result);
          result.setName(attrs.getValue("name"));
          result.setCallMode(attrs.getValue("call-mode"));
          result.setSessionMode(attrs.getValue("session-mode"));
          result.setSecureConnectionRequired ("true".equals (attrs.getValue("secure")));
          return result;
      }
  }
  
  /**
   * Factory for creating DStopNode instances.
   */
  class StopNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new DStopNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DStopNode result = new DStopNode();
          assignObjectId(result);
          result.setName(attrs.getValue("name"));
          return result;
      }
  }
  
  /**
   * Factory for creating DTextNode instances.
   */
  class TextNodeFactory extends AbstractObjectCreationFactory {
      
      /**
       * Called to create a new TextNode.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DTextNode result = new DTextNode();
          assignObjectId(result);
          
          return result;
      }
  }
  
  /**
   * Factory for creating DStartParameter instances.
   */
  class StartParameterFactory extends AbstractObjectCreationFactory {
      // one-up counter for assigning internal ids.
      private int elemCounter = 1;
      
      public StartParameterFactory()
      {
          super();
      }

      /**
       * Called to create a new StartParameter.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DStartParameter result = new DStartParameter();
          // The counter belongs to this factory instance, and start-node and
          // interaction-continue-node parameters use separate instances, so both can produce
          // "DStartParameter1".
          result.setId("DStartParameter" + elemCounter++);
          // The parameter key comes from the value attribute.
          result.setKey(attrs.getValue("value"));
          return result;
      }
  }
  
  /**
   * Factory for creating DPipeletConfigProperty instances.
   */
  class ConfigPropertyFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new DPipeletConfigProperty.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DPipeletConfigProperty result = new DPipeletConfigProperty();
          result.setKey (attrs.getValue("key"));
          result.setValue (attrs.getValue("value"));
          return result;
      }
  }
  
  /**
   * Factory for creating DDictionaryKeyBinding instances.
   */
  class KeyBindingFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new DDictionaryKeyBinding.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DDictionaryKeyBinding result = new DDictionaryKeyBinding();
          result.setAlias (attrs.getValue("alias"));
          result.setKey (attrs.getValue("key"));
          return result;
      }
  }
  
  /**
   * Factory for creating DTemplate instances.
   */
  class TemplateFactory extends AbstractObjectCreationFactory {
      /**
       * Called to create a new DTemplate.
       */
      public Object createObject(Attributes attrs) throws Exception {
          DTemplate result = new DTemplate();
          result.setTemplateName(attrs.getValue("name"));
          result.setBuffered ("true".equals(attrs.getValue("buffered")));
          result.setDynamic ("true".equals(attrs.getValue("dynamic")));
          return result;
      }
  }
  
  // nested class definitions for annotation data from the Pipeline, to be propagated
  // into the Pipeline internal attributes.
  /**
   * Utility data structure to hold a single property.
   * This is used to propagate designer-relevant data from some elements of the Pipeline
   * into the Pipeline's internal structure.
   */
  public static class AnnotationProperty extends XmlWritable{
      private String name;
      private String value;
      private String type;
      
      public AnnotationProperty() {
          super ("property", null);
      }

      public String getName() {
          return name;
      }

      public void setName(String name) {
          this.name = name;
          setAttribute ("name", name);
      }

      public String getType() {
          return type;
      }

      public void setType(String type) {
          this.type = type;
          setAttribute ("type", type);
      }

      public String getValue() {
          return value;
      }

      public void setValue(String value) {
          this.value = value;
          setAttribute ("value", value);
      }
      
  }
  
  /**
   * Abstract superclass for objects that can have AnnotationProperties added to them,
   * for holding settings or data read from the original Pipeline that must be propagated
   * forward into the Pipeline Designer model for possible re-export.
   */
  public static abstract class AnnotatedObject extends XmlWritable {
      private final ArrayList<AnnotationProperty> annotationProperties = new ArrayList<AnnotationProperty>();
      
      /**
       * Constructor.
       */
      protected AnnotatedObject(String elementName) {
          super (elementName, null);
      }
      
      public void addAnnotationProperty (AnnotationProperty annotationProperty) {
          annotationProperties.add(annotationProperty);
          addChild (annotationProperty);
      }
      
      public Iterator<AnnotationProperty> getProperties() {
          return annotationProperties.iterator();
      }
      
      @Override
      public String toString() {
          // reformat as a familiar XML tag.
          StringBuilder buf = new StringBuilder(100);
          
          String className = getClass().getName();
          int lastDot = className.lastIndexOf('.');
          // Output looks like "<NodeWrapper SYNTH-PATH="Start.1">", listing attributes in map
          // order with no children.
          buf.append("<").append(className.substring(lastDot + 1));
          
          Map<String,String> attrs = getAttributes();
          Iterator<String> keys = attrs.keySet().iterator();
          while (keys.hasNext()) {
              String key = keys.next();
              buf.append(" ").append(key);
              buf.append("=\"").append(attrs.get(key)).append("\"");
          }
          buf.append(">");
          
          return buf.toString();
      }
  }
  
  /**
   * Data structure to hold pipeline data originally encapsulated in &lt;pipeline&gt; element (no subelements).
   */
  public static class PipelineWrapper extends AnnotatedObject {
      private String name;
      private String type;
      private final ArrayList<PipelineBranch> pipelineBranches = new ArrayList<PipelineBranch>();
      
      // the current DPipeline object -- placeholder and collector for data
      // from the pipeline.
      private final DPipeline internalPipeline;
      
      /**
       * Constructor.
       */
      public PipelineWrapper() {
          super ("pipeline");
          // The default name is also used as the internal pipeline's initial id.
          setName ("Pipeline1");  // default name, maybe replace below.
          internalPipeline = new DPipeline();
          internalPipeline.setId(getName());
      }

      public String getName() {
          return name;
      }

      public void setName(String name) {
          this.name = name;
          setAttribute ("name", name);
      }

      public String getType() {
          return type;
      }

      public void setType(String type) {
          this.type = type;
          setAttribute ("type", type);
      }
      
      public void addPipelineBranch (PipelineBranch pipelineBranch) {
          pipelineBranches.add(pipelineBranch);
          addChild (pipelineBranch);
      }
      
      public Iterator<PipelineBranch> getPipelineBranches() {
          return pipelineBranches.iterator();
      }
      
      DPipeline getPipelineInternals () {
          return internalPipeline;
      }
      
  }
  
  /**
   * Utility data structure to hold top-level &lt;branch&gt; element and 
   * their contents, somewhat resembling the Pipeline Designer's Branch object.
   */
  public static class PipelineBranch extends AnnotatedObject {
       private String baseName;
      private String sourceConnector;
      private TransitionWrapper initialTransition;
      private final ArrayList<BranchSegment> branchSegments = new ArrayList<BranchSegment>();
      
      /**
       * Constructor.
       */
      public PipelineBranch() {
          super ("branch");
      }
      
      public String getBaseName() {
          return baseName;
      }
      
      public void setBaseName(String baseName) {
          this.baseName = baseName;
          setAttribute ("basename", baseName);
      }
      
      public String getSourceConnector() {
          return sourceConnector;
      }

      public void setSourceConnector(String sourceConnector) {
          this.sourceConnector = sourceConnector;
          setAttribute("source-connector", sourceConnector);
      }

      public TransitionWrapper getInitialTransition() {
          return initialTransition;
      }
      
      public void setInitialTransition(TransitionWrapper initialTransition) {
          this.initialTransition = initialTransition;
          addChild(initialTransition);
      }
      
      public void addBranchSegment (BranchSegment branchSegment) {
          branchSegments.add (branchSegment);
          addChild (branchSegment);
      }

      public Iterator<BranchSegment> getBranchSegments() {
          return  branchSegments.iterator();
      }

  }
  
  /**
   * Utility data structure to hold Branch &lt;segment&gt; element and 
   * their contents, somewhat resembling the Pipeline Designer's BranchSegment object.
   */
  public static class BranchSegment extends AnnotatedObject {
      private final ArrayList<NodeWrapper> nodes = new ArrayList<NodeWrapper>();
      private final ArrayList<TransitionWrapper> transitions = new ArrayList<TransitionWrapper>();
      
      /**
       * Constructor.
       */
      public BranchSegment() {
          super ("segment");
      }
      
      public void addNode (NodeWrapper nodeWrapper) {
          nodes.add (nodeWrapper);
          addChild (nodeWrapper);
      }
      
      public void addTransition (TransitionWrapper transitionWrapper) {
          transitions.add (transitionWrapper);
          addChild (transitionWrapper);
      }
      
      public ArrayList<NodeWrapper> getNodes() {
          return nodes;
      }
      
      public ArrayList<TransitionWrapper> getTransitions() {
          return transitions;
      }
  }
  
  /**
   * Utility data structure to hold Branch &lt;node&gt; element and 
   * their contents, somewhat resembling the Pipeline Designer's PipelineNode object.
   */
  public static class NodeWrapper extends AnnotatedObject {
      private final ArrayList<PipelineBranch> nestedBranches = new ArrayList<PipelineBranch>();
      private NodeDisplayData nodeDisplayData;
      private DNode nodeInternals; // subclass of DNode
      
      /**
       * Constructor.
       */
      public NodeWrapper() {
          super ("node");
          // A default display object exists even without node-display, but its null x/y make
          // position parsing throw.
          nodeDisplayData = new NodeDisplayData();
      }
      
      public void addNestedBranch (PipelineBranch nestedBranch) {
          nestedBranches.add (nestedBranch);
          addChild (nestedBranch);
      }
      
      public ArrayList<PipelineBranch> getNestedBranches() {
          return nestedBranches;
      }

      public NodeDisplayData getNodeDisplayData() {
          return nodeDisplayData;
      }

      public void setNodeDisplayData(NodeDisplayData nodeDisplayData) {
          this.nodeDisplayData = nodeDisplayData;
      }

      public DNode getNodeInternals() {
          return nodeInternals;
      }

      public void setNodeInternals(DNode nodeInternals) {
          this.nodeInternals = nodeInternals;
          Class nodeSubtype = nodeInternals.getClass();
          // The node type attribute comes from the exporter's element name for this DNode
          // subclass, matching the element the node was read from.
          setAttribute (SYNTH_NODE_TYPE, PipelineExporter_2_0.getNodeSubtypeElementName(nodeSubtype));
      }
  }
  
  
  /**
   * Utility data structure to hold &lt;transition&gt;
   * element and its contents, somewhat resembling the Pipeline Designer's Transition object.<br/>
   * Note:  also used for creating &lt;simple-transition&gt; objects, because it has attrs and
   * data subelement in common.
   */
  public static class TransitionWrapper extends AnnotatedObject {
      private String targetPath;
      private String targetConnector;
      private TransitionDisplayData transitionDisplayData;
      
      // reference to the source node wrapper, for convenience
      private NodeWrapper sourceNodeWrapper;
      
      // reference to the target node wrapper, for convenience
      private NodeWrapper targetNodeWrapper;
      
      // to distinguish between simple transitions and others.
      private final boolean simpleTransition;  
      
      // the DTransition object that is set up as this object is digested.
      private DTransition transitionInternals;
      
      /**
       * Constructor.
       */
      public TransitionWrapper(boolean useSimpleTransitions) {
          super (useSimpleTransitions ? "simple-transition" : "transition");
          this.simpleTransition=useSimpleTransitions;
      }

      boolean isSimpleTransition() {
          return simpleTransition;
      }
      
      public TransitionDisplayData getTransitionDisplayData() {
          return transitionDisplayData;
      }

      public void setTransitionDisplayData(TransitionDisplayData displayData) {
          this.transitionDisplayData = displayData;
          addChild (displayData);
          // The display data knows its transition so later steps can follow it back.
          displayData.setTransitionWrapper(this);
          // set wrapper refs in bend-point objects, for convenience
          Iterator<BendPointData> bendPointIter = displayData.getBendPoints();
          while (bendPointIter.hasNext()) {
              bendPointIter.next().setTransitionWrapper(this);
          }
      }
      
      public String getTargetConnector() {
          return targetConnector;
      }

      public void setTargetConnector(String targetConnector) {
          this.targetConnector = targetConnector;
          setAttribute("target-connector", targetConnector);
      }

      public String getTargetPath() {
          return targetPath;
      }

      public void setTargetPath(String targetPath) {
          this.targetPath = targetPath;
          setAttribute("target-path", targetPath);
      }

      NodeWrapper getSourceNodeWrapper() {
        return sourceNodeWrapper;
    }

    void setSourceNodeWrapper(NodeWrapper sourceNodeWrapper) {
        this.sourceNodeWrapper = sourceNodeWrapper;
        // The source node needs SYNTH-NODE-ID set beforehand, or a null id is recorded; a null
        // wrapper throws NullPointerException.
        setAttribute(SYNTH_SOURCE_NODE_ID, sourceNodeWrapper.getAttribute(SYNTH_NODE_ID));
    }
    
    NodeWrapper getTargetNodeWrapper() {
        return targetNodeWrapper;
    }

    void setTargetNodeWrapper(NodeWrapper targetNodeWrapper) {
        this.targetNodeWrapper = targetNodeWrapper;
        setAttribute(SYNTH_TARGET_NODE_ID, targetNodeWrapper.getAttribute(SYNTH_NODE_ID));
    }

    DTransition getTransitionInternals() {
          return transitionInternals;
      }

      void setTransitionInternals(DTransition transitionInternals) {
          this.transitionInternals = transitionInternals;
      }
      
      String getTransactionControl() {
          return transitionInternals.getTransactionControl();
      }
      
      void setTransactionControl (String val) {
          transitionInternals.setTransactionControl(val);
      }
  }

  
  /**
   * Utility data structure to hold &lt;node-display&gt;
   * element and its (attribute) contents, somewhat resembling the Pipeline Designer's NodeDisplay object.
   */
  public static class NodeDisplayData extends AnnotatedObject {
      private String orientation;
      private String x;
      private String y;
      private String width;
      private String height;
      
      /**
       * Constructor.
       */
      public NodeDisplayData() {
          super ("node-display");
      }
      
      public String getHeight() {
          return height;
      }

      public void setHeight(String height) {
          this.height = height;
          setAttribute("height", height);
      }

      public String getOrientation() {
          return orientation;
      }

      public void setOrientation(String orientation) {
          this.orientation = orientation;
          setAttribute("orientation", orientation);
      }

      public String getWidth() {
          return width;
      }

      public void setWidth(String width) {
          this.width = width;
          setAttribute("width", width);
      }

      public String getX() {
          return x;
      }

      public void setX(String x) {
          this.x = x;
          setAttribute("x", x);
      }

      public String getY() {
          return y;
      }

      public void setY(String y) {
          this.y = y;
          setAttribute("y", y);
      }

  }
  

  /**
   * Utility data structure to hold &lt;transition-display&gt;
   * element and its subelements, somewhat resembling the Pipeline Designer's TransitionDisplay object.
   */
  public static class TransitionDisplayData extends AnnotatedObject {
      private String markerIndex;
      private TransitionWrapper transitionWrapper;
      
      private final ArrayList<BendPointData> bendPoints = new ArrayList<BendPointData>();
      
      /**
       * Constructor.
       */
      public TransitionDisplayData() {
          super ("transition-display");
      }

      TransitionWrapper getTransitionWrapper() {
        return transitionWrapper;
    }

    void setTransitionWrapper(TransitionWrapper transitionWrapper) {
        this.transitionWrapper = transitionWrapper;
    }

    public void addBendPoint (BendPointData bendPoint) {
          bendPoints.add (bendPoint);
          addChild (bendPoint);
      }
      
      public Iterator<BendPointData> getBendPoints() {
          return  bendPoints.iterator();
      }

      public String getMarkerIndex() {
          return markerIndex;
      }

      public void setMarkerIndex(String markerIndex) {
          this.markerIndex = markerIndex;
          setAttribute("marker-index", markerIndex);
      }
  }
  

  /**
   * Utility data structure to hold &lt;bend-point&gt;
   * element and its subelements, resembling part of the Pipeline Designer's TransitionDisplay object.
   */
  public static class BendPointData extends AnnotatedObject {
      private String x;
      private String y;
      private String relativeTo;
      private TransitionWrapper transitionWrapper;
      
      /**
       * Constructor.
       */
      public BendPointData() {
          super ("bend-point");
      }
      
      TransitionWrapper getTransitionWrapper() {
        return transitionWrapper;
    }

    void setTransitionWrapper(TransitionWrapper transitionWrapper) {
        this.transitionWrapper = transitionWrapper;
    }

    public String getRelativeTo() {
          return relativeTo;
      }

      public void setRelativeTo(String relativeTo) {
          this.relativeTo = relativeTo;
          setAttribute("relative-to", relativeTo);
      }

      public String getX() {
          return x;
      }

      public void setX(String x) {
          this.x = x;
          setAttribute("x", x);
      }

      public String getY() {
          return y;
      }

      public void setY(String y) {
          this.y = y;
          setAttribute("y", y);
      }

  }
  
  /**
   * Get or create a DDescription for the given {@link DDescribableObject}.  
   * If none exists yet, create one and associate it with the given object.
   * @param obj The DDescribableObject that is to own this Description.
   * @return An existing DDescription object if one already exists, otherwise a new object 
   * of the correct generic {@link DDescription} subtype.<br/>
   * Note: localeId of a newly-created {@link DDescription} is set to the default locale id.
   */
  DDescription findOrCreateDescriptionFor (DDescribableObject obj) {
      DDescription result = null;
      List<DDescription> descriptions = obj.getDescriptions();
      boolean hadExistingDescription = !descriptions.isEmpty();
      // An existing description is reused, so repeated calls for one object share it.
      if (!descriptions.isEmpty() && hadExistingDescription) {
          // must use existing description
          result = descriptions.iterator().next();
      }
      else {  // must create a new Description object, to own new Description data.
          // construct new DDescription, of the appropriate subtype.
          if (obj instanceof DPipeletNode) {
              result = new DPipeletNodeDesc();
          } else if (obj instanceof DNode) {
              result = new DNodeDesc();
          } else if (obj instanceof DTransition) {
              result = new DTransitionDesc();
          } else if (obj instanceof DPipeline) {
              result = new DPipelineDesc();
          } else if (obj instanceof DStartParameter) {
              result = new DStartParameterDesc();
          } else {
              result = null;
              // no description for remaining DDescribableObject subtypes.
          }
      }
      
      
      if (result != null && !hadExistingDescription) {
          // to finish setting up a freshly created DDescription:
          //   (a) ensure it has non-null non-empty id attribute, 
          //   (b) localeId set to default locale's id,
          //   (c) add it to its parent's list of descriptions
          String objId = obj.getId();
          // The description shares its owner's id; an owner lacking one gets a synthesized id so
          // both match.
          if (objId == null) {
              // assign one, preserving n:1 relationship between obj and its desc
              objId = SYNTH_ID_PREFIX + describableObjectCounter++;
              obj.setId(objId);
          } 
          result.setId (objId);
          result.setLocaleId (defaultLocaleId);
          obj.addToDescriptions(result);
      }
      
      return result;
  }
  
  /**
   * Ensure that a {@link DDescribableObject} has an id.
   * @param obj The DDescribableObject to process for id.
   */
  void assignObjectId (DDescribableObject obj)
  {
      // Existing ids are kept; only missing ones get a "_OBJ_" placeholder, which
      // calculateDerivedAttributes later replaces for nodes.
      if (obj.getId() == null) {
          obj.setId (SYNTH_ID_PREFIX + describableObjectCounter++);
      }
  }
  
  /**
   * Called to synthesize derived absolute X,Y coords for all nodes, 
   * and derived targetNodeID attribute for all transitions.
   * @param pipelineWrapper THe {@link PipelineWrapper} that was digested; modified by this method
   * in-place by adding synthesized attributes to it.
   */
  public void calculateDerivedAttributes(PipelineWrapper pipelineWrapper)
  {
      Iterator<PipelineBranch> branchIter = pipelineWrapper.getPipelineBranches();
      while (branchIter.hasNext()) {
          PipelineBranch branch = branchIter.next();
          // Top-level branch paths are just their basename, unlike nested ones which are prefixed
          // by the parent segment path.
          branch.setAttribute(SYNTH_PATH, branch.getBaseName());
          calculateDerivedAttributes (branch, null);  // no predecessor node, as this is new branch.
      }
  }
  
  /**
   * Called to synthesize derived absolute X,Y coords for all nodes
   * in the given branch, and to tabulate them for later reference.
   * @param branch The PipelineBranch to process for nested-branches
   * and bend-points.
   * @param predNode The predecessor node to which the new branch
   * is connected -- or {@code null} if none (branch is top-level).
   */
  private void calculateDerivedAttributes (PipelineBranch branch, NodeWrapper predNode)
  {
      // (1) initial transition (if present) source node is the predecessor node (if any)
      if (branch.getInitialTransition() != null) {
      	// At top level predNode is null, and setSourceNodeWrapper dereferences it, so a top-level
      	// branch with an initial transition throws NullPointerException.
      	branch.getInitialTransition().setSourceNodeWrapper (predNode);
      }
      
      // (2) within segments, transitions are sequential.  eg, transition[i] is between node[i] and node[i+1].
      Iterator<BranchSegment> segmentIter = branch.getBranchSegments();
      int segNum = 1;
      while (segmentIter.hasNext()) {
          // get segment's path, for use in creating Node ids
          BranchSegment segment = segmentIter.next();
          String branchPath = branch.getAttribute(SYNTH_PATH);
          // A branch without a path gets a unique synthetic one per segment, because the counter
          // advances on each segment of that branch.
          if (branchPath == null) {
              // if the branch is annonymous, construct a synthetic path
              branchPath = "_ANONYMOUS_BRANCH_" + describableObjectCounter++;
          }
          // Segments are numbered from 1 in document order, e.g. the second segment of branch
          // "Start" is "Start.1"'s successor "Start.2".
          String segmentPath = branchPath + "." + segNum;
          segment.setAttribute (SYNTH_PATH, segmentPath);
          segmentPathToSegmentMap.put (segmentPath, segment);
          
          // for each node in the segment, where necessary, calculate and add
          // a synthesized node ID.  Then, recursively process those nodes further, 
          // and process transitions as necessary.
          // Note:  transitions sequentially connect nodes; must process nodes first, so we
          //        can use node IDs when processing transitions.
          ArrayList<NodeWrapper> nodes = segment.getNodes();
          ArrayList<TransitionWrapper> transitions = segment.getTransitions();
          		// iterate over nodes, set ID synth attrs as needed.
          		int n = nodes.size();
          		for (int i = 0; i<n; i++) {
              		NodeWrapper node = nodes.get(i);
      				// Nodes without internals are not allowed here; a node element lacking a
      				// recognised node subtype child leaves nodeInternals null and causes a
      				// NullPointerException.
      				String nodeId = node.getNodeInternals().getId();
      				// Ids made by assignObjectId (with the "_OBJ_" prefix) are only placeholders;
      				// they are replaced by stable path-based ids so that ids are reproducible from
      				// the file structure.
      				if (nodeId == null ||
      						nodeId.startsWith (SYNTH_ID_PREFIX)) {
      					// assign a new node ID, and set it in both node + node-internals
      					boolean changedNodeId = nodeId != null;
      					nodeId = calculateNodeId (segmentPath, nodes, node);
      					node.getNodeInternals().setId(nodeId);
      					
      					// make sure DDescriptions stay in synch with their DNodes
      					if (changedNodeId) {
      						// update node id
    						List<DDescription> nodeNameDescs = node.getNodeInternals().getDescriptions();
    						Iterator<DDescription> nodeDescIter = nodeNameDescs.iterator();
    						while (nodeDescIter.hasNext()) {
    							nodeDescIter.next().setId(nodeId);
    						}
      					}
      				}
      				
      				node.setAttribute(SYNTH_NODE_ID, nodeId);
      				// A later node with the same id replaces the earlier one in this map, so
      				// target-node-id lookups reach only the last one.
      				nodeIdToNodeWrapperMap.put(nodeId, node);
      				
      				// while we're at it, add node's internals to build-list
      				internalNodes.add (node.getNodeInternals());
          		}
          
          // iterate over nodes 
          int nodeCount = nodes.size();
          for (int i=0; i<nodeCount; i++) {
              NodeWrapper node = nodes.get(i);
              // add backpointer to the segment, for convenience
              node.setAttribute(SYNTH_PATH, segmentPath);
              // if current node (eg, 0th node) is first in its segment,
              // add backpointer to it, keyed by segment path, as first in segment.
              if (!segmentPathToNodeMap.containsKey(segmentPath)) {
            	  segmentPathToNodeMap.put (segmentPath, node);
              }
              // recursively process each node
              calculateDerivedAttributes (predNode, node);
              
              // set the predecessor node, which will be propagated to the next
              // iteration as the source node for the transition (if any) that follows
              // the current node; it is also the predecessor node for any nested
              // branches off the current node.
              predNode = node;
              
              // set the source (that is, after-node) and target (that is, before-node),
              // for each transition in sequence.
              if (i < transitions.size()) {
                  TransitionWrapper transition = transitions.get(i);
                  transition.setSourceNodeWrapper(node);
                  // The last transition of a segment has no next node here; its target must come
                  // later from its target-path or target node id.
                  if (i+1 < nodeCount) {
                	  transition.setTargetNodeWrapper(nodes.get(i+1));  // next-in-sequence node
                  }
              }
          }
          
          segNum++;
      }
      
      // synthesize attrs for first transition in branch, if any -- holds
      // source connector and target-connector/node-id.
      TransitionWrapper initialTransition = branch.getInitialTransition();
      if (initialTransition != null) {
    	  // get source and target connectors of initial transition
    	  String sourceConnectorName = branch.getSourceConnector();
    	  String targetConnectorName = initialTransition.getTargetConnector();
    	  
    	  // for later decoding, save 'em as attributes
    	  initialTransition.setAttribute(SYNTH_SOURCE_CONNECTOR, sourceConnectorName);
    	  initialTransition.setAttribute(SYNTH_TARGET_CONNECTOR, targetConnectorName);
    	  
    	  // if initial transition has no target-path,
    	  // try to capture target node ID from first segment/node of branch, as target of that transition.
    	  if (initialTransition.getTargetPath() == null) {
    		  // look for first segment, first node, for transition's target.
    		  Iterator<BranchSegment> branchSegsIter = branch.getBranchSegments();
    		  if (branchSegsIter.hasNext()) {
				  BranchSegment firstSegment = branchSegsIter.next();
				  // Assumes the first segment of a branch has at least one node; an empty first
				  // segment makes get(0) throw IndexOutOfBoundsException, so a target node id is
				  // only captured when that node exists.
				  NodeWrapper firstNode = firstSegment.getNodes().get(0);
				  initialTransition.setAttribute(SYNTH_TARGET_NODE_ID, firstNode.getAttribute(SYNTH_NODE_ID));
			  }
    	  }
      }
  }

  /**
   * Calculate an id for the given node in a segment.  Since 
   * these are not given in the external pipeline, construct a synthetic node id from the 
   * segment's path, the class name of the node, and a unique local index number for nodes
   * of the same type.
   * @param segmentPath The path of the segment containing the node.
   * @param nodes The list of all nodes in the segment.
   * @param node The node to get a calculated id.
   * @return The calculated node id.
   */
  private String calculateNodeId (String segmentPath, ArrayList<NodeWrapper> nodes, NodeWrapper node)
  {
      // nodes of same type are numbered from 1, in order nodes appear in segment.
      String nodeTypeName = getNodeTypeName(node);        
      int typeCount = 0;
      int nodeCount = nodes.size();
      for (int i=0; i<nodeCount; i++) {
          NodeWrapper wrapper = nodes.get(i);
          // Pipelet nodes count per pipelet name, since the type name includes it; two different
          // pipelets each start at 1.
          if (getNodeTypeName(wrapper).equals (nodeTypeName)) {
              typeCount++;
          }
          // The count includes the current node, so numbering starts at 1, e.g. the third node of
          // a segment that is the second DJoinNode gets "Start.1:DJoinNode.2".
          if (wrapper == node) {
              break;  // stop, because we found the "current node"
          }
      }
      return segmentPath + ":" + nodeTypeName + "." + typeCount;
  }
  
  private String getNodeTypeName(NodeWrapper nodeWrapper)
  {
      DNode nodeInternals = nodeWrapper.getNodeInternals();
      String nodeTypeName = nodeInternals.getClass().getName();
      int lastDot = nodeTypeName.lastIndexOf('.');
      nodeTypeName = nodeTypeName.substring(lastDot+1);
      if (nodeInternals instanceof DPipeletNode) {
          // further clarify name of pipelet, if applicable
          nodeTypeName = nodeTypeName + ":" + ((DPipeletNode) nodeInternals).getPipeletName();
      }
      
      return nodeTypeName;
  }
  
  /**
   * Called to derive absolute X,Y coords for a node, relative to the
   * predecessor Node specified.  This applies to all entry nodes
   * in all branch entries (eg, "true" and "false" paths) as well as to nodes
   * within a straight-sequential segment.
   * @param predNode         The node before current node, if any, from which to
   *                         process relative X,Y coords to calculate absolute coords
   *                         of current node.  Specify null when current node has no
   *                         predecessor (eg, first segment/node of nested branch).
   * @param node             The node to process for relative X,Y coords, relative to any
   *                         given predNode.
   * @throws NumberFormatException	If a parameter of the position fails numeric translation.
   */
  private void calculateDerivedAttributes (NodeWrapper predNode, NodeWrapper node)
  		throws NumberFormatException
  {
      // (1) set derivable abs. coords directly onto node wrapper's attributes.
      NodeDisplayData nodeDisplayData = node.getNodeDisplayData();
      
      // translate original coords into node internal abs. X,Y coords
	  int nodeX = Integer.parseInt(nodeDisplayData.getX());
	  int nodeY = Integer.parseInt(nodeDisplayData.getY());
      
      int absX = nodeX;
      int absY = nodeY;
      if (predNode != null) {
          // (a) successive nodes in a list are laid out relative to their 
          // predecessor node's x,y values,
          int predX = Integer.parseInt(predNode.getAttribute(SYNTH_ABS_X));
          int predY = Integer.parseInt(predNode.getAttribute(SYNTH_ABS_Y));
          // Node coordinates in the file are offsets from the predecessor's absolute position, so
          // positions accumulate along a segment. Example: predecessor at absolute (2,4), node
          // given as (0,1), gives absolute (2,5).
          absX = predX + nodeX;
          absY = predY + nodeY;
      }
      
      node.setAttribute (SYNTH_ABS_X, absX);
      node.setAttribute (SYNTH_ABS_Y, absY);
      
      // (c) for any nested branches, set absolute paths and calculate X/Y given any predecessor node.
      String parentPath = node.getAttribute(SYNTH_PATH);
      ArrayList<PipelineBranch> nestedBranches = node.getNestedBranches();
      int branchCount = nestedBranches.size();
      for (int i=0; i<branchCount; i++) {
          PipelineBranch branch = nestedBranches.get(i);
          String baseName = branch.getBaseName();
          // Nested branch paths extend the parent segment path with "/basename", e.g. segment
          // "Start.1" with basename "b0" gives branch path "Start.1/b0", whose first segment is
          // "Start.1/b0.1".
          branch.setAttribute(SYNTH_PATH, parentPath + "/" + baseName);
          // Nested branches take this node as predecessor, so their first node is positioned
          // relative to it and their initial transition gets it as source node.
          calculateDerivedAttributes (nestedBranches.get(i), node);  // recursive call
      }
      
    // Set up the calculated DNodeDisplay, and store it on node's internal DNode.
    DNodeDisplay nodeDisplay = new DNodeDisplay();
	nodeDisplay.setOrientation (nodeDisplayData.getOrientation());
	DPoint center = new DPoint();
	center.setX (absX);
	center.setY (absY);
	nodeDisplay.setCenter (center);
	
	// missing width/height default to 1.
	String nodeWidth = nodeDisplayData.getWidth();
	String nodeHeight = nodeDisplayData.getHeight();
	// Width and height are optional in the file and default to 1, but a present non-numeric value
	// still throws NumberFormatException.
	if (nodeWidth == null ) {
	  	nodeWidth = "1";
	}
	if (nodeHeight == null) {
	  	nodeHeight = "1";
	}
	DPoint size = new DPoint();
	size.setX (Integer.parseInt(nodeWidth));
	size.setY (Integer.parseInt(nodeHeight));
	nodeDisplay.setSize (size);
	 
    node.getNodeInternals().setDisplay(nodeDisplay);
	 
	// also, let the exporter set up synth attributes
	// found in the internal node model objects (but not in the original pipelines).
    PipelineExporter_2_0 scaffoldedConverter = new PipelineExporter_2_0();
    DNode predNodeInternals = predNode == null ? null : predNode.getNodeInternals();
	scaffoldedConverter.generateNodeDetails (node.getNodeInternals(), predNodeInternals, node);
	
  }
  
  /**
   * Called to derive normalized display/layout-related data for a transition.
   * This involves calculating default connector names when omitted in the original
   * data (1 out; n in), relativized targeting, and coordinate normalization.
   * @param transition The transition to process for normalization.
   * @param isBranchInitialTransition Set to {@code true} if this is an initial
   * transition for a branch; else set to {@code false}.
   */
  private void calculateDerivedAttributes(TransitionWrapper transition, boolean isBranchInitialTransition) {

	  if (!isBranchInitialTransition) {  // treatment for true transitions
          
          // The source connector is the source node's default output connector.
          // The target connector is the target node's default input connector for
          // a simple transition with a known target node; otherwise the given one is kept.
          NodeWrapper sourceNode = transition.getSourceNodeWrapper();
          NodeWrapper targetNode = transition.getTargetNodeWrapper();
          
          // Non-initial transitions always leave through the source node's default output
          // connector; any connector given in the file is not used for the source end.
          transition.setAttribute (SYNTH_SOURCE_CONNECTOR, sourceNode.getNodeInternals().getDefaultOutputConnectorName());
          
          // Simple transitions carry no connector in the file, so the target node's default input
          // connector is used when the target is known; otherwise the file's target-connector
          // stands, possibly null.
          String targetConnector = (transition.isSimpleTransition() && targetNode != null) ?
                                  targetNode.getNodeInternals().getDefaultInputConnectorName() :
                                  transition.getTargetConnector();
          
          transition.setAttribute (SYNTH_TARGET_CONNECTOR, targetConnector);
      }  

      String relPath = transition.getTargetPath();
      if (relPath != null) {
          // synthesize an absolute path for target, given source path
          // and relative-path
          NodeWrapper sourceNode = transition.getSourceNodeWrapper();
          String sourcePath = sourceNode.getAttribute(SYNTH_PATH);
          // Target paths in the file are relative to the source node's segment path and are merged
          // into an absolute path used as the key into segmentPathToNodeMap.
          String targetPath = PipelineExporter_2_0.mergePaths (sourcePath, relPath);
          transition.setAttribute (SYNTH_TARGET_PATH, targetPath);
      }
      
      // Now, pretty much as an alternative route, internally allow
      // for specifying target path or target node ID, to bridge between
      // what PD does internally and what the XML file format allows transitions
      // to express.
      String targetPath = transition.getAttribute (SYNTH_TARGET_PATH);
      String targetNodeId = transition.getAttribute (SYNTH_TARGET_NODE_ID);
      NodeWrapper targetNode;
      // An explicit target path takes precedence over a target node id set earlier by sequencing.
      if (targetPath != null) {
          // if the transition has a path declared, then this wins over any (wrong?) 
          // given target-node.
          targetNode = segmentPathToNodeMap.get(targetPath);
          if (targetNode != null) {
	          targetNodeId = targetNode.getAttribute (SYNTH_NODE_ID);
	          transition.setAttribute (SYNTH_TARGET_NODE_ID, targetNodeId);
	          transition.setTargetNodeWrapper(targetNode);
          }
          else {
        	  // When the path matches no segment the transition keeps any earlier target, so its
        	  // to-id may be stale or null.
        	  getLogger().warn ("# Error: did not find a target node for "
        			  	+ " target-path " + targetPath);
          }
      }
      else if (targetNodeId != null) {
          // otherwise, use the given target node ID
          // to find targetNodeWrapper.
          targetNode = nodeIdToNodeWrapperMap.get(targetNodeId);
          transition.setAttribute(SYNTH_TARGET_NODE_ID, targetNodeId);
          transition.setTargetNodeWrapper(targetNode);
      }
      
      // calculate display bend point data for a normal transition.
      TransitionDisplayData displayData = transition.getTransitionDisplayData();
      // Bend points are resolved only after the target is final, since those relative to "target"
      // need the resolved target node.
      if (displayData != null) {
          Iterator<BendPointData> bendPointIterator = displayData.getBendPoints();
          while (bendPointIterator.hasNext()) {
              BendPointData bendPoint = bendPointIterator.next();
              calculateDerivedAttributes (transition, bendPoint);
          }
      }
  }
  
  /**
   * Called to calculate normalized UI-related data from BendPointData object.
   * The bend point's coords, given relative to the source or target node, are
   * converted to absolute X,Y coords.
   * @param transition The TransitionWrapper containing the transition to process.
   * @param bendPoint The BendPointData object in the bend-point list of the transition
   * to be calculated.  Upon return, actual X,Y coordinates will be stored as attributes.
   */
  private void calculateDerivedAttributes (TransitionWrapper transition, BendPointData bendPoint)
  {
      // retrieve either source or target node, depending on whether relative
      // coords of bend point were given relative to source or target.
      NodeWrapper sourceNode = transition.getSourceNodeWrapper();
      NodeWrapper targetNode = transition.getTargetNodeWrapper();
	  // Only a relative-to value of "target" (any case) measures from the target node; anything
	  // else, including a missing value, measures from the source node.
	  boolean relativeToTarget = "target".equalsIgnoreCase(bendPoint.getRelativeTo());
      NodeWrapper relNode = relativeToTarget ? targetNode : sourceNode;
      // A bend point cannot be placed without its reference node; it is skipped with a warning and
      // keeps no SYNTH-ABS attributes, so constructTransitionInternals leaves it out of the
      // display points.
      if (relNode == null) {
          getLogger().warn ("# Error: missing source or target node for transition");
          return;
      }
      
      // calculate bend's [actual] position (X,Y), in device coords
      int nodeX = Integer.parseInt (relNode.getAttribute(SYNTH_ABS_X));
      int nodeY = Integer.parseInt (relNode.getAttribute(SYNTH_ABS_Y));
      int bendX = Integer.parseInt (bendPoint.getX());
      int bendY = Integer.parseInt (bendPoint.getY());
      // Bend points are placed in a coordinate space twice as fine as node positions, offset by
      // one from the node's doubled position. Example: node at absolute (3,5) with bend offset
      // (2,-1) gives (2*3+1+2, 2*5+1-1) = (9,10).
      int bendAbsX = 2*nodeX + 1 + bendX;
      int bendAbsY = 2*nodeY + 1 + bendY;

      bendPoint.setAttribute (SYNTH_ABS_X, bendAbsX);
      bendPoint.setAttribute (SYNTH_ABS_Y, bendAbsY);
  }
  
  
  /**
   * Called to create DTransition objects associated with the given PipelineWrapper.
   * @param pipelineWrapper The {@link PipelineWrapper} object being constructed.
   */
  private void calculateTransitionAttributes(PipelineWrapper pipelineWrapper) {
      Iterator<PipelineBranch> branchIter = pipelineWrapper.getPipelineBranches();
      while (branchIter.hasNext()) {
          PipelineBranch branch = branchIter.next();
          calculateTransitionAttributes(branch);
      }
  }
  
  /**
   * Called to construct DTransition objects associated with the given PipelineBranch.
   * Similar to corresponding node-derived-attrs method above, this one goes forward
   * from top-level branches do depth-first traversal of all nested branches
   * and segments.
   * 
   * @param branch The {@link PipelineBranch} object being constructed.
   */
  private void calculateTransitionAttributes(PipelineBranch branch) {
      // recursively process each segment/node/transition
      // -- first process any branch initial transition
      TransitionWrapper initialTransition = branch.getInitialTransition();
      if (initialTransition != null) {
          // process initial transition in branch.
          calculateDerivedAttributes (initialTransition, true);
          constructTransitionInternals (initialTransition);
      }
      Iterator<BranchSegment> segmentIter = branch.getBranchSegments();
      while (segmentIter.hasNext()) {
          BranchSegment segment = segmentIter.next();
          ArrayList<NodeWrapper> nodes = segment.getNodes();
          // iterate over nodes 
          int nodeCount = nodes.size();
          for (int i=0; i<nodeCount; i++) {
              // and handle any nested branches for the current node
              NodeWrapper node = nodes.get(i);
              ArrayList<PipelineBranch> branches = node.getNestedBranches();
              int branchCount = branches.size();
              for (int j=0; j<branchCount; j++) {
                  PipelineBranch nestedBranch = branches.get(j);
                  
                  // flesh out transition definitions, depth first
                  calculateTransitionAttributes (nestedBranch);
              }
          }
          
          // now, handle all rank-2 transitions (eg, between nodes in this segment)
          ArrayList<TransitionWrapper> transitions = segment.getTransitions();
          int transitionCount = transitions.size();
          for (int i=0; i<transitionCount; i++) {
              TransitionWrapper transition = transitions.get(i);
          
              // process rank-2 transition details
              calculateDerivedAttributes (transition, false);
              
              // create a DTransition object from the given transition, add
              // it to internals-list of transitions.
              constructTransitionInternals (transition);
          }
      }

  }
  
  private void constructTransitionInternals (TransitionWrapper transition)
  {
      DTransition internalTransition = transition.getTransitionInternals();
      // Transition ids share the object counter with synthesized object ids, so they stay unique
      // within one importer but depend on processing order.
      internalTransition.setId("Transition_" + describableObjectCounter++);
      
      DTransitionDisplay internalTransDisplay = new DTransitionDisplay();
      TransitionDisplayData displayData = transition.getTransitionDisplayData();
      String sourceConnector = transition.getAttribute (SYNTH_SOURCE_CONNECTOR);
      String targetConnector = transition.getAttribute (SYNTH_TARGET_CONNECTOR);
      String sourceNodeId = transition.getAttribute(SYNTH_SOURCE_NODE_ID);
      String targetNodeId = transition.getAttribute(SYNTH_TARGET_NODE_ID);
      
      internalTransition.setToId(targetNodeId);
      internalTransition.setFromId(sourceNodeId);
      internalTransition.setToConnector(targetConnector);
      internalTransition.setFromConnector(sourceConnector);
      internalTransition.setDisplay(internalTransDisplay);
      
      
      // marker-index is optional; when present it must be an integer or parsing throws.
      if (displayData != null && displayData.getMarkerIndex() != null) {
          int markerIndex = Integer.parseInt(displayData.getMarkerIndex());
          internalTransDisplay.setMarkerIndex(markerIndex);
      }
      
      if (displayData != null) {
          Iterator<BendPointData> bendPointIter = displayData.getBendPoints();
          while (bendPointIter.hasNext()) {
        	  BendPointData bendPoint = bendPointIter.next();
        	  String absX = bendPoint.getAttribute (SYNTH_ABS_X);
        	  String absY = bendPoint.getAttribute (SYNTH_ABS_Y);
        	  // Bend points with no computed position are dropped from the display, not placed at
        	  // a default.
        	  if (absX != null && absY !=null) {
	        	  DPoint internalPoint = new DPoint();
	        	  internalPoint.setX (Integer.parseInt(absX));
	        	  internalPoint.setY (Integer.parseInt(absY));
	        	  internalTransDisplay.addToDisplayPoints(internalPoint);
        	  }
          }
      }
      internalTransitions.add (internalTransition);
  }
  
  /**
   * Helper for debug printouts, to dump an Attributes object as a String.
   */
  public static String attrsString (Attributes attrs) {
      StringBuilder buf = new StringBuilder(100);
      buf.append ("[");
      int num = attrs.getLength();
      for (int i=0; i<num; i++) {
          if (i > 0) {
              buf.append (" ");
          }
          buf.append (attrs.getQName(i));
          buf.append ("=");
          buf.append("\"").append(attrs.getValue(i)).append("\"");
      }
      buf.append ("]");
      return buf.toString();
  }
}
