package com.dralelor.beehive.core.pipelet.mapping;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.url.mapper.MappingReader;

import org.apache.commons.lang3.StringUtils;

/**
 * ValidateMappingRules validates url mapping rules.
 */
public class ValidateMappingRules extends Pipelet
{
    /**
     * Mandatory input parameter, the name of
     * the site for which url mapping rules should be validated.
     */
    public final static String DN_SITE_NAME   = "SiteName";
    /**
     * The result of the url mappings validation process.
     */
    public static final String DN_VALIDATION_RESULT   = "ValidationResult";


    /**
     * The target to be validated.
     */
    private final static String CN_VALIDATION_TARGET = "ValidationTarget";

    /**
     * Validation target to validate the url mapping rules.
     */
    private static final String VALIDATION_TARGET_RULES = "Rules";

    /**
     * Validation target to validate the set of url mappings.
     */
    private static final String VALIDATION_TARGET_MAPPINGS = "Mappings";

    /**
     * Instance used to validate mapping rules.
     */
    private MappingReader mappingReader;

    /**
     * The target to be validated
     */
    private String validationTarget;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() throws PipelineInitializationException
    {

        // The reader is created once per pipelet instance and shared by every execution.
        mappingReader = new MappingReader();
        validationTarget = (String) getConfiguration().get(CN_VALIDATION_TARGET);

        // Blank or missing configuration fails at initialization, so execute can rely on a
        // non-null target.
        if (StringUtils.isBlank(validationTarget))
        {
            throw new PipelineInitializationException("Validation target required");
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int execute(PipelineDictionary pdict) throws PipeletExecutionException
    {

        String siteName = (String) pdict.get(DN_SITE_NAME);

        if (StringUtils.isBlank(siteName))
        {
            // A blank site name is rejected before any validation, so nothing is written to the
            // result key.
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SITE_NAME
                            + "' not available in pipeline dictionary.");
        }
        java.util.Map<Integer, Integer> validationResult;
        // Target names match case-insensitively, so "mappings" and "MAPPINGS" both select the
        // direct rules file check.
        if(validationTarget.equalsIgnoreCase(VALIDATION_TARGET_MAPPINGS))
        {
            validationResult = mappingReader.validateDirectRulesFile(siteName);
        }
        else if(validationTarget.equalsIgnoreCase(VALIDATION_TARGET_RULES))
        {
            validationResult = mappingReader.validateMappingRules(siteName);
        }
        else 
        {
            //configuration error should not happen if pipeline is configured properly
            throw new PipeletExecutionException("Unknown validation target: "+validationTarget);
        }
        // The result is stored as returned, including null, overwriting any earlier value under
        // this key.
        pdict.put(DN_VALIDATION_RESULT, validationResult);
        return PIPELET_NEXT;
    }
}
