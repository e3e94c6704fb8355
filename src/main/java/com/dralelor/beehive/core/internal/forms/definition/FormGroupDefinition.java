/*
 * Describes a group of form elements parsed from a DOM element and later turned into runtime
 * FormGroupImpl trees. loadFromDOM first loads the superclass attributes, then reads the group's
 * own attributes. It then handles child field, action, group, include and list elements, loading
 * each one and storing it by form id in document order. create builds a FormGroupImpl and fills it
 * through createChildren, which has each stored child definition create its own runtime element
 * under the new parent. getObjectTypeDefinition resolves the optional object-def attribute against
 * the organization domain's metadata.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormGroupDefinition extends FormElementDefinition 
{
    private String description = null;
    private String formError = null;
    private String objectName = null; // filled by loader
    /**
     * Children are keyed by form id, and LinkedHashMap keeps document order for createChildren and
     * getChildren. A later child with the same form id replaces the earlier one but keeps its
     * position.
     */
    protected LinkedHashMap<String,FormElementDefinition> children;

	/**
	 * The argument is the enclosing group definition, handed to the superclass. The child map
	 * starts empty and is filled by loadFromDOM.
	 */
	public FormGroupDefinition( FormGroupDefinition groupDef )
    {
    	super(groupDef);
    	children = new LinkedHashMap<String,FormElementDefinition>();
    }
	
	/**
	 * Stops at the first child that fails to load and returns false, leaving the children loaded
	 * so far in the map. Nested groups recurse through this same method, and unknown tag names are
	 * ignored.
	 */
	public boolean loadFromDOM( Element domElement, StringBuilder log )
	{
		if( !super.loadFromDOM(domElement, log) )
		{
			return(false);
		}
		
		description = domElement.getAttribute("description");
		if( domElement.hasAttribute("form-error") )
		{
			formError = domElement.getAttribute("form-error");
		}
		if( domElement.hasAttribute("object-def"))
		{
			objectName = domElement.getAttribute("object-def");
		}
		

		// load child elements
		for( int i = 0; i < domElement.getChildNodes().getLength(); i++ )
		{
			Node node = domElement.getChildNodes().item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE )
			{
				Element element = (Element)node;
				if( "field".equals(element.getTagName()) )
				{
					FormFieldDefinition field = new FormFieldDefinition(this);
					if( !field.loadFromDOM(element, log) )
					{
						return(false);
					}
					children.put( field.getFormId(), field );
				}
				else if( "action".equals(element.getTagName()) )
				{
					FormActionDefinition action = new FormActionDefinition(this);
					if( !action.loadFromDOM(element, log) )
					{
						return(false);
					}
					children.put( action.getFormId(), action );
				}
				else if( "group".equals(element.getTagName()) )
				{
					FormGroupDefinition group = new FormGroupDefinition(this);
					if( !group.loadFromDOM(element, log) )
					{
						return(false);
					}
					children.put( group.getFormId(), group );
				}
				else if( "include".equals(element.getTagName()) )
				{
					FormIncludeDefinition include = new FormIncludeDefinition(this);
					if( !include.loadFromDOM(element, log) )
					{
						return(false);
					}
					children.put( include.getFormId(), include );
				}
				else if( "list".equals(element.getTagName()) )
				{
					FormListDefinition list = new FormListDefinition(this);
					if( !list.loadFromDOM(element, log) )
					{
						return(false);
					}
					children.put( list.getFormId(), list );
				}
			}
		}		
		
		return(true);
	}
	
	public String getDescription()
	{
		return(description);
	}
	
	public String getFormError()
	{
		return(formError);
	}
	
	/**
	 * Returns null and appends a message to log when no object-def was given or when the name
	 * resolves to no type. A name starting with "Custom." is looked up as a custom type with that
	 * prefix removed, so "Custom.Invoice" queries custom type "Invoice". Any other name is looked
	 * up as a system type.
	 */
	public ObjectTypeDefinition getObjectTypeDefinition( StringBuilder log )
	{
		if( objectName != null )
		{
			Domain         domain  = DomainProvider.getInstance().getOrganizationDomain();
			MetaDataMgr    metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");
			ObjectTypeDefinition objectType = null;
			
			if(objectName.startsWith("Custom."))
			{
			    objectType = metaMgr.getCustomObjectTypeDefinition( domain, objectName.substring("Custom.".length()));	
			}
			else
			{
			    objectType = metaMgr.getSystemObjectTypeDefinition(domain, objectName);
			}			
			
			if( objectType == null )
			{
				log.append("Unknown object type '" + objectName + "'\n");
				return(null);
			}
			
			return(objectType);
		}
		log.append("Missing reference to an object type.\n");
		return(null);
	}
	
	public Collection<FormElementDefinition> getChildren()
	{
		return(children.values());
	}
	
	/**
	 * Each child definition creates its runtime element with parent as its parent, and the element
	 * is then added to parent, following the map's order.
	 */
	public void createChildren( FormGroupImpl parent )
	{
		for( FormElementDefinition elemDef : children.values() )
		{
			FormElementImpl element = elemDef.create(parent);
			parent.addChild(element);
		}
	}
	
	/**
	 * The runtime group is built first so that its children can be attached to it.
	 */
	public FormElementImpl create( FormGroupImpl parent )
	{
		FormGroupImpl subform = new FormGroupImpl( this, parent );	
		createChildren( subform );
		return(subform);
	}
		
}
