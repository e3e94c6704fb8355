package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormAction;
import com.dralelor.beehive.core.internal.forms.definition.FormActionDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormElementDefinition;

/**
 * Form element for a submit or image button. An action holds no value of its own; it records
 * whether it was submitted and, for image buttons, the click coordinates.
 */
public class FormActionImpl extends FormElementImpl implements FormAction {

	private boolean submitted = false;
	private int x;
	private int y;

	public FormActionImpl(FormElementDefinition definition, FormGroupImpl parent) {
		super(definition, parent);
		clear();
	}

	public String getLabel() {
		return ((FormActionDefinition)getDefinition()).getLabel();
	}

	@Override
	public String getDescription() {
		return ((FormActionDefinition)getDefinition()).getDescription();
	}

	public void clear() {
		submitted = false;
		x = 0;
		y = 0;
	}

	public void prepareActionForUpdate() {
		submitted = false;
		x = 0;
		y = 0;
	}

	public boolean isValid() {
		// actions are always valid
		return true;
	}

	public Object getObject() {
		// actions are not bound to a bean, so pass this on to the parent
		// element, which itself may or may not be bound.
		if (getParent() != null){
			return getParent().getObject();
		}
		return null;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public boolean isTriggered() {
		// action got activated only if
		// - it was submitted (according to binding rules), and
		// - validation is disabled, or no validation is required, or form itself
		//   is valid
		if (submitted){
			// With validation required, the action triggers only when the enclosing group is
			// valid.
			if ( ((FormActionDefinition)getDefinition()).isValidFormRequired()){
				return getParent().isValid();
			}
			return true;
		}
		return false;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * An empty or null path marks a plain submit button; "x" and "y" carry image button
	 * coordinates. A value that is not an integer, or a missing value array, leaves submitted
	 * untouched, so a bad coordinate does not trigger the action.
	 */
	public void updateFromRequest(String path, String[] values) {
		if (path == null || path.length() == 0){
			// this is a plain HTML submit button
			submitted = true;
		}else if ("x".equals(path)){
			// image button (x)
			try {
				x = Integer.parseInt(values[0]);
				submitted = true;
			}catch(Exception exc){
				// submitted remains false
			}
		}else if ("y".equals(path)){
			// image button (y)
			try {
				y = Integer.parseInt(values[0]);
				submitted = true;
			}catch(Exception exc){
				// submitted remains false
			}
		}
	}

}
