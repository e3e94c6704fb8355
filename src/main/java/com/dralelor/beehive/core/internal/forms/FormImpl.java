/*
 * The top-level form group, which also holds the domain through an ORM reference, plus the locale
 * information and time zone for the whole form. It finds stale definitions by asking the
 * definition manager whether the form's definition is still valid and still current for the
 * request locale, then recurses into child groups. It also builds the secure-key field name and
 * value, and validateRequest checks a submitted key against the values FormSecureUtils generates.
 */
package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.forms.Form;
import com.dralelor.beehive.core.capi.forms.FormElement;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinitionMgr;
import com.dralelor.beehive.core.internal.forms.definition.FormGroupDefinition;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Top-level form object.
 * 
 */
public class FormImpl extends FormGroupImpl implements Form
{
  /** Our Domain */
  private ORMObjectReference<Domain> domain = new ORMObjectReference<Domain>();
  /** LocaleInformation object */
  private LocaleInformation localeInfo;
  /** TimeZone object */
  private TimeZone timeZone;

  /**
   * This is our main constructor for the top-level form.
   * 
   * @param definition The definition to use to initialize from.
   */
  public FormImpl(FormGroupDefinition definition, FormImpl parent, Domain domain, LocaleInformation localeInfo, TimeZone timeZone)
  {
    super(definition, parent);

    this.domain.set(domain);
    this.localeInfo = localeInfo;
    this.timeZone = timeZone;

    // The group constructor has already made an empty synchronized list and map. Both are replaced
    // together so the list and map keep matching.
    elements = Collections.synchronizedList(new ArrayList<FormElement>());
    elementsMap = Collections.synchronizedMap(new HashMap<String, FormElement>());
  }

  public String getFormName() {
    return "Form:" + ((FormDefinition)getDefinition()).getName();
  }

  public boolean isSecureFlag() {
    return ((FormDefinition)getDefinition()).isSecureFlag();
  }

  @Override
  public boolean hasDefinitionBeenModified()
  {
    FormDefinition currentFormDef = (FormDefinition)getDefinition();
    // An invalidated definition counts as modified right away, without a lookup. The lookup after
    // it needs Request.getCurrent() to return a request whose locale is set.
    if (!FormDefinitionMgr.validateFormDefinition(currentFormDef)) {
      return true;
    }
    String requestLocaleID = Request.getCurrent().getLocale().getLocaleID();
    FormDefinition foundFormDef = FormDefinitionMgr.getFormDefinition(this.getDomain(), requestLocaleID, currentFormDef.getFormId());
    // This compares references, not contents, so a reloaded definition with identical content
    // still counts as modified.
    if (currentFormDef != foundFormDef) {
      return true;
    }
    return super.hasDefinitionBeenModified();
  }

  /**
   * Returns the Domain that this form belongs to
   * 
   * @return the Domain of this form
   */
  public Domain getDomain()
  {
    return domain.get();
  }

  /** gets the locale information for this form */
  @Override
  public LocaleInformation getLocale()
  {
    return localeInfo;
  }

  /** gets the time zone for this form */
  @Override
  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  /**
   * updateLocale 
   * recursively update each elements locale data 
   */ 
  @Override
  public void updateLocale(LocaleInformation newLocaleInfo)
  {
    // equals is called on the stored locale, so localeInfo must be non-null here. When the new
    // locale is equal, children keep their locale data untouched.
    if( !this.localeInfo.equals(newLocaleInfo))
    {
      this.localeInfo = newLocaleInfo;
      for ( FormElement element : elements )
      {
        ((FormElementImpl)element).updateLocale( newLocaleInfo);
      }
    }
  }

  @Override
  public String getSecureKeyHtmlName() {
    // For form ID "x" the name is "dwfrm_", then encodeFormId("x"), then "_securekey".
    return new StringBuilder().append( "dwfrm_" ).append( encodeFormId( getFormId() ) ).append( "_" ).append( "securekey" ).toString( );
  }

  @Override
  public String getSecureKeyValue() {
    
    return FormSecureUtils.generateKey( ((FormDefinition)getDefinition()).getFormId(), 0 );
  }

  public boolean validateRequest( String formID, String formKey){

    String key = FormSecureUtils.generateKey(formID, 0);

    // A null key or the string "0" never validates, even if formKey holds the same text.
    if (key != null && !key.equals("0") && key.equals(formKey)) {
      return true;
    }

    // also accept the key generated for the previous request
    key = FormSecureUtils.generateKey(formID, -1);
    if (key != null && !key.equals("0") && key.equals(formKey)) {
      return true;
    }

    return false;
  }
}
