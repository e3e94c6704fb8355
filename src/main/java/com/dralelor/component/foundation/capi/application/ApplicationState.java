package com.dralelor.component.foundation.capi.application;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The <code>ApplicationState</code> holds application state as key/value pairs.
 */

public class ApplicationState extends HashMap<Object, Object> implements Serializable {
    /**
     * Keeps serialized state readable across builds; change it only when the stored form must
     * become incompatible.
     */
    private static final long serialVersionUID = 1946412097L;

    public ApplicationState() {
        // should be empty by default
    }

}
