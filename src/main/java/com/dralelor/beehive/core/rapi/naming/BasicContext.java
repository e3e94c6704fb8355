/*
 * A JNDI Context that refuses every naming operation except getNameInNamespace. Each String form
 * first rejects a blank name with InvalidNameException and then throws
 * OperationNotSupportedException. Each Name form throws OperationNotSupportedException at once.
 * Only the environment works: a private table of properties, copied from the constructor's
 * argument, that can be read, extended and shrunk, and that close drops.
 */
package com.dralelor.beehive.core.rapi.naming;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class BasicContext implements Context {

	/**
	 * Environment properties owned by this context. They are null until the constructor gets a
	 * table or addToEnvironment runs, and null again after close, so every method here tests for
	 * null before using them.
	 */
	protected Hashtable<String, Object> envObj;

	public BasicContext(Hashtable environment) {
		// Hashtable.clone makes a shallow copy, so later changes to the caller's table are not
		// seen here and changes here don't reach the caller, though the values themselves are
		// shared; a null argument leaves the environment null.
		envObj = (environment != null) ? (Hashtable) environment.clone() : null;
	}

	// ==============================================================
	// Lookup
	// ==============================================================

	public Object lookup(String name) throws NamingException {
		// A null name fails on trim with NullPointerException. A blank name such as "  " gets
		// InvalidNameException, and any other name gets OperationNotSupportedException, so no
		// lookup ever returns a value.
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot lookup empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	/**
	 * Name forms skip the blank check and refuse every input, including an empty Name.
	 */
	public Object lookup(Name Name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Bind/Rebind/Unbind
	// ==============================================================

	public void bind(String name, Object obj) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot bind empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public void bind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void rebind(String name, Object obj) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot rebind empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public void rebind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void unbind(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot unbind empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public void unbind(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void rename(String oldName, String newName) throws NamingException {
		// The check short-circuits: a blank oldName is rejected without reading newName, while a
		// null oldName throws NullPointerException before newName is looked at.
		if (oldName.trim().length() == 0 || newName.trim().length() == 0) {
			throw new InvalidNameException("Cannot rename empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public void rename(Name oldname, Name newname) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// List
	// ==============================================================

	public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot list empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot list Bindings from an empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Sub-context methods
	// ==============================================================

	public void destroySubcontext(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot destroy empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot create with an empty name");
		} else {
			throw new OperationNotSupportedException();
		}
	}

	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Link methods
	// ==============================================================

	public Object lookupLink(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("Cannot kookup empty name");
		}
		throw new OperationNotSupportedException();
	}

	public Object lookupLink(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Parser
	// ==============================================================

	public NameParser getNameParser(String name) throws NamingException {
		if (name.trim().length() == 0) {
			throw new InvalidNameException("the Context name is empty ");
		}
		throw new OperationNotSupportedException();
	}

	public NameParser getNameParser(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Name Context
	// ==============================================================

	public String composeName(String name, String prefix) throws NamingException {
		// Only name is checked; prefix is never read, so a null or blank prefix still ends in
		// OperationNotSupportedException.
		if (name.trim().length() == 0) {
			throw new InvalidNameException("the name of context is empty");
		}
		throw new OperationNotSupportedException();
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		throw new OperationNotSupportedException();
	}

	// ==============================================================
	// Environment Management
	// ==============================================================

	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		// The table is created on demand, so a context built with a null environment, or one
		// already closed, can still take properties.
		if (envObj == null) {
			envObj = new Hashtable<String, Object>(5, (float) 0.75);
		}
		// Returns the value that propName held before, or null if it had none; Hashtable rejects a
		// null propName or propVal with NullPointerException.
		return envObj.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		if (envObj == null) {
			return null;
		}
		// Returns the removed value, or null when propName was absent.
		return envObj.remove(propName);
	}

	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> getEnvironment() throws NamingException {
		if (envObj == null) {
			// Callers always get a table they can change freely, either this new empty one or the
			// shallow copy below, so their edits never reach envObj.
			return new Hashtable<String, Object>(3, (float) 0.75);
		}
		return (Hashtable<String, Object>) envObj.clone();
	}

	// ==============================================================
	// Namespace Management
	// ==============================================================

	public String getNameInNamespace() throws NamingException {
		return "";
	}

	// ==============================================================
	// Close the Context
	// ==============================================================

	public void close() throws NamingException {
		// Clearing before dropping the reference empties only this context's own copy, leaving the
		// constructor's original table untouched; a second close does nothing, and
		// addToEnvironment after close starts a fresh table.
		if (envObj != null) {
			envObj.clear();
		}
		envObj = null;
	}
}
