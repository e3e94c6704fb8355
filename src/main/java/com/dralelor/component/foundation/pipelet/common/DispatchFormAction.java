package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

/**
 * Maps the name of a input button on a HTML form to a value, used by pipeline dispatcher.
 */
public class DispatchFormAction extends Pipelet
{

    public static final String IO_KEY_0_NAME = "Key_0";
    public static final String IO_KEY_1_NAME = "Key_1";
    public static final String IO_KEY_2_NAME = "Key_2";
    public static final String IO_KEY_3_NAME = "Key_3";
    public static final String IO_KEY_4_NAME = "Key_4";
    public static final String IO_KEY_5_NAME = "Key_5";
    public static final String IO_KEY_6_NAME = "Key_6";
    public static final String IO_KEY_7_NAME = "Key_7";
    public static final String IO_KEY_8_NAME = "Key_8";
    public static final String IO_KEY_9_NAME = "Key_9";
    public static final String IO_SELECTIONKEY_NAME = "SelectionKey";
    public static final String IO_PAGENUMBERPREFIX_NAME = "PageNumberPrefix";
    public static final String IO_PAGENUMBER_NAME = "PageNumber";

    private String cfg_outValue_0;
    private String cfg_outValue_1;
    private String cfg_outValue_2;
    private String cfg_outValue_3;
    private String cfg_outValue_4;
    private String cfg_outValue_5;
    private String cfg_outValue_6;
    private String cfg_outValue_7;
    private String cfg_outValue_8;
    private String cfg_outValue_9;

    private String cfg_pagingPipeline;
    private String cfg_defaultPageNumberPrefix;


    // records whether the out values have been loaded already
    private boolean initialized = false;
    /**
     * Index i holds the selection value for Key_i, filled lazily on the first execute.
     */
    private String[] outValues = new String[MAX];

    public static final String DN_DEFAULT_BUTTON = "DefaultButton";
    public static final int MAX = 10;
    public static final String KEYNAMEPREFIX = "Key_";
    public static final String CONFIGPREFIX = "OutValue_";

