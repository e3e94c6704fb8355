package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.environment.PropertyMgrImpl;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Migration utility to adapt pipelines to changed pipelets.
 * On the command line, supply a mapping of pipelet names and cartridge IDs,
 * via a properties file. Also supply a list of cartridges to update.
 *
 */
public class PipeletMover
{
	/**
	 * main overwrites this value with the -is_home argument before any work begins.
	 */
	private static String sISHOME = "";
	private static String defaultPipelinePath = "staticfiles/cartridge/pipelines";
	private static String convertedPipelinePath = "staticfiles/cartridge/pipelines/converted";

	
	/**
	 * Pipelet ID mapping
	 */
	private Map<String, String> mapping = null; 

	public PipeletMover(Map<String, String> mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * Modifies all pipelets in a pipeline to point to a new cartridge
	 * if the pipelet name has a valid mapping. Does not modify path
	 * node pointers.
	 * @param pipeline the pipeline to modify.
	 * @return true, if at least one pipelet was modified, else false. 
	 */
	private boolean transformPipeline(DPipeline pipeline)
	{
		boolean changed = false;
		for (DNode node : pipeline.getNodes())
		{
			if (!(node instanceof DPipeletNode))
				continue;
			DPipeletNode pipelet = (DPipeletNode) node;
			DPipeletSetIdentifier identifier = pipelet.getPipeletSetIdentifier();
			// Mapping is by pipelet name alone, whichever cartridge the pipelet pointed to before.
			String cartridge = this.mapping.get(pipelet.getPipeletName());
			if (cartridge != null)
			{
				System.out.println("  > " + pipelet.getPipeletName() + " : " + identifier.getId() + " --> " + cartridge);
				// This changes the parsed pipeline in place; nothing reaches disk until
				// savePipeline is called.
				// the node gets an identifier of its own: the importer gives all nodes of one set the same
				DPipeletSetIdentifier moved = new DPipeletSetIdentifier();
				moved.setId(cartridge);
				pipelet.setPipeletSetIdentifier(moved);
				changed = true;
			}
		}
		return changed;
	}

	private static String getSourcePath(File cartridgeProperties)
	{
		Properties props = new Properties();
		String tempSourcePath = null;
		//first set to null to trigger use of property manager if other failures
	
		try {
			// The stream is never closed; each property reader reopens the same file.
			props.load(new FileInputStream(cartridgeProperties));
			
			tempSourcePath = props.getProperty("cartridges.path");
		} catch (Exception x) {
			System.out.println("ERROR: Could not load properties from "+ cartridgeProperties.getAbsolutePath() + " : "+x);
		}
		
		// if path hasn't been set, fall back to the property manager
		if (tempSourcePath == null)
		{
			// Using local cartridge source
			String sourcePath = PropertyMgrImpl.getInstance().getProperty("IS_SOURCE");
			if (sourcePath == null)
			{
				System.out.println("ERROR: The \"IS_SOURCE\" property does not exist from the property manager.");
			}
			else
			{
				tempSourcePath = sourcePath;			
			}
		}
		return tempSourcePath;
	}

	/**
	 * Returns default pipeline path, defaults to "staticfiles/cartridge/pipelines",
	 * but can be supplied via properties. The path is relative
	 * to the cartridge directory.
	 */
	private static String getDefaultPipelinePath(File cartridgeProperties)
	{
		Properties props = new Properties();
		String tempPath = null;
		
		try {
			props.load(new FileInputStream(cartridgeProperties));
			tempPath = props.getProperty("pipelines.original");
		} catch (Exception x) {
			//used defaultPath = "staticfiles/cartridge/pipelines"
		} 

		return tempPath != null ? tempPath : defaultPipelinePath;
	}
	
	/**
	 * Returns path to the converted pipeline, defaults to "staticfiles/cartridge/pipelines/converted",
	 * but can be supplied via properties. The path is relative 
	 * to the cartridge directory.
	 * @param cartridgeProperties the properties file to load.
	 */
	private static String getConvertedPipelinePath(File cartridgeProperties)
	{
		Properties props = new Properties();
		String tempPath = null;
		
		try {
			props.load(new FileInputStream(cartridgeProperties));
			tempPath = props.getProperty("pipelines.converted");
		}
		catch (Exception x) 
		{ 
			//used defaultPath = "staticfiles/cartridge/pipelines/converted";
		}
	
		return tempPath != null ? tempPath : convertedPipelinePath;
	}

	
	/**
	 * Returns tokenizer that enumerates through the lists of cartridges
	 * to migrate. It defaults to null,
	 * but can be supplied via properties files, and may then contain
	 * values. 
	 * @param cartridgeProperties the properties file to load.
	 */
	private static StringTokenizer getCartridgeList(File cartridgeProperties)
	{
		Properties props = new Properties();
		String tempCartridgeList = null;

		try
		{
			props.load(new FileInputStream(cartridgeProperties));
			tempCartridgeList = props.getProperty("cartridges.migrate");
		}
		catch (Exception x)
		{
		}
		// Cartridge ids are separated by single spaces, e.g. "core SF_Impl" yields two cartridges.
		return tempCartridgeList == null ? null : new StringTokenizer(tempCartridgeList, " ");
	}

	
	
	/**
	 * Create a map of pipelet to cartridge ID mappings
	 * based on a properties file.
	 * @param migrateProperties the file containing the migration properties
	 * @return a map (Pipelet name, String->Cartridge ID, String)
	 */
	private static Map<String, String> createPipeletMap(File migrateProperties)
	{
		Properties props = new Properties();
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			props.load(new FileInputStream(migrateProperties));
		}
		catch (Exception x)
		{
			// An unreadable migrate file yields an empty map, so pipelines are read but none are
			// written.
			return map;
		}
		Enumeration<?> enm = props.propertyNames();
		while (enm.hasMoreElements())
		{
			// Each key is a target cartridge and its value lists pipelet names; if one pipelet
			// appears under several cartridges, the key enumerated last wins, in no fixed order.
			String cartridge = (String) enm.nextElement();
			StringTokenizer pipelets = new StringTokenizer(props.getProperty(cartridge), " ");
			while (pipelets.hasMoreElements())
			{
				String pipelet = (String) pipelets.nextElement();
				map.put(pipelet, cartridge);
			}
		}
		return map;
	}

