/*
 * Filter condition that accepts a Comment when its type code shares at least one bit with the
 * configured code.
 */
package com.dralelor.component.foundation.capi.comment;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * The <code>CommentTypeFilterCondition</code> filters comments by their type code.
 */

public class CommentTypeFilterCondition extends FilterCondition {
    private static final long serialVersionUID = -1279721646086433283L;
    private int typeCode = -1;

    public CommentTypeFilterCondition(int aTypeCode) {
        typeCode = aTypeCode;
    }

    @Override
    public boolean isValid(Object anObject) {
        if (anObject instanceof Comment) {
            Comment item = (Comment)anObject;
            try {
                // Bitwise test, not equality: with typeCode 6 (binary 110), a comment of type 2
                // gives 2 & 6 = 2 and passes, type 1 gives 0 and fails; a typeCode of 0 rejects
                // every comment.
                return (item.getTypeCode() & typeCode) != 0;
            }
            catch (SystemException rx) {
                return false;
            }
        }

        return false;
    }
}
