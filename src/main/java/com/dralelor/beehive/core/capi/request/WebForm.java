package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.foundation.util.Iterators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A <em>WebForm</em> is a submitted web form and its parameters. A web form contains parameters and their definitions.
 */
public class WebForm implements Serializable {
    /**
     * The serial version UUID for this class.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Mode for initial forms that have not been submitted yet.
     */
    public final static int INITIAL = 1;

    /**
     * Mode for forms that have been processed.
     */
    public final static int PROCESSED = 2;

    /**
     * New forms start as PROCESSED, so they count as submitted until setStatus(INITIAL) is called.
     */
    private int mode = PROCESSED;

    private String webFormID;

    private HashMap definitions;
    private HashMap parameters;

    /**
     * <em>WebForm</em> constructor.
     *
     * @param id the ID of the newly allocated form.
     */
    public WebForm(String id) {
        webFormID = id;

        definitions = new HashMap();
        parameters = new HashMap();
    }

    /**
     * @return the state of the form.
     */
    public int getStatus() {
        return mode;
    }

    /**
     * Sets the form state to the specified mode.
     *
     * @param status the new state of the form.
     */
    public void setStatus(int status) {
        mode = status;
    }

    /**
     * @return the ID of the web form.
     */
    public String getID() {
        return webFormID;
    }

    /**
     * @param name the name of a form parameter.
     *
     * @return the specified form parameter. A blank form parameter is returned if the name is unknown.
     */
    public FormParameter getFormParameter(String name) {
        FormParameter paramInstance;

        // In INITIAL mode stored parameters are ignored. Each call builds a new parameter holding
        // a null value, so nothing added earlier is visible.
        if (mode == INITIAL) {
            paramInstance = new FormParameter(name, null, 3);
        } else {
            paramInstance = (FormParameter)parameters.get(name);

            // Unknown names yield a new blank parameter instead of null. Callers can chain calls
            // without checking, and the blank parameter is not stored in the form.
            if (paramInstance == null) {
                paramInstance = new FormParameter(name);
            }
        }

        return paramInstance;
    }

    /**
     * Adds a form parameter to the web form.
     *
     * @param aParam an instance of a parameter.
     */
    public void addParameter(FormParameter aParam) {
        if (aParam != null) {
            // Keyed by the parameter's own name, so adding a second parameter with the same name
            // replaces the first.
            parameters.put(aParam.getName(), aParam);
        }
    }

    /**
     * Removes a form parameter.
     *
     * @param name the key name of the parameter.
     */
    public void removeParameter(String name) {
        if (name != null) {
            parameters.remove(name);
        }
    }

    /**
     * Creates an iterator over the form parameters.
     *
     * @return the element iterator of the form parameters.
     */
    public Iterator createParameterIterator() {
        return parameters.values().iterator();
    }

    /**
     * Creates an iterator over the names of the form parameters prefixed by the given string. The returned name will not
     * contain the prefix, e.g. if the prefix is 'the_' and there is a parameter named 'the_mail', 'mail' will be
     * returned.
     *
     * @param aPrefix the prefix to check the form elements for.
     *
     * @return the element iterator of the filtered form parameters.
     */
    public Iterator createPrefixedParameterIterator(String aPrefix) {
        // A null prefix yields an empty iterator. An empty prefix matches every parameter and
        // returns the full names.
        if (aPrefix == null) {
            return Iterators.createEmptyIterator();
        }

        ArrayList result = new ArrayList();
        int prefixLength = aPrefix.length();
        Iterator i = createParameterIterator();
        while (i.hasNext()) {
            FormParameter param = (FormParameter)i.next();
            String key = param.getName();
            if (key.startsWith(aPrefix)) {
                // The result is a snapshot list, so later changes to the form do not affect an
                // iterator already returned.
                result.add(key.substring(prefixLength));
            }
        }

        return result.iterator();
    }

    /**
     * Removes all form parameters.
     */
    public void clearParameters() {
        this.parameters.clear();
    }

