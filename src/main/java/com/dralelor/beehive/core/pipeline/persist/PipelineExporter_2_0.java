/*
 * Converts pipeline XML files into the 2.0 layout, in which each pipeline is a tree of branches,
 * segments and nodes rather than flat lists of nodes and transitions, and writes each result back
 * over its source file. main hands each directory to processPipelineDirectory, which reads a
 * file's version, parses it into a DPipeline, loads the pipeline description and at most one
 * locale description file, and builds an exporter through a factory. The constructor indexes nodes
 * and transitions and picks the start nodes. convertToNewFormat then walks depth-first from each
 * start node, emitting XmlWritable elements and recording every node's segment path, and finally
 * fills in target paths that could not be known while walking. Paths are slash-separated
 * "basename.segmentNumber" steps, and relative paths between them use ".", "..", "+n" and "-n"
 * steps.
 */
package com.dralelor.beehive.core.pipeline.persist;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainerSAXCodec;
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
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDescSAXCodec;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSAXCodec;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PipelineExporter_2_0
{
	/**
	 * Read once when the class loads; when true, extra attributes whose names start with "debug-"
	 * are added to branches, segments, nodes, transitions and bend points.
	 */
	private static final boolean DEBUG = "true".equals(System.getProperty("PipelineExporter.DEBUG"));

	/**
	 * Element names of the 2.0 format; the attribute-name constants below are grouped by the
	 * element or node subtype that carries them.
	 */
	public static final String PIPELINE_ELEMENT           = "pipeline";
	public static final String PROPERTY_ELEMENT           = "property";
	public static final String DESCRIPTION_ELEMENT        = "description";
	public static final String BRANCH_ELEMENT             = "branch";
	public static final String SEGMENT_ELEMENT            = "segment";
	public static final String NODE_ELEMENT               = "node";
	public static final String SIMPLE_TRANSITION_ELEMENT  = "simple-transition";
	public static final String TRANSITION_ELEMENT         = "transition";
	public static final String NODE_DISPLAY_ELEMENT       = "node-display";
	public static final String TRANSITION_DISPLAY_ELEMENT = "transition-display";
	public static final String BEND_POINT_ELEMENT         = "bend-point";

	/**
	 * Several constants share a value such as "name", "x", "group" or "start-name-key"; they
	 * differ only in which element they are set on.
	 */
	public static final String PIPELINE_NAME_ATTR         = "name";
	public static final String PIPELINE_TYPE_ATTR         = "type";
	public static final String PIPELINE_DISPLAY_NAME_ATTR = "display-name";
	public static final String PIPELINE_GROUP_ATTR        = "group";

	public static final String PIPELET_DISPLAY_NAME_ATTR = "display-name";
	public static final String PIPELET_GROUP_ATTR        = "group";
	
	public static final String PIPELET_CUSTOM_NAME_ATTR = "custom-name";
	
	public static final String PROPERTY_NAME_ATTR  = "name";
	public static final String PROPERTY_TYPE_ATTR  = "type";
	public static final String PROPERTY_VALUE_ATTR = "value";

	public static final String BRANCH_BASENAME_ATTR         = "basename";
	public static final String BRANCH_SRC_CONNECTOR_ATTR = "source-connector";
	
	public static final String TRANSITION_PATH_ATTR      = "target-path";
	public static final String TRANSITION_CONNECTOR_ATTR = "target-connector";
	public static final String TRANSITION_TXN_CNTRL      = "transaction-control";

	public static final String NODE_DISPLAY_ORIENT_ATTR  = "orientation";
	public static final String NODE_DISPLAY_X_ATTR       = "x";
	public static final String NODE_DISPLAY_Y_ATTR       = "y";
	public static final String NODE_DISPLAY_WIDTH_ATTR   = "width";
	public static final String NODE_DISPLAY_HEIGHT_ATTR  = "height";

	public static final String TRANS_DISPLAY_MARKER_INDEX  = "marker-index";
	public static final String TRANS_DISPLAY_RELATIVE_TO   = "relative-to";
	public static final String TRANS_DISPLAY_RELATIVE_X    = "x";
	public static final String TRANS_DISPLAY_RELATIVE_Y    = "y";

	public static final String CALL_NODE_START_NAME_KEY   = "start-name-key";
	public static final String CALL_NODE_START_NAME_REF   = "start-name-ref";

	public static final String IF_NODE_CONDITION_ITEM     = "condition-item";
	public static final String IF_NODE_CONDITION_KEY      = "condition-key";
	public static final String IF_NODE_CONDITION_OPER     = "condition-operator";
	public static final String IF_NODE_CONDITION_VALUE    = "condition-value";

	public static final String END_NODE_NAME              = "name";

	public static final String INTXN_CONT_NODE_SESS_MODE  = "session-mode";
	public static final String INTXN_CONT_NODE_STRT_NAME  = "start-name";
	public static final String INTXN_CONT_NODE_SECURE     = "secure";

	public static final String INTXN_NODE_TXN_REQUIRED    = "transaction-required";
	public static final String INTXN_NODE_PROCESSOR       = "interaction-processor";

	public static final String JUMP_NODE_START_NAME_KEY   = "start-name-key";
	public static final String JUMP_NODE_START_NAME_REF   = "start-name-ref";

	public static final String LOOP_NODE_ELEMENT_KEY      = "element-key";
	public static final String LOOP_NODE_ITERATOR_KEY     = "iterator-key";

	public static final String PIPELET_NODE_PIPELET_NAME            = "pipelet-name";
	public static final String PIPELET_NODE_PIPELET_SET_IDENTIFIER  = "pipelet-set-identifier";

	public static final String PLACEHOLDER_NODE_PROPOSED_PIPELET_NAME = "proposed-pipelet-name";

	public static final String START_NODE_CALL_MODE       = "call-mode";
	public static final String START_NODE_NAME            = "name";
	public static final String START_NODE_SESSION_MODE    = "session-mode";
	public static final String START_NODE_SECURE          = "secure";

	public static final String STOP_NODE_NAME             = "name";

	public static final String START_PARAMETER_ELEMENT    = "start-parameter";
	public static final String START_PARAM_VALUE_ATTR     = "value";

	public static final String TEMPLATE_ELEMENT           = "template";
	public static final String TEMPLATE_NAME_ATTR         = "name";
	public static final String TEMPLATE_BUFFERED_ATTR     = "buffered";
	public static final String TEMPLATE_DYNAMIC_ATTR      = "dynamic";

	public static final String CONFIG_PROPERTY_ELEMENT    = "config-property";
	public static final String CONFIG_PROPERTY_KEY_ATTR   = "key";
	public static final String CONFIG_PROPERTY_VALUE_ATTR = "value";

	public static final String KEY_BINDING_ELEMENT        = "key-binding";
	public static final String KEY_BINDING_KEY_ATTR       = "key";
	public static final String KEY_BINDING_ALIAS_ATTR     = "alias";

	/**
	 * Null only when the no-argument constructor is used, in which case no index maps are filled.
	 */
	private final DPipeline pipeline;
	private final DPipelineDesc pipelineDesc;
	
	private final File pipelineFile;

	/**
	 * Descriptions loaded from the separate locale file, keyed by the id of the object they
	 * describe; a later description with the same id replaces an earlier one.
	 */
	private final HashMap<String,DDescription> descriptionMap;
	
	/**
	 * Nodes whose id is null are left out, so any transition that names them is reported as
	 * pointing to an unknown node.
	 */
	private final HashMap<String,DNode> idToNodeMap;
	
	/**
	 * Both maps are filled lazily through getInputTransitions and getOutputTransitions, which
	 * store an empty vector on first request, so a node without transitions still gets an entry.
	 */
	private final HashMap<DNode,Vector<DTransition>> nodeToInputTransitionsMap;
	private final HashMap<DNode,Vector<DTransition>> nodeToOutputTransitionsMap;
	
	/**
	 * Start nodes are kept in diagram-position order, which fixes the order of the top-level
	 * branches; reachableNodes also grows during reachability searches and serves as their cache.
	 */
	private final TreeSet<DNode> startNodes;
	private final HashSet<DNode> reachableNodes;
	
	/**
	 * Top-level branches map to their basename, nested ones to the parent segment path plus "/bN".
	 * Having an entry in nodeToPathMap also marks a node as already emitted, which is what stops
	 * the walk from visiting a node twice.
	 */
	private final HashMap<XmlWritable,String> branchToPathMap;
	private final HashMap<DNode,String> nodeToPathMap;
	
	/**
	 * Transitions written before their target's segment path was known; patchForwardReferences
	 * resolves them once the whole walk is done.
	 */
	private final ArrayList<TransitionPathInfo> transitionPatchInfo;
	
	/**
	 * Only an inline description with this locale, or with none, is preferred over one from the
	 * locale file.
	 */
	private final String defaultLocaleId;
	
	/**
	 * Optional; when set before conversion, pipelet config values are checked against the legal
	 * values of the resolved pipelet definition.
	 */
	private IPipeletResolver pipeletResolver;

	/**
	 * Each argument names a pipeline directory, except "-noexit", which is honored only as the
	 * first argument and skips System.exit. A missing directory sets the status to 1, replacing
	 * the total so far, while each processed directory adds its own 0 or 1.
	 */
	public static void main(String[] args)
	{
		boolean exitWhenDone = true;

		int status = 0;
		PipelineExporterFactory exporterFactory = new PipelineExporterFactory();
		
		int numArgs = args.length;
		for (int argIndex = 0; argIndex < numArgs; argIndex++) {
			if (argIndex == 0 && args[argIndex].equals("-noexit")) {
				exitWhenDone = false;
			} else {
				File pipelineDir = new File(args[argIndex]);
				if (!pipelineDir.exists() || !pipelineDir.isDirectory()) {
					System.out.println("Error: not found or not a directory: " + args[argIndex]);
					status = 1;
				} else {
					status += processPipelineDirectory(pipelineDir, exporterFactory);
				}
			}
		}
		if (exitWhenDone)
			System.exit(status);
	}

	/**
	 * processPipelineDirectory creates every exporter through this factory, so passing a subclass
	 * of it changes which exporter class does the conversion.
	 */
	public static class PipelineExporterFactory {
		public PipelineExporter_2_0 makePipelineExporter(File pipelineFile, DPipeline pipeline, 
																											DPipelineDesc pipelineDesc, DDescriptionContainer 
																											descriptionContainer) {
			return new PipelineExporter_2_0(pipelineFile, pipeline, pipelineDesc, descriptionContainer);
		}
	}
	
	/**
	 * Each matching file is handled on its own: an IOException, SAXException or RuntimeException
	 * for one file is printed, sets the result to 1, and the loop moves on to the next file. A
	 * "backup" subdirectory is created when missing and receives the originals of 1.0 files.
	 */
	protected static int processPipelineDirectory(File pipelineDir, PipelineExporterFactory exporterFactory) {
		int status = 0;
		File[] pipelineFiles = pipelineDir.listFiles(new PipelineFileFilter());
		
		File backupDir = new File(pipelineDir, "backup");
		if (!backupDir.exists()) backupDir.mkdir();
		
		for (File pipelineFile : pipelineFiles) {
			try {
				// getPipelineVersion closes this stream, so getDPipeline opens the file again for
				// the full parse.
				FileInputStream pipelineFileStream = new FileInputStream(pipelineFile);
				String pipelineVersion = getPipelineVersion(pipelineFileStream);
				
				System.out.println("Converting pipeline in " + pipelineFile);

				DPipeline pipeline = getDPipeline(pipelineFile, pipelineVersion);
				// The pipeline file itself is parsed a second time, this time with the description
				// codec, to get the pipeline's id and description.
				DPipelineDesc pipelineDesc = getDPipelineDesc(pipelineFile);
				
				DDescriptionContainer pipelineDescriptions = null;
				// A missing description file means no loaded descriptions. A SAX error in that
				// file is reported and conversion goes on without it, while an IOException there
				// ends this file's conversion.
				File pipelineDescriptionsFile = findPipelineDescriptionsFile(pipelineFile);
				if (pipelineDescriptionsFile != null) {
					try	{
						pipelineDescriptions = getPipelineDescriptions(pipelineDescriptionsFile);
					} catch (SAXException e) {
						System.out.println("Error reading description file " + pipelineDescriptionsFile + ": " + e);
					}
				}
				
				PipelineExporter_2_0 pipelineConverter 
					= exporterFactory.makePipelineExporter(pipelineFile, pipeline, 
																								 pipelineDesc, pipelineDescriptions);
				XmlWritable convertedPipeline = pipelineConverter.convertToNewFormat();
	
				// Only 1.0 input is backed up and removed together with its locale description
				// files; 2.0 input is simply overwritten. The conversion already exists in memory
				// at this point, so deleting the source cannot affect it.
				if (pipelineVersion.equals("1.0")) {
					// Move the original pipeline file and the descriptions files
					// to the backups directory.................................
					
					copyFile(pipelineFile, backupDir);
					pipelineFile.delete();
					
					// The listing matches sibling files by name, so it still works after the
					// pipeline file itself has been deleted.
					File[] descriptionsFiles = getDescriptionsFiles(pipelineFile);
					for (File file : descriptionsFiles) {
						copyFile(file, backupDir);
						file.delete();
					}
				}
				
				// The converted output always takes the input file's own path.
				File outputFile = pipelineFile;
				writePipelineFile(convertedPipeline, outputFile);
			} catch (IOException e) {
				status = 1;
				e.printStackTrace();
			} catch (SAXException e) {
				status = 1;
				e.printStackTrace();
			} catch (RuntimeException e) {
				status = 1;
				e.printStackTrace();
			}
		}
		
		return status;
	}

	/**
	 * When the destination is a directory, the copy goes into it under the source file's name;
	 * bytes are moved in 4096-byte chunks until read returns -1.
	 */
	private static void copyFile(File srcFile, File destFile)
	throws IOException
	{
		if (destFile.isDirectory())
			destFile = new File(destFile, srcFile.getName());
		
		BufferedInputStream in  = new BufferedInputStream (new FileInputStream(srcFile));
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));

		byte[] buffer = new byte[4096];
		int bytesRead = 0;

		while ((bytesRead = in.read(buffer)) != -1)
			out.write(buffer, 0, bytesRead);

		in.close();
		out.close();
	}

	/**
	 * The base name is the file name up to its last dot, so for "Checkout.xml" the filter accepts
	 * names such as "Checkout-en_US.xml".
	 */
	public static File[] getDescriptionsFiles(File pipelineFile) {
		String fileName = pipelineFile.getName();
		int extensionPos = fileName.lastIndexOf('.');
		String baseName = fileName.substring(0, extensionPos);
		
		// Now do a filtered listing of all description files, which are named
		// "<baseName>-<two-letter locale id>_<two-letter country-code>.xml"
		
		FilenameFilter filter = new DescriptionFilesFilter(baseName);
		return pipelineFile.getParentFile().listFiles(filter);
	}
	
	/**
	 * Choice order: the only file if there is one, otherwise en_US, then de_DE, then the largest
	 * by byte length. With "-fr_FR" at 3000 bytes and "-de_DE" at 2000 bytes, de_DE wins even
	 * though it is smaller. Between equal sizes the first listed file wins, because the size test
	 * is strict.
	 */
	public static File findPipelineDescriptionsFile(File pipelineFile) {
		File[] localeFiles = getDescriptionsFiles(pipelineFile);
		int numLocaleFiles = localeFiles.length;
		
		if (numLocaleFiles == 0) {
			return null;
		}
		
		if (numLocaleFiles == 1)
			return localeFiles[0];
		
		File deDeFile = null;
		File enUsFile = null;
		File largestFile = null;
		long largestSize = 0;
		
		for (File localeFile : localeFiles) {
			long size = localeFile.length();
			if (size > largestSize) {
				largestSize = size;
				largestFile = localeFile;
			}
			String localeId = getDescriptionFileLocaleId(localeFile);
			if (localeId.equals("en_US")) {
				enUsFile = localeFile;
			} else if (localeId.equals("de_DE")) {
				deDeFile = localeFile;
			}
		}
		
		if (enUsFile != null) {
			return enUsFile;
		}
		if (deDeFile != null) {
			return deDeFile;
		}
		return largestFile;
	}
	
	/**
	 * Takes the text between the last '-' and the last '.', so "Checkout-en_US.xml" yields
	 * "en_US".
	 */
	private static String getDescriptionFileLocaleId(File descriptionFile) {
		String name = descriptionFile.getName();
		int extensionPos = name.lastIndexOf('.');
		int localePos = name.lastIndexOf('-');
		
		return name.substring(localePos + 1, extensionPos);
	}
	
	public static class DescriptionFilesFilter
	implements FilenameFilter
	{
		//	Scan by pattern for other potential descriptions files.
		//	Doesn't treat regional language variations.....
		//		'<baseName>-nn_nn.xml'
		
		private final String baseName;
		
		DescriptionFilesFilter(String baseName) {
			super();
			this.baseName = baseName;
		}
		
		/**
		 * A match must be exactly ten characters longer than the base name ("-nn_nn.xml"), with
		 * '-' ten and '_' seven characters from the end. For "Checkout-en_US.xml" (length 18, base
		 * length 8) these are positions 8 and 11. The four letter slots themselves are not
		 * checked.
		 */
		public boolean accept(File file, String name) {
			int nameLen = name.length();
	
			return (name.startsWith(baseName)
								&& name.endsWith(".xml")
								&& nameLen == baseName.length() + 10
								&& name.charAt(nameLen - 10) == '-'
								&& name.charAt(nameLen - 7) == '_');
		}
	}
	
	public IPipeletResolver getPipeletResolver() {
		return pipeletResolver;
	}

	/**
	 * Resolution happens while node elements are generated, so the resolver must be set before
	 * convertToNewFormat to have any effect.
	 */
	public void setPipeletResolver(IPipeletResolver pipeletResolver) {
		this.pipeletResolver = pipeletResolver;
	}

	/**
	 * Reads the second line and expects it to be the processing instruction written by
	 * writePipelineFile, for example <?dralelor-pipeline version="2.0"?>. Anything else means
	 * version "1.0".
	 */
	public static String getPipelineVersion(InputStream pipelineInputStream)
	throws IOException
	{
		InputStreamReader reader = new InputStreamReader(pipelineInputStream);
		LineNumberReader lineReader = new LineNumberReader(reader);
		// The first line is read and discarded as the XML declaration; only the second line can
		// carry the version instruction.
		String line = lineReader.readLine();
	
		line = lineReader.readLine();
		// The caller's stream is closed here, whatever the outcome.
		pipelineInputStream.close();
	
		if (line == null || (line = line.trim()) == null 
				|| !line.startsWith("<?") || !line.endsWith("?>"))
			return "1.0";
	
		// After "<?" and "?>" are stripped, splitting on space, '=' and '"' turns
		// dralelor-pipeline version="2.0" into the tokens dralelor-pipeline, version and 2.0. The
		// third token is returned as is, so any value other than "1.0" takes the non-1.0 parsing
		// path in getDPipeline.
		line = line.substring(2, line.length() - 2);
	
		StringTokenizer splitter = new StringTokenizer(line, " =\"");
		if (splitter.countTokens() < 3)
			return "1.0";
	
		String procInstName = splitter.nextToken();
		String versionAttr = splitter.nextToken();
		String versionValue = splitter.nextToken();
		if (procInstName.equals("dralelor-pipeline") && versionAttr.equals("version"))
			return versionValue;
	
		return "1.0";
	}

	/**
	 * The version instruction goes on the second line, where getPipelineVersion looks, so a
	 * converted file read again reports "2.0" and is neither backed up nor deleted.
	 */
	public static void writePipelineFile(XmlWritable pipelineNode, File outputFile)
	throws IOException
	{
		boolean attributesOnOwnLines = false;
		
		FileOutputStream fileOut = new FileOutputStream(outputFile);
		OutputStreamWriter writer = new OutputStreamWriter(fileOut, "UTF-8");
		PrintWriter printWriter = new PrintWriter(writer);
		
		printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		printWriter.println("<?dralelor-pipeline version=\"2.0\"?>");
		printWriter.println();
		
		
		// The third argument is 0 when attributesOnOwnLines is set and 10000 otherwise; with the
		// flag fixed at false, 10000 is always passed.
		pipelineNode.writeAsXML(printWriter, "  ", attributesOnOwnLines ? 0 : 10000);
		printWriter.close();
	}
	
	/**
	 * All maps are created before collectPipelineInfo runs, because it fills them. The pipeline
	 * takes the id of its description so that addDescriptionFor can find loaded descriptions by
	 * the same id.
	 */
	public PipelineExporter_2_0(File pipelineFile,
															DPipeline pipeline,
															DPipelineDesc pipelineDesc,
															DDescriptionContainer descriptions)
	{
		this.pipeline = pipeline;
		this.pipelineFile = pipelineFile;
		this.pipelineDesc = pipelineDesc;
		
		defaultLocaleId = "en_US";
		
		idToNodeMap = new HashMap<String,DNode>();
		nodeToInputTransitionsMap  = new HashMap<DNode,Vector<DTransition>>();
		nodeToOutputTransitionsMap = new HashMap<DNode,Vector<DTransition>>();
				
		startNodes     = new TreeSet<DNode>(new StartingNodeComparator());
		reachableNodes = new HashSet<DNode>();
		
		branchToPathMap = new HashMap<XmlWritable,String>();
		nodeToPathMap = new HashMap<DNode,String>();
				
		transitionPatchInfo = new ArrayList<TransitionPathInfo>();
		
		descriptionMap = new HashMap<String,DDescription>();
		
		if (pipelineDesc != null)
			pipeline.setId(pipelineDesc.getId());

		if (descriptions != null) {
			for (DDescription description : descriptions.getDescriptions()) {
				descriptionMap.put(description.getId(), description);
			}
		}
		if (pipeline != null) {
			collectPipelineInfo();
		}
	}
	
	/**
	 * Builds an exporter with placeholder file "none" and no pipeline; collectPipelineInfo is
	 * skipped, so every index map stays empty.
	 */
	PipelineExporter_2_0()
	{
		this(new File("none"), null, null, null);
	}
	
	/**
	 * Runs in three passes over the same node list: index nodes by id, attach each transition to
	 * its endpoints, then choose start nodes. The start-node pass depends on the transition maps,
	 * so the order cannot change.
	 */
	private void collectPipelineInfo()
	{
		// Index the nodes by the value of their 'id' attr.....

		int index;
		int nodeCount;
		int transitionCount;
		
		List<DNode> nodes = pipeline.nodes;
		List<DTransition> transitions = pipeline.transitions;
		
		nodeCount = nodes.size();
		for (index = 0; index < nodeCount; index++) {
			DNode node = nodes.get(index);
			String nodeId = node.getId();
			if (nodeId != null)
				idToNodeMap.put(nodeId, node);
			else
				System.out.println("ERROR: null node-id on " + node);
		}
		
		// Look up the 'from' and 'to' nodes of each transition, and enter
		// the transition objects in the appropriate input and output maps
		// for each node...............................................
		
		transitionCount = transitions.size();
		// A transition with an unknown or null endpoint is logged, and only its known end, if any,
		// is recorded.
		for (index = 0; index < transitionCount; index++) {
			DTransition transition = transitions.get(index);

			String sourceNodeId = transition.getFromId();
			String targetNodeId = transition.getToId();
			
			DNode sourceNode = (sourceNodeId == null) ? null : idToNodeMap.get(sourceNodeId);
			DNode targetNode = (targetNodeId == null) ? null : idToNodeMap.get(targetNodeId);
			
			if (sourceNode != null) {
				Vector<DTransition> sourceNodeOutputTransitions = getOutputTransitions(sourceNode);
				sourceNodeOutputTransitions.add(transition);
			} else {
				System.out.println("ERROR: no node named " + sourceNodeId);
			}
			
			if (targetNode != null) {
				Vector<DTransition> targetNodeInputTransitions = getInputTransitions(targetNode);
				targetNodeInputTransitions.add(transition);
			} else {
				System.out.println("ERROR: no node named " + targetNodeId);
			}
		}
		
		// Find all the input nodes, that is to say, those which have
		// no incoming transitions, and mark them as starting nodes.
		
		int startCandidateCount = nodes.size();
		
		// Nodes without incoming transitions are start nodes and seed the reachable set for the
		// next pass.
		for (index = 0; index < startCandidateCount; index++) {
			DNode node = nodes.get(index);
			Vector<DTransition> inputTransitions = getInputTransitions(node);

			if (inputTransitions.size() == 0) {
				startNodes.add(node);
				reachableNodes.add(node);
			}
		}
		
		// Make sure that every node in the pipeline is
		// reachable from one of the nodes already marked
		// as a starting node.  Mark the ones that are not
		// reachable as starting nodes 
		
		int unreachableCandidateCount = nodes.size();
		
		// Catches cycles that no start node leads into. For A→B→A with no other input, A (earlier
		// in the list) is not reachable and becomes a start node; B is then found reachable
		// through A, so only one node per such cycle is promoted.
		for (index = 0; index < unreachableCandidateCount; index++) {
			DNode node = nodes.get(index);
			
			if (!reachableFromStartNodes(node)) {
				startNodes.add(node);
				reachableNodes.add(node);
			}
		}
	}
    
	/**
	 * A 1.0 file goes through the shared static SAX parser and codec, whose result is read right
	 * after parsing; any other version is read by PipelineImporter_2_0.
	 */
	public static DPipeline getDPipeline(File pipelineFile, String pipelineVersion)
	throws IOException, SAXException
	{
		InputStream inputStream = new FileInputStream(pipelineFile);
		
		if (pipelineVersion.equals("1.0")) {
			pipelineParser.parse(new InputSource(inputStream));
			return (DPipeline) pipelineCodec.getResult();
		} else {
			String path = pipelineFile.getPath();
			return PipelineImporter_2_0.readPipeline(inputStream, path);
		}
	}
	
	/**
	 * Uses the shared description parser, which is bound to pipelineDescCodec in the static
	 * initializer.
	 */
	public static DPipelineDesc getDPipelineDesc(File pipelineDescFile)
	throws IOException, SAXException
	{
		InputStream is = null;

		is = new FileInputStream(pipelineDescFile);
		
		pipelineDescParser.parse(new InputSource(is));
		return (DPipelineDesc) pipelineDescCodec.getResult();
	}

	/**
	 * Uses the shared descriptions parser; the returned container is whatever the codec holds
	 * after this parse.
	 */
	public static DDescriptionContainer getPipelineDescriptions(File descsFile)
	throws IOException, SAXException
	{
		InputStream is = null;

		is = new FileInputStream(descsFile);
		
		descriptionsParser.parse(new InputSource(is));
		return (DDescriptionContainer) descriptionContainerCodec.getResult();
	}

	/**
	 * Emits one top-level branch per start node in comparator order. A DStartNode names its
	 * branch; any other start node gets "_ANONYMOUS_BRANCH_n", where n counts all start nodes so
	 * far, so start nodes "Begin", join X and join Y yield "Begin", "_ANONYMOUS_BRANCH_2" and
	 * "_ANONYMOUS_BRANCH_3". Forward references are patched only after every branch is generated,
	 * when each emitted node's path is known.
	 */
	public XmlWritable convertToNewFormat()
	{
		XmlWritable pipelineElement = new XmlWritable(PIPELINE_ELEMENT, null);
		
		pipelineElement.setAttribute(PIPELINE_TYPE_ATTR, pipeline.getType());
		addDescriptionFor(pipelineElement, pipeline);
		
		Iterator<DNode> startingNodes = startNodes.iterator();
		int anonymousBranchIndex = 1;
		while (startingNodes.hasNext()) {
			DNode startingNode = startingNodes.next();
			
			String mainBranchName = (startingNode instanceof DStartNode) 
																		? ((DStartNode)startingNode).getName() 
																		: "_ANONYMOUS_BRANCH_" + anonymousBranchIndex;
			
			XmlWritable mainBranchElement = new XmlWritable(BRANCH_ELEMENT, pipelineElement);
			mainBranchElement.setAttribute(BRANCH_BASENAME_ATTR, mainBranchName);
			
			// The path must be registered before the first segment exists, because
			// computeSegmentPath builds segment paths from this entry.
			branchToPathMap.put(mainBranchElement, mainBranchName);
			
			XmlWritable initialSegmentElement = new XmlWritable(SEGMENT_ELEMENT, mainBranchElement);

			if (DEBUG)
				initialSegmentElement.setAttribute("debug-path", computeSegmentPath(mainBranchElement, initialSegmentElement));
			
			generateBranch(mainBranchElement, initialSegmentElement, startingNode, null, 0);
			anonymousBranchIndex++;
		}
		
		patchForwardReferences();
		
		return pipelineElement;
	}
	
	/**
	 * Emits at most one description: the first inline one whose locale is null or the default,
	 * otherwise the one loaded from the locale file under the object's id. A loaded description is
	 * also added to the object's own list.
	 */
	private void addDescriptionFor(XmlWritable parentElement, DDescribableObject describableObj)
	{
		boolean handled = false;
		
		for (DDescription description : describableObj.getDescriptions()) {
			String localeId = description.getLocaleId();
			if (localeId == null || defaultLocaleId.equals(localeId))
			{
				addDescriptionInternal(parentElement, description);
				handled = true;
				break;
			}
		}
		
		if (!handled && describableObj.getId() != null) {
			DDescription loadedDescription = descriptionMap.get(describableObj.getId());
			if (loadedDescription != null) {
				addDescriptionInternal(parentElement, loadedDescription);
				describableObj.addToDescriptions(loadedDescription);
			}
		}
	}
	
	/**
	 * The instanceof checks run in order, so a description matching several types is handled by
	 * the earliest branch. Text is trimmed, and null or blank text produces no element; custom
	 * names and groups become attributes of the parent element, while the text goes into a child
	 * description element.
	 */
	private void addDescriptionInternal(XmlWritable parentElement, DDescription description)
	{
		if (description == null)
			return;
		
		if (description instanceof DPipeletNodeDesc) {
			DPipeletNodeDesc desc = (DPipeletNodeDesc)description;
			
			if (!isEmpty(desc.getCustomName()))
				parentElement.setAttribute(PIPELET_CUSTOM_NAME_ATTR, desc.getCustomName().trim());

			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DNodeDesc) {
			DNodeDesc desc = (DNodeDesc)description;
			
			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DPipeletDesc) {
			DPipeletDesc desc = (DPipeletDesc)description;
			
			if (!isEmpty(desc.getGroup()))
				parentElement.setAttribute(PIPELET_GROUP_ATTR, desc.getGroup().trim());

			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DPipeletPropertyDesc) {
			DPipeletPropertyDesc desc = (DPipeletPropertyDesc)description;
			
			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DPipelineDesc) {
			DPipelineDesc desc = (DPipelineDesc)description;
			
			if (!isEmpty(desc.getGroup()))
				parentElement.setAttribute(PIPELINE_GROUP_ATTR, desc.getGroup().trim());

			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DStartParameterDesc) {
			DStartParameterDesc desc = (DStartParameterDesc)description;
			
			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else if (description instanceof DTransitionDesc) {
			DTransitionDesc desc = (DTransitionDesc)description;
			
			if (!isEmpty(desc.getDescription())) {
				XmlWritable descElem = new XmlWritable(DESCRIPTION_ELEMENT, parentElement);
				descElem.setPCDataContent(desc.getDescription().trim(), true);
			}
		} else {
			System.out.println("ERROR: Unexpected description type : " + description.getClass().getName());
		}
	}
	
	/**
	 * Whitespace-only strings count as empty, so they never become attributes or description
	 * elements.
	 */
	private static boolean isEmpty(String s) {
		return (s == null || s.trim().length() == 0);
	}
	
	/**
	 * Each recorded transition gets its target path relative to the segment it was written in.
	 * With the transition in segment "Begin.1" and its target in "Begin.2", computeRelativePath
	 * gives "./+1".
	 */
	private void patchForwardReferences()
	{
		int patchCount = transitionPatchInfo.size();
		
		for (int i = 0; i < patchCount; i++) {
			TransitionPathInfo patchInfo = transitionPatchInfo.get(i);
			String segmentPath = patchInfo.segmentPath;
			
			String targetPath = nodeToPathMap.get(patchInfo.targetNode);
			String relativePath = computeRelativePath(segmentPath, targetPath);
			
			XmlWritable transitionElem = patchInfo.transitionElem;
			transitionElem.setAttribute(TRANSITION_PATH_ATTR, relativePath);		
		}
	}
	
	/**
	 * Records the current node's path before anything else, so transitions leading back to it see
	 * it as already emitted. When the first sorted transition leaves from the default output
	 * connector, the segment continues through it, and the count handed on grows by the number of
	 * other transitions, so branches nested further down are numbered after this node's own. A
	 * null default connector never matches, so then every transition becomes a nested branch.
	 */
	private void generateBranch(XmlWritable branchElement,
															XmlWritable segmentElement,
															DNode currentNode, 
															DNode predecessorNode, 
															int branchCount)
	{
		XmlWritable nodeWrapperElement = new XmlWritable(NODE_ELEMENT, segmentElement);

		if (DEBUG)
			nodeWrapperElement.setAttribute("debug-type", currentNode.getClass().getName());
		
		String segmentPath = computeSegmentPath(branchElement, segmentElement);
		nodeToPathMap.put(currentNode, segmentPath);
		
		generateNodeDetails(currentNode, predecessorNode, nodeWrapperElement);
		
		TreeSet<DTransition> sortedOutputTransitions 
			= new TreeSet<DTransition>(new OutputTraversalOrderComparator(this, currentNode));
		sortedOutputTransitions.addAll(getOutputTransitions(currentNode));
		
		String defaultOutputConnector = currentNode.getDefaultOutputConnectorName();
		
		if (sortedOutputTransitions.size() == 0) {
			return;
		}
		
		DTransition firstTrans = sortedOutputTransitions.first();
		
		if (firstTrans.getFromConnector().equalsIgnoreCase(defaultOutputConnector)) {
			//	The first transition by our sorting order pertains to the default
			//	output connector.  We're going to continue generating this segment.
			//	with transitions and the occasional child branch as we process it.
			//	This implies that all the rest of the transitions, if any, all
			//	pertain to child branches.
		
			int numNewBranches = sortedOutputTransitions.size() - 1;
			// The continuation of the segment is generated before this node's nested branches, so
			// the rest of the segment is emitted depth-first first; nested branch elements still
			// land inside this node's wrapper element.
			continueCurrentSegment(branchElement, segmentElement, firstTrans, currentNode, branchCount + numNewBranches);
		}
		
		//	Now process the other output transitions, if any, by making 
		//	new sub-branches...........................................
		
		for (Iterator<DTransition> outputTransitionIterator = sortedOutputTransitions.iterator(); 
						outputTransitionIterator.hasNext();) {
			DTransition trans = outputTransitionIterator.next();
			if (trans.getFromConnector().equalsIgnoreCase(defaultOutputConnector))
				continue;
			
			//	One transition for each non-primary connector, each
			//	with its own branch as a child of {nodeWrapperElement}.
			
			branchCount++;
			generateNestedBranch(nodeWrapperElement, trans, currentNode, 
													 branchCount, branchElement, segmentElement);
		}
	}

	/**
	 * A multiple-input target, or one entered through a non-default input connector, needs a full
	 * transition element whose target path is filled in later; otherwise a simple transition means
	 * "the next node in this segment". If the target is not yet emitted, a multiple-input target
	 * opens a new segment in the same branch with its count reset to 0, so it has a path of its
	 * own; any other target continues the current segment. An already emitted target ends the
	 * segment here.
	 */
	private void continueCurrentSegment(XmlWritable branchElement, 
			                                XmlWritable segmentElement, 
			                                DTransition transition,
			                                DNode currentNode, 
			                                int nextNodeBranchCount)
	{
		DNode targetNode = getNodeById(transition.getToId());		
    
		if (targetNode != null) { 
			String defaultInputConnector = targetNode.getDefaultInputConnectorName();
			String targetConnectorName = transition.getToConnector();
			
			XmlWritable transitionElem;
			
			if (targetNode.isMultipleInputNode() || !targetConnectorName.equalsIgnoreCase(defaultInputConnector)) {
				transitionElem = new XmlWritable(TRANSITION_ELEMENT, segmentElement);
				transitionElem.setAttribute(TRANSITION_CONNECTOR_ATTR, transition.getToConnector());
				transitionElem.setAttribute(TRANSITION_TXN_CNTRL, transition.getTransactionControl());
				
				// Patch up the path references for forward references later...
				
				String segmentPath = computeSegmentPath(branchElement, segmentElement);
				transitionPatchInfo.add(new TransitionPathInfo(transitionElem, segmentPath, targetNode));
			} else {
				transitionElem = new XmlWritable(SIMPLE_TRANSITION_ELEMENT, segmentElement);
				transitionElem.setAttribute(TRANSITION_TXN_CNTRL, transition.getTransactionControl());
			}
			
			addDescriptionFor(transitionElem, transition);
			
			generateTransitionDetails(transition, currentNode, targetNode, transitionElem);
		}
		
		if (nodeToPathMap.get(targetNode) == null) {
			if (targetNode != null && targetNode.isMultipleInputNode()) {
				segmentElement = new XmlWritable(SEGMENT_ELEMENT, branchElement);
				nextNodeBranchCount = 0;

				if (DEBUG)
					segmentElement.setAttribute("debug-path", computeSegmentPath(branchElement, segmentElement));
			}
			generateBranch(branchElement, segmentElement, targetNode, currentNode, nextNodeBranchCount);
		}
  }
	
	/**
	 * The new branch hangs under the source node's wrapper element, and its path is the parent
	 * segment path plus "/bN": parent segment "Begin.1" with count 1 gives branch "Begin.1/b2",
	 * whose first segment is "Begin.1/b2.1". The transition always uses the full element with its
	 * target connector.
	 */
	private void generateNestedBranch(XmlWritable nodeWrapperElement, 
																	  DTransition transition,
																		DNode transitionSourceNode,
																		int branchCount,
																		XmlWritable parentBranchElement,
																		XmlWritable parentSegmentElement)
	{
		XmlWritable newBranchElem = new XmlWritable(BRANCH_ELEMENT, nodeWrapperElement);

		String branchName = "b" + ++branchCount;
		newBranchElem.setAttribute(BRANCH_BASENAME_ATTR, branchName);
		newBranchElem.setAttribute(BRANCH_SRC_CONNECTOR_ATTR, transition.getFromConnector());
		
		String parentSegmentPath = computeSegmentPath(parentBranchElement, parentSegmentElement);
		branchToPathMap.put(newBranchElem, parentSegmentPath + "/" + branchName);
		
		// Make a transition from the current node (the source of the transition
		// pertaining to the additional output connector) to the node where it 
		// was pointing with its 'to' node ID.
		
		DNode transTarget = getNodeById(transition.getToId());
		XmlWritable transitionElem = new XmlWritable(TRANSITION_ELEMENT, newBranchElem);

		String sourcePath = nodeToPathMap.get(transitionSourceNode);
		String targetPath = nodeToPathMap.get(transTarget);
		
		transitionElem.setAttribute(TRANSITION_CONNECTOR_ATTR, transition.getToConnector());
		transitionElem.setAttribute(TRANSITION_TXN_CNTRL, transition.getTransactionControl());
		
		generateTransitionDetails(transition, transitionSourceNode, transTarget, transitionElem);
		
		if (DEBUG) {
			transitionElem.setAttribute("debug-source-path", sourcePath);
			transitionElem.setAttribute("debug-target-path", targetPath);
			transitionElem.setAttribute("debug-target-id", transition.getToId());
		}
		
		// A target path is written only when the target was already emitted, relative to the
		// source node's segment. When the target is generated right below, no path is set; the
		// target becomes the first node of this branch's first segment.
		if (targetPath != null) {
			transitionElem.setAttribute(TRANSITION_PATH_ATTR, computeRelativePath(sourcePath, targetPath));
		}
		
		if (transTarget != null && nodeToPathMap.get(transTarget) == null) {
			// The target node has not yet been visited in the
			// conversion process, so we need to continue with
			// generating the segment that would be its parent.
			// We can do that using "generateBranch()"
			
			XmlWritable newSegmentElem = new XmlWritable(SEGMENT_ELEMENT, newBranchElem);

			if (DEBUG)
				newSegmentElem.setAttribute("debug-path", computeSegmentPath(newBranchElem, newSegmentElem));
			
			generateBranch(newBranchElem, newSegmentElem, transTarget, transitionSourceNode, 0);
		}
	}

	/**
	 * The subtype element name is looked up by exact runtime class, so a class missing from the
	 * table is logged and gets neither a subtype nor a display element. A branch's first node (no
	 * predecessor) gets absolute coordinates; any other node gets coordinates relative to its
	 * predecessor's center. For a predecessor at (10,4) and the node at (10,9), x=0 and y=5.
	 */
	void generateNodeDetails(DNode node,
													 DNode predecessorNode, 
													 XmlWritable nodeWrapperElement)
	{
		String nodeSubtypeElementName = nodeSubtypeToElementNameMap.get(node.getClass());
		if (nodeSubtypeElementName == null) {
			System.out.println("ERROR: " + pipelineFile.getPath() + ": unknown node subtype: " + node.getClass().getName());
			return;
		}
		
		XmlWritable nodeSubtypeElement = new XmlWritable(nodeSubtypeElementName, nodeWrapperElement);

		addDescriptionFor(nodeSubtypeElement, node);

		if (DEBUG)
			nodeSubtypeElement.setAttribute("debug-node-id", node.getId());

		generateNodeSubtypeDetails(node, nodeSubtypeElement);
		
		DNodeDisplay nodeDisplay = node.getDisplay();
		if (nodeDisplay == null) {
			nodeDisplay = new DNodeDisplay();
		}
		
		//	We should add the display element always, because the orientation
		//	may be relevant even when we don't have coordinates.
		
		XmlWritable nodeDisplayElement = new XmlWritable(NODE_DISPLAY_ELEMENT, nodeWrapperElement);
		
		if ("horizontal".equalsIgnoreCase(nodeDisplay.getOrientation())) {
			nodeDisplayElement.setAttribute(NODE_DISPLAY_ORIENT_ATTR, "horizontal");
		}
		// Width and height are written only when they differ from 1.
		if (nodeDisplay.getSize() != null) {
			if (nodeDisplay.getSize().getX() != 1)
				nodeDisplayElement.setAttribute(NODE_DISPLAY_WIDTH_ATTR, nodeDisplay.getSize().getX());
			if (nodeDisplay.getSize().getY() != 1)
				nodeDisplayElement.setAttribute(NODE_DISPLAY_HEIGHT_ATTR, nodeDisplay.getSize().getY());
		}
		if (nodeDisplay.getCenter() != null) {
			if (predecessorNode == null) {
				nodeDisplayElement.setAttribute(NODE_DISPLAY_X_ATTR, nodeDisplay.getCenter().getX());
				nodeDisplayElement.setAttribute(NODE_DISPLAY_Y_ATTR, nodeDisplay.getCenter().getY());
			}
			
			if (DEBUG) {
				nodeDisplayElement.setAttribute("debug-abs-x", nodeDisplay.getCenter().getX());
				nodeDisplayElement.setAttribute("debug-abs-y", nodeDisplay.getCenter().getY());
			}
		}
		
		DNodeDisplay predDisplay = (predecessorNode == null) ? null : predecessorNode.getDisplay();
		// When a predecessor exists but has no center, no x or y is written for this node.
		if (predDisplay != null && predDisplay.getCenter() != null && nodeDisplay.getCenter() != null) {
			nodeDisplayElement.setAttribute(NODE_DISPLAY_X_ATTR, nodeDisplay.getCenter().getX() - predDisplay.getCenter().getX());
			nodeDisplayElement.setAttribute(NODE_DISPLAY_Y_ATTR, nodeDisplay.getCenter().getY() - predDisplay.getCenter().getY());
		}
	}
	
	/**
	 * A display element is written only when the marker index is nonzero or there are bend points.
	 * Each bend point is stored relative to whichever endpoint's center is closer; for a center of
	 * (5,3) and a bend point of (13,9), the stored values are x=13-1-10=2 and y=9-1-6=2.
	 */
	private void generateTransitionDetails(DTransition transition,
																				 DNode sourceNode,
																				 DNode targetNode,
																				 XmlWritable transitionElem)
	{
		DTransitionDisplay transDisplay = transition.getDisplay();
		
		if (transDisplay != null) {
			int markerIndex      = transDisplay.getMarkerIndex();
			int numBendPoints    = transDisplay.getDisplayPointsCount();
			
			if (markerIndex != 0 || numBendPoints != 0) {
				XmlWritable transDisplayElem = new XmlWritable(TRANSITION_DISPLAY_ELEMENT, transitionElem);
				
				if (markerIndex != 0) {
					transDisplayElem.setAttribute(TRANS_DISPLAY_MARKER_INDEX, markerIndex);
				}
				
				if (numBendPoints > 0) {
					for (DPoint bendPoint : transDisplay.getDisplayPoints()) {
						XmlWritable bendPointElem = new XmlWritable(BEND_POINT_ELEMENT, transDisplayElem);
						
						if (DEBUG) {
							bendPointElem.setAttribute("debug-abs-x", bendPoint.getX());
							bendPointElem.setAttribute("debug-abs-y", bendPoint.getY());
						}
						
						DNode closerNode = computeCloserNode(bendPoint, sourceNode, targetNode);
						DPoint doubleDelta = computeDoubleDelta(bendPoint, closerNode);

						bendPointElem.setAttribute(TRANS_DISPLAY_RELATIVE_TO, (closerNode == targetNode) ? "target" : "source");
						bendPointElem.setAttribute(TRANS_DISPLAY_RELATIVE_X, doubleDelta.getX());
						bendPointElem.setAttribute(TRANS_DISPLAY_RELATIVE_Y, doubleDelta.getY());
					}
				}
			}
		}
	}
	
	/**
	 * Compares squared distances between twice each center and the point minus 1 on each axis. For
	 * a source at (5,3), a target at (8,3) and a point at (13,7), the source gives (-2,0) → 4 and
	 * the target (4,0) → 16, so the source is closer. Ties go to node1, a missing center makes the
	 * other node win, and null is returned when neither has one.
	 */
	private DNode computeCloserNode(DPoint point, DNode node1, DNode node2)
	{
		DNodeDisplay nd1 = node1.getDisplay();
		DNodeDisplay nd2 = node2.getDisplay();
		DPoint pos1 = (nd1 == null) ? null : nd1.getCenter();
		DPoint pos2 = (nd2 == null) ? null : nd2.getCenter();
		
		if (pos1 == null && pos2 == null)
			return null;
		else if (pos1 == null)
			return node2;
		else if (pos2 == null)
			return node1;
		else {
			int dx1 = pos1.getX() * 2 - (point.getX() - 1);
			int dy1 = pos1.getY() * 2 - (point.getY() - 1);
			int dx2 = pos2.getX() * 2 - (point.getX() - 1);
			int dy2 = pos2.getY() * 2 - (point.getY() - 1);
			int squaredDist1 = dx1*dx1 + dy1*dy1;
			int squaredDist2 = dx2*dx2 + dy2*dy2;
			
			return (squaredDist2 < squaredDist1) ? node2 : node1;		
		}
	}
	
	/**
	 * Applies the same scaling as computeCloserNode, so for center (5,3) and point (13,9) the
	 * result is (2,2). The node must have a display with a center.
	 */
	private DPoint computeDoubleDelta(DPoint point, DNode node)
	{
		DPoint center = node.getDisplay().getCenter();
		DPoint result = new DPoint();
		result.setX(point.getX() - 1 - center.getX()*2);
		result.setY(point.getY() - 1 - center.getY()*2);
		
		return result;
	}
	
	/**
	 * Each node class writes its own attributes and child elements. Nodes that are both
	 * DInteractionNode and DInteractionContinueNode first get the transaction and template data,
	 * then their session, start-name, secure and start-parameter data. Join and text nodes have no
	 * case, so they carry only their description.
	 */
	private void generateNodeSubtypeDetails(DNode node, XmlWritable nodeSubtypeElement)
	{
		if (node instanceof DCallNode) {
			DCallNode subtypeNode = (DCallNode)node;
			nodeSubtypeElement.setAttribute(CALL_NODE_START_NAME_KEY, subtypeNode.getStartNameKey());
			nodeSubtypeElement.setAttribute(CALL_NODE_START_NAME_REF, subtypeNode.getStartNameRef());
		} else if (node instanceof DDecisionNode) {
			DDecisionNode subtypeNode = (DDecisionNode)node;
			nodeSubtypeElement.setAttribute(IF_NODE_CONDITION_ITEM, subtypeNode.getConditionItem());
			nodeSubtypeElement.setAttribute(IF_NODE_CONDITION_KEY, subtypeNode.getConditionKey());
			nodeSubtypeElement.setAttribute(IF_NODE_CONDITION_OPER, subtypeNode.getConditionOperator());
			nodeSubtypeElement.setAttribute(IF_NODE_CONDITION_VALUE, subtypeNode.getConditionValue());
		} else if (node instanceof DEndNode) {
			DEndNode subtypeNode = (DEndNode)node;
			nodeSubtypeElement.setAttribute(END_NODE_NAME, subtypeNode.getName());
		} else if (node instanceof DInteractionNode) {
			DInteractionNode subtypeNode = (DInteractionNode)node;
			
			nodeSubtypeElement.setAttribute(INTXN_NODE_TXN_REQUIRED, subtypeNode.isTransactionRequired());
			
			DTemplate template = subtypeNode.getTemplate();
			if (template != null) {
				XmlWritable templateElem = new XmlWritable(TEMPLATE_ELEMENT, nodeSubtypeElement);
				templateElem.setAttribute(TEMPLATE_NAME_ATTR, template.getTemplateName());
				templateElem.setAttribute(TEMPLATE_BUFFERED_ATTR, template.isBuffered());
				templateElem.setAttribute(TEMPLATE_DYNAMIC_ATTR, template.isDynamic());				
			}
			
			if (node instanceof DInteractionContinueNode) {
				DInteractionContinueNode subsubtypeNode = (DInteractionContinueNode)node;
				nodeSubtypeElement.setAttribute(INTXN_CONT_NODE_SESS_MODE, subsubtypeNode.getSessionMode());
				nodeSubtypeElement.setAttribute(INTXN_CONT_NODE_STRT_NAME, subsubtypeNode.getStartName());
				nodeSubtypeElement.setAttribute(INTXN_CONT_NODE_SECURE, subsubtypeNode.isSecureConnectionRequired());
				
				//	Generate an element for each start parameter.......................
				
				for (DStartParameter startParam : subsubtypeNode.getStartParameters()) {
					XmlWritable startParamElem = new XmlWritable(START_PARAMETER_ELEMENT, nodeSubtypeElement);
					addDescriptionFor(startParamElem, startParam);
					
					// The start parameter's key is what is written as its value attribute.
					startParamElem.setAttribute(START_PARAM_VALUE_ATTR, startParam.getKey());
				}
			}
		} else if (node instanceof DJumpNode) {
			DJumpNode subtypeNode = (DJumpNode)node;
			nodeSubtypeElement.setAttribute(JUMP_NODE_START_NAME_KEY, subtypeNode.getStartNameKey());
			nodeSubtypeElement.setAttribute(JUMP_NODE_START_NAME_REF, subtypeNode.getStartNameRef());
		} else if (node instanceof DLoopNode) {
			DLoopNode subtypeNode = (DLoopNode)node;
			nodeSubtypeElement.setAttribute(LOOP_NODE_ELEMENT_KEY, subtypeNode.getElementKey());
			nodeSubtypeElement.setAttribute(LOOP_NODE_ITERATOR_KEY, subtypeNode.getIteratorKey());
		} else if (node instanceof DPipeletNode) {
			DPipeletNode subtypeNode = (DPipeletNode)node;
			
			nodeSubtypeElement.setAttribute(PIPELET_NODE_PIPELET_NAME, subtypeNode.getPipeletName());
			
      DPipeletSetIdentifier psid = subtypeNode.getPipeletSetIdentifier();
			if (psid != null)
				nodeSubtypeElement.setAttribute(PIPELET_NODE_PIPELET_SET_IDENTIFIER, psid.getId());
			
			Map<String,List<String>> configPropValues = null;
			
			// For each property of the resolved pipelet whose editor has parameters, the values of
			// the parameters keyed "item" become its legal list, in order. Properties without such
			// values get no entry, so their config values are left unchecked.
			if (pipeletResolver != null && psid != null) {
				DPipelet resolvedPipelet = pipeletResolver.findDPipelet(psid.getId(),
																																subtypeNode.getPipeletName());
				if (resolvedPipelet != null) {
					configPropValues = new HashMap<String,List<String>>();
					for (DPipeletProperty dPipeletProp : resolvedPipelet.getProperties()) {
						DPropertyEditor propEditor = dPipeletProp.getPropertyEditor();
						if (propEditor != null) {
							List<DPropertyEditorParameter> params = propEditor.getParameters();
							if (!params.isEmpty()) {
								List<String> paramVals = new ArrayList<String>();
								for (DPropertyEditorParameter editorParam : params) {
									if ("item".equals(editorParam.getKey()))
										paramVals.add(editorParam.getValue());
								}
								if (paramVals.size() > 0) {
									configPropValues.put(dPipeletProp.getKey(), paramVals);
								}
							}
						}
					}
				}
			}
			
			for (DPipeletConfigProperty configProp : subtypeNode.getConfigProperties()) {
				XmlWritable configPropElem = new XmlWritable(CONFIG_PROPERTY_ELEMENT, nodeSubtypeElement);
				// An element is added for every config property; one whose key is null gets no
				// attributes.
				if (configProp.getKey() != null) {
					// Sometimes pipeline files have list values that aren't among the
					// legal values for the enumeration.  If they have an invalid value
					// we might as well fix them up by replacing it with the first one
					// from the list...
					String configValue = configProp.getValue();
					// contains is case-sensitive, so with legal values [GET, POST] a value of
					// "get" becomes "GET". setValue changes the model's config property as well as
					// the output.
					if (configPropValues != null) {
						List<String> legalVals = configPropValues.get(configProp.getKey());
						if (legalVals != null && !legalVals.contains(configValue)) {
							configProp.setValue(legalVals.get(0));
						}
					}
					configPropElem.setAttribute(CONFIG_PROPERTY_KEY_ATTR, configProp.getKey());
					configPropElem.setAttribute(CONFIG_PROPERTY_VALUE_ATTR, configProp.getValue(), true);
				}
			}
			
			for (DDictionaryKeyBinding keyBinding : subtypeNode.getKeyBindings()) {
				XmlWritable keyBindingElem = new XmlWritable(KEY_BINDING_ELEMENT, nodeSubtypeElement);
				// As with config properties, a key binding with a null key still gets an element,
				// just without attributes.
				if (keyBinding.getKey() != null) {
					keyBindingElem.setAttribute(KEY_BINDING_KEY_ATTR, keyBinding.getKey());
					keyBindingElem.setAttribute(KEY_BINDING_ALIAS_ATTR, keyBinding.getAlias(), true);
				}
			}
		} else if (node instanceof DPlaceholderNode) {
			DPlaceholderNode subtypeNode = (DPlaceholderNode)node;
			nodeSubtypeElement.setAttribute(PLACEHOLDER_NODE_PROPOSED_PIPELET_NAME, subtypeNode.getProposedPipeletName());
		} else if (node instanceof DStartNode) {
			DStartNode subtypeNode = (DStartNode)node;
			nodeSubtypeElement.setAttribute(START_NODE_CALL_MODE, subtypeNode.getCallMode());
			nodeSubtypeElement.setAttribute(START_NODE_NAME, subtypeNode.getName());
			nodeSubtypeElement.setAttribute(START_NODE_SESSION_MODE, subtypeNode.getSessionMode());
			nodeSubtypeElement.setAttribute(START_NODE_SECURE, subtypeNode.isSecureConnectionRequired());

			//	Generate an element for each start parameter.......................
			
			for (DStartParameter startParam : subtypeNode.getStartParameters()) {
				XmlWritable startParamElem = new XmlWritable(START_PARAMETER_ELEMENT, nodeSubtypeElement);
				addDescriptionFor(startParamElem, startParam);
				
				startParamElem.setAttribute(START_PARAM_VALUE_ATTR, startParam.getKey());
			}
		} else if (node instanceof DStopNode) {
			DStopNode subtypeNode = (DStopNode)node;
			nodeSubtypeElement.setAttribute(STOP_NODE_NAME, subtypeNode.getName());
		}
	}
	
	/**
	 * Joins the segments with "/", so an empty vector gives "" and a single segment comes back
	 * unchanged.
	 */
	public static String constructPath(Vector<String> pathSegments)
	{
		StringBuilder buf = new StringBuilder(100);
		int segmentCount = pathSegments.size();
		
		for (int i = 0; i < segmentCount; i++) {
			if (i > 0)
				buf.append("/");
			buf.append(pathSegments.get(i));
		}

		return buf.toString();
	}

	/**
	 * StringTokenizer skips empty pieces, so "/a//b/" splits into just [a, b]; leading slashes are
	 * therefore lost.
	 */
	public static Vector<String> splitPath(String path)
	{
		StringTokenizer pathSegmenter = new StringTokenizer(path, "/");
		Vector<String> pathSegments = new Vector<String>(pathSegmenter.countTokens());
		
		while (pathSegmenter.hasMoreTokens())
			pathSegments.add(pathSegmenter.nextToken());

		return pathSegments;
	}
	
	/**
	 *	Compute the relative path from {path1} to {path2}.
	 */
	
	public static String computeRelativePath(String path1, String path2)
	{
		// The prefix must end at a segment boundary, so "a.1" does not count as a prefix of
		// "a.10".
		if (path2.equals(path1) || path2.startsWith(path1 + "/"))
			return "."+ path2.substring(path1.length());
		
		// After this point, ("Begin.1/b2.1", "Begin.1/b3.1") drops the shared "Begin.1", finds the
		// differing bases "b2" and "b3", and returns "../b3.1".
		Vector<String> path1Segments = splitPath(path1);
		Vector<String> path2Segments = splitPath(path2);

		boolean hasCommonPrefix = false;
		
		while (path1Segments.size() > 0 && path2Segments.size() > 0) {
			String path1seg1 = path1Segments.get(0);
			String path2seg1 = path2Segments.get(0);
			
			if (!path1seg1.equals(path2seg1)) 
				break;

			// Drop the first segment from each
			// of the paths, and carry on......

			path1Segments.remove(0);
			path2Segments.remove(0);
			
			hasCommonPrefix = true;
		}

		// In case no segments of {path1} remain, no
		// "../" is needed and the result path can just
		// contain the remaining segments from {path2}.

		if (path1Segments.size() == 0) {
			return "./" + constructPath(path2Segments);
		}
		
		// It is also possible that one or both of the
		// paths contain the same branch basename but
		// with different indexes...................

		if (path1Segments.size() > 0 && path2Segments.size() > 0) {
			String path1seg1 = path1Segments.get(0);
			String path2seg1 = path2Segments.get(0);
			
			// lastIndexOf splits at the segment number even when a start-node basename itself
			// contains dots, so "Foo.Bar.1" has base "Foo.Bar".
			int dot1 = path1seg1.lastIndexOf('.');
			int dot2 = path2seg1.lastIndexOf('.');
			String base1 = path1seg1.substring(0, dot1);
			String base2 = path2seg1.substring(0, dot2);
			
			if (dot1 == dot2 && base1.equals(base2)) {

				// Get the branch numbers, and express their
				// difference in "+/-" form.................

				int branchCount1 = Integer.parseInt(path1seg1.substring(dot1+1));
				int branchCount2 = Integer.parseInt(path2seg1.substring(dot2+1));
				
				// Sibling segments in one branch become a signed step: ("Begin.1/b2.1",
				// "Begin.1/b2.3") gives "./+2", and ("A.1/b2.1", "A.3") gives "../+2", because the
				// rest of path1 after the stepped segment still needs one "..".
				int branchDelta = branchCount2 - branchCount1;
				String deltaSeg = (branchDelta > 0) ? "+" + branchDelta : Integer.toString(branchDelta);
				
				path1Segments.remove(0);
				path2Segments.set(0, deltaSeg);
				hasCommonPrefix = true;
			}
		}
		
		// Paths with no shared first segment and no matching basename, such as "A.1" and "B.1",
		// give "/B.1", which mergePaths treats as absolute.
		if (!hasCommonPrefix) {
			// Just return {path2} with a leading "/" to indicate
			// that the paths have nothing in common.
			
			return "/" + path2;	
		}
		
		//	Now prepend one "../" per segment remaining in {path1Segments},
		//	which were stripped away earlier after the common prefix.
		
		StringBuilder buf1 = new StringBuilder(100);
		int remainingCount = path1Segments.size();
		
		for (int i = 0; i < remainingCount; i++) {
			if (i > 0)
				buf1.append("/");
			buf1.append("..");
		}
		
		String path2Suffix = constructPath(path2Segments);
		
		if (buf1.length() == 0)
			return "./" + path2Suffix;
		else if (path2Suffix.length() == 0)
			return buf1.toString();
		else
			return buf1.toString() + "/" + path2Suffix;
	}
	
	/**
	 *	Combine a root path with relative path to create
	 *	an absolute path.
	 */
	
	public static String mergePaths(String basePath, String relativePath)
	{
		if (relativePath.startsWith("/"))
			return relativePath.substring(1);
		
		Vector<String> basePathSegs = splitPath(basePath);
		Vector<String> relPathSegs = splitPath(relativePath);
		
		//	Skip over any "." up front in {relPathSegs}.......
		
		while (relPathSegs.size() > 0 && relPathSegs.get(0).equals(".")) {
			relPathSegs.remove(0);
		}
		
		// For every "..", strip one level from the end of the
		// path in {basePathSegs}.......................
		
		while (relPathSegs.size() > 0 && relPathSegs.get(0).equals("..")) {
			int numBaseSegs = basePathSegs.size();
			
			if (numBaseSegs == 0)
				throw new IllegalStateException("Cannot merge " + relativePath + " with " + basePath);

			relPathSegs.remove(0);
			basePathSegs.remove(numBaseSegs - 1);
		}

		// Then if the first remaining relative segment is either
		// a '+' or '-' then the new absolute path will differ from
		// the old absolute path in the last segment.
		
		String firstRelSeg = (relPathSegs.size() == 0) ? null : relPathSegs.get(0);
		
		if (firstRelSeg != null && (firstRelSeg.startsWith("+") || firstRelSeg.startsWith("-"))) {
			int numBaseSegs = basePathSegs.size();
			
			if (numBaseSegs == 0) {
				throw new IllegalStateException("Cannot merge " + relativePath + " with " + basePath);
			}
			if (firstRelSeg.startsWith("+")) {
				firstRelSeg = firstRelSeg.substring(1);
			}
			
			String trailingSeg = basePathSegs.get(numBaseSegs - 1);
			int dot = trailingSeg.lastIndexOf('.');
			int baseBranchNum = Integer.parseInt(trailingSeg.substring(dot+1));
			int adjustment = Integer.parseInt(firstRelSeg);
			String adjustedBaseSeg = trailingSeg.substring(0, dot+1) + (baseBranchNum + adjustment);
			basePathSegs.set(numBaseSegs-1, adjustedBaseSeg);
			relPathSegs.remove(0);
		}
		
		basePathSegs.addAll(relPathSegs);
		
		return constructPath(basePathSegs);
	}

	/**
	 * Stores the empty vector it creates, so callers can add to the result directly and the map is
	 * filled as a side effect.
	 */
	private Vector<DTransition> getInputTransitions(DNode node)
	{
		Vector<DTransition> inputTransitions = nodeToInputTransitionsMap.get(node);
		if (inputTransitions == null) {
			inputTransitions = new Vector<DTransition>();
			nodeToInputTransitionsMap.put(node, inputTransitions);
		}
		
		return inputTransitions;
	}
	
	private Vector<DTransition> getOutputTransitions(DNode node)
	{
		Vector<DTransition> outputTransitions = nodeToOutputTransitionsMap.get(node);
		
		if (outputTransitions == null) {
			outputTransitions = new Vector<DTransition>();
			nodeToOutputTransitionsMap.put(node, outputTransitions);
		}
		
		return outputTransitions;
	}
	
	/**
	 * A null id gives null instead of a map lookup.
	 */
	private DNode getNodeById(String nodeId)
	{
		return (nodeId == null) ? null : idToNodeMap.get(nodeId);
	}

	protected DPipelineDesc getPipelineDesc()
	{
		return pipelineDesc;
	}
	
	protected File getInputPipelineFile()
	{
		return pipelineFile;
	}
	
	/**
	 * The number is the 1-based position of the segment among the branch's segment children only,
	 * so a nested branch's leading transition element is not counted: children [transition,
	 * segment] give ".1". Segments are only ever appended, so a computed number stays valid. If
	 * the segment is missing, a stack trace is printed and one past the last counted number is
	 * returned.
	 */
	private String computeSegmentPath(XmlWritable branchElement, XmlWritable segmentElement)
	{
		String branchPath = branchToPathMap.get(branchElement);
		Iterator<XmlWritable> children = branchElement.getChildren().iterator();
		int segmentNumber = 1;
		
		while (children.hasNext()) {
			XmlWritable childElement = children.next();
			if (childElement == segmentElement)
				return branchPath + "." + segmentNumber;	
			if (childElement.getElementName().equals(SEGMENT_ELEMENT))
				segmentNumber++;
		}
		
		new Exception("ERROR: did nbt find segment in branch!").printStackTrace();
		
		return branchPath + "." + segmentNumber; 
	}

	/**
	 * Walks input transitions backwards from the node toward any node already known to be
	 * reachable, with a fresh visited set per query and depth limited to the pipeline's node
	 * count.
	 */
	private boolean reachableFromStartNodes(DNode node)
	{
		HashSet<DNode> visited = new HashSet<DNode>();
		
		return reachableFromStartNodes(node, visited, pipeline.getNodesCount());
	}

	/**
	 * On success each level adds its own predecessor to reachableNodes, so for C→D→E with C known,
	 * asking about E adds D but not E itself. The visited check ends walks that come back around a
	 * cycle.
	 */
	private boolean reachableFromStartNodes(DNode node, HashSet<DNode> visited, int maxPathLength)
	{
		if (reachableNodes.contains(node))
			return true;
		
		if (maxPathLength == 0) {
			return false;
		}
		
		if (visited.contains(node))
			return false;
		
		visited.add(node);
		
		Vector<DTransition> inputTransitions = getInputTransitions(node);
		int inputCount = inputTransitions.size();
		
		for (int i = 0; i < inputCount; i++) {
			DNode sourceNode = idToNodeMap.get(inputTransitions.get(i).getFromId());
			if (sourceNode != null) { 
				if (reachableFromStartNodes(sourceNode, visited, maxPathLength - 1)) {
					reachableNodes.add(sourceNode);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Each parser is bound to one codec in the static initializer, and the result is read from
	 * that codec after parsing, so the parsers and codecs are shared by every caller of the static
	 * readers.
	 */
	private static SAXParser               pipelineParser      = new SAXParser();
	private static DPipelineSAXCodec       pipelineCodec       = new DPipelineSAXCodec();

	private static SAXParser               pipelineDescParser  = new SAXParser();
	private static DPipelineDescSAXCodec   pipelineDescCodec   = new DPipelineDescSAXCodec();

	private static SAXParser               descriptionsParser  = new SAXParser();
	private static DDescriptionContainerSAXCodec descriptionContainerCodec 
			= new DDescriptionContainerSAXCodec();
	
	/**
	 * Keyed by exact class, so a subclass of a listed node type has no entry.
	 */
	private static HashMap<Class<?>,String> nodeSubtypeToElementNameMap 
																	= new HashMap<Class<?>,String>();

	public static String getNodeSubtypeElementName(Class<?> nodeSubtype)
	{
		return nodeSubtypeToElementNameMap.get(nodeSubtype);
	}
	
	static {
		// Each parser is reset before its content handler is set, so the handler is in place from
		// the first parse.
		pipelineParser.reset();
		pipelineParser.setContentHandler(pipelineCodec);
		
		pipelineDescParser.reset();
		pipelineDescParser.setContentHandler(pipelineDescCodec);
		
		descriptionsParser.reset();
		descriptionsParser.setContentHandler(descriptionContainerCodec);
		
		nodeSubtypeToElementNameMap.put(DCallNode.class,                      "call-node");
		nodeSubtypeToElementNameMap.put(DDecisionNode.class,                  "decision-node");
		nodeSubtypeToElementNameMap.put(DEndNode.class,                       "end-node");
		nodeSubtypeToElementNameMap.put(DInteractionContinueNode.class,       "interaction-continue-node");
		nodeSubtypeToElementNameMap.put(DInteractionNode.class,               "interaction-node");
		nodeSubtypeToElementNameMap.put(DJoinNode.class,                      "join-node");
		nodeSubtypeToElementNameMap.put(DJumpNode.class,                      "jump-node");
		nodeSubtypeToElementNameMap.put(DLoopNode.class,                      "loop-node");
		nodeSubtypeToElementNameMap.put(DPipeletNode.class,                   "pipelet-node");
		nodeSubtypeToElementNameMap.put(DPlaceholderNode.class,               "placeholder-node");
		nodeSubtypeToElementNameMap.put(DStartNode.class,                     "start-node");
		nodeSubtypeToElementNameMap.put(DStopNode.class,                      "stop-node");
		nodeSubtypeToElementNameMap.put(DTextNode.class,                      "text-node");
	}

	//	----------------------------------------------------------
	
	protected static class StartingNodeComparator
	implements Comparator<DNode> {
		/**
		 * Nodes with a center come before nodes without one; nodes without centers are ordered by
		 * id text, with a null id compared as "null". Positioned nodes are compared by y/4, then
		 * x/4, then exact y and exact x, so (10,5) sorts before... no: (2,6) sorts before (10,5),
		 * since both fall in y-band 1 and x-band 0 comes before 2. Integer division truncates
		 * toward zero, so y=-3 and y=3 share band 0.
		 */
		public int compare(DNode node1, DNode node2) {
			DPoint pos1 = (node1.getDisplay() == null) ? null : node1.getDisplay().getCenter();
			DPoint pos2 = (node2.getDisplay() == null) ? null : node2.getDisplay().getCenter();
			if (pos1 == null || pos2 == null) {
				if (pos1 != null) return -1;
				if (pos2 != null) return 1;
				return String.valueOf(node1.getId()).compareTo(String.valueOf(node2.getId()));
			}
			int x1, y1, x2, y2, val;
			
			x1 = pos1.getX();
			y1 = pos1.getY();
			x2 = pos2.getX();
			y2 = pos2.getY();
			
			val = (y1/4) - (y2/4);
			if (val != 0) return val;
			
			val = (x1/4) - (x2/4);
			if (val != 0) return val;
			
			val = y1 - y2;
			if (val != 0) return val;
			return x1 - x2;
		}
	}

	/**
	 * Orders a node's output transitions by the position of their source connector in the node's
	 * output connector list; connectors not in the list come last, ordered case-insensitively by
	 * name.
	 */
	protected static class OutputTraversalOrderComparator
	implements Comparator<DTransition>
	{
		private final static Integer NOT_FOUND = new Integer(-1);
		
		private final PipelineExporter_2_0 pipelineExporter;
		private final DNode sourceNode;
		private final String[] outputConnectorTraversalOrder;
		
		/**
		 * The connector list is fetched once per comparator, that is once per node being expanded
		 * by generateBranch.
		 */
		public OutputTraversalOrderComparator(PipelineExporter_2_0 pipelineExporter,
																					DNode sourceNode)
		{
			this.pipelineExporter = pipelineExporter;
			this.sourceNode = sourceNode;
			
			outputConnectorTraversalOrder = sourceNode.getOutputConnectorNames();
		}
		
		public int compare(DTransition trans1, DTransition trans2) {
			int index1 = traversalIndex(trans1);
			int index2 = traversalIndex(trans2);
			
			if (index1 < 0 && index2 < 0)
				return trans1.getFromConnector().compareToIgnoreCase(trans2.getFromConnector());
			else if (index1 < 0)
				return 1;
			else if (index2 < 0)
				return -1;
			else
				return index1 - index2;
		}
		
		/**
		 * Results are cached per transition in the exporter's shared map, so each lookup, and each
		 * warning for an unknown connector, happens once per transition. Matching ignores case,
		 * and -1 stands for an unknown connector.
		 */
		private int traversalIndex(DTransition transition)
		{
			// For performance reasons, we cache the lookup results.
			
			Integer cachedValue = pipelineExporter.transitionIndexCache.get(transition);
			
			if (cachedValue == null) {
				String fromConnector = transition.getFromConnector();
				
				for (int i = 0, connectorCount = outputConnectorTraversalOrder.length; i < connectorCount; i++) {
					if (outputConnectorTraversalOrder[i].equalsIgnoreCase(fromConnector)) {
						cachedValue = new Integer(i);
						break;
					}
				}

				if (cachedValue == null) {
					System.out.println("WARNING: " + pipelineExporter.pipelineFile.getPath() + ": no index found for " + fromConnector + " in node of type " + sourceNode.getClass().getName());
					cachedValue = NOT_FOUND;
				}

				pipelineExporter.transitionIndexCache.put(transition, cachedValue);
			}
			
			return cachedValue.intValue();
		}
	};

	//	----------------------------------------------------------
	
	protected final HashMap<DTransition,Integer> transitionIndexCache = new HashMap<DTransition, Integer>();
	
	/**
	 * Records a full transition whose target path is set after the walk: the element to update,
	 * the absolute path of the segment it was written in, and the node it leads to.
	 */
	static class TransitionPathInfo
	{
		XmlWritable transitionElem;
		String segmentPath;
		DNode targetNode;
			
		TransitionPathInfo(XmlWritable transitionElem, String segmentPath, DNode targetNode)
		{
			this.transitionElem = transitionElem;
			this.segmentPath = segmentPath;
			this.targetNode = targetNode;
		}
	}
}
