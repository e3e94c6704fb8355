/*
 * Holds one form field's name, its raw value and a status bit mask. Typed getters convert the
 * value on demand, and the status checks treat a field that was not submitted as valid but
 * missing.
 */
package com.dralelor.beehive.core.capi.request;

import java.io.Serializable;

/**
 * Form data from a pipeline. Contains the value of the field and its
 * status flags (VALID, SUBMITTED).
 */
public class FormParameter implements Serializable {
	private static final long serialVersionUID = 1946412097L;

	/**
	 * VALID and SUBMITTED are bits that are combined in status, so 3 means submitted and valid,
	 * while 2 means submitted but invalid.
	 */
	public static final int VALID = 1;
	public static final int SUBMITTED = 2;

	private String name;
	private Object value;
	private int status;

	public FormParameter(String name) {
		this.name = name;
		// A status of 0 means not submitted, so isValid and isMissing both return true.
		this.status = 0;
	}

	public FormParameter(String name, Object value, int status) {
		this.name = name;
		this.value = value;
		this.status = status;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Set the name of the field.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return this.value;
	}

	public String getStringValue() {
		if (value instanceof String) {
			return (String) value;
		}
		return null;
	}

	public Double getDoubleValue() {
		if (value instanceof Double) {
			return (Double) value;
		}
		// Only String values are parsed; any other type, or text that fails to parse, gives null.
		String strVal = getStringValue();
		if (strVal != null) {
			try {
				return new Double(strVal);
			} catch (NumberFormatException nfe) {
			}
		}
		return null;
	}

	public Integer getIntValue() {
		if (value instanceof Integer) {
			return (Integer) value;
		}
		String strVal = getStringValue();
		if (strVal != null) {
			try {
				return new Integer(strVal);
			} catch (NumberFormatException nfe) {
			}
		}
		return null;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isSubmitted() {
		return (status & SUBMITTED) == SUBMITTED;
	}

	/**
	 * A parameter that was not submitted counts as valid.
	 */
	public boolean isValid() {
		// Without the SUBMITTED bit the VALID bit is ignored, so a status of 1 is treated like 0.
		if (isSubmitted())
			return (status & VALID) == VALID;
		return true;
	}

	public boolean isInvalid() {
		return !isValid();
	}
	
	public boolean isMissing() {
		return !isSubmitted();
	}	
}
