package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionContainer;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Provides common operations for loading and parsing pipeline information.
 *
 */
public class LoadHelper
{
    /**
     * The XML file extension.
     */
    public static final String XML_EXTENSION = ".xml";

    /**
     * Factory method to create a pipeline info object
     *
     * @param identifier
     *            the pipeline identifier
     * @param pipeline
     *            the pipeline
     * @return the pipeline info
     */
    public static DPipelineInfo createPipelineInfo(DPipelineIdentifier identifier,
                                                   DPipeline pipeline)
    {
        // Start node names are collected as they are, nulls included, while end node names are
        // filtered for null and are set only when at least one exists.
        DPipelineInfo pipelineInfo = new DPipelineInfo();
        pipelineInfo.setPipelineIdentifier(identifier);
        List<String> startNodeNames = new ArrayList<String>();
        List<String> endNodeNames = new ArrayList<String>();

        for (DNode node : pipeline.getNodes())
        {
            if (node instanceof DStartNode)
            {
                String name = ((DStartNode) node).getName();
                startNodeNames.add(name);
            }

            if (node instanceof DEndNode)
            {
                String name = ((DEndNode) node).getName();
                if (name != null)
                {
                    endNodeNames.add(name);
                }
            }
        }

        pipelineInfo.setStartNodeNames(startNodeNames.toArray(new String[startNodeNames
            .size()]));

        // With no named end nodes the end node names are never set, so they keep whatever default
        // DPipelineInfo has.
        if (!endNodeNames.isEmpty())
        {
            pipelineInfo.setEndNodeNames(endNodeNames.toArray(new String[endNodeNames
                .size()]));
        }

        return pipelineInfo;
    }

    /**
     * Merges pipeline, node, transition and start parameter descriptions to the
     * pipeline object.
     *
     * @param pipeline
     *            the pipeline to augment with descriptions
     * @param descriptionContainers
     *            the descriptions to merge
     * @return the pipeline augmented with descriptions
     */
    public static DPipeline mergeDescriptionsToPipeline(DPipeline pipeline,

                                                        Collection<DDescriptionContainer> descriptionContainers)
    {

        // Each container is searched in turn, so one object may gain several descriptions, one
        // from each container that matches its id.
        for (DDescriptionContainer container : descriptionContainers)
        {
            // merge pipeline description
            DDescription pipelineDesc = findDescriptionObject(container, pipeline);
            if (pipelineDesc != null)
            {
                pipeline.addToDescriptions(pipelineDesc);
            }

            // merge transition description
            for (DTransition transition : pipeline.getTransitions())
            {
                DDescription desc = findDescriptionObject(container, transition);
                if (desc != null)
                {
                    transition.addToDescriptions(desc);
                }
            }

            // merge nodes descriptions
            for (DNode node : pipeline.getNodes())
            {
                DDescription desc = findDescriptionObject(container, node);
                if (desc != null)
                {
                    node.addToDescriptions(desc);
                }

                // merge start node parameter descriptions
                if (node instanceof DStartNode || node instanceof DInteractionContinueNode)
                {
                    List<DStartParameter> startParams = null;
                    if (node instanceof DStartNode)
                    {
                        startParams = ((DStartNode) node).getStartParameters();
                    }
                    else
                    {
                        // Interaction continue nodes have start parameters too, and their
                        // descriptions are merged the same way as for start nodes.
                        startParams =
                            ((DInteractionContinueNode) node).getStartParameters();
                    }

                    for (DStartParameter param : startParams)
                    {
                        DDescription paramDesc = findDescriptionObject(container, param);

                        if (paramDesc != null)
                        {
                            param.addToDescriptions(paramDesc);
                        }
                    }
                }
            }
        }

        return pipeline;
    }

    /**
     * Searches for the description of an object and returns it if found.
     *
     * @param container
     *            the description container to search for the description
     * @param object
     *            the object to find the description info for
     * @return the description object or null no description could be found
     */
    public static DDescription findDescriptionObject(DDescriptionContainer container,
                                                     DDescribableObject object)
    {

        // Only the first description with an equal id is returned; a description with a null id
        // throws here.
        String id = object.getId();
        for (DDescription desc : container.getDescriptions())
        {
            if (desc.getId().equals(id))
            {
                return desc;
            }
        }
        return null;
    }

    /**
     * Merges pipelet, pipelet property and property editor parameter
     * descriptions to the pipelet object.
     *
     * @param pipelet
     *            the pipelet to augment with descriptions
     * @param descriptionContainers
     *            the descriptions to merge
     * @return the pipelet augmented with descriptions
     */
    public static DPipelet mergeDescriptionsToPipelet(DPipelet pipelet,

                                                      List<DDescriptionContainer> descriptionContainers)
    {

        for (DDescriptionContainer container : descriptionContainers)
        {
            // merge pipelet description
            DDescription pipeletDesc = findDescriptionObject(container, pipelet);
            if (pipeletDesc != null)
            {
                pipelet.addToDescriptions(pipeletDesc);
            }

            // merge property descriptions
            for (DPipeletProperty property : pipelet.getProperties())
            {
                DDescription desc = findDescriptionObject(container, property);
                if (desc != null)
                {
                    property.addToDescriptions(desc);
                }

                // check if this property has a property editor with description
                DPropertyEditor editor = property.getPropertyEditor();
                if (editor != null)
                {
                    // Property editor parameters receive descriptions only when the property has
                    // an editor.
                    for (DPropertyEditorParameter param : editor.getParameters())
                    {
                        DDescription paramDesc = findDescriptionObject(container, param);

                        if (paramDesc != null)
                        {
                            param.addToDescriptions(paramDesc);
                        }
                    }
                }
            }
        }
        return pipelet;
    }

    /**
     * Returns the file handle for the pipeline with the specified identifier. If a local
     * pipeline path does not exists, this method returns <code>null</code>.
     *
     * @param identifier
     *            The pipeline identifier.
     * @return The file handle.
     */
    public static File getPipelineFile(DPipelineIdentifier identifier)
    {
        DPipelineSetIdentifier setIdentifier = identifier.getPipelineSetIdentifier();

        String pipelineSource = setIdentifier.getId();
        String pipelineDirectory = FileUtils.getCartridgePipelineDirectory(pipelineSource);
        // Null when the cartridge has no pipeline directory; the file itself is not checked for
        // existence.
        if (pipelineDirectory == null)
        {
            return null;
        }

        // For example, pipeline name "Cart" becomes the file "Cart.xml" in the cartridge's
        // pipeline directory.
        File pipelineFile = new File(pipelineDirectory, identifier.getPipelineName() + XML_EXTENSION);

        return pipelineFile;
    }


    /**
     * Check if file is zip or jar archive.
     * 
     * @param file the file to check
     * @return <code>true</code> if file is a zip or jar archive, <code>false</code> otherwise.
     */
    public static boolean isZipOrJarArchive(File file)
    {
        // The file counts as an archive only if ZipFile can open it; any IO error, including a
        // missing file, gives false.
        boolean isArchive = true;
        ZipFile zipFile = null;

        try
        {
            zipFile = new ZipFile(file);
        }
        catch (ZipException zipCurrupted)
        {
            isArchive = false;
        }
        catch (IOException anyIOError)
        {
            isArchive = false;
        }
        finally
        {
            if (zipFile != null)
            {
                try
                {
                    // The file is opened only as a test, so it is closed right away, and an error
                    // while closing does not change the result.
                    zipFile.close();
                }
                catch (IOException ignored)
                {
                    // ignored
                }
            }
        }
        
        return isArchive;
    }    
}
