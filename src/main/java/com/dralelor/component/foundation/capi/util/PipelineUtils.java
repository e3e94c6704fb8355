package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.pipeline.persist.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * Static helpers for reading pipeline XML files and writing them back.
 */
public class PipelineUtils {

    /*********************************************************************
     * <pre>
     * read pipeline file.
     * This method doesn't validate the pipeline file.
     * </pre>
     * 
     * @param file
     *            the pipeline file
     * @return <code>DPipeline</code> represents the pipeline, or null if it couldn't be read
     */
    public static DPipeline readPipeline(File file) {
        DPipeline pipeline = null;
        try {
            // The first stream is opened and closed at once; the second one is handed to the
            // importer.
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            inputStream.close();
            inputStream = new BufferedInputStream(new FileInputStream(file));
            String fileName = file.getPath();
            pipeline = PipelineImporter_2_0.readPipeline(inputStream, fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return pipeline;
    }

    /*********************************************************************
     * Write out a <code>DPipeline</code> to file as XML
     */
    public static boolean savePipeline(DPipeline pipeline, File file) {
        try {
            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            XMLWriter xw = new XMLWriter(fw);
            xw.printAsElement(pipeline, true);
            // The XML writer is closed before the file writer it wraps.
            xw.close();
            fw.close();
        } catch (Exception e) {
            return false;
        }
        return true; // true = succeed
    }

}
