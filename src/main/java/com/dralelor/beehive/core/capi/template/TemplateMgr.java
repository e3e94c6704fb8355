package com.dralelor.beehive.core.capi.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.internal.template.TemplateExecutionConfig;

import javax.servlet.ServletException;

/**
 *
 * The TemplateMgr validates, executes, reloads and compiles templates, which are
 * referenced by a {@link TemplateIdentifier}.
 *
 */
public interface TemplateMgr
{

	/**
	 * The name under which this manager is registered in the naming service.
	 */
	public static final String REGISTRY_NAME = "TemplateMgr";

	/**
	 * Default size of output buffer during template execution
	 */
	public static final int DEFAULT_TEMPLATE_BUFFERSIZE = 16384;

	/**
	 * Template source extension
	 */
	public static final String TEMPLATE_EXTENSION = ".isml";

	/**
	 * Template page file extension
	 */
	public static final String TEMPLATE_PAGECOMPILE_EXTENSION = ".jsp";

	/** 
	 * Template Java source file extension 
	 */
	public static final String TEMPLATE_JAVA_EXTENSION = ".java";

	/** 
	 * Template class file extension 
	 */
	public static final String TEMPLATE_CLASS_EXTENSION = ".class";

	/**
	 * Subdir for default templates
	 */
	public static final String TEMPLATE_DEFAULT_DIRECTORY = "default";

	/**
	 * Returns true if the ID exists
	 * 
	 * @param identifier
	 * @return true if the provided ID is good
	 */
	boolean validateTemplateIdentifier(TemplateIdentifier identifier) throws SystemException;

	/**
	 * Execute the template represented by the identifier
	 * 
	 * @param identifier
	 * @param request the servlet request for this resource
	 * @param response the servlet response for this resource
	 * @param config
	 * @throws ServletException if an exception occurs during execution
	 */
	public void executeTemplate(final TemplateIdentifier identifier, final ServletRequest request,
			final ServletResponse response, final TemplateExecutionConfig config)
			throws ServletException;

	/**
	 * Reload all of the templates.
	 */
	void reloadTemplates();

	/**
	 * Reloads the templates of the provided domain.
	 * 
	 * @param domain
	 */
	void reloadTemplates(Domain domain) throws SystemException;

	/**
	 * Reloads the templates of the provided cartridge.
	 * 
	 * @param cartridgeName the name of a cartridge
	 */
	void reloadTemplates(String cartridgeName) throws SystemException;

	/**
	 * Reloads the provided template.
	 * 
	 * @param identifier
	 */
	void reloadTemplate(TemplateIdentifier identifier) throws SystemException;

	/**
	 * Compiles all templates for all cartridges.
	 */
	void compileAllTemplates() throws SystemException;

	/**
	 * Compiles all templates in the given cartridge.
	 */
	void compileAllTemplates(Cartridge cartridge) throws SystemException;

}
