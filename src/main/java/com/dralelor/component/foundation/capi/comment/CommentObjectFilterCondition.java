/*
 * Filter condition that accepts a Comment only when the UUID of its commented object equals the
 * UUID taken from the object passed to the constructor.
 */
package com.dralelor.component.foundation.capi.comment;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * The <code>CommentObjectFilterCondition</code> filters comments by the commented object.
 */

public class CommentObjectFilterCondition extends FilterCondition {
    private static final long serialVersionUID = 1284747983820773120L;
    private String objectID = null;

    public CommentObjectFilterCondition(PersistentObject obj) {
        // The UUID is read once here; if getUUID throws, objectID stays null, and String.equals
        // against null returns false, so no comment with a non-null object UUID passes.
        try {
            objectID = obj.getUUID();
        }
        catch (SystemException rx) {
            // exception is ignored, objectID stays null
        }
    }

    @Override
    public boolean isValid(Object anObject) {
        if (anObject instanceof Comment) {
            Comment item = (Comment)anObject;
            try {
                return item.getCommentedObject().getUUID().equals(objectID);
            }
            catch (SystemException rx) {
                // A SystemException while reading the commented object or its UUID counts as a
                // non-match.
                return false;
            }
        }

        return false;
    }
}
