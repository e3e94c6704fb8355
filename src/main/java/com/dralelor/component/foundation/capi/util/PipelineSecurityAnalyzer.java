/*
 * Reports, for each XML pipeline file in a directory, whether each public start node reaches a
 * call into the prefix pipeline and sets a permission before it. The read methods fill the shared
 * lookup maps; analyzePipeline clears and refills them per pipeline, then walks depth first from
 * each start node over transitions and same-pipeline call jumps. The walk records the last
 * non-blank PermissionID set by a SetDictionaryValue pipelet and stops at the first prefix call
 * node. The result is printed as Secure or Insecure with a reason.
 */
package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Holds per-pipeline lookup state, so one instance is reused across files but must analyze them
 * one at a time.
 */
public class PipelineSecurityAnalyzer {

    /* prefix */
    private String prefix = null;

    /* (node,node) Relation */
    private final Map < String, List < String >> transitionMap = new HashMap < String, List < String >> (25);

    /* (CallNodeId,StartNodeId) Relation */
    private final Map < String, String > callNodeMap = new HashMap < String, String > (10);
    /**
     * Ids of call nodes whose target pipeline equals the prefix, ignoring case; reaching any of
     * them ends the walk.
     */
    private final HashSet < String > callNodeSet = new HashSet < String > ();

    /* StartNodeName --> StartNodeId Relation */
    private final HashMap < String, String > startNodeMap = new HashMap < String, String > (10);

    /* NodeId -- Node Relation */
    private final HashMap < String, DPipeletNode > pipeletNodeMap = new HashMap < String, DPipeletNode > (20);

    /*************************** constructors */

    public PipelineSecurityAnalyzer(String prefix) {
        this.prefix = prefix;
    }

    /*************************** readTransitions */

    private void readTransitions(DPipeline pipeline) {

        transitionMap.clear();

        for (DTransition transition : pipeline.getTransitions()) {

            String source = transition.getFromId();
            String target = transition.getToId();

            List < String > list = transitionMap.get(source);

            if (list == null) {
                list = new ArrayList < String > ();
            }

            if (!list.contains(target)) {
                list.add(target);
            }

            // The put matters only for a newly created list; an existing list is already in the
            // map and was changed in place.
            transitionMap.put(source, list);

        }

    }

    /*************************** readStartNodes */

    private void readStartNodes(DPipeline pipeline) {

        startNodeMap.clear();

        for (DNode node : pipeline.getNodes()) {

            if (!(node instanceof DStartNode)) {
                continue;
            }

            DStartNode startNode = (DStartNode) node;

            startNodeMap.put(startNode.getName(), startNode.getId());

        }

    }

    /*************************** readPipelets */

    private void readPipeletNodes(DPipeline pipeline) {

        pipeletNodeMap.clear();

        for (DNode node : pipeline.getNodes()) {

            if (!(node instanceof DPipeletNode)) {
                continue;
            }

            DPipeletNode pipeletNode = (DPipeletNode) node;

            pipeletNodeMap.put(pipeletNode.getId(), pipeletNode);

        }

    }

    /*************************** readCallNodes */

    public void readCallNodes(DPipeline pipeline) {

        callNodeMap.clear();
        callNodeSet.clear();

        for (DNode node : pipeline.getNodes()) {

            if (!(node instanceof DCallNode)) {
                continue;
            }

            DCallNode callNode = (DCallNode) node;

            String target = callNode.getStartNameRef();

            // Targets are expected as "Pipeline-StartNode"; a target without a hyphen is skipped.
            if (target == null || target.indexOf("-") == -1) {
                continue;
            }

            StringTokenizer tok = new StringTokenizer(target, "-");

            // StringTokenizer drops empty tokens, so "A-B" and "A--B" both give two tokens, while
            // "A-B-C" or "-B" are skipped.
            if (tok.countTokens() != 2) {
                continue;
            }

            String pipelineName = tok.nextToken();
            String startNodeName = tok.nextToken();

            // save all nodes having the defined prefix for potential checks
            if (pipelineName.equalsIgnoreCase(prefix)) {
                // Recorded before the same-pipeline check, so a prefix call is flagged even though
                // the prefix pipeline is a different pipeline.
                callNodeSet.add(callNode.getId());
            }

            // process call nodes only in current pipeline
            if (!pipelineName.equalsIgnoreCase(pipeline.getName())) {
                continue;
            }

            // lookup start node id ... might not exist ... ignore
            String startNodeID = startNodeMap.get(startNodeName);

            if (startNodeID == null) {
                continue;
            }

            callNodeMap.put(callNode.getId(), startNodeID);

        }

    }

    /*************************** analyzePipeline */

