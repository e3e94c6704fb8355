/*
 * Describes one form field and fills it from an XML element: type, mandatory flag, texts, error
 * message keys, length and value limits, regular expression, whitespace and masking modes, checked
 * values and options. Loading may first preset values from an object attribute definition named by
 * 'attribute-def'. Then the base class reads id and binding, the element's own attributes override
 * or complete the preset, and the child options are read last. Limits and values are parsed with
 * the field type's parse method, and create turns the loaded definition into a FormFieldImpl.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.internal.forms.FormElementImpl;
import com.dralelor.beehive.core.internal.forms.FormFieldImpl;
import com.dralelor.beehive.core.internal.forms.FormFieldImpl.FieldType;
import com.dralelor.beehive.core.internal.forms.FormFieldImpl.FieldWhiteSpace;
import com.dralelor.beehive.core.internal.forms.FormGroupImpl;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition of a form field with several peroperties such as label, type,
 * constraint etc. as well as customized error messages that should be used
 * on form validation.
 * <p>
 */
public class FormFieldDefinition extends FormElementDefinition
{
    /**
     * Null until set by the attribute-def preset or by the 'type' attribute; loadFromDOM fails if
     * neither or both supply it.
     */
    private FieldType type;
    private boolean mandatory = false;
    private String label;
    private FormFieldOptionsDefinition options;
    private FieldWhiteSpace whitespace;
    private Object defaultValue;
    private Object checkedValue;
    private Object uncheckedValue;
    private String format;
    private int masked;
    private boolean timezoned = false;
    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;
    /**
     * min and max hold values from the field type's parse method or from the attribute definition,
     * and are compared as Comparable.
     */
    private Object min;
    private Object max;
    private Pattern pattern;
    private String description;
    private String missingError;
    private String parseError;
    private String rangeError;
    private String valueError;

    /**
     * Creates a form field definition with the
     * specified parent group definition.
     *
     * @param groupDef the parent group definition.
     */
    public FormFieldDefinition(FormGroupDefinition groupDef)
    {
        super(groupDef);
    }

