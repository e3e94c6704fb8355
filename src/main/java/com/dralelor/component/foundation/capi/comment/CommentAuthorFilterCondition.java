/*
 * Filter condition that accepts only Comment objects whose author ID equals the one given at
 * construction; any other object is rejected.
 */
package com.dralelor.component.foundation.capi.comment;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * <code>CommentAuthorFilterCondition</code> is a application specific <code>FilterCondition</code> implementing a filter for comments by their authorID.
 */

public class CommentAuthorFilterCondition extends FilterCondition {
    private static final long serialVersionUID = -1769860259614632442L;
    private String authorID = null;

    public CommentAuthorFilterCondition(String anAuthorID) {
        authorID = anAuthorID;
    }

    @Override
    public boolean isValid(Object anObject) {
        if (anObject instanceof Comment) {
            Comment item = (Comment)anObject;
            try {
                // String.equals is used, so a null author ID passed to the constructor matches no
                // comment whose author ID is non-null.
                return item.getAuthorID().equals(authorID);
            }
            catch (SystemException rx) {
                // A SystemException while reading the author counts as a non-match instead of
                // leaving the filter.
                return false;
            }
        }

        return false;
    }
}
