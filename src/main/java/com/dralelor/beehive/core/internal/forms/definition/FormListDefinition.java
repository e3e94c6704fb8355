/*
 * Adds two optional field-id attributes to a group definition for list elements; these attributes
 * name the fields used for multiple and single selection. All group content is loaded first
 * through the superclass, and then the list's own attributes are read.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;
import com.dralelor.beehive.core.internal.forms.FormListImpl;

import org.w3c.dom.Element;

public class FormListDefinition extends FormGroupDefinition
{
    private String selectMultiID = null;
    private String selectOneID = null;

    public FormListDefinition( FormGroupDefinition parent )
    {
	    super(parent);
    }

	public boolean loadFromDOM( Element domElement, StringBuilder log )
	{
		if( !super.loadFromDOM(domElement, log) )
		{
			return(false);
		}
		
		if( domElement.hasAttribute("selectmany-fieldid") )
		{
			selectMultiID = domElement.getAttribute("selectmany-fieldid");
		}
		if( domElement.hasAttribute("selectone-fieldid") )
		{
			selectOneID = domElement.getAttribute("selectone-fieldid");
		}
		
		return(true);
	}
	
	public String getSelectMultiFieldId()
	{
		return(selectMultiID);
	}
	
	public String getSelectOneFieldId()
	{
		return(selectOneID);
	}
	
	/**
	 * Unlike the group version, this create builds only the FormListImpl and does not call
	 * createChildren, so the returned node gets no child elements here.
	 */
	public FormElementImpl create( FormGroupImpl parent )
	{
		FormListImpl subform = new FormListImpl( this, parent );		
		
		return(subform);
	}
	
	public void createChildren( FormGroupImpl parent )
	{
		super.createChildren(parent);
	}

	
}
