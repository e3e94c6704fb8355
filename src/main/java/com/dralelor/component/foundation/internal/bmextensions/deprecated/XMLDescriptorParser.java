/*
 * Turns a DOM document describing Business Manager extensions into JAXB binding objects, collected
 * in one Extensions result. parseDomDocument walks the root's direct child elements and hands each
 * menuitem, menuaction, dialogaction or formextension element to its own parse method. Those
 * methods build objects through the shared ObjectFactory, using helpers for attributes, localized
 * strings, text, numbers and booleans. parseDomDocument stores the file name and each top-level
 * tag name in instance fields, which the helpers read only to build log messages. Elements that
 * lack mandatory data are logged and left out of the result rather than failing the whole parse.
 */
package com.dralelor.component.foundation.internal.bmextensions.deprecated;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.component.foundation.internal.bmextensions.binding.Extensions;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXDialogAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXExecPipeline;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXFormExtension;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuAction;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuItem;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameter;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXParameters;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXValueInput;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;
import com.dralelor.component.foundation.internal.bmextensions.binding.SimpleTypeValueInputType;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class XMLDescriptorParser
{
    /**
     * Tag names are compared case-insensitively where a node's name is checked directly (top-level
     * dispatch, valueinput, label, option). The getElementsByTagName lookups match the exact
     * lowercase spelling.
     */
    public static final String TAG_PARAMETERS = "parameters";
    public static final String TAG_PARAMETER = "parameter";
    public static final String TAG_NAME = "name";
    public static final String TAG_MENUITEM = "menuitem";
    public static final String TAG_MENUACTION = "menuaction";
    public static final String TAG_ICON = "icon";
    public static final String TAG_EXTENSIONS = "extensions";
    public static final String TAG_EXEC = "exec";
    public static final String TAG_DIALOGACTION = "dialogaction";
    public static final String TAG_SHORT_DESCRIPTION = "short_description";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_VALUEINPUT ="valueinput";
    public static final String TAG_LABEL = "label";
    public static final String TAG_OPTION = "option";


    
    /**
     * ATTR_XML_LANG is looked up by its qualified name "xml:lang" through
     * hasAttribute/getAttribute, without namespace-aware lookup.
     */
    public static final String ATTR_CLASS = "class";
    public static final String ATTR_ID = "id";
    public static final String ATTR_MENUPATH = "menupath";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_NODE = "node";
    public static final String ATTR_PIPELINE = "pipeline";
    public static final String ATTR_POSITION = "position";
    public static final String ATTR_SITE = "site";
    public static final String ATTR_EXTERN = "extern";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_XML_LANG = "xml:lang";
    
    public static final String ATTR_XP_REF =  "xp_ref";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_DEFAULTVALUE = "defaultvalue";
    public static final String ATTR_LANG = "lang";
    
    
    

    /**
     * Lang given to a form label that has no xml:lang. It is stored as is, not turned into
     * "default" by convertLocaleName as localized names and descriptions are.
     */
    public static final String VALUE_X_DEFAULT = "x-default";

    public static final String NS_XML = "xml";

    /**
     * Every binding object in the result is created through this one factory.
     */
    private ObjectFactory              jaxbFactory;
    /**
     * Lazily created on the first getInstance call and then reused, so every caller shares the
     * same xmlFileName and currentTagName fields.
     */
    private static  XMLDescriptorParser instance      = null;


    /**
     * Private, so instances come only from getInstance.
     */
    private XMLDescriptorParser()
    {
        jaxbFactory = new ObjectFactory();
    }

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static XMLDescriptorParser getInstance()
    {
        if (instance == null) {
            instance = new XMLDescriptorParser();
        }
        return instance;
    }

    // ////////////// main parser method
    public Extensions parseDomDocument( Document document, String fileName)
    {
        // A null document yields null with nothing logged. Otherwise the result is always a
        // non-null Extensions object, possibly with an empty list.
        if( document == null) {
            return null;
        }
        Extensions extension = jaxbFactory.createExtensions();

        // Must be set before any helper runs, because every error and warning message below
        // appends this file name.
        xmlFileName = fileName;

        // root element
        Element top = document.getDocumentElement();

        // look for menuitem, menuaction, dialogaction, formextension
        for( int i = 0; i < top.getChildNodes().getLength(); i++)
        {
            // Only direct children of the root are examined. Text, comment and other non-element
            // nodes fall through with jaxObject still null.
            Node node = top.getChildNodes().item( i);

            Object jaxObject = null;
            if( node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element e = (Element) node;
                // The top-level tag name, not the nested element being read, is what helper log
                // messages report as the current tag.
                currentTagName = e.getTagName();

                String msg;
                if( TAG_MENUITEM.equalsIgnoreCase(currentTagName)) {
                    jaxObject = parseMenuItem( e);
                }
                else if( TAG_MENUACTION.equalsIgnoreCase(currentTagName)) {
                    jaxObject = parseMenuAction( e);
                }
                else if( TAG_DIALOGACTION.equalsIgnoreCase(currentTagName)) {
                    jaxObject = parseDialogAction( e);
                }
                else if( "formextension".equalsIgnoreCase(currentTagName)) {
                    jaxObject = parseFormExtension( e);
                }
                else
                {
                    // Unknown elements are only warned about and skipped. The message names the
                    // file but not the offending tag.
                    msg = "Unknown element in Business Manager Extension XML Descriptor: " + fileName;
                    Logger.log(LogScope.WARN, "parseXML", this, msg);
                }
            }
            // A parse method returns null when mandatory data is missing, and that element is
            // simply omitted. Its siblings are still added in document order.
            if( jaxObject != null) {
                extension.getMenuitemOrMenuactionOrDialogaction().add( jaxObject);
            }
        }
        return extension;
    }

    private JAXMenuItem parseMenuItem(Element element)
    {
        // Name
        JAXLocalizedString name = parseMandatoryLocalizedStringElements(element, TAG_NAME);
        // At least one name element must exist anywhere below the item (getElementsByTagName
        // searches all depths), otherwise an error is logged and the item dropped.
        if( name == null) {
            return null;
        }
        // id attribute
        String id = parseStringAttribute( element, ATTR_ID, true);
        if( id == null) {
            return null;
        }

        // create menu item
        JAXMenuItem item = jaxbFactory.createJAXMenuItem();
        // The id is present here, though possibly empty: parseStringAttribute returns "" for
        // id="", which passes the null check.
        item.setId( id);
        // Every name element that carries xml:lang is added as its own localized name.
        addLocalizedStrings(element.getElementsByTagName(TAG_NAME), item.getName());

        // short description
        JAXLocalizedString sDescription = extractLocalizedString(element.getElementsByTagName(TAG_SHORT_DESCRIPTION));
        // extractLocalizedString serves only as a presence test. The actual entries come from
        // addLocalizedStrings, one per element carrying xml:lang, so three description elements in
        // de, en and x-default give three entries.
        if( sDescription != null) {
            addLocalizedStrings(element.getElementsByTagName(TAG_SHORT_DESCRIPTION), item.getShortDescription());
        }

        // description
        JAXLocalizedString description = extractLocalizedString(element.getElementsByTagName(TAG_DESCRIPTION));
        if( description != null) {
            addLocalizedStrings(element.getElementsByTagName(TAG_DESCRIPTION), item.getDescription());
        }
        
        // position
        Integer pos = null;
        // A position that is not a valid integer, such as "1.5" or "3000000000", makes parseInt
        // log an error and return null, so no position is set.
        if( element.hasAttribute(ATTR_POSITION)) {
            pos = parseInt( element.getAttribute(ATTR_POSITION));
            if( pos != null) {
                item.setPosition(pos);
            }
        }

        // icon
        String icon = parseOneString(element.getElementsByTagName(TAG_ICON));
        // parseOneString keeps the last icon element's trimmed text. Two icons "a.png" and "b.png"
        // give "b.png" and one override warning.
        if( icon != null) {
            item.setIcon(icon);
        }

        // site
        Boolean bool = false;
        // Site is set only when the attribute exists. An unrecognized value such as "maybe" is
        // logged and stored as false.
        if( element.hasAttribute(ATTR_SITE)) {
            bool = parseBoolean( element.getAttribute(ATTR_SITE));
            item.setSite(bool);
        }
        return item;
    }

    private JAXMenuAction parseMenuAction(Element element)
    {
        // Name
        JAXLocalizedString name = parseMandatoryLocalizedStringElements(element, TAG_NAME);
        // A menu action needs a name element and an id attribute. Everything after these two
        // checks is optional.
        if( name == null) {
            return null;
        }
        // id attribute
        String id = parseStringAttribute( element, ATTR_ID, true);
        if( id == null) {
            return null;
        }

        // create menu action
        JAXMenuAction action = jaxbFactory.createJAXMenuAction();
        action.setId( id);
        addLocalizedStrings(element.getElementsByTagName(TAG_NAME), action.getName());

        // short description
        JAXLocalizedString sDescription = extractLocalizedString(element.getElementsByTagName(TAG_SHORT_DESCRIPTION));
        if( sDescription != null) {
            addLocalizedStrings(element.getElementsByTagName(TAG_SHORT_DESCRIPTION), action.getShortDescription());
        }

        // description
        JAXLocalizedString description = extractLocalizedString(element.getElementsByTagName(TAG_DESCRIPTION));
        if( description != null) {
            addLocalizedStrings(element.getElementsByTagName(TAG_DESCRIPTION), action.getDescription());
        }

        // exec
        JAXExecPipeline jaxExec = parseExecPipeline(element);
        // The exec element is optional for a menu action. An exec element missing its pipeline or
        // node attribute is logged and left unset, while the action is still returned.
        if( jaxExec != null) {
            action.setExec(jaxExec);
        }

        // parameters
        JAXParameters parameterSet = parseParameters(element);
        if( parameterSet != null) {
            action.setParameters(parameterSet);
        }

        // icon
        Element icon = extractOneElement(element, TAG_ICON, false);
        // Icon goes through extractOneElement, so with several icon elements the last one wins and
        // a warning is logged. An empty icon element yields "".
        if( icon != null)
        {
            String value = extractTextContent(icon);
            action.setIcon( value);
        }

        // site
        Boolean bool = false;
        if( element.hasAttribute(ATTR_SITE)) {
            bool = parseBoolean( element.getAttribute(ATTR_SITE));
            action.setSite(bool);
        }

        // extern
        bool = false;
        // The same parsing rules as for site apply: the attribute is written only when present,
        // and invalid text becomes false.
        if( element.hasAttribute(ATTR_EXTERN)) {
            bool = parseBoolean( element.getAttribute(ATTR_EXTERN));
            action.setExtern(bool);
        }

        // position
        Integer pos = null;
        if( element.hasAttribute(ATTR_POSITION)) {
            pos = parseInt( element.getAttribute(ATTR_POSITION));
            if( pos != null) {
                action.setPosition(pos);
            }
        }
        // menupath
        if( element.hasAttribute(ATTR_MENUPATH)) {
            // The attribute is known to exist here, so this is non-null. The non-mandatory flag
            // only avoids a second error path.
            String menupath = parseStringAttribute( element, ATTR_MENUPATH, false);
            action.setMenupath(menupath);
        }

        return action;
    }
    
    private JAXDialogAction parseDialogAction(Element element)
    {
        // id attribute
        String id = parseStringAttribute( element, ATTR_ID, true);
        // A dialog action needs id, xp_ref and a complete exec, checked in that order. The first
        // one missing ends parsing with null.
        if( id == null) {
            return null;
        }

        // parse xp_ref
        String xp_ref = parseStringAttribute( element, ATTR_XP_REF, true);
        if( xp_ref == null) {
            return null;
        }

        // parse exec
        JAXExecPipeline exec = parseExecPipeline(element);
        // A missing exec element logs nothing, since extractOneElement is called as non-mandatory.
        // The dialog action is dropped silently, whereas missing pipeline or node attributes are
        // logged.
        if( exec == null) {
            return null;
        }

        // create dialogAction
        JAXDialogAction dialogAction = jaxbFactory.createJAXDialogAction();
        dialogAction.setId( id);
        dialogAction.setXpRef(xp_ref);
        dialogAction.setExec(exec);

        // some elements are optional.

        // Name
        JAXLocalizedString name = extractLocalizedString(element.getElementsByTagName(TAG_NAME));
        // Name is optional here, unlike for menu items and menu actions, so no error is logged
        // when it is absent.
        if( name != null) {
            addLocalizedStrings(element.getElementsByTagName(TAG_NAME), dialogAction.getName());
        }

        // parameters
        JAXParameters parameters = parseParameters(element);
        if( parameters != null) {
            dialogAction.setParameters( parameters);
        }
        // extern
        Boolean bool = false;
        if( element.hasAttribute(ATTR_EXTERN)) {
            bool = parseBoolean( element.getAttribute(ATTR_EXTERN));
            dialogAction.setExtern(bool);
        }

        // position
        Integer pos = null;
        if( element.hasAttribute(ATTR_POSITION)) {
            pos = parseInt( element.getAttribute(ATTR_POSITION));
            if( pos != null) {
                dialogAction.setPosition(pos);
            }
        }

        // class
        String css_class = parseStringAttribute( element, ATTR_CLASS, false);
        // Stored as the binding's clazz field. Absent means null and the field is left untouched.
        if( css_class != null) {
            dialogAction.setClazz( css_class);
        }
        return dialogAction;
    }
    
    private JAXFormExtension parseFormExtension(Element element)
    {
        // Id attribute
        String id = parseStringAttribute( element, ATTR_ID, true);
        // Only the id is mandatory. A form extension with no valueinput children is still
        // returned, holding an empty list.
        if( id == null) {
            return null;
        }
        
        // create formextension
        JAXFormExtension result = jaxbFactory.createJAXFormExtension();
        result.setId( id);
        
        // get valueinputs list and process them
        NodeList valueInputs = element.getChildNodes();
        // Only direct children are scanned, so valueinput elements nested deeper are ignored,
        // unlike the descendant searches used elsewhere.
        int valueInputsCount = valueInputs.getLength();
        
        for( int i = 0; i < valueInputsCount; i++)
        {
            Node aValueInput = valueInputs.item(i);
            
            if( aValueInput.getNodeType() == Node.ELEMENT_NODE &&
                aValueInput.getNodeName().equalsIgnoreCase(TAG_VALUEINPUT))
            {
                // create a valueinput
                JAXValueInput oneInput = jaxbFactory.createJAXValueInput();
                
                // Type attribute
                String type = parseStringAttribute( (Element) aValueInput, ATTR_TYPE, true);
                // The type string goes straight to the enum's fromValue, and a missing type passes
                // null after an error is logged.
                oneInput.setType( SimpleTypeValueInputType.fromValue( type));

                // Name attribute
                String name = parseStringAttribute( (Element) aValueInput, ATTR_NAME, true);
                oneInput.setName( name);

                // Default value attribute
                String defaultValue = parseStringAttribute( (Element) aValueInput, ATTR_DEFAULTVALUE, false);
                // A missing defaultvalue attribute stores null, and an empty one stores "".
                oneInput.setDefaultvalue( defaultValue);
                
                // labels
                NodeList labels = ((Element) aValueInput).getChildNodes();
                // Labels and options are separate passes over the same direct children, so each
                // list keeps document order even when labels and options are interleaved.
                for( int j = 0; j < labels.getLength(); j++)
                {
                    Node aLabel = labels.item( j);
                    if( aLabel.getNodeType() == Node.ELEMENT_NODE &&
                        aLabel.getNodeName().equalsIgnoreCase(TAG_LABEL))
                    {
                        String xmlLang = null;
                        boolean xmlLangGood = false;
                        try {
                            // getAttributeNode returns null when the element has no xml:lang
                            // attribute, so getValue throws NullPointerException. The catch turns
                            // that into a warning and leaves xmlLangGood false.
                            xmlLang = ((Element) aLabel).getAttributeNode("xml:lang").getValue();
                            xmlLangGood = true;
                        }
                        catch (java.lang.NullPointerException ex) {
                            String msg = "No language given for 'label' element in Business Manager Extension XML Descriptor!";
                            Logger.log(LogScope.WARN, "parseXML", this, msg);
                        }
                        if (xmlLang == null) {
                            // A label without a language falls back to the x-default lang.
                            xmlLang = VALUE_X_DEFAULT;
                        }
                        JAXLocalizedString jaxLabel = jaxbFactory.createJAXLocalizedString();
                        jaxLabel.setLang( xmlLang);
                        // A label lacking xml:lang keeps its text, but prefixed with a marker. For
                        // example, the text "Size" becomes "xml:lang BAD! / Size".
                        if (!xmlLangGood)
                            jaxLabel.setValue( "xml:lang BAD! / "+((Element) aLabel).getTextContent());
                        else
                            jaxLabel.setValue( ((Element) aLabel).getTextContent());
                        oneInput.getLabel().add( jaxLabel);
                    }
                }
                // options
                NodeList options = ((Element) aValueInput).getChildNodes();
                int optionsCount = options.getLength();
                // Each option contributes its full text content untrimmed, so the option text " S
                // " is kept with its spaces.
                for( int j = 0; j < optionsCount; j++)
                {
                    Node anOption = options.item( j);
                    if( anOption.getNodeType() == Node.ELEMENT_NODE &&
                        anOption.getNodeName().equalsIgnoreCase(TAG_OPTION))
                    {
                        oneInput.getOption().add(((Element) anOption).getTextContent());
                    }
                }
                // add to form extension
                result.getValueinput().add( oneInput);
            }
        }
        return result;
    }
    
    private JAXParameters parseParameters(Element element)
    {
        // With several parameters elements at any depth the last one is used, with a warning. No
        // parameters element yields null silently.
        Element parametersElement = extractOneElement(element, TAG_PARAMETERS, false);
        if( parametersElement == null) {
            return null;
        }
        NodeList subelements = parametersElement.getElementsByTagName(TAG_PARAMETER);
        // An empty parameters element is treated like an absent one, so the caller leaves its
        // parameters unset.
        if( subelements.getLength() == 0) {
            return null;
        }
        
        JAXParameters parameters = jaxbFactory.createJAXParameters();

        for( int i = 0; i < subelements.getLength(); i++)
        {
            Element subelement = (Element) subelements.item(i);

            // name
            String name = parseStringAttribute( subelement, ATTR_NAME, true);
            // A parameter without a name is logged and skipped, while the rest are kept. A missing
            // value attribute leaves value null.
            if( name != null)
            {
                // value
                String value = parseStringAttribute( subelement, ATTR_VALUE, false);
                JAXParameter parameter = jaxbFactory.createJAXParameter();
                // The parameter is added before its fields are set, which works because the list
                // holds the same object reference.
                parameters.getParameter().add(parameter);

                parameter.setName( name);
                parameter.setValue( value);
            }
        }
        return parameters;
    }

    // //////////////////////////// utility methods
    /**
     * Returns the attribute value. If attribute not existing then null is
     * returned.
     * 
     * @param element
     * @param attributeName
     * @param mandatory
     * @return Returns the attribute value. If attribute not existing then null
     *         is returned and an error is logged if attribute is mandatory.
     */
    private String parseStringAttribute( Element element, String attributeName, boolean mandatory)
    {
        // Only the attribute's absence yields null. A present but empty attribute returns "",
        // which callers treat as a valid value.
        if( !element.hasAttribute(attributeName))
        {
            if( mandatory) {
                String msg = "Missing " +attributeName + " attribute in tag " + currentTagName + " in XML descriptor file " + xmlFileName;
                Logger.log(LogScope.ERROR, "parseAttribute", this, msg);
            }
            return null;
        }
        return element.getAttribute(attributeName);
    }

    /**
     *
     * @param element
     * @param elementName
     * @return null if Element is absent.
     */
    private JAXLocalizedString parseMandatoryLocalizedStringElements(Element element, String elementName)
    {
        // Logs an error when no element of that name exists, so callers can simply drop the
        // element on null.
        JAXLocalizedString elm = extractLocalizedString(element.getElementsByTagName(elementName));
        if( elm == null) {
            String msg = "Incorrect or missing " + elementName + " elements for tag " + currentTagName + " in XML descriptor file " + xmlFileName;
            Logger.log(LogScope.ERROR, "parseLocalizedElement", this, msg);
            return null;
        }
        return elm;
    }
    
    /**
     * 
     * @param elementList
     * @return null if input is empty or null.
     */
    private JAXLocalizedString extractLocalizedString(NodeList elementList)
    {
        // One JAXLocalizedString holds a single value and lang, so with several elements each one
        // with xml:lang overwrites the last; the parse methods use it only to find the elements
        // present and take every language through addLocalizedStrings. Elements without xml:lang
        // are logged and skipped, yet the object is still returned and may have no value.
        if( elementList == null || elementList.getLength() == 0) {
            // A null or empty list is the only case that returns null, which is what callers use
            // as "no such element".
            return null;
        }
        
        JAXLocalizedString string = jaxbFactory.createJAXLocalizedString();
        
        for( int i = 0; i < elementList.getLength(); i++)
        {
            Element element = (Element) elementList.item(i);
            
            // Get the element's text node.
            String value = extractTextContent(element);
            
            String tag = element.getTagName();
            if( element.hasAttribute(ATTR_XML_LANG))
            {
                String locale = convertLocaleName(element.getAttribute(ATTR_XML_LANG));
                
                string.setValue(value);
                string.setLang(locale);
            }
            else
            {
                String error_desc = " (File: "+xmlFileName+", Tag: "+tag+", Value: "+value+")";

                String msg = "Missing locale for value!" + error_desc;
                Logger.log(LogScope.ERROR, "parseLocalizedString", this, msg);
            }
        }
        return string;
    }

    /**
     * Adds one localized string per element that carries xml:lang to target.
     */
    private void addLocalizedStrings(NodeList elementList, List<JAXLocalizedString> target)
    {
        // Elements without xml:lang are skipped here without a message, because
        // extractLocalizedString has already logged them. Each kept value is trimmed, and
        // x-default becomes "default".
        for( int i = 0; i < elementList.getLength(); i++)
        {
            Element element = (Element) elementList.item(i);
            if( element.hasAttribute(ATTR_XML_LANG))
            {
                JAXLocalizedString string = jaxbFactory.createJAXLocalizedString();
                string.setValue(extractTextContent(element));
                string.setLang(convertLocaleName(element.getAttribute(ATTR_XML_LANG)));
                target.add(string);
            }
        }
    }

    /**
     * 
     * @param elementList
     * @return null if list is empty.
     */
    private String parseOneString(NodeList elementList)
    {
        // The loop visits every matching element, at any depth, in document order. Each one after
        // the first logs a warning and replaces the previous value, so the result is the last
        // element's trimmed text.
        if(elementList == null || elementList.getLength() == 0) {
            return null;
        }
        
        String ret = null;
        for( int i = 0; i < elementList.getLength(); i++)
        {
            Element element = (Element)elementList.item(i);
            String value = extractTextContent(element);
            
            // check if already existing
            if( ret != null) {
                String tag = element.getTagName();
                String msg = "Overriding value '" + ret + "' with value '" + value + "' of element "+ tag + " in tag " + currentTagName + " (file: " + xmlFileName+")";
                Logger.log(LogScope.WARN, "parseString", this, msg);
            }
            ret = value;
        }
        return ret;
    }

    /**
     * 
     * @param parent
     * @param elementName
     * @return Returns the unique child with name elementName. If more than one
     *        child is there then the last is taken and a warning is logged. If
     *        parent doesn't contain any element with elementName then null is
     *        returned and error is logged if the element is mandatory.
     */
    private Element extractOneElement(Element parent, String elementName, boolean mandatory)
    {
        // getElementsByTagName returns descendants at any depth, not just direct children. Nested
        // elements of the same name therefore count toward the duplicate warning, and the last in
        // document order is returned.
        NodeList list = parent.getElementsByTagName(elementName);
        String tag = parent.getTagName();
        Element ret = null;
        for(int i=0; i< list.getLength(); i++)
        {
            Element element = (Element)list.item(i);
            if( ret != null)
            {
                String msg = tag+" contains more than 1 element "+elementName+ " in "+currentTagName+ " (file: "+xmlFileName+") Taking last one.";
                Logger.log(LogScope.WARN, "parseSingleElement", this, msg);
            }
            ret = element;
        }
        if( ret == null && mandatory)
        {
            String msg = "Missing element "+ elementName+ " for tag " + tag + " in "+currentTagName+ ". (file: "+xmlFileName+")";
            Logger.log(LogScope.ERROR, "parseSingleElement", this, msg);
        }
        return ret;
    }

    /**
     * 
     * @param element
     * @return Returns the text value inside element or "" if element is empty.
     */
    private String extractTextContent(Element element)
    {
        // Only the first child node is read. For "<name>a<b/>c</name>" the result is "a", and a
        // leading comment or child element yields "" with an error logged.
        Node child = element.getFirstChild();
        String tag = element.getTagName();
        String content = "";
        String msg = null;
        if( child != null)
        {
            if( child instanceof Text)
            {
                // A CDATA section also counts here, since in DOM it is a kind of Text node.
                content = ((Text)child).getNodeValue();
            }
            else {
                msg = "Tag " +tag+" must contain TEXT!";
            }
        }
        else {
            msg = "Tag " +tag+" cannot be empty!";
        }
        if( msg != null)
        {
            msg += " (file: "+xmlFileName+")";
            Logger.log(LogScope.ERROR, "parseText", this, msg);
        }
        if( content != null) {
            content = content.trim();
        }
        return content;
    }

    private Integer parseInt(String string)
    {
        NumberFormatException exception = null;
        String errorMsg = "";
        // The input is trimmed before conversion, so " 7 " gives 7. Null, blank, non-numeric or
        // out-of-range input is logged and returns null, so callers never store a position in
        // these cases.
        if( string == null || string.trim().length() == 0)
        {
            errorMsg = "Got empty value.";
        }
        else
        {
            try {
                return Integer.valueOf(string.trim());
            }
            catch( NumberFormatException ex) {
                errorMsg = "Invalid value: " + string;
            }
        }
        // On the error path the message is completed here; the success path has already returned
        // inside the try.
        errorMsg += " (expected double, file: "+xmlFileName+", tag: " + currentTagName+")";
        Logger.log(LogScope.ERROR, "parseDouble", this, errorMsg, exception);
        return null;
    }

    /**
     * Matched case-insensitively by stringArrayContains, so "YES", "Y" and "1" are all true.
     */
    private static final String[] trueValues = {"true", "y", "yes", "1"};
    private static final String[] falseValues = {"false", "n", "no", "0"};
    private Boolean parseBoolean(String string)
    {
        String errorMsg = "";
        if( string == null || string.trim().length() == 0)
        {
            errorMsg = "Got empty value.";
        }
        else
        {
            // Unlike parseInt, the value is not trimmed before matching, so " yes" matches neither
            // list and is logged and returned as false.
            if( stringArrayContains( trueValues, string))
            {
                return true;
            }
            if( stringArrayContains( falseValues, string))
            {
                return false;
            }
            errorMsg = "Invalid boolean value: " + string;
        }
        errorMsg += " Set to 'false'. (expected boolean, file: "+xmlFileName+", tag: " + currentTagName + ")";
        Logger.log(LogScope.ERROR, "parseBoolean", this, errorMsg);

        return false;
    }

    /**
     * 
     * @param array
     * @param string
     * @return False if array is empty or null.
     */
    private boolean stringArrayContains(String[] array, String string)
    {
        // Comparison uses equalsIgnoreCase, and a null entry in the array matches only a null
        // string.
        if( array == null || array.length == 0) {
            return false;
        }
        for(int i=0; i<array.length;i++)
        {
            String elm = array[i];
            if( elm == null)
            {
                if( string == null) {
                    return true;
                }
            }
            else if( elm.equalsIgnoreCase( string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the x-default value to 'default'
     * 
     * @param valueFromFile
     * @return locale name with 'x-default' changed to 'default'
     */
    private static String convertLocaleName(String valueFromFile)
    {
        String correctValue = valueFromFile;
        // Only x-default, compared after trimming and ignoring case (" X-Default " for example),
        // is changed to "default". Every other value, such as "de", is returned exactly as
        // written, spaces included.
        if( valueFromFile != null && valueFromFile.trim().equalsIgnoreCase("x-default")) {
            correctValue = "default";
        }
        return correctValue;
    }
    
    private JAXExecPipeline parseExecPipeline(Element element)
    {
        // With several exec elements at any depth the last one is used. Pipeline and node are both
        // mandatory and are checked in that order, and a missing one logs an error and yields
        // null.
        Element exec = extractOneElement(element, TAG_EXEC, false);
        if( exec == null) {
            return null;
        }
        // pipeline attribute
        String pipeline = parseStringAttribute( exec, ATTR_PIPELINE, true);
        if( pipeline == null) {
            return null;
        }
        // node attribute
        String startnode = parseStringAttribute( exec, ATTR_NODE, true);
        if( startnode == null) {
            return null;
        }

        JAXExecPipeline jaxExec = jaxbFactory.createJAXExecPipeline();
        jaxExec.setPipeline( pipeline);
        jaxExec.setNode( startnode);
        return jaxExec;
    }

    /**
     * Both fields are overwritten by each parseDomDocument call and are read only to build log
     * messages.
     */
    private   String           xmlFileName = "";
    private   String           currentTagName = "";
}