    /**
     * Returns the definition of a parameter.
     *
     * @param paramName the name of the parameter.
     *
     * @return the parameter definition.
     */
    public ParameterDefinition getDefinition(String paramName) {
        return (ParameterDefinition)definitions.get(paramName);
    }

    /**
     * Adds a definition for a parameter.
     *
     * @param pdef the parameter defintion to add.
     */
    public void addDefinition(ParameterDefinition pdef) {
        if (pdef != null) {
            definitions.put(pdef.getName(), pdef);
        }
    }

    /**
     * Removes a definition for a parameter.
     *
     * @param paramName the name of the parameter.
     */
    public void removeDefinition(String paramName) {
        if (paramName != null) {
            definitions.remove(paramName);
        }
    }

    /**
     * Creates an iterator over the parameter definitions.
     *
     * @return the element iterator of the form parameter definitions.
     */
    public Iterator createDefinitionIterator() {
        return this.definitions.values().iterator();
    }

    /**
     * Clears all form parameter definitions.
     */
    public void clearDefinitions() {
        this.definitions.clear();
    }

    /**
     * @return true, if the web form has been submitted before.
     */
    public boolean isSubmitted() {
        return mode == PROCESSED;
    }

    /**
     * Short-hand function to return form parameters of a web form. This provides a more uniform interface - form,
     * get(parametername)
     *
     * @param name the name of the parameter.
     *
     * @return a form parameter instance.
     */
    public FormParameter get(String name) {
        return getFormParameter(name);
    }

    /**
     * @param name the name of the form parameter.
     *
     * @return a form parameter instance.
     */
    public FormParameter getParameter(String name) {
        return getFormParameter(name);
    }

    /**
     * Returns string value of the form parameter or null if the parameter is not set.  If the parameter is missing this
     * does not return an empty string, rather null.
     * @param name the name of the parameter whose string value is to be returned.
     * @return String string value of the form or null if the parameter was not initialized or was missing.
     */
    public String getParameterValue( String name ) {
        FormParameter parameter = getParameter( name );

        // A blank parameter for an unknown name reaches this check, so unknown names return null
        // rather than throwing.
        if( parameter.isMissing() || parameter.getValue() == null ) {
            return null;
        } else {
            return parameter.getValue().toString();
        }
    }

    /**
     * Does a check whether no defined parameter of this webform is invalid.
     *
     * @return true, if everything is alright
     */
    public boolean areAllParametersValid() {
        return !this.isAnyParameterInvalid();
    }

    /**
     * Returns true if any defined form parameter is invalid. Returns false if the form has not been submitted.
     *
     * @return true, if any parameter is invalid
     */
    public boolean isAnyParameterInvalid() {
        // An unsubmitted form reports no invalid parameters, so areAllParametersValid is true for
        // it.
        if (!this.isSubmitted()) {
            return false;
        }

        // Only defined parameters are checked. Submitted parameters without a definition never
        // make the form invalid.
        Iterator definitions = this.createDefinitionIterator();

        while (definitions.hasNext()) {
            ParameterDefinition definition = (ParameterDefinition)definitions.next();
            // A defined name that was never submitted gets a blank parameter here, so its invalid
            // and missing state is whatever a blank parameter reports.
            FormParameter parameter = this.getParameter(definition.getName());

            if (parameter.isInvalid()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if any required form parameter is missing. Returns false if the form has not been submitted.
     *
     * @return true, if any parameter is missing
     */
    public boolean isAnyParameterMissing() {
        if (!this.isSubmitted()) {
            return false;
        }

        Iterator definitions = this.createDefinitionIterator();

        while (definitions.hasNext()) {
            ParameterDefinition definition = (ParameterDefinition)definitions.next();
            FormParameter parameter = this.getParameter(definition.getName());

            if (definition.isRequired() && parameter.isMissing()) {
                return true;
            }
        }

        return false;
    }
}
