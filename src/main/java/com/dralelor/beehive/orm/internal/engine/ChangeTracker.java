package com.dralelor.beehive.orm.internal.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dralelor.beehive.orm.capi.audit.SemanticReference;

/**
 * Collects semantic changes by kind (e.g. changed customer profiles) for the parties that publish
 * them.
 */
public class ChangeTracker
{
    /**
     * Insertion order is kept per kind. Every access goes through the synchronized methods, so the
     * plain maps and lists are not shared unguarded.
     */
    private final Map<String, List<SemanticReference>> changes = new LinkedHashMap<String, List<SemanticReference>>();

    /**
     * Records a change.
     *
     * @param kind the kind of change
     * @param reference what changed
     */
    public synchronized void trackChange(String kind, SemanticReference reference)
    {
        List<SemanticReference> list = changes.get(kind);
        if (list == null)
        {
            list = new ArrayList<SemanticReference>();
            changes.put(kind, list);
        }
        list.add(reference);
    }

    /**
     * Returns and forgets the changes of a kind.
     *
     * @param kind the kind of change
     * @return the changes in the order they were tracked
     */
    public synchronized List<SemanticReference> takeChanges(String kind)
    {
        // The list is handed to the caller and dropped here; a later trackChange of the same kind
        // starts a new list. An unknown kind gives an immutable empty list.
        List<SemanticReference> list = changes.remove(kind);
        return list == null ? Collections.<SemanticReference>emptyList() : list;
    }
}
