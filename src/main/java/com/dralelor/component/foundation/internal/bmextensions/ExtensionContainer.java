/*
 * Collects the menu items, menu actions, dialog actions and form extensions read from extension
 * XML files and turns them into lookup maps. Each file goes through addExtensions, which sends
 * each element to a per-kind add method that keeps the first declaration of an id and logs later
 * ones as errors. createIndexes then builds the pipeline-to-action map, attaches actions to their
 * menu items, sorts the lists and sets the transient maps to null. All files must be added before
 * createIndexes, because the add methods write to those maps. After that, the getters answer
 * lookups by id, xp id or pipeline.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.Features;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.foundation.util.SortableComparator;
import com.dralelor.component.foundation.internal.bmextensions.binding.Extensions;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXDialogAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXFormExtension;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuActionRef;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuItem;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXPipeline;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXPipelines;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ExtensionContainer
{
    /**
     * Menu items in the order they were added; createIndexes sorts this list in place.
     */
    private final List<MenuItem> menuItems;
    /**
     * Dialog actions grouped by xp id; each group is a list that createIndexes sorts.
     */
    private final Map<String, List<DialogAction>> dialogActionsPerXpId;
    private final Map<String, FormExtension> formExtensionsPerId;
    private final Map<String, MenuAction> systemMenuActionsPerId;
    private final Map<String, MenuAction> customMenuActionsPerID;
    /**
     * Maps a pipeline name to every menu action that grants access to it, and dialog action
     * pipelines to the system actions they reference; createPipelineACLIndex fills it.
     */
    private final Map<String, List<MenuAction>> pipelineACL;
    /**
     * Collects the sub-pipelines of any "NoPermissionCheck" declarations instead of storing them
     * as a normal action.
     */
    private final MenuAction noPermissionDummy;

    /**
     * The four non-final maps are needed only while files are loaded and are set to null at the
     * end of createIndexes; this one is keyed by bare id across all element kinds and feeds the
     * file names in error messages.
     */
    private Map<String, String> fileNameToElementID;
    private Map<String, DialogAction> dialogActionsPerId;
    private Map<String, MenuItem> menuItemsPerId;
    private Map<String, MenuAction> supportMenuActionsPerID;

    /**
     * Passed to MenuActionFilter when addExtensions is asked to filter by features.
     */
    private final Features features;

    protected ExtensionContainer()
    {
        menuItems = new LinkedList<MenuItem>();
        dialogActionsPerXpId = new HashMap<String, List<DialogAction>>();
        formExtensionsPerId = new HashMap<String, FormExtension>();
        systemMenuActionsPerId = new HashMap<String, MenuAction>();
        customMenuActionsPerID = new HashMap<String, MenuAction>();
        pipelineACL = new HashMap<String, List<MenuAction>>();
        supportMenuActionsPerID = new HashMap<String, MenuAction>();
        fileNameToElementID = new HashMap<String, String>();

        dialogActionsPerId = new HashMap<String, DialogAction>();
        menuItemsPerId = new HashMap<String, MenuItem>();

        // Create dummy menu action for pipelines that need no permission check.
        final ObjectFactory factory = new ObjectFactory();
        // The dummy starts with an empty pipelines element, so it carries no pipelines until a
        // "NoPermissionCheck" declaration supplies them.
        final JAXMenuAction jaxDummy = factory.createJAXMenuAction();
        final JAXPipelines jaxPipelines = factory.createJAXPipelines();
        jaxDummy.setId("NoPermissionCheck");
        jaxDummy.setSubPipelines(jaxPipelines);
        noPermissionDummy = new MenuAction(jaxDummy, true);

        features = ServerEnvironment.getInstance().getFeatures();
    }

    /**
     * Gets the menu items.
     * 
     * @param domain
     *            Currently not used. Can be NULL.
     * @return All menu items.
     */
    protected List<MenuItem> getMenuItems(@SuppressWarnings("unused") final Domain domain)
    {
        // Returns the container's own list rather than a copy, so a caller's changes show up in
        // later calls.
        return menuItems;
    }

    /**
     * Gets the dialog actions registered for the given xp id.
     * 
     * @param xpRefId
     *            Identifies the export point reference.
     * @param domain
     *            Currently not used.
     * @return List of dialog actions, or NULL if none are registered or the xp id is NULL.
     */
    protected List<DialogAction> getDialogActions(final String xpRefId, @SuppressWarnings("unused") final Domain domain)
    {
        // A null id short-circuits to null instead of querying the map.
        return (xpRefId == null ? null : dialogActionsPerXpId.get(xpRefId));
    }

    protected MenuAction getSystemMenuAction(final String actionId, @SuppressWarnings("unused") final Domain domain)
    {
        return (actionId == null ? null : systemMenuActionsPerId.get(actionId));
    }

    protected MenuAction getCustomMenuAction(final String actionId, @SuppressWarnings("unused") final Domain domain)
    {
        return (actionId == null ? null : customMenuActionsPerID.get(actionId));
    }

    protected FormExtension getFormExtensionPerId(final String extensionId)
    {
        return (extensionId == null ? null : formExtensionsPerId.get(extensionId));
    }

    /**
     * Will always return a list of menu actions, never returns null
     * 
     * @param pipeline
     *            Name of the pipeline.
     * @param startNode
     *            Optional start node of the pipeline.
     * @return Always a list of menu actions but never NULL.
     */
    protected List<MenuAction> getMenuActions(final String pipeline, final String startNode)
    {
        // Actions registered for the bare pipeline name, or null if there are none.
        List<MenuAction> result = pipelineACL.get(pipeline);

        if (startNode != null)
        {
            // A start node is looked up under the key "pipeline-startNode"; for pipeline "Order"
            // and start node "Start", the combined key is "Order-Start".
            final List<MenuAction> extendedResult = pipelineACL.get(pipeline + "-" + startNode);

            if (extendedResult != null)
            {
                if (result != null)
                {
                    // Copy so the indexed list is not modified.
                    result = new ArrayList<MenuAction>(result);
                    // Example: two actions under "Order" and one under "Order-Start" give a new
                    // list of three, and both indexed lists stay unchanged.
                    result.addAll(extendedResult);
                }
                else
                {
                    // Here the indexed list itself is returned, so callers must not modify the
                    // result.
                    result = extendedResult;
                }
            }
        }

        if (result == null)
        {
            // A fresh empty list is returned on each miss, never a shared constant.
            result = new ArrayList<MenuAction>();
        }

        return result;
    }

    /**
     * @return
     *         dummy menu action for no permission check.
     */
    protected MenuAction getNoPermissionDummyMenuAction()
    {
        return noPermissionDummy;
    }

    /**
     * Builds the mapping from pipeline names to the menu actions referencing them.
     */
    private void createPipelineACLIndex()
    {
        // Only system and custom actions are indexed here; DW support actions stored in
        // supportMenuActionsPerID never enter pipelineACL.
        final List<MenuAction> result = new ArrayList<MenuAction>();
        result.addAll(systemMenuActionsPerId.values());
        result.addAll(customMenuActionsPerID.values());
        // Consider "NoPermissionCheck" if used.
        if (noPermissionDummy != null && noPermissionDummy.getPipelines() != null)
        {
            // The dummy is added only when a "NoPermissionCheck" declaration has set its
            // pipelines.
            result.add(noPermissionDummy);
        }

        for (MenuAction action : result)
        {
            final List<JAXPipeline> pipelines = action.getPipelines();
            if (pipelines == null)
            {
                continue;
            }

            for (JAXPipeline pipe : pipelines)
            {

                // Lists accumulate, so an action naming the same pipeline twice appears twice
                // under that name.
                List<MenuAction> actions = pipelineACL.get(pipe.getName());

                if (actions == null)
                {
                    actions = new LinkedList<MenuAction>();
                    pipelineACL.put(pipe.getName(), actions);
                }

                actions.add(action);
            }

        }

        // Add dialog actions containing menu actions to the pipeline mapping too.
        Collection<DialogAction> dialogActions = dialogActionsPerId.values();
        for (DialogAction dialogAction : dialogActions)
        {
            // Each dialog action's pipeline gets an entry even when it has no action refs, though
            // an empty entry and a missing one both give an empty list from getMenuActions.
            List<MenuAction> actions = pipelineACL.get(dialogAction.getPipeLine());

            if (actions == null)
            {
                actions = new LinkedList<MenuAction>();
                pipelineACL.put(dialogAction.getPipeLine(), actions);
            }

            final List<JAXMenuActionRef> menuActionRefs = dialogAction.getMenuActionRefs();
            if (menuActionRefs == null)
            {
                continue;
            }

            for (JAXMenuActionRef menuActionRef : menuActionRefs)
            {
                // Only system menu actions are looked up here; a ref to a custom or unknown action
                // id is skipped.
                final MenuAction refAction = systemMenuActionsPerId.get(menuActionRef.getActionId());
                if (refAction != null)
                {
                    actions.add(refAction);
                }
            }
        }
    }

    /**
     * Builds the indexes, links menu actions to menu items, sorts everything and drops the transient maps.
     */
    protected void createIndexes()
    {
        // Must run before the transient maps are cleared below, because it reads
        // dialogActionsPerId.
        createPipelineACLIndex();
        // Reads menuItemsPerId and fileNameToElementID, so these three calls also have to come
        // before the maps are set to null.
        assignMenuActionsToMenuItems(systemMenuActionsPerId.values());
        assignMenuActionsToMenuItems(customMenuActionsPerID.values());
        assignMenuActionsToMenuItems(supportMenuActionsPerID.values());

        // Sort indexes
        Collections.sort(menuItems, new SortableComparator());

        for (MenuItem item : menuItems)
        {
            // Each item's action list is sorted with the same comparator used for the item list
            // above.
            Collections.sort(item.getMenuActions(), new SortableComparator());

            if (item.getInternalMenuActions().size() > 0)
            {
                Collections.sort(item.getInternalMenuActions(), new SortableComparator());
            }
        }

        // Sorts each xp id group so getDialogActions returns its actions in comparator order.
        for (List<DialogAction> actions : dialogActionsPerXpId.values())
        {
            Collections.sort(actions, new SortableComparator());
        }

        // Remove transient attributes
        fileNameToElementID = null;
        dialogActionsPerId = null;
        menuItemsPerId = null;
        supportMenuActionsPerID = null;
    }

    /**
     * Adds the contents of an extension XML file to this container.
     * 
     * @param extensions
     *            JAXBElement representing the extension file.
     */
    @SuppressWarnings("unchecked")
    protected void addExtensions(final Extensions extensions, final boolean systemExtentions, final String fileName,
            final boolean filterFeatures)
    {
        // Holds either the full element list or a filtered view of it; only the elements that
        // MenuActionFilter accepts are visited when filtering is on.
        Collection<Object> objects = null;

        if (filterFeatures)
        {
            objects = Collections2.filter(extensions.getMenuitemOrMenuactionOrDialogaction(),
                    new MenuActionFilter(features));
        }
        else
        {
            objects = extensions.getMenuitemOrMenuactionOrDialogaction();
        }

        // Elements of any other type are skipped without a message.
        for (Object object : objects)
        {
            if (object instanceof JAXMenuItem)
            {
                addMenuItem((JAXMenuItem) object, fileName);
            }
            else if (object instanceof JAXMenuAction)
            {
                addMenuAction((JAXMenuAction) object, systemExtentions, fileName);
            }
            else if (object instanceof JAXDialogAction)
            {
                addDialogAction((JAXDialogAction) object, fileName);
            }
            else if (object instanceof JAXFormExtension)
            {
                addFormExtension((JAXFormExtension) object, fileName);
            }
        }
    }

    private void addMenuAction(final JAXMenuAction jaxMenuAction, final boolean systemExtentions, final String fileName)
    {
        final String id = jaxMenuAction.getId();

        // The duplicate check looks only at the map chosen by the systemExtentions flag, while
        // storage further down is chosen by the action's own DW flags.
        if ((!systemExtentions && customMenuActionsPerID.containsKey(id))
                || (systemExtentions && systemMenuActionsPerId.containsKey(id)))
        {
            // The file name in the message comes from the shared id map, so it is the last file
            // recorded for that id by any element kind.
            final String msg = "Duplicate declaration of ID '" + id + "' in file '" + fileName
                    + "'. A menu action with same ID already exists in file: '" + fileNameToElementID.get(id)
                    + "'. Ignore menu action.";
            Logger.log(LogScope.ERROR, "IDcheck", this, msg);
            return;
        }

        // "NoPermissionCheck" is never stored as a regular action; its sub-pipelines are added to
        // those of the dummy, so a second declaration extends the first rather than being reported
        // as duplicate.
        if ("NoPermissionCheck".equals(id))
        {
            // We simply add the sub-pipeline to our dummy menu action.
            noPermissionDummy.setPipelines(jaxMenuAction.getSubPipelines().getPipeline());
        }
        else
        {
            // Recorded before classification, so support, system and custom actions all have a
            // file name for later link errors.
            fileNameToElementID.put(id, fileName);
            // The systemExtentions flag is passed on to the MenuAction, whatever map the action
            // lands in.
            final MenuAction menuAction = new MenuAction(jaxMenuAction, systemExtentions);

            // Support is tested first, so an action flagged both support and system is kept only
            // as a support action.
            if (menuAction.isDWSupport())
            {
                // internal menu action for DW support will be added to internal menu later
                supportMenuActionsPerID.put(id, menuAction);
            }
            else if (menuAction.isDWSystem())
            {
                systemMenuActionsPerId.put(id, menuAction);
            }
            else
            {
                customMenuActionsPerID.put(id, menuAction);
            }
        }
    }

    private void addMenuItem(final JAXMenuItem jaxMenuItem, final String fileName)
    {
        final String id = jaxMenuItem.getId();

        // The first declaration wins; a later item with the same id is logged and dropped.
        if (menuItemsPerId.containsKey(id))
        {
            final String msg = "Duplicate declaration of ID '" + id + "' in file '" + fileName
                    + "'. A menu item with same ID already exists in file: '" + fileNameToElementID.get(id)
                    + "'. Ignore menu item.";
            Logger.log(LogScope.ERROR, "IDcheck", this, msg);
            return;
        }

        final MenuItem menuItem = new MenuItem(jaxMenuItem);

        // Fill internal mapping
        fileNameToElementID.put(id, fileName);
        menuItemsPerId.put(id, menuItem);

        // Insertion order is kept only until createIndexes sorts the list.
        menuItems.add(menuItem);
    }

    private void addDialogAction(final JAXDialogAction jaxDialogAction, final String fileName)
    {
        final String id = jaxDialogAction.getId();

        // Duplicates are checked by dialog action id, not by xp id; many actions can share one xp
        // id.
        if (dialogActionsPerId.containsKey(id))
        {
            final String msg = "Duplicate declaration of ID '" + id + "' in file '" + fileName
                    + "'. A dialog action with same ID already exists in file: '" + fileNameToElementID.get(id)
                    + "'. Ignore dialog action.";
            Logger.log(LogScope.ERROR, "IDcheck", this, msg);
            return;
        }

        final DialogAction action = new DialogAction(jaxDialogAction);

        // Fill internal mapping
        fileNameToElementID.put(id, fileName);
        dialogActionsPerId.put(id, action);

        final String xpId = action.getXpId();

        // Groups are created lazily, so an xp id exists in the map only if at least one dialog
        // action uses it.
        List<DialogAction> actions = dialogActionsPerXpId.get(xpId);

        if (actions == null)
        {
            actions = new LinkedList<DialogAction>();
            dialogActionsPerXpId.put(xpId, actions);
        }

        actions.add(action);
    }

    private void addFormExtension(final JAXFormExtension jaxFormExtension, final String fileName)
    {
        final String id = jaxFormExtension.getId();

        // Form extensions need no further indexing; this id map is their only lookup.
        if (formExtensionsPerId.containsKey(id))
        {
            final String msg = "Duplicate declaration of ID '" + id + "' in file '" + fileName
                    + "'. A form extension with same ID already exists in file: '" + fileNameToElementID.get(id)
                    + "'. Ignore form extension.";
            Logger.log(LogScope.ERROR, "IDcheck", this, msg);
            return;
        }

        final FormExtension extension = new FormExtension(jaxFormExtension);

        // Fill internal mapping
        fileNameToElementID.put(id, fileName);
        formExtensionsPerId.put(id, extension);
    }

    private void assignMenuActionsToMenuItems(final Collection<MenuAction> actions)
    {
        for (MenuAction action : actions)
        {
            // An action's menu path is used directly as the id of the menu item it belongs to.
            final MenuItem item = menuItemsPerId.get(action.getMenuPath());

            if (item == null)
            {
                // An action with an unknown menu path is logged but stays in its action map and in
                // the pipeline index.
                final String msg = "Menu action '" + action.getId() + "' (" + fileNameToElementID.get(action.getId())
                        + ") is referencing a menu item '" + action.getMenuPath() + "' that does not exist.";
                Logger.log(LogScope.ERROR, "linkMenuActions", this, msg);
            }
            else
            {
                // Site and administration menus must match; for example, a site menu item rejects
                // a non-site action and logs "site menu item" as its type.
                if (item.isSiteMenu() != action.isSiteMenu())
                {
                    final String type = (item.isSiteMenu() ? "site" : "administration") + " menu item";
                    final String msg = "Menu item " + action.getMenuPath() + " is a " + type + ". Action "
                            + action.getId() + " must also be of that type! Ignored. ("
                            + fileNameToElementID.get(action.getId()) + ")";
                    Logger.log(LogScope.ERROR, "linkMenuActions", this, msg);
                }
                else
                {
                    // internal DW support actions go into a separate list
                    if (action.isDWSupport())
                    {
                        // Internal DW support actions go into a separate list from the item's
                        // normal menu actions, and createIndexes sorts that list only when it is
                        // not empty.
                        item.getInternalMenuActions().add(action);
                    }
                    else
                    {
                        item.getMenuActions().add(action);
                    }
                }
            }
        }
    }

}
