/*
 * StagingContext carries the runtime state of one staging run. It holds typed settings (mode,
 * target system, code version, content flags, invalid-object maps) and a free-form map keyed by
 * string, whose values must pass a serialization test. It also holds a map from each staging
 * processor to its components, built lazily from the current staging process. In code modes that
 * map has one code processor. Otherwise it has one processor per distinct processor name among the
 * components' groups, plus a type-definition processor when one is required. That map and both
 * handlers are transient, so they come back null after deserialization: reinitialize then does
 * nothing, and the next getStagingProcessors call rebuilds the map.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponentState;
import com.dralelor.beehive.core.capi.staging.StagingProcessState;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates all relevant staging runtime-specific information
 */
public class StagingContext implements Serializable
{
	/**
	 * Key for analyzed objects type list of different versions
	 */
	final public static String CTX_ANALYZED_TABLES = "AnalyzedTables";

    /**
     * Key for mapping between type name and the expected value of the table row counts.
     */
	final public static String CTX_ROW_COUNT = "TableRowCounts";
	
	/**
	 * Key for list of target sites switched from on-line to off-line
	 */
	final public static String CTX_SWITCHED_SITES = "SwitchedSites";
	
	/**
	 * Key for list of staging components to be undone
	 */
	final public static String CTX_UNDO_COMPONENTS = "UndoComponents";
	
	/**
	 * Key for set of persistent objects included in the staging process
	 */
	final public static String CTX_INCLUDED_PO_SET = "IncludedPOSet";
	
	/**
	 * Key for set of table names switched from OFF to ON.
	 */
	final public static String CTX_SWITCHED_TABLES = "SwitchedTables";

    /**
	 * Key for active table suffixes
	 */
	final public static String CTX_ACTIVE_TABLE_SUFFIXES = "ActiveTableSuffixes";
	
	/**
	 * Key for list of directory path names of web application directory hierarchy
	 */
	final public static String CTX_DIRECTORY_PATHS = "DirectoryPaths";
	
	/**
	 * Key for path name of development web application directory containing cartridge code
	 */
	final public static String CTX_CODE_VERSION_PATH = "CodeVersionPath";
	
	/**
	 * Key for list of sites which cache refresh operation must be performed
	 * for after the staging process is finished
	 */
	final public static String CTX_CACHE_REFRESH_SITES = "CacheRefreshSites";

    final public static String CTX_CACHE_ID_TRANSFER = "CacheIDsTransfer";
	
	/**
	 * The entries of this map are serialized with the context, so put refuses any value that fails
	 * a trial serialization.
	 */
	private Map<String, Object> context = null;

	private static final long serialVersionUID = 8724198631082138822L;

	private String stagingProcessMode = null;

	private String targetSystemName = null;

	private String codeVersionID = null;

	/**
	 * The three content counters are read as present by the contains methods only when above zero,
	 * so zero or a negative value means none.
	 */
	private int siteContent = 0;

	private int catalogContent = 0;

	private int listContent = 0;
	
	private boolean typeDefinition = false;
	
	/**
	 * The invalid maps start empty, but their setters accept any map, including null.
	 */
	private Map<String, String> invalidSites = null;
	
	private Map<String, String> invalidUnits = null;
	
	private Map<String, String> invalidCatalogs = null;
	
	/**
	 * This field is not serialized. A null value makes getStagingProcessors build the map from the
	 * current staging process.
	 */
	private transient Map<BasicStagingProcessor, List<StagingProcessComponent>> processorMap = null;
	
	private transient DomainDeletionHandler domainDeletionHandler = null;
	
	private transient ForeignKeyConstraintHandler foreignKeyConstraintHandler = null;

	/**
	 * Page cache refresh defaults to on unless a caller turns it off.
	 */
	private boolean refreshPageCache=true;

	public StagingContext()
	{
		this.context = new HashMap<String, Object>();
		this.processorMap = new HashMap<BasicStagingProcessor, List<StagingProcessComponent>>();
		this.invalidUnits = new HashMap<String, String>();
		this.invalidSites = new HashMap<String, String>();
		this.invalidCatalogs = new HashMap<String, String>();
	}

