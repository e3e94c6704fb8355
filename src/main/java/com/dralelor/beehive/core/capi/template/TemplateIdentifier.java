package com.dralelor.beehive.core.capi.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * The TemplateIdentifier is used to reference a template. A template is specified
 * with a name and a language. Optionally a domain, a template set name and the
 * template source (cartridge) can be provided.
 */
public class TemplateIdentifier
{

	/* Template identifier - these variables together initially identify templates. */
	private Domain domain;
	private String domainName;
	private String templateSetName;
	private String templateName; // template name without the template extension
	private String subDirName;
	private String shortTemplateName; // template name without subdir name
	private String localeId;

	private String templateSource;

	/* Cached key built from source, locale and template name */
	private String templateKey;

	/* Flag set to true when the templateKey is valid */
	private boolean isKeyValid = false;

	/* List of search paths */
	private List<String> searchPaths;

	// Cache the boolean calculation of if the cartridge is system
	private Boolean isSystemBoolean;

	private final CartridgeMgr cartridgeMgr;

	/**
	 * The default root directory for cartridges.  The JSP cartridges get compiled
	 * into.
	 */
	public static final String CARTRIDGE_DIR = "cartridges";

	/**
	 * Constant defining the JSP directory name prefix.
	 */
	public static final String JSP_DIR_PREFIX = "isml2jsp";

	/**
	 * Constructs an instance of this class initializing it with only a template name
	 */
	public TemplateIdentifier(String aTemplateName)
	{
		this(null, null, aTemplateName, null);
	}

	/**
	 * Constructs an instance of this class initializing it with the
	 * provided domain, the template set name, the template name and the locale ID.
	 * Any value can be null and the identifier can be modified later
	 * using the setXXX() methods.
	 * 
	 * @param domain
	 *            the domain instance that qualifies the template.
	 * @param templateSetName
	 *            name of the template set
	 * @param templateName
	 *            name of the template
	 * @param localeId
	 *            ID of the locale that qualifies the template
	 */
	public TemplateIdentifier(final Domain domain, final String templateSetName, final String templateName,
			final String localeId)
	{
		// Each setter also invalidates the cached key, so the order of these calls does not
		// matter; the manager lookup comes last and is independent of them.
		setDomain(domain);
		setTemplateSetName(templateSetName);
		setTemplateName(templateName);
		setLanguage(localeId);
		cartridgeMgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
	}

	/**
	 * Set the domain.
	 * <p>
	 * Please note: After using this setter method, never use {@link #getDomainName()} to get the domain name any longer.
	 * Use {@link #getDomain()} instead.
	 * 
	 * @param domain
	 */
	public void setDomain(final Domain domain)
	{
		this.domain = domain;
		this.isKeyValid = false;
		// The cached name is dropped so getDomainName re-reads it lazily from the new domain; with
		// a null domain it stays null.
		this.domainName = null;
		return;
	}

	/**
	 * Returns the domain
	 * 
	 * @return the domain or <code>null</code> in case no domain identifier has been set before.
	 */
	public Domain getDomain()
	{
		return this.domain;
	}

	/**
	 * Returns the name of the domain.
	 * Never use this method after a domain has been set with {@link #setDomain(Domain)}!
	 * Use {@link #getDomain()} instead.
	 * 
	 * @return the name of the domain
	 * @throws SystemException
	 *             in case the name of the domain cannot be read
	 */
	public String getDomainName() throws SystemException
	{
		// The name is read from the domain once and cached; later calls return the cached value
		// until setDomain clears it.
		if (this.domainName == null && domain != null)
		{
			this.domainName = domain.getDomainName();
		}
		return this.domainName;
	}

	/**
	 * Set the template set name.
	 * 
	 * @param templateSetName
	 *            the template set name.
	 */
	public void setTemplateSetName(final String templateSetName)
	{
		this.templateSetName = templateSetName;
		this.isKeyValid = false;
		return;
	}

	/**
	 * Returns the template set name part
	 * 
	 * @return the template set name part
	 */
	public String getTemplateSetName()
	{
		return this.templateSetName;
	}

