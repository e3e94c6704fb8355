package com.dralelor.beehive.core.capi.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.forms.Forms;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.template.PageMetaData;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.organization.capi.Organization;

import java.util.HashMap;

/**
 * 
 * The PipelineParameters class provides access to central pipeline input
 * and output parameters (e.g. the current domain) and their types.
 * 
 */
public class PipelineParameters 
{
    /** 
     * PDICT_CURRENT_DOMAIN This is the current domain which affects several
     * aspects of pipeline processing and execution. The protocol is the current
     * execution domain. <strong>Never modify this object!!</strong> 
     */
    public static final String PDICT_CURRENT_DOMAIN = "CurrentDomain";

    /** 
     * PDICT_CURRENT_SESSION represents the session associated with the current
     * execution of a pipeline. Provides access to session scoped context
     * information, such as current user etc.
     * The protocol is the current execution domain.
     * <strong>Never modify this object!!</strong> 
     */
    public static final String PDICT_CURRENT_SESSION = "CurrentSession";

    /** 
     * PDICT_CURRENT_REQUEST represents the current httpservlet request associated
     * with the current pipeline execution.
     * The protocol is the current execution domain.
     * <strong>Never modify this object!!</strong> 
     */
    public static final String PDICT_CURRENT_REQUEST = "CurrentRequest";

    /**
     * PDICT_CURRENT_USER represents the current is authenticated user object for a 
     * backoffice or customer.
     */
    public static final String PDICT_CURRENT_USER = "CurrentUser";
    
    /**
     * PDICT_CURRENT_CUSTOMER represents the current, actively logged in customer.
     * Setting this value in the pipeline dictionary will change the session current customer.
     */
    public static final String PDICT_CURRENT_CUSTOMER = "CurrentCustomer";
    
    /** 
     * PDICT_CURRENT_FORMS allows it to introspect all forms and their errors.
     * For errors from a specific form use the forms automatic forms binding
     * mechanism. 
     */
    public static final String PDICT_CURRENT_FORMS = "CurrentForms";
    
    /**
     * PDICT_CURRENT_PAGEMETADATA allows to manipulate the template meta data.
     */
    public static final String PDICT_CURRENT_PAGEMETADATA = "CurrentPageMetaData";

    /**
     * Provides access to httpParameterMap of the current http request.
     */
    public static final String PDICT_CURRENT_HTTPPARAMETER = "CurrentHttpParameterMap";

    /**
     * PDICT_CURRENT_ORGANIZATION represents the current, actively selected organization.
     * Setting this value in the pipeline dictionary will change the current organization.
     */
    public static final String PDICT_CURRENT_ORGANIZATION = "CurrentOrganization";

    
    // Input parameters - parameters that can be set in the dictionary and
    // carry over from pipeline to pipeline, if the call pipeline node
    // is used to trigger pipeline invocations.
    
    /** list of keys in the pipeline dictionary that reference all valid input paramneters */
    public static String[] parameterNames = new String[]{
        PDICT_CURRENT_DOMAIN,
        PDICT_CURRENT_SESSION,
        PDICT_CURRENT_REQUEST,
        PDICT_CURRENT_USER,
        PDICT_CURRENT_CUSTOMER,
        PDICT_CURRENT_FORMS,
        PDICT_CURRENT_PAGEMETADATA,
        PDICT_CURRENT_HTTPPARAMETER,
        PDICT_CURRENT_ORGANIZATION
    };

    /**
     * Must keep the same order and length as parameterNames; entries are paired by index below.
     */
    public static Class<?>[] parameterTypes = new Class<?>[]{
        Domain.class,
        Session.class,
        Request.class,
        User.class,
        Customer.class,
        Forms.class,
        PageMetaData.class,
        HttpParameterMap.class,
        Organization.class
    };
    
    /**
     * The array fields are public and not final, so they can be reassigned later, but these maps
     * are filled only once when the class loads.
     */
    public static HashMap<String, Class<?>> inparameters = null;
    static 
    {
        inparameters = new HashMap<String, Class<?>>();
        // If parameterTypes were shorter than parameterNames, class initialization would fail with
        // an index-out-of-bounds error.
        for (int i=0; i<parameterNames.length; i++) {
            inparameters.put(parameterNames[i], parameterTypes[i]);
        }
    }

    /**
     * Only the current customer is an output parameter, matching its note that setting it changes
     * the session customer.
     */
    public static HashMap<String, Class<?>> outparameters = null;
    static 
    {
        outparameters = new HashMap<String, Class<?>>();
        outparameters.put(PDICT_CURRENT_CUSTOMER, Customer.class);
    }
}