    @Override
    public boolean loadFromDOM(Element domElement, StringBuilder log)
    {
        // The preset runs before the base class load so that the formid it sets is kept, and the
        // XML attributes read afterwards can override its label, description and other values.
        if (domElement.hasAttribute("attribute-def"))
        {
            String attributeName = domElement.getAttribute("attribute-def");

            if (!presetFromAttributeDefinition(log, attributeName))
            {
                return false;
            }
        }

        if (!super.loadFromDOM(domElement, log))
        {
            return false;
        }

        try
        {
            // Example: an attribute-def mapped to an integer type plus a 'type' attribute fails
            // the second check, while an attribute-def whose value type code is not handled leaves
            // type null and then needs the 'type' attribute.
            if (type == null && !domElement.hasAttribute("type"))
            {
                log.append("Attribute 'type' is missing for field element.\n");
                return false;
            }

            if (type != null && domElement.hasAttribute("type"))
            {
                log.append("Attribute 'type' not allowed together with 'attribute-def'.\n");
                return false;
            }

            if (domElement.hasAttribute("type"))
            {
                // read values from xml descriptor
                String typeStr = domElement.getAttribute("type");
                // The attribute value gets a 't' prefix to form the constant name, so
                // type="integer" resolves to tinteger; an unknown name throws
                // IllegalArgumentException and fails the load.
                try
                {
                    // leading char prevents enumeration constants from java keys ...
                    type = Enum.valueOf(FieldType.class, "t" + typeStr);
                }
                catch (IllegalArgumentException exc)
                {
                    log.append("Can't parse '" + typeStr + "' as type for field element.\n");
                    return false;
                }
            }

            if (domElement.hasAttribute("mandatory"))
            {
                mandatory = domElement.getAttribute("mandatory").trim().equals("true");
            }

            if (domElement.hasAttribute("label"))
            {
                label = domElement.getAttribute("label");
            }
            // label and description fall back to an empty string when neither the preset nor the
            // element provides one, so they are not null once loading gets past this point.
            if (label == null)
            {
                label = "";
            }

            if (domElement.hasAttribute("description"))
            {
                description = domElement.getAttribute("description");
            }
            if (description == null)
            {
                description = "";
            }

            // The error message attributes stay null when absent; no default is supplied here.
            if (domElement.hasAttribute("missing-error"))
            {
                missingError = domElement.getAttribute("missing-error");
            }

            if (domElement.hasAttribute("parse-error"))
            {
                parseError = domElement.getAttribute("parse-error");
            }

            if (domElement.hasAttribute("range-error"))
            {
                rangeError = domElement.getAttribute("range-error");
            }

            if (domElement.hasAttribute("value-error"))
            {
                valueError = domElement.getAttribute("value-error");
            }

            // format, whitespace and masked are reset on every load instead of keeping values from
            // a previous call.
            format = null;
            if (domElement.hasAttribute("format"))
            {
                format = domElement.getAttribute("format");
            }

            whitespace = FieldWhiteSpace.wnone;
            if (domElement.hasAttribute("whitespace"))
            {
                String whitespaceStr = domElement.getAttribute("whitespace");
                // Same prefix scheme as type, using 'w' before the attribute value; without the
                // attribute the mode stays wnone.
                try
                {
                    whitespace = Enum.valueOf(FieldWhiteSpace.class, "w" + whitespaceStr);
                }
                catch (IllegalArgumentException exc)
                {
                    log.append("Can't parse '" + whitespaceStr + "' as whitespace mode for field element.\n");
                    return false;
                }
            }

            masked = -1;
            if (domElement.hasAttribute("masked"))
            {
                String maskedStr = domElement.getAttribute("masked");

                try
                {
                    // Example: masked="4" gives isMasked true with 4 unmasked characters,
                    // masked="-2" becomes -1 and turns masking off, and a non-numeric value fails
                    // the load.
                    masked = Integer.parseInt(maskedStr);
                    if (masked < 0)
                    {
                        masked = -1;
                    }
                }
                catch (NumberFormatException exc)
                {
                    log.append("Can't parse 'masked' as integer.\n");
                    return false;
                }
            }

            // Length attributes override lengths from the preset; when absent, the preset lengths
            // or the defaults 0 and Integer.MAX_VALUE stay.
            if (domElement.hasAttribute("min-length"))
            {
                String minStr = domElement.getAttribute("min-length");
                try
                {
                    minLength = Integer.parseInt(minStr);
                }
                catch (NumberFormatException exc)
                {
                    log.append("Can't parse 'min-length' as integer.\n");
                    return false;
                }
            }

            if (domElement.hasAttribute("max-length"))
            {
                String maxStr = domElement.getAttribute("max-length");
                try
                {
                    maxLength = Integer.parseInt(maxStr);
                }
                catch (NumberFormatException exc)
                {
                    log.append("Can't parse 'max-length' as integer.\n");
                    return false;
                }
            }

            // Example: min-length=10 and max-length=5 leave minLength 10 and maxLength 10 instead
            // of failing.
            if (minLength > maxLength)
            {
                maxLength = minLength;
            }

            // timezoned is read only for date fields, regexp only for string fields and min/max
            // only for integer, number and date fields; on other types these attributes are
            // ignored.
            if (type == FieldType.tdate)
            {
                if (domElement.hasAttribute("timezoned"))
                {
                    timezoned = domElement.getAttribute("timezoned").trim().equals("true");
                }
            }

            if (type == FieldType.tstring)
            {
                if (domElement.hasAttribute("regexp"))
                {
                    String regexp = domElement.getAttribute("regexp");
                    // Pattern.compile throws PatternSyntaxException on an invalid expression; it
                    // is not caught here and propagates out of this method.
                    pattern = Pattern.compile(regexp);
                }
            }

            if (type == FieldType.tinteger || type == FieldType.tnumber || type == FieldType.tdate)
            {
                if (domElement.hasAttribute("min"))
                {
                    String value = domElement.getAttribute("min");
                    // type.parse reports failure by returning the FieldType.PARSE_ERROR marker,
                    // checked by identity, rather than by throwing.
                    min = type.parse(value, this);
                    if (min == FieldType.PARSE_ERROR)
                    {
                        log.append("Can't parse '" + value + "' as 'min' value.\n");
                        return false;
                    }
                }

                if (domElement.hasAttribute("max"))
                {
                    String value = domElement.getAttribute("max");
                    max = type.parse(value, this);
                    if (max == FieldType.PARSE_ERROR)
                    {
                        log.append("Can't parse '" + value + "' as 'max' value.\n");
                        return false;
                    }
                }

                // Example: min=10 and max=5 set max to 10, so the range shrinks to the single
                // value 10 instead of being empty.
                if (min != null && max != null && (((Comparable)min).compareTo((Comparable)max) > 0))
                {
                    // ensure proper range values
                    max = min;
                }
            }

            // default-value is parsed with the field type, which the checks above guarantee is set
            // by now.
            if (domElement.hasAttribute("default-value"))
            {
                String value = domElement.getAttribute("default-value");
                defaultValue = type.parse(value, this);
                if (defaultValue == FieldType.PARSE_ERROR)
                {
                    log.append("Can't parse '" + value + "' as 'default-value' value.\n");
                    return false;
                }
            }

            // Boolean fields use TRUE and FALSE as checked and unchecked values and default to
            // FALSE; the checked-value and unchecked-value attributes apply only to other types.
            if (type == FieldType.tboolean)
            {
                checkedValue = Boolean.TRUE;
                uncheckedValue = Boolean.FALSE;
                if (defaultValue == null)
                {
                    defaultValue = Boolean.FALSE;
                }
            }
            else
            {
                if (domElement.hasAttribute("checked-value"))
                {
                    String value = domElement.getAttribute("checked-value");
                    checkedValue = type.parse(value, this);
                    if (checkedValue == FieldType.PARSE_ERROR)
                    {
                        log.append("Can't parse '" + value + "' as 'checked-value' value.\n");
                        return false;
                    }
                }

                if (domElement.hasAttribute("unchecked-value"))
                {
                    String value = domElement.getAttribute("unchecked-value");
                    uncheckedValue = type.parse(value, this);
                    if (uncheckedValue == FieldType.PARSE_ERROR)
                    {
                        log.append("Can't parse '" + value + "' as 'unchecked-value' value.\n");
                        return false;
                    }
                }
            }

            // Read last, so a default value from the options replaces one from default-value or
            // the boolean FALSE default.
            loadOptionsFromDOM(domElement, log);
            return true;
        }
        catch (NumberFormatException exc)
        {
            // Handles number format errors from any step above that has no handler of its own.
            log.append("error parsing number in field element.\n");
            return false;
        }
    }

