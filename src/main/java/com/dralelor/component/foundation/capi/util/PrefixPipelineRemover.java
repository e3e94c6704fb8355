/*
 * Rewrites every XML pipeline in a directory in place, removing call nodes to
 * "CheckApplicationContext-Start" and SetDictionaryValue pipelets whose first property is
 * PermissionID. Each such node is spliced out by pointing its single inbound transition at the
 * target of its single outbound transition, then dropping the outbound transition and the node.
 * readTransitions must build the inbound and outbound maps before transformPipeline runs. Splicing
 * also updates those maps, so a chain of removable nodes collapses one node at a time. Nodes with
 * other than exactly one inbound or one outbound transition are left in place with a warning.
 */
package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transition maps are rebuilt for each pipeline, so one instance can process files one after
 * another.
 */
public class PrefixPipelineRemover {

    /* (node,outbound(node)) Relation */
    private final Map < String, List < DTransition >> transitionOutboundMap = new HashMap < String,  List < DTransition >> (25);

    /* (node,inbound(node)) Relation */
    private final Map < String, List < DTransition >> transitionInboundMap = new HashMap < String,  List < DTransition >> (25);

    /*************************** toBeRemoved */

    private boolean toBeRemoved(DNode node) {

        if (node instanceof DCallNode) {
            
            DCallNode call = (DCallNode) node;
            
            // Exact, case-sensitive match on the call target.
            if ("CheckApplicationContext-Start".equals(call.getStartNameRef())) {
                return true;
            }
            
        }
        
        if (node instanceof DPipeletNode) {

            DPipeletNode pipelet = (DPipeletNode) node;
            
            // The pipelet name is matched case-sensitively, while the property name below is
            // matched ignoring case; the property value is not checked, so a blank permission is
            // removed too.
            if ("SetDictionaryValue".equals(pipelet.getPipeletName())) {

                List < DPipeletConfigProperty > properties = pipelet.getConfigProperties();

                try {
                    
                    // A pipelet with no properties throws here, is caught, and is kept.
                    DPipeletConfigProperty name = properties.get(0);

                    if ("PermissionID".equalsIgnoreCase(name.getValue())) {
                        return true;
                    }

                }
                catch (IndexOutOfBoundsException ex) {
                    // ignore
                }

            }
            
        }
        
        return false;
        
    }
    
    /*************************** readTransitions */

    private void readTransitions(DPipeline pipeline) {

        transitionInboundMap.clear();
        transitionOutboundMap.clear();

        for (DTransition transition : pipeline.getTransitions()) {
            
            String source = transition.getFromId();
            String target = transition.getToId();

            // outbound ...
            List < DTransition > outbound = transitionOutboundMap.get(source);

            if (outbound == null) {
                outbound = new ArrayList < DTransition > ();
            }

            // Duplicate detection relies on DTransition equality.
            if (!outbound.contains(transition)) {
                outbound.add(transition);
            }

            transitionOutboundMap.put(source, outbound);

            // inbound ...
            List < DTransition > inbound = transitionInboundMap.get(target);
            
            if (inbound == null) {
                inbound = new ArrayList < DTransition > ();
            }

            if (!inbound.contains(transition)) {
                inbound.add(transition);
            }

            // Each transition is indexed under both endpoints so a node's single predecessor and
            // successor edges can be found directly.
            transitionInboundMap.put(target, inbound);

        }

    }

    /*************************** transformPipeline */