	/**
	 * Builds a new processor map with each StagingProcessComponentState swapped for the component
	 * that StagingMgr returns for it, and keeps all other components as they are. It does nothing
	 * when the map is null. Any failure is wrapped in InitializationException, and the old map
	 * then stays in place.
	 */
	public void reinitialize() throws InitializationException
	{
		if(this.processorMap == null)
		{
			return;
		}
		
		try
		{
			 final StagingMgr stagingMgr = (StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr");
			 final Map<BasicStagingProcessor, List<StagingProcessComponent>> newProcessorMap = 
			 	 new HashMap<BasicStagingProcessor, List<StagingProcessComponent>>();
			 final Iterator<BasicStagingProcessor> it = this.processorMap.keySet().iterator();
			 while( it.hasNext() )
			 {
				 final BasicStagingProcessor processor = it.next();
				 final List<?> components = this.processorMap.get(processor);
				 final List<StagingProcessComponent> newComponents = new ArrayList<StagingProcessComponent>();
				 
				 int size = components.size();

				 for(int i = 0; i < size; i++)
				 {
				 	StagingProcessComponent component;
				 	// This check must come first: a state object is also a
				 	// StagingProcessComponent, so the else branch would keep the wrapper instead
				 	// of the component.
				 	if(components.get(i) instanceof StagingProcessComponentState)
					{
						component = (StagingProcessComponentState)components.get(i);
						newComponents.add(stagingMgr.getStagingProcessComponentPO((StagingProcessComponentState)component));
					}
					else
					{
						component = (StagingProcessComponent)components.get(i);
						newComponents.add(component);
					}
				 }
				 newProcessorMap.put(processor, newComponents);
			 }
			 
			 // The map is replaced whole rather than edited during iteration, so the key iterator
			 // is never disturbed.
			 this.setStagingProcessors(newProcessorMap);
		}
		catch(Exception ex)
		{
			throw new InitializationException("ISH-CORE-2127", ex);
		}
	}

	/**
	 * On the first call, or after deserialization, this builds the map, stores it and returns the
	 * stored map itself. Later calls return a fresh map with the same processor keys and new lists
	 * of components passed through ORMObjectReference.attach, so editing those lists leaves the
	 * stored ones unchanged. A StagingProcessException is logged and rethrown as a
	 * RuntimeException.
	 */
	public Map<BasicStagingProcessor, List<StagingProcessComponent>> getStagingProcessors()
	{
		try
		{
			if(this.processorMap == null)
			{
				this.processorMap = initializeStagingProcessors();
				return this.processorMap;
			}
			else
			{
				Map<BasicStagingProcessor, List<StagingProcessComponent>> ret = new HashMap<BasicStagingProcessor, List<StagingProcessComponent>>();
				for(Map.Entry<BasicStagingProcessor, List<StagingProcessComponent>> e : this.processorMap.entrySet())
				{
					List<StagingProcessComponent> l = new ArrayList<StagingProcessComponent>();
					for(StagingProcessComponent c : e.getValue())
					{
						l.add(ORMObjectReference.attach(c));
					}
					
					ret.put(e.getKey(), l);
				}
				
				return ret;
			}
		}
		catch(StagingProcessException ex)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "core", this, "core.StdInfo1","Exception initializing processor map: ", ex); 
			throw new RuntimeException(ex);
		}
	}

	public void setStagingProcessors(Map<BasicStagingProcessor, List<StagingProcessComponent>> processors)
	{
		this.processorMap = processors;
	}

	public String getStagingProcessMode()
	{
		return stagingProcessMode;
	}

	public void setStagingProcessMode(String mode)
	{
		stagingProcessMode = mode;
	}

	public String getCodeVersionID()
	{
		return codeVersionID;
	}

	public void setCodeVersionID(String id)
	{
		codeVersionID = id;
	}

	public void setSiteContent(int flag)
	{
		siteContent = flag;
	}

	public int getSiteContent()
	{
		return siteContent;		
	}
	
	public boolean containsSiteContent()
	{
		return siteContent > 0;		
	}

	public void setCustomerListContent(int flag)
	{
		listContent = flag;
	}

	public int getCustomerListContent()
	{
		return listContent;		
	}
	
	public boolean containsCustomerListContent()
	{
		return listContent > 0;		
	}

	public void setCatalogContent(int flag)
	{
		catalogContent = flag;
	}

	public int getCatalogContent()
	{
		return catalogContent;		
	}
	
	public boolean containsCatalogContent()
	{
		return catalogContent > 0;		
	}

	public void setTypeDefinitionUpdateRequired(boolean flag)
	{
		typeDefinition = flag;
	}

	public boolean getTypeDefinitionUpdateRequired()
	{
		return typeDefinition;		
	}
	
	public String getTargetSystemName()
	{
		return this.targetSystemName;
	}

	public void setTargetSystemName(String name)
	{
		this.targetSystemName = name;
	}

	public DomainDeletionHandler getDomainDeletionHandler()
	{
		return this.domainDeletionHandler;
	}
	
	public void setDomainDeletionHandler(DomainDeletionHandler handler)
	{
		this.domainDeletionHandler = handler;
	}

	public ForeignKeyConstraintHandler getForeignKeyConstraintHandler()
	{
		return this.foreignKeyConstraintHandler;
	}
	
	public void setForeignKeyConstraintHandler(ForeignKeyConstraintHandler handler)
	{
		this.foreignKeyConstraintHandler = handler;
	}

	public Map<String, String> getInvalidUnits()
	{
		return invalidUnits;
	}

	public void setInvalidUnits(Map<String, String> units)
	{
		invalidUnits = units;
	}

	public Map<String, String> getInvalidSites()
	{
		return invalidSites;
	}

	public void setInvalidSites(Map<String, String> sites)
	{
		invalidSites = sites;
	}

	public Map<String, String> getInvalidCatalogs()
	{
		return invalidCatalogs;
	}

	public void setInvalidCatalogs(Map<String, String> catalogs)
	{
		invalidCatalogs = catalogs;
	}

	public boolean isRefreshPageCache()
	{
		return this.refreshPageCache;
	}

	public void setRefreshPageCache(boolean flag)
	{
		this.refreshPageCache = flag;
	}

	
	
	/**
	 * Returns the previous value for the key. A value that cannot be serialized raises
	 * IllegalArgumentException and leaves the map unchanged, while null passes the check because
	 * ObjectOutputStream writes it as a null reference.
	 */
	public Object put(String key, Object value)
	{
		if(!isSerializable(value))
		{
			throw new IllegalArgumentException("Input parameter 'value' has to be serializable: " + value);
		}

		return this.context.put(key, value);
	}

	public Set<String> keySet()
	{
		return this.context.keySet();
	}

	/**
	 * The parameter type is Object, but a key that is not a String raises IllegalArgumentException
	 * instead of returning null.
	 */
	public Object remove(Object key)
	{
		if(!(key instanceof String))
		{
			throw new IllegalArgumentException("Key has to be of type String");
		}

		return this.context.remove(key);
	}

	public Object get(String key)
	{
		return this.context.get(key);
	}

	public boolean containsKey(String key)
	{
		return this.context.containsKey(key);
	}

	/**
	 * Writes the typed fields first, then one line per free-form entry, then the processor map and
	 * both handlers, between two dashed rules.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n--------------------------------------------------------\n");
		sb.append("Staging Context\n");
		sb.append("Staging Mode: " + this.stagingProcessMode + "\n");
		sb.append("Target System: " + this.targetSystemName + "\n");
		sb.append("TypeDefinition: " + this.typeDefinition + "\n");
		sb.append("Catalog Content: " + this.catalogContent + "\n");
		sb.append("Invalid Catalogs: " + this.invalidCatalogs + "\n");
		sb.append("Site Content: " + this.siteContent + "\n");
		sb.append("Invalid Sites: " + this.invalidSites + "\n");
		sb.append("Invalid Units: " + this.invalidUnits + "\n");
		sb.append("Code Version: " + this.codeVersionID + "\n");
		
		
		for(String key : this.context.keySet())
		{
			sb.append(key + " : " + this.context.get(key) + "\n");
		}
		
		sb.append("ProcessorMap: " + this.processorMap + "\n");
		sb.append("DomainDeletionHandler: " + this.domainDeletionHandler + "\n");
		sb.append("ForeignKeyHandler: " + this.foreignKeyConstraintHandler + "\n");
		sb.append("--------------------------------------------------------\n\n");
		return sb.toString();
	}

	/**
	 * The staging process mode must be set before this runs, since startsWith is called on it. A
	 * mode beginning with "Code" yields only a code processor with an empty component list and
	 * copies the process's code version ID into this context.
	 */
	private Map<BasicStagingProcessor, List<StagingProcessComponent>> initializeStagingProcessors() throws StagingProcessException
	{
		final StagingProcess process = getStagingProcessMgr().getCurrentStagingProcess();
		final Map<BasicStagingProcessor, List<StagingProcessComponent>> map = new HashMap<BasicStagingProcessor, List<StagingProcessComponent>>();
		
		try
		{
			// find and instantiate staging processors 
			
			if (this.stagingProcessMode.startsWith("Code"))
			{
				try
				{
					BasicStagingProcessor p = new CodeStagingProcessor();
					p.setName(CodeStagingProcessor.name);
					map.put(p, new ArrayList<StagingProcessComponent>());
					setCodeVersionID(process.getCodeVersionID());
				}
				catch (Exception ex)
				{
					throw new InitializationException("Unable to initialize CodeStagingProcessor");
				}
				
			}
			else
			{
				// Note: 
				// - we can't have more than one processor of the same name
				StagingProcessorFactory factory = new PropertyStagingProcessorFactory();			            
			            
				// process state is used as the reference holder for the component states
				StagingProcessState processState = new StagingProcessState(process);

				// A processor is reused when one with the same name already exists in the map. For
				// example, components whose groups name A, B and A give two processors: A with two
				// component states and B with one. A group with no processor name, or a name the
				// factory cannot create, aborts the whole build.
				Iterator<?> components = process.createComponentsIterator();
				while (components.hasNext())
				{
					final StagingProcessComponent component = (StagingProcessComponent)components.next();
					final StagingGroup group = component.getStagingGroup();
	
					final String processorName = group.getStagingProcessor();
					if (processorName == null)
					{
						throw new InitializationException("No staging processor configured for staging group " + group.getName());
					}
	
					// create a processor if it's not yet created (different component of the same processor type)
					BasicStagingProcessor processor = findStagingProcessor(map.keySet(), processorName);
					if (processor == null)
					{
						// create processor instance
						processor = factory.createStagingProcessor(processorName);
						if (processor == null)
						{
							throw new InitializationException("Can not find a staging processor with name " + processorName);
						}
						map.put(processor, new ArrayList<StagingProcessComponent>());
					}

					// add a component to the corresponding list and initialize components state
					map.get(processor).add(new StagingProcessComponentState(component, processState));
				}
				
				
				
				// In every mode except "Init", the type-definition processor is added only if it
				// reports it is required, and then the update flag is set too. A failure here is
				// printed and logged but does not abort, so the map comes back without that
				// processor.
				if (!stagingProcessMode.equals("Init"))
				{
					// synchronize Object type definition to target domain
					try
					{
						TypeDefinitionUpdateProcessor p = new TypeDefinitionUpdateProcessor(process);
						if (p.isRequired())
						{
							p.setName(TypeDefinitionUpdateProcessor.name);
							map.put(p, new ArrayList<StagingProcessComponent>());
							setTypeDefinitionUpdateRequired(true);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "Unable to synchronize Object Type Definitions: " + ex.getMessage());
					}
	
				}
			}
			
			return map;
		}
		catch(Exception ex)
		{
			// Every failure above, including the InitializationExceptions raised inside, is
			// wrapped once more under the code "core.Exception".
			throw new InitializationException("core.Exception", ex);
		}
	}
	
	/**
	 * This is a linear search by exact name match that returns the first hit or null. It calls
	 * getName on each key, so every processor in the set needs a non-null name.
	 */
	private BasicStagingProcessor findStagingProcessor(Set<BasicStagingProcessor> processors, String processorName)
	{
		for(BasicStagingProcessor processor : processors)
		{
			if (processor.getName().equals(processorName))
			{
				return processor;
			}
		}
		
		return null;
	}

	private StagingProcessMgr getStagingProcessMgr()
	{
		return (StagingProcessMgr)NamingMgr.getInstance().lookupManager(StagingProcessMgr.REGISTRY_NAME);
	}

	/**
	 * Trial-serializes the object into a throwaway in-memory stream. Any IOException, such as
	 * NotSerializableException from anywhere in the object graph, closes the stream, logs the
	 * object's class and returns false.
	 */
	private boolean isSerializable(Object obj)
	{
		ObjectOutputStream out = null;
		
		try
		{
			out = new ObjectOutputStream(new ByteArrayOutputStream());
			out.writeObject(obj);
			out.close();
		}
		catch(IOException ex)
		{
			try
			{
				if(out != null)
				{
					out.close();
				}
			}
			catch(IOException e2){}

			// obj is non-null here, because writing a null reference cannot fail.
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "Object " + obj.getClass().getName() + " is not serializable!.");
			return false;
		}

		return true;
	}
}
