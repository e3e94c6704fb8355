package com.dralelor.component.foundation.capi.comment;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.PersistentObject;

/**
 * The <code>Comment</code> represents a simple comment associated with an object in the system.
 */

public interface Comment extends ExtensibleObject {
    /**
     * Declared without a throws clause, but callers in this package catch SystemException from it.
     */
    String getAuthorID();

    /**
     * Returns the commented object, i.e. the object to which this comment is associated to.
     *
     * @return Returns the instance.
     *
     */
    PersistentObject getCommentedObject();

    /**
     * Treated as a bit mask by CommentTypeFilterCondition, so codes should be distinct bits to
     * filter cleanly.
     */
    int getTypeCode();

    /**
     * Takes an Integer while the getter returns int; passing null may fail when the implementation
     * unboxes it.
     */
    void setTypeCode(Integer aTypeCode);

    String getSubject();

    void setSubject(String aSubject);

    /**
     * Returns the text for the comment.
     *
     * @return Returns the text.
     *
     */
    String getText();

    /**
     * Set's a new text for this comment.
     *
     * @param aText The text to set.
     *
     */
    void setText(String aText);
}