    public DPipeline transformPipeline(DPipeline pipeline) {

        // collect basic information
        readTransitions(pipeline);

        // remove all prefix cruft (from a copy of the node list, which removeFromNodes changes)
        for (DNode node : new ArrayList < DNode > (pipeline.getNodes())) {

            // not of interest?
            if (!toBeRemoved(node)) {
                continue;
            }

            // we need a single outbound only in order to be safe to remove
            List < DTransition > outbound = transitionOutboundMap.get(node.getId());
            
            // A node with no outbound transition is also kept, since the bypass needs a successor.
            if (outbound == null || outbound.size() != 1) {
                System.out.println("  > Warning  : Node " + node.getId() + " can not be removed since it has multiple outbound transitions.");
                continue;
            }

            // we need a single inbound only in order to be safe to remove
            List < DTransition > inbound = transitionInboundMap.get(node.getId());
            
            if (inbound == null || inbound.size() != 1) {
                System.out.println("  > Warning  : Node " + node.getId() + " can not be removed since it has multiple inbound transitions.");
                continue;
            }

            // adjust inbound transition to bypass current node
            DTransition outboundTrans = outbound.get(0); 
            DTransition inboundTrans = inbound.get(0);
            
            // Example: for A→N→B, the transition A→N becomes A→B and N→B is dropped.
            inboundTrans.setToId(outboundTrans.getToId());
            
            pipeline.removeFromTransitions(outboundTrans);
            // the successor's inbound transition is now the adjusted one, so a successor that is
            // removed too (the next node of the pattern) is bypassed from the remaining transition
            List < DTransition > successorInbound = transitionInboundMap.get(inboundTrans.getToId());
            // Example chain A→N1→N2→B: after N1 is removed, N2's inbound list holds A→N2 instead
            // of the deleted N1→N2, so removing N2 rewires A→N2 to A→B.
            successorInbound.set(successorInbound.indexOf(outboundTrans), inboundTrans);
            // N's own outbound list is emptied to match the pipeline, which no longer holds the
            // dropped transition.
            outbound.remove(outboundTrans);

            // completely delete the selected node
            pipeline.removeFromNodes(node);

            System.out.println("  > Info     : Adjusted transition " + inboundTrans.getFromId() + " to point to " + inboundTrans.getToId() + ".");

            System.out.println("  > Info     : Removed transition " + outboundTrans.getFromId() + " -> " + outboundTrans.getToId() + " from pipeline.");

            System.out.println("  > Info     : Removed node " + node.getId() + " from pipeline.");

        }

        return pipeline;

    }

    /**
     *  prints usage
     */
    private static void usage() {
        System.out.println(
            "Usage: java PipeletMover\n" +
            "           -in <pipeline source dir>\n");
    }

    /*********************************************************************
     * Main
     * 
     */
    public static void main(String[] args) throws SystemException {

        // Accepts only "-in <dir>", exactly two arguments.
        if (args.length != 2 || !"-in".equals(args[0].trim())) {
            usage();
            System.exit(-1);
        }

        File inDir = new File(args[1]);
        if (!inDir.exists() || !inDir.isDirectory()) {
            System.out.println("Couldn't find input directory " + args[1]);
            System.exit(-1);
        }

        PrefixPipelineRemover transformer = new PrefixPipelineRemover();
        File[] xmlFiles = inDir.listFiles(new FilenameFilter() {
            public boolean accept(File directory, String name) {
                return name.endsWith(".xml");
            }
        });
        for (int count = 0; count < xmlFiles.length; count++) {

            File file = xmlFiles[count];
            String fileName = file.getName();
            String pipelineName = fileName.substring(0, fileName.lastIndexOf("."));

            DPipeline pipeline = PipelineUtils.readPipeline(file);
            
            if (pipeline != null) {

                System.out.println("Transforming pipeline '" + pipelineName);

                // Changes and returns the same pipeline object that was read.
                DPipeline transformed = transformer.transformPipeline(pipeline);
                
                // check if writeable
                if (!file.canWrite()) {
                    System.out.println("  > Error    : Pipeline file is read only.");
                    continue;
                }
                
                // Overwrites the source file with the transformed pipeline.
                PipelineUtils.savePipeline(transformed, file);
                
                System.out.println("  > Info     : Transformed pipeline saved successfully.");
                
            }
            
        }

    }

}
