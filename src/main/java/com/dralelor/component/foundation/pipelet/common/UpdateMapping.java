package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.Map;

/** Manages a map by adding and removing key value pairs. At the end of each
 * execution, the map itself is available for further processing, same as the
 * keyset and the valueset of this map.
 */
public class UpdateMapping extends Pipelet {

    /** Dictionary Name - IO Map. */
    public static final String IO_INMAP_NAME = "InMap";

    /** Dictionary Name - IO Key. */
    public static final String IO_KEY_NAME = "Key";

    /** Dictionary Name - IO Value. */
    public static final String IO_VALUE_NAME = "Value";

    /** Dictionary Name - Output Map. */
    public static final String IO_OUTMAP_NAME = "OutMap";

    /** Dictionary Name - IO Keyset. */
    public static final String IO_KEYS_NAME = "Keys";

    /** Dictionary Name - IO Values. */
    public static final String IO_VALUES_NAME = "Values";

    /** mode of map manipulation. */
    private String cfg_mode;

    /** default key to add or remove. */
    private String cfg_defaultKey;

    /** default value to add with key. */
    private String cfg_defaultValue;

    /** {@inheritDoc} */
    public void init() throws PipelineInitializationException, SystemException {
        // Mode is mandatory at init, and only "Add" and "Remove" (case-insensitive) do anything;
        // any other value just republishes the map.
        this.cfg_mode         = (String)this.getConfiguration().get("Mode");
        if(this.cfg_mode == null || this.cfg_mode.trim().length() == 0)
            throw new PipelineInitializationException("Mandatory attribute 'Mode' was not found in pipelet configuration.");
        this.cfg_defaultKey   = (String)this.getConfiguration().get("DefaultKey");
        this.cfg_defaultValue = (String)this.getConfiguration().get("DefaultValue");
    }

    /** {@inheritDoc} */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        // get input data
        Map inMap = (Map)dict.get(IO_INMAP_NAME);
        // The dictionary key and value override the configured defaults only when they are
        // non-null.
        Object key = dict.get(IO_KEY_NAME);
        Object value = dict.get(IO_VALUE_NAME);

        // initialize the map manipulation with an empty map if not yet inputted
        if(inMap == null) inMap = new HashMap();

        // add a key value pair to the map
        Object k = (key != null) ? key : cfg_defaultKey;
        if("Add".equalsIgnoreCase(this.cfg_mode) && k != null) {
            Object v = (value != null) ? value : cfg_defaultValue;
            // With a null value and no default, nothing is added, so a key is never mapped to
            // null.
            if(v != null) inMap.put(k, v);
        }

        // remove a key value pair from the map
        if("Remove".equalsIgnoreCase(this.cfg_mode) && k != null) {
            // The key is removed whatever value it held; a key that is absent is ignored.
            inMap.remove(k);
        }

        // put map to dictionary so we can add / remove subsequently
        dict.put(IO_OUTMAP_NAME, inMap);

        // put the key- and the value-set to the dictionary
        dict.put(IO_KEYS_NAME, inMap.keySet().iterator());
        // Keys and values are published as fresh iterators over the live map, so they are one-pass
        // and should not be used after the map changes.
        dict.put(IO_VALUES_NAME, inMap.values().iterator());

        // return exit branch
        return PIPELET_NEXT;
    }
}
