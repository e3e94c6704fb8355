/*
 * Wraps a bound menu-action object (JAXMenuAction) and exposes its id, type, localized texts,
 * pipeline target, parameters, sub-pipelines, menu path and flags. Nearly every getter and setter
 * reads or writes that object directly, so edits land in the bound tree. The three localized texts
 * are read through per-locale caches, which fill on the first lookup miss by scanning all entries;
 * the setters append a new entry and update the cache. The pipeline name and the start node share
 * one exec element that is created lazily. equals and hashCode both rest on the id, the menu path
 * and the system-extension flag given to the constructor.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourceConstants;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXExecPipeline;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameter;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameters;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXPipeline;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXPipelines;
import com.dralelor.component.foundation.internal.bmextensions.binding.MenuActionType;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAction implements MenuElement, PipelineAccessingElement {

	public static Permission ACCESS = new Permission(
			ResourceConstants.PermissionType.BUSINESSMGR, "ACCESS");
	/**
	 * Localized values cached per locale id; "x-default" entries are stored
	 * under "default".
	 */
	private final Map<String, String> nameCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	/**
	 * Short-description texts, keyed the same way as nameCache.
	 */
	private final Map<String, String> shortDescriptionCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	/**
	 * Description texts, keyed the same way as nameCache.
	 */
	private final Map<String, String> descriptionCache = Collections
			.synchronizedMap(new HashMap<String, String>());

	/**
	 * Creates the binding objects this class adds on demand: localized strings, the exec element,
	 * the parameter and pipeline containers, and the new binding built in clone.
	 */
	ObjectFactory objFactory = new ObjectFactory();

	/**
	 * The backing object, held without copying; all data except the caches and the system flag
	 * lives here, so changes made through this wrapper and through any other holder of the same
	 * object are mutually visible.
	 */
	private final JAXMenuAction jaxMenuAction;

	/**
	 * Fixed at construction, reported by isDWSystem, carried into clones and part of equals and
	 * hashCode.
	 */
	private final boolean systemExtension;

	public MenuAction( final JAXMenuAction jaxMenuAction, boolean systemExtention ) {
		this.jaxMenuAction = jaxMenuAction;
		this.systemExtension = systemExtention;
	}

	public String getId() {
		return jaxMenuAction.getId();
	}

	public MenuActionType getType() {
		// An unset type counts as BM, so this never returns null.
		MenuActionType type = jaxMenuAction.getType();
		if (type == null) {
			type = MenuActionType.BM;
		}
		return type;
	}

	public void setId( final String id ) {
		jaxMenuAction.setId(id);
	}

	/**
	 * @return the name in the default language
	 */
	@Override
	public String getName() {
		return getName("default");
	}

	/**
	 * Cache hits return at once. On a miss every name entry is scanned and cached under its
	 * language, with x-default stored as default, and the last entry matching localeId
	 * case-insensitively is returned. Example: entries (x-default, Orders) and (de, Auftraege)
	 * with localeId default cache both and return Orders. An id with no entry yields null and,
	 * since nothing is cached under it, is scanned again on every call.
	 */
	public String getName( final String localeId ) {

		String name = nameCache.get(localeId);
		if (name != null) {
			return name;
		}
		for (JAXLocalizedString locString : jaxMenuAction.getName()) {
			String lang = locString.getLang();
			String value = locString.getValue();
			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}
			nameCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				name = value;
			}
		}
		return name;
	}

	@Override
	public void setName( final String name ) {
		setName(name, "default");
	}

	@Override
	public void setName( final String name, final String localeId ) {

		// The binding uses x-default, so default is mapped back, the reverse of the read side. The
		// new entry is appended rather than replacing an older one for the same language, and the
		// cache keeps the raw localeId; e.g. setName(Orders) appends (x-default, Orders) and
		// caches default -> Orders.
		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}

		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(name);
		jaxMenuAction.getName().add(jaxLocalizedString);

		nameCache.put(localeId, name);
	}

	@Override
	public String getShortDescription() {
		return getShortDescription("default");
	}

	@Override
	public String getShortDescription( final String localeId ) {

		// Same cache-then-scan lookup as getName(String), over the short-description entries.
		String shortDescription = shortDescriptionCache.get(localeId);
		if (shortDescription != null) {
			return shortDescription;
		}
		for (JAXLocalizedString locString : jaxMenuAction.getShortDescription()) {
			String lang = locString.getLang();
			String value = locString.getValue();
			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}
			shortDescriptionCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				shortDescription = value;
			}
		}
		return shortDescription;
	}

	@Override
	public void setShortDescription( final String shortDescription ) {
		setShortDescription(shortDescription, "default");
	}

	@Override
	public void setShortDescription( final String shortDescription, final String localeId ) {

		// Same mapping and append-then-cache steps as setName(String, String).
		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}
		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(shortDescription);
		jaxMenuAction.getShortDescription().add(jaxLocalizedString);

		shortDescriptionCache.put(localeId, shortDescription);
	}

	@Override
	public String getDescription() {
		return getDescription("default");
	}

	@Override
	public String getDescription( final String localeId ) {

		// Same cache-then-scan lookup as getName(String), over the description entries.
		String description = descriptionCache.get(localeId);
		if (description != null) {
			return description;
		}
		for (JAXLocalizedString locString : jaxMenuAction.getDescription()) {
			String lang = locString.getLang();
			String value = locString.getValue();
			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}
			descriptionCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				description = value;
			}
		}
		return description;
	}

	@Override
	public void setDescription( final String description ) {
		setDescription(description, "default");
	}

	@Override
	public void setDescription( final String description, final String localeId ) {

		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}
		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(description);
		jaxMenuAction.getDescription().add(jaxLocalizedString);

		descriptionCache.put(localeId, description);
	}

	@Override
	public boolean isSiteMenu() {
		return jaxMenuAction.isSite();
	}

	@Override
	public void setSiteMenu( final boolean siteMenu ) {
		jaxMenuAction.setSite(siteMenu);
	}

	@Override
	public boolean isExtern() {
		return jaxMenuAction.isExtern();
	}

	@Override
	public void setExtern( final boolean extern ) {
		jaxMenuAction.setExtern(extern);
	}

	public boolean isDWSupport() {
		return jaxMenuAction.isDwsupport();
	}

	public boolean isDWSystem() {
		return systemExtension;
	}

	@Override
	public String getPipeLine() {
		String pipeLine = null;
		JAXExecPipeline execPipeline = jaxMenuAction.getExec();
		// Without an exec element there is no pipeline target, so null is returned.
		if (execPipeline != null) {
			pipeLine = execPipeline.getPipeline();
		}
		return pipeLine;
	}

	@Override
	public void setPipeLine( final String pipeLine ) {
		JAXExecPipeline execPipeline = jaxMenuAction.getExec();
		// The exec element is created on first use and shared with setStartNode, so setting the
		// pipeline keeps an existing start node and vice versa.
		if (execPipeline == null) {
			execPipeline = this.objFactory.createJAXExecPipeline();
			jaxMenuAction.setExec(execPipeline);
		}
		execPipeline.setPipeline(pipeLine);
	}

	@Override
	public String getStartNode() {
		String startNode = null;
		JAXExecPipeline execPipeline = jaxMenuAction.getExec();
		if (execPipeline != null) {
			startNode = execPipeline.getNode();
		}
		return startNode;
	}

	@Override
	public void setStartNode( final String startNode ) {

		JAXExecPipeline execPipeline = jaxMenuAction.getExec();
		if (execPipeline == null) {
			execPipeline = this.objFactory.createJAXExecPipeline();
			jaxMenuAction.setExec(execPipeline);
		}
		execPipeline.setNode(startNode);
	}

	@Override
	public List<JAXParameter> getParameters() {

		JAXParameters parameters = this.jaxMenuAction.getParameters();

		// When parameters are bound, the live list is returned, so edits to it change the binding;
		// otherwise a new detached empty list comes back, and additions to it do not reach the
		// binding.
		if (parameters != null) {
			return parameters.getParameter();
		}

		return new ArrayList<JAXParameter>();
	}

	/**
	 * The given list replaces any parameters already bound.
	 */
	@Override
	public void setParameters( final List<JAXParameter> parameters ) {

		// A fresh container is attached before filling, so whatever container was bound before is
		// dropped.
		JAXParameters params = this.objFactory.createJAXParameters();
		this.jaxMenuAction.setParameters(params);
		params.getParameter().addAll(parameters);
	}

	public List<JAXPipeline> getPipelines() {

		// Same live-or-detached result as getParameters.
		JAXPipelines pipelines = this.jaxMenuAction.getSubPipelines();

		if (pipelines != null) {
			return pipelines.getPipeline();
		}

		return new ArrayList<JAXPipeline>();
	}

	public void setPipelines( final List<JAXPipeline> pipelines ) {

		// Unlike setParameters, this reuses an existing container, so the given pipelines are
		// appended after any already bound.
		JAXPipelines pipes = this.jaxMenuAction.getSubPipelines();
		if (pipes == null) {
			pipes = this.objFactory.createJAXPipelines();
		}
		this.jaxMenuAction.setSubPipelines(pipes);
		pipes.getPipeline().addAll(pipelines);
	}

	public String getMenuPath() {
		return jaxMenuAction.getMenupath();
	}

	public void setMenuPath( final String menuPath ) {
		jaxMenuAction.setMenupath(menuPath);
	}

	public String getIconImage() {
		return jaxMenuAction.getIcon();
	}

	public void setIconImage( final String iconImage ) {
		jaxMenuAction.setIcon(iconImage);
	}

	public ResourcePath getResourcePath( final Organization org,
			final String siteID ) {
		ResourcePath r = null;
		// Only site menus yield a site-scoped path, and only when a site id is given; otherwise
		// null.
		if (isSiteMenu() && siteID != null) {
			r = new BMResourcePath(this, org, siteID);
		}
		return r;
	}

	public ResourcePath getResourcePath( final Organization org ) {
		ResourcePath r = null;
		// Complement of the site overload: only non-site menus get a path with no site id, and
		// site menus get null.
		if (!isSiteMenu()) {
			r = new BMResourcePath(this, org, null);
		}
		return r;
	}

	@Override
	public String toString() {
		// The localized getters called here can fill the caches as a side effect.
		return "MA(" + hashCode() + "): id='" + getId() + "', "
				+ "name='" + getName() + "', " + "shortDescription='"
				+ getShortDescription() + "', " + "description='"
				+ getDescription() + "', " + "pipeLine='" + getPipeLine()
				+ "', " + "startNode='" + getStartNode() + "', "
				+ "parameters=(" + getParameters() + "), " + "menuPath='"
				+ getMenuPath() + "', " + "siteMenu=" + isSiteMenu() + "', "
				+ "extern=" + isExtern() + ", " + "position=" + getPosition()
				+ ", " + "iconImage='" + getIconImage() + "', "
				+ "pipelines=(" + getPipelines() + ")";
	}

	/**
	 * The lists are new, but the localized strings, parameters and sub-pipelines inside them are
	 * the same objects the original holds, shared between both copies. The dwsupport flag is not
	 * copied.
	 */
	@Override
	public Object clone() {
		// Scalar fields and the type are copied, and the exec element is rebuilt as a new object,
		// so changing the clone's pipeline or start node leaves the original alone.
		JAXMenuAction newJaxMenuAction = this.objFactory.createJAXMenuAction();
		newJaxMenuAction.setId(jaxMenuAction.getId());
		newJaxMenuAction.setIcon(jaxMenuAction.getIcon());
		newJaxMenuAction.setPosition(jaxMenuAction.getPosition());
		newJaxMenuAction.setSite(jaxMenuAction.isSite());
		newJaxMenuAction.setMenupath(jaxMenuAction.getMenupath());
		newJaxMenuAction.setType(jaxMenuAction.getType());
		newJaxMenuAction.setExtern(jaxMenuAction.isExtern());
		if (jaxMenuAction.getExec() != null) {
			JAXExecPipeline execPipeline = this.objFactory
					.createJAXExecPipeline();
			execPipeline.setPipeline(getPipeLine());
			execPipeline.setNode(getStartNode());
			newJaxMenuAction.setExec(execPipeline);
		}
		newJaxMenuAction.getName().addAll(jaxMenuAction.getName());
		newJaxMenuAction.getShortDescription().addAll(
				jaxMenuAction.getShortDescription());
		newJaxMenuAction.getDescription()
				.addAll(jaxMenuAction.getDescription());

		// The clone always gets parameter and pipeline containers, even when the original had
		// none, holding the same entries.
		newJaxMenuAction.setParameters(this.objFactory.createJAXParameters());
		newJaxMenuAction.getParameters().getParameter()
				.addAll(this.getParameters());
		newJaxMenuAction.setSubPipelines(this.objFactory.createJAXPipelines());
		newJaxMenuAction.getSubPipelines().getPipeline()
				.addAll(this.getPipelines());

		// The clone keeps the system flag and starts with empty caches, which refill from the
		// shared localized strings.
		return new MenuAction(newJaxMenuAction, isDWSystem());
	}

	@Override
	public boolean equals( final Object object ) {

		// Two actions match when id, menu path and system flag agree; names, pipeline and position
		// are ignored.
		if (object instanceof MenuAction) {
			if (((MenuAction) object).getId().equals(this.getId())
					&& ((MenuAction) object).getMenuPath().equals(
							this.getMenuPath())
					&& this.isDWSystem() == ((MenuAction) object).isDWSystem()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal actions hash alike; e.g. id hash 2
		// and path hash 3 with the system flag set give 26 + 51 + 78 = 155.
		return 13 * this.getId().hashCode()
				+ 17 * this.getMenuPath().hashCode()
				+ (this.isDWSystem() ? 78 : -65);
	}

	// Sortable
	@Override
	public double getPosition() {
		return LegacyUtils.safeGet(getPositionObj());
	}
	
	@Override
	public void setPosition(Double position) {
		// intentionally a no-op
	}

	@Override
	public Double getPositionObj() {
		// The binding stores an integer position; it is widened to Double, and an unset position
		// stays null.
		Integer p = jaxMenuAction.getPosition();
		return null == p ? null : p.doubleValue();
	}

	//Sortable end	

    // Sortable	
	@Override
	public String getUUID() {
		// The id doubles as the Sortable identifier.
		return getId();
	}
	// Sortable end
}