	/**
	 * Set the template name. A trailing template extension is removed.
	 * 
	 * @param templateName
	 *            the template name, may contain a subdirectory separated by '/'.
	 */
	public void setTemplateName(final String templateName)
	{
		this.templateName = templateName;
		// Only one trailing extension is removed, e.g. "a/b.isml" becomes "a/b"; "a/b.isml.isml"
		// becomes "a/b.isml".
		if (this.templateName != null && this.templateName.endsWith(TemplateMgr.TEMPLATE_EXTENSION))
		{
			this.templateName = this.templateName.substring(0, (templateName.length() - TemplateMgr.TEMPLATE_EXTENSION.length()));
		}

		// invalidate key and subDirName
		this.isKeyValid = false;
		// Both derived parts are recomputed lazily from the new name on next access.
		this.subDirName = null;
		this.shortTemplateName = null;

		return;
	}

	/**
	 * Returns the template name part
	 * 
	 * @return the template name part
	 */
	public String getTemplateName()
	{
		return this.templateName;
	}

	/**
	 * Get the subdir part of the template name, i.e. the part before the last "/".
	 * If the template name doesn't contain a directory, the return value is an empty string.
	 * 
	 * @return the subdir part of the template name, or an empty string (if no template subdir is used).
	 */
	public String getSubDirName()
	{
		if (this.subDirName == null)
		{
			// calculate subdir
			int lastSlash = (this.templateName == null ? -1 : this.templateName.lastIndexOf('/'));
			if (lastSlash != -1)
			{
				// Only the last slash splits, e.g. "x/y/z" gives subdir "x/y"; a name without a
				// slash gives "".
				this.subDirName = this.templateName.substring(0, lastSlash);
			}
			else
			{
				this.subDirName = "";
			}
		}
		return this.subDirName;
	}

	/**
	 * Return the short name part of the template name. This method does the opposite
	 * as getSubDirName, it returns the part of the template name after the last "/".
	 * 
	 * 
	 * @return the name part of the template name
	 */
	public String getShortTemplateName()
	{
		if (this.shortTemplateName == null)
		{
			int lastSlash = (this.templateName == null ? -1 : this.templateName.lastIndexOf('/'));
			if (lastSlash != -1)
			{
				// For "x/y/z" this yields "z"; a name ending in "/" yields "". Without a slash the
				// whole name, possibly null, is returned.
				this.shortTemplateName = this.templateName.substring(lastSlash + 1, this.templateName.length());
			}
			else
			{
				this.shortTemplateName = this.templateName;
			}
		}
		return this.shortTemplateName;
	}

	/**
	 * Set the locale ID.
	 * 
	 * @param localeId
	 *            the locale ID
	 */
	public void setLanguage(final String localeId)
	{
		this.localeId = localeId;
		this.isKeyValid = false;
		return;
	}

	/**
	 * Returns the locale ID
	 * 
	 * @return the locale ID
	 */
	public String getLanguage()
	{
		return this.localeId;
	}

	/**
	 * Returns the source
	 * 
	 * @return the source
	 */
	public String getTemplateSource()
	{
		return templateSource;
	}

	/**
	 * Sets the source
	 * 
	 * @param value
	 */
	public void setTemplateSource(final String value)
	{
		this.templateSource = value;
		this.isKeyValid = false;
		// Whether a template is a system template depends on its source cartridge, so the cached
		// answer is cleared with the source.
		this.isSystemBoolean = null;
		return;
	}

	/**
	 * Returns the templateKey. Based on the properties the templateKey is created and cached.
	 * 
	 * @return the templateKey
	 */
	public String getTemplateKey()
	{
		// The key is rebuilt only after a setter has cleared the flag; null parts appear as
		// "null", e.g. "null/en/a/b".
		if (!this.isKeyValid)
		{
			StringBuilder buffer = new StringBuilder(128);
			buffer.append(this.templateSource);
			buffer.append('/');
			buffer.append(this.localeId);
			buffer.append('/');
			buffer.append(this.templateName);
			this.templateKey = buffer.toString();
			this.isKeyValid = true;
		}

		return templateKey;
	}

	/**
	 * Gets the source file in the template directory of the template source cartridge.
	 * The file is not checked for existence.
	 *
	 * @return the source file
	 */
	public File getTemplateSourceFile()
	{
		File sourceFile = null;

		String language = getLanguage();
		String templateName = getTemplateName();

		// resolve the file within the cartridge template directory
		sourceFile = getTemplateFile(FileUtils.getCartridgeTemplateDirectory(getTemplateSource()), templateName, language);

		return sourceFile;
	}