    /**
     * Any element child, whether named 'options' or not, makes this method discard options preset
     * from the attribute definition and build a fresh set from the 'options' children only. With
     * no element children the preset options stay, or an empty set is created. Either way options
     * is non-null afterwards, and the method returns true.
     */
    public boolean loadOptionsFromDOM(Element domElement, StringBuilder log)
    {
        // if DOM element, which provides the options has child nodes
        // we take options from the sub child options element (if present)
        boolean hasOptions = false;

        for (int i = 0; i < domElement.getChildNodes().getLength(); i++)
        {
            Node node = domElement.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                hasOptions = true;
                break;
            }
        }

        // if DOM nodes present then we read from there only

        if (hasOptions)
        {
            options = new FormFieldOptionsDefinition();

            for (int i = 0; i < domElement.getChildNodes().getLength(); i++)
            {
                Node node = domElement.getChildNodes().item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element element = (Element)node;
                    // Every 'options' child loads into the same set, and whenever the set reports
                    // a default value after a child is loaded, that value replaces defaultValue.
                    if ("options".equals(element.getTagName()))
                    {
                        options.loadFromDOM(this, element, log);
                        if (options.getDefaultValue() != null)
                        {
                            defaultValue = options.getDefaultValue();
                        }
                    }
                }
            }
        }
        else
        {
            // if an attributes-def options was already added from the attribute-def
            // we don't do anything here

            if (options == null)
            {
                options = new FormFieldOptionsDefinition();
            }
        }

        return true;
    }

    /**
     * Copies id, binding, label, description, mandatory flag and type-specific limits from the
     * attribute definition of the parent group's object type. A name such as custom.x looks up the
     * custom attribute x, and any other name looks up an internal attribute. The full name, prefix
     * included, becomes both form id and binding. Returns false and logs when the attribute cannot
     * be found, and returns false when no object type definition is returned.
     */
    private boolean presetFromAttributeDefinition(StringBuilder log, String attributeName)
    {
        ObjectTypeDefinition objDef = getParentDef().getObjectTypeDefinition(log);
        if (objDef == null)
        {
            return false;
        }

        ObjectAttributeDefinition attrDef;
        if (attributeName.startsWith("custom."))
        {
            attrDef = objDef.getCustomAttributeDefinition(attributeName.substring("custom.".length()));
        }
        else
        {
            attrDef = objDef.getInternalAttributeDefinition(attributeName);
        }
        if (attrDef == null)
        {
            log.append("Can't find attribute definition '" + attributeName + "'\n");
            return false;
        }

        setFormId(attributeName);
        label = attrDef.getDisplayName();
        description = attrDef.getDescription();
        mandatory = attrDef.isMandatory();

        setBinding(attributeName);

        // map the attribute value type code to a field type
        int attrType = attrDef.getValueTypeCode();
        // Value type codes not listed reach the empty default and leave type null, so the XML must
        // then give a 'type' attribute.
        switch (attrType)
        {
            case 1:
            case 21:

                type = FieldType.tinteger;

                // min and max come straight from the attribute definition and may later be
                // replaced by 'min' and 'max' in the XML.
                min = attrDef.getMinValueObj();
                max = attrDef.getMaxValueObj();

                break;

            case 2:
            case 22:

                type = FieldType.tnumber;

                min = attrDef.getMinValueObj();
                max = attrDef.getMaxValueObj();

                break;

            case 3:

                // Code 3 has no break: after compiling the attribute's regex it falls through to
                // the string handling of codes 4, 5, 7 and 23.
                if (attrDef.getRegex() != null)
                {
                    pattern = Pattern.compile(attrDef.getRegex());
                }

            case 4:
            case 5:
            case 7:
            case 23:

                type = FieldType.tstring;

                // Lengths are copied only when the attribute definition has them; otherwise the
                // current field values stay.
                if (attrDef.getMinLengthObj() != null)
                {
                    minLength = attrDef.getMinLength();
                }

                if (attrDef.getFieldLengthObj() != null)
                {
                    maxLength = attrDef.getFieldLength();
                }

                break;

            case 8:

                type = FieldType.tboolean;
                break;

            // Codes 6 and 11 both give date fields and differ only in the timezoned flag.
            case 6:

                type = FieldType.tdate;
                timezoned = false;

                break;

            case 11:

                type = FieldType.tdate;
                timezoned = true;

                break;

            case 12:

                type = FieldType.tstring;

                if (attrDef.getMinLengthObj() != null)
                {
                    minLength = attrDef.getMinLength();
                }

                if (attrDef.getFieldLengthObj() != null)
                {
                    maxLength = attrDef.getFieldLength();
                }

                // Code 12 adds a fixed pattern requiring text, an @, a dotted domain and a final
                // part of two to four letters.
                pattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");

                break;

            case 13:

                type = FieldType.tstring;

                if (attrDef.getMinLengthObj() != null)
                {
                    minLength = attrDef.getMinLength();
                }

                if (attrDef.getFieldLengthObj() != null)
                {
                    maxLength = attrDef.getFieldLength();
                }

                break;

            // Codes 31 and 33 turn the attribute's sorted value definitions into options, each
            // keeping the value definition's ID, display value and value; loadOptionsFromDOM keeps
            // these unless the XML element has element children.
            case 31:

                type = FieldType.tinteger;

                options = new FormFieldOptionsDefinition();
                Iterator<?> valueDefs = attrDef.createSortedValueDefinitionsIterator();

                while (valueDefs.hasNext())
                {
                    ObjectAttributeValueDefinition valueDef = (ObjectAttributeValueDefinition) valueDefs.next();
                    FormFieldOptionDefinition option = new FormFieldOptionDefinition(valueDef.getID(), valueDef.getDisplayValue(), valueDef.getValue());
                    options.add(option);
                }

                break;

            case 33:

                type = FieldType.tstring;

                if (attrDef.getMinLengthObj() != null)
                {
                    minLength = attrDef.getMinLength();
                }

                if (attrDef.getFieldLengthObj() != null)
                {
                    maxLength = attrDef.getFieldLength();
                }

                options = new FormFieldOptionsDefinition();
                valueDefs = attrDef.createSortedValueDefinitionsIterator();

                while (valueDefs.hasNext())
                {
                    ObjectAttributeValueDefinition valueDef = (ObjectAttributeValueDefinition) valueDefs.next();
                    FormFieldOptionDefinition option = new FormFieldOptionDefinition(valueDef.getID(), valueDef.getDisplayValue(), valueDef.getValue());
                    options.add(option);
                }

                break;

            default:
        }

        return true;
    }

    public FieldType getType()
    {
        return type;
    }

    public String getFormat()
    {
        return format;
    }

    /**
     * A field is masked when masked is zero or more; getUnmaskedCharacters then returns that
     * count, and -1 otherwise.
     */
    public boolean isMasked()
    {
        return masked >= 0;
    }

    public int getUnmaskedCharacters()
    {
        return masked;
    }

    public boolean isTimeZoned()
    {
        return timezoned;
    }

    public FieldWhiteSpace getWhitespace()
    {
        return whitespace;
    }

    public FormFieldOptionsDefinition getOptions()
    {
        return options;
    }

    public Object getDefaultValue()
    {
        return defaultValue;
    }

    public Object getCheckedValue()
    {
        return checkedValue;
    }

    public Object getUncheckedValue()
    {
        return uncheckedValue;
    }

    public String getDescription()
    {
        return description;
    }

    public String getMissingError()
    {
        return missingError;
    }

    public String getParseError()
    {
        return parseError;
    }

    public String getRangeError()
    {
        return rangeError;
    }

    public String getValueError()
    {
        return valueError;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isMandatory()
    {
        return mandatory;
    }

    public int getMinLength()
    {
        return minLength;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public Object getMin()
    {
        return min;
    }

    public Object getMax()
    {
        return max;
    }

    public Pattern getPattern()
    {
        return pattern;
    }

    /**
     * Builds the runtime FormFieldImpl, which is given this definition and the parent group.
     */
    @Override
    public FormElementImpl create(FormGroupImpl parent)
    {
        return new FormFieldImpl(this, parent);
    }

}
