package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.internal.common.CoreManagerImpl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.environment.TomcatDummyHelper;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.template.isml.ISMLCompilerProperties;
import com.dralelor.core.trace.TraceAttributes;
import com.dralelor.core.trace.TraceType;
import com.dralelor.core.trace.impl.TraceController;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implement the TemplateMgr (Template management interface).
 */
public class TemplateMgrImpl extends CoreManagerImpl implements TemplateMgr
{
	/** Pipelines that are allowed to use system templates within custom sites */
	private static final String[] ALLOWED_PIPELINES = new String[] { "Error", "ShowSiteDisabledStatus", "__Analytics" };

	/** The instance of the template manager implementation */
	private static final TemplateMgr instance = new TemplateMgrImpl();
	
	/** Monitor that guards the lookup and creation of JSP files */
	private static final Object monitor = new Object();

	/**
	 * The cache (Map). Each template belongs to a Domain. Each domain has a TemplateCache. The TemplateCache itself is a concurrent map, that contains all TemplateCacheEntries that belong to the Domain.
	 * 
	 * The cache maps the domain names to a domain specific cache. Each domain specific cache is entered with the template key string, and its TemplateCacheEntry as the value.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, TemplateCacheEntry>> templates = new ConcurrentHashMap<String, ConcurrentHashMap<String, TemplateCacheEntry>>(101);


	/**
	 * The missing templates map. This map contains map entries bound to Domains, where the key is the domain name, and the value is a List which contains template keys, which aren't found.
	 */
	private final Map<String, List<String>> missingTemplates = Collections.synchronizedMap(new HashMap<String, List<String>>());
	
	/** If template source checking is enabled */
	private boolean checkTemplateSource = false;

	/** If template system source checking is enabled */
	private boolean checkTemplateSystemSource = false;

	/** In case of checkTemplateSource = disabled, this field is ignored */
	private int checkFullSourceInterval = 0;

	/** In case of checkTemplateSource = disabled, this field is ignored */
	private int checkModifySourceInterval = 4;

	/** The servlet context, in which the standard app is available - all system templates are executed here */
	private ServletContext stdServletContext = null;

	/** The servlet context, in which the custom app is available */
	private ServletContext customServletContext = null;

	/** The ISML template precompiler */
	TemplatePrecompileUtils precompUtils = null;

	/** The .properties file manager */
	private TemplateResourceBundleMgr bundleMgr = null;

	/** File filter for template files */
	private final FileFilter ismlFilter = new FileFilter()
	{
		/**
		 * Tests whether or not the specified abstract pathname should be included in a pathname list.
		 * 
		 * @param file
		 *            The abstract pathname to be tested
		 * @return <code>true</code> if and only if <code>file</code>
		 * should be included
		 */
		@Override
		public boolean accept(File file)
		{
			return file.isDirectory() || file.getName().toLowerCase().endsWith(".isml");
		}
	};

	private final FileFilter directoryFilter = new FileFilter()
	{
		/**
		 * Tests whether or not the specified abstract pathname should be included in a pathname list.
		 * 
		 * @param file
		 *            The abstract pathname to be tested
		 * @return <code>true</code>, if the file is a directory
		 */
		@Override
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	};

	/**
	 * Hidden constructor for the singleton
	 */
	private TemplateMgrImpl()
	{
		ServerEnvironment env = ServerEnvironment.getInstance();

		// remember the properties for template caching
		checkTemplateSource = Boolean.valueOf(env.getProperty("dralelor.template.CheckSource", "false"));
		checkTemplateSystemSource = Boolean.valueOf(env.getProperty("dralelor.template.CheckSystemSource", "false"));
		checkFullSourceInterval = Integer.valueOf(env.getProperty("dralelor.template.CheckFullSourceInterval", "30").trim());
		checkModifySourceInterval = Integer.valueOf(env.getProperty("dralelor.template.CheckModifySourceInterval", "4").trim());

		// output the debug info.
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template Source checking " + (checkTemplateSource ? "enabled" : "disabled"));
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template Source System checking " + (checkTemplateSystemSource ? "enabled" : "disabled"));
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template Source check interval " + checkFullSourceInterval + " seconds.");
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template Source check interval " + checkModifySourceInterval + " seconds.");

		// the servlet contexts for system and custom templates
		stdServletContext = env.getStandardServletContext();
		customServletContext = env.getCustomServletContext();

		precompUtils = new TemplatePrecompileUtils(new ServerUtilLoggerImpl(), this::findIncludedTemplateSource);

		// set up the compiler's "POSTDataCorrection" and POST data encoding settings.
		// The default is that POST encoding correction is disabled.
		ISMLCompilerProperties compilerProps = ISMLCompilerProperties.getInstance();
		compilerProps.setEncodingEnabled(env.getProperty("dralelor.client.POSTDataCorrection", "false"));
		compilerProps.setEncodingCharset(env.getProperty("dralelor.client.POSTDataEncoding", "UTF-8"));

		// init the resource bundle manager
		bundleMgr = new TemplateResourceBundleMgr(checkTemplateSource, checkTemplateSystemSource, checkModifySourceInterval);
	}

