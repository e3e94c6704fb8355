/*
 * Adapts a Process by holding it in an ORMObjectReference and forwarding each method it implements
 * to that process, so subclasses can extend a process without copying its state. Each method
 * fetches the delegate through getProcess() at call time rather than caching it, so reads and
 * writes, including the attribute store and persistent-object fields, act on the wrapped object.
 * getState, getType and getServerName pass the delegate's value through LegacyUtils.safeGet before
 * returning it, while the other getters return the delegate's result as is. isIdenticalWith adds a
 * type check before delegating. The class is abstract, so only subclasses are instantiated.
 */
package com.dralelor.beehive.core.capi.locking;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.MarkupText;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.component.organization.capi.Organization;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public abstract class ProcessWrapper implements Process
{
	/**
	 * Holds the delegate; the field is final, so this reference object is never replaced after
	 * construction, and every forwarding method reads the process back from it.
	 */
	private final ORMObjectReference<Process> process;

	/**
	 * Rejects a null process with IllegalArgumentException, so any wrapper that is successfully
	 * constructed has had a process stored in its reference; on null the freshly created reference
	 * is discarded along with the failed instance.
	 */
	public ProcessWrapper(Process aProcess)
	{
		this.process = new ORMObjectReference<Process>();
		if (aProcess == null)
		{
			throw new IllegalArgumentException("Mandatory input parameter 'Process' is not available.");
		}
		this.process.set(aProcess);
	}

	/**
	 * Returns the current content of the reference; every forwarding method goes through this
	 * public, non-final accessor, so a subclass that overrides it redirects all delegated calls.
	 */
	public Process getProcess()
	{
		return process.get();
	}

	@Override
	public String getName()
	{
		return getProcess().getName();
	}

	@Override
	public String getDescription()
	{
		return getProcess().getDescription();
	}

	@Override
	public String getDescription(AVContext aContext)
	{
		return getProcess().getDescription(aContext);
	}

	@Override
	public Date getStartDate()
	{
		return getProcess().getStartDate();
	}

	@Override
	public Date getEndDate()
	{
		return getProcess().getEndDate();
	}

	@Override
	public String getState()
	{
		// Returns the delegate's state token after passing it through LegacyUtils.safeGet, as
		// getType and getServerName also do; compare the result with the ProcessConstants state
		// values.
		return LegacyUtils.safeGet(getProcess().getState());
	}

	@Override
	public String getType()
	{
		// Passed through LegacyUtils.safeGet like getState, whereas setType below writes straight
		// to the delegate without that call.
		return LegacyUtils.safeGet(getProcess().getType());
	}

	@Override
	public User getUser()
	{
		return getProcess().getUser();
	}

	@Override
	public String getHostName()
	{
		// Host name is taken from the wrapped process's own host name.
		return getProcess().getHostName();
	}

	@Override
	public String getServerName()
	{
		// Unlike getHostName above, the server name is routed through LegacyUtils.safeGet.
		return LegacyUtils.safeGet(getProcess().getServerName());
	}

	@Override
	public void putInteger(String aName, Integer aValue)
	{
		// Attribute reads and writes from here on are forwarded unchanged; the wrapper performs no
		// validation or conversion, so results come entirely from the delegate's attribute store.
		getProcess().putInteger(aName, aValue);
	}

	@Override
	public void putInteger(String aName, Integer aValue, AVContext aContext)
	{
		// The AVContext is handed to the delegate exactly as given, including null; the wrapper
		// supplies no default context.
		getProcess().putInteger(aName, aValue, aContext);
	}

	@Override
	public Integer getInteger(String aName)
	{
		return getProcess().getInteger(aName);
	}

	@Override
	public Integer getInteger(String aName, AVContext aContext)
	{
		return getProcess().getInteger(aName, aContext);
	}

	@Override
	public void putString(String aName, String aValue)
	{
		getProcess().putString(aName, aValue);
	}

	@Override
	public void putText(String aName, String aValue)
	{
		// putText and putString go to different delegate methods, so the caller's choice of call
		// is preserved.
		getProcess().putText(aName, aValue);
	}

	@Override
	public void putString(String aName, String aValue, AVContext aContext)
	{
		getProcess().putString(aName, aValue, aContext);
	}

	@Override
	public void putText(String aName, String aValue, AVContext aContext)
	{
		getProcess().putText(aName, aValue, aContext);
	}

	@Override
	public String getString(String aName)
	{
		return getProcess().getString(aName);
	}

	@Override
	public String getText(String aName)
	{
		return getProcess().getText(aName);
	}

	@Override
	public String getString(String aName, AVContext aContext)
	{
		return getProcess().getString(aName, aContext);
	}

	@Override
	public String getText(String aName, AVContext aContext)
	{
		return getProcess().getText(aName, aContext);
	}

	@Override
	public void putDouble(String aName, Double aValue)
	{	
		getProcess().putDouble(aName, aValue);
	}

	@Override
	public void putDouble(String aName, Double aValue, AVContext aContext)
	{
		getProcess().putDouble(aName, aValue, aContext);
	}

	@Override
	public Double getDouble(String aName)
	{
		return getProcess().getDouble(aName);
	}

	@Override
	public Double getDouble(String aName, AVContext aContext)
	{
		return getProcess().getDouble(aName, aContext);
	}

	@Override
	public Object getAttribute(String aName)
	{
		return getProcess().getAttribute(aName);
	}

	@Override
	public Object getAttribute(String aName, AVContext aContext)
	{
		return getProcess().getAttribute(aName, aContext);
	}

	@Override
	public Iterator<String> createAttributeNamesIterator()
	{
		// The wrapper itself makes no copy of the iterator or collections returned here and below.
		return getProcess().createAttributeNamesIterator();
	}

	@Override
	public Collection<String> getAttributeNames()
	{
		return getProcess().getAttributeNames();
	}

	@Override
	public Collection<String> getSortedAttributeNames()
	{
		return getProcess().getSortedAttributeNames();
	}

	@Override
	public boolean containsAttribute(String aName)
	{
		return getProcess().containsAttribute(aName);
	}

	@Override
	public void removeAttribute(String aName)
	{
		getProcess().removeAttribute(aName);
	}

	@Override
	public void removeAttribute(String aName, AVContext aContext)
	{
		getProcess().removeAttribute(aName, aContext);
	}

	/**
	 * FinderException from the delegate propagates unchanged; the wrapper neither catches nor
	 * translates it.
	 */
	@Override
	public int getAttributeType(String anAttributeName) throws FinderException
	{
		return getProcess().getAttributeType(anAttributeName);
	}

	@Override
	public boolean isAttributeLocalized(String anAttributeName) throws FinderException
	{
		return getProcess().isAttributeLocalized(anAttributeName);
	}

	@Override
	public Iterator<? extends AttributeValue> createAttributeValuesIterator()
	{
		return getProcess().createAttributeValuesIterator();
	}

	@Override
	public void putAttributeValue(AttributeValue aValue) throws CreateException
	{
		getProcess().putAttributeValue(aValue);
	}

	@Override
	public AttributeValue getAttributeValue(String aName)
	{
		return getProcess().getAttributeValue(aName);
	}

	@Override
	public AttributeValue getAttributeValue(String aName, AVContext aContext)
	{
		return getProcess().getAttributeValue(aName, aContext);
	}

	/**
	 * Only other processes can be identical; the check itself is delegated to
	 * the wrapped process.
	 * 
	 * @see com.dralelor.beehive.core.capi.domain.PersistentObject#isIdenticalWith(com.dralelor.beehive.core.capi.domain.PersistentObject)
	 */
	@Override
	public boolean isIdenticalWith(PersistentObject aPersistentObject)
	{
		// Null fails the instanceof test, so isIdenticalWith(null) returns false without calling
		// the delegate.
		boolean result = (aPersistentObject instanceof Process);
		if (result)
		{
			// The argument is passed on as given, not unwrapped, so a ProcessWrapper argument
			// reaches the delegate as the wrapper itself.
			return getProcess().isIdenticalWith(aPersistentObject);
		}
		// Reached only when the instanceof test failed, so this always returns false.
		return result;
	}
	
	@Override
	public String getUUID()
	{
		// Identity and timestamp fields below are read from and written to the delegate; the
		// wrapper stores none of them itself.
		return getProcess().getUUID();
	}
	
	@Override
	public String getDomainID()
	{
		return getProcess().getDomainID();
	}

	@Override
	public void setDomainID(String aValue)
	{
		getProcess().setDomainID(aValue);
	}

	@Override
	public Date getLastModified()
	{
		return getProcess().getLastModified();
	}
	@Override
	public Date getCreationDate()
	{
		return getProcess().getCreationDate();
	}

	@Override
	public void setLastModified(Date aValue)
	{
		getProcess().setLastModified(aValue);
	}
	@Override
	public void setCreationDate(Date aValue)
	{
		getProcess().setCreationDate(aValue);
	}		

	@Override
	public Domain getDomain()
	{
		return getProcess().getDomain();
	}

	@Override
	public void setDomain(Domain aDomain)
	{
		// Setting the domain goes straight to the delegate; setDomainID above does the same for
		// the ID, and the wrapper does nothing itself to keep the two in step.
		getProcess().setDomain(aDomain);
	}

	@Override
	public String getFactoryName()
	{
		return getProcess().getFactoryName();
	}

	@Override
	public Organization getOrganization()
	{
		return getProcess().getOrganization();
	}

	@Override
	public String getAlternativeUID()
	{
		return getProcess().getAlternativeUID();
	}

	@Override
	public Domain getMediaFileDomain()
	{
		return getProcess().getMediaFileDomain();
	}

	@Override
	public void setDescription(String aDescription, AVContext aLanguage)
	{
		// Setters from here on forward to the delegate without checks of their own; rules such as
		// rejecting a null name, state or type are left to the delegate's implementation.
		getProcess().setDescription(aDescription, aLanguage);
	}

	@Override
	public void setEndDate(Date aValue)
	{
		getProcess().setEndDate(aValue);
	}

	@Override
	public void setName(String aValue)
	{
		getProcess().setName(aValue);
	}

	@Override
	public void setStartDate(Date aValue)
	{
		getProcess().setStartDate(aValue);
	}

	@Override
	public void setState(String aValue)
	{
		// No check is made here that aValue is one of the ProcessConstants states.
		getProcess().setState(aValue);
	}

	@Override
	public void setType(String aValue)
	{
		getProcess().setType(aValue);
	}

	@Override
	public void setUser(User aValue)
	{
		getProcess().setUser(aValue);
	}

	@Override
	public boolean isStartedByThisAppServer()
	{
		// Answered entirely by the delegate; the wrapper holds no server information of its own.
		return getProcess().isStartedByThisAppServer();
	}
	
	@Override
	public ObjectTypeDefinition getObjectTypeDefinition()
	{
		return getProcess().getObjectTypeDefinition();
	}

	@Override
	public MarkupText getHtml(String aName)
	{
		return getProcess().getHtml(aName);
	}

	@Override
	public MarkupText getHtml(String aName, AVContext aLocale)
	{
		return getProcess().getHtml(aName, aLocale);
	}

	@Override
	public void putHtml(String aName, String aValue)
	{
		// The String and MarkupText overloads each forward to the matching delegate overload,
		// chosen by the argument's static type.
		getProcess().putHtml(aName, aValue);
	}

	@Override
	public void putHtml(String aName, MarkupText aValue)
	{
		getProcess().putHtml(aName, aValue);
	}

	@Override
	public void putHtml(String aName, String aValue, AVContext aContext)
	{
		getProcess().putHtml(aName, aValue, aContext);
	}

	@Override
	public void putHtml(String aName, MarkupText aValue, AVContext aContext)
	{
		getProcess().putHtml(aName, aValue, aContext);
	}

	@Override
	public Date getDate(String aName)
	{
		return getProcess().getDate(aName);
	}

	@Override
	public Date getDate(String aName, AVContext aLocale)
	{
		return getProcess().getDate(aName, aLocale);
	}

	@Override
	public void putDate(String aName, Date aValue)
	{
		getProcess().putDate(aName, aValue);
	}

	@Override
	public void putDate(String aName, Date aValue, AVContext aLocale)
	{
		getProcess().putDate(aName, aValue, aLocale);
	}

	@Override
	public Object getValue(ObjectAttributeDefinition anAttributeDefinition) throws MetaDataException
	{
		// MetaDataException from the delegate propagates unchanged through getValue,
		// getValueWithFallback, setValue and containsValue.
		return getProcess().getValue(anAttributeDefinition);
	}

	@Override
	public Object getValue(ObjectAttributeDefinition anAttributeDefinition, AVContext aLocale) throws MetaDataException
	{
		return getProcess().getValue(anAttributeDefinition, aLocale);
	}
	
	@Override
	public Object getValueWithFallback(ObjectAttributeDefinition aDef, AVContext aLocale) throws MetaDataException
	{
		// Any fallback when the locale has no value is done by the delegate; the wrapper adds
		// none.
		return getProcess().getValueWithFallback(aDef, aLocale);
	}

	@Override
	public void setValue(ObjectAttributeDefinition anAttributeDefinition, Object aValue, AVContext aLocale)
			throws MetaDataException
	{
		getProcess().setValue(anAttributeDefinition, aValue, aLocale);
	}

	@Override
	public boolean hasDefaultValue(ObjectAttributeDefinition anAttributeDefinition)
	{
		return getProcess().hasDefaultValue(anAttributeDefinition);
	}

	@Override
	public String getTypeID()
	{
		return getProcess().getTypeID();
	}

	@Override
	public Map getCustom()
	{
		// Returns the delegate's Map as received, without wrapping it.
		return getProcess().getCustom();
	}

	@Override
	public void removeAllAttributes()
	{
		// Removal calls reach the delegate's store immediately; the wrapper holds no attribute
		// cache that could go stale.
		getProcess().removeAllAttributes();
	}

	@Override
	public void removeAttributes(Collection<String> aNames)
	{
		getProcess().removeAttributes(aNames);
	}

	@Override
	public Collection<? extends AttributeValue> getAttributeValues()
	{
		return getProcess().getAttributeValues();
	}

	@Override
	public boolean containsValue(ObjectAttributeDefinition anAttributeDefinition) throws MetaDataException
	{
		// Because the class is abstract, any method added to Process or its parents must be
		// implemented here or in each concrete subclass.
		return getProcess().containsValue(anAttributeDefinition);
	}
}