	/**
	 * Returns the module id of a template.
	 *
	 * Note, for this the source file has to be calculated
	 *
	 * @return the module id
	 */
	public String getTemplateModuleId()
	{
		// This resolves the source file first; a null source or template name makes the call fail
		// before any comparison.
		String templateFile = getTemplateSourceFile().toString();

		String cartridgeDir = FileUtils.getCartridgeMainDirectory(getTemplateSource());

		// The cartridge name is located from the end of its main directory path; everything before
		// it is the common root stripped from the file path.
		int root = cartridgeDir.lastIndexOf(getTemplateSource());

		// A result of 0 or -1 means no root prefix can be cut off, so null is returned; null is
		// also returned when the file lies outside that root.
		if (root > 0)
		{

			String sourceDir = cartridgeDir.substring(0, root);

			if (templateFile.startsWith(sourceDir))
			{
				return templateFile.substring(sourceDir.length());
			}
		}

		return null;
	}

	/**
	 * Returns the JSP source.
	 * 
	 * @return the JSP source.
	 */
	public String getJspSubPath()
	{
		// The JSP is in the this form:
		// isml2jsp/cartridges/<sourceName>/<localeID>/<templateName>

		String localeID = getLanguage();
		String templateName = getTemplateName();
		String sourceTypeName = this.getTemplateSource();

		StringBuilder jspFilePath = new StringBuilder(64);
		// Unlike getJspFile, this path always uses '/' and carries no root directory and no ".jsp"
		// extension.
		jspFilePath.append('/');
		jspFilePath.append(JSP_DIR_PREFIX);
		jspFilePath.append('/');
		jspFilePath.append(CARTRIDGE_DIR);
		jspFilePath.append('/');
		jspFilePath.append(sourceTypeName);
		jspFilePath.append('/');
		jspFilePath.append(localeID);
		jspFilePath.append('/');
		jspFilePath.append(templateName);

		return jspFilePath.toString();
	}

	/**
	 * Returns the JSP file.
	 * 
	 * @return the JSP file.
	 */
	public File getJspFile()
	{
		// The JSP is in the this form:
		// <root>/isml2jsp/cartridges/<sourceName>/<localeID>/<templateName>.jsp

		String localeID = getLanguage();
		String templateName = getTemplateName();
		String sourceTypeName = this.getTemplateSource();

		StringBuilder jspFilePath = new StringBuilder(64);
		// System templates resolve below the system root directory, all others below the custom
		// local data directory.
		if (isSystem())
		{
			// search system location
			jspFilePath.append(FileUtils.getDirectoryFromSystemAsString("ROOT_DIR_ENTITY"));
		}
		else
		{
			// search custom location
			jspFilePath.append(FileUtils.getDirectoryFromLocalDataAsString("CUSTOM_DIR_ENTITY"));
		}

		jspFilePath.append(File.separator);
		jspFilePath.append(JSP_DIR_PREFIX);
		jspFilePath.append(File.separator);
		jspFilePath.append(CARTRIDGE_DIR);
		jspFilePath.append(File.separator);
		jspFilePath.append(sourceTypeName);
		jspFilePath.append(File.separator);
		jspFilePath.append(localeID);
		jspFilePath.append(File.separator);
		jspFilePath.append(templateName);
		jspFilePath.append(TemplateMgr.TEMPLATE_PAGECOMPILE_EXTENSION);

		return new File(jspFilePath.toString());
	}

	/**
	 * Returns cartridge specified in <code>source</code>.
	 * 
	 * @return the cartridge specified in <code>source</code>
	 *         or <code>null</code> if it can't be found.
	 */
	public Cartridge getCartridge()
	{
		return cartridgeMgr.getCartridge(this.templateSource);
	}

	/**
	 * Sets/unsets search paths recording. 
	 * Setting this to <code>false</code> causes this class not to record any search paths encountered during template look-up.
	 * Setting this to <code>true</code> causes this class to record all search paths checked during template look-up.
	 * Using this method will cause the recorded search paths to be lost.
	 *
	 * @param bIsRecording
	 */
	public void setRecordingSearchPaths(final boolean bIsRecording)
	{
		// Switching recording on always starts a new empty list, discarding any paths recorded
		// before.
		this.searchPaths = bIsRecording ? new ArrayList<String>() : null;
	}

	/**
	 * Indicates whether search paths are recorded or not.
	 *
	 * @return <code>true</code> if search paths are recorded
	 */
	public boolean isRecordingSearchPaths()
	{
		return this.searchPaths != null;
	}