	/**
	 * Returns the singleton instance of the template manager.
	 * 
	 * @return the singleton instance of the template manager.
	 */
	public static TemplateMgr getInstance()
	{
		return instance;
	}

	/**
	 * The TemplateResourceBundleMgr instance of this manager.
	 * @return The TemplateResourceBundleMgr instance.
	 */
	public TemplateResourceBundleMgr getResourceBundleMgr()
	{
		return bundleMgr;
	}
	
	/**
	 * The TemplateResourceBundleMgr instance of this manager (to set custom mgr).
	 */
	public void setResourceBundleMgr(TemplateResourceBundleMgr bundleMgr)
	{
		this.bundleMgr = bundleMgr;
	}

	/**
	 * Provide hook for post initialization activities.
	 */
	@Override
	public void onReadyHook()
	{
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "TemplateMgr onSFSReady starts.");

		// compile all templates in all cartridges if requested
		boolean compileAll = Boolean.valueOf(ServerEnvironment.getInstance().getProperty("dralelor.template.CompileOnStartup", "false"));
		if (compileAll)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "TemplateMgr: Start compiling all templates.");
			try
			{
				compileAllTemplates();
			}
			catch (SystemException ex)
			{
				Logger.logError("core", this, "core.Exception", ex);
			}
		}

		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "TemplateMgr onSFSReady ends.");
	}

	/**
	 * Executes the requested template in the sites context.
	 * 
	 * @param aTemplateID
	 *            The template identifier, that describes what template needs to be executed (name), from which site (domain), from what cartridge (template source, cartridge name) and the context language (language).
	 * @param aRequest
	 *            The servlet request.
	 * @param aResponse
	 *            The servlet response.
	 * @param config
	 * 			  The TemplateExecutionConfig
	 * @throws ServletException
	 *             if this template is not found.
	 */
	@Override
	public void executeTemplate(TemplateIdentifier aTemplateID, ServletRequest aRequest, ServletResponse aResponse, TemplateExecutionConfig config) throws ServletException
	{
		boolean ret = false;
		String jspUri = "";

		// the config has to be set in the request before determineServlet, so a not null TemplateExecutionConfig object is available
		if(config == null) {
			// The config is stored in the request before determineServlet so code reached from
			// there always finds a non-null TemplateExecutionConfig.
			config = new TemplateExecutionConfig();
			aRequest.setAttribute("com.dralelor.beehive.core.internal.template.TemplateExecutionConfig", config);
		}
		else{
			aRequest.setAttribute("com.dralelor.beehive.core.internal.template.TemplateExecutionConfig", config);
		}
		
		config.setTemplateIdentifier(aTemplateID);
		
		// first, determine the servlet
		ret = determineServlet(aTemplateID);
		if (!ret)
		{
			Logger.logError("core", this, "ISH-CORE-1081", aTemplateID.getTemplateName());
			throw new ServletAbortException("Requested template '" + aTemplateID.getTemplateName() + "' not found!");
		}

		// test and __SYSTEM__ templates are excluded from the access check
		if (!aTemplateID.getShortTemplateName().toLowerCase().startsWith("test") && !aTemplateID.getShortTemplateName().startsWith("__SYSTEM__")) 
		{
			// check if we have a custom site and a system template which is allowed
			Domain domain = aTemplateID.getDomain();
			if (domain != null && domain.isCustomSite()) 
			{
				if (config.isSystemTemplate()) 
				{
					// check if allowed pipeline
					Pipeline pipeline = Pipeline.getCurrent();
					// A system template in a custom site is rejected unless a current pipeline
					// exists and is in ALLOWED_PIPELINES, compared case-insensitively.
					if (pipeline == null || !isAllowed(pipeline)) 
					{
						// not allowed
						if(APIViolationLogger.isEnabled()) 
						{
							APIViolationLogger.logTemplateViolation(aTemplateID.getTemplateName(), "System template used directly or indirectly in custom site", domain.getDomainName());
						}
						throw new TemplateAccessException("System template " + aTemplateID.getTemplateName() + " used directly or indirectly in custom site " + domain.getDomainName());
					}
				}
			}
		}
		
		// get the dispatcher
		jspUri = aTemplateID.getJspSubPath() + ".jsp";

		RequestDispatcher rd = null;
		if (aTemplateID.isSystem())
		{
			rd = stdServletContext.getRequestDispatcher(jspUri);
		}
		else
		{
			rd = customServletContext.getRequestDispatcher(jspUri);
		}

		// now dispatch the JSP and catch the exceptions to re-throw them with the root cause
		Object currentDict = aRequest.getAttribute("pdict");
		
		// check if tracing, then we want to create a child trace
		boolean isTracing = TraceController.controller != null && TraceController.controller.isTracing();

		try
		{
			// Map the pdict in the servlet request back to JSP
			if (config.getPipelineDictionary() != null)
			{
				aRequest.setAttribute("pdict", config.getPipelineDictionary().getJSPPipelineDictionary());
			}
			// start a trace frame for the template
			if (isTracing)
			{
				TraceAttributes.frameStart(TraceType.RESOURCE, "template '" + aTemplateID.getTemplateSource()+":"+aTemplateID.getTemplateName() + "'");
			}
			// A request without a client (job, mail) has no method; the host's JSPs serve only GET, POST and HEAD,
			// so it is included as the host's dummy request is, as a GET.
			rd.include(aRequest.isHTTPRequest() ? aRequest : new HttpServletRequestWrapper(aRequest)
			{
				@Override
				public String getMethod()
				{
					return "GET";
				}
			}, aResponse);
		}
		catch (Throwable t)
		{
			// Only an uncommitted response can still have its buffer cleared; clearing avoids
			// flushing partial template output.
			if (!aResponse.isCommitted())
			{
				// Use the clear method to avoid flush
				aResponse.clearBuffer();
			}

			Throwable cause = t;
			
			// unpack servlet exception to show the root cause in the error message
			if (cause instanceof ServletException)
			{
				// unwrap this servlet exception
				cause = ((ServletException)cause).getRootCause();
					
				// if there is no root cause, use the original exception
				if ( cause == null )
					cause = t;
			}
			
			// log detailed error
			Logger.logError("core", this, "ISH-CORE-1084", new Object[] { aTemplateID, cause.getMessage() });

			ServletAbortException e = null;
			// An existing ServletAbortException is rethrown as is so its message is not wrapped
			// twice by nested template includes.
			if ( cause instanceof ServletAbortException )
				e = (ServletAbortException)cause;
			else
				e = new ServletAbortException("Template dispatch error, template: " + aTemplateID + ", root cause: " + cause.getMessage(), cause);
				
			throw e;
		}
		finally
		{
			// Restored even on failure so the including template sees its own pipeline dictionary
			// again.
			aRequest.setAttribute("pdict", currentDict);
			if (isTracing)
			{
				// end the trace frame of the template
				TraceAttributes.frameEnd();
			}
		}
	}

	/**
	 * Checks whether the given pipeline may use system templates in a custom site.
	 */
	private boolean isAllowed(Pipeline pipeline)
	{
		String pipelineName = pipeline.getName();
		boolean is = false;
		for (String name : ALLOWED_PIPELINES)
		{
			if (pipelineName.equalsIgnoreCase(name))
			{
				is = true;
				break;
			}
		}
		return is;
	}

	/**
	 * Performs the reload of templates on all sites. As a result all cached template data and missing template information will be cleared and the resource bundles are reloaded.
	 */
	@Override
	public void reloadTemplates()
	{
		Logger.logDebug("core", this, "core.TemplateMgr_ReloadAllTemplates");

		// cleanup the templates map
		this.templates.clear();

		// cleanup the missing templates map
		this.missingTemplates.clear();

		// also reload resource bundles
		bundleMgr.reloadResourceBundles();
	}

	/**
	 * Performs the reload of templates on the given site. As a result all cached template data of this site will be cleared.
	 * 
	 * @param site
	 *            site for which templates are reloaded
	 */
	@Override
	public void reloadTemplates(Domain site) throws SystemException
	{
		reloadTemplates(site.getDomainName());
	}

	/**
	 * Performs the reload of templates on the given site. As a result all cached template data of this site will be cleared.
	 * 
	 * @param siteName
	 *            name of site for which templates are reloaded
	 */
	@Override
	public void reloadTemplates(String siteName) throws SystemException
	{
		Logger.logDebug("core", this, "core.TemplateMgr_ReloadTemplatesForSite", siteName);

		// check if site exists, if yes remove it from the templates map
		templates.remove(siteName);

		// remove for missing templates
		missingTemplates.remove(siteName);
	}

	/**
	 * Will invalidate a loaded single template.
	 * 
	 * @param identifier
	 *            The template identifier, which attached to the site, language etc.
	 */
	@Override
	public void reloadTemplate(TemplateIdentifier identifier) throws SystemException
	{
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Reloading single template " + identifier.toString());

		Domain domain = identifier.getDomain();
		if (domain != null)
		{
			String domainName = domain.getDomainName();
			ConcurrentHashMap<String, TemplateCacheEntry> templateCache = this.templates.get(domainName);
			if (templateCache != null)
				templateCache.remove(identifier.getTemplateKey());
		}
	}

	/**
	 * Validate an template identifier by trying to find the associated template path and determine the servlet this template belongs to. This can be used to evaluate if a template exists without having to actually execute the template.
	 * 
	 * @param aTemplateIdentifier
	 *            The template identifier.
	 * @throws SystemException
	 * @return true, if the template exists. Otherwise false.
	 */
	@Override
	public boolean validateTemplateIdentifier(TemplateIdentifier aTemplateIdentifier) throws SystemException
	{
		try
		{
			// first, determine the servlet
			boolean ret = determineServlet(aTemplateIdentifier);
			if (!ret)
			{
				return false;
			}

			return true;
		}
		catch (ServletException ex)
		{
			// only logged on debug level, the template is reported as not existing
			Logger.log(LogScope.DEBUG, "core", this, "core.Exception", ex);

			return false;
		}
	}

	/**
	 * Force a compilation of all ISML templates to JSP format. This includes the compilation from ISML => JSP and from JSP to Java/Class. Note: this causes a significant increase in startup time.
	 */
	@Override
	public void compileAllTemplates() throws SystemException
	{
		TemplateIdentifier tid = new TemplateIdentifier(null);

		// this method compiles all templates for all sites
		tid.setDomain(getDomainMgr().getRootSite());

		// compile all templates in the directories of each cartridge separately
		for (Cartridge cartridge : getCartridgeMgr().getCartridges())
		{
			tid.setTemplateSource(cartridge.getName());
			compileAllTemplatesInDirectory(FileUtils.getCartridgeTemplateDirectory(cartridge.getName()), tid);
		}
	}

	/**
	 * Force a compilation of all ISML templates in the templates directory of the given cartridge to JSP format. This includes the compilation from ISML => JSP and from JSP to Java/Class. Note: this causes a significant increase in startup time.
	 * 
	 * @param cartridge
	 *            The cartridge of which the templates need to be compiled.
	 */
	@Override
	public void compileAllTemplates(Cartridge cartridge) throws SystemException
	{
		TemplateIdentifier tid = new TemplateIdentifier(null);

		// this method compiles all templates for all sites
		tid.setDomain(getDomainMgr().getRootSite());

		// compile all templates in the template directory of the cartridge
		tid.setTemplateSource(cartridge.getName());
		compileAllTemplatesInDirectory(FileUtils.getCartridgeTemplateDirectory(cartridge.getName()), tid);
	}

	/******************************************************************************************************************************************************************************
	 * Protected / internal logic helper methods
	 *******************************************************************************************************************************************************************************/

	/**
	 * Determine the template, that can execute the template name given in the template identifier, and updates the template identifier with the location where it was found. Uses and fills the template cache.
	 * 
	 * @param aTemplateIdentifier
	 *            The template identifier object.
	 * @return true, if the template was found, false if not.
	 */
	boolean determineServlet(TemplateIdentifier aTemplateIdentifier) throws ServletException
	{
		// Step 0: Check validity of template name
		String originalTemplateKey = "";
		ConcurrentHashMap<String, TemplateCacheEntry> templateCache = null;

		if (aTemplateIdentifier == null)
		{
			Logger.logError("core", this, "ISH-CORE-1087");
			return false;
		}

		// Fills in domain, template set and language before the key is built, so the cache key
		// always reflects these values; it may throw if no current request supplies them.
		writeFallbackSettings(aTemplateIdentifier);

		// step 1: look if we have the template in the template cache (speed up)
		if ((!checkTemplateSource) || (checkTemplateSource && checkFullSourceInterval > 0))
		{
			// The key is taken before findTemplate runs, because the search rewrites source and
			// language on the identifier; the result is then cached under this original key too,
			// so the next request with the same input hits the cache.
			originalTemplateKey = aTemplateIdentifier.getTemplateKey();
			String domainName = aTemplateIdentifier.getDomainName();
			templateCache = templates.get(domainName);
			if (templateCache == null)
			{
				templateCache = new ConcurrentHashMap<String, TemplateCacheEntry>();
				templates.put(domainName, templateCache);
			}
			else
			{
				TemplateCacheEntry entry = templateCache.get(originalTemplateKey);
				if (entry != null)
				{
					long now = new Date().getTime();

					// 1: "checkTemplateSource" is not activated
					if (!checkTemplateSource)
					{
						// template cache is always valid
						copyTemplateIdentifierValues(entry.getTemplateIdentifier(), aTemplateIdentifier);

						// done!
						Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template '" + aTemplateIdentifier.getTemplateSource() + "' found in template cache.");
						return true;
					}

					// 2: "checkTemplateSource" and "checkFullSourceInterval" are activated
					// check if cache interval is not expired
					if ((entry.getLastFullCheckTime() + (checkFullSourceInterval * 1000)) > now)
					{
						// template cache still valid
						copyTemplateIdentifierValues(entry.getTemplateIdentifier(), aTemplateIdentifier);

						// do a modification check if interval is expired
						if ((entry.getLastModifyCheckTime() + (checkModifySourceInterval * 1000)) < now)
						{
							try
							{
								findOrCreateJSPfile(aTemplateIdentifier);
								entry.setLastModifyCheckTime(now);
							}
							catch (Exception ex)
							{
								// just silent
							}
						}
						return true;
					}
					else
					{
						// expired
						templateCache.remove(originalTemplateKey);
					}
				}
			}
		}

		// step 2: the template is not in the cache, let's search for the template now
		try
		{
			boolean ret = findTemplate(aTemplateIdentifier);
			if (!ret)
			{
				return false;
			}
			// cache the found template also under the original template key
			if ((!checkTemplateSource) || (checkTemplateSource && checkFullSourceInterval > 0))
			{
				// After the search the identifier holds the cartridge and language where the
				// template was found, so this key can differ from the original one.
				String newKey = aTemplateIdentifier.getTemplateKey();

				TemplateCacheEntry entry = templateCache.get(newKey);
				if (entry != null)
				{
					// if template cached update the cache entry for the original template key
					putCacheEntry(originalTemplateKey, aTemplateIdentifier, entry.getLastModified());
				}
				else
				{
					// if template not cached, take the lastModified from the JSP file
					putCacheEntry(originalTemplateKey, aTemplateIdentifier, 0);
				}
			}

			// done!
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Template '" + aTemplateIdentifier.getTemplateName() + "' found in '" + aTemplateIdentifier.getTemplateSource() + "'");
			return true;
		}
		catch (Throwable e)
		{
			Logger.logError("core", this, "core.Servlet_LoadError", new Object[] { e.getMessage(), aTemplateIdentifier });
			if (e instanceof ServletException)
			{
				throw (ServletException) e;
			}
			else
			{
				throw new ServletAbortException(e);
			}
		}
	}

	/**
	 * Checks if there is an already available JSP file for the given template identifier and updates the cache. If not this method will trigger the creation of the JSP file from the template source.
	 * 
	 * @return true, if a JSP file was found or created. false, if there is no template source.
	 */
	private boolean findOrCreateJSPfile(TemplateIdentifier templateIdentifier) throws Exception
	{

		File sourceFile = templateIdentifier.getTemplateSourceFile();
		boolean found = false;
		// synchronize on a static monitor to allow proper access to shared
		// resources
		synchronized (monitor)
		{
			try
			{
				found = lookupCachedTemplateEntry(templateIdentifier, sourceFile);
			} catch (Throwable t)
			{
				// A failed lookup is treated as not found, which forces a recompile of the
				// template.
				Logger.log(LogScope.DEBUG, "core", this, "core.Servlet_BadClassFile");
			}

			if (!found)
			{
				// we didn't find a .jsp file for this template, create one
				File jspFile = templateIdentifier.getJspFile();
				if (sourceFile.exists())
				{
					try
					{
						// Step 1.1: Create the output directory
						createOutputDirectory(jspFile.getParentFile());
						// Step 1.2: Compile template to JSP
						precompUtils.compileISML(templateIdentifier);

						// add the entry to our cache so we know it exists
						putCacheEntry(templateIdentifier.getTemplateKey(), templateIdentifier, jspFile.lastModified());
						found = true;
					}
					catch (Exception sx) {
						Logger.logError("core", this, "ISH-CORE-1474", new Object[] { templateIdentifier.toString(), sx });
						throw sx;
					}
				}			
				else
				{
					// there's no source file any more so we can't have a valid .jsp file
					if (jspFile.exists())
						jspFile.delete();
				}
			}
		}
		return found;

	}

	/**
	 * Performs a cache lookup for the provided template identifier. Returns true if a valid cache entry or an up to date JSP file is found and false if not.
	 */
	private boolean lookupCachedTemplateEntry(TemplateIdentifier templateIdentifier, File sourceFile) throws SystemException
	{
		// lookup the cache for the site, create it if needed
		String domainName = templateIdentifier.getDomainName();
		ConcurrentHashMap<String, TemplateCacheEntry> templateCache = templates.get(domainName);
		if (templateCache == null)
		{
			templateCache = new ConcurrentHashMap<String, TemplateCacheEntry>();
			templates.put(domainName, templateCache);
		}

		// the JSP file associated with this template
		File jspFile = templateIdentifier.getJspFile();
		boolean isSystem = templateIdentifier.isSystem();

		// a cached system template is always valid, unless system source checking is enabled
		TemplateCacheEntry entry = templateCache.get(templateIdentifier.getTemplateKey());
		// Cached system templates are accepted without touching the file system unless system
		// source checking is enabled.
		if (entry != null && isSystem && (!checkTemplateSystemSource))
		{
			return true;
		}

		// is there a valid jsp and source file and the date of the jsp is younger than the date of the source file
		long jspFileModified = jspFile.lastModified();
		// File.lastModified returns 0 for a missing file, so 0 doubles as the "JSP does not exist"
		// test.
		boolean jspFileExists = jspFileModified != 0;
		// The JSP counts as current only if it is at least as new as the source, e.g. JSP at 2000
		// and source at 1500 passes, source at 2500 fails, and no template whose declarations it took over changed.
		if (jspFileExists && sourceFile != null && sourceFile.exists() && ((jspFileModified >= sourceFile.lastModified())) && !isIncludeChanged(jspFile))
		{
			// cache entry exists and jsp is still valid
			if (entry != null && entry.getLastModified() >= jspFileModified)
			{
				// cache entry has newer date than jsp
				return true;
			}
			else
			{
				// we don't have a cache entry for the jsp file or it is older than the jsp file,
				// so update the cache entry with the date of the jsp file
				putCacheEntry(templateIdentifier.getTemplateKey(), templateIdentifier, jspFileModified);
				return true;
			}
		}
		else
		{
			// the template wasn't found or the jsp file is outdated
			return false;
		}
	}

	/**
	 * Tells whether a template that the template of the JSP file includes by name, and whose custom tag declarations
	 * it took over, has changed since the JSP file was written.
	 */
	private boolean isIncludeChanged(File jspFile)
	{
		try
		{
			return precompUtils.isIncludeChanged(jspFile);
		}
		catch (IOException e)
		{
			// an unreadable JSP file is compiled again
			return true;
		}
	}

	/**
	 * Returns the source file of a template that the given template includes by name: searched in the cartridge path of
	 * the template's domain for the template's language, its basic language and the default language, like
	 * {@link #findTemplate(TemplateIdentifier)}, without compiling it; null if there is none.
	 */
	private File findIncludedTemplateSource(TemplateIdentifier includer, String templateName)
	{
		TemplateIdentifier included = new TemplateIdentifier(includer.getDomain(), includer.getTemplateSetName(), templateName, null);
		for (String cartridgeName : getDomainMgr().getCartridgeNames(includer.getDomain()))
		{
			if (getCartridgeMgr().getCartridge(cartridgeName) == null)
			{
				continue;
			}
			included.setTemplateSource(cartridgeName);
			for (String languageID : getLanguageKeys(includer.getLanguage()))
			{
				included.setLanguage(languageID);
				File source = included.getTemplateSourceFile();
				if (source != null && source.isFile())
				{
					return source;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a new TemplateCacheEntry for the given TemplateIdentifier using the cache key. Internally it updates either the existing one or puts a new one into the cache.
	 */
	private void putCacheEntry(String templateKey, TemplateIdentifier templateIdentifier, long jspLastModified)
	{
		String domainName = templateIdentifier.getDomain().getDomainName();
		ConcurrentHashMap<String, TemplateCacheEntry> templateCache = templates.get(domainName);
		
		// A 0 argument means "unknown": the JSP file's own timestamp is used instead.
		long lastmodified = jspLastModified != 0 ? jspLastModified : templateIdentifier.getJspFile().lastModified();
		
		if (templateCache == null)
		{
			templateCache = new ConcurrentHashMap<String, TemplateCacheEntry>();
			templates.put(domainName, templateCache);
		}

		TemplateCacheEntry entry = templateCache.get(templateKey);
		if (entry != null)
		{
			entry.setTemplateIdentifier(templateIdentifier);
			entry.setLastModified(lastmodified);
		}
		else
		{
			entry = new TemplateCacheEntry(templateIdentifier, lastmodified);
		}

		templateCache.put(templateKey, entry);
	}

	/**
	 * Writes the fallback settings. The fallback settings are applied to the template identifier metadata for the search loop. If required, they will try to populate all missing fields from the current request. Throws a
	 * ServletException if the fields can't be populated. The TemplateIdentifier is changed, so you may want to create a clone before the next call in the calling method.
	 */
	private void writeFallbackSettings(TemplateIdentifier aTemplateIdentifier) throws SystemException, ServletException
	{
		String domainName = null;

		// Step 0: Check validity of template name
		if (aTemplateIdentifier == null)
		{
			throw new ServletAbortException("No template identifier provided");
		}

		String templateName = aTemplateIdentifier.getTemplateName();
		if (templateName == null)
		{
			throw new ServletAbortException("No template name provided");
		}

		// if there is no domain in the template identifier, take the domain of the current request
		Domain aDomain = aTemplateIdentifier.getDomain();
		if (aDomain == null)
		{
			Request request = Request.getCurrent();
			if (request == null)
			{
				throw new ServletAbortException("Attempt to process template with no current request");
			}

			domainName = (String) request.getObject("DomainName");
			if (domainName == null)
			{
				throw new ServletAbortException("Current request specifies no domain name");
			}

			// update the domain
			aDomain = getDomainMgr().getDomainByName(domainName);
			if (aDomain == null)
			{
				Logger.logError("core", this, "core.TemplateMgr_DomainError", aTemplateIdentifier.getTemplateName());
				throw new ServletAbortException("Current request specifies domain name '" + domainName + "' for which a domain does not exist");
			}

			// apply the domain to the identifier object
			aTemplateIdentifier.setDomain(aDomain);
		}

		// if data does not specify the template set, then use "web"
		String templateSetName = aTemplateIdentifier.getTemplateSetName();
		if (templateSetName == null || templateSetName.length() == 0)
		{
			// the default template set name is "web"
			aTemplateIdentifier.setTemplateSetName("web");
		}

		// if data does not specifies context language, get it from the request
		String language = aTemplateIdentifier.getLanguage();
		if (language == null || language.length() == 0)
		{
			// default for the context language is the language of the request
			Request request = Request.getCurrent();
			if (request == null)
			{
				throw new ServletAbortException("Attempt to process template with no current request");
			}

			// get's the requested locale for the request
			language = request.getLocale().getLocaleID();

			// apply the language to the identifier
			aTemplateIdentifier.setLanguage(language);
		}
	}

	/**
	 * Searches for the template in the cartridge path of the domain of the template identifier. If the template can be found, a true is returned and the template identifier contains the template source of the cartridge, where the template was found.
	 * For each cartridge in the cartridge path, the template is searched for the top context language (e.g. de_DE), then for the basic context language (de) and then for the default language.
	 */
	private boolean findTemplate(TemplateIdentifier aTemplateIdentifier) throws Exception
	{
		// set the switch "recordingSearchPaths"
		aTemplateIdentifier.setRecordingSearchPaths(true);

		List<String> languageKeys = getLanguageKeys(aTemplateIdentifier.getLanguage());

		// loop over all cartridge in the search path
		for (String cartridgeName : getDomainMgr().getCartridgeNames(aTemplateIdentifier.getDomain()))
		{
			Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);
			if (cartridge == null)
			{
				continue;
			}
			aTemplateIdentifier.setTemplateSource(cartridgeName);
			// loop over all language keys
			for (String languageID : languageKeys)
			{
				aTemplateIdentifier.setLanguage(languageID);
				// lookup the template cache or create the JSP
				if (lookupTemplateOrCreateJSP(aTemplateIdentifier))
				{
					return true;
				}
			}
		}

		// we didn't find it, dump the search results to the log
		debugTemplateSearch(aTemplateIdentifier);

		// not template found, return false.
		return false;
	}

	/**
	 * Returns the languages a template is searched for: the given (top) language, its basic language and the default
	 * language, each once.
	 */
	private List<String> getLanguageKeys(String originalLanguageID)
	{
		// determine the top, basic and default language, sometimes baseLanguage = topLanguage or default
		List<String> languageKeys = new ArrayList<>();
		// add top language
		if (originalLanguageID != null)
		{
			languageKeys.add(originalLanguageID);
		}
		// add basic language
		LocaleInformation locale = getLocaleMgr().getLocaleByID(originalLanguageID);
		if (locale != null)
		{
			String languageLookupKey = locale.getLocaleLanguageID();
			if (!languageKeys.contains(languageLookupKey))
			{
				languageKeys.add(languageLookupKey);
			}
		}
		// add default language
		LocaleInformation defaultLocale = getLocaleMgr().getDefaultLocale();
		String defaultLocaleID = defaultLocale.getLocaleID();
		if (!languageKeys.contains(defaultLocaleID))
		{
			languageKeys.add(defaultLocaleID);
		}
		return languageKeys;
	}

	/*
	 * Writes the recorded template search paths to the debug log.
	 */
	public void debugTemplateSearch(TemplateIdentifier aTemplateIdentifier) throws SystemException
	{
		if (Logger.isLogScopeEnabled(LogScope.DEBUG))
		{
			StringBuilder buff = new StringBuilder(256);
			int i = 1;

			buff.append("The template '").append(aTemplateIdentifier.getTemplateName());
			buff.append("' could not be loaded for domain '").append(aTemplateIdentifier.getDomainName());
			buff.append("' - with search path:");
			for (String searchPath : aTemplateIdentifier.createSearchPathsIterator())
			{
				buff.append("\n      [").append(i++).append("] ").append(searchPath);	
			}
			
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", buff.toString());
		}
	}

	/**
	 * Looks up the template from the cache or directory for the provided template identifier. If it can't be found in the cache or directory, then the JSP code will be generated out of the ISML code.
	 */
	private boolean lookupTemplateOrCreateJSP(TemplateIdentifier aTemplateIdentifier) throws Exception
	{
		String domainName = aTemplateIdentifier.getDomainName();
		ConcurrentHashMap<String, TemplateCacheEntry> templateCache = templates.get(domainName);
		if (templateCache == null)
		{
			templateCache = new ConcurrentHashMap<String, TemplateCacheEntry>();
			templates.put(domainName, templateCache);
		}

		String templateKey = aTemplateIdentifier.getTemplateKey();
		TemplateCacheEntry entry = null;
		// With source checking on, the cache and the missing list are bypassed here so file
		// changes are always seen.
		if (!checkTemplateSource)
		{
			entry = templateCache.get(templateKey);
		}

		if (entry == null)
		{
			// check if we have already searched for this template before
			if (!checkTemplateSource)
			{
				// Negative caching: a key recorded as missing is not searched again until
				// reloadTemplates clears the list.
				List<String> missing = missingTemplates.get(domainName);
				if (missing != null && missing.contains(templateKey))
					return false;
			}

			// we don't have a cache entry, so look in the file system
			// lookup and create if necessary
			boolean ret = findOrCreateJSPfile(aTemplateIdentifier);
			if (ret)
			{
				return true;

			}
			else
			{
				// we have not found it on the location we searched
				// store the missing template in the missing template map so we
				// won't have to search again for performance, if checkTemplateSource is disabled
				if (!checkTemplateSource)
				{
					List<String> missing = missingTemplates.get(domainName);
					if (missing == null)
						missing = Collections.synchronizedList(new ArrayList<String>());
					missing.add(templateKey);
					// The list is put back each time so a newly created list is registered for the
					// domain.
					missingTemplates.put(domainName, missing);
				}
			}
		}
		else
			return true;
		return false;
	}

	private boolean createOutputDirectory(File dir)
	{
		boolean is = true;
		if (!dir.exists())
			is = dir.mkdirs();
		return is;
	}

	/**
	 * Precompiles all templates from the given cartridge template directory <code>dirName</code>.
	 * 
	 * @param dirName
	 *            The template directory of the cartridge.
	 */
	private void compileAllTemplatesInDirectory(String dirName, TemplateIdentifier templateID)
	{
		File[] langDirs = getAllLanguageDirs(dirName);
		if (langDirs != null)
		{
			// step 1: loop for each language dir
			for (int i = 0; i < langDirs.length; i++)
			{
				templateID.setLanguage(langDirs[i].getName());

				// Step 2: iterate over all isml-files
				List<String> ismlFiles = new ArrayList<String>();
				getAllTemplateFileNames(langDirs[i], null, ismlFiles);

				for (String name : ismlFiles)
				{
					templateID.setTemplateName(name);
					File jspFile = templateID.getJspFile();
					if (!createOutputDirectory(jspFile.getParentFile()))
					{
						Logger.logError("core", this, "ISH-CORE-1813", jspFile);
						continue;
					}

					try
					{
						// only compile if the source is newer than the result.
						File sourceFile = templateID.getTemplateSourceFile();
						// A JSP at least as new as its source (and the templates whose declarations
						// it took over) is skipped, so repeated compile runs only redo changed templates.
						if (jspFile.exists() && jspFile.lastModified() >= sourceFile.lastModified() && !precompUtils.isIncludeChanged(jspFile))
						{
							continue;
						}
						if (jspFile.exists())
						{
							if (jspFile.isFile())
							{
								jspFile.delete();
							}
						}
						// now try to create it
						if (jspFile.createNewFile())
						{
							precompUtils.compileISML(templateID);
							compileJSP(templateID);
						}
					}
					catch (Exception ex)
					{
						Logger.logError("core", this, "core.TemplateMgr_ProcessingError", templateID);
						Logger.logError("core", this, "ISH-CORE-1108", new Object[] { ex, templateID });
					}
				}
			}
		}
	}

	/**
	 * Compile a single JSP template
	 */
	private void compileJSP(TemplateIdentifier templateID)
	{
		// get the jsp dispatcher for the JSP
		String jspUri = templateID.getJspSubPath() + ".jsp";
		RequestDispatcher rd = stdServletContext.getRequestDispatcher(jspUri);

		try
		{
			// we need to produce a dummy response and a dummy request.
			HttpServletRequest dummyRequest = TomcatDummyHelper.createDummyRequest();
			HttpServletResponse dummyResponse = TomcatDummyHelper.createDummyResponse();

			// the JSP is compiled by executing it
			rd.include(dummyRequest, dummyResponse);
		}
		catch (ServletException svex)
		{
			Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1109", svex);
		}
		catch (IOException ioex)
		{
			Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1110", ioex);
		}
	}

	private File[] getAllLanguageDirs(String rootDir)
	{
		if (rootDir != null)
		{
			File root = new File(rootDir);
			// Each top-level subdirectory of the cartridge template directory is treated as a
			// language directory and its name as the language.
			return root.listFiles(directoryFilter);
		}
		else
		{
			return new File[0];
		}
	}

	private void getAllTemplateFileNames(File dir, String subDirPath, List<String> result)
	{
		File[] files = dir.listFiles(ismlFilter);
		// listFiles returns null if the path is not a readable directory.
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				String sd = null;
				if (subDirPath == null)
					sd = files[i].getName() + '/';
				else
					sd = subDirPath + files[i].getName() + '/';
				getAllTemplateFileNames(files[i], sd, result);
			}
			else
			{
				if (subDirPath == null)
					result.add(files[i].getName());
				else
					result.add(subDirPath + files[i].getName());
			}
		}
	}
	
	private DomainMgr getDomainMgr()
	{
		return (DomainMgr) NamingMgr.getInstance().lookupManager(DomainMgr.class.getSimpleName());
	}
	
	private CartridgeMgr getCartridgeMgr()
	{
		return (CartridgeMgr) NamingMgr.getInstance().lookupManager(CartridgeMgr.class.getSimpleName());
	}
	
	private LocaleMgr getLocaleMgr()
	{
		return (LocaleMgr) NamingMgr.getInstance().lookupManager(LocaleMgr.class.getSimpleName());
	}

	private void copyTemplateIdentifierValues(TemplateIdentifier sourceTID, TemplateIdentifier destinationTID)
	{
		// copy the template source, language and the template name to the destination template identifier
		destinationTID.setTemplateSource(sourceTID.getTemplateSource());
		// Source, language and name are copied from the cache entry so the caller's identifier
		// points at the resolved location, not its requested one.
		destinationTID.setLanguage(sourceTID.getLanguage());
		destinationTID.setTemplateName(sourceTID.getTemplateName());
	}
}