    private void analyzePipeline(DPipeline pipeline) {

        // collect basic information
        readPipeletNodes(pipeline);
        // Order matters: readStartNodes must come before readCallNodes, which looks up start node
        // ids.
        readTransitions(pipeline);
        readStartNodes(pipeline);
        readCallNodes(pipeline);

        for (DNode node : pipeline.getNodes()) {

            if (!(node instanceof DStartNode)) {
                continue;
            }

            DStartNode startNode = (DStartNode) node;

            // private nodes are always secure
            if ("private".equalsIgnoreCase(startNode.getCallMode())) {
                System.out.println("  > Secure   : " + startNode.getName() + " [is private]");
                continue;
            }

            // start at start node
            Stack < String > stack = new Stack < String > ();
            HashSet < String > visited = new HashSet < String > ();

            String permission = null;
            // Set only when the walk reaches a prefix call node; without one the third message is
            // printed, whether or not a permission was found.
            boolean call = false;

            stack.push(startNode.getId());

            while (!stack.isEmpty()) {

                // Stack pop gives depth-first order; children are pushed in list order, so the
                // last outgoing target is explored first.
                String currentNodeID = stack.pop();

                // done with it
                if (visited.contains(currentNodeID)) {
                    // Nodes can be pushed more than once through cycles or joins; each one is
                    // processed only once.
                    continue;
                }

                // look for 'SetDictionaryValue' node with permission id being set
                DPipeletNode pipeletNode = pipeletNodeMap.get(currentNodeID);

                if (pipeletNode != null && "SetDictionaryValue".equalsIgnoreCase(pipeletNode.getPipeletName())) {

                    List < DPipeletConfigProperty > properties = pipeletNode.getConfigProperties();

                    try {
                        // The first property is taken as the key name and the second as the value;
                        // with fewer than two properties the exception is caught and the pipelet
                        // is ignored.
                        DPipeletConfigProperty name = properties.get(0);
                        DPipeletConfigProperty value = properties.get(1);

                        if ("PermissionID".equalsIgnoreCase(name.getValue()) && value.getValue().trim().length() != 0) {
                            // Overwrites any earlier match, so the last PermissionID found before
                            // the walk stops is reported.
                            permission = value.getValue();
                        }
                    }
                    catch (IndexOutOfBoundsException ex) {
                        // ignore
                    }
                }

                // found call node with defined prefix ... 
                // ... all done since no call can change permission
                if (callNodeSet.contains(currentNodeID)) {
                    call = true;
                    // Nodes still on the stack are not examined, so a permission pipelet counts
                    // only if it was popped before this call node.
                    break;
                }

                // push target node of call node
                String targetID = callNodeMap.get(currentNodeID);

                if (targetID != null) {
                    // The called start node is pushed like a successor, so the walk continues
                    // through the called flow.
                    stack.push(targetID);
                }

                // push all outgoing arcs
                List < String > children = transitionMap.get(currentNodeID);

                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        stack.push(children.get(i));
                    }
                }

                // we did this one for good
                visited.add(currentNodeID);

            }

            // Example: permission "P" and a prefix call gives Secure; a prefix call with no
            // permission gives the first Insecure; no prefix call gives the second Insecure.
            if (permission != null && call) {
                System.out.println("  > Secure   : " + startNode.getName() + " [public node with checks for '" + permission + "']");
            }
            else if (permission == null && call) {
                System.out.println("  > Insecure : " + startNode.getName() + " [public node without configured permission.]");
            }
            else {
                System.out.println("  > Insecure : " + startNode.getName() + " [public node without call for '" + prefix + "']");
            }

        }

    }

    /**
     *  prints usage
     */
    private static void usage() {
        System.out.println(
            "Usage: java PipeletMover\n" +
            "           -in <pipeline source dir>\n" +
            "           -prefix <prefix pipeline name>\n");
    }

    /*********************************************************************
     * Main
     * 
     */
    public static void main(String[] args) throws SystemException {

        // Expects exactly "-in <dir> -prefix <name>" in that order; arguments after the fourth are
        // ignored.
        if (args.length < 4 || !"-in".equals(args[0].trim()) || !"-prefix".equals(args[2].trim())) {
            usage();
            System.exit(-1);
        }

        File inDir = new File(args[1]);
        if (!inDir.exists() || !inDir.isDirectory()) {
            System.out.println("Couldn't find input directory " + args[1]);
            System.exit(-1);
        }

        String prefix = args[3].trim();
        if (prefix == null || prefix.length() == 0) {
            System.out.println("Invalid prefix pipeline name: " + args[3]);
            System.exit(-1);
        }

        // One analyzer serves all files, since each analysis clears the maps first.
        PipelineSecurityAnalyzer tester = new PipelineSecurityAnalyzer(prefix);
        File[] xmlFiles = inDir.listFiles(new FilenameFilter() {
            public boolean accept(File directory, String name) {
                return name.endsWith(".xml");
            }
        });
        for (int count = 0; count < xmlFiles.length; count++) {

            File file = xmlFiles[count];
            String fileName = file.getName();
            // Every accepted name ends in ".xml", so lastIndexOf finds a dot; the stripped name is
            // used only in the message.
            String pipelineName = fileName.substring(0, fileName.lastIndexOf("."));

            // Any read failure yields null, and that file is skipped.
            DPipeline pipeline = PipelineUtils.readPipeline(file);

            if (pipeline != null) {
                System.out.println("Checking pipeline '" + pipelineName);
                tester.analyzePipeline(pipeline);
            }

        }

    }

}