	/**
	 * Returns the recorded search paths, or a new empty list if recording is switched off.
	 *
	 * @return the recorded search paths
	 */
	public List<String> createSearchPathsIterator()
	{
		// When recording is off, callers get a fresh list each time, so adding to it records
		// nothing.
		return isRecordingSearchPaths() ? this.searchPaths : new ArrayList<String>();
	}

	/**
	 * Records the specified path.
	 * The path is added to the list of search paths. If null is passed 
	 * as path nothing is added. If recording is switched off, then nothing is
	 * done.
	 *
	 * @param path the path to add to the list of search paths.
	 */
	public void addSearchPath(final String path)
	{
		if (path != null)
		{
			if (isRecordingSearchPaths())
			{
				this.searchPaths.add(path);
			}
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder(64);

		buffer.append(this.templateSource);
		buffer.append('/');
		buffer.append(this.localeId);
		buffer.append('/');
		buffer.append(this.templateName);

		return buffer.toString();
	}

	/*
	* Private Methods
	*/

	private File getTemplateFile(final String rootPath, String templateName, final String language)
	{
		// assemble the filename
		if (templateName.endsWith(TemplateMgr.TEMPLATE_EXTENSION))
		{
			templateName = templateName.substring(0, (templateName.length() - TemplateMgr.TEMPLATE_EXTENSION.length()));
		}
		String extraDirName = null;
		int lastSlashIndex = templateName.lastIndexOf('/'); // use / as delimiter
		if (lastSlashIndex != -1)
		{
			// split between directory and template name
			extraDirName = templateName.substring(0, lastSlashIndex);
			templateName = templateName.substring(lastSlashIndex + 1, templateName.length());
			// replace all '/' with the platform specific separator
			extraDirName = extraDirName.replace('/', File.separatorChar);
		}

		StringBuilder stringBuffer = new StringBuilder(128);
		stringBuffer.append(rootPath).append(File.separatorChar);
		stringBuffer.append(language);
		if (extraDirName != null)
		{
			stringBuffer.append(File.separatorChar).append(extraDirName);
		}
		stringBuffer.append(File.separatorChar).append(templateName).append(TemplateMgr.TEMPLATE_EXTENSION);

		return new File(stringBuffer.toString());
	}

	/*
	 * Creates a clone of this instance
	 */
	@Override
	public Object clone()
	{
		// The constructor recomputes the normal state; the fields below then copy the cached
		// parts, so the copy keeps the same derived values.
		TemplateIdentifier clonedIdentifier = new TemplateIdentifier(getDomain(), getTemplateSetName(), getTemplateName(),
				getLanguage());
		// copy
		clonedIdentifier.domainName = this.domainName;
		clonedIdentifier.subDirName = this.subDirName;
		clonedIdentifier.shortTemplateName = this.shortTemplateName;
		clonedIdentifier.localeId = this.localeId;
		clonedIdentifier.templateSource = this.templateSource;
		// The cached key is copied together with its flag; if the flag is true the copy returns
		// its templateKey field instead of rebuilding it.
		clonedIdentifier.templateKey = this.templateKey;
		clonedIdentifier.isKeyValid = this.isKeyValid;
		// The list is shared, not copied, so paths recorded on the copy also appear on the
		// original.
		clonedIdentifier.searchPaths = this.searchPaths;
		return clonedIdentifier;
	}

	/**
	 * Decides whether the template belongs to a system location, caching the answer until the
	 * template source changes.
	 */
	public boolean isSystem()
	{
		if (this.isSystemBoolean == null)
		{
			Cartridge cartridge = getCartridge();
			if (cartridge != null)
			{
				// A system cartridge flagged to be treated as custom counts as non-system.
				isSystemBoolean = new Boolean(cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge());
			}
			else
			{
				// If cartridge not set then we need to find it the old hard way ...
				try
				{
					File srcFile = getTemplateSourceFile();
					// Without a known cartridge, any source file outside the shared data directory
					// counts as system.
					boolean bIsSystem = !srcFile.toString().startsWith(
							FileUtils.getDirectoryFromShareDataAsString("SHAREDATA_DIR_ENTITY"));
					isSystemBoolean = new Boolean(bIsSystem);
				}
				catch (Exception e)
				{
					Logger.log(LogScope.ERROR, "core", this, null,
							"Not able to find the source file.");
					// On failure false is returned but not cached, so the next call tries the
					// lookup again.
					return false;
				}
			}
		}
		return isSystemBoolean;
	}

}
