package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinitionMgr;
import com.dralelor.beehive.core.internal.forms.definition.FormIncludeDefinition;

/**
 * A group whose definition comes from another form definition, while its form ID comes from the
 * include definition.
 */
public class FormIncludeImpl extends FormGroupImpl {
  private FormIncludeDefinition includeDef;
  
  /**
   * FormIncludeImpl 
   * Called with the FormIncludeDefinition and the definition of the group included
   * 
   * @param includeDef	the include definition
   * @param formDef			the definition of the group included for this node
   * @param parent			the parent group
   */
  public FormIncludeImpl(FormIncludeDefinition includeDef, FormDefinition formDef, FormGroupImpl parent) {
    super(formDef, parent);
    this.includeDef = includeDef;
  }

  /**
   * Checks if the included form definition is no longer valid or has been
   * replaced, then checks the child groups
   */
  @Override
  public boolean hasDefinitionBeenModified() {
    FormDefinition currentFormDef = (FormDefinition)getDefinition();
    if (!FormDefinitionMgr.validateFormDefinition(currentFormDef)) {
      return true;
    }
    String requestLocaleID = Request.getCurrent().getLocale().getLocaleID();
    // Looks the definition up in the domain of the form root and the current request's locale; the
    // identity check treats any reloaded definition as modified.
    FormDefinition foundFormDef = FormDefinitionMgr.getFormDefinition(this.getFormRoot().getDomain(), requestLocaleID, currentFormDef.getFormId());
    if (currentFormDef != foundFormDef) {
      return true;
    }
    return super.hasDefinitionBeenModified();
  }
  
  /**
   * Returns the form ID of the include definition
   */ 
  public String getFormId() {
    // Children are named by the include's ID, not by the ID of the included form.
    return includeDef.getFormId();
  }
}
