/*
 * Each form element keeps its definition and its parent group, and climbs parent links to the root
 * form to get the locale, time zone, form name and system flag. HTML names are built recursively
 * from the root down: the root gets the form prefix, each level adds an underscore and its own id,
 * and underscores inside ids are doubled so the separator stays unambiguous. Subclasses supply
 * clear, isValid and updateFromRequest. The bean-copy and invalidate hooks do nothing by default.
 * Binding expressions are evaluated against a bean through the kernel's script activity context,
 * and failures are only logged.
 */
package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormElement;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormElementDefinition;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.core.script.capi.ScriptActivityContext;
import com.dralelor.core.script.capi.adapter.API;
import com.dralelor.kernel.Kernel;

import java.util.TimeZone;

public abstract class FormElementImpl implements FormElement {

	private FormElementDefinition definition;
	private FormGroupImpl parent;
	
	public FormElementImpl(FormElementDefinition definition, FormGroupImpl parent) {
		this.definition = definition;
		this.parent = parent;
	}
	
	public String getFormId() {
		return definition.getFormId();
	}
	
	public LocaleInformation getLocale(){
		return getFormRoot().getLocale();
	}

	public TimeZone getTimeZone(){
		return getFormRoot().getTimeZone();
	}

	public void updateLocale(LocaleInformation newLocaleInfo){
		// nothing to do here
	}
	
	/**
	 * The name is built recursively. A root with id "billing" gives "dwfrm_billing", and a child
	 * with id "first_name" under it gives "dwfrm_billing_first__name".
	 */
	public String getHtmlName() {
		if (getParent() == null){
			return FormConstants.DW_FORM_PREFIX + encodeFormId(getFormId());
		}
		return getParent().getHtmlName() + FormConstants.DW_FORM_SEPARATOR_CHAR + encodeFormId(getFormId());
	}
	
	public String getDynamicHtmlName() {
		// The capacity of 12 covers the two-character "d0" prefix plus ten random lowercase
		// letters. Every call therefore yields a new name, appended to this element's HTML name
		// with an underscore.
		StringBuilder str = new StringBuilder(12);
		str.append(FormConstants.DW_DYNAMIC_NAME_PREFIX);
		// add ten random characters
		for(int i = 0; i < 10; i++){
			str.append( (char)('a' + (int) (Math.random()*26)) );
		}
		return getHtmlName() + FormConstants.DW_FORM_SEPARATOR_CHAR + str.toString();
	}
	
	public FormElementDefinition getDefinition() {
		return definition;
	}

	public FormGroupImpl getParent() {
		return parent;
	}

	/**
	 * Precondition: the topmost element must be a FormImpl, otherwise the cast throws
	 * ClassCastException.
	 */
	public FormImpl getFormRoot() {
		FormElementImpl element = this;
		while (element.getParent() != null){
			element = element.getParent();
		}
		return (FormImpl)element;
	}

	public abstract void clear();

	public void invalidate() {
		// this kind of element does nothing here
	}
	
	public void invalidate(String error) {
		// this kind of element does nothing here
	}
	
	public abstract boolean isValid();

	public abstract void updateFromRequest(String htmlName, String[] htmlValues);
	
	protected void recursiveCopyFrom(Object bean){
		// the default implementation does nothing
	}

	protected void recursiveCopyTo(Object bean){
		// the default implementation does nothing
	}

	/**
	 * Doubling keeps a single underscore reserved as the separator, so "a_b" becomes "a__b" and
	 * cannot be confused with child "b" under "a". A null formId throws NullPointerException.
	 */
	protected String encodeFormId(String formId){
		if (formId.indexOf('_') >= 0){
			return formId.replace("_", "__");
		}
		return formId;
	}
	
	/**
	 * A null expression throws at once, while any failure during evaluation is logged at DEBUG and
	 * yields null. Script API wrappers are unwrapped through valueOf so callers receive plain
	 * values.
	 */
	protected Object getProperty(Object bean, String expression){
		if (expression == null){
			throw new NullPointerException("Form binding expression is null.");
		}
		Object result = null;
		try {
			ScriptActivityContext cx = Kernel.getInstance().getBean( ScriptActivityContext.class);
			boolean system = ((FormDefinition)getFormRoot().getDefinition()).isSystemForm();
			result =  cx.getWithExpr(bean, getFormRoot().getFormName(), expression, new StandardEnvCallBack(""), system);
			if (result != null && result instanceof API){
				result = ((API)result).valueOf();
			}
		}catch(Exception exc){
            Logger.log(LogScope.DEBUG,"core",this,"Exception in expression '" + expression
					+ "' during form binding." ,exc);
		}
		return result;
	}
	
	/**
	 * Errors during evaluation are swallowed after a DEBUG log entry, leaving the bean as it was.
	 */
	protected void setProperty(Object bean, String expression, Object value){
		if (expression == null){
			throw new NullPointerException("Form binding expression is null.");
		}
		try {
			ScriptActivityContext cx = Kernel.getInstance().getBean( ScriptActivityContext.class);
			boolean system = ((FormDefinition)getFormRoot().getDefinition()).isSystemForm();
			cx.setWithExpr(bean, getFormRoot().getFormName(), expression, value, new StandardEnvCallBack(""), system);
		}catch(Exception exc){
            Logger.log(LogScope.DEBUG,"core",this,"Exception in expression '" + expression
                    + "' during form binding." ,exc);
		}
	}
}
