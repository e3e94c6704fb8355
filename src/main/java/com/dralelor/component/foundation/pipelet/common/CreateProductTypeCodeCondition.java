/*
 * Builds a bitset query condition on the typecode attribute from two masks: bits that must be set
 * and bits that must not be set. init reads one numeric setting per product type. execute turns
 * each setting into one bit, with 2 adding it to the must-be-set mask and 1 to the must-not-be-set
 * mask, then lets setTypeCodes or unsetTypeCodes dictionary entries replace either mask. The
 * resulting condition is stored under Expression, and nothing is stored when both masks are 0.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.QueryObjectBitsetCondition;

import org.apache.commons.lang3.math.NumberUtils;

public class CreateProductTypeCodeCondition extends Pipelet {
    public static final String DN_EXPRESSION = "Expression";
    public static final String DN_SET_TYPE_CODES = "setTypeCodes";
    public static final String DN_UNSET_TYPE_CODES = "unsetTypeCodes";
    public static final String CN_OFFER = "OFFER";
    /**
     * Each cfg_ field holds 2 to require the type's bit, 1 to exclude it, or any other value,
     * which leaves the bit out of both masks.
     */
    private int cfg_oFFER = 0;
    public static final String CN_ITEM = "ITEM";
    private int cfg_iTEM = 0;
    public static final String CN_BUNDLE = "BUNDLE";
    private int cfg_bUNDLE = 0;
    public static final String CN_BUNDLED = "BUNDLED";
    private int cfg_bUNDLED = 0;
    public static final String CN_MASTER = "MASTER";
    private int cfg_mASTER = 0;
    public static final String CN_MASTERED = "MASTERED";
    private int cfg_mASTERED = 0;
    public static final String CN_OPTIONPRODUCT = "OPTIONPRODUCT";
    private int cfg_oPTIONPRODUCT = 0;
    public static final String CN_RETAILSET = "RETAILSET";
    private int cfg_rETAILSET = 0;
    public static final String CN_RETAILPART = "RETAILPART";
    private int cfg_rETAILPART = 0;
    public static final String CN_PRODUCTSET = "PRODUCTSET";
    private int cfg_pRODUCTSET = 0;

    public int execute(PipelineDictionary dict) {
        Integer unsetTypeCodesIn = (Integer) dict.get(DN_UNSET_TYPE_CODES);
        Integer setTypeCodesIn = (Integer) dict.get(DN_SET_TYPE_CODES);
        // These masks are built from configuration alone and are used only where the matching
        // dictionary entry is null.
        int setTypeCodesConf = 0;
        int unsetTypeCodesConf = 0;

        // check the configured values of the constants
        if (this.cfg_oFFER == 2) {
            // Bits follow declaration order, OFFER 1, ITEM 2, BUNDLE 4 and so on up to PRODUCTSET
            // 512; for example ITEM=2 and BUNDLE=1 give set mask 2 and unset mask 4.
            setTypeCodesConf += 1;
        }
        else if (this.cfg_oFFER == 1) {
            unsetTypeCodesConf += 1;
        }

        if (this.cfg_iTEM == 2) {
            setTypeCodesConf += 2;
        }
        else if (this.cfg_iTEM == 1) {
            unsetTypeCodesConf += 2;
        }

        if (this.cfg_bUNDLE == 2) {
            setTypeCodesConf += 4;
        }
        else if (this.cfg_bUNDLE == 1) {
            unsetTypeCodesConf += 4;
        }

        if (this.cfg_bUNDLED == 2) {
            setTypeCodesConf += 8;
        }
        else if (this.cfg_bUNDLED == 1) {
            unsetTypeCodesConf += 8;
        }

        if (this.cfg_mASTER == 2) {
            setTypeCodesConf += 16;
        }
        else if (this.cfg_mASTER == 1) {
            unsetTypeCodesConf += 16;
        }

        if (this.cfg_mASTERED == 2) {
            setTypeCodesConf += 32;
        }
        else if (this.cfg_mASTERED == 1) {
            unsetTypeCodesConf += 32;
        }

        if (this.cfg_oPTIONPRODUCT == 2) {
            setTypeCodesConf += 64;
        }
        else if (this.cfg_oPTIONPRODUCT == 1) {
            unsetTypeCodesConf += 64;
        }

        if (this.cfg_rETAILSET == 2) {
            setTypeCodesConf += 128;
        }
        else if (this.cfg_rETAILSET == 1) {
            unsetTypeCodesConf += 128;
        }

        if (this.cfg_rETAILPART == 2) {
            setTypeCodesConf += 256;
        }
        else if (this.cfg_rETAILPART == 1) {
            unsetTypeCodesConf += 256;
        }

        if (this.cfg_pRODUCTSET == 2) {
            setTypeCodesConf += 512;
        }
        else if (this.cfg_pRODUCTSET == 1) {
            unsetTypeCodesConf += 512;
        }


        // if set and unsetmask parameters are filled in the pipeline dictionary we use those values
        // to _guide_ the query
        int setTypeCodes = setTypeCodesIn != null ? setTypeCodesIn.intValue() : setTypeCodesConf;
        // Each mask is overridden on its own: a dictionary setTypeCodes of 6 with no
        // unsetTypeCodes yields set mask 6 plus the configured unset mask. An Integer 0 from the
        // dictionary counts as given and clears that mask.
        int unsetTypeCodes = unsetTypeCodesIn != null ? unsetTypeCodesIn.intValue() : unsetTypeCodesConf;


        // do not return a condition if we do not have any instructions
        if (setTypeCodes == 0 && unsetTypeCodes == 0) {
            // When neither mask carries a bit, no Expression entry is written, yet the pipelet
            // still returns PIPELET_NEXT.
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Not any typecode expression where created.");
            return PIPELET_NEXT;
        }


        Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "Must be set = " + setTypeCodes + " / Must not be set = "
                + unsetTypeCodes);

        // build the bitset
        QueryObjectBitsetCondition condition = new QueryObjectBitsetCondition("typecode");

        // The two masks are handed over independently; this code does not compare them with each
        // other.
        condition.setPositiveBitMask(setTypeCodes);

        condition.setNegativeBitMask(unsetTypeCodes);

        dict.put(DN_EXPRESSION, condition);

        return PIPELET_NEXT;

    }

    /**
     * Reads each product-type setting once; execute rebuilds both masks from these values on every
     * call.
     */
    public void init() {
        // Settings are read from PRODUCTSET down to OFFER; a missing or non-numeric value
        // leaves only that type at 0, i.e. ignored.
        this.cfg_pRODUCTSET = NumberUtils.toInt((String) getConfiguration().get(CN_PRODUCTSET));
        this.cfg_rETAILPART = NumberUtils.toInt((String) getConfiguration().get(CN_RETAILPART));
        this.cfg_rETAILSET = NumberUtils.toInt((String) getConfiguration().get(CN_RETAILSET));
        this.cfg_oPTIONPRODUCT = NumberUtils.toInt((String) getConfiguration().get(CN_OPTIONPRODUCT));
        this.cfg_mASTERED = NumberUtils.toInt((String) getConfiguration().get(CN_MASTERED));
        this.cfg_mASTER = NumberUtils.toInt((String) getConfiguration().get(CN_MASTER));
        this.cfg_bUNDLED = NumberUtils.toInt((String) getConfiguration().get(CN_BUNDLED));
        this.cfg_bUNDLE = NumberUtils.toInt((String) getConfiguration().get(CN_BUNDLE));
        this.cfg_iTEM = NumberUtils.toInt((String) getConfiguration().get(CN_ITEM));
        this.cfg_oFFER = NumberUtils.toInt((String) getConfiguration().get(CN_OFFER));
    }

}
