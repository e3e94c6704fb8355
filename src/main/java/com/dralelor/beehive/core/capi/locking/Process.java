package com.dralelor.beehive.core.capi.locking;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.user.User;

import java.util.Date;

/**
 * A process bound to an object. This class is used for locking mechanismn for
 * resources, which requires arbitrary time to gain access to the resource.
 * E.g. Locking to execute a workflow on a catalog.
 */
public interface Process extends ExtensibleObject
{
	/**
	 * @return If this process was started by this app. server
	 */
	public boolean isStartedByThisAppServer();

	/**
	 * @return The name of the <code>Process</code>. Never <code>null</code>.
	 */
	public String getName();

	/**
	 * @param aValue
	 *            The name of the <code>Process</code>. Mandatory.
	 * @throws IllegalArgumentException
	 *             If aValue is null.
	 */
	public void setName(String aValue);

	/**
	 * @return The description. Can be <code>null</code>.
	 */
	public String getDescription();

	/**
	 * The method performs the same as {@link #getDescription()} except that it
	 * takes your preferred language as a parameter.
	 * 
	 * @param aLocaleName
	 * @return Can be <code>null</code>.
	 */
	public String getDescription(AVContext aLocaleName);

	/**
	 * Sets the description for the given language.
	 * 
	 * @param aDesc
	 *            Can be <code>null</code>.
	 * @param aLocaleName
	 */
	public void setDescription(String aDesc, AVContext aLocaleName);

	/**
	 * @return The start date. Can be <code>null</code>.
	 */
	public Date getStartDate();

	/**
	 * @param aValue
	 *            The start date. Can be <code>null</code>.
	 */
	public void setStartDate(Date aValue);

	/**
	 * @return The end date. Can be <code>null</code>.
	 */
	public Date getEndDate();

	/**
	 * @param aValue
	 *            The end date. Can be <code>null</code>.
	 */
	public void setEndDate(Date aValue);

	/**
	 * Get the current state of the process encoded as string token.
	 * 
	 * @return The current state. Can be <code>null</code>.
	 */
	public String getState();

	/**
	 * Set the current state of the process encoded as string token.
	 * 
	 * @param aValue
	 *            The state. Mandatory attribute. Should be a value for which
	 *            ProcessConstants.PROCESS_STATE_X are defined
	 *            (PROCESS_STATE_CREATED, PROCESS_STATE_RUN, ...).
	 * @throws IllegalArgumentException
	 *             If aValue is <code>null</code>.
	 */
	public void setState(String aValue);

	/**
	 * The value of this attribute together with the name determines the
	 * uniqueness of this process
	 * 
	 * @return The value of the type attribute. Can be <code>null</code>.
	 */
	public String getType();

	/**
	 * The value of this attribute together with the name determines the
	 * uniqueness of this process
	 * 
	 * @param aValue
	 *            The value of the type attribute. Mandatory.
	 * @throws IllegalArgumentException
	 *             If aValue is <code>null</code>.
	 */
	public void setType(String aValue);

	/**
	 * @return The user bound to this process or <code>null</code>.
	 */
	public User getUser();

	/**
	 * @param aValue
	 *            The user bound to this process. Can be <code>null</code>.
	 */
	public void setUser(User aValue);

	/**
	 * @return The host name. Can be <code>null</code>.
	 */
	public String getHostName();

	/**
	 * @return The servername. Can be <code>null</code>.
	 */
	public String getServerName();
}
