package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.component.foundation.internal.bmextensions.binding.MenuItemType;
import com.google.common.base.Predicate;

/**
 * This class is of type {@link Predicate} and accepts only menu items
 * that are of type {@link MenuItemType#BM}
 */
class BMMenuItemFilter implements Predicate<MenuItem> {

    @Override
    public boolean apply(MenuItem input) {
        // Reference comparison is enough because MenuItemType values are enum constants. A null
        // input throws NullPointerException.
        return input.getType() == MenuItemType.BM;
    }

}