    /**
     * Init pipelet.
     */
    public void init() throws PipelineInitializationException, SystemException {
        cfg_outValue_0 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 0);
        cfg_outValue_1 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 1);
        cfg_outValue_2 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 2);
        cfg_outValue_3 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 3);
        cfg_outValue_4 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 4);
        cfg_outValue_5 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 5);
        cfg_outValue_6 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 6);
        cfg_outValue_7 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 7);
        cfg_outValue_8 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 8);
        cfg_outValue_9 = (String)getConfiguration()
                         .get(CONFIGPREFIX + 9);

        cfg_pagingPipeline = (String)getConfiguration()
                         .get("PagingPipeline");

        cfg_defaultPageNumberPrefix = (String)getConfiguration()
                         .get("DefaultPageNumberPrefix");

        //reset initialized flag
        this.initialized = false;
    }

    /**
     * Called by the pipelet framework at runtime to execute this pipelet instance.
     *
     * @return
     *         1 if a selection key was determined, 2 otherwise
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        String defaultButton = (String)dict.get( DN_DEFAULT_BUTTON );

        // the key values themselves are checked below via uncheckedGet() and the key aliases
        dict.get(IO_KEY_0_NAME);
        // These reads only touch the declared inputs; their values are unused because presence is
        // tested via dictionaryContainsKey.
        dict.get(IO_KEY_1_NAME);
        dict.get(IO_KEY_2_NAME);
        dict.get(IO_KEY_3_NAME);
        dict.get(IO_KEY_4_NAME);
        dict.get(IO_KEY_5_NAME);
        dict.get(IO_KEY_6_NAME);
        dict.get(IO_KEY_7_NAME);
        dict.get(IO_KEY_8_NAME);
        dict.get(IO_KEY_9_NAME);

        String pageNumberPrefix = (String)dict.get(IO_PAGENUMBERPREFIX_NAME);

        //load configured out values, falling back to the key aliases
        if (!initialized) {
            // Aliases come from the dictionary of the first execution and are cached until init
            // runs again, so later calls with different aliases reuse the first mapping.
            initializeWithConfigAndAlias(dict);
        }

        if(pageNumberPrefix == null){
            pageNumberPrefix = cfg_defaultPageNumberPrefix;
        }
        // Paging buttons take priority: the first form key starting with the prefix wins, its
        // suffix becomes PageNumber and the configured paging pipeline the selection. Example:
        // prefix "Page_" and key "Page_3" give PageNumber "3".
        if(pageNumberPrefix != null){
            Iterator formKeys = dict.createFormKeyIterator();
            while(formKeys.hasNext()){
                String formKey = (String)formKeys.next();
                if(formKey.startsWith(pageNumberPrefix)){
                    String pageNumberString = formKey.substring(pageNumberPrefix.length());
                    dict.put(IO_PAGENUMBER_NAME, pageNumberString);
                    dict.put(IO_SELECTIONKEY_NAME, cfg_pagingPipeline);
                    return PIPELET_NEXT;
                }
            }
        }

        String defaultAction = null;

        //loop over all keys and check for content and corresponding output parameter
        for (int i = 0; i < MAX; i++) {

            // Keys are tested in index order, so when several buttons appear submitted, the lowest
            // index wins.
            if (dictionaryContainsKey(dict, KEYNAMEPREFIX + i)) {
                //Key_<KEY> is set, determine value -> set output parameter
                dict.put(IO_SELECTIONKEY_NAME, outValues[i]);
                return PIPELET_NEXT;
            }
            else {
                // Only the first key whose alias equals DefaultButton is kept; it applies only if
                // no key was submitted at all.
                if (defaultAction == null
                    && dict.getAliasKey(KEYNAMEPREFIX + i).equals(defaultButton)) {
                    //Key_<KEY> is not set, but corresponds to the DefaultButton
                    defaultAction = outValues[i];
                }
            }
        }

        if (defaultAction != null) {
            dict.put(IO_SELECTIONKEY_NAME, defaultAction);
            return PIPELET_NEXT;
        }
        else {
            // Exit 2 means neither a paging key, a submitted button nor a default button matched.
            return PIPELET_ERROR;
        }

    }



    /**
     * Setting up a set of "Key" to "Value" mappings. For each "Key" of the input, the "Value" is
     * provided first by the pipeline configuration and second by the alias of the input parameter
     * (which should originate from the isml page)
     *
     * @param dict PipelineDictionary which contains the keys and values
     */
    private void initializeWithConfigAndAlias(PipelineDictionary dict) {
        for (int i = 0; i < MAX; i++) {

            String v = (String)getConfiguration()
                       .get(CONFIGPREFIX + i);
            if (v == null || v.trim().length() == 0) {
                // An empty configured OutValue_i falls back to the alias name of Key_i, so the
                // button name itself becomes the selection value.
                v = dict.getAliasKey(KEYNAMEPREFIX + i);
            }
            outValues[i] = v;
        }

        //set initialized flag to true
        initialized = true;
    }


    /**
     * Checks whether the form submitted the given key, either directly, through
     * its alias name, or as an image button whose alias name carries an
     * ".x" or ".y" extension.
     */
     static boolean dictionaryContainsKey( PipelineDictionary dict, String key )
    {
        // plain key lookup
        if( dict.uncheckedGet( key ) != null )
            return true;

        // Image buttons submit "name.x"/"name.y", so the alias is stripped first and the base name
        // probed both bare and with each suffix.
        String reducedKey = removeXYextension( dict.getAliasKey( key ) );

        // key was a pure alias replacement
        if( dict.uncheckedGet( reducedKey ) != null )
            return true;

        // key was an image button -> alias replacement + x/y extension
        if( dict.uncheckedGet( reducedKey + ".x" ) != null )
            return true;

        if( dict.uncheckedGet( reducedKey + ".y" ) != null )
            return true;

        return false;
    }

    //used to remove the ".x" and ".y" extensions from coordinates of image buttons
    private static final String extensionCharacters = "xy";

    static String removeXYextension( String text )
    {
        if( text != null )
        {
            int length = text.length();
            // Requires at least one character before the dot, so ".x" alone is returned unchanged.
            // Example: "save.x" becomes "save", "save.z" stays as is.
            if( length > 2 && ".".equals( text.substring( length - 2, length - 1 ) ) )
            {
                String ch = text.substring( length - 1 );
                if( extensionCharacters.indexOf( ch ) >= 0 )
                {
                    return text.substring( 0, length - 2 );
                }
            }
        }
        return text;
    }


}
