/*
 * Creates a Quantity from an optional Value string and Unit in the dictionary, fills the gaps with
 * defaults prepared in init, and stores the result under Quantity. init validates and parses
 * DefaultValue and DefaultUnit once. execute starts from the default quantity and replaces it only
 * when Value parses.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.math.BigDecimal;
import java.text.ParseException;

public class CreateQuantity extends Pipelet {

    /** Name input attribute 'Value' */
    public static final String IO_VALUE_NAME = "Value";
    public static final String IO_UNIT_NAME = "Unit";
    public static final String IO_QUANTITY_NAME = "Quantity";

    private String cfg_defaultValue;
    private String cfg_defaultUnit;

    /** the default value for a quantity */
    private BigDecimal defaultValue = null;

    /** the default unit for a quantity */
    private String defaultUnit = null;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        cfg_defaultValue = (String) getConfiguration().get("DefaultValue");
        cfg_defaultUnit = (String) getConfiguration().get("DefaultUnit");

        // The value defaults to 0. A configured DefaultValue such as " 12.5 " is trimmed and
        // parsed, and text like "abc" fails initialization instead of being ignored.
        defaultValue = new BigDecimal("0");
        if (cfg_defaultValue != null && cfg_defaultValue.trim().length() > 0) {
            try {
                defaultValue = new BigDecimal(cfg_defaultValue.trim());
            }
            catch (NumberFormatException ex) {
                throw new PipelineInitializationException("Invalid DefaultValue");
            }
        }
        if (cfg_defaultUnit != null && cfg_defaultUnit.trim().length() > 0) {
            defaultUnit = cfg_defaultUnit.trim();
        }
        else {
            defaultUnit = Quantity.NOT_AVAILABLE.getUnit();
        }
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        String value = (String) dict.get(IO_VALUE_NAME);
        String unit = (String) dict.get(IO_UNIT_NAME);
        String currentUnit = defaultUnit;
        if (unit != null) {
            // A dictionary unit is used even when it trims to an empty string; only a null Unit
            // falls back to the default.
            currentUnit = unit.trim();
        }

        Quantity quantity = new Quantity(defaultValue, currentUnit);

        if (value != null && value.length() > 0) {
            try {
                InputParser parser = new InputParser();
                double v = parser.parseDouble(value, null, null);
                // Going through Double.toString keeps the decimal text, so 0.1 becomes BigDecimal
                // 0.1 rather than the long binary expansion that new BigDecimal(double) would
                // give.
                quantity = new Quantity(new BigDecimal(Double.toString(v)), currentUnit);
            }
            catch (ParseException ex) {
                // An unparseable Value is only logged at debug level, and the quantity built above
                // with the default value and the chosen unit is still stored.
                Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "CreateQuantity: Could not parse Value '" + value
                        + "'.");
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "CreateQuantity object: " + quantity);

        dict.put(IO_QUANTITY_NAME, quantity);

        return PIPELET_NEXT;

    }


}
