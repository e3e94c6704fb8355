/*
 * A form field holds a typed value and the HTML string for it, plus flags for submission and
 * validity and an error message, all driven by the FieldType in its definition. Request input runs
 * from updateFromRequest through setHtmlValue into FieldType.parseWithLocale, then a mandatory
 * check, canonical reformatting and a range check. Bean values enter through recursiveCopyFrom and
 * setValue without marking the field submitted, and recursiveCopyTo writes back only submitted
 * fields. FieldWhiteSpace rules trim input before parsing. setOptions rebuilds the option list
 * from an iterator, reading id, label and value through binding expressions.
 */
package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormField;
import com.dralelor.beehive.core.capi.forms.FormFieldOption;
import com.dralelor.beehive.core.capi.forms.FormFieldOptions;
import com.dralelor.beehive.core.capi.forms.FormListItem;
import com.dralelor.beehive.core.capi.localization.LocaleConstants;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.forms.definition.FormElementDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormListDefinition;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class FormFieldImpl extends FormElementImpl implements FormField {

	/**
	 * Parsed typed value, where null means empty. It is set to null on a parse error.
	 */
	private Object value;
	/**
	 * String shown in and read from the HTML form. After a successful parse it is replaced by the
	 * canonical formatted text. After a parse error it keeps the raw input.
	 */
	private String htmlValue;
	/**
	 * Decides whether recursiveCopyTo writes the value back to the bean.
	 */
	private boolean submitted = false;
	private boolean valid;
	private String error;
	private FormFieldOptionsImpl options;
	
	public FormFieldImpl(FormElementDefinition definition, FormGroupImpl  parent) {
		super(definition, parent);
		options = new FormFieldOptionsImpl(this, ((FormFieldDefinition)definition).getOptions());
		// Starts from the definition's default value but leaves submitted false, so an untouched
		// field is never copied back to a bean.
		clear();
	}

	@Override
	public FormFieldDefinition getDefinition() {
		return (FormFieldDefinition) super.getDefinition();	
	}

	@Override
	public FormFieldDefinition getFieldDefinition() {
		return (FormFieldDefinition) super.getDefinition();
	}
	
	@Override
	public void updateLocale(LocaleInformation newLocaleInfo){
		// The value itself is kept, and only its text is regenerated, using the locale and time
		// zone that the root form reports through the parent.
		if (value != null){
			// format existing value based on new locale
			htmlValue = getDefinition().getType().format(value, getDefinition(), getParent().getLocale(), getParent().getTimeZone());
		}
	}
	
	/**
	 * A boolean field inside a list item whose id equals the list definition's select-one field id
	 * marks the list's default entry.
	 */
	private boolean isListDefaultField(){
		if (getDefinition().getType() == FieldType.tboolean && getParent() instanceof FormListItem){
			FormListItemImpl item = (FormListItemImpl)getParent();
			FormListDefinition def = (FormListDefinition)item.getDefinition();
			if (def.getSelectOneFieldId() != null && def.getSelectOneFieldId().equals(getFormId())){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getHtmlName() {
		
		// 1) first check if we hit the special name pattern for a true/false radio
		if (isListDefaultField()){
			// Every item's default field shares the list's HTML name, so the browser treats them
			// as one radio group and getHtmlValue tells the items apart.
			return getParent().getParent().getHtmlName();
		}

		// 2) otherwise default HTML name generation strategy
		return super.getHtmlName();
	}

	/**
	 * Ten random lowercase letters without the "d0" prefix.
	 */
	public String randomName() {
		StringBuilder str = new StringBuilder(10);
		for(int i = 0; i < 10; i++){
			str.append( (char)('a' + (int) (Math.random()*26)) );
		}
		return str.toString();
	}
	
	public String getHtmlValue() {
		
		// A non-null checked value marks a checkbox or radio button. Its HTML value is then the
		// fixed string identifying the choice, not the current value.
		if (getDefinition().getCheckedValue() != null){
			// this is a radio button or a checkbox
			if (isListDefaultField()) {
				// default field in a list (true/false)
				return getParent().getFormId() + "_" + encodeFormId(getFormId());
			}else{
				// single checkbox or radio button
				return getDefinition().getType().format(getDefinition().getCheckedValue(), getDefinition(), getParent().getLocale(), getParent().getTimeZone());
			}
		}
		
		// not a radio/checkbox
		
		if (getDefinition().isMasked() && valid && htmlValue.length() > getDefinition().getUnmaskedCharacters()){
			// return masked version of the value
			StringBuilder str = new StringBuilder(htmlValue.length());
			// Example: htmlValue "123456789" with 4 unmasked characters yields five asterisks
			// followed by "6789". Masking applies only to valid values longer than the unmasked
			// count.
			for(int i = 0; i < htmlValue.length() - getDefinition().getUnmaskedCharacters(); i++){
				str.append('*');
			}
			str.append(htmlValue.substring(htmlValue.length() - getDefinition().getUnmaskedCharacters()));
			return str.toString();
		}
		
		return htmlValue;
	}
	
	/**
	 * Masked fields are compared against the masked text before htmlValue changes. If the browser
	 * sends back the asterisk string unchanged, the stored real text is restored instead of
	 * parsing the asterisks.
	 */
	public void setHtmlValue(String formValue) {

		// special check in case value is basically a write-once field
		if (getDefinition().isMasked() && getHtmlValue().equals(formValue)){
			// masked values revert back to their previous (original) value
			formValue = htmlValue;
		}
		
		htmlValue = formValue;
		submitted = true;
		error = null;
		// The parse gives one of three results: the PARSE_ERROR sentinel, null for empty input, or
		// a typed value.
		Object newValue = getDefinition().getType().parseWithLocale(formValue, getDefinition(), getParent().getLocale(), getParent().getTimeZone());
		// This is an identity comparison with the sentinel object, which can never equal a real
		// parsed value.
		if (newValue != FieldType.PARSE_ERROR){
			value = newValue;
			// check for missing attribute
			if (value == null && getDefinition().isMandatory() == true){
				// missing attribute value triggers validation error
				valid = false;
				// Empty input on a mandatory field is invalid and gets the definition's
				// missing-value message.
				error = getDefinition().getMissingError();
			}else{
				// accept initial parse as valid (range errors will be reported next)
				valid = true;
				error = null;
			}
		}else{
			// On a parse error the raw input stays in htmlValue so the user sees what was typed,
			// while value is cleared.
			value = null;
			valid = false;
			error = getDefinition().getParseError();
		}
		if (valid){
			// Valid input is reformatted to canonical text. With a "#,##0" format, input "1234"
			// becomes "1,234". The range check runs only for non-null values, so an empty optional
			// field stays valid.
			htmlValue = getDefinition().getType().format(value, getDefinition(), getParent().getLocale(), getParent().getTimeZone());
			if (value != null){
				// check for range errors
				valid = getDefinition().getType().validate(value, getDefinition());
				if (!valid){
					error = getDefinition().getRangeError();
				}else{
					// no error during range checks
					error = null;
				}
			}
		}
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value is accepted without parsing or range checks, and markSubmitted decides whether it
	 * is later written back to the bean.
	 */
	public void setValue(Object value, boolean markSubmitted) {
		this.value = value;
		this.valid = true;
		this.error = null;
		this.submitted = markSubmitted;
		this.htmlValue = getDefinition().getType().format(value, getDefinition(), getParent().getLocale(), getParent().getTimeZone());
	}

	public void setValue(Object value) {
		setValue(value, true);
	}
	
	public FormFieldOptions getOptions() {
		return options;
	}
	
	/**
	 * Returns the first selected option in iteration order, or null when none is selected.
	 */
	public FormFieldOption getSelectedOption() {
		if (options != null){
			for(FormFieldOption option : options){
				if (option.isSelected()){
					return option;
				}
			}
		}
		return null;
	}
	
	public Object getSelectedOptionObject() {
		FormFieldOption option = getSelectedOption();
		if (option != null){
			return option.getObject();
		}
		return null;
	}
	
	/**
	 * A field with no checked value, or a null value, is never checked.
	 */
	public boolean isChecked() {
		return getDefinition().getCheckedValue() != null
				&& getDefinition().getCheckedValue().equals(value);
	}

	public boolean isSelected() {
		return isChecked();
	}

	public boolean isMandatory() {
		return getDefinition().isMandatory();
	}

	public String getDescription() {
		return getDefinition().getDescription();
	}

	public String getLabel() {
		return getDefinition().getLabel();
	}

	public String getFormat() {
		// Only date fields return a real pattern, and every other type returns "".
		return getDefinition().getType().formatPattern(getDefinition().getFormat(), getParent().getLocale());
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		// Uses the definition's generic value-error message.
		invalidate(getDefinition().getValueError());
	}

	public void invalidate(String error) {
		valid = false;
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public void clear() {
		setValue(getDefinition().getDefaultValue(), false);
	}

	/**
	 * An unchecked HTML checkbox sends no parameter. Prefilling the unchecked value and forcing
	 * submitted to true lets that state reach the bean, and a later updateFromRequest overwrites
	 * it when the box is present. setValue resets submitted, which is why the flag is set
	 * afterwards.
	 */
	public void prepareFieldForUpdate() {
		error = null;
		if (getDefinition().getUncheckedValue() != null){
			// apply the unchecked value and mark the field as submitted
			setValue(getDefinition().getUncheckedValue(), false);
			submitted = true;
		}
	}

	public void updateFromRequest(String htmlName, String[] htmlValues) {
		// Only an empty remaining name or a dynamic "d0" name addresses this field, and any other
		// sub-path is ignored.
		if (htmlName != null && htmlName.length() > 0 && !htmlName.startsWith(FormConstants.DW_DYNAMIC_NAME_PREFIX)){
			return;
		}
		// A null or empty array leaves the field unchanged, and any values beyond the first are
		// dropped.
		if (htmlValues != null && htmlValues.length > 0){
			// use first value
			setHtmlValue(htmlValues[0]);
		}
	}

	public void setOptions(Map optionsMap, int startInclusive, int endInclusive) {
		setOptions(optionsMap.entrySet().iterator(), startInclusive, endInclusive);
	}

	/**
	 * Entries are counted from 0 across the whole iterator, and those with indices from
	 * startInclusive to endInclusive are added. Example: start 2 and end 4 over ten entries adds
	 * entries 2, 3 and 4, then stops. Entries skipped for a null value still count toward the
	 * range.
	 */
	public void setOptions(java.util.Iterator optionsIterator, int startInclusive, int endInclusive) {
		// Previous options are discarded first, so each call replaces the whole list.
		options.clear();
		int count = 0;
		while (optionsIterator.hasNext()){
			Object optionObj = optionsIterator.next();
			if (count >= startInclusive){
				String optionId;
				String optionLabel;
				Object optionValue;
				// Without a value binding, the entry's toString serves as id, label and value
				// alike.
				if (getDefinition().getOptions().getValueBinding() == null){
					String s = optionObj.toString();
					optionId = s;
					optionLabel = s;
					optionValue = s;
				}else{
					// The label and id default to the value's string and are overridden only when
					// their bindings yield non-null results.
					optionValue =  getProperty(optionObj, getDefinition().getOptions().getValueBinding());
					if (optionValue == null){
						// ignore entries without an option identifier/value.
						if (count >= endInclusive){
							break;
						}
						count++;
						continue;
					}
					optionLabel = optionValue.toString();
					if (getDefinition().getOptions().getLabelBinding() != null){
						Object optionLabelObj =  getProperty(optionObj, getDefinition().getOptions().getLabelBinding());
						if (optionLabelObj != null){
							optionLabel = optionLabelObj.toString();
						}
					}
					optionId = optionValue.toString();
					if (getDefinition().getOptions().getOptionIdBinding() != null){
						Object optionIdObj =  getProperty(optionObj, getDefinition().getOptions().getOptionIdBinding());
						if (optionIdObj != null){
							optionId = optionIdObj.toString();
						}
					}
				}
				FormFieldOptionImpl option = new FormFieldOptionImpl(this, optionId, optionLabel, optionValue);
				option.setObject(optionObj);
				options.add(option);
			}
			if (count >= endInclusive){
				break;
			}
			count++;
		}
	}

	@Override
	public void recursiveCopyFrom(Object bean) {
		if (getDefinition().getBinding() != null){
			// The bean value is loaded without marking the field submitted, so unchanged fields
			// are not written back.
			setValue(getProperty(bean, getDefinition().getBinding()), false);
		}
	}

	@Override
	public void recursiveCopyTo(Object bean) {
		// Fields never set from a request or marked submitted leave the bean property untouched.
		if (getDefinition().getBinding() != null && submitted){
			setProperty(bean, getDefinition().getBinding(), value);
		}
	}
	
	/* *************************************************************************
	 *  Field Type Definitions
	 * *************************************************************************
	 */
	public enum FieldType {
		/**
		 * Boolean.parseBoolean returns true only for "true" in any letter case, and any other
		 * non-empty text becomes false, never PARSE_ERROR.
		 */
		tboolean {
			public Object parse(String htmlValue, FormFieldDefinition definition){
				htmlValue = definition.getWhitespace().trim(htmlValue);
				if (isEmpty(htmlValue)){
					return null;
				}
				return Boolean.parseBoolean(htmlValue);
			}
			public Object parseWithLocale(String htmlValue, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
				// no locale-specific parsing required
				return parse(htmlValue, definition);
			}
		},
		tinteger {
			public Object parseWithLocale(String htmlValue, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
				// The decimal parser may return a Long or a Double.
				Object result = super.parseWithLocale(htmlValue, definition, localeInfo, timeZone);
				if (result == null || result == PARSE_ERROR){
					// nothing to be done here
					return result;
				}
				// The decimal parser may return Long or Double; only values that fit exactly in an int are accepted.
				if (((Number)result).doubleValue() != ((Number)result).intValue()){
					// Example: "12.5" gives Double 12.5, whose intValue of 12 differs, so it is
					// rejected. A number beyond int range fails the same comparison.
					return PARSE_ERROR;
				}
				return ((Number)result).intValue();
			}
			public Format determineFormat(String formatPattern, LocaleInformation localeInfo, TimeZone timeZone){
				Format format = null;
				if (formatPattern == null){
					if (localeInfo != null){
						// With no pattern, the locale's integer input style is used, or "#,##0"
						// when there is no locale.
						format = localeInfo.getDecimalFormatForStyle(LocaleConstants.INTEGER_INPUT);
					}else{
						format = new DecimalFormat("#,##0");
					}
				}else{
					if (localeInfo != null){
						format = localeInfo.getDecimalFormatForPattern(formatPattern);
					}else{
						format = new DecimalFormat(formatPattern);
					}
				}
				return format;
			}
		},
		tnumber {
			public Object parseWithLocale(String htmlValue, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
				Object result = super.parseWithLocale(htmlValue, definition, localeInfo, timeZone);
				if (result == null || result == PARSE_ERROR || result instanceof Double){
					// nothing to be done here
					return result;
				}
				// Long results are widened so that number fields always hold a Double.
				return ((Number)result).doubleValue();
			}
			public Format determineFormat(String formatPattern, LocaleInformation localeInfo, TimeZone timeZone){
				Format format = null;
				if (formatPattern == null){
					if (localeInfo != null){
						format = localeInfo.getDecimalFormatForStyle(LocaleConstants.DECIMAL_INPUT);
					}else{
						format = new DecimalFormat("#,##0.00");
					}
				}else{
					if (localeInfo != null){
						format = localeInfo.getDecimalFormatForPattern(formatPattern);
					}else{
						format = new DecimalFormat(formatPattern);
					}
				}
				return format;
			}
		},
		tstring {
			public Object parse(String htmlValue, FormFieldDefinition definition){
				htmlValue = definition.getWhitespace().trim(htmlValue);
				if (isEmpty(htmlValue)){
					return null;
				}
				// The pattern must match the whole trimmed string, otherwise PARSE_ERROR is
				// returned.
				if (definition.getPattern() != null && ! definition.getPattern().matcher(htmlValue).matches()){
					return PARSE_ERROR;
				}
				return htmlValue;
			}
			public Object parseWithLocale(String htmlValue, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
				// no locale-specific parsing required
				return parse(htmlValue, definition);
			}
			public boolean validate(Object value, FormFieldDefinition definition){
				if (value instanceof String){
					int length = ((String)value).length();
					// Both length bounds are inclusive, and values that are not strings fail.
					return definition.getMinLength() <= length && length <= definition.getMaxLength();
				}
				return false;
			}
		},
		tdate {
			public Object parse(String htmlValue, FormFieldDefinition definition){
				
				// support special value "now"
				if (htmlValue != null &&  htmlValue.equals("now")){
					return new Date();
				}
				
				// fall back to regular parser
				return super.parse(htmlValue, definition);
			}
			public Format determineFormat(String formatPattern, LocaleInformation localeInfo, TimeZone timeZone){
				
				// fall back to GMT when no time zone is given
				if (timeZone == null){
					// GMT is also used whenever format drops the zone for fields that are not
					// time-zoned.
					timeZone = TimeZone.getTimeZone("GMT");					
				}
				
				// Date format requested
				if (formatPattern == null){
					if (localeInfo != null){
						return localeInfo.getDateFormatForStyle(DateFormat.SHORT, timeZone);
					}else{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						format.setTimeZone(timeZone);
						// Non-lenient parsing rejects out-of-range parts such as month 13 instead
						// of rolling them over.
						format.setLenient(false);
						return format;
					}
				}else{
					if (localeInfo != null){
						return localeInfo.getDateFormatForPattern(formatPattern, timeZone);
					}else{
						SimpleDateFormat format = new SimpleDateFormat(formatPattern);
						format.setTimeZone(timeZone);
						format.setLenient(false);
						return format;
					}
				}
			}
			public String formatPattern(String formatPattern, LocaleInformation localeInfo){
				if (formatPattern == null){
					if (localeInfo != null){
						// This is the pattern text shown to users, taken from the locale's
						// "inputDatePattern" regional attribute.
						return localeInfo.getRegionalAttribute("inputDatePattern");
					}else{
						return "yyyy-MM-dd";
					}
				}else{
					return formatPattern;
				}
			}
		};

		/**
		 * Identity sentinel for failed parses, kept distinct from null, which means empty input.
		 */
		public final static Object PARSE_ERROR = new Object();
		
		public String format(Object value, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
			// A null value always renders as "", and types without a Format fall back to toString.
			if (value == null) return "";
			
			if (! definition.isTimeZoned()){
				timeZone = null;
			}
			
			Format format = determineFormat(definition.getFormat(), localeInfo, timeZone);
			if (format != null){
				return format.format(value);
			}
			return value.toString();
		}
	
		public Object parse(String stringValue, FormFieldDefinition definition){
			return parseWithLocale(stringValue, definition, null, null);
		}
		
		public Object parseWithLocale(String htmlValue, FormFieldDefinition definition, LocaleInformation localeInfo, TimeZone timeZone){
			// Whitespace rules run first, so input that trims to empty yields null rather than an
			// error.
			htmlValue = definition.getWhitespace().trim(htmlValue);
			if (isEmpty(htmlValue)){
				return null;
			}
			
			if (! definition.isTimeZoned()){
				timeZone = null;
			}
			
			try {
				Format format = determineFormat(definition.getFormat(), localeInfo, timeZone);
				ParsePosition parsePos = new ParsePosition(0);
				Object result = format.parseObject(htmlValue, parsePos);
				// The whole string must be consumed. "12abc" stops at index 2 and is rejected. A
				// failed parse leaves the index at 0, so non-empty input also fails this check.
				if (parsePos.getIndex() != htmlValue.length()){
					return PARSE_ERROR;
				}
				return result;
			}catch(NumberFormatException exc){
				// parse error has occurred
				return PARSE_ERROR;
			}
		}

		public Format determineFormat(String formatPattern, LocaleInformation localeInfo, TimeZone timeZone){
			return null;
		}
		
		public String formatPattern(String formatPattern, LocaleInformation localeInfo){
			return "";
		}

		/**
		 * Min and max are inclusive and compared from the bound's side: a min greater than the
		 * value, or a max less than it, fails. Values that are not Comparable always pass.
		 */
		public boolean validate(Object value, FormFieldDefinition definition){
			if (value instanceof Comparable){
				if (definition.getMin() != null && ((Comparable)definition.getMin()).compareTo(value) > 0){
					return false;
				}
				if (definition.getMax() != null && ((Comparable)definition.getMax()).compareTo(value) < 0){
					return false;
				}
				// otherwise value is within range
				return true;
			}
			return true;
		}
		
		protected boolean isEmpty(String htmlValue){
			return htmlValue == null || htmlValue.length() == 0;
		}
	}

	/* *************************************************************************
	 *  White Space Processing Rules
	 * *************************************************************************
	 */
	public enum FieldWhiteSpace { 
		wnone {}, 
		wremove{ 
			// Removes every whitespace character, including inner ones, so "12 34" becomes "1234".
			public String trim(String input) {
				StringBuilder output = new StringBuilder();
				for(int i = 0; i < input.length(); i++){
					char c = input.charAt(i);
					if (! Character.isWhitespace(c)){
						output.append(c);
					}
				}
				return output.toString();
			}
		};
		public String trim(String input){
			return input;
		}
	};
}
