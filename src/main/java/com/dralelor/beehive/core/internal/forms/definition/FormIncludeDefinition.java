/*
 * Describes a form element that pulls in another named form. Loading records only the name. The
 * named form definition is looked up at create time, using the domain and locale of the runtime
 * parent.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.capi.forms.FormException;
import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;
import com.dralelor.beehive.core.internal.forms.FormIncludeImpl;

import org.w3c.dom.Element;

public class FormIncludeDefinition extends FormElementDefinition
{
	private String includeName = null;
	
	public FormIncludeDefinition( FormGroupDefinition parent )
    {
	   super(parent); 
    }
	
	/**
	 * Fails with a log message when the name attribute is absent.
	 */
	public boolean loadFromDOM( Element domElement, StringBuilder log )
	{
		if( !super.loadFromDOM(domElement, log) )
		{
			return(false);
		}
		
		if( !domElement.hasAttribute("name") )
		{
			log.append("Required attribute 'name' is missing for form include.\n");
			return(false);
		}
		
		includeName = domElement.getAttribute("name");
		
		return(true);
	}
	
	
	public FormElementImpl create( FormGroupImpl parent )
	{
		// The lookup runs on every create call, so an unknown name surfaces as a FormException
		// while the runtime form is built rather than as a load error. The included form's
		// children are created under the new FormIncludeImpl node, not under parent.
		FormDefinition includedFormDef = FormDefinitionMgr.getFormDefinition( parent.getFormRoot().getDomain(), parent.getLocale().getLocaleID() , includeName );
		
		if( includedFormDef == null )
		{
			throw new FormException("Couldn't include form '" + includeName + "'.");
		}
		
		FormIncludeImpl subform = new FormIncludeImpl( this, includedFormDef, parent );
		includedFormDef.createChildren( subform );

		return(subform);
	}
	
}
