package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Lightweight information on a template file: name, size, last modification time, read-only flag
 * and its identifier.
 */
public class DTemplateInfo extends DObject
	implements Serializable
{
	/**
	 * This is a fixed serialization version. Keep it unless the serialized form changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Defaults to 0 when never set, or when decoding finds no size element.
	 */
	private long size;
	private long lastModified;
	/**
	 * Defaults to false when never set, or when the decoded XML has no readOnly element.
	 */
	private boolean readOnly;
	/**
	 * May be null. The XML codec then writes no templateIdentifier wrapper, and decoding leaves
	 * the field null.
	 */
	private DTemplateIdentifier templateIdentifier;

	/**
	 * Sets the template name.
	 *
	 * @param inValue the template name
	 */
	public void setName(String inValue)
	{
		name = inValue;
	}

	/**
	 * Returns the template name.
	 *
	 * @return the template name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the file size in bytes.
	 *
	 * @param inValue the file size in bytes
	 */
	public void setSize(long inValue)
	{
		size = inValue;
	}

	/**
	 * Returns the file size in bytes.
	 *
	 * @return the file size in bytes
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Sets the last modification time in milliseconds.
	 *
	 * @param inValue the last modification time in milliseconds
	 */
	public void setLastModified(long inValue)
	{
		lastModified = inValue;
	}

	/**
	 * Returns the last modification time in milliseconds.
	 *
	 * @return the last modification time in milliseconds
	 */
	public long getLastModified()
	{
		return lastModified;
	}

	/**
	 * Sets the read-only flag.
	 *
	 * @param inValue the read-only flag
	 */
	public void setReadOnly(boolean inValue)
	{
		readOnly = inValue;
	}

	/**
	 * Returns the read-only flag.
	 *
	 * @return the read-only flag
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Sets the template identifier.
	 *
	 * @param inValue the template identifier
	 */
	public void setTemplateIdentifier(DTemplateIdentifier inValue)
	{
		templateIdentifier = inValue;
	}

	/**
	 * Returns the template identifier.
	 *
	 * @return the template identifier
	 */
	public DTemplateIdentifier getTemplateIdentifier()
	{
		return templateIdentifier;
	}
}