	private static void usage()
	{
		System.out.println("Usage: java PipeletMover\n           -is_home <factory directory of the dralelor installation>\n           -migrate_properties <property file containing the migration configuration>\n           -cartridges_properties <property file containing the list of cartridges to migrate>\n");
	}
	
	/**
	 * Command line tool to migrate a cartridges original pipelines into converted pipelines.
	 * The original source pipelines are expected to be in
	 *  ${cartridges.path}/${cartridge}/${pipelines.original}
	 * </p>
	 * Converted pipelines will look like the original ones, but have 
	 * all pipelets belonging to the migrated cartridges pointing to
	 * their new cartridge location.
	 * </p>
	 * You need to supply the IS_HOME directory, a properties file with the pipelets to migrate,
	 * a properties file with details about the path to the cartridges, the original pipeline folder,
	 * the converted pipeline folder and a list of cartrigdes to migrate
	 * @param args -is_home, -migrate_properties and -cartridges_properties options with their values.
	 * The migrate properties file contains the pipelet names
	 * and corresponding cartridges. Example: cartridgeID = pipelet1 pipelet2 pipelet3...
	 * The cartridges properties file contains the cartridge Path where the
	 * source of the cartridges is located, the cartridges to be "Migrated",
	 * the location where the original pipelines are stored, and the location where the converted pipelines 
	 *  are stored.
	 */
	public static void main(String[] args) throws SystemException
	{
		// The arguments must come in this exact order as three flag and value pairs; extra
		// arguments are ignored.
		if (args.length < 6 || !"-is_home".equals(args[0].trim()) || StringUtils.isBlank(args[1]) 
		    || !"-migrate_properties".equals(args[2].trim()) || StringUtils.isBlank(args[3]) 
		    || !"-cartridges_properties".equals(args[4].trim()) || StringUtils.isBlank(args[5])) 
		{
			usage();
			System.exit(-1);
		}
		
		// setup the IS home
		sISHOME = args[1];
		System.out.println("IS_HOME: " + sISHOME);
		// the migrate properties contains a list of the cartridges along with
		// the pipelets in each cartridge that should be modified to point
		// to a new cartridge
		File fMigrate = new File(args[3]);
		System.out.println("Migrate properties: " + fMigrate.getAbsolutePath());

		// the cartridge properties contains the path to the cartridges, ie
		// where to look for the original pipelines and where to put the 
		// modified pipelines.  It also has the list of cartridges to "migrate"
		// ie which pipelets should be modified
		File fCartridge = new File(args[5]);
		System.out.println("Cartridge properties: " + fCartridge.getAbsolutePath());

		// the path to the cartridges
		String sourcePath = getSourcePath(fCartridge);
		if (sourcePath == null)
		{
			System.out.println("Could not determine path to the custom cartridges.");
			System.exit(-1);
		}
		System.out.println("Cartridge Path: " + sourcePath);

		// the path to the original pipelines
		String defaultPipelinePath = getDefaultPipelinePath(fCartridge);
		System.out.println("OriginalPipelinePath :" + defaultPipelinePath);
		
		// the path to the converted pipelines
		String convertedPipelinePath = getConvertedPipelinePath(fCartridge);
		System.out.println("ConvertedPipelinePath :" + convertedPipelinePath);
		

		// get the list of cartridges to be converted from the cartridges properties file
		// which has the cartridges.migrate String = "core SF_Impl"
		StringTokenizer cartridgeList = getCartridgeList(fCartridge);
		if (cartridgeList == null)
		{
			System.out.println("ERROR: Could not find the list of custom cartridges to migrate");
			System.exit(-1);
		}
		
		// process the cartridges - iterate through all the cartridges to modify
		// pipelets for each of these.
		while (cartridgeList.hasMoreElements())
		{
			String cartridge = cartridgeList.nextToken().trim();
			System.out.println("\nProcessing cartridge " + cartridge + "\n");
			// where the original pipelines are located
			String currentDir = sourcePath + "/" + cartridge + "/" + defaultPipelinePath;
			// where the converted pipelines will be located
			String convertDir = sourcePath + "/" + cartridge + "/" + convertedPipelinePath;
			
			System.out.println("Processing directory " + currentDir);
			File inDir = new File(currentDir);
			// check to make sure that the input directory is there
			if (!inDir.exists() || !inDir.isDirectory())
			{
				System.out.println("Couldn't find input directory " + currentDir);
				System.exit(-1);
			}
			// create the converted directory if this doesn't exist yet
			File outDir = new File(convertDir);
			// The result of mkdirs is not checked, so a failure only shows up when the pipelines
			// are written.
			outDir.mkdirs();

			// The map is rebuilt from the same file for every cartridge, so each cartridge gets
			// the same mapping.
			Map<String, String> mapping = createPipeletMap(fMigrate);
			PipeletMover converter = new PipeletMover(mapping);
			
			// get all of the xml pipelines in the input directory
			File[] xmlFiles = inDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File directory, String name)
				{
					return name.endsWith(".xml");
				}
			});
			
			// iterate through all the pipelines in each cartrdige and modify
			// the pipelets that are supposed to be changed
			for (int count = 0; count < xmlFiles.length; count++)
			{
				File file = xmlFiles[count];
				String fileName = file.getName();
				// The filter guarantees ".xml", so lastIndexOf always finds a dot.
				String pipelineName = fileName.substring(0, fileName.lastIndexOf("."));
				// parse the pipeline
				DPipeline pipeline = PipelineUtils.readPipeline(file);
				if (pipeline != null)
				{
					System.out.println("Transforming pipeline '" + pipelineName);
					// convert the file
					boolean changes = converter.transformPipeline(pipeline);
					// Only pipelines with at least one remapped pipelet are written; unchanged
					// ones are never copied to the output directory.
					if (changes)
					{
						File outFile = new File(outDir, fileName);
						System.out.println("Writing pipeline '" + pipelineName);
						// write the pipeline
						PipelineUtils.savePipeline(pipeline, outFile);
					}
				}
			}
		}
	}
}
